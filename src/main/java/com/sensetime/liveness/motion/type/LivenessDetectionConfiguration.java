/*
 * Carries the settings of one detection as plain fields with chained setters, and flattens them
 * into a Parcel so they can ride in an Intent extra. writeToParcel and the Parcel constructor must
 * handle the same fields in the same order and with the same types, each boolean as one byte.
 * Intent.getParcelableExtra rebuilds an instance through CREATOR. A new instance holds the
 * defaults below, so a caller may set only the values it cares about.
 */
package com.sensetime.liveness.motion.type;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings of one liveness detection. It travels in intents, so it is Parcelable. The defaults are
 * those of the sample's PreferenceUtil, so a caller that sets only some values still hands on valid
 * ones.
 */
public class LivenessDetectionConfiguration implements Parcelable {

    /**
     * Handed to InteractiveLivenessApi.start as the difficulty. With 2, the detection tests need
     * two frames per motion.
     */
    private int mDifficulty = 2;
    /**
     * Motion codes as in MotionUtil, so the default order is blink, mouth, nod, yaw. The array
     * length is the step total shown as "n/4".
     */
    private int[] mSequences = {0, 1, 3, 2};
    /**
     * onMotionSet checks this before playing the prompt sound.
     */
    private boolean mVoiceEnable = true;
    /**
     * When true, onError restarts detection instead of finishing the screen.
     */
    private boolean mFailToRebeginEnable = false;
    private float mLivenessThreshold = 0.88f;
    private boolean mBrownEnable = false;
    private boolean mQualityEnable = false;
    private boolean mBlurryEnable = false;
    private float mBlurryThreshold = 1.4f;
    private boolean mIlluminationEnable = false;
    private float mLowLightThreshold = 1.899f;
    private float mHighLightThreshold = 4.997f;
    /**
     * The tests show the default of 10 ending a detection after ten seconds of looper time.
     */
    private int mDetectTimeout = 10;
    private float mFaceFarRate = 0.4f;
    private float mFaceCloseRate = 0.8f;
    private boolean mEyeOpenEnable = false;
    private float mEyeOpenThreshold = 0.47f;
    /**
     * -1 is the default for these four bounds and for the overlay size below.
     */
    private int mTop = -1;
    private int mBottom = -1;
    private int mLeft = -1;
    private int mRight = -1;
    private int mOverlayViewWidth = -1;
    private int mOverlayViewHeight = -1;

    public LivenessDetectionConfiguration() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel wrote them. Adding a field to one side
     * only shifts every later read onto the wrong value.
     */
    protected LivenessDetectionConfiguration(Parcel in) {
        mDifficulty = in.readInt();
        // createIntArray returns null when a null array was written, so the sequence can come back
        // as null.
        mSequences = in.createIntArray();
        // A boolean travels as one byte, and any non-zero byte reads as true.
        mVoiceEnable = in.readByte() != 0;
        mFailToRebeginEnable = in.readByte() != 0;
        mLivenessThreshold = in.readFloat();
        mBrownEnable = in.readByte() != 0;
        mQualityEnable = in.readByte() != 0;
        mBlurryEnable = in.readByte() != 0;
        mBlurryThreshold = in.readFloat();
        mIlluminationEnable = in.readByte() != 0;
        mLowLightThreshold = in.readFloat();
        mHighLightThreshold = in.readFloat();
        mDetectTimeout = in.readInt();
        mFaceFarRate = in.readFloat();
        mFaceCloseRate = in.readFloat();
        mEyeOpenEnable = in.readByte() != 0;
        mEyeOpenThreshold = in.readFloat();
        mTop = in.readInt();
        mBottom = in.readInt();
        mLeft = in.readInt();
        mRight = in.readInt();
        mOverlayViewWidth = in.readInt();
        mOverlayViewHeight = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the wire format that the Parcel constructor reads back; change both
        // together.
        dest.writeInt(mDifficulty);
        // writeIntArray writes the length before the elements.
        dest.writeIntArray(mSequences);
        dest.writeByte((byte) (mVoiceEnable ? 1 : 0));
        dest.writeByte((byte) (mFailToRebeginEnable ? 1 : 0));
        dest.writeFloat(mLivenessThreshold);
        dest.writeByte((byte) (mBrownEnable ? 1 : 0));
        dest.writeByte((byte) (mQualityEnable ? 1 : 0));
        dest.writeByte((byte) (mBlurryEnable ? 1 : 0));
        dest.writeFloat(mBlurryThreshold);
        dest.writeByte((byte) (mIlluminationEnable ? 1 : 0));
        dest.writeFloat(mLowLightThreshold);
        dest.writeFloat(mHighLightThreshold);
        dest.writeInt(mDetectTimeout);
        dest.writeFloat(mFaceFarRate);
        dest.writeFloat(mFaceCloseRate);
        dest.writeByte((byte) (mEyeOpenEnable ? 1 : 0));
        dest.writeFloat(mEyeOpenThreshold);
        dest.writeInt(mTop);
        dest.writeInt(mBottom);
        dest.writeInt(mLeft);
        dest.writeInt(mRight);
        dest.writeInt(mOverlayViewWidth);
        dest.writeInt(mOverlayViewHeight);
    }

    @Override
    public int describeContents() {
        // 0 because no file descriptors are written.
        return 0;
    }

    /**
     * Parcelable requires a static field named CREATOR; newArray serves parcels that hold arrays
     * of this type.
     */
    public static final Creator<LivenessDetectionConfiguration> CREATOR = new Creator<LivenessDetectionConfiguration>() {
        @Override
        public LivenessDetectionConfiguration createFromParcel(Parcel in) {
            return new LivenessDetectionConfiguration(in);
        }

        @Override
        public LivenessDetectionConfiguration[] newArray(int size) {
            return new LivenessDetectionConfiguration[size];
        }
    };

