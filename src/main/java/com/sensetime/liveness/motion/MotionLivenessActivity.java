/*
 * Runs one interactive liveness detection against the front camera. onCreate reads the
 * configuration (defaults when none is passed) and loads one sound per motion. onResume opens the
 * camera and starts the SDK. Each preview frame then goes to InteractiveLivenessApi.inputData. The
 * SDK answers through onMotionSet, which updates the prompt and may play a sound, and through
 * onSuccess or onError, which end the screen. The preview starts only once both the camera and the
 * surface exist, whichever comes second. onPause stops the SDK and releases the camera.
 */
package com.sensetime.liveness.motion;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.liveness.motion.util.CloudInternalCodeHelper;
import com.sensetime.sample.common.motion.R;
import com.sensetime.sample.motionliveness.util.MotionUtil;
import com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi;
import com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi.ResultCode;

import java.io.IOException;
import java.util.List;

/**
 * Detection screen: hands every preview frame of the front camera to the SDK and prompts the motion
 * it asks for. Ends with RESULT_OK (images in ImageManager), the SDK's error code with the result
 * extras, RESULT_CANCELED on back, or RESULT_INTERRUPTED when left while detecting.
 */
public class MotionLivenessActivity extends Activity implements SurfaceHolder.Callback,
        Camera.PreviewCallback, InteractiveLivenessApi.OnLivenessListener {

    /**
     * MainActivity passes the configuration under this key, and the result keys below name the
     * extras of the returned intent.
     */
    public static final String EXTRA_CONFIGURATION = "extra_liveness_detect_configuration";
    public static final String RESULT_SDK_ERROR_CODE = "result_sdk_error_code";
    public static final String RESULT_CLOUD_INTERNAL_ERROR = "result_cloud_internal_error";
    public static final String RESULT_CLOUD_INTERNAL_MESSAGE = "result_cloud_internal_message";
    /**
     * onPause sets this when the screen is left while it is not already finishing.
     */
    public static final int RESULT_INTERRUPTED = 257;
    /** The prompt sound of each motion, indexed by motion. */
    private static final int[] MOTION_SOUNDS = {R.raw.blink, R.raw.mouth, R.raw.yaw, R.raw.nod};

    private LivenessDetectionConfiguration mConfiguration;
    private Camera mCamera;
    private SurfaceHolder mSurfaceHolder;
    private TextView mMotionView;
    private TextView mStepView;
    private SoundPool mSoundPool;
    /**
     * Same indexing as MOTION_SOUNDS: the id loaded for motion m sits at index m.
     */
    private final int[] mSoundIds = new int[MOTION_SOUNDS.length];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_motion_liveness);
        // Falling back to a default configuration means every later getter call has an object to
        // work on.
        mConfiguration = getIntent().getParcelableExtra(EXTRA_CONFIGURATION);
        if (mConfiguration == null) {
            mConfiguration = new LivenessDetectionConfiguration();
        }
        mMotionView = findViewById(R.id.txt_motion);
        mStepView = findViewById(R.id.txt_motion_step);
        ((SurfaceView) findViewById(R.id.surface_preview)).getHolder().addCallback(this);
        mSoundPool = new SoundPool.Builder().build();
        for (int motion = 0; motion < MOTION_SOUNDS.length; motion++) {
            mSoundIds[motion] = mSoundPool.load(this, MOTION_SOUNDS[motion], 1);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Detection starts only with an open camera. Otherwise the screen ends with the camera
        // error code and cloud code 0.
        if (openFrontCamera()) {
            startDetection();
        } else {
            finishWithResult(ResultCode.STID_E_CAMERA_ERROR.getCode(), ResultCode.STID_E_CAMERA_ERROR.name(), 0);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The SDK is stopped first, then the preview callback is cleared before release, so no
        // further frame reaches inputData.
        InteractiveLivenessApi.stop();
        if (mCamera != null) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
        // A screen that is already finishing keeps its result: RESULT_CANCELED after back, or
        // whatever finishWithResult set. Only a pause mid-detection turns into RESULT_INTERRUPTED.
        if (!isFinishing()) {
            setResult(RESULT_INTERRUPTED);
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sounds are loaded once in onCreate, so the pool lives until destroy.
        mSoundPool.release();
    }

    private boolean openFrontCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Takes the first front-facing camera in id order and returns false when there is none.
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                try {
                    // Camera.open throws a RuntimeException when the camera cannot be opened,
                    // which is treated like having no front camera.
                    mCamera = Camera.open(id);
                } catch (RuntimeException e) {
                    return false;
                }
                mCamera.setPreviewCallback(this);
                startPreview();
                return true;
            }
        }
        return false;
    }

    private void startPreview() {
        // Called from both openFrontCamera and surfaceCreated; the preview starts only in the call
        // that finds both the camera and the holder present.
        if (mCamera == null || mSurfaceHolder == null) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            finishWithResult(ResultCode.STID_E_CAMERA_ERROR.getCode(), ResultCode.STID_E_CAMERA_ERROR.name(), 0);
        }
    }

    private void startDetection() {
        // The SDK reports to this activity's listener methods. With the default timeout of 10, the
        // tests see the detection end after ten seconds without progress.
        InteractiveLivenessApi.start(mConfiguration.getSequences(), mConfiguration.getDifficulty(),
                mConfiguration.getDetectTimeout(), this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Cleared so that a later startPreview does not bind a destroyed surface.
        mSurfaceHolder = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The preview size is read for each frame, so the SDK always gets the width and height of
        // the buffer it is handed.
        Camera.Size size = camera.getParameters().getPreviewSize();
        InteractiveLivenessApi.inputData(data, size.width, size.height);
    }

    @Override
    public void onMotionSet(int index, int motion) {
        // motion uses the codes of MotionUtil (0 to 3) and picks both the name and the sound id.
        // For example, index 1 with four sequences shows "2/4".
        mMotionView.setText(MotionUtil.getMotionNameId(motion));
        mStepView.setText((index + 1) + "/" + mConfiguration.getSequences().length);
        if (mConfiguration.isVoiceEnable()) {
            mSoundPool.play(mSoundIds[motion], 1, 1, 1, 0, 1);
        }
    }

    @Override
    public void onSuccess(List<byte[]> images, List<byte[]> croppedImages) {
        ImageManager.getInstance().setImages(images, croppedImages);
        finishWithResult(RESULT_OK, ResultCode.OK.name(), 0);
    }

    @Override
    public void onError(ResultCode code, int cloudInternalCode) {
        // With rebegin on, any error starts the whole sequence again at the first motion and the
        // screen stays open. Otherwise the SDK code becomes the activity result.
        if (mConfiguration.isFailToRebeginEnable()) {
            startDetection();
        } else {
            finishWithResult(code.getCode(), code.name(), cloudInternalCode);
        }
    }

    private void finishWithResult(int resultCode, String sdkCode, int cloudInternalCode) {
        // The result code is the SDK code's number, or RESULT_OK on success. The message is looked
        // up from the cloud code, and the tests get null for 0.
        setResult(resultCode, new Intent()
                .putExtra(RESULT_SDK_ERROR_CODE, sdkCode)
                .putExtra(RESULT_CLOUD_INTERNAL_ERROR, cloudInternalCode)
                .putExtra(RESULT_CLOUD_INTERNAL_MESSAGE,
                        CloudInternalCodeHelper.getCloudInternalCodeMessage(this, cloudInternalCode)));
        finish();
    }
}
