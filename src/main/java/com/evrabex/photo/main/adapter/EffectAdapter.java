/*
 * Shows effect thumbnails as square ImageViews built in code. The selected one's background uses
 * selectedColorId and all others use colorId. Free positions move the selection on a tap; later
 * ones do so only once EffectResources.premiumUnlocked is true. The ThresholdListener still hears
 * every tap, locked or not. setSelectedPosition redraws just the old and new rows rather than the
 * whole list.
 */
package com.evrabex.photo.main.adapter;

import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.evrabex.photo.main.collageFunction.effect.EffectResources;

/**
 * A row of effect thumbnails. A tap selects the item, unless it is locked, and tells the
 * ThresholdListener.
 */
public class EffectAdapter extends RecyclerView.Adapter<EffectAdapter.ThumbHolder> {
    /**
     * "None" and the first two effects are free; the rest need the premium unlock.
     */
    public int lastFreePosition = 2;

    private final int[] thumbIds;
    private final ThresholdListener thresholdListener;
    private final int colorId;
    private final int selectedColorId;
    private final int thumbSize;
    private ValueListener valueListener;
    /**
     * Starts at 0, the "none" item, until a tap or setSelectedPosition moves it.
     */
    private int selectedPosition;

    public EffectAdapter(int[] thumbIds, ThresholdListener thresholdListener, int colorId, int selectedColorId, int maxAlpha, int thumbSize) {
        this.thumbIds = thumbIds;
        this.thresholdListener = thresholdListener;
        this.colorId = colorId;
        this.selectedColorId = selectedColorId;
        this.thumbSize = thumbSize;
    }

    public void setValueListener(ValueListener valueListener) {
        this.valueListener = valueListener;
    }

    public void setSelectedPosition(int position) {
        // Both rows are redrawn: the old one loses its highlight and the new one gains it. When
        // they are the same row, it is simply redrawn twice.
        int previous = selectedPosition;
        selectedPosition = position;
        notifyItemChanged(previous);
        notifyItemChanged(position);
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public ThumbHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView view = new ImageView(parent.getContext());
        view.setLayoutParams(new RecyclerView.LayoutParams(thumbSize, thumbSize));
        // Padding is a twelfth of the side. For example, a 180 px thumb gets 15 px on each side,
        // and the background colour shows in that border as the selection mark.
        view.setPadding(thumbSize / 12, thumbSize / 12, thumbSize / 12, thumbSize / 12);
        view.setScaleType(ImageView.ScaleType.CENTER_CROP);
        return new ThumbHolder(view);
    }

    @Override
    public void onBindViewHolder(ThumbHolder holder, int position) {
        ImageView view = (ImageView) holder.itemView;
        view.setImageResource(thumbIds[position]);
        // The colour is chosen again on every bind, so a recycled view never keeps an old
        // highlight.
        view.setBackgroundColor(ContextCompat.getColor(view.getContext(), position == selectedPosition ? selectedColorId : colorId));
    }

    @Override
    public int getItemCount() {
        return thumbIds.length;
    }

    class ThumbHolder extends RecyclerView.ViewHolder {
        ThumbHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    // A locked pick leaves the selection where it was.
                    if (position <= lastFreePosition || EffectResources.premiumUnlocked) {
                        // For example, with lastFreePosition 2, positions 0 to 2 select at any
                        // time, and 3 onward select only once premiumUnlocked is true.
                        setSelectedPosition(position);
                    }
                    // Called after any selection change and also for locked taps, so the listener
                    // sees every tap.
                    thresholdListener.onItemSelected(position);
                }
            });
        }
    }

    /**
     * Told each tap's position, whether or not the selection moved.
     */
    public interface ThresholdListener {
        void onItemSelected(int index);
    }

    public interface ValueListener {
        void onValueChanged(int index);
    }
}
