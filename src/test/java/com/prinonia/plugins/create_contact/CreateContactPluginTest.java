/*
 * Tests the create_contact channel: getContactList starts the system's insert-contact screen and
 * replies SUCCESS, while any other method name is answered as not implemented.
 */
package com.prinonia.plugins.create_contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.ContactsContract;

import com.example.host.FlutterApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CreateContactPluginTest {
    private final FlutterApp app = new FlutterApp();

    @Test
    public void getContactListOpensTheNewContactScreen() {
        FlutterApp.Reply reply = app.call("create_contact", "getContactList", null);

        // This intent is a plain start, not a start for a result, so it is popped with
        // getNextStartedActivity.
        Intent started = app.shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, started.getAction());
        assertEquals(ContactsContract.Contacts.CONTENT_TYPE, started.getType());
        assertEquals(Collections.singletonList("SUCCESS"), reply.values);
    }

    @Test
    public void otherMethodsAreNotImplemented() {
        // Any unknown method name on the channel gets notImplemented and neither a success nor an
        // error.
        assertTrue(app.call("create_contact", "getContacts", null).notImplemented);
    }
}
