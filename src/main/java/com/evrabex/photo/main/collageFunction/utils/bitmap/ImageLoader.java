package com.evrabex.photo.main.collageFunction.utils.bitmap;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evrabex.photo.g.BitmapUtil;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads pictures no larger than maxSize on their longer side (a maxSize of 0 or less keeps the
 * picture's own size). Each load returns null when the picture can't be read.
 */
public class ImageLoader {
    public static Bitmap loadBitmap(String path, int maxSize) {
        return loadFileBitmap(path, maxSize);
    }

    public static Bitmap loadFileBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxSize > 0) {
            // Bounds first, so a large picture is decoded already subsampled.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            options.inSampleSize = BitmapUtil.calculateSampleSize(options, maxSize, maxSize);
            options.inJustDecodeBounds = false;
        }
        return scaleDown(BitmapFactory.decodeFile(path, options), maxSize);
    }

    public static Bitmap loadAssetBitmap(Context context, String path, int maxSize) {
        try (InputStream stream = context.getAssets().open(path)) {
            return scaleDown(BitmapFactory.decodeStream(stream), maxSize);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Bitmap scaleDown(Bitmap bitmap, int maxSize) {
        if (bitmap == null || maxSize <= 0 || Math.max(bitmap.getWidth(), bitmap.getHeight()) <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / Math.max(bitmap.getWidth(), bitmap.getHeight());
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)), Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        bitmap.recycle();
        return scaled;
    }

    /**
     * Shows the interstitial when one has loaded and calls onFinished once it is closed; without a
     * loaded ad, onFinished runs at once.
     */
    public static void showInterstitial(final ImageLoadCallback callback, final InterstitialAd interstitialAd, Activity activity, String placement) {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    callback.onFinished();
                }
            });
            interstitialAd.show();
            return;
        }
        callback.onFinished();
    }

    public interface ImageLoadCallback {
        void onFinished();
    }
}
