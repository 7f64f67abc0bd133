/*
 * Lets the user edit the ordered list of motions. mSequence holds the chosen motion IDs; it is
 * loaded from PreferenceUtil and written back after every change. mOptionalMotions holds the
 * motions from MotionUtil.getAllMotions that are not in mSequence. The upper list shows the
 * sequence, can be reordered by dragging through ItemTouchHelper, and reports deletions. The lower
 * list's delete callback is used as an add action that appends the tapped motion to the sequence.
 * After each structural change, updateOptionalMotionList recomputes the lower list, and a recover
 * button resets the sequence to all motions.
 */
package com.sensetime.sample.motionliveness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sensetime.sample.motionliveness.MainActivity;
import com.sensetime.sample.motionliveness.R;
import com.sensetime.sample.motionliveness.adapter.MotionRecyclerViewTouchHelperCallback;
import com.sensetime.sample.motionliveness.adapter.MotionSequenceRecyclerAdapter;
import com.sensetime.sample.motionliveness.util.MotionUtil;
import com.sensetime.sample.motionliveness.util.PreferenceUtil;

import java.util.ArrayList;
import java.util.List;

public class SequenceSettingFragment extends AbstractBaseFragment {

    private MotionSequenceRecyclerAdapter mSelectedSequenceAdapter;
    private MotionSequenceRecyclerAdapter mOptionalSequenceAdapter;
    /**
     * Item order here must match the upper adapter, because adapter positions are used as indexes
     * into this list.
     */
    private final List<Integer> mSequence = new ArrayList<>();
    /**
     * Indexed by the lower adapter's positions, so it is rebuilt together with that adapter in
     * updateOptionalMotionList.
     */
    private final List<Integer> mOptionalMotions = new ArrayList<>();

    private RecyclerView mSelectedMotionsView;
    private RecyclerView mOptionalMotionsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_sequence_setting, null);
        Context context = rootView.getContext();
        TextView titleView = rootView.findViewById(R.id.txt_title);
        titleView.setText(getResources().getString(R.string.label_setting));
        View backView = rootView.findViewById(R.id.img_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });
        // The fields outlive the view, so clearing first keeps a recreated view from doubling the
        // stored sequence.
        mSequence.clear();
        mSequence.addAll(PreferenceUtil.getSequenceList());
        mSelectedSequenceAdapter = new MotionSequenceRecyclerAdapter(getActivity().getApplicationContext(), new MotionSequenceRecyclerAdapter.RecyclerOperationListener() {
            @Override
            public void onItemDeleted(int position) {
                onSequenceItemDeleted(position);
            }

            @Override
            public void onDataReorder(List<Integer> sequence) {
                onSequenceItemUpdate(sequence);
            }
        });
        mSelectedSequenceAdapter.removeAndAddSequence(mSequence);
        mSelectedSequenceAdapter.setLastOneEnable(false);
        mSelectedMotionsView = rootView.findViewById(R.id.list_selected_motion_sequence);
        mSelectedMotionsView.setLayoutManager(new LinearLayoutManager(context));
        mSelectedMotionsView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mSelectedMotionsView.setAdapter(mSelectedSequenceAdapter);
        // The touch callback wraps the adapter, so drags reach the adapter, which reports the new
        // order through onDataReorder.
        MotionRecyclerViewTouchHelperCallback touchHelperCallback = new MotionRecyclerViewTouchHelperCallback(mSelectedSequenceAdapter);
        ItemTouchHelper touchHelper = new ItemTouchHelper(touchHelperCallback);
        touchHelper.attachToRecyclerView(mSelectedMotionsView);
        mOptionalMotionsView = rootView.findViewById(R.id.list_optional_motion);
        mOptionalSequenceAdapter = new MotionSequenceRecyclerAdapter(getActivity().getApplicationContext(), new MotionSequenceRecyclerAdapter.RecyclerOperationListener() {
            @Override
            public void onItemDeleted(int position) {
                // A tap on the lower list arrives through the delete callback and is turned into
                // an add.
                onOptionalSequenceSelected(position);
            }

            @Override
            public void onDataReorder(List<Integer> sequence) {
            }
        });
        mOptionalSequenceAdapter.setSuffixImageEnable(false);
        mOptionalSequenceAdapter.setLastOneImageResource(R.drawable.ic_add_motion);
        mOptionalSequenceAdapter.setPrefixImageResource(R.drawable.ic_add_motion);
        mOptionalMotionsView.setLayoutManager(new LinearLayoutManager(context));
        mOptionalMotionsView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        mOptionalMotionsView.setAdapter(mOptionalSequenceAdapter);
        // This call uses both mOptionalMotionsView and mOptionalSequenceAdapter, so it must run
        // after both are assigned.
        updateOptionalMotionList();

        rootView.findViewById(R.id.btn_recover_sequence).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the sequence was [2], it becomes every motion, leaving nothing optional, so
                // the lower list is hidden.
                mSequence.clear();
                mSequence.addAll(MotionUtil.getAllMotions());
                PreferenceUtil.setSequenceList(mSequence);
                mSelectedSequenceAdapter.removeAndAddSequence(mSequence);
                updateOptionalMotionList();
            }
        });
        return rootView;
    }

    public void onSequenceItemDeleted(int position) {
        // Because position is an int, this removes by index rather than by value.
        mSequence.remove(position);
        PreferenceUtil.setSequenceList(mSequence);
        mSelectedSequenceAdapter.removeAndAddSequence(mSequence);
        updateOptionalMotionList();
    }

    public void onSequenceItemUpdate(List<Integer> sequence) {
        mSequence.clear();
        // The upper adapter already shows the new order, so only the list and the stored
        // preference are updated here.
        mSequence.addAll(sequence);
        PreferenceUtil.setSequenceList(mSequence);
    }

    public void onOptionalSequenceSelected(int position) {
        // The motion is read by position before updateOptionalMotionList rebuilds
        // mOptionalMotions, because after the rebuild the same position may hold a different
        // motion.
        mSequence.add(mOptionalMotions.get(position));
        PreferenceUtil.setSequenceList(mSequence);
        mSelectedSequenceAdapter.addMotion(mOptionalMotions.get(position));
        updateOptionalMotionList();
    }

    @Override
    public boolean onBackPress() {
        goBack();
        return true;
    }

    private void goBack() {
        ((MainActivity) getActivity()).switchToSetting();
    }

    private List<Integer> getOptionalMotions() {
        // If all motions are [1, 2, 3, 4] and the sequence is [2, 4], the result is [1, 3];
        // removeAll drops every occurrence of each chosen motion.
        List<Integer> motions = MotionUtil.getAllMotions();
        motions.removeAll(mSequence);
        return motions;
    }

    private void updateOptionalMotionList() {
        mOptionalMotions.clear();
        mOptionalMotions.addAll(getOptionalMotions());
        // Both branches reload the adapter; only the list's visibility differs, and an empty list
        // is hidden.
        if (mOptionalMotions.isEmpty()) {
            mOptionalMotionsView.setVisibility(View.GONE);
            mOptionalSequenceAdapter.removeAndAddSequence(mOptionalMotions);
        } else {
            mOptionalMotionsView.setVisibility(View.VISIBLE);
            mOptionalSequenceAdapter.removeAndAddSequence(mOptionalMotions);
        }
    }

}
