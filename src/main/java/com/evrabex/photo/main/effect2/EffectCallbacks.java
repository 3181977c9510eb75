/*
 * Shows the effect panel that EffectFragment builds, with a preview of the latest render, and
 * reports Apply or Cancel to an EffectFragmentListener. setSource gives the panel a bitmap and its
 * params. Each bitmap the inherited render callback delivers becomes both the result and the
 * preview. Params that arrive while effectParams is still null wait in pendingParams until onReady
 * hands them on. The host has to set its listener before Apply or Cancel is tapped.
 */
package com.evrabex.photo.main.effect2;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.collageFunction.effect.EffectParams;
import com.evrabex.photo.main.collageFunction.effect.EffectResources;

/**
 * The effect panel the frame editor shows over the photo: a preview of the render, the effect
 * controls, and Apply / Cancel for the whole panel.
 */
public class EffectCallbacks extends EffectFragment implements EffectResources.ReadyListener, EffectResources.LoadListener {
    private EffectFragmentListener listener;
    private EffectParams pendingParams;
    /**
     * The last render. It is null from setSource until the next render arrives, so Apply can hand
     * over null.
     */
    private Bitmap result;

    public EffectCallbacks() {
        setNavigationVisible(true);
        // Registering itself makes the panel call onReady and onLoadRequested below.
        readyListener = this;
        loadListener = this;
        setBitmapCallback(new BitmapCallback() {
            @Override
            public void onBitmapReady(Bitmap bitmap) {
                result = bitmap;
                showPreview(bitmap);
            }
        });
    }

    /**
     * Before the panel is ready the params wait for onReady.
     */
    public void setSource(Bitmap bitmap, EffectParams params) {
        setSourceBitmap(bitmap);
        result = null;
        showPreview(bitmap);
        // A null effectParams is taken to mean the panel is not ready yet, so the params are held
        // back instead of applied.
        if (effectParams == null) {
            pendingParams = params;
        } else {
            setEffectParams(params);
        }
    }

    private void showPreview(Bitmap bitmap) {
        // Before the fragment has a view there is nothing to draw into, so the preview is skipped.
        if (getView() != null) {
            ((ImageView) getView().findViewById(R.id.image_effect_preview)).setImageBitmap(bitmap);
        }
    }

    public void setEffectFragmentListener(EffectFragmentListener listener) {
        this.listener = listener;
    }

    public boolean handleBackPressed() {
        return handleBack();
    }

    public void myClickHandler(View view) {
        int id = view.getId();
        if (id == R.id.button_effect_apply) {
            listener.onApply(result, effectParams);
        } else if (id == R.id.button_effect_cancel) {
            listener.onCancel();
        } else {
            // Any other control goes to the int overload.
            myClickHandler(id);
        }
    }

    @Override
    public void onReady() {
        if (pendingParams != null) {
            setEffectParams(pendingParams);
            pendingParams = null;
        }
    }

    @Override
    public void onLoadRequested() {
        Toast.makeText(context, R.string.effect_locked, Toast.LENGTH_SHORT).show();
    }

    public interface EffectFragmentListener {
        void onCancel();

        void onApply(Bitmap bitmap, EffectParams params);
    }

    public interface ProgressListener {
    }

    public interface ChangeListener {
        void onPageChanged(int page);
    }
}
