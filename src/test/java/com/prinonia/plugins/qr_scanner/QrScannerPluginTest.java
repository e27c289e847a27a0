/*
 * Tests the QR scanner channel through a fresh host app in each test. open starts the scan screen
 * with request code 2777, and the reply comes only after that screen's result is handed back to
 * the host. A scan that does not match the pattern shows an alert and pauses decoding. Without the
 * camera permission, the call either fails or asks with request code 3777, depending on
 * handlePermissions, and after a grant executeAfterPermissionGranted decides whether the scanner
 * opens.
 */
package com.prinonia.plugins.qr_scanner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.graphics.PointF;
import android.os.Looper;
import android.widget.TextView;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;
import com.example.host.FlutterApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class QrScannerPluginTest {
    private static final String CHANNEL = "com.prinonia.plugins/qr_scanner";

    private final FlutterApp app = new FlutterApp();

    /**
     * Every scanner option is set, and only the two permission flags vary. The pattern \d+ accepts
     * digits only, so 0123 matches and pay:0123 does not.
     */
    private static Map<String, Object> options(boolean handlePermissions, boolean executeAfterPermissionGranted) {
        return FlutterApp.map("title", "Scan to pay", "description", "Point at a QR code", "qrValidationRegex", "\\d+",
                "alertTitle", "Invalid code", "alertDescription", "Not a payment code", "alertActionText", "Try again",
                "handlePermissions", handlePermissions, "executeAfterPermissionGranted", executeAfterPermissionGranted);
    }

    /** Hands the scan screen's result back to the host, as the system does when it closes. */
    private void returnResult(QrScanActivity scanner) {
        // This pops the scanner's launch from the host's queue and checks its request code before
        // delivering the scanner's result code and data to the host.
        ShadowActivity.IntentForResult started = app.shadow.getNextStartedActivityForResult();
        assertEquals(2777, started.requestCode);
        app.shadow.receiveResult(started.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());
    }

    @Test
    public void openShowsTheScannerAndRepliesAMatchingScan() {
        // The camera is granted first, so open starts the scanner and does not go through the
        // permission path.
        app.grantCamera();
        FlutterApp.Reply reply = app.call(CHANNEL, "open", options(false, false));
        QrScanActivity scanner = app.startRequested(QrScanActivity.class);

        assertEquals("Scan to pay", ((TextView) scanner.findViewById(R.id.toolbar_title)).getText().toString());
        assertEquals("Point at a QR code", ((TextView) scanner.findViewById(R.id.label_footer)).getText().toString());
        // A matching scan finishes the screen at once, but the reply waits for returnResult.
        scanner.onQRCodeRead("0123", new PointF[0]);
        assertTrue(scanner.isFinishing());
        returnResult(scanner);
        assertEquals(Collections.singletonList("0123"), reply.values);
    }

    @Test
    public void openWithoutAPatternRepliesAnyScan() {
        app.grantCamera();
        // With no qrValidationRegex, any scanned text is accepted and returned unchanged.
        FlutterApp.Reply reply = app.call(CHANNEL, "open", FlutterApp.map("title", "Scan"));
        QrScanActivity scanner = app.startRequested(QrScanActivity.class);

        scanner.onQRCodeRead("pay:0123", new PointF[0]);
        returnResult(scanner);
        assertEquals(Collections.singletonList("pay:0123"), reply.values);
    }

    @Test
    public void aScanThatDoesNotMatchShowsTheErrorAndPausesDecoding() {
        app.grantCamera();
        FlutterApp.Reply reply = app.call(CHANNEL, "open", options(false, false));
        QrScanActivity scanner = app.startRequested(QrScanActivity.class);
        QRCodeReaderView reader = scanner.findViewById(R.id.qr_reader);

        scanner.onQRCodeRead("pay:0123", new PointF[0]);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Invalid code", shadowOf(dialog).getTitle().toString());
        assertEquals("Not a payment code", shadowOf(dialog).getMessage().toString());
        assertEquals("Try again", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        // The reader's private flag shows that decoding is paused while the alert is up. The
        // screen stays open.
        assertFalse(ReflectionHelpers.<Boolean>getField(reader, "mQrDecodingEnabled"));
        assertFalse(scanner.isFinishing());

        // Pressing the alert's action turns decoding back on once the looper runs. No reply is
        // sent, because no valid code has been read.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ReflectionHelpers.<Boolean>getField(reader, "mQrDecodingEnabled"));
        assertTrue(reply.values.isEmpty());
    }

    @Test
    public void upNavigationRepliesNull() {
        app.grantCamera();
        FlutterApp.Reply reply = app.call(CHANNEL, "open", options(false, false));
        QrScanActivity scanner = app.startRequested(QrScanActivity.class);

        // Up navigation closes the scanner without a value, and the call replies null.
        scanner.onSupportNavigateUp();
        returnResult(scanner);
        assertEquals(Collections.singletonList(null), reply.values);
    }

    @Test
    public void openWithoutAMapRepliesInvalidOptions() {
        // A null argument gets the INVALID_OPTIONS error, just as a non-map argument does.
        assertEquals("INVALID_OPTIONS", app.call(CHANNEL, "open", null).errorCode);
    }

    @Test
    public void withoutThePermissionItIsAskedForOnlyWhenThePluginHandlesIt() {
        // grantCamera is not called here, so the permission is missing. With handlePermissions
        // false the call fails with a permission error and asks for nothing.
        assertEquals("permission", app.call(CHANNEL, "open", options(false, true)).errorCode);
        assertNull(app.shadow.getLastRequestedPermission());

        // With handlePermissions true, the plugin asks for the camera through the host with code
        // 3777 and does not reply yet.
        FlutterApp.Reply reply = app.call(CHANNEL, "open", options(true, true));
        assertNull(reply.errorCode);
        ShadowActivity.PermissionsRequest request = app.shadow.getLastRequestedPermission();
        assertEquals(3777, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);
    }

    /** The user answers the camera permission request that the last open made. */
    private void answerPermission(int grantResult) {
        // Started activities are cleared so that only a scanner opened by this answer is seen. The
        // host's callback is then called directly, as the system would call it.
        app.shadow.clearNextStartedActivities();
        app.activity.onRequestPermissionsResult(3777, new String[]{Manifest.permission.CAMERA}, new int[]{grantResult});
    }

    @Test
    public void aGrantOpensTheScannerWhenAskedAndADenialRepliesAnError() {
        // After a grant with executeAfterPermissionGranted false, the scanner is not opened and
        // the pending call replies null.
        FlutterApp.Reply notAsked = app.call(CHANNEL, "open", options(true, false));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertNull(app.shadow.getNextStartedActivityForResult());
        assertEquals(Collections.singletonList(null), notAsked.values);

        // After a grant with executeAfterPermissionGranted true, the scanner opens with code 2777.
        app.call(CHANNEL, "open", options(true, true));
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertEquals(2777, app.shadow.getNextStartedActivityForResult().requestCode);

        // A denial fails the pending call with the permission error code.
        FlutterApp.Reply reply = app.call(CHANNEL, "open", options(true, true));
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertEquals("permission", reply.errorCode);
    }
}
