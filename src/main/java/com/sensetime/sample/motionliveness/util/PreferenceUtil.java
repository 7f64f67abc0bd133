/*
 * Stores and returns liveness detection settings as typed values in the app's default
 * SharedPreferences. Everything goes through one static field that init must set first; until then
 * every other call fails with a NullPointerException. Each getter returns a fixed default when its
 * key was never written, so a fresh install still yields a complete configuration. setAllConfig
 * copies a LivenessDetectionConfiguration into storage, and the start page reads the same keys
 * back to build the next configuration. The action sequence is kept as one string of integers
 * separated by SEPARATOR; join builds that string and the two split workers parse it back.
 */
package com.sensetime.sample.motionliveness.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.annotation.StringRes;

import com.sensetime.liveness.motion.type.LivenessDetectionConfiguration;
import com.sensetime.sample.motionliveness.R;

import java.util.ArrayList;
import java.util.List;

public final class PreferenceUtil {

    /**
     * These strings are the names written to the preferences file. Renaming one makes earlier
     * saved values unreachable, and its getter then falls back to its default.
     */
    private static final String KEY_COMPARE_MODE_VOICE = "key_compare_mode_voice";
    private static final String KEY_INTERACTIVE_LIVENESS_VOICE = "key_interactive_liveness_voice";
    private static final String KEY_INTERACTIVE_LIVENESS_REBEGIN = "key_interactive_liveness_rebegin";

    private static final String KEY_DIFFICULTY = "key_difficulty";
    private static final String KEY_RANDOM_SEQUENCE = "key_random_sequence";
    private static final String KEY_SEQUENCE = "key_sequence";
    private static final String KEY_LIVENESS_THRESHOLD = "key_liveness_threshold";

    private static final String KEY_BROWN_OCCLUSION = "key_brown_occlusion";
    private static final String KEY_QUALITY_DETECT_ENABLE = "key_quality_detect_enable";
    private static final String KEY_BLURRY_FILTER_ABILITY = "key_blurry_filter_ability";
    private static final String KEY_BLURRY_FILTER_THRESHOLD = "key_blurry_filter_threshold";
    private static final String KEY_ILLUMINATION_FILTER_ABILITY = "key_illumination_filter_ability";
    private static final String KEY_LOW_LIGHT_THRESHOLD = "key_low_light_threshold";
    private static final String KEY_HIGH_LIGHT_THRESHOLD = "key_high_light_threshold";
    private static final String KEY_DETECT_TIMEOUT_LIMIT = "key_detect_timeout_limit";
    private static final String KEY_FACE_FAR_RATE = "key_face_far_rate";
    private static final String KEY_FACE_CLOSE_RATE = "key_face_close_rate";
    private static final String KEY_EYE_OPEN_THRESHOLD = "key_eye_open_threshold";
    private static final String KEY_EYE_OPEN_ABILITY = "key_eye_open_ability";

    private static final String KEY_SAVE_INTERACTIVE_IMAGE = "key_save_interactive_image";
    private static final String KEY_SAVE_SILENT_IMAGE = "key_save_silent_image";

    // 人脸框参数
    private static final String KEY_OVERLAY_VIEW_TOP = "key_overlay_view_top";
    private static final String KEY_OVERLAY_VIEW_LEFT = "key_overlay_view_left";
    private static final String KEY_OVERLAY_VIEW_RIGHT = "key_overlay_view_right";
    private static final String KEY_OVERLAY_VIEW_BOTTOM = "key_overlay_view_bottom";
    private static final String KEY_OVERLAY_VIEW_WIDTH = "key_overlay_view_width";
    private static final String KEY_OVERLAY_VIEW_HEIGHT = "key_overlay_view_height";

    /* 默认的动作序列 */
    private static final String DEFAULT_SEQUENCE = "0;1;3;2";
    /**
     * join and both split workers use the same character, so a stored sequence reads back as the
     * array that was written.
     */
    private static final char SEPARATOR = ';';

    /**
     * Null until init runs. Being static, one instance is shared by all callers for the life of
     * the process.
     */
    private static SharedPreferences mPreferences = null;

