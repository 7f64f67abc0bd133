/*
 * Shows four difficulty rows labelled from string resources and puts a flag image on the row whose
 * number, 1 to 4, is stored in PreferenceUtil. A click on a row stores its number, then
 * switchSelectState hides the flag of the previously stored value and shows the new one. The back
 * arrow and the back key both return to the settings screen through MainActivity.switchToSetting.
 * The four row fields are set in onCreateView, and selectDifficulty relies on them being set.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

public class DifficultyDegreeSettingFragment extends AbstractBaseFragment implements View.OnClickListener {

    private View mEasyView = null;
    private View mNormalView = null;
    private View mHardView = null;
    private View mHellView = null;

    public static DifficultyDegreeSettingFragment newInstance() {
        Bundle args = new Bundle();
        DifficultyDegreeSettingFragment fragment = new DifficultyDegreeSettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a null parent, the layout parameters of the layout's root element are not applied
        // against the container.
        View rootView = inflater.inflate(R.layout.fragment_difficulty_degree_set, null);
        ((TextView) rootView.findViewById(R.id.txt_title)).setText(getResources().getString(R.string.label_setting));
        rootView.findViewById(R.id.img_back).setOnClickListener(this);

        mEasyView = rootView.findViewById(R.id.layout_easy);
        ((TextView) mEasyView.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.easy));
        mEasyView.setOnClickListener(this);

        mNormalView = rootView.findViewById(R.id.layout_normal);
        ((TextView) mNormalView.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.normal));
        mNormalView.setOnClickListener(this);

        mHardView = rootView.findViewById(R.id.layout_hard);
        ((TextView) mHardView.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.hard));
        mHardView.setOnClickListener(this);

        mHellView = rootView.findViewById(R.id.layout_hell);
        ((TextView) mHellView.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.hell));
        mHellView.setOnClickListener(this);

        // Passing -1 as the old value clears nothing, so on first draw only the stored row gets
        // its flag; a stored 3, for example, flags the hard row.
        int selected = PreferenceUtil.getDifficulty();
        switchSelectState(-1, selected);
        return rootView;
    }

    /**
     * Hiding comes before showing, so a click on the row that is already stored, giving (1, 1),
     * ends with the flag visible.
     */
    private void switchSelectState(int existed, int selected) {
        selectDifficulty(existed, false);
        selectDifficulty(selected, true);
    }

    /**
     * Negative values return at once, and values above 4 match no case, so both leave every flag
     * unchanged.
     */
    private void selectDifficulty(int difficulty, boolean selected) {
        if (difficulty < 0) {
            return;
        }
        switch (difficulty) {
            case 1:
                mEasyView.findViewById(R.id.img_set_flag).setVisibility(selected ? View.VISIBLE : View.GONE);
                break;
            case 2:
                mNormalView.findViewById(R.id.img_set_flag).setVisibility(selected ? View.VISIBLE : View.GONE);
                break;
            case 3:
                mHardView.findViewById(R.id.img_set_flag).setVisibility(selected ? View.VISIBLE : View.GONE);
                break;
            case 4:
                mHellView.findViewById(R.id.img_set_flag).setVisibility(selected ? View.VISIBLE : View.GONE);
                break;
        }

    }

    @Override
    public boolean onBackPress() {
        // Returning true tells the caller that this fragment handled the back press.
        goBack();
        return true;
    }

    private void goBack() {
        ((MainActivity) getActivity()).switchToSetting();
    }

    @Override
    public void onClick(View v) {
        // The old value is read before the new one is stored, so its flag can be cleared.
        int selected = PreferenceUtil.getDifficulty();
        int id = v.getId();
        if (id == R.id.img_back) {
            goBack();
        } else if (id == R.id.layout_easy) {
            PreferenceUtil.setDifficulty(1);
            switchSelectState(selected, 1);
        } else if (id == R.id.layout_normal) {
            PreferenceUtil.setDifficulty(2);
            switchSelectState(selected, 2);
        } else if (id == R.id.layout_hard) {
            PreferenceUtil.setDifficulty(3);
            switchSelectState(selected, 3);
        } else if (id == R.id.layout_hell) {
            PreferenceUtil.setDifficulty(4);
            switchSelectState(selected, 4);
        }
    }
}
