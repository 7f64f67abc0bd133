/*
 * Builds a liveness result screen from the fragment's arguments: "extra_result_code" equal to
 * Activity.RESULT_OK selects the success icon and text, and any other value selects failure. The
 * failure text adds the SDK result code and, when the cloud internal code is non-zero, the cloud
 * message as well. On success, a button swaps the summary layout for a picture layout and loads a
 * ShowPicturesFragment that receives a copy of all the arguments. Back, from the arrow or the key,
 * first returns from pictures to the summary, and only from the summary switches to the main
 * screen.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.fragment.app.FragmentTransaction;

import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;

public class LivenessResultFragment extends AbstractBaseFragment {

    private View mLayoutSimpleResult;
    private View mLayoutPictures;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_liveness_result, container, false);
        View backView = rootView.findViewById(R.id.img_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // Bundle.getInt returns 0 for a missing key, and 0 is not RESULT_OK, so a missing code
        // shows failure.
        int resultCode = getArguments().getInt("extra_result_code");
        boolean isLivenessSuccess = resultCode == Activity.RESULT_OK;
        mLayoutSimpleResult = rootView.findViewById(R.id.layout_simple_result);
        mLayoutPictures = rootView.findViewById(R.id.layout_pictures);
        TextView titleView = rootView.findViewById(R.id.txt_title);
        titleView.setText(getResources().getString(R.string.label_detect_result));
        AppCompatImageView resultImageView = rootView.findViewById(R.id.img_liveness_result);
        resultImageView.setImageResource(isLivenessSuccess ? R.drawable.ic_icon_success : R.drawable.ic_icon_fail);
        int cloudInternalCode = getArguments().getInt("arg_cloud_internal_code");
        String cloudInternalMessage = getArguments().getString("arg_cloud_internal_message");
        TextView txtLivenessResultAction = rootView.findViewById(R.id.txt_liveness_result);
        // With cloud code 0 the text is the failure label plus "\nResultCode:" and the SDK code;
        // with a non-zero cloud code, a further line holds the cloud message.
        txtLivenessResultAction.setText(isLivenessSuccess ? getResources().getString(R.string.label_interactive_liveness_success) :
                cloudInternalCode == 0 ? (getResources().getString(R.string.label_interactive_liveness_fail)
                        + "\nResultCode:" + getArguments().getString("arg_sdk_result_code"))
                        : (getResources().getString(R.string.label_interactive_liveness_fail)
                        + "\nResultCode:" + getArguments().getString("arg_sdk_result_code") + "\n"
                        + cloudInternalMessage));
        Button btnSeePictures = rootView.findViewById(R.id.btn_see_pictures);
        btnSeePictures.setVisibility(isLivenessSuccess ? View.VISIBLE : View.GONE);
        btnSeePictures.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPictures();
            }
        });
        return rootView;
    }

    private void showPictures() {
        mLayoutSimpleResult.setVisibility(View.GONE);
        mLayoutPictures.setVisibility(View.VISIBLE);

        if (getFragmentManager().findFragmentByTag("Picture") == null) {
            FragmentTransaction t = getChildFragmentManager().beginTransaction();
            ShowPicturesFragment showPicturesFragment = ShowPicturesFragment.newInstance();
            // The child receives every argument of this fragment, so it can read the same result
            // keys.
            showPicturesFragment.getArguments().putAll(getArguments());
            t.replace(R.id.layout_pictures, showPicturesFragment, "Picture");
            // This commit still runs if the activity has already saved its state, but the
            // transaction may then be lost on restore.
            t.commitAllowingStateLoss();
        }
    }

    @Override
    public boolean onBackPress() {
        goBack();
        return true;
    }

    private void goBack() {
        // Whether the summary is visible shows which level the screen is on, so one back press
        // leaves the picture view and a second leaves the screen.
        if (mLayoutSimpleResult.getVisibility() != View.VISIBLE) {
            mLayoutPictures.setVisibility(View.GONE);
            mLayoutSimpleResult.setVisibility(View.VISIBLE);
        } else {
            ((MainActivity) getActivity()).switchToMain();
        }
    }
}
