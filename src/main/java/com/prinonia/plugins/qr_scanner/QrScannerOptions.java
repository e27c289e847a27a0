/*
 * Holds the scanner settings that Gson fills from the map passed to the "open" call. Gson matches
 * map keys to field names, so the map keys must be spelled exactly like the fields. A key that is
 * missing leaves its field at the Java default: null for strings, 0 for ints and false for
 * booleans. QrScannerPlugin copies most fields into intent extras for QrScanActivity and reads
 * handlePermissions and executeAfterPermissionGranted itself.
 */
package com.prinonia.plugins.qr_scanner;

public class QrScannerOptions {
    /**
     * The three alert texts become the title, message and button label of the dialog that
     * QrScanActivity shows for a rejected scan.
     */
    private String alertTitle;
    private String alertDescription;
    private String alertActionText;
    /**
     * Shown as the footer label under the preview, while title goes into the toolbar.
     */
    private String description;
    private String title;

    public int getAutoFocusIntervalInMs() {
        return autoFocusIntervalInMs;
    }

    public void setAutoFocusIntervalInMs(int autoFocusIntervalInMs) {
        this.autoFocusIntervalInMs = autoFocusIntervalInMs;
    }

    public boolean isForceAutoFocus() {
        return forceAutoFocus;
    }

    public void setForceAutoFocus(boolean forceAutoFocus) {
        this.forceAutoFocus = forceAutoFocus;
    }

    /**
     * Sent as EXTRA_FOCUS_INTERVAL; a missing key gives 0 rather than the activity's 2000 ms
     * default.
     */
    private int autoFocusIntervalInMs;
    private boolean forceAutoFocus;
    private boolean torchEnabled;
    /**
     * When true the plugin prompts for the camera permission; when false, or when the key is
     * missing, a missing permission ends the call with the "permission" error.
     */
    private boolean handlePermissions;
    /**
     * Sent as EXTRA_VALID_QR_PATTERN; null lets the scanner accept any text.
     */
    private String qrValidationRegex;

    public boolean isExecuteAfterPermissionGranted() {
        return executeAfterPermissionGranted;
    }

    public void setExecuteAfterPermissionGranted(boolean executeAfterPermissionGranted) {
        this.executeAfterPermissionGranted = executeAfterPermissionGranted;
    }

    /**
     * Read only after the camera permission is granted from a prompt; when false, the scanner is
     * not opened at that point and the call is answered null.
     */
    private boolean executeAfterPermissionGranted;

    public String getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(String themeColor) {
        this.themeColor = themeColor;
    }

    /**
     * Sent to the scanner as EXTRA_THEME_COLOR.
     */
    private String themeColor;

    public String getQrValidationRegex() {
        return qrValidationRegex;
    }


    public void setQrValidationRegex(String qrValidationRegex) {
        this.qrValidationRegex = qrValidationRegex;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertDescription() {
        return alertDescription;
    }

    public void setAlertDescription(String alertDescription) {
        this.alertDescription = alertDescription;
    }

    public String getAlertActionText() {
        return alertActionText;
    }

    public void setAlertActionText(String alertActionText) {
        this.alertActionText = alertActionText;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isTorchEnabled() {
        return torchEnabled;
    }

    public void setTorchEnabled(boolean torchEnabled) {
        this.torchEnabled = torchEnabled;
    }

    public boolean isHandlePermissions() {
        return handlePermissions;
    }

    public void setHandlePermissions(boolean handlePermissions) {
        this.handlePermissions = handlePermissions;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
