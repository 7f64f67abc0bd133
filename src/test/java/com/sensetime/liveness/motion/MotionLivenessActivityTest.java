/*
 * Drives the detection screen from end to end. MainActivity is tapped, and the detection activity
 * is built from the intent it started. ShadowCamera delivers preview frames, and idling or
 * advancing the main looper lets the SDK's callbacks run. The result is then handed back to
 * MainActivity. setUp runs before each test: it grants the camera permission, registers a single
 * front camera and initialises PreferenceUtil, so individual tests can change settings before
 * startDetection.
 */
package com.sensetime.liveness.motion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.liveness.motion.util.CloudInternalCodeHelper;
import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.MainActivityTest;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.fragment.StartPageFragment;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The detection screen as MainActivity starts it. The test is the host: it registers the front
 * camera and hands the preview frames.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MotionLivenessActivityTest {

    /**
     * mMain and mStarted are kept so handBack can return the result to the same activity for the
     * same intent.
     */
    private ActivityController<MainActivity> mMain;
    private Intent mStarted;
    private ActivityController<MotionLivenessActivity> mDetection;

    @Before
    public void setUp() {
        // Without this grant, tapping would request the permission instead of starting detection.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // A front camera at id 0 is what openFrontCamera looks for.
        addCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
        PreferenceUtil.init(RuntimeEnvironment.getApplication());
    }

    private static void addCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = facing;
        // Cleared first so that a later call replaces the camera rather than adding a second one.
        ShadowCamera.clearCameraInfo();
        ShadowCamera.addCameraInfo(0, info);
    }

    private MotionLivenessActivity startDetection() {
        mMain = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        // Robolectric only records the intent MainActivity started, so the detection activity is
        // built from it by hand.
        mStarted = MainActivityTest.tapLiveness(mMain.get());
        mDetection = Robolectric.buildActivity(MotionLivenessActivity.class, mStarted).setup();
        idle();
        return mDetection.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Camera camera() {
        // Reads the private field by name, so renaming mCamera breaks these tests. It is null once
        // the activity has paused.
        return ReflectionHelpers.getField(mDetection.get(), "mCamera");
    }

    private void frames(int count) {
        Camera.Size size = camera().getParameters().getPreviewSize();
        // width*height*3/2 is the size of a YUV 4:2:0 frame. For example, a 640×480 preview gives
        // 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // The bytes wrap every 256 entries.
            frame[i] = (byte) i;
        }
        for (int i = 0; i < count; i++) {
            // Each call delivers the same buffer once to onPreviewFrame. The idle that follows
            // runs whatever the SDK posted.
            shadowOf(camera()).invokePreviewCallback(frame);
        }
        idle();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Hands the detection screen's result back to MainActivity. */
    private MainActivity handBack() {
        // Robolectric does not route results by itself, so this calls MainActivity's result
        // handling with the detection screen's code and intent.
        shadowOf(mMain.get()).receiveResult(mStarted, shadowOf(mDetection.get()).getResultCode(),
                shadowOf(mDetection.get()).getResultIntent());
        idle();
        return mMain.get();
    }

    @Test
    public void framesMakeEachMotionInOrderAndTheResultScreenShowsThePictures() {
        MotionLivenessActivity detection = startDetection();
        // The prompt order follows the default sequence {0, 1, 3, 2}.
        String[] names = {"BLINK", "MOUTH", "NOD", "YAW"};
        // Frames queued past the difficulty (2) count only toward the motion prompted next.
        frames(3);
        assertEquals("2/4", text(detection, R.id.txt_motion_step));
        assertEquals("MOUTH", text(detection, R.id.txt_motion));
        assertFalse(detection.isFinishing());
        // This frame and the one queued earlier give MOUTH its two frames, so NOD is prompted
        // next.
        frames(1);
        for (int i = 2; i < names.length; i++) {
            assertEquals(names[i], text(detection, R.id.txt_motion));
            assertEquals((i + 1) + "/4", text(detection, R.id.txt_motion_step));
            frames(1);
            assertEquals(names[i], text(detection, R.id.txt_motion));
            frames(1);
        }
        // Saved before the pause below clears mCamera.
        Camera camera = camera();
        assertTrue(detection.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detection).getResultCode());
        // One image for each of the four motions.
        assertEquals(4, ImageManager.getInstance().getImageResult().size());
        byte[] image = ImageManager.getInstance().getImageResult().get(0);
        byte[] cropped = ImageManager.getInstance().getCroppedImages().get(0);
        Bitmap bitmap = BitmapFactory.decodeByteArray(image, 0, image.length);
        // The cropped image is half as wide as its source image.
        assertEquals(bitmap.getWidth() / 2, BitmapFactory.decodeByteArray(cropped, 0, cropped.length).getWidth());
        // The activity is already finishing, so pausing releases the camera and keeps RESULT_OK.
        mDetection.pause().stop().destroy();
        assertTrue(shadowOf(camera).isReleased());

        MainActivity main = handBack();
        assertEquals(main.getString(R.string.label_interactive_liveness_success), text(main, R.id.txt_liveness_result));
        main.findViewById(R.id.btn_see_pictures).performClick();
        idle();
        assertEquals("1/4", text(main, R.id.text_picture_index));
        RecyclerView strip = main.findViewById(R.id.recycler_pictures);
        // Tapping the third thumbnail moves the index to "3/4".
        strip.getChildAt(2).performClick();
        assertEquals("3/4", text(main, R.id.text_picture_index));

        // The first back returns from the pictures to the simple result. The second back returns
        // to the start page without starting anything.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_simple_result).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_pictures).getVisibility());
        main.onBackPressed();
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.layout_top) instanceof StartPageFragment);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void voiceOnPlaysThePromptedMotionsSoundAndVoiceOffNone() {
        // Voice is on by default, so the first prompt, BLINK, plays its sound.
        SoundPool sounds = ReflectionHelpers.getField(startDetection(), "mSoundPool");
        assertTrue(shadowOf(sounds).wasResourcePlayed(R.raw.blink));

        PreferenceUtil.setIsInteractiveLivenessVoiceOn(false);
        // A second detection screen with its own SoundPool, built after voice was turned off.
        sounds = ReflectionHelpers.getField(startDetection(), "mSoundPool");
        assertFalse(shadowOf(sounds).wasResourcePlayed(R.raw.blink));
    }

    @Test
    public void noFramesPastTheTimeoutEndInAFailureWithTheExtras() {
        MotionLivenessActivity detection = startDetection();
        // One frame, then 9 seconds with the screen still open and a tenth second that ends it,
        // matching the default timeout of 10.
        frames(1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertFalse(detection.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertTrue(detection.isFinishing());
        // The result code is the number of the SDK's timeout code. Cloud code 0 gives no message.
        assertEquals(3, shadowOf(detection).getResultCode());
        Intent data = shadowOf(detection).getResultIntent();
        assertEquals("STID_E_TIMEOUT", data.getStringExtra("result_sdk_error_code"));
        assertEquals(0, data.getIntExtra("result_cloud_internal_error", -1));
        assertNull(data.getStringExtra("result_cloud_internal_message"));

        MainActivity main = handBack();
        // The failure text is the label followed by the ResultCode line, and a failure offers no
        // pictures.
        assertEquals(main.getString(R.string.label_interactive_liveness_fail) + "\nResultCode:STID_E_TIMEOUT",
                text(main, R.id.txt_liveness_result));
        assertEquals(View.GONE, main.findViewById(R.id.btn_see_pictures).getVisibility());
    }

    @Test
    public void retryAfterFailureStartsTheSequenceOver() {
        // With rebegin on, the timeout after the first motion restarts the sequence at 1/4 instead
        // of finishing.
        PreferenceUtil.setKeyInteractiveLivenessRebegin(true);
        MotionLivenessActivity detection = startDetection();
        frames(2);
        assertEquals("2/4", text(detection, R.id.txt_motion_step));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(detection.isFinishing());
        assertEquals("1/4", text(detection, R.id.txt_motion_step));
        assertEquals("BLINK", text(detection, R.id.txt_motion));
    }

    @Test
    public void backCancelsAndLeavingInterrupts() {
        MotionLivenessActivity detection = startDetection();
        Camera camera = camera();
        // Back finishes with the default RESULT_CANCELED. The pause then releases the camera and
        // leaves that result unchanged.
        detection.onBackPressed();
        mDetection.pause();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detection).getResultCode());
        assertTrue(shadowOf(camera).isReleased());

        // A fresh screen paused without back: onPause sets RESULT_INTERRUPTED and finishes the
        // screen itself.
        mDetection = Robolectric.buildActivity(MotionLivenessActivity.class, mStarted).setup();
        camera = camera();
        mDetection.pause();
        assertTrue(mDetection.get().isFinishing());
        assertEquals(MotionLivenessActivity.RESULT_INTERRUPTED, shadowOf(mDetection.get()).getResultCode());
        assertTrue(shadowOf(camera).isReleased());
    }

    @Test
    public void noFrontCameraEndsInAFailure() {
        // Replaces the front camera with a back camera only, so openFrontCamera returns false and
        // onResume ends the screen with the camera error.
        addCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
        MotionLivenessActivity detection = startDetection();
        assertTrue(detection.isFinishing());
        assertEquals(2, shadowOf(detection).getResultCode());
        assertEquals("STID_E_CAMERA_ERROR", shadowOf(detection).getResultIntent().getStringExtra("result_sdk_error_code"));
    }

    @Test
    public void cloudCodesGiveTheirMessageOnTheResultScreen() {
        // 9013 has no message. The result handed below uses 9004, whose message appears as a third
        // line.
        assertNull(CloudInternalCodeHelper.getCloudInternalCodeMessage(RuntimeEnvironment.getApplication(), 9013));
        startDetection();
        // Hands a result to MainActivity directly, without running the detection.
        shadowOf(mMain.get()).receiveResult(mStarted, 3, new Intent()
                .putExtra("result_sdk_error_code", "STID_E_TIMEOUT")
                .putExtra("result_cloud_internal_error", 9004)
                .putExtra("result_cloud_internal_message",
                        CloudInternalCodeHelper.getCloudInternalCodeMessage(mMain.get(), 9004)));
        idle();
        assertEquals("Liveness check failed\nResultCode:STID_E_TIMEOUT\nThe API key has expired",
                text(mMain.get(), R.id.txt_liveness_result));
    }
}
