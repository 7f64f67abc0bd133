package com.sensetime.sample.motionliveness.fragment;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

public abstract class AbstractBaseFragment extends Fragment {

    public AbstractBaseFragment() {
        // An empty Bundle is set up front so getArguments() is non-null and subclasses can add to
        // it directly.
        setArguments(new Bundle());
    }

    /**
     * Fragment is active: it is not removing from screen, not hidden or removed
     * from activity, not in the background.
     */
    protected boolean isActive() {
        return !isDetached() && !isHidden() && !isRemoving() && isResumed() && isVisible();
    }

    /**
     * This method need to intercept BackPress event
     */
    public abstract boolean onBackPress();
}