    /**
     * Do initialization for PreferenceManager
     */
    public static void init(Context context) {
        // Binds to the default preferences file of the given context.
        mPreferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Each value goes through its own setter and its own editor, so the writes are not one atomic
     * batch. The liveness threshold is not copied here and keeps whatever was stored before.
     */
    public static void setAllConfig(LivenessDetectionConfiguration configuration){
        PreferenceUtil.setDifficulty(configuration.getDifficulty());
        PreferenceUtil.setSequence(configuration.getSequences());
        PreferenceUtil.setIsInteractiveLivenessVoiceOn(configuration.isVoiceEnable());
        PreferenceUtil.setBrownOcclusionEnable(configuration.isBrownEnable());
        PreferenceUtil.setQualityDetectEnable(configuration.isQualityEnable());
        PreferenceUtil.setBlurryFilterEnable(configuration.isBlurryEnable());
        PreferenceUtil.setBlurryFilterThreshold(configuration.getBlurryThreshold());
        PreferenceUtil.setIlluminationFilterEnable(configuration.isIlluminationEnable());
        PreferenceUtil.setHighLightThreshold(configuration.getHighLightThreshold());
        PreferenceUtil.setLowLightThreshold(configuration.getLowLightThreshold());
        PreferenceUtil.setDetectTimeoutLimit(configuration.getDetectTimeout());
        PreferenceUtil.setFaceCloseRate(configuration.getFaceCloseRate());
        PreferenceUtil.setFaceFarRate(configuration.getFaceFarRate());
        PreferenceUtil.setKeyEyeOpenAbility(configuration.isEyeOpenEnable());
        PreferenceUtil.setEyeOpenThreshold(configuration.getEyeOpenThreshold());
        PreferenceUtil.setKeyInteractiveLivenessRebegin(configuration.isFailToRebeginEnable());
        PreferenceUtil.setKeyOverlayViewTop(configuration.getTop());
        PreferenceUtil.setKeyOverlayViewBottom(configuration.getBottom());
        PreferenceUtil.setKeyOverlayViewLeft(configuration.getLeft());
        PreferenceUtil.setKeyOverlayViewRight(configuration.getRight());
        PreferenceUtil.setKeyOverlayViewWidth(configuration.getOverlayViewWidth());
        PreferenceUtil.setKeyOverlayViewHeight(configuration.getOverlayViewHeight());
    }

    /**
     * toCheck if compare mode voice is on
     */
    public static boolean isCompareModeVoiceOn() {
        // Compare-mode voice defaults to on when the key has never been written.
        return mPreferences.getBoolean(KEY_COMPARE_MODE_VOICE, true);
    }
    public static boolean isInteractiveLivenessVoiceOn() {
        return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, true);

    }
    public static boolean isInteractiveLivenessRebeginEnable() {
        // Restart after failure defaults to off.
        return mPreferences.getBoolean(KEY_INTERACTIVE_LIVENESS_REBEGIN, false);
    }

