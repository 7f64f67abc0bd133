/*
 * Shows a list of result bitmaps, with the selected one marked by a white background. Tapping a
 * different picture moves the selection, redraws all rows and passes the index and bitmap to the
 * owning ShowPicturesFragment. addImageList replaces the whole list.
 */
package com.sensetime.sample.motionliveness.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.fragment.ShowPicturesFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 结果展示的图片序列空间，我们使用 recyclerView 对多张图片进行展示
 * 这里对于 view holder 以及 recycler view 的各方法进行重写
 * 主要的事件为 选择某一个图片之后，刷新此列表，并且对所有图片进行显示
 */
public class ResultPicturesRecyclerAdapter extends RecyclerView.Adapter<ResultPicturesRecyclerAdapter.ViewHolder> {

    //回调
    private final ShowPicturesFragment mShowPicturesFragment;
    //选中位置
    private int mSelectedPosition = 0;
    //所有图片
    private final List<Bitmap> mImageListData;

    //构造器
    public ResultPicturesRecyclerAdapter(ShowPicturesFragment fragment) {
        mShowPicturesFragment = fragment;
        mImageListData = new ArrayList<>();
    }

    /**
     * 运作流程
     *
     * View初始化：
     *
     * 1)调用onCreateViewHolder()方法，去创建显示每一行数据的Item的视图VIew，
     *   最后再封装到VIewHolder对象中就可以啦，当然你也可以在这里设置相应的点击事件
     * 2)调用onBindViewHolder()方法，去绑定每一行数据的VIewHolder，
     *   onBindViewHolder()这个方法里面有一个ViewHolder参数，而这个ViewHolder对象也就是我们在onCreateViewHolder()创建出来的对象了。
     * 3)调用getItemCount()方法，去获取数据源集合的大小，也就是RecyclerView中需要显示的Item的条数
     *
     * 回收利用-@ViewHolder：
     *
     * 首先内存中会有N个View对象，这个N个对象就是我们调用了N次onCreateViewHolder()所创建的，
     * 当我们滑动RecyclerView的时候，那些还在屏幕内的显示的View就不会被回收，而那些逐渐消失屏幕的View对象就会被回收进RecyclerView的缓存里面，
     * 而在RecyclerView的缓存里面我们将它们标示为废弃的View，即roughly(粗略的) scrap views
     * 当有新的Item需要加载出来显示到屏幕上面，就会判断RecyclerView的缓存中有没有对应类型的废弃View，
     * 如果有并且是已经废弃了的View，那么RecyclerView就不回去调用onCreateViewHolder()方法来创建View，
     * 而是直接调用onBindViewHolder()这个方法去重新绑定数据
     */

    //创建 Item 视图
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated with the owning fragment's context.
        View view = LayoutInflater.from(mShowPicturesFragment.getContext()).inflate(R.layout.item_recycler_image, parent, false);
        return new ViewHolder(view);
    }

    //进行图片展示，设置点击事件，Item 选择
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        holder.mImageView.setImageBitmap(mImageListData.get(position));
        // The selected picture gets a white background, and the others stay transparent.
        holder.mImageView.setBackgroundColor(mSelectedPosition == position ? Color.WHITE : Color.TRANSPARENT);
        holder.mImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the picture that is already selected does nothing. For example, with 0
                // selected, tapping row 2 sets the selection to 2, turns row 2 white and row 0
                // transparent, and then notifies the fragment with index 2 and its bitmap.
                if (mSelectedPosition != position) {
                    // The selection is updated before the fragment is told, so the list already
                    // shows the new choice when the callback runs.
                    setSelected(position);
                    mShowPicturesFragment.onPictureSelected(position, mImageListData.get(position));
                }
            }
        });
    }

    //上报实时数量
    @Override
    public int getItemCount() {
        return mImageListData.size();
    }

    //展示选择之后的效果（背景置空）
    public void setSelected(int selectedPosition) {
        // An index with no matching row, such as 5 in a list of three, leaves every row
        // transparent.
        mSelectedPosition = selectedPosition;
        // All rows are rebound so that both the old and the new selected rows redraw their
        // backgrounds.
        notifyDataSetChanged();
    }

    //处理新增展示图片之后的视图更新
    public void addImageList(List<Bitmap> bitmapList) {
        // The old pictures are dropped first, so a null or empty list leaves nothing shown. The
        // selected index is kept, so with selection 3 and a new list of two pictures, no row is
        // white.
        mImageListData.clear();
        if (bitmapList != null && !bitmapList.isEmpty()) {
            mImageListData.addAll(bitmapList);
            notifyDataSetChanged();
        } else {
            notifyDataSetChanged();
        }
    }

    //ViewHolder，最终背景赋值
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final ImageView mImageView;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mImageView = view.findViewById(R.id.img_result_item);
        }
    }
}
