/*
 * Builds the sticker picker: a ViewPager with one StickerPageFragment per folder under stickers,
 * plus a horizontal tab row showing one thumbnail per folder. Tapping a tab turns the pager to the
 * same index. This works because the pages and the thumbnails are both built from stickerDirs in
 * the same order. loadData must fill stickerDirs and stickerThumbs before setupViews reads them.
 */
package com.evrabex.photo.main.selector.sticker;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.listener.ItemClickListener;
import com.evrabex.photo.main.adapter.ViewPagerAdapter;
import com.evrabex.photo.g.AppUtils;

import java.io.IOException;

public class StickerFragment extends BaseFragment implements ItemClickListener {
    /**
     * Folder names under stickers. Index i is both page i and tab i.
     */
    private String[] stickerDirs;
    /**
     * Asset path of the first file in each folder, parallel to stickerDirs.
     */
    private String[] stickerThumbs;

    private RecyclerView list;
    private StickerAdapter stickerAdapter;

    private ViewPager pager;
    private ViewPagerAdapter pagerAdapter;

    public StickerFragment() {
    }

    public static StickerFragment newInstance() {
       return new StickerFragment();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_sticker;
    }

    @Override
    protected void onReady() {

    }

    @Override
    public void onItemSelected(int position) {
        // The tab position is used directly as the page index.
        pager.setCurrentItem(position);

    }

    @Override
    protected void setupViews(View root) {
        // Uses the child fragment manager, so the pages belong to this fragment rather than to the
        // activity.
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
        pager = (ViewPager) root.findViewById(R.id.view_pagger);
        // The pager gets the same getPagerHeight() height as each page's list. The tab row
        // gets getTabHeight(), which matches StickerAdapter's item height.
        pager.getLayoutParams().height = ScreenSize.getPagerHeight();
        for(int i = 0; i < stickerDirs.length; i++) {
            pagerAdapter.addFragment(StickerPageFragment.newInstance(stickerDirs[i]));
        }

        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(0);

        list = (RecyclerView) root.findViewById(R.id.rcv_data);
        list.getLayoutParams().height = ScreenSize.getTabHeight();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        list.setLayoutManager(layoutManager);
        list.setHasFixedSize(true);

        stickerAdapter = new StickerAdapter(stickerThumbs, context, this);
        list.setAdapter(stickerAdapter);
    }

    @Override
    protected void loadData() {
        try {
            stickerDirs  = getActivity().getAssets().list("stickers");
        } catch (IOException e) {
            e.printStackTrace();
            AppUtils.showMessage(context, "Không load được sticker");
        }

        // the first sticker of each folder serves as its thumbnail
        if (stickerDirs != null && stickerDirs.length > 0){
            // This runs only when the listing succeeded and found at least one folder. Otherwise
            // stickerThumbs stays null.
            stickerThumbs = new String[stickerDirs.length];
            for(int i = 0; i < stickerDirs.length; i++) {
                try {
                    String[] stickers = getActivity().getAssets().list("stickers/" + stickerDirs[i]);
                    // A folder "hearts" whose first listed file is "h1.png" gives
                    // "stickers/hearts/h1.png". Which file comes first is whatever order
                    // AssetManager.list returns.
                    stickerThumbs[i] = "stickers/" + stickerDirs[i] + "/" + stickers[0];
                } catch (IOException e) {
                    // A folder that cannot be listed leaves a null entry in stickerThumbs.
                    e.printStackTrace();
                }
            }
        }



    }


}
