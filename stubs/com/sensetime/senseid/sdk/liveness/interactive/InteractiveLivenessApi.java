/*
 * Stand-in for the closed face engine SDK, which no registry serves. It looks for no face: a motion
 * counts as done after as many preview frames as the difficulty (1 to 4), each finished motion gives
 * one image made from the frame that finished it, and a motion not done within the timeout fails.
 * Frames are taken on the main thread, and callbacks come on it.
 */
package com.sensetime.senseid.sdk.liveness.interactive;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public final class InteractiveLivenessApi {

    public enum ResultCode {
        OK(0), STID_E_CAMERA_ERROR(2), STID_E_TIMEOUT(3);

        private final int mCode;

        ResultCode(int code) {
            mCode = code;
        }

        public int getCode() {
            return mCode;
        }
    }

    public interface OnLivenessListener {
        /** The motion at index of the sequence is the one to make now. */
        void onMotionSet(int index, int motion);

        /** All motions done: one encoded image per motion and the middle of each. */
        void onSuccess(List<byte[]> images, List<byte[]> croppedImages);

        void onError(ResultCode code, int cloudInternalCode);
    }

    private static Handler sHandler;
    private static OnLivenessListener sListener;
    private static int[] sSequence;
    private static int sFramesPerMotion;
    private static long sTimeoutMillis;
    private static int sIndex;
    private static int sFrames;
    private static List<byte[]> sImages;
    private static List<byte[]> sCroppedImages;

    private static final Runnable TIMEOUT = new Runnable() {
        @Override
        public void run() {
            OnLivenessListener listener = sListener;
            stop();
            listener.onError(ResultCode.STID_E_TIMEOUT, 0);
        }
    };

    public static String getVersion() {
        return "1.0.0";
    }

    public static void start(int[] sequence, int difficulty, int timeoutSeconds, OnLivenessListener listener) {
        stop();
        sHandler = new Handler(Looper.getMainLooper());
        sListener = listener;
        sSequence = sequence;
        sFramesPerMotion = Math.max(1, Math.min(4, difficulty));
        sTimeoutMillis = timeoutSeconds * 1000L;
        sIndex = 0;
        sImages = new ArrayList<>();
        sCroppedImages = new ArrayList<>();
        nextMotion();
    }

    /** Takes one NV21 preview frame. */
    public static void inputData(byte[] frame, int width, int height) {
        if (sSequence == null || ++sFrames < sFramesPerMotion) {
            return;
        }
        Bitmap image = toBitmap(frame, width, height);
        sImages.add(encode(image));
        sCroppedImages.add(encode(Bitmap.createBitmap(image, width / 4, height / 4, width / 2, height / 2)));
        sIndex++;
        nextMotion();
    }

    public static void stop() {
        if (sHandler != null) {
            sHandler.removeCallbacksAndMessages(null);
        }
        sSequence = null;
        sListener = null;
    }

    private static void nextMotion() {
        sHandler.removeCallbacks(TIMEOUT);
        if (sIndex < sSequence.length) {
            sFrames = 0;
            sHandler.postDelayed(TIMEOUT, sTimeoutMillis);
            sListener.onMotionSet(sIndex, sSequence[sIndex]);
        } else {
            OnLivenessListener listener = sListener;
            stop();
            listener.onSuccess(sImages, sCroppedImages);
        }
    }

    /** The grey image of the frame's luma plane. */
    private static Bitmap toBitmap(byte[] frame, int width, int height) {
        int[] pixels = new int[width * height];
        for (int i = 0; i < pixels.length; i++) {
            int luma = frame[i] & 0xff;
            pixels[i] = 0xff000000 | luma << 16 | luma << 8 | luma;
        }
        return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
    }

    private static byte[] encode(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }
}