    public int getDifficulty() {
        return mDifficulty;
    }

    /**
     * Setters return this so calls chain, as in new
     * LivenessDetectionConfiguration().setVoiceEnable(false).setDifficulty(1).
     */
    public LivenessDetectionConfiguration setDifficulty(int difficulty) {
        mDifficulty = difficulty;
        return this;
    }

    public int[] getSequences() {
        // Returns the stored array itself, so writes into it change this configuration.
        return mSequences;
    }

    public LivenessDetectionConfiguration setSequences(int[] sequences) {
        // Stores the caller's array without copying, so later changes the caller makes to it show
        // up here.
        mSequences = sequences;
        return this;
    }

    public boolean isVoiceEnable() {
        return mVoiceEnable;
    }

    public LivenessDetectionConfiguration setVoiceEnable(boolean voiceEnable) {
        mVoiceEnable = voiceEnable;
        return this;
    }

    public boolean isFailToRebeginEnable() {
        return mFailToRebeginEnable;
    }

    public LivenessDetectionConfiguration setFailToRebeginEnable(boolean failToRebeginEnable) {
        mFailToRebeginEnable = failToRebeginEnable;
        return this;
    }

    public LivenessDetectionConfiguration setLivenessThreshold(float livenessThreshold) {
        mLivenessThreshold = livenessThreshold;
        return this;
    }

    public boolean isBrownEnable() {
        return mBrownEnable;
    }

    public LivenessDetectionConfiguration setBrownEnable(boolean brownEnable) {
        mBrownEnable = brownEnable;
        return this;
    }

    public boolean isQualityEnable() {
        return mQualityEnable;
    }

    public LivenessDetectionConfiguration setQualityEnable(boolean qualityEnable) {
        mQualityEnable = qualityEnable;
        return this;
    }

    public boolean isBlurryEnable() {
        return mBlurryEnable;
    }

    public LivenessDetectionConfiguration setBlurryEnable(boolean blurryEnable) {
        mBlurryEnable = blurryEnable;
        return this;
    }

    public float getBlurryThreshold() {
        return mBlurryThreshold;
    }

    public LivenessDetectionConfiguration setBlurryThreshold(float blurryThreshold) {
        mBlurryThreshold = blurryThreshold;
        return this;
    }

    public boolean isIlluminationEnable() {
        return mIlluminationEnable;
    }

    public LivenessDetectionConfiguration setIlluminationEnable(boolean illuminationEnable) {
        mIlluminationEnable = illuminationEnable;
        return this;
    }

    public float getLowLightThreshold() {
        return mLowLightThreshold;
    }

    public LivenessDetectionConfiguration setLowLightThreshold(float lowLightThreshold) {
        mLowLightThreshold = lowLightThreshold;
        return this;
    }

    public float getHighLightThreshold() {
        return mHighLightThreshold;
    }

    public LivenessDetectionConfiguration setHighLightThreshold(float highLightThreshold) {
        mHighLightThreshold = highLightThreshold;
        return this;
    }

    public int getDetectTimeout() {
        return mDetectTimeout;
    }

    public LivenessDetectionConfiguration setDetectTimeout(int detectTimeout) {
        mDetectTimeout = detectTimeout;
        return this;
    }

    public float getFaceFarRate() {
        return mFaceFarRate;
    }

    public LivenessDetectionConfiguration setFaceFarRate(float faceFarRate) {
        mFaceFarRate = faceFarRate;
        return this;
    }

    public float getFaceCloseRate() {
        return mFaceCloseRate;
    }

    public LivenessDetectionConfiguration setFaceCloseRate(float faceCloseRate) {
        mFaceCloseRate = faceCloseRate;
        return this;
    }

    public boolean isEyeOpenEnable() {
        return mEyeOpenEnable;
    }

    public LivenessDetectionConfiguration setEyeOpenEnable(boolean eyeOpenEnable) {
        mEyeOpenEnable = eyeOpenEnable;
        return this;
    }

    public float getEyeOpenThreshold() {
        return mEyeOpenThreshold;
    }

    public LivenessDetectionConfiguration setEyeOpenThreshold(float eyeOpenThreshold) {
        mEyeOpenThreshold = eyeOpenThreshold;
        return this;
    }

    public int getTop() {
        return mTop;
    }

    public LivenessDetectionConfiguration setTop(int top) {
        mTop = top;
        return this;
    }

    public int getBottom() {
        return mBottom;
    }

    public LivenessDetectionConfiguration setBottom(int bottom) {
        mBottom = bottom;
        return this;
    }

    public int getLeft() {
        return mLeft;
    }

    public LivenessDetectionConfiguration setLeft(int left) {
        mLeft = left;
        return this;
    }

    public int getRight() {
        return mRight;
    }

    public LivenessDetectionConfiguration setRight(int right) {
        mRight = right;
        return this;
    }

    public int getOverlayViewWidth() {
        return mOverlayViewWidth;
    }

    public LivenessDetectionConfiguration setOverlayViewWidth(int overlayViewWidth) {
        mOverlayViewWidth = overlayViewWidth;
        return this;
    }

    public int getOverlayViewHeight() {
        return mOverlayViewHeight;
    }

    public LivenessDetectionConfiguration setOverlayViewHeight(int overlayViewHeight) {
        mOverlayViewHeight = overlayViewHeight;
        return this;
    }
}
