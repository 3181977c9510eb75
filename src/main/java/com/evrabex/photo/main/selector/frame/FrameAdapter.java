/*
 * Shows frame images from the frames assets folder as a single row of square thumbnails and
 * reports taps by position to an ItemClickListener. Every item view gets the same square
 * LayoutParams, built once in the constructor. bindHolder hands the bare file name to BitmapUtil,
 * which loads the picture into the holder's ImageView.
 */
package com.evrabex.photo.main.selector.frame;

import android.content.Context;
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

public class FrameAdapter extends RecyclerView.Adapter {
    public static int VIEW_TYPE_ONE = 1;
    public static int VIEW_TYPE_TWO = 2;
    public static int VIEW_TYPE_THREE = 3;

    private String[] frameNames;
    private ItemClickListener listener;
    private Context context;

    private LinearLayout.LayoutParams itemParams;

    public FrameAdapter(String[] frameNames, Context context, ItemClickListener listener) {
        this.frameNames = frameNames;
        this.context = context;
        this.listener = listener;

        // One LayoutParams object, getThumbWidth() by getThumbWidth(), is shared by every item
        // view, so changing it changes all of them.
        itemParams = new LinearLayout.LayoutParams(ScreenSize.getThumbWidth(), ScreenSize.getThumbWidth());

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FrameHolder) holder, position);
    }

    public FrameHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frame, parent, false);
        // Replacing the inflated params makes the cell square whatever size the item_frame layout
        // declares.
        view.setLayoutParams(itemParams);
        return new FrameHolder(view);
    }

    public void bindHolder(FrameHolder holder, int position) {
        // Only the name from the frames listing is passed, not a full asset path.
        BitmapUtil.showAssetImage(holder.frameView, frameNames[position]);
    }

    @Override
    public int getItemCount() {
        return frameNames.length;
    }

    class FrameHolder extends RecyclerView.ViewHolder {

        private ImageView frameView;
        private LinearLayout itemLayout;

        public FrameHolder(View itemView) {
            super(itemView);

            frameView = (ImageView)itemView.findViewById(R.id.img);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, so it reflects inserts or removals made
                    // since the holder was bound.
                    listener.onItemSelected(getAdapterPosition());
                }
            });

        }
    }
}
