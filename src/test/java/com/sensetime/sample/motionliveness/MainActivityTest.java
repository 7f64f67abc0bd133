/*
 * Drives MainActivity under Robolectric: the start page, the camera permission flow, the intent it
 * starts with settings from PreferenceUtil, and how it reacts to the detection results. With a
 * calling activity, it stores the caller's configuration and passes the detection result back to
 * the caller. tapLiveness is shared with the detection screen's tests.
 */
package com.sensetime.sample.motionliveness;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.TextView;


import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.sample.motionliveness.fragment.SettingFragment;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The start page, and what MainActivity does with the detection screen's result and a caller's
 * configuration.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept so a test can pause and resume the same activity.
     */
    private ActivityController<MainActivity> mController;

    private MainActivity start(Intent intent) {
        mController = Robolectric.buildActivity(MainActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return mController.get();
    }

    private static void grantCamera() {
        // Granted for the application, so MainActivity's permission check passes and a tap starts
        // detection at once.
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.CAMERA);
    }

    /** Taps the start page's liveness entry and answers what it starts. */
    public static Intent tapLiveness(Activity activity) {
        // getNextStartedActivity takes the intent off Robolectric's queue and returns null when
        // nothing was started.
        activity.findViewById(R.id.layout_interactive_liveness).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startPageShowsVersionAndOpensSettings() {
        MainActivity activity = start(null);
        assertEquals("Motion Liveness 1.0.0", ((TextView) activity.findViewById(R.id.txt_signature)).getText().toString());

        activity.findViewById(R.id.img_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.layout_top) instanceof SettingFragment);
    }

    @Test
    public void deniedCameraToastsAndStartsNothing() {
        MainActivity activity = start(null);
        // Without the grant, the tap asks for the CAMERA permission instead of starting detection.
        activity.findViewById(R.id.layout_interactive_liveness).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Answers the request as if the user had denied it.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.no_camera_permission), ShadowToast.getTextOfLatestToast());
        // Drains the queue: any recorded start may only be the permission request, never the
        // detection screen.
        for (Intent started; (started = shadowOf(activity).getNextStartedActivity()) != null; ) {
            assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", started.getAction());
        }
    }

    @Test
    public void grantedCameraStartsDetectionWithStoredSettings() {
        // Settings are stored before the activity is built, so the configuration it sends reflects
        // them.
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
        PreferenceUtil.setDifficulty(4);
        PreferenceUtil.setSequence(new int[]{3, 0});
        grantCamera();
        MainActivity activity = start(null);
        // Nothing starts before the tap.
        assertNull(shadowOf(activity).getNextStartedActivity());

        Intent started = tapLiveness(activity);
        assertEquals(MotionLivenessActivity.class.getName(), started.getComponent().getClassName());
        LivenessDetectionConfiguration configuration = started.getParcelableExtra("extra_liveness_detect_configuration");
        assertEquals(4, configuration.getDifficulty());
        assertArrayEquals(new int[]{3, 0}, configuration.getSequences());
    }

    @Test
    public void cancelFinishesAndInterruptionToastsOnResume() {
        grantCamera();
        MainActivity activity = start(null);
        Intent started = tapLiveness(activity);

        // Delivered while paused: RESULT_INTERRUPTED leads to a toast on resume and keeps
        // MainActivity open, while RESULT_CANCELED below finishes it.
        mController.pause();
        shadowOf(activity).receiveResult(started, MotionLivenessActivity.RESULT_INTERRUPTED, null);
        mController.resume();
        assertEquals(activity.getString(R.string.error_detection_canceled), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        shadowOf(activity).receiveResult(started, Activity.RESULT_CANCELED, null);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void callerConfigurationIsStoredAndCallerGetsTheResult() {
        grantCamera();
        LivenessDetectionConfiguration configuration = new LivenessDetectionConfiguration()
                .setVoiceEnable(false).setDifficulty(1).setSequences(new int[]{2, 1});
        // The calling activity is set before setup so MainActivity already has a caller while it
        // is created.
        mController = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("configuration", configuration));
        shadowOf(mController.get()).setCallingActivity(new ComponentName("caller.app", "caller.app.CallerActivity"));
        MainActivity activity = mController.setup().get();

        // The caller's values are written into PreferenceUtil and then reach the detection intent.
        assertFalse(PreferenceUtil.isInteractiveLivenessVoiceOn());
        assertEquals(1, PreferenceUtil.getDifficulty());
        assertArrayEquals(new int[]{2, 1}, PreferenceUtil.getSequence());
        Intent started = tapLiveness(activity);
        assertFalse(((LivenessDetectionConfiguration) started.getParcelableExtra("extra_liveness_detect_configuration")).isVoiceEnable());

        // With a caller, MainActivity finishes with RESULT_OK and copies the detection's code 3
        // and its extras into its own result.
        shadowOf(activity).receiveResult(started, 3, new Intent()
                .putExtra("result_sdk_error_code", "STID_E_TIMEOUT")
                .putExtra("result_cloud_internal_error", 9001)
                .putExtra("result_cloud_internal_message", "key missing"));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(3, result.getIntExtra(MainActivity.EXTRA_RESULT_CODE, 0));
        assertEquals("STID_E_TIMEOUT", result.getStringExtra(MainActivity.ARG_SDK_RESULT_CODE));
        assertEquals(9001, result.getIntExtra(MainActivity.ARG_CLOUD_INTERNAL_CODE, 0));
        assertEquals("key missing", result.getStringExtra(MainActivity.ARG_CLOUD_INTERNAL_MESSAGE));
    }
}
