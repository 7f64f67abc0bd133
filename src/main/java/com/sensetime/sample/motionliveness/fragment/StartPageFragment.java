/*
 * Start screen that shows the SDK version, opens the settings page through the host activity, and
 * launches the motion liveness activity once the camera permission is in hand. Both the first view
 * creation and a tap on the liveness entry go through checkPermissions. That method either starts
 * detection at once or asks the system for the permission. The permission callback then stores the
 * answer in mCameraPermission and starts detection only when it was granted. Detection options are
 * read from PreferenceUtil each time the intent is built, so changes made on the settings page
 * apply on the next launch.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.sensetime.liveness.motion.MotionLivenessActivity;
import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;
import com.sensetime.senseid.sdk.liveness.interactive.InteractiveLivenessApi;

import java.util.ArrayList;
import java.util.List;

public class StartPageFragment extends AbstractBaseFragment implements View.OnClickListener {
    /**
     * Request code that onRequestPermissionsResult compares against, so it acts only on this
     * fragment's own request.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 10086;
    /**
     * DENIED and GRANTED are 0 and 1 so that a system grant result plus one lands on one of them.
     */
    public static final int DENIED = 0;
    public static final int GRANTED = 1;
    private int mCameraPermission = DENIED;


    static {
        // Loads the native library when the class is first initialized. A missing library is only
        // printed, not rethrown, so the fragment class still loads.
        try {
            System.loadLibrary("interactive_liveness_fortified");
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_start_page, container, false);

        // The version label sits inside the footer layout, so it is looked up through that
        // container.
        TextView sdkVersion = root.findViewById(R.id.layout_foot_signature).findViewById(R.id.txt_signature);
        sdkVersion.setText(getString(R.string.app_name_with_version, InteractiveLivenessApi.getVersion()));

        root.findViewById(R.id.layout_interactive_liveness).setOnClickListener(this);
        root.findViewById(R.id.img_setting).setOnClickListener(this);
        return root;
    }

    @Override
    public boolean onBackPress() {
        return false;
    }

    /**
     * 查询权限
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Opening the page only asks for the camera when it is not granted yet; with the camera
        // granted, detection waits for a tap on the liveness entry.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            checkPermissions();
        }
    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View view) {
        // The settings branch casts the host to MainActivity, so this fragment must be hosted by
        // MainActivity or the tap throws ClassCastException.
        int id = view.getId();

        if (id == R.id.layout_interactive_liveness) {
            // The permission is checked again on every tap, so a permission revoked in system
            // settings is noticed before detection starts.
            checkPermissions();
        } else if (id == R.id.img_setting) {
            ((MainActivity) getActivity()).switchToSetting();
        }
    }

    /**
     * Below Android 6.0, permissions are granted at install time and there is no runtime prompt,
     * so detection starts directly. From 6.0 on, the method either launches at once or hands off
     * to the system dialog.
     */
    private void checkPermissions() {
        // API < 23, system permission
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            startDetectionActivity();
            return;
        }
        // get permission list
        List<String> permissions = null;

        // Only the camera is ever added, so the list is either null or holds exactly one entry.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            mCameraPermission = DENIED;
            permissions = new ArrayList<>();
            permissions.add(Manifest.permission.CAMERA);
        } else {
            mCameraPermission = GRANTED;
        }

        //if there is no permission request, allow down
        if (permissions == null) {
            mCameraPermission = GRANTED;
            startDetectionActivity();
            return;
        }
        //require permission
        String[] requestPermissions = permissions.toArray(new String[permissions.size()]);
        // Nothing launches here. The answer arrives later in onRequestPermissionsResult, which
        // decides whether to start detection.
        requestPermissions(requestPermissions, PERMISSIONS_REQUEST_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSIONS_REQUEST_CODE) {
            // get result
            if (permissions.length == 1) {
                switch (permissions[0]) {
                    case Manifest.permission.CAMERA:
                        // PERMISSION_GRANTED is 0 and PERMISSION_DENIED is -1, so adding one
                        // yields GRANTED (1) or DENIED (0).
                        mCameraPermission = grantResults[0] + 1;
                        break;
                    default:
                        break;
                }
            } else if (grantResults.length == 2) {
                // When two results come back, the second one decides the camera state.
                mCameraPermission = grantResults[1] + 1;
            }

            // If the dialog returns no permissions, mCameraPermission keeps the DENIED value that
            // checkPermissions set before asking, so the toast is shown. Because onViewCreated can
            // also issue the request, a grant there launches detection without any tap.
            if (mCameraPermission == DENIED) {
                //拒绝
                Toast.makeText(getContext(), getResources().getString(R.string.no_camera_permission), Toast.LENGTH_LONG).show();
                return;
            }
            startDetectionActivity();
        }
    }


    /**
     * 根据 PreferenceManager 中的配置信息设置检测参数，并由此启动检测 Activity
     */
    private void startDetectionActivity() {

        // The configuration travels under the literal extra key
        // "extra_liveness_detect_configuration", so the receiving activity must use the same key.
        // Each setter returns the configuration, which lets the calls chain.
        Intent intent = new Intent(getActivity(), MotionLivenessActivity.class);
        intent.putExtra("extra_liveness_detect_configuration", new LivenessDetectionConfiguration()
                .setDifficulty(PreferenceUtil.getDifficulty())
                .setSequences(PreferenceUtil.getSequence())
                .setVoiceEnable(PreferenceUtil.isInteractiveLivenessVoiceOn())
                .setFailToRebeginEnable(PreferenceUtil.isInteractiveLivenessRebeginEnable())
                .setLivenessThreshold(PreferenceUtil.getLivenessThreshold())
                .setBrownEnable(PreferenceUtil.isBrownOcclusionEnable())
                .setQualityEnable(PreferenceUtil.isQualityDetectEnable())
                .setBlurryEnable(PreferenceUtil.isBlurryFilterEnable())
                .setBlurryThreshold(PreferenceUtil.getBlurryFilterThreshold())
                .setIlluminationEnable(PreferenceUtil.isIlluminationFilter())
                .setLowLightThreshold(PreferenceUtil.getLowLightThreshold())
                .setHighLightThreshold(PreferenceUtil.getHighLightThreshold())
                .setDetectTimeout(PreferenceUtil.getDetectTimeoutLimit())
                .setFaceFarRate(PreferenceUtil.getFaceFarRate())
                .setFaceCloseRate(PreferenceUtil.getFaceCloseRate())
                .setEyeOpenEnable(PreferenceUtil.isEyeOpenEnable())
                .setEyeOpenThreshold(PreferenceUtil.getEyeOpenThreshold())
                .setTop(PreferenceUtil.getKeyOverlayViewTop())
                .setBottom(PreferenceUtil.getKeyOverlayViewBottom())
                .setLeft(PreferenceUtil.getKeyOverlayViewLeft())
                .setRight(PreferenceUtil.getKeyOverlayViewRight())
                .setOverlayViewWidth(PreferenceUtil.getKeyOverlayViewWidth())
                .setOverlayViewHeight(PreferenceUtil.getKeyOverlayViewHeight()));

        // The activity is started from the host activity rather than from the fragment. The
        // result, with request code 0, therefore goes to the activity's onActivityResult and not
        // to this fragment.
        getActivity().startActivityForResult(intent, 0);

    }
}
