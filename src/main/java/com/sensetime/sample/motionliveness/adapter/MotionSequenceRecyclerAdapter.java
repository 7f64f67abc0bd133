/*
 * Holds an editable list of motion ids shown in a RecyclerView, where each row shows the motion's
 * name, a leading delete button and a trailing icon. Taps on the delete button are only reported
 * to a RecyclerOperationListener, which decides whether to call deleteMotion. Drags arrive from
 * the touch helper through the ItemTouchHelperAdapter methods; they swap entries in place and
 * report the new order. The setters change how rows look but take effect only on the next bind.
 */
package com.sensetime.sample.motionliveness.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.util.MotionUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 实现自定义动作序列的动作选择与排序
 * <p>
 * 功能说明：
 * <p>
 * 1.手动删除某个动作
 * 2.手动更新某个动作
 * 3.手动增加某个动作
 * 4.动作位置交换
 * 5.动作赋值
 * <p>
 * 主要是对于 RecyclerView 以及其 Item 的增删改
 * 以及重写 Adapter 的各回调方法
 * <p>
 * RecyclerView 是 Android 最常用的布局控件
 * 对于动态新增每条 Item，我们采用 datasetChanged 来进行更新
 * <p>
 * 并且，针对 RecyclerView 的 Item，我们需要实现相应的监听器
 * 来接受不同的状态监听
 */
