package com.evrabex.photo.main.selector.sticker;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import anniversary.picture.frames.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.collageFunction.sticker.CollageListener;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;

import java.util.List;

public class StickerItemAdapter extends RecyclerView.Adapter {


    private List<FrameItem> items;
    private String folder;
    private Context context;


    private LinearLayout.LayoutParams itemParams;

    private CollageListener listener;

    public StickerItemAdapter(List<FrameItem> items, Context context,
                              String folder, CollageListener listener) {
        this.items = items;
        this.folder = folder;
        this.context = context;
        this.listener = listener;

        // The height is half of getPagerHeight(), using integer division, because
        // StickerPageFragment lays two rows into a list that tall. The width is 1.3 times that
        // height. A value of 301 gives 150 px tall and 195 px wide.
        itemParams = new LinearLayout.LayoutParams(
                (int)(ScreenSize.getPagerHeight() / 2 * 1.3),
                ScreenSize.getPagerHeight() / 2);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((StickerItemHolder) holder, position);
    }

    public StickerItemHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_sticker, parent, false);
        view.setLayoutParams(itemParams);
        return new StickerItemHolder(view);
    }

    public void bindHolder(StickerItemHolder holder, int position) {
        RequestCreator request = Picasso.with(context).load("file:///android_asset/" + items.get(position).assetPath);

        // Tagging with the context lets every request from that context be paused or cancelled
        // together. If a load fails, the cell shows the place_holder_even colour.
        request.tag(context).error(R.color.place_holder_even);

        // into() starts the load. Picasso also cancels any earlier request for the same ImageView,
        // so a recycled cell does not end up showing a previous sticker.
        request.into(holder.imageView);
    }

    @Override
    public int getItemCount() {
        return items.size();

    }

    class StickerItemHolder  extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private LinearLayout itemLayout;

        public StickerItemHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.img);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is null when the host activity does not implement
                    // CollageListener, and taps then do nothing.
                    if (listener != null) {
                        int pos = getAdapterPosition();
                        listener.addStickerView(items.get(pos), pos);
                    }
                }
            });

        }
    }
}
