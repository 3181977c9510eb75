/*
 * One page of the sticker picker: it lists every file in the stickers subfolder named by its
 * folder as a FrameItem and shows them in a two-row grid that scrolls sideways. The folder arrives
 * through the fragment arguments and is read in loadData, so loadData must run before setupViews
 * builds the paths. If the hosting activity implements CollageListener, onAttach captures it and
 * it is passed to StickerItemAdapter to receive taps.
 */
package com.evrabex.photo.main.selector.sticker;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.collageFunction.sticker.CollageListener;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class StickerPageFragment extends BaseFragment {

    private String folder;
    private boolean selectable;

    private RecyclerView list;
    private StickerItemAdapter adapter;

    private CollageListener host;

    public StickerPageFragment() {
    }

    public static StickerPageFragment newInstance(String folder) {
        StickerPageFragment fragment = new StickerPageFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        fragment.selectable = false;
        return fragment;
    }

    /**
     * Same as the one-argument factory except that selectable takes the given value. selectable is
     * held in a field, not in the arguments.
     */
    public static StickerPageFragment newInstance(String folder, boolean selectable) {
        StickerPageFragment fragment = new StickerPageFragment();
        Bundle args = new Bundle();
        args.putString("folder", folder);
        fragment.setArguments(args);
        fragment.selectable = selectable;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_frame;
    }

    @Override
    protected void loadData() {
        // The folder is kept in the arguments, which outlive a recreated fragment.
        folder = getArguments().getString("folder");
    }

    @Override
    protected void onReady() {
    }

    @Override
    protected void setupViews(View root) {
        List<FrameItem> items = new ArrayList<>();
        try {
            for (String item : getActivity().getAssets().list("stickers/" + folder)) {
                items.add(new FrameItem(-1, "stickers/" + folder + "/" + item));
            }
        } catch (IOException e) {
            // A failed listing leaves items empty, so the page shows no stickers.
            e.printStackTrace();

        }

        // host is read here, so onAttach must already have run. A null host makes taps do nothing.
        adapter = new StickerItemAdapter(items, context, folder, host);
        list = (RecyclerView) root.findViewById(R.id.rcv_data);
        // The list is as tall as getPagerHeight(), so StickerItemAdapter's two rows of half
        // that height fill it. For example, 300 px holds two 150 px rows.
        list.getLayoutParams().height = ScreenSize.getPagerHeight();
        // With horizontal orientation, the span count of 2 gives two rows, not two columns.
        GridLayoutManager layoutManager = new GridLayoutManager(context, 2);
        layoutManager.setOrientation(GridLayoutManager.HORIZONTAL);

        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);
        list.setAdapter(adapter);

    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            host = (CollageListener) context;
        } catch (ClassCastException e) {
            // host does not listen for selections; clicks are then ignored
        }
    }
}
