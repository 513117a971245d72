package com.greedygame.android.engagement_window;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A frame of the engagement window; its view is the one its subclass builds.
 */
public abstract class BaseFragment extends Fragment {

    /**
     * The subclass builds a new view each time the fragment creates its view. The inflater and
     * container are not used.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return getDerivedClassViews();
    }

    /**
     * @return the view of this frame, built from the fragment's arguments
     */
    public abstract View getDerivedClassViews();
}
