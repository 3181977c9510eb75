/*
 * A base for fragments whose setup hooks all run inside onCreateView, before the root view is
 * returned. Subclasses must give the layout id, setupViews and onReady, and may override the two
 * empty hooks.
 */
package com.evrabex.photo.base.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Inflates getLayoutId(), then runs loadData, setupViews, initReceiver and onReady in that order.
 */
public abstract class BaseFragment extends Fragment {
    protected Context context;

    protected abstract int getLayoutId();

    protected void loadData() {
    }

    protected abstract void setupViews(View root);

    protected void initReceiver() {
    }

    protected abstract void onReady();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Set in onAttach, which comes before onCreateView, so every setup hook can use context.
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the container adds the returned view itself.
        View root = inflater.inflate(getLayoutId(), container, false);
        loadData();
        setupViews(root);
        initReceiver();
        onReady();
        return root;
    }
}
