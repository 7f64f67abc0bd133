/*
 * Builds the settings screen, where switches and short numeric fields take their starting values
 * from PreferenceUtil and write each change straight back, so leaving the screen needs no save
 * step. The switches for quality, blurry, illumination and eye-open also show or hide the rows
 * that belong to them. All numeric fields share one watcher factory keyed by an integer index.
 * That watcher rejects empty text, caps input at mMaxCount characters and parses to float or int
 * before saving. The back arrow and the two navigation rows hand off to the host MainActivity.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

/**
 * 设置面板
 */
public class SettingFragment extends AbstractBaseFragment implements View.OnClickListener {

    /**
     * Sound and restart toggles, each saving its own boolean preference on every change.
     */
    private Switch mSoundSwitch = null;
    private Switch mRebeginSwitch = null;
    /**
     * Row that shows the current difficulty label and opens the difficulty screen when clicked.
     */
    private View mDifficultyLayout = null;
    /**
     * Row that opens the motion sequence screen when clicked.
     */
    private View mSequenceSettingLayout = null;

    // 活体阈值
    private EditText mLivenessEditView = null;
    // 遮挡是否可调
    private Switch mBrownSwitch = null;
    // 质量检测
    private Switch mQualitySwitch = null;
    /**
     * Container of the quality sub-settings, visible exactly while the quality switch is on, both
     * at load and after each toggle.
     */
    private View mQualityMembersView = null;

    // 模糊
    private Switch mBlurrySwitch = null;
    /**
     * Row holding the blurry threshold field, shown only while mBlurrySwitch is on.
     */
    private View mBlurryThresholdLayout = null;
    private EditText mBlurEditView = null;
    // 光照
    private Switch mIllumiSwitch = null;
    /**
     * Row holding both light threshold fields, shown only while the illumination switch is on.
     */
    private View mLightSetupLayout = null;
    private EditText mLowLightEditView = null;
    private EditText mHighLightEditView = null;
    // 超时
    private EditText mTimeoutEditView = null;
    // 人脸框
    private EditText mFaceFarEditView = null;
    private EditText mFaceCloseEditView = null;
    // 开闭眼
    private Switch mEyeOpenSwitch = null;
    /**
     * Eye-open threshold field; its row is kept only in a local variable and is toggled by
     * mEyeOpenSwitch.
     */
    private EditText mEyeOpenEditView = null;

    /**
     * Maximum characters accepted in any numeric field. Typing a sixth character into 0.123 gives
     * 0.1234, which shows the too-long toast and is then trimmed back to 0.123.
     */
    private final static int mMaxCount = 5;


