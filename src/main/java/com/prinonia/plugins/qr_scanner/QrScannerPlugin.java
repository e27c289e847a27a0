/*
 * Handles the "open" call by turning its argument map into QrScannerOptions and checking the
 * camera permission. It then opens QrScanActivity for a result, prompts for the permission, or
 * answers with an error. The Flutter Result is held in pendingResult across these asynchronous
 * steps and is answered in onActivityResult, in onRequestPermissionsResult or in
 * setNoPermissionsError. After each answer, clearResources drops the result and the options. The
 * fields hold one call at a time, so a new "open" replaces whatever pendingResult and options were
 * held before.
 */
package com.prinonia.plugins.qr_scanner;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import io.flutter.app.FlutterActivity;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.MethodChannel.MethodCallHandler;
import io.flutter.plugin.common.MethodChannel.Result;
import io.flutter.plugin.common.PluginRegistry;
import io.flutter.plugin.common.PluginRegistry.Registrar;

import java.util.Map;

public class QrScannerPlugin implements MethodCallHandler, PluginRegistry.ActivityResultListener,
		PluginRegistry.RequestPermissionsResultListener {

  /**
   * These codes let the shared activity-result and permission listeners pick out this plugin's own
   * callbacks.
   */
  private static final int REQUEST_CODE_SCAN_ACTIVITY = 2777;
  private static final int REQUEST_CODE_CAMERA_PERMISSION =3777;
  private static final String CHANNEL = "com.prinonia.plugins/qr_scanner";
	/**
	 * Keeps the first 22 of the 31 characters, giving "com.prinonia.plugins/q".
	 */
	private static final String TAG = CHANNEL.substring(0, 22);

  private PluginRegistry.Registrar mRegistrar;
  private MethodChannel.Result pendingResult;
  private FlutterActivity activity;
  /**
   * Static, and replaced on every registerWith call together with instance.
   */
  private static MethodChannel channel;
  private static QrScannerPlugin instance;
  private QrScannerOptions options;
  private Gson gson = new Gson();

  /** Plugin registration. */
  public static void registerWith(Registrar registrar) {
  	Log.i(TAG, "registering");
    channel = new MethodChannel(registrar.messenger(), CHANNEL);
    instance = new QrScannerPlugin(registrar);
    registrar.addActivityResultListener(instance);
	registrar.addRequestPermissionsResultListener(instance);

    channel.setMethodCallHandler(instance);
  }

  private QrScannerPlugin(Registrar registrar) {
    this.mRegistrar = registrar;
    // The cast requires the host activity to be a FlutterActivity; any other activity type throws
    // ClassCastException during registration.
    this.activity = (FlutterActivity) registrar.activity();
  }


	@Override
	public void onMethodCall(MethodCall call, Result result) {
		switch (call.method) {
			case "open":
				pendingResult = result;
				// A null or non-map argument yields null options and ends the call with
				// INVALID_OPTIONS.
				options = getPluginOptions(call.arguments);
				if (options == null) {
					pendingResult.error("INVALID_OPTIONS",
							"Plugin not passing a map as parameter: " + call.arguments, null);
					clearResources();
					return;
				}
				//check permissons.
				if (checkSelfPermission(activity, Manifest.permission.CAMERA) !=
						PackageManager.PERMISSION_GRANTED) {
					// Whether or not a rationale is due, handlePermissions alone decides between
					// prompting and answering with the permission error.
					if (shouldShowRequestPermissionRationale(activity,
							Manifest.permission.CAMERA)) {
						if (options.isHandlePermissions()) {
							requestPermissions();
						} else {
							setNoPermissionsError();
						}
					} else {
						if (options.isHandlePermissions()) {
							requestPermissions();
						} else {
							setNoPermissionsError();
						}
					}
				} else {
					// With the permission already held, the scanner opens directly and
					// executeAfterPermissionGranted plays no part.
					startView();
				}
				break;
			default:
				result.notImplemented();
		}
	}

	private QrScannerOptions getPluginOptions(Object args) {
		if (args instanceof Map) {
			// Routing the map through a JSON tree lets Gson bind it to the options fields by name;
			// keys that match no field are ignored.
			JsonElement jsonElement = gson.toJsonTree(args);
			return gson.fromJson(jsonElement, QrScannerOptions.class);
		} else {
			return null;
		}
	}

	private void startView() {

		Intent intent = new Intent(activity, QrScanActivity.class);
		intent.putExtra(QrScanActivity.EXTRA_FOCUS_INTERVAL,options.getAutoFocusIntervalInMs());
		intent.putExtra(QrScanActivity.EXTRA_FORCE_FOCUS,options.isForceAutoFocus());
		intent.putExtra(QrScanActivity.EXTRA_TORCH_ENABLED,options.isTorchEnabled());
		intent.putExtra(QrScanActivity.EXTRA_THEME_COLOR,options.getThemeColor());
		intent.putExtra(QrScanActivity.EXTRA_TITLE,options.getTitle());
		intent.putExtra(QrScanActivity.EXTRA_DESCRIPTION,options.getDescription());
		intent.putExtra(QrScanActivity.EXTRA_ERROR_TITLE,options.getAlertTitle());
		intent.putExtra(QrScanActivity.EXTRA_ERROR_DESCRIPTION,options.getAlertDescription());
		intent.putExtra(QrScanActivity.EXTRA_ERROR_ACTION_TEXT,options.getAlertActionText());
		intent.putExtra(QrScanActivity.EXTRA_VALID_QR_PATTERN,options.getQrValidationRegex());
		// The outcome comes back through onActivityResult with REQUEST_CODE_SCAN_ACTIVITY.
		activity.startActivityForResult(intent, REQUEST_CODE_SCAN_ACTIVITY);
	}

	/**
	 * Activity.requestPermissions exists only from API 23; the user's answer arrives in
	 * onRequestPermissionsResult with REQUEST_CODE_CAMERA_PERMISSION.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void requestPermissions() {
		activity.requestPermissions(
				new String[]{Manifest.permission.CAMERA},
				REQUEST_CODE_CAMERA_PERMISSION);
	}

	private boolean shouldShowRequestPermissionRationale(Activity activity,
	                                                     String permission) {
		// Below API 23 the platform method does not exist, so false is returned there.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			return activity.shouldShowRequestPermissionRationale(permission);
		} else {
			return false;
		}
	}

	private int checkSelfPermission(Context context, String permission)  {
		if (permission == null) {
			throw new IllegalArgumentException("permission is null");
		}
		// Checks the permission for this app's own process id and user id, returning
		// PERMISSION_GRANTED or PERMISSION_DENIED.
		return context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid());
	}

  @Override
	public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
  	if (requestCode == REQUEST_CODE_SCAN_ACTIVITY) {
  		// Any code other than RESULT_OK, such as a cancel through up navigation, is reported to
  		// Dart as null rather than as an error.
  		if (resultCode == Activity.RESULT_OK){
  			String resultData = intent.getStringExtra(QrScanActivity.EXTRA_RESULT);
				pendingResult.success(resultData);
			} else {
  			pendingResult.success(null);
		}
			clearResources();
			return true;
		}
  	// Returning false leaves results with other request codes to the other registered listeners.
  	return false;

	}
  
  private void setNoPermissionsError() {
  	pendingResult.error("permission",
			"you don't have the user permission to access the camera", null);
  	clearResources();
  }

	@Override
	public boolean onRequestPermissionsResult(int requestCode, String[] permissions,
											  int[] grantResults) {
		if (requestCode == REQUEST_CODE_CAMERA_PERMISSION) {
			// permissions and grantResults are parallel arrays, and only the CAMERA entry leads to
			// an answer.
			for(int i = 0; i < permissions.length; i++) {
				String permission = permissions[i];
				int result = grantResults[i];
				if (permission.equals(Manifest.permission.CAMERA)) {
					if (result == PackageManager.PERMISSION_GRANTED) {
						if (options.isExecuteAfterPermissionGranted()) {
							startView();
						} else {
							// The scanner is not opened, so the call is answered null, as a cancel is.
							pendingResult.success(null);
							clearResources();
						}
					} else {
						//error
						setNoPermissionsError();
					}
				}
			}
		}
		return false;
	}

	/**
	 * Called after each answer, so the next "open" starts without a leftover result or options.
	 */
	private void clearResources() {
  	pendingResult = null;
  	options = null;
	}
}
