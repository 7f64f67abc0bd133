/*
 * Shows the images held by the ImageManager singleton. Each full result byte array is decoded into
 * a bitmap, and the first is shown large with a "1/N" counter. Decoded cropped images are handed
 * to the RecyclerView adapter. onPictureSelected then swaps the large image and the counter for a
 * chosen position. Nothing is shown when the result list is null or empty.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.liveness.motion.ImageManager;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.adapter.ResultPicturesRecyclerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ShowPicturesFragment extends AbstractBaseFragment {
    private RecyclerView mPicturesRecyclerView = null;
    private ResultPicturesRecyclerAdapter mRecyclerAdapter = null;
    private ImageView mCurrentImageView = null;
    private TextView mPictureIndexView = null;
    /**
     * Decoded full-size results, indexed by the same position that onPictureSelected receives.
     */
    private List<Bitmap> mImageList = new ArrayList<>();

    /**
     * Sets an empty argument bundle, and nothing in this class reads it.
     */
    public static ShowPicturesFragment newInstance() {
        ShowPicturesFragment fragment = new ShowPicturesFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_result_page, container, false);
        mCurrentImageView = view.findViewById(R.id.img_detect_result);
        mPicturesRecyclerView = view.findViewById(R.id.recycler_pictures);
        mRecyclerAdapter = new ResultPicturesRecyclerAdapter(this);
        mPicturesRecyclerView.setAdapter(mRecyclerAdapter);

         if (ImageManager.getInstance().getImageResult() != null && ImageManager.getInstance().getImageResult().size() >= 1) {
             mImageList.clear();
             for (byte[] image: ImageManager.getInstance().getImageResult()) {
                 // decodeByteArray returns null for bytes it cannot decode, so such an entry stays
                 // in the list as null.
                 mImageList.add(BitmapFactory.decodeByteArray(image, 0, image.length));
             }
            mPictureIndexView = view.findViewById(R.id.text_picture_index);
            // The counter view is looked up only here, when at least one result exists.
            mPictureIndexView.setText("1/"+mImageList.size());
            mCurrentImageView.setImageBitmap(mImageList.get(0));

            if (ImageManager.getInstance().getCroppedImages() != null && !ImageManager.getInstance().getCroppedImages().isEmpty()) {
                List<Bitmap> bitmapList = new ArrayList<>();
                for (byte[] image : ImageManager.getInstance().getCroppedImages()) {
                    bitmapList.add(BitmapFactory.decodeByteArray(image, 0, image.length));
                }
                mRecyclerAdapter.addImageList(bitmapList);
            }
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean onBackPress() {
        // Returns false and does nothing else.
        return false;
    }


    public void onPictureSelected(final int position, final Bitmap bitmap) {
        // The denominator is the adapter's item count, while the large image comes from mImageList
        // at the same position, so the position must be valid in both.
        mPictureIndexView.setText((position+1)+"/"+mRecyclerAdapter.getItemCount());
        mCurrentImageView.setImageBitmap(mImageList.get(position));
    }
}