    /**
     * sets if compare mode voice is on
     */
    public static void setIsCompareModeVoiceOn(boolean isOn) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after already sees the new value.
        mPreferences.edit().putBoolean(KEY_COMPARE_MODE_VOICE, isOn).apply();
    }

    /**
     * To get text id of current difficulty setting.
     */
    @StringRes
    public static int getDifficultyTextId() {
        // Uses the same key and default as getDifficulty, so an unset difficulty shows the normal
        // label. A stored value outside 1 to 4 returns -1, which is not a valid resource id, so
        // callers must check for it before use.
        int difficulty = mPreferences.getInt(KEY_DIFFICULTY, 2);
        switch (difficulty) {
            case 1:
                return R.string.easy;
            case 2:
                return R.string.normal;
            case 3:
                return R.string.hard;
            case 4:
                return R.string.hell;
            default:
                return -1;
        }
    }

    /**
     * toCheck if random sequence is on
     */
    public static boolean isRandomSequenceOn() {
        return mPreferences.getBoolean(KEY_RANDOM_SEQUENCE, true);
    }

    /**
     * sets if random sequence is on
     */
    public static void setIsRandomSequenceOn(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_RANDOM_SEQUENCE, isOn).apply();
    }

    /**
     * sets if interactive voice is on
     */
    public static void setIsInteractiveLivenessVoiceOn(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_VOICE, isOn).apply();
    }

    /**
     * sets if retry after failed is enable
     */
    public static void setKeyInteractiveLivenessRebegin(boolean isOn) {
        // Unlike most setters here, this one uses commit, which writes to disk synchronously on
        // the calling thread. Its success flag is ignored.
        mPreferences.edit().putBoolean(KEY_INTERACTIVE_LIVENESS_REBEGIN, isOn).commit();
    }

    /**
     * OverlayView 的位置和大小
     */
    public static void setKeyOverlayViewLeft(int left) {
        // Overlay position and size are also committed synchronously, one key per call.
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_LEFT, left).commit();
    }

    public static void setKeyOverlayViewRight(int right) {
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_RIGHT, right).commit();
    }

    public static void setKeyOverlayViewTop(int top) {
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_TOP, top).commit();
    }

    public static void setKeyOverlayViewBottom(int bottom) {
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_BOTTOM, bottom).commit();
    }

    public static void setKeyOverlayViewWidth(int width) {
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_WIDTH, width).commit();
    }

    public static void setKeyOverlayViewHeight(int height) {
        mPreferences.edit().putInt(KEY_OVERLAY_VIEW_HEIGHT, height).commit();
    }

    public static int getKeyOverlayViewLeft() {
        // An unset overlay value reads back as -1, and the start page passes these values
        // unchanged into the detection configuration.
        return mPreferences.getInt(KEY_OVERLAY_VIEW_LEFT, -1);
    }

    public static int getKeyOverlayViewRight() {
        return mPreferences.getInt(KEY_OVERLAY_VIEW_RIGHT, -1);
    }

    public static int getKeyOverlayViewTop() {
        return mPreferences.getInt(KEY_OVERLAY_VIEW_TOP, -1);
    }

    public static int getKeyOverlayViewBottom() {
        return mPreferences.getInt(KEY_OVERLAY_VIEW_BOTTOM, -1);
    }

    public static int getKeyOverlayViewWidth() {
        return mPreferences.getInt(KEY_OVERLAY_VIEW_WIDTH, -1);
    }

    public static int getKeyOverlayViewHeight() {
        return mPreferences.getInt(KEY_OVERLAY_VIEW_HEIGHT, -1);
    }

    public static boolean isSaveInteractiveImage() {
        return mPreferences.getBoolean(KEY_SAVE_INTERACTIVE_IMAGE, false);
    }

    public static boolean isSaveSilentImage() {
        return mPreferences.getBoolean(KEY_SAVE_SILENT_IMAGE, false);
    }

    public static void setIsSaveInteractiveImageEnable(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_SAVE_INTERACTIVE_IMAGE, isOn).apply();
    }

    public static void setIsSaveSilentImageEnable(boolean isOn) {
        mPreferences.edit().putBoolean(KEY_SAVE_SILENT_IMAGE, isOn).apply();
    }

    /**
     * Get current difficulty value.
     */
    public static int getDifficulty() {
        // An unset difficulty reads as 2, the value that getDifficultyTextId maps to the normal
        // label.
        return mPreferences.getInt(KEY_DIFFICULTY, 2);
    }

    /**
     * Set current difficulty value.
     */
    public static void setDifficulty(int difficulty) {
        mPreferences.edit().putInt(KEY_DIFFICULTY, difficulty).apply();
    }

    /**
     * Get the current action sequence, returns an int array consists of int[] = {0, 1}
     */
    public static int[] getSequence() {
        // Parses the stored string with empty tokens dropped; for example, "0;1;3;2" becomes {0,
        // 1, 3, 2}. A token that is not an integer makes Integer.parseInt throw
        // NumberFormatException.
        String valueString = mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE);
        return splitWorker(valueString, SEPARATOR, false);
    }

    /**
     * Set sequence according given array
     */
    public static void setSequence(int[] sequence) {
        // Joins the whole array, so {0, 1} is stored as "0;1". An empty array is stored as an
        // empty string, which getSequence reads back as an empty array. A null array throws on
        // sequence.length before join runs.
        mPreferences.edit().putString(KEY_SEQUENCE, join(sequence, SEPARATOR, 0, sequence.length)).apply();
    }

    public static List<Integer> getSequenceList() {
        // Same parse as getSequence, but the result is a mutable ArrayList instead of an int
        // array.
        String valueString = mPreferences.getString(KEY_SEQUENCE, DEFAULT_SEQUENCE);
        return splitStringWorker(valueString, SEPARATOR, false);
    }

    public static void setSequenceList(List<Integer> sequence) {
        // The list is unboxed first, so a null element throws NullPointerException. The end index
        // is the list size, which equals the array length.
        mPreferences.edit().putString(KEY_SEQUENCE, join(IntegerUtil.convertIntegerListToArray(sequence), SEPARATOR, 0, sequence.size())).apply();
    }

    /**
     * Get current liveness threshold.
     */
    public static float getLivenessThreshold() {
        // Thresholds must be stored with putFloat, because getFloat throws ClassCastException when
        // the key holds another type.
        return mPreferences.getFloat(KEY_LIVENESS_THRESHOLD, 0.88f);
    }

    /**
     * Set current liveness threshold.
     */
    public static void setLivenessThreshold(float threshold) {
        mPreferences.edit().putFloat(KEY_LIVENESS_THRESHOLD, threshold).apply();
    }

    /**
     * toCheck if brown occlusion is enabled.
     */
    public static boolean isBrownOcclusionEnable() {
        return mPreferences.getBoolean(KEY_BROWN_OCCLUSION, false);
    }

    /**
     * Enable/disable brown occlusion.
     */
    public static void setBrownOcclusionEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_BROWN_OCCLUSION, enable).apply();
    }

    /**
     * toCheck if blurry filter is enabled.
     */
    public static boolean isBlurryFilterEnable() {
        return mPreferences.getBoolean(KEY_BLURRY_FILTER_ABILITY, false);
    }

    /**
     * Enable/disable blurry filter.
     */
    public static void setBlurryFilterEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_BLURRY_FILTER_ABILITY, enable).apply();
    }


    /**
     * Get current blurry filter level.
     */
    public static float getBlurryFilterThreshold() {
        return mPreferences.getFloat(KEY_BLURRY_FILTER_THRESHOLD, 1.4f);
    }

    /**
     * Set current blurry filter level.
     */
    public static void setBlurryFilterThreshold(float level) {
        mPreferences.edit().putFloat(KEY_BLURRY_FILTER_THRESHOLD, level).apply();
    }

    /**
     * Enable/disable illumination filter.
     */
    public static void setIlluminationFilterEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_ILLUMINATION_FILTER_ABILITY, enable).apply();
    }

    /**
     * toCheck if illumination filter is enabled.
     */
    public static boolean isIlluminationFilter() {
        return mPreferences.getBoolean(KEY_ILLUMINATION_FILTER_ABILITY, false);
    }

    /**
     * Get current low light level.
     */
    public static float getLowLightThreshold() {
        return mPreferences.getFloat(KEY_LOW_LIGHT_THRESHOLD, 1.899f);
    }

    /**
     * Set current low light level.
     */
    public static void setLowLightThreshold(float level) {
        mPreferences.edit().putFloat(KEY_LOW_LIGHT_THRESHOLD, level).apply();
    }

    /**
     * Get current high light level.
     */
    public static float getHighLightThreshold() {
        return mPreferences.getFloat(KEY_HIGH_LIGHT_THRESHOLD, 4.997f);
    }

    /**
     * Set current high light level.
     */
    public static void setHighLightThreshold(float level) {
        mPreferences.edit().putFloat(KEY_HIGH_LIGHT_THRESHOLD, level).apply();
    }

    /**
     * Get detection timeout limit.
     */
    public static int getDetectTimeoutLimit() {
        // An unset timeout limit reads as 10.
        return mPreferences.getInt(KEY_DETECT_TIMEOUT_LIMIT, 10);
    }

    /**
     * Set detection timeout limit
     */
    public static void setDetectTimeoutLimit(int seconds) {
        mPreferences.edit().putInt(KEY_DETECT_TIMEOUT_LIMIT, seconds).apply();
    }

    /**
     * Get face close rate.
     */
    public static float getFaceCloseRate() {
        return mPreferences.getFloat(KEY_FACE_CLOSE_RATE, 0.8f);
    }

    /**
     * Set face close rate
     */
    public static void setFaceCloseRate(float rate) {
        mPreferences.edit().putFloat(KEY_FACE_CLOSE_RATE, rate).apply();
    }

    /**
     * Get face far rate.
     */
    public static float getFaceFarRate() {
        return mPreferences.getFloat(KEY_FACE_FAR_RATE, 0.4f);
    }

    /**
     * Set face far rate
     */
    public static void setFaceFarRate(float rate) {
        mPreferences.edit().putFloat(KEY_FACE_FAR_RATE, rate).apply();
    }

    /**
     * Enable/disable eye open.
     */
    public static void setKeyEyeOpenAbility(boolean enable) {
        mPreferences.edit().putBoolean(KEY_EYE_OPEN_ABILITY, enable).apply();
    }

    /**
     * toCheck if eye open is enabled.
     */
    public static boolean isEyeOpenEnable() {
        return mPreferences.getBoolean(KEY_EYE_OPEN_ABILITY, false);
    }

    /**
     * Get eye open threshold.
     */
    public static float getEyeOpenThreshold() {
        return mPreferences.getFloat(KEY_EYE_OPEN_THRESHOLD, 0.47f);
    }

    /**
     * Set eye open threshold.
     */
    public static void setEyeOpenThreshold(float threshold) {
        mPreferences.edit().putFloat(KEY_EYE_OPEN_THRESHOLD, threshold).apply();
    }


    /**
     * toCheck if quality detect is enabled.
     */
    public static boolean isQualityDetectEnable() {
        return mPreferences.getBoolean(KEY_QUALITY_DETECT_ENABLE, false);
    }


    /**
     * Enable/disable quality detect.
     */
    public static void setQualityDetectEnable(boolean enable) {
        mPreferences.edit().putBoolean(KEY_QUALITY_DETECT_ENABLE, enable).apply();
    }

    /**
     * Joins array[start..end) with the separator between elements. Returns null for a null array
     * and an empty string when end is not past start. start and end must lie within the array, or
     * indexing throws ArrayIndexOutOfBoundsException.
     */
    private static String join(int[] array, char separator, int start, int end) {
        if (array == null) {
            return null;
        }
        int len = end - start;
        if (len <= 0) {
            return "";
        }
        // Capacity estimate from the first element's digit count plus one separator per element.
        // For example, three elements starting with 10 give 3 * (2 + 1) = 9. The builder grows on
        // its own if later numbers are longer, so this only sizes the first allocation.
        int bufSize = len * (String.valueOf(array[start]).length() + 1);
        StringBuilder buf = new StringBuilder(bufSize);

        for (int i = start; i < end; i++) {
            // The separator goes before every element except the first, so none is left at the
            // end.
            if (i > start) {
                buf.append(separator);
            }
            buf.append(array[i]);
        }
        return buf.toString();
    }

    /**
     * Scans the string once and turns each run of non-separator characters into an integer. With
     * preserveAllTokens false, as every caller here passes, empty tokens from leading, trailing or
     * doubled separators are skipped, so "0;;1;" yields {0, 1}. With it true, an empty token would
     * reach Integer.parseInt and throw NumberFormatException. Returns null for null input and an
     * empty array for an empty string.
     */
    private static int[] splitWorker(String str, char separatorChar, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new int[0];
        }
        List<Integer> list = new ArrayList<Integer>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            // match is true while inside a token, so reaching a separator after some characters
            // closes that token.
            if (str.charAt(i) == separatorChar) {
                if (match || preserveAllTokens) {
                    list.add(Integer.parseInt(str.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                // start moves past the separator whether or not a token was added, which is how
                // empty tokens are dropped.
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        // The last token has no separator after it, so it is added here when the loop ends inside
        // it.
        if (match || preserveAllTokens && lastMatch) {
            list.add(Integer.parseInt(str.substring(start, i)));
        }
        // Unboxes the collected tokens into a fresh array sized to their count.
        int[] array = new int[list.size()];
        for (int j = 0; j < list.size(); j++) {
            array[j] = list.get(j);
        }
        return array;
    }

    /**
     * Same scan and rules as splitWorker, but the tokens are returned as an ArrayList. An empty
     * string gives an empty list, and null gives null.
     */
    private static List<Integer> splitStringWorker(String str, char separatorChar, boolean preserveAllTokens) {
        if (str == null) {
            return null;
        }
        int len = str.length();
        if (len == 0) {
            return new ArrayList<Integer>();
        }
        List<Integer> list = new ArrayList<Integer>();
        int i = 0, start = 0;
        boolean match = false;
        boolean lastMatch = false;
        while (i < len) {
            if (str.charAt(i) == separatorChar) {
                if (match || preserveAllTokens) {
                    list.add(Integer.parseInt(str.substring(start, i)));
                    match = false;
                    lastMatch = true;
                }
                start = ++i;
                continue;
            }
            lastMatch = false;
            match = true;
            i++;
        }
        if (match || preserveAllTokens && lastMatch) {
            list.add(Integer.parseInt(str.substring(start, i)));
        }
        return list;
    }

}
