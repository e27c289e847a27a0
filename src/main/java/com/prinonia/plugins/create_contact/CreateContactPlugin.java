/*
 * Answers the "getContactList" call on the "create_contact" channel by opening the system screen
 * for adding a new contact, and reports "SUCCESS" once that screen has been started, without
 * waiting for the user to save.
 */
package com.prinonia.plugins.create_contact;

import android.content.Context;
import android.content.Intent;
import android.provider.ContactsContract;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry.Registrar;

public class CreateContactPlugin implements MethodCallHandler {

  /**
   * Set once in registerWith from the registrar's active context and shared by every instance,
   * since onMethodCall starts the insert screen through it.
   */
  static Context context;

  /** Plugin registration. */
  public static void registerWith(Registrar registrar) {

    final MethodChannel channel = new MethodChannel(registrar.messenger(), "create_contact");

    channel.setMethodCallHandler(new CreateContactPlugin());

    context = registrar.activeContext();
  }

  @Override
  public void onMethodCall(MethodCall call, Result result) {
    if (call.method.equals("getContactList")) {

      Intent intent = new Intent(Intent.ACTION_INSERT);
      intent.setType(ContactsContract.Contacts.CONTENT_TYPE);

      context.startActivity(intent);
      result.success("SUCCESS");
    } else {
      result.notImplemented();
    }
  }
}
