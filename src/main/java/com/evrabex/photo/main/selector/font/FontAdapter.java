/*
 * Shows each font file name from an array as a grid cell whose label is drawn in that same font,
 * and reports taps by position. createHolder sizes every cell to half the screen width. bindHolder
 * strips the extension for the label and loads the typeface from the font_text asset folder.
 * Clicks go straight to the ItemClickListener passed in, which receives the adapter position and
 * looks the name up in its own copy of the array.
 */
package com.evrabex.photo.main.selector.font;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.AppController;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.listener.ItemClickListener;

public class FontAdapter extends RecyclerView.Adapter {

    /**
     * Names as listed in the font_text assets folder. The adapter and its listener index the same
     * array, so their positions line up.
     */
    private String[] fontNames;
    private ItemClickListener itemListener;

    public FontAdapter(String[] fontNames, Context context, ItemClickListener itemListener) {
        this.fontNames = fontNames;
        this.itemListener = itemListener;
    }

    /**
     * Builds a new Typeface from the application's assets on every call, so each bind reads the
     * font file from font_text/ followed by the asset name.
     */
    private Typeface loadTypeface(String assetName) {
        return Typeface.createFromAsset(AppController.getInstance().getAssets(), "font_text/" + assetName);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((FontHolder) holder, position);
    }

    public FontHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_font, parent, false);
        // Each item is half the screen width wide, one of the list's two columns: on a 1080 px wide
        // screen each cell is 540 px wide.
        view.getLayoutParams().width = ScreenSize.screenWidth / 2;
        return new FontHolder(view);
    }

    public void bindHolder(FontHolder holder, int position) {
        // String.replace removes every ".ttf" in the name, so "Title.ttf" is shown as "Title".
        holder.nameView.setText(fontNames[position].replace(".ttf",""));
        holder.nameView.setTypeface(loadTypeface(fontNames[position]));
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    class FontHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private LinearLayout itemLayout;

        public FontHolder(View itemView) {
            super(itemView);

            nameView = (TextView) itemView.findViewById(R.id.text);
            itemLayout = (LinearLayout) itemView.findViewById(R.id.layout_item);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemListener.onItemSelected(getAdapterPosition());
                }
            });

        }
    }
}
