package com.sensetime.sample.motionliveness.adapter;

import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link com.sensetime.sample.motionliveness.adapter.MotionSequenceRecyclerAdapter} 的接口
 * <p>
 * 定义了3个方法
 */
public interface ItemTouchHelperAdapter {

    //数据交换
    void onItemMove(RecyclerView.ViewHolder viewHolder, int oldPosition, int newPosition);

    //数据选择
    void onItemSelect(RecyclerView.ViewHolder viewHolder);

    //数据清除
    void onItemClear(RecyclerView.ViewHolder viewHolder);
}
