/*
 * Lists FrameItem drawables in a row using the given item layout. Taps are forwarded with the item
 * and its position, and the adapter never changes its own selectedIndex on a tap. Whoever calls
 * setSelectedIndex causes the whole list to be rebound. When selectable is set, that item's
 * background turns red_main and every other row is transparent.
 */
package com.evrabex.photo.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.collageFunction.sticker.FrameItem;

import java.util.List;

/**
 * A row of pattern thumbnails. A tap only tells the listener; the selection moves when the
 * listener calls setSelectedIndex, and a selectable adapter marks that item.
 */
public class FrameAdapter extends RecyclerView.Adapter<FrameAdapter.PatternHolder> {
    private List<FrameItem> items;
    private Context context;
    /**
     * Row layout inflated for each holder; it must contain an ImageView with id img.
     */
    private int layoutId;
    private boolean selectable;
    /**
     * -1 means no selection: no row matches it, so nothing is highlighted even when selectable.
     */
    private int selectedIndex = -1;
    private PatternSelectListener patternSelectListener;

    public FrameAdapter(List<FrameItem> items, Context context, int layoutId) {
        this.items = items;
        this.context = context;
        this.layoutId = layoutId;
    }

    /**
     * Every item here is a drawable on the device, so there is never a download icon to show.
     */
    public void setShowDownloadIcon(boolean showDownloadIcon) {
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public void setPatternSelectListener(PatternSelectListener patternSelectListener) {
        this.patternSelectListener = patternSelectListener;
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void setSelectedIndex(int selectedIndex) {
        this.selectedIndex = selectedIndex;
        // The whole list is rebound because the old index is not kept, so the adapter cannot
        // redraw just two rows.
        notifyDataSetChanged();
    }

    public FrameItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public PatternHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new PatternHolder(LayoutInflater.from(context).inflate(layoutId, parent, false));
    }

    @Override
    public void onBindViewHolder(PatternHolder holder, int position) {
        holder.imageView.setImageResource(items.get(position).resId);
        // Both conditions are needed: a non-selectable adapter shows no highlight, even at
        // selectedIndex.
        boolean selected = selectable && position == selectedIndex;
        // Set on every bind so recycled rows drop an old highlight.
        holder.itemView.setBackgroundColor(ContextCompat.getColor(context, selected ? R.color.red_main : R.color.transparent));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    class PatternHolder extends RecyclerView.ViewHolder {
        private ImageView imageView;

        PatternHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.img);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // NO_POSITION comes back for a row whose position is no longer known, such as
                    // one being removed. Such taps are dropped, as are taps made while no listener
                    // is set.
                    if (patternSelectListener != null && position != RecyclerView.NO_POSITION) {
                        patternSelectListener.onPatternSelected(items.get(position), position);
                    }
                }
            });
        }
    }

    public interface PatternSelectListener {
        void onPatternSelected(FrameItem item, int position);
    }
}
