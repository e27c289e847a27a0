/*
 * Shows a camera preview that reads its labels, error texts, focus and torch settings and an
 * optional acceptance pattern from the starting intent, and returns the first accepted QR text to
 * its caller as EXTRA_RESULT with RESULT_OK. A scan that fails the pattern turns decoding off and
 * shows a dialog that cannot be cancelled, whose single button turns decoding back on. The preview
 * is started in onResume and stopped in onPause, onDestroy and on up navigation. Up navigation
 * finishes with RESULT_CANCELED.
 */
package com.prinonia.plugins.qr_scanner;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dlazaro66.qrcodereaderview.QRCodeReaderView;

public class QrScanActivity extends AppCompatActivity implements QRCodeReaderView.OnQRCodeReadListener {
    /**
     * These keys name the intent extras that QrScannerPlugin.startView fills and onCreate reads
     * back; EXTRA_RESULT is the key of the returned text.
     */
    public static String EXTRA_ERROR_TITLE = "extra_error_title";
    public static String EXTRA_ERROR_DESCRIPTION = "extra_error_description";
    public static String EXTRA_ERROR_ACTION_TEXT = "extra_error_action_text";
    public static String EXTRA_VALID_QR_PATTERN = "extra_valid_qr_pattern";

    public static String EXTRA_THEME_COLOR = "extra_theme_color";
    public static String EXTRA_RESULT = "extra_result";
    public static String EXTRA_TITLE = "extra_title";
    public static String EXTRA_DESCRIPTION = "extra_description";

    public static String EXTRA_TORCH_ENABLED = "extra_torch_enabled";
    public static String EXTRA_FOCUS_INTERVAL = "extra_focus_interval"; //in ms
    public static String EXTRA_FORCE_FOCUS  = "extra_force_focus";

    private QRCodeReaderView view;
    private static final String TAG = "QrScanActivity";

    /**
     * Set when a scan is accepted, so reads that arrive before finish takes effect are ignored and
     * the result is set only once.
     */
    private boolean qrRead;
    private String errorTitle;
    private String errorDescription;
    private String errorActionText;
    /**
     * Java regular expression that a scan's whole text must match; String.matches anchors both
     * ends, so "\\d+" accepts "123" but rejects "123a".
     */
    private String validQrPattern;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_read);
//set up toolbar

        Intent data = getIntent();
        // The toolbar may be absent from the layout; the check below only installs it as the
        // action bar when it is found.
        Toolbar toolbar = findViewById(R.id.center_title_toolbar);

        TextView titleToolbar = findViewById(R.id.toolbar_title);
        titleToolbar.setText(data.getStringExtra(EXTRA_TITLE));

        TextView labelFooter = findViewById(R.id.label_footer);
        labelFooter.setText(data.getStringExtra(EXTRA_DESCRIPTION));
        errorTitle = data.getStringExtra(EXTRA_ERROR_TITLE);
        errorDescription = data.getStringExtra(EXTRA_ERROR_DESCRIPTION);
        errorActionText = data.getStringExtra(EXTRA_ERROR_ACTION_TEXT);
        // Without EXTRA_VALID_QR_PATTERN, onQRCodeRead accepts every scan.
        validQrPattern = data.getStringExtra(EXTRA_VALID_QR_PATTERN);


        if (toolbar != null) {
            Log.i(TAG, "onCreate: center title is not null");
            setSupportActionBar(toolbar);
        } else {
            Log.i(TAG, "onCreate: center title not found");
        }

        // Null when no toolbar was installed and the theme has no action bar, so the title and
        // up-button setup is skipped. The up button enabled here leads to onSupportNavigateUp.
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowHomeEnabled(true);
        }
        view = findViewById(R.id.qr_reader);
        view.setOnQRCodeReadListener(this);

// Use this function to enable/disable decoding
        view.setQRDecodingEnabled(true);

        if (data.getBooleanExtra(EXTRA_FORCE_FOCUS, false)) {
            view.forceAutoFocus();
        }

        // The 2000 ms default only applies when the extra is absent entirely. QrScannerPlugin
        // always puts it, so a missing option arrives as 0.
        view.setAutofocusInterval(data.getIntExtra(EXTRA_FOCUS_INTERVAL,2000));

// Use this function to enable/disable Torch
        view.setTorchEnabled(data.getBooleanExtra(EXTRA_TORCH_ENABLED, false));
    }


    @Override
    public void onQRCodeRead(String text, PointF[] pointF) {
        // After an accepted scan, any later callbacks fall through without doing anything.
        if (!qrRead) {
            synchronized (this) {
                // On a mismatch, decoding is turned off so the same code is not reported again
                // while the dialog is showing; qrRead stays false so the next read is checked
                // again.
                if (validQrPattern != null && !text.matches(validQrPattern)) {
                    showErrorMessage();
                    disableQrCodeScanning();
                } else {
                    qrRead = true;
                    Intent data = new Intent();
                    data.putExtra(EXTRA_RESULT, text);
                    // The caller receives this intent in onActivityResult and reads the text under
                    // EXTRA_RESULT.
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }
    }

    private void showErrorMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(errorTitle);
        builder.setMessage(errorDescription);
// Add the buttons
        builder.setPositiveButton(errorActionText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
// User clicked OK button
                dialog.dismiss();
                // Undoes disableQrCodeScanning so scanning resumes after the user acknowledges the
                // error.
                view.setQRDecodingEnabled(true);
            }
        });
// Create the AlertDialog
        AlertDialog dialog = builder.create();
        // Because the dialog cannot be cancelled, the back key cannot close it and leave decoding
        // switched off; only the button closes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void disableQrCodeScanning() {
        view.setQRDecodingEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with stopCamera in onPause, so the camera is held only while the screen is in the
        // foreground.
        view.startCamera();     // Start camera preview
    }

    @Override
    protected void onPause() {
        super.onPause();
        view.stopCamera();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        view.stopCamera();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // The caller sees RESULT_CANCELED with no data, which QrScannerPlugin reports to Dart as
        // null.
        view.stopCamera();
        setResult(RESULT_CANCELED);
        finish(); // close this activity
        return true;
    }
}
