/*
 * Draws the tab row of sticker folder thumbnails, one cell per thumbnail path, and can highlight
 * one cell as selected. The cells share one LayoutParams sized from the tab height. bindHolder
 * loads the image through BitmapUtil and paints the background: the light primary colour for the
 * selected position and transparent for the rest. Taps are passed as positions to the
 * ItemClickListener.
 */
package com.evrabex.photo.main.selector.sticker;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import anniversary.picture.frames.R;

import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.listener.ItemClickListener;
import com.evrabex.photo.g.BitmapUtil;

public class StickerAdapter extends RecyclerView.Adapter {

    private String[] stickerNames;
    private ItemClickListener listener;
    private Context context;

    /**
     * -1 means nothing is highlighted yet.
     */
    private int selectedPosition = -1;
    private LinearLayout.LayoutParams itemParams;

    public StickerAdapter(String[] stickerNames, Context context, ItemClickListener listener) {
        this.stickerNames = stickerNames;
        this.context = context;
        this.listener = listener;
        // Cells are getTabHeight() tall and 1.3 times as wide, truncated to an int, so a 100 px
        // tab gives a 130 by 100 px cell.
        itemParams = new LinearLayout.LayoutParams(
                (int)(ScreenSize.getTabHeight() * 1.3),
                ScreenSize.getTabHeight());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerHolder) holder, position);
    }

    public StickerHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        view.setLayoutParams(itemParams);
        return new StickerHolder(view);
    }

    // Redraws the previously highlighted item and highlights the new one
    public void setSelectedPosition(int position) {
        // The old item is only marked for redraw here. Its later bind sees the new
        // selectedPosition set below and clears its background. A negative position leaves
        // selectedPosition unchanged.
        if (selectedPosition >= 0) {
            notifyItemChanged(selectedPosition);
        }

        if (position >= 0) {
            selectedPosition = position;
            notifyItemChanged(selectedPosition);
        }
    }

    public void bindHolder(StickerHolder holder, int position) {
        BitmapUtil.loadAssetWithPlaceholder(holder.imageView, stickerNames[position], false);
        // Both branches set a colour, so a recycled view never keeps the highlight of the position
        // it showed before.
        holder.imageView.setBackgroundColor(ContextCompat.getColor(context, position == selectedPosition ?
                R.color.lightColorPrimary : R.color.transparent));
    }

    @Override
    public int getItemCount() {
        return stickerNames.length;
    }

    class StickerHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        public StickerHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.img);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(getAdapterPosition());
                }
            });

        }
    }
}
