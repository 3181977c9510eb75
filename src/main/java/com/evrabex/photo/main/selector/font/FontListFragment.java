/*
 * Lists the fonts bundled in the font_text assets folder in a two-column grid. When one is tapped,
 * it stores the font through AppSettings and announces the change with an ACTION_CHANGE_FONT
 * broadcast. loadData must run before setupViews, because the adapter is built on the fontNames
 * array that loadData fills.
 */
package com.evrabex.photo.main.selector.font;

import android.content.Intent;
import android.content.res.AssetManager;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.listener.ItemClickListener;

import java.io.IOException;

public class FontListFragment extends BaseFragment implements ItemClickListener {

    private String [] fontNames;
    private AssetManager assets;

    private RecyclerView list;
    private FontAdapter adapter;

    public FontListFragment() {
    }

    public static FontListFragment newInstance() {
        return new FontListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void onItemSelected(int position) {
        // AppSettings is updated before the broadcast is sent, and receivers must register exactly
        // the ACTION_CHANGE_FONT action string.
        AppSettings.loadFont(fontNames[position]);
        getActivity().sendBroadcast(new Intent("ACTION_CHANGE_FONT"));
        Log.e("fonts", fontNames[position]);

    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void setupViews(View root) {
        list = (RecyclerView) root.findViewById(R.id.rcv_data);
        adapter = new FontAdapter(fontNames, context, this);
        // Two columns match FontAdapter's cells, which are half the screen width.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.VERTICAL);
        list.setLayoutManager(layoutManager);
        list.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        assets =  getActivity().getAssets();
        try {
            // If listing fails, the exception is only printed and fontNames stays null.
            fontNames  = assets.list("font_text");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