    /**
     * Each block first finds a row container by its own id and then reuses the same inner ids,
     * such as switch_control or item_edit_text. Looking these up on the whole view would return
     * the first match only, so the container lookup must come first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // No parent is passed, so the returned view is not attached here; the fragment framework
        // places it.
        final View settingView = inflater.inflate(R.layout.fragment_common_setting, null);
        final NestedScrollView scrollView = settingView.findViewById(R.id.layout_setting);
        // Fires on any scroll change, but only vertical movement passes the check below.
        scrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView nestedScrollView, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (scrollY != oldScrollY) {
                    // 滑动的时候隐藏输入框
                    if (getActivity().getCurrentFocus() instanceof EditText) {
                        // The keyboard is hidden while scrolling only when an EditText has focus.
                        InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(scrollView.getWindowToken(), 0);
                    }
                }
            }
        });
        // The back arrow and both navigation rows share onClick, which branches on the view id.
        settingView.findViewById(R.id.img_back).setOnClickListener(this);
        ((TextView) settingView.findViewById(R.id.txt_title)).setText(getResources().getString(R.string.label_setting));
        mDifficultyLayout = settingView.findViewById(R.id.layout_difficulty_select);
        ((TextView) mDifficultyLayout.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.label_select_difficulty));
        TextView difficulty = mDifficultyLayout.findViewById(R.id.txt_set_info);
        difficulty.setVisibility(View.VISIBLE);
        // PreferenceUtil supplies the string resource id of the label. It is read only here, so
        // the label is refreshed only when the view is created again.
        difficulty.setText(getResources().getString(PreferenceUtil.getDifficultyTextId()));
        ImageView difficultyImg = mDifficultyLayout.findViewById(R.id.img_set_flag);
        difficultyImg.setVisibility(View.VISIBLE);
        difficultyImg.setImageResource(R.drawable.ic_right_arrow);
        mDifficultyLayout.setOnClickListener(this);
        mSequenceSettingLayout = settingView.findViewById(R.id.layout_sequence_setting);
        mSequenceSettingLayout.setOnClickListener(SettingFragment.this);
        ((TextView) mSequenceSettingLayout.findViewById(R.id.txt_character_set)).setText(getResources().getString(R.string.label_set_motion_sequence));
        ImageView sequenceSettingNext = mSequenceSettingLayout.findViewById(R.id.img_set_flag);
        sequenceSettingNext.setVisibility(View.VISIBLE);
        sequenceSettingNext.setImageResource(R.drawable.ic_right_arrow);

        final View soundLayout = settingView.findViewById(R.id.layout_sound);
        ((TextView) soundLayout.findViewById(R.id.txt_character_control)).setText(getResources().getString(R.string.notice_voice));
        mSoundSwitch = soundLayout.findViewById(R.id.switch_control);
        // The checked state is set before the listener is attached, so loading the stored value
        // does not fire a write.
        mSoundSwitch.setChecked(PreferenceUtil.isInteractiveLivenessVoiceOn());
        mSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setIsInteractiveLivenessVoiceOn(isChecked);
            }
        });

        final View rebeginLayout = settingView.findViewById(R.id.layout_rebegin);
        ((TextView) rebeginLayout.findViewById(R.id.txt_character_control)).setText(getResources().getString(R.string.rebegin_ability));
        mRebeginSwitch = rebeginLayout.findViewById(R.id.switch_control);
        mRebeginSwitch.setChecked(PreferenceUtil.isInteractiveLivenessRebeginEnable());
        mRebeginSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setKeyInteractiveLivenessRebegin(isChecked);
            }
        });

        // 活体阈值
        final View livenessLayout = settingView.findViewById(R.id.layout_liveness_detect);
        ((TextView) livenessLayout.findViewById(R.id.item_name)).setText(R.string.txt_tag_liveness_threshold);
        mLivenessEditView = livenessLayout.findViewById(R.id.item_edit_text);
        mLivenessEditView.setText(String.valueOf(PreferenceUtil.getLivenessThreshold()));
        // The watcher is attached only after the stored value is filled in, so loading does not
        // trigger a parse and save. Later edits are saved on each keystroke.
        mLivenessEditView.addTextChangedListener(generateTextWatcher(2));
        // 遮挡
        final View brownLayout = settingView.findViewById(R.id.layout_brown_occlusion);
        ((TextView) brownLayout.findViewById(R.id.txt_character_control)).setText(R.string.txt_tag_brown_occlusion);
        mBrownSwitch = brownLayout.findViewById(R.id.switch_control);
        mBrownSwitch.setChecked(PreferenceUtil.isBrownOcclusionEnable());
        mBrownSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setBrownOcclusionEnable(isChecked);
            }
        });
        // 质量检测
        final View qualityLayout = settingView.findViewById(R.id.layout_quality_controller);
        // 质量检测能力
        ((TextView) qualityLayout.findViewById(R.id.txt_character_control)).setText(R.string.txt_tag_quality_ability);
        // 质量检测子项设置控件
        mQualityMembersView = settingView.findViewById(R.id.layout_quality_members);
        // 质量检测开关
        boolean isQuality = PreferenceUtil.isQualityDetectEnable();
        mQualitySwitch = qualityLayout.findViewById(R.id.switch_control);
        mQualitySwitch.setChecked(isQuality);
        // Visibility comes from the same stored flag as the switch, keeping the sub-settings
        // hidden whenever quality detection is off.
        mQualityMembersView.setVisibility(isQuality ? View.VISIBLE : View.GONE);
        mQualitySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setQualityDetectEnable(isChecked);
                // 切换子项设置控件显示
                mQualityMembersView.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });
        // 模糊
        final View blurryLayout = settingView.findViewById(R.id.layout_blurry_ability);
        mBlurryThresholdLayout = settingView.findViewById(R.id.layout_blurry_threshold_editor);
        mBlurEditView = mBlurryThresholdLayout.findViewById(R.id.item_edit_text);
        mBlurEditView.setText(String.valueOf(PreferenceUtil.getBlurryFilterThreshold()));
        mBlurryThresholdLayout.setBackgroundColor(getResources().getColor(R.color.common_interaction_light_warm_gray));
        ((TextView) blurryLayout.findViewById(R.id.txt_character_control)).setText(R.string.txt_tag_blurry_ability);
        mBlurrySwitch = blurryLayout.findViewById(R.id.switch_control);
        boolean isBlurryFilterEnable = PreferenceUtil.isBlurryFilterEnable();
        mBlurrySwitch.setChecked(isBlurryFilterEnable);
        mBlurryThresholdLayout.setVisibility(isBlurryFilterEnable ? View.VISIBLE : View.GONE);
        ((TextView) mBlurryThresholdLayout.findViewById(R.id.item_name)).setText(R.string.txt_tag_blurry_threshold);
        mBlurrySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The row is hidden or shown and the flag is saved, but the stored threshold
                // itself is left as it was while hidden.
                mBlurryThresholdLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                PreferenceUtil.setBlurryFilterEnable(isChecked);
            }
        });

        mBlurEditView.addTextChangedListener(generateTextWatcher(3));

        // 光照
        final View illuminationLayout = settingView.findViewById(R.id.layout_illumination_ability);
        mLightSetupLayout = settingView.findViewById(R.id.layout_light_threshold);
        mLowLightEditView = mLightSetupLayout.findViewById(R.id.item_low_light_value);
        mHighLightEditView = mLightSetupLayout.findViewById(R.id.item_high_light_value);
        ((TextView) illuminationLayout.findViewById(R.id.txt_character_control)).setText(R.string.txt_tag_illumination_ability);
        mIllumiSwitch = illuminationLayout.findViewById(R.id.switch_control);
        boolean isIlluminationEnable = PreferenceUtil.isIlluminationFilter();
        mIllumiSwitch.setChecked(isIlluminationEnable);
        mLightSetupLayout.setVisibility(isIlluminationEnable ? View.VISIBLE : View.GONE);
        // Both light fields are filled even when their row starts hidden, so turning the switch on
        // shows the stored values.
        mLowLightEditView.setText(String.valueOf(PreferenceUtil.getLowLightThreshold()));
        mHighLightEditView.setText(String.valueOf(PreferenceUtil.getHighLightThreshold()));

        mIllumiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                mLightSetupLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                PreferenceUtil.setIlluminationFilterEnable(isChecked);
            }
        });

        mLowLightEditView.addTextChangedListener(generateTextWatcher(4));
        // Low and high thresholds have separate watchers and are saved independently of each
        // other.
        mHighLightEditView.addTextChangedListener(generateTextWatcher(5));

        // 超时
        final View timeoutLayout = settingView.findViewById(R.id.layout_timeout_limit);
        ((TextView) timeoutLayout.findViewById(R.id.item_name)).setText(R.string.txt_tag_detect_timeout_limit);
        mTimeoutEditView = timeoutLayout.findViewById(R.id.item_edit_text);
        // The timeout is shown as its stored int and parsed back with Integer.valueOf. A decimal
        // such as 2.5 shows the integer error and is not saved.
        mTimeoutEditView.setText(String.valueOf(PreferenceUtil.getDetectTimeoutLimit()));

        mTimeoutEditView.addTextChangedListener(generateTextWatcher(6));

        // 人脸框调节
        final View faceFarLayout = settingView.findViewById(R.id.layout_face_far_rate);
        ((TextView) faceFarLayout.findViewById(R.id.item_name)).setText(R.string.txt_tag_face_far_rate);
        mFaceFarEditView = faceFarLayout.findViewById(R.id.item_edit_text);
        // Stored as a float. With the five-character cap, 0.125 fits, but 0.1255 is trimmed to
        // 0.125.
        mFaceFarEditView.setText(String.valueOf(PreferenceUtil.getFaceFarRate()));

        mFaceFarEditView.addTextChangedListener(generateTextWatcher(7));

        final View faceCloseLayout = settingView.findViewById(R.id.layout_face_close_rate);
        ((TextView) faceCloseLayout.findViewById(R.id.item_name)).setText(R.string.txt_tag_face_close_rate);
        mFaceCloseEditView = faceCloseLayout.findViewById(R.id.item_edit_text);
        mFaceCloseEditView.setText(String.valueOf(PreferenceUtil.getFaceCloseRate()));

        mFaceCloseEditView.addTextChangedListener(generateTextWatcher(8));

        final View eyeOpenLayout = settingView.findViewById(R.id.layout_eye_open_controller);
        ((TextView) eyeOpenLayout.findViewById(R.id.txt_character_control)).setText(R.string.txt_eye_open_enable);
        mEyeOpenSwitch = eyeOpenLayout.findViewById(R.id.switch_control);
        // Kept as a final local because only the switch listener below uses it.
        final View eyeOpenThresholdLayout = settingView.findViewById(R.id.layout_eye_open_threshold);
        ((TextView) eyeOpenThresholdLayout.findViewById(R.id.item_name)).setText(R.string.txt_eye_open_threshold);
        mEyeOpenEditView = eyeOpenThresholdLayout.findViewById(R.id.item_edit_text);
        eyeOpenThresholdLayout.setBackgroundColor(getResources().getColor(R.color.common_interaction_light_warm_gray));
        boolean isEyeOpenEnable = PreferenceUtil.isEyeOpenEnable();
        mEyeOpenSwitch.setChecked(isEyeOpenEnable);
        // The threshold row starts visible only if eye-open detection is already enabled.
        eyeOpenThresholdLayout.setVisibility(isEyeOpenEnable ? View.VISIBLE : View.GONE);

        mEyeOpenSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PreferenceUtil.setKeyEyeOpenAbility(isChecked);
                eyeOpenThresholdLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
            }
        });

        // Filled before its watcher is attached, so loading does not write the value back.
        mEyeOpenEditView.setText(String.valueOf(PreferenceUtil.getEyeOpenThreshold()));
        mEyeOpenEditView.addTextChangedListener(generateTextWatcher(9));

        return settingView;
    }

    /**
     * Returns to the main screen and reports true.
     */
    @Override
    public boolean onBackPress() {
        goBack();
        return true;
    }

