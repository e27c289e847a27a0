/*
 * Drives one Android camera through the legacy android.hardware.Camera API behind a process-wide
 * singleton, and turns its preview frames into CameraData for a registered ICameraCallback.
 * initCamera and openCamera only store a DeviceSetting and set flags. startCamera opens the
 * device, picks a preview size, display angle and focus mode, then registers the frame callback.
 * startPreview binds a SurfaceHolder. stopPreview, stopCamera and releaseCamera undo these steps
 * in reverse, each calling the one below it. setCallback must run before startCamera, because the
 * frame callback is registered only if a callback is already set, and stopPreview clears it again.
 */
package com.alipay.zoloz.hardware.camera.impl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.alipay.android.phone.zoloz.camera.BuildConfig;
import com.alipay.mobile.security.bio.utils.BioLog;
import com.alipay.mobile.security.faceauth.circle.protocol.DeviceSetting;
import com.alipay.zoloz.hardware.camera.CameraData;
import com.alipay.zoloz.hardware.camera.CameraParams;
import com.alipay.zoloz.hardware.camera.ICameraCallback;
import com.alipay.zoloz.hardware.camera.ICameraInterface;
import com.alipay.zoloz.hardware.camera.utils.AndroidCameraUtil;
import com.alipay.zoloz.hardware.camera.widget.CameraSurfaceView;

import java.nio.ByteBuffer;
import java.util.List;

/**
 * android手机摄像头调用实现
 */
@SuppressLint("InlinedApi")
public class AndroidImpl implements ICameraInterface {
    private Context mContext;
    private Camera mCamera;
    // 当前打开的摄像头编号
    private int mCameraID;
    private int mCameraNumber;
    /**
     * Parameters read from the open camera and edited in place by the adjust methods before they
     * are written back; null until startCamera succeeds.
     */
    private Camera.Parameters mParams;
    /**
     * Stays 90 until the adjust methods recompute it from the DeviceSetting during startCamera.
     */
    private int mCameraViewRotationAngle = 90;
    /**
     * A default DeviceSetting, so startCamera works even if initCamera or openCamera never
     * supplied one.
     */
    private DeviceSetting mDeviceSetting = new DeviceSetting();
    /**
     * Guards preview stop and camera release against each other; the open path does not take it.
     */
    private final Object mLock = new Object();
    /**
     * Cleared by releaseCamera, so the next getInstance builds a fresh object.
     */
    private static AndroidImpl mCameraInterface;
    ICameraCallback mCameraCallback;
    //相机采集预览的数据分辨率
    int mWidth = 0;
    int mHeight = 0;
    //相机输出预览的分辨率 surfaceview
    int mPreviewWidth = 0;
    int mPreviewHeight = 0;
    /**
     * Lifecycle guards: each public start or stop method returns early when its flag already shows
     * the target state, so repeated calls do nothing.
     */
    private boolean isCameraInit = false;
    private boolean isCameraOpen = false;
    private boolean isCameraStart = false;
    private boolean isPreviewing = false;
    //后置摄像头是否按600的目标尺寸选择预览分辨率
    private boolean isPreviewSize600 = false;

    /**
     * Every call, not only the first, replaces the stored Context with the one passed in.
     */
    public static synchronized AndroidImpl getInstance(Context context) {
        if (mCameraInterface == null) {
            mCameraInterface = new AndroidImpl(context);
        }
        mCameraInterface.initContext(context);
        return mCameraInterface;
    }

    private void initContext(Context context) {
        this.mContext = context;
    }

