/*
 * Adapts ItemTouchHelper to an ItemTouchHelperAdapter so rows can be long-pressed and dragged up
 * or down but never swiped. Each step of a drag is forwarded as a move, and the adapter is told
 * when a row is picked up and when it is released, so it can highlight and then unhighlight that
 * row.
 */
package com.sensetime.sample.motionliveness.adapter;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * {@link com.sensetime.sample.motionliveness.adapter.MotionSequenceRecyclerAdapter} 的拖动回调
 * <p>
 * 会继承 Google 提供给开发者
 * 用来操作 Item 的工具类 ItemTouchHelper 需要重写的 Callback 抽象类
 */
public class MotionRecyclerViewTouchHelperCallback extends ItemTouchHelper.Callback {

    private ItemTouchHelperAdapter mAdapter;

    public MotionRecyclerViewTouchHelperCallback(ItemTouchHelperAdapter adapter) {
        mAdapter = adapter;
    }

    //开启长按拖动
    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    //返回拖动以及禁止侧滑的标识
    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Swipe flags are 0, so onSwiped is never reached.
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        return makeMovementFlags(dragFlags, 0);//禁止侧滑操作
    }

    //拖动 Item 时的交换位置的操作实现
    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // Called each time the dragged row passes a neighbour, so dragging row 0 down two places
        // gives a move from 0 to 1 and then from 1 to 2; returning true confirms each move.
        mAdapter.onItemMove(source, source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    //当拖动 Item 是改变状态时的回调
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // ItemTouchHelper reports the end of a drag with ACTION_STATE_IDLE and a null holder, so
        // only a pickup reaches onItemSelect.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
            mAdapter.onItemSelect(viewHolder);
        }
        super.onSelectedChanged(viewHolder, actionState);
    }

    //当用户放开 Item 时的回调
    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        // During a layout pass the highlight is left on this row.
        if (recyclerView.isComputingLayout()) {
            return;
        }

        mAdapter.onItemClear(viewHolder);
    }

    //侧滑回调，不做处理
    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
