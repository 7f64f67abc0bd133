package com.sensetime.liveness.motion;

import java.util.List;

/**
 * Holds the images of the last successful detection: the encoded result images and, at the same
 * index, the image cropped from each.
 */
public final class ImageManager {

    private static final ImageManager INSTANCE = new ImageManager();

    private List<byte[]> mImageResult;
    private List<byte[]> mCroppedImages;

    private ImageManager() {
    }

    public static ImageManager getInstance() {
        return INSTANCE;
    }

    public List<byte[]> getImageResult() {
        return mImageResult;
    }

    public List<byte[]> getCroppedImages() {
        return mCroppedImages;
    }

    void setImages(List<byte[]> imageResult, List<byte[]> croppedImages) {
        mImageResult = imageResult;
        mCroppedImages = croppedImages;
    }
}
