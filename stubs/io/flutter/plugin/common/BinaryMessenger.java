/*
 * Stand-in for the Flutter engine's messenger (the Flutter host is not served by any registry
 * here). Messages are plain objects: a method call is a MethodCall, and a reply is a list of one
 * value for success, a list of code, message and details for an error, or null when no handler
 * implements it.
 */
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Delivers message to the other side's handler for channel; its answer reaches callback. */
    void send(String channel, Object message, BinaryReply callback);

    void setMessageHandler(String channel, BinaryMessageHandler handler);

    interface BinaryMessageHandler {
        void onMessage(Object message, BinaryReply reply);
    }

    interface BinaryReply {
        void reply(Object reply);
    }
}