public class MotionSequenceRecyclerAdapter extends RecyclerView.Adapter<MotionSequenceRecyclerAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    //region flags & context
    private Context mContext;
    /**
     * Default icons: the prefix icon for deletable rows, the last-one icon when a single motion
     * remains, and the suffix icon for the trailing slot.
     */
    private int mPrefixImageResource = R.drawable.ic_remove;
    private int mLastOneImageResource = R.drawable.ic_delete_deny;
    private int mSuffixImageResource = R.drawable.ic_more;

    /**
     * Visibility switches for the leading and trailing icons; mLastOneEnable decides whether the
     * delete button of the sole remaining row stays enabled.
     */
    private boolean mPrefixImageEnable = true;
    private boolean mSuffixImageEnable = true;
    private boolean mLastOneEnable = true;
    //endregion

    //动作选择事件管道
    private RecyclerOperationListener mOperationListener;

    //动作序列
    private final List<Integer> mSequence;

    //构造器
    public MotionSequenceRecyclerAdapter(Context context, RecyclerOperationListener listener) {
        mContext = context;
        mSequence = new ArrayList<>();//初始化传入空的动作序列
        mOperationListener = listener;
    }

    /**
     * 设置显示方法
     * 具体显示可参考：
     * {@link com.sensetime.sample.motionliveness.R.layout#recycler_item_modifiable_motion}
     */
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_item_modifiable_motion, parent, false);
        return new ViewHolder(view);
    }

    //设置点击事件，动作删减
    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The stored value is a motion id, which MotionUtil turns into a name resource.
        holder.mCharacterText.setText(mContext.getResources().getString(MotionUtil.getMotionNameId(mSequence.get(position))));

        holder.mPrefixImage.setVisibility(mPrefixImageEnable ? View.VISIBLE : View.GONE);
        // With one motion, the last-one icon replaces the delete icon; with two or more motions,
        // every row shows the delete icon.
        holder.mPrefixImage.setImageResource(mSequence.size() != 1 ? mPrefixImageResource : mLastOneImageResource);
        holder.mPrefixImage.setEnabled(mLastOneEnable || mSequence.size() != 1);//只剩最后一个时由 mLastOneEnable 决定能否删除
        // Reports the row's position at the time of the tap, which a drag may have changed since
        // binding. Removing the item is left to the listener, for example through deleteMotion.
        holder.mPrefixImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOperationListener.onItemDeleted(holder.getAdapterPosition());
            }
        });

        // The trailing icon is hidden when it is disabled or when just one motion is left.
        holder.mSuffixImage.setVisibility(mSuffixImageEnable && mSequence.size() != 1 ? View.VISIBLE : View.GONE);
        holder.mSuffixImage.setImageResource(mSuffixImageResource);
    }

    //上报便携上的动作总数量
    @Override
    public int getItemCount() {
        return mSequence.size();
    }

    //region Setter
    public void setPrefixImageEnable(boolean prefixImageEnable) {
        mPrefixImageEnable = prefixImageEnable;
    }

    public void setSuffixImageEnable(boolean suffixImageEnable) {
        mSuffixImageEnable = suffixImageEnable;
    }

    public void setPrefixImageResource(int prefixImageResource) {
        mPrefixImageResource = prefixImageResource;
    }

    public void setSuffixImageResource(int suffixImageResource) {
        mSuffixImageResource = suffixImageResource;
    }

    public void setLastOneImageResource(int lastOneImageResource) {
        mLastOneImageResource = lastOneImageResource;
    }

    public void setLastOneEnable(boolean lastOneEnable) {
        mLastOneEnable = lastOneEnable;
    }
    //endregion

    //region methods

    //提出一个新的 Motion item
    public void addMotion(int motion) {
        mSequence.add(motion);
        // The whole list is rebound because the icons depend on the size: going from one motion to
        // two swaps the first row's icon back to delete and shows its trailing icon.
        notifyDataSetChanged();
    }

    //移除动作，替换动作
    public void removeAndAddSequence(List<Integer> sequence) {
        // The list is cleared even when sequence is null, which leaves it empty; the elements of
        // the given list are added, and that list object itself is not kept.
        mSequence.clear();
        if (sequence != null) {
            mSequence.addAll(sequence);
        }
        notifyDataSetChanged();
    }

    //更新动作，赋值
    public void updateMotion(int position, int motion) {
        // Positions at or past the end are ignored without error.
        if (position >= mSequence.size()) {
            return;
        }

        // A motion whose MotionUtil.getMotionNameId is negative is not stored.
        if (MotionUtil.getMotionNameId(motion) < 0) {
            return;
        }

        Integer src = mSequence.get(position);
        // src unboxes here, so this compares values; setting the same motion again skips the
        // refresh.
        if (src == motion) {
            return;
        }

        mSequence.set(position, motion);
        notifyDataSetChanged();
    }

    //删除动作
    public void deleteMotion(int position) {
        if (position >= mSequence.size()) {
            return;
        }
        // position is an int, so List.remove(int) removes by index rather than searching for a
        // matching value.
        mSequence.remove(position);
        notifyDataSetChanged();
    }
    //endregion

    //region interfaces
    public interface RecyclerOperationListener {
        void onItemDeleted(int position);

        /**
         * Receives the full list after each drag step.
         */
        void onDataReorder(List<Integer> sequence);
    }
    //endregion

    //region ViewHolder
    public class ViewHolder extends RecyclerView.ViewHolder {
        final View mView;
        final AppCompatImageView mPrefixImage;
        final TextView mCharacterText;
        final AppCompatImageView mSuffixImage;

        ViewHolder(View view) {
            super(view);
            mView = view;
            mPrefixImage = view.findViewById(R.id.img_pre_flag);
            mCharacterText = view.findViewById(R.id.txt_character);
            mSuffixImage = view.findViewById(R.id.img_suffix_flag);
        }
    }
    //endregion

    //region Move

    @Override
    public void onItemMove(RecyclerView.ViewHolder source, int oldPosition, int newPosition) {
        // Each call swaps only two adjacent entries. For [A, B, C] with A dragged to the end,
        // moves from 0 to 1 and from 1 to 2 give [B, A, C] and then [B, C, A]. notifyItemMoved
        // shifts the row without rebinding the others.
        Collections.swap(mSequence, oldPosition, newPosition);
        notifyItemMoved(oldPosition, newPosition);
        if (mOperationListener != null) {
            // The listener receives the adapter's own list, so later edits here change what it
            // holds.
            mOperationListener.onDataReorder(mSequence);
        }
        // The highlight is removed after each swap, not only when the row is dropped.
        onItemClear(source);
    }

    @Override
    public void onItemSelect(RecyclerView.ViewHolder viewHolder) {
        // Set when a drag starts and reset by onItemClear.
        viewHolder.itemView.setBackgroundColor(Color.LTGRAY);
    }

    @Override
    public void onItemClear(RecyclerView.ViewHolder viewHolder) {
        // Transparent removes the LTGRAY highlight.
        viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
    }
    //endregion
}
