/*
 * Lists the frames assets folder into a horizontal strip. A tap makes that frame current by
 * writing AppSettings.frameName and sending an ACTION_CHANGE_FRAME broadcast. loadData fills
 * frameNames before setupViews hands that array to the adapter.
 */
package com.evrabex.photo.main.selector.frame;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.listener.ItemClickListener;
import com.evrabex.photo.g.AppUtils;

import java.io.IOException;

public class FrameListFragment extends BaseFragment implements ItemClickListener {

    private String [] frameNames;

    private RecyclerView list;
    private FrameAdapter adapter;

    public FrameListFragment() {
    }

    public static FrameListFragment newInstance() {
       return new FrameListFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_list_frame;
    }

    @Override
    public void onItemSelected(int position) {
        // Tapping the frame already in use sends nothing. While frameName is still null, equals
        // returns false, so the first tap always broadcasts.
        if (!frameNames[position].equals(AppSettings.frameName)) {
            AppSettings.frameName = frameNames[position];
            getActivity().sendBroadcast(new Intent("ACTION_CHANGE_FRAME"));
        }

    }

    @Override
    protected void onReady() {

    }

    @Override
    protected void setupViews(View root) {
        list = (RecyclerView) root.findViewById(R.id.rcv_data);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        // Tells RecyclerView that changes to the items do not change the strip's own size.
        list.setHasFixedSize(true);

        adapter = new FrameAdapter(frameNames, context, this);
        list.setAdapter(adapter);
    }

    @Override
    protected void loadData() {
        try {
            frameNames = getActivity().getAssets().list("frames");
        } catch (IOException e) {
            e.printStackTrace();
            // On failure a message is shown through AppUtils and frameNames stays null.
            AppUtils.showMessage(context, "Không load được frames");
        }
    }


}
