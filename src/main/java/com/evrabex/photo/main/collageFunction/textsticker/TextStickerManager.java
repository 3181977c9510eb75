package com.evrabex.photo.main.collageFunction.textsticker;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.collageFunction.sticker.StickerSelector;

import java.util.ArrayList;

/**
 * Text stickers: the editor panel that makes them, their drawing, and keeping them across a
 * recreation of the activity.
 */
public class TextStickerManager {
    private static final String EDITOR_TAG = "text_editor";
    private static final String KEY_TEXTS = "text_stickers";
    private static final int TEXT_COLOR = 0xFFE53935;

    /**
     * Opens the editor in textContainerId; its text joins container as a text sticker.
     */
    public void addText(FragmentActivity activity, ViewGroup container, int textContainerId) {
        TextEditorFragment editor = new TextEditorFragment();
        editor.container = container;
        activity.getSupportFragmentManager().beginTransaction().add(textContainerId, editor, EDITOR_TAG).commitAllowingStateLoss();
    }

    /**
     * An editor left open when the activity was recreated adds its text to the new container.
     */
    public void reattach(FragmentActivity activity, ViewGroup container, int textContainerId) {
        TextEditorFragment editor = (TextEditorFragment) activity.getSupportFragmentManager().findFragmentByTag(EDITOR_TAG);
        if (editor != null) {
            editor.container = container;
        }
    }

    public boolean handleBackPressed(FragmentActivity activity) {
        return closeEditor(activity);
    }

    /**
     * true when an open editor was closed; its text is dropped.
     */
    public boolean closeEditor(FragmentActivity activity) {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment editor = fragmentManager.findFragmentByTag(EDITOR_TAG);
        if (editor == null) {
            return false;
        }
        fragmentManager.beginTransaction().remove(editor).commitNowAllowingStateLoss();
        return true;
    }

    /**
     * true when a text sticker was selected; it is deselected.
     */
    public static boolean clearSelection(ViewGroup container) {
        return DecorateView.clearSelection(container, TextDecorateView.class);
    }

    /**
     * Writes every text sticker of container under key (null: the default key).
     */
    public void saveInstanceState(Bundle bundle, ViewGroup container, String key) {
        ArrayList<Bundle> texts = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof TextDecorateView) {
                TextStickerData data = ((TextDecorateView) container.getChildAt(i)).getTextData();
                Bundle text = new Bundle();
                text.putString("text", data.text);
                text.putFloatArray("position", new float[]{data.xPos, data.yPos});
                float[] values = new float[9];
                data.getMatrix().getValues(values);
                text.putFloatArray("matrix", values);
                texts.add(text);
            }
        }
        bundle.putParcelableArrayList(key != null ? key : KEY_TEXTS, texts);
    }

    public void restoreInstanceState(FragmentActivity activity, Bundle bundle, ViewGroup container, int textContainerId, String key) {
        ArrayList<Bundle> texts = bundle.getParcelableArrayList(key != null ? key : KEY_TEXTS);
        if (texts == null) {
            return;
        }
        for (Bundle text : texts) {
            float[] position = text.getFloatArray("position");
            TextStickerData data = new TextStickerData(text.getString("text"), position[0], position[1]);
            data.getMatrix().setValues(text.getFloatArray("matrix"));
            addTextView(activity, container, data);
        }
    }

    private static void addTextView(FragmentActivity activity, ViewGroup container, TextStickerData data) {
        TextDecorateView view = new TextDecorateView(activity, data);
        view.setTextAndStickerSelectedListner(StickerSelector.createSelectionListener(container));
        container.addView(view);
    }

    /**
     * Draws the text in its own coordinates; its size follows the screen width.
     */
    public static void drawText(Canvas canvas, TextStickerData data, int screenWidth) {
        canvas.drawText(data.text, data.xPos, data.yPos, textPaint(screenWidth));
    }

    static Paint textPaint(int screenWidth) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(screenWidth / 10f);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(TEXT_COLOR);
        return paint;
    }

    /**
     * The text editor panel: done turns the typed text into a text sticker in the middle of the
     * screen and closes the panel.
     */
    public static class TextEditorFragment extends BaseFragment {
        ViewGroup container;

        @Override
        protected int getLayoutId() {
            return R.layout.fragment_text_editor;
        }

        @Override
        protected void setupViews(View root) {
            final EditText input = (EditText) root.findViewById(R.id.edit_text_sticker);
            root.findViewById(R.id.button_text_done).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String text = input.getText().toString().trim();
                    if (!text.isEmpty() && container != null) {
                        addTextView(getActivity(), container, new TextStickerData(text, ScreenSize.screenWidth / 2f, ScreenSize.screenHeight / 2f));
                    }
                    getFragmentManager().beginTransaction().remove(TextEditorFragment.this).commitNowAllowingStateLoss();
                }
            });
        }

        @Override
        protected void onReady() {
        }
    }
}