    @Override
    public void onClick(View view) {
        // Dispatches on the clicked view's id. The casts require the host activity to be
        // MainActivity.
        final int viewId = view.getId();
        if (viewId == R.id.img_back) {
            goBack();
        } else if (viewId == R.id.layout_difficulty_select) {
            ((MainActivity) getActivity()).switchToDifficultySelect();
        } else if (viewId == R.id.layout_sequence_setting) {
            ((MainActivity) getActivity()).switchToSequenceSet();
        }
    }

    /**
     * Shared by the back arrow and onBackPress, so both lead to the same main screen.
     */
    private void goBack() {
        ((MainActivity) getActivity()).switchToMain();
    }

    /**
     * Shown when a float field holds text that Float.valueOf cannot parse, such as a lone "." or
     * "-".
     */
    private void showFloatConvertError() {
        Toast.makeText(getContext(), R.string.txt_error_float_value, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shown when the timeout field holds text that Integer.valueOf cannot parse, such as 2.5.
     */
    private void showIntegerConvertError() {
        Toast.makeText(getContext(), R.string.txt_error_integer_value, Toast.LENGTH_SHORT).show();
    }

    // indexID
    // 2 - liveness threshold
    // 3 - blurry threshold
    // 4 - low
    // 5 - high
    // 6 - timeout limit
    // 7 - face far rate
    // 8 - face close rate
    // 9 -eye open threshold
    private TextWatcher generateTextWatcher(final int indexID) {
        // Each call builds a separate watcher that closes over indexID. onTextChanged parses and
        // saves the text, while afterTextChanged trims text that is too long.
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Empty text is reported but not saved, so clearing a field leaves the previous
                // stored value in place.
                if(TextUtils.isEmpty(s)) {
                    Toast.makeText(getContext(), R.string.txt_error_empty_invalid, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Text that is too long is not parsed here. afterTextChanged trims it, and that
                // setText runs this watcher again with the trimmed text, which then passes both
                // checks and is saved.
                if(s.length() > mMaxCount) {
                    Toast.makeText(getContext(), R.string.txt_error_too_long, Toast.LENGTH_SHORT).show();
                    return;
                }
                // Each index has its own parse and setter. A failed parse shows a toast and leaves
                // the stored value unchanged. An index outside 2 to 9 matches no case and does
                // nothing.
                switch (indexID) {
                    case 2:
                        try {
                            // Float.valueOf also accepts forms such as 1e3 or a trailing f, so
                            // those are saved as numbers, for example 1e3 becomes 1000.0.
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setLivenessThreshold(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 3:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setBlurryFilterThreshold(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 4:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setLowLightThreshold(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 5:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setHighLightThreshold(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 6:
                        try {
                            // Integer.valueOf rejects decimals and exponents. The five-character
                            // cap keeps accepted values between -9999 and 99999, well inside int
                            // range.
                            int value = Integer.valueOf(s.toString());
                            PreferenceUtil.setDetectTimeoutLimit(value);
                        } catch (NumberFormatException e) {
                            showIntegerConvertError();
                        }
                        break;
                    case 7:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setFaceFarRate(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 8:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setFaceCloseRate(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                    case 9:
                        try {
                            float value = Float.valueOf(s.toString());
                            PreferenceUtil.setEyeOpenThreshold(value);
                        } catch (NumberFormatException numberFormatException) {
                            showFloatConvertError();
                        }
                        break;
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after onTextChanged has already refused the same text, so trimming here is
                // what restores a savable value.
                if (s.length() > mMaxCount) {
                    // The Editable alone does not say which field it belongs to, so indexID picks
                    // the matching EditText to rewrite.
                    switch (indexID) {
                        case 2:
                            // Keeps the first mMaxCount characters, for example 0.1234 becomes
                            // 0.123.
                            mLivenessEditView.setText(s.subSequence(0, mMaxCount));
                            // Puts the cursor after the last kept character so typing continues at
                            // the end.
                            Selection.setSelection(mLivenessEditView.getText(), mMaxCount);
                            break;
                        case 3:
                            mBlurEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mBlurEditView.getText(), mMaxCount);
                            break;
                        case 4:
                            mLowLightEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mLowLightEditView.getText(), mMaxCount);
                            break;
                        case 5:
                            mHighLightEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mHighLightEditView.getText(), mMaxCount);
                            break;
                        case 6:
                            mTimeoutEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mTimeoutEditView.getText(), mMaxCount);
                            break;
                        case 7:
                            mFaceFarEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mFaceFarEditView.getText(), mMaxCount);
                            break;
                        case 8:
                            mFaceCloseEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mFaceCloseEditView.getText(), mMaxCount);
                            break;
                        case 9:
                            mEyeOpenEditView.setText(s.subSequence(0, mMaxCount));
                            Selection.setSelection(mEyeOpenEditView.getText(), mMaxCount);
                            break;
                    }
                }
            }
        };
    }

}