    /**
     * Rejects a null Context on first creation only; later getInstance calls go through
     * initContext.
     */
    private AndroidImpl(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context can't be null");
        }
        mContext = context;
        isCameraInit = isCameraOpen = isCameraStart = isPreviewing = false;
    }

    @Override
    public void setCallback(ICameraCallback cb) {
        // Read once in realStartCamera to decide whether to install the frame callback, so a
        // callback set after startCamera receives no frames.
        this.mCameraCallback = cb;
    }

    public Camera.Parameters getParams() {
        return this.mParams;
    }

    /**
     * 根据当前摄像头是前置还是后置调整参数
     */
    private void adjustCameraParams() {
        if (mParams != null) {
            // Only the id reported as the back camera gets the back settings; every other id,
            // including any extra camera, is treated as front-facing.
            if (AndroidCameraUtil.findBackCameraId() == mCameraID) {
                adjustBackCameraParams();
            } else {
                adjustFrontCameraParams();
            }
        }
    }

    /**
     * 前置摄像头按600的目标尺寸选择预览分辨率，并设置显示方向和对焦模式
     */
    private void adjustFrontCameraParams() {

        if (mParams != null) {
            // Chooses among the supported sizes using the screen ratio and a target of 600; a null
            // result leaves the previous sizes and the camera's default preview size unchanged.
            Camera.Size size = AndroidCameraUtil.getInstance().getPropPreviewSize(mParams.getSupportedPreviewSizes(),
                    com.alipay.mobile.security.bio.utils.DisplayUtil.getScreenRate(mContext), 600);

            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
                //使用真实预览分辨率
                mWidth = mPreviewWidth;
                mHeight = mPreviewHeight;
                // Capture size and preview size are kept equal, so frames are mWidth × mHeight and
                // match what the surface shows.
                mParams.setPreviewSize(mWidth, mHeight);
            }
            if (mDeviceSetting != null) {
                // Applied straight to the Camera, not through mParams, so it takes effect even
                // before setParameters runs.
                this.mCameraViewRotationAngle = getCameraAutoAngle(mDeviceSetting);
                mCamera.setDisplayOrientation(mCameraViewRotationAngle);
            }

            // Continuous-video focus is used only when supported; otherwise the camera keeps the
            // focus mode it opened with.
            List<String> modeList = mParams.getSupportedFocusModes();
            if (modeList != null) {
                if (modeList
                        .contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                    //连续对焦
                    mParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                } else if (modeList.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                    //自动对焦时保留默认对焦模式
                }
            }
        }
    }

    /**
     * 后置摄像头选择预览分辨率，并设置显示方向和对焦模式
     */
    private void adjustBackCameraParams() {
        if (mParams != null) {
            Camera.Size size = null;
            if (isPreviewSize600) {
                // When the 600 flag is set, the back camera uses the same size rule as the front
                // one; otherwise it uses a separate back-camera rule.
                size = AndroidCameraUtil.getInstance().getPropPreviewSize(mParams.getSupportedPreviewSizes(),
                        com.alipay.mobile.security.bio.utils.DisplayUtil.getScreenRate(mContext), 600);
            } else {
                size = AndroidCameraUtil.getInstance().getBackCameraPreviewSize(mParams.getSupportedPreviewSizes(),
                        com.alipay.mobile.security.bio.utils.DisplayUtil.getScreenRate(mContext));
            }

            if (size != null) {
                mPreviewWidth = size.width;
                mPreviewHeight = size.height;
                //使用真实预览分辨率
                mWidth = mPreviewWidth;
                mHeight = mPreviewHeight;
                mParams.setPreviewSize(mWidth, mHeight);
            }
            if (mDeviceSetting != null) {
                this.mCameraViewRotationAngle = getCameraAutoAngle(mDeviceSetting);
                mCamera.setDisplayOrientation(mCameraViewRotationAngle);
            }
            // A null or empty result skips setFocusMode and keeps the camera's current mode.
            String modeStr = getBestFocusMode(mParams);
            if (!TextUtils.isEmpty(modeStr)) {
                mParams.setFocusMode(modeStr);
            }
        }
    }

    /**
     * Returns the first supported mode in the order continuous-video, auto, macro, fixed; if none
     * match and exactly one mode is listed, that mode is used. It returns null when no camera is
     * open or several unlisted modes exist.
     */
    private String getBestFocusMode(Camera.Parameters params) {
        String modeStr = null;
        if (mCamera != null) {
            if (params.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                //连续对焦
                modeStr = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                //自动
                modeStr = Camera.Parameters.FOCUS_MODE_AUTO;
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_MACRO)) {
                modeStr = Camera.Parameters.FOCUS_MODE_MACRO;
            } else if (params.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_FIXED)) {
                modeStr = Camera.Parameters.FOCUS_MODE_FIXED;
            } else if (params.getSupportedFocusModes().size() == 1) {
                modeStr = params.getSupportedFocusModes().get(0);
            }
        }
        return modeStr;
    }

    /**
     * 根据传入的设备设置得到显示角度
     *
     * @param deviceSetting 设备设置
     * @return 设备传入参数转化后的角度
     */
    private int getCameraAutoAngle(DeviceSetting deviceSetting) {
        if (deviceSetting == null) {
            throw new IllegalArgumentException("deviceSetting can't be null");
        }
        // With auto display, the angle comes from the sensor and screen rotation; otherwise the
        // configured fixed angle is used as given.
        return deviceSetting.isDisplayAuto() ? getCameraAutoAngle(mCameraID) : deviceSetting.getDisplayAngle();
    }

    @Override
    public void startCamera() {
        if (isCameraStart) {
            return;
        }
        // Counted on each start so the auto choice below reflects the cameras present now.
        mCameraNumber = Camera.getNumberOfCameras();
        // 自动选择时，有多个摄像头则打开编号1，否则打开编号0
        if (realStartCamera(mDeviceSetting.isCameraAuto() ? (mCameraNumber > 1 ? 1
                : 0) : mDeviceSetting.getCameraID())) {
            // Set only on success, so a failed open can be retried by calling startCamera again.
            isCameraStart = true;
        }
    }

    private boolean realStartCamera(int id) {
        BioLog.i("realStartCamera");
        try {
            // Every failure path, whether a null camera or any Exception or Throwable, reports
            // error code -1 to the callback and returns false.
            mCamera = Camera.open(id);
            if (mCamera == null) {
                if (mCameraCallback != null) {
                    mCameraCallback.onError(-1);
                }
                return false;
            } else {
                mCameraID = id;
            }
            //目前只获取彩色以及对应的参数
            if (mCamera != null) {
                // Parameters are adjusted locally first and written in one setParameters call, so
                // sizes, focus and orientation reach the camera together.
                mParams = mCamera.getParameters();
                // 存储当前的参数修正结果
                this.adjustCameraParams();
                mCamera.setParameters(mParams);
                if (mCameraCallback != null) {
                    mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                        @Override
                        public void onPreviewFrame(byte[] data, Camera camera) {
                            if (data != null && mCameraCallback != null) {
                                // Reads mWidth and mHeight at each frame, wrapping the raw preview
                                // bytes without copying, with the preview size passed alongside
                                // and the other fields zero or null.
                                mCameraCallback.onPreviewFrame(new CameraData(ByteBuffer.wrap(data), mWidth, mHeight, 0,
                                        null, 0, 0, mPreviewWidth, mPreviewHeight));
                            }
                        }
                    });
                }
                return true;
            }
        } catch (Exception e) {
            // The device may be open already; it is released so that it is not left locked.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mCameraCallback != null) {
                mCameraCallback.onError(-1);
            }
        } catch (Throwable e) {
            // The device may be open already; it is released so that it is not left locked.
            if (mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
            if (mCameraCallback != null) {
                mCameraCallback.onError(-1);
            }
        }
        return false;
    }

    @Override
    public void startPreview(SurfaceHolder sh, float maxPreviewRatio, int surfaceViewWidth, int surfaceViewHeight) {
        BioLog.d("startPreview...");

        // Does nothing when no camera is open, leaving isPreviewing false so a later call can
        // still start the preview.
        if (isPreviewing) {
            return;
        }
        if (mCamera != null) {
            try {

                // The surface must be attached before startPreview; the float and size arguments
                // are not used here.
                mCamera.setPreviewDisplay(sh);
                mCamera.startPreview();

            } catch (Exception e) {
                BioLog.e(e.toString());
                if (mCameraCallback != null) {
                    mCameraCallback.onError(-1);
                }

                return; // 打开相机失败直接退出, 不更改状态位
            }
            isPreviewing = true;
        }
    }

    @Override
    public void stopCamera() {
        // The preview is always stopped before release; this also runs when the camera was never
        // started.
        stopPreview();
        if (!isCameraStart) {
            return;
        }
        if (mCamera != null) {
            // If release throws, mCamera and isCameraStart are kept, so a later stopCamera will
            // try the release again.
            synchronized (mLock) {
                try {
                    mCamera.release();
                    mCamera = null;
                    isCameraStart = false;
                } catch (Exception e) {
                    BioLog.e(e.toString());
                }
            }
        } else {
            isCameraStart = false;
        }
    }

    @Override
    public void initCamera(DeviceSetting deviceSetting) {
        // Only the first call after construction or releaseCamera takes effect; a null setting
        // keeps the current one.
        if (isCameraInit) {
            return;
        }
        if (deviceSetting != null) {
            mDeviceSetting = deviceSetting;
        }
        isCameraInit = true;
    }

    @Override
    public void releaseCamera() {
        // Runs the full teardown, so the preview and the device are released before the singleton
        // is dropped.
        stopCamera();
        if (!isCameraInit) {
            return;
        }
        isCameraInit = false;
        mContext = null;
        CameraSurfaceView.release();
        // After this, getInstance must be called again, since this object no longer holds a
        // Context.
        mCameraInterface = null;
    }

    @Override
    public void stopPreview() {
        if (!isPreviewing) {
            return;
        }
        if (mCamera != null) {
            synchronized (mLock) {
                try {
                    // Both callback kinds are cleared before stopping, so no frame is delivered
                    // during or after stopPreview.
                    mCamera.setOneShotPreviewCallback(null);
                    mCamera.setPreviewCallback(null);
                    mCamera.stopPreview();
                } catch (Exception e) {
                    BioLog.e(e.toString());
                }
            }
            // The listener is dropped here, so setCallback is needed again before the next
            // startCamera to get frames.
            mCameraCallback = null;
            isPreviewing = false;
        }
    }

    @Override
    public void closeCamera() {
        // Only toggles the flag; the hardware is released by stopCamera, not here.
        if (!isCameraOpen) {
            return;
        }
        isCameraOpen = false;
    }

    @Override
    public void openCamera(DeviceSetting deviceSetting) {
        if (isCameraOpen) {
            return;
        }
        // Like initCamera, it can replace the DeviceSetting used by the next startCamera, and a
        // null argument keeps the current one.
        if (deviceSetting != null) {
            mDeviceSetting = deviceSetting;
        }
        isCameraOpen = true;
    }

    /**
     * 得到现在摄像头的角度
     *
     * @param cameraId 摄像头编号
     * @return 得到摄像头的相对于手机的角度
     */
    private int getCameraAutoAngle(int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        final WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        // Turns the screen rotation constant into degrees; an unknown value counts as 0.
        int rotation = windowManager.getDefaultDisplay().getRotation();

        int degrees = 0;
        switch (rotation) {
            case Surface.ROTATION_0:
                degrees = 0;
                break;
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }

        // 离线包下固定摄像头的传感器方向
        int resultAngle;
        // Offline builds replace the reported sensor orientation with fixed values: 270 for front,
        // 90 for back.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            if (BuildConfig.OFFLINE) {
                info.orientation = 270;
            }
            resultAngle = (info.orientation + degrees) % 360;
            // For the front camera the sum is reversed to offset its mirrored preview. For
            // example, orientation 270 and screen 0 give 270, then (360 - 270) % 360 = 90.
            resultAngle = (360 - resultAngle) % 360;
        } else {
            if (BuildConfig.OFFLINE) {
                info.orientation = 90;
            }
            // For the back camera the screen rotation is subtracted and 360 added to stay
            // non-negative. For example, orientation 90 and screen 90 give (90 - 90 + 360) % 360 =
            // 0.
            resultAngle = (info.orientation - degrees + 360) % 360;
        }

        return resultAngle;
    }

    /**
     * Takes effect only at the next startCamera on the back camera, when the preview size is
     * chosen.
     */
    public void setPreviewSize600(boolean previewSize600) {
        isPreviewSize600 = previewSize600;
    }

    @Override
    public void setFrameAvailableListener(SurfaceTexture.OnFrameAvailableListener listener) {

    }

    /**
     * This implementation reports no depth stream, so the depth size is zero.
     */
    @Override
    public int getDepthWidth() {
        return 0;
    }

    @Override
    public int getDepthHeight() {
        return 0;
    }

    @Override
    public int getColorWidth() {
        // Zero until startCamera picks a size; afterwards it equals the preview width.
        return mWidth;
    }

    @Override
    public int getColorHeight() {
        return mHeight;
    }

    @Override
    public int getColorMode() {
        return 0;
    }

    @Override
    public int getPreviewWidth() {
        return mPreviewWidth;
    }

    @Override
    public int getPreviewHeight() {
        return mPreviewHeight;
    }

    @Override
    public Rect getROI() {
        return null;
    }

    @Override
    public String getCameraSN() {
        return null;
    }

    @Override
    public String getFirmwareVersion() {
        return null;
    }

    @Override
    public CameraParams getCameraParams() {
        return null;
    }

    @Override
    public PointF depthToColor(PointF ptDepth) {
        return null;
    }

    @Override
    public PointF colorToDepth(PointF ptColor) {
        return null;
    }

    @Override
    public int getCameraViewRotation() {
        // The angle last given to setDisplayOrientation, or 90 if the camera has not been started
        // yet.
        return this.mCameraViewRotationAngle;
    }

	@Override
	public Object getUVCCamera() {
		// No UVC device is involved in this implementation, so null is returned.
		return null;
	}

    @Override
    public boolean isMirror() {
        // Frames are reported as not mirrored, for the front camera as well.
        return false;
    }
}
