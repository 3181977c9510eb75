/*
 * Loads and resizes bitmaps for the editor and lists the images it can show: bundled frames,
 * gallery files, assets loaded through Picasso and content Uris. For a content Uri, loadBitmapInto
 * or loadBitmapWithScale configure and execute an ImageLoadTask, and doInBackground decodes the
 * stream off the UI thread. compressAndScale then re-encodes it as JPEG and decodes it again with
 * a power-of-two sample size from calculateSampleSize, and for a nonzero scale type scaleBitmap
 * sets the exact size. onPostExecute puts the result into the ImageView on the UI thread and
 * reports through the callbacks.
 */
package com.evrabex.photo.g;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.evrabex.photo.AppController;
import com.evrabex.photo.b.FrameList;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.listener.BitmapCallback;
import com.evrabex.photo.listener.BitmapCallback2;
import com.evrabex.photo.f.ImageItem;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class BitmapUtil {
    private static final String logTag = "c";

    public interface OnCompleteListener {
        void onComplete();
    }

    /**
     * Doubles the sample size while both halved sides divided by it still exceed the request, so
     * whenever it returns more than 1, both sides divided by it stay larger than requested.
     * Example: 4000 x 3000 with a 1000 x 1000 request gives halves 2000 x 1500; at 1 both exceed,
     * at 2 the width of 1000 no longer does, so the result is 2. An image already within both
     * bounds gives 1.
     */
    public static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            for (; halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth; inSampleSize *= 2) {
            }
        }
        return inSampleSize;
    }

    /**
     * Returns null when the asset cannot be opened; try-with-resources closes the stream on both
     * paths.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager assets = context.getAssets();
        Bitmap bitmap = null;
        try (InputStream in = assets.open(fileName)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

    public static Bitmap compressAndScale(Bitmap bitmap, String format, int reqWidth, int reqHeight) {
        // Any format other than exactly "jpg" is encoded as PNG.
        Bitmap.CompressFormat compressFormat = format.equals("jpg") ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Encodes the whole bitmap at quality 100 into memory so it can be decoded again with a
        // sample size; with JPEG any transparency is lost.
        bitmap.compress(compressFormat, 100, byteArrayOutputStream);
        byte[] bytes = byteArrayOutputStream.toByteArray();
        // This bounds-only pass returns no bitmap; it only fills outWidth and outHeight, which
        // calculateSampleSize reads.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
    }

    /**
     * Decodes the drawable at full size and repeats it in both directions wherever the shader
     * fills an area larger than the image.
     */
    public static Shader createTileShader(int resId) {
        return new BitmapShader(BitmapFactory.decodeResource(AppController.getInstance().getResources(), resId), Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    }

    /**
     * Builds a new list on each call, holding each frame's resource id in FrameList order.
     */
    public static ArrayList<ImageItem> getFrameItems() {
        ArrayList<ImageItem> arrayList = new ArrayList<>();
        if (FrameList.frames != null) {
            for (FrameItem frameItem : FrameList.frames) {
                arrayList.add(new ImageItem(frameItem.resId));
            }
        }
        return arrayList;
    }

    /**
     * Lists every image row the external MediaStore returns, in the provider's default order since
     * no sort is given, and keeps only the DATA column as a file path string.
     */
    public static ArrayList<ImageItem> getGalleryImages(Activity activity) {
        ArrayList<ImageItem> images = new ArrayList<>();
        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
        int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.getColumnIndexOrThrow(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        while (cursor.moveToNext()) {
            images.add(new ImageItem(cursor.getString(dataColumn)));
        }
        cursor.close();
        return images;
    }

    /**
     * The picked image comes back to the fragment's onActivityResult with the same requestCode.
     */
    public static void pickImage(Fragment fragment, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        fragment.startActivityForResult(intent, requestCode);
    }

    /**
     * With scaleType 0 the result is only subsampled toward a 300 x 300 bound; types 2 and 3 also
     * go through scaleBitmap, against width and height or, when width is 0, against the default
     * frame size.
     */
    public static void loadBitmapInto(ImageView imageView, Uri uri, int scaleType, int width, int height, BitmapCallback bitmapCallback) {
        new ImageLoadTask().setTarget(imageView, scaleType, width, height).setCallback(bitmapCallback).execute(uri);
    }

    public static void loadBitmapWithScale(ImageView imageView, Uri uri, int scaleType, int width, int height, BitmapCallback bitmapCallback, BitmapCallback2 bitmapCallback2) {
        new ImageLoadTask().setTarget(imageView, scaleType, width, height).setCallback(bitmapCallback).setScaleCallback(bitmapCallback2).execute(uri);
    }

    public static void showAssetImage(ImageView imageView, String assetPath) {
        loadAssetWithPlaceholder(imageView, "frames/" + assetPath, true);
    }

    /**
     * The tag is the view's Context, the key Picasso uses to pause, resume or cancel requests as a
     * group; the error image is set whether or not a placeholder is requested.
     */
    public static void loadAssetWithPlaceholder(ImageView imageView, String assetPath, boolean withPlaceholder) {
        RequestCreator request = Picasso.with(imageView.getContext()).load("file:///android_asset/" + assetPath);
        if (withPlaceholder) {
            request.placeholder(R.color.place_holder_even);
        }
        request.tag(imageView.getContext()).error(R.color.place_holder_even);
        request.into(imageView);
    }

    // type 2 and 3 pick which side is fitted to the target size
    private static Bitmap scaleBitmap(Bitmap bitmap, int type, int targetWidth, int targetHeight) {
        float height = bitmap.getHeight();
        float width = bitmap.getWidth();
        Log.e("setScaledBitmap", height + " w = " + bitmap.getWidth());
        // Takes the upscale branch when either side is below the target; otherwise both sides are
        // at least the target. In every case type 2 gives a size that covers the target with one
        // side equal to it, type 3 gives one that fits inside with one side equal, both keep the
        // aspect ratio, and any other type keeps the original size.
        if (bitmap.getWidth() < targetWidth || bitmap.getHeight() < targetHeight) {
            int bitmapWidth = bitmap.getWidth();
            float scaleHeight = 1.0F;
            float scaleWidth;
            String message;
            // Width at least the target, height below it. Example: 1200 x 500 into 1000 x 1000
            // gives 2400 x 1000 for type 2 and 1000 x 416 for type 3.
            if (bitmapWidth >= targetWidth && bitmap.getHeight() <= targetHeight) {
                if (type == 2) {
                    height = targetHeight;
                    scaleHeight = height / bitmap.getHeight();
                    width = bitmap.getWidth() * scaleHeight;
                    scaleWidth = 1.0F;
                } else if (type == 3) {
                    width = targetWidth;
                    scaleWidth = width / bitmap.getWidth();
                    height = bitmap.getHeight() * scaleWidth;
                } else {
                    scaleWidth = 1.0F;
                }
                message = "w lon hon, type ";
            } else {
                // This branch is reached only when both sides are below the target, so both ratios
                // exceed 1; type 2 uses the larger ratio and type 3 the smaller. Example: 500 x
                // 250 into 1000 x 1000 gives ratios 2 and 4, so 2000 x 1000 for type 2 and 1000 x
                // 500 for type 3.
                if (bitmap.getWidth() > targetWidth || bitmap.getHeight() < targetHeight) {
                    float targetW = targetWidth;
                    float ratioWidth = targetW / bitmap.getWidth();
                    float targetH = targetHeight;
                    float ratioHeight = targetH / bitmap.getHeight();
                    String message2;
                    if (ratioWidth > ratioHeight) {
                        if (type == 2) {
                            height = bitmap.getHeight() * ratioWidth;
                            width = targetW;
                        } else if (type == 3) {
                            width = bitmap.getWidth() * ratioHeight;
                            height = targetH;
                        }
                        message2 = "sw l\u1edbn h\u01a1n  ";
                    } else {
                        if (type == 2) {
                            width = bitmap.getWidth() * ratioHeight;
                            height = targetH;
                        } else if (type == 3) {
                            height = bitmap.getHeight() * ratioWidth;
                            width = targetW;
                        }
                        message2 = "sh l\u1edbn h\u01a1n h ";
                    }
                    Log.e("setScaledBitmap", message2 + height + " w " + width + " sh " + ratioHeight
                            + " sw " + ratioWidth + " ws " + targetWidth + " hs " + targetHeight);
                    Log.e("setScaledBitmap", "\u0111\u1ec1u nh\u1ecf h\u01a1n h " + height + " w " + width + " sh " + ratioHeight + " sw " + ratioWidth);
                    return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
                }
                // Width below the target, height at least the target: type 2 widens to the target
                // width, and type 3 shrinks to the target height.
                if (type == 2) {
                    width = targetWidth;
                    scaleWidth = width / bitmap.getWidth();
                    height = bitmap.getHeight() * scaleWidth;
                } else {
                    if (type == 3) {
                        height = targetHeight;
                        scaleHeight = height / bitmap.getHeight();
                        width = bitmap.getWidth() * scaleHeight;
                    }
                    scaleWidth = 1.0F;
                }
                message = "h l\u1edbn h\u01a1n , type ";
            }
            Log.e("setScaledBitmap", message + type + " h " + height + " w " + width + " sh "
                    + scaleHeight + " sw " + scaleWidth);
        } else {
            // Here the ratios are source over target, so dividing by the smaller ratio covers and
            // dividing by the larger one fits. Example: 2000 x 1000 into 1000 x 1000 gives ratios
            // 2 and 1, so type 2 keeps 2000 x 1000 and type 3 gives 1000 x 500.
            float bitmapWidth = bitmap.getWidth();
            float targetW = targetWidth;
            float ratioWidth = bitmapWidth / targetW;
            float bitmapHeight = bitmap.getHeight();
            float targetH = targetHeight;
            float ratioHeight = bitmapHeight / targetH;
            if (ratioWidth > ratioHeight) {
                if (type == 2) {
                    width = bitmap.getWidth() / ratioHeight;
                    height = targetH;
                } else if (type == 3) {
                    height = bitmap.getHeight() / ratioWidth;
                    width = targetW;
                }
            } else if (type != 2) {
                if (type == 3) {
                    width = bitmap.getWidth() / ratioHeight;
                    height = targetH;
                }
            } else {
                height = bitmap.getHeight() / ratioWidth;
                width = targetW;
            }
            Log.e("setScaledBitmap", "w v\u00e0 h \u0111\u1ec1u l\u1edbn h\u01a1n h " + height + " w " + width + " sh " + ratioHeight + " sw " + ratioWidth);
        }
        return Bitmap.createScaledBitmap(bitmap, (int) width, (int) height, true);
    }

    public static void resetAssetImage(ImageView imageView, String assetPath) {
    }

    /**
     * One task handles one Uri, and an AsyncTask instance can execute only once; setTarget must
     * run before execute, because doInBackground reads the Context taken from the target view.
     */
    public static class ImageLoadTask extends AsyncTask<Uri, Void, Bitmap> {
        private ImageView imageView;
        private Context context;
        private BitmapCallback callback;
        private BitmapCallback2 scaleCallback;
        private Uri uri;
        private int scaleType = 0;
        private boolean loaded = false;
        private OnCompleteListener onCompleteListener = null;
        private int targetWidth = 0;
        private int targetHeight = 0;

        @Override
        protected Bitmap doInBackground(Uri... uris) {
            Bitmap bitmap;
            uri = uris[0];
            // Catching Error as well means an OutOfMemoryError while decoding also ends in a null
            // result rather than an uncaught throw.
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            } catch (Exception | Error e) {
                e.printStackTrace();
                // onPostExecute reports the null result on the UI thread.
                return null;
            }
            // decodeStream returns null for data it cannot decode, and that case also ends in a
            // null result.
            if (bitmap != null) {
                if (scaleType != 0) {
                    int width;
                    int height;
                    // Only targetWidth chooses the bounds. When it is 0, screen-based sizes bound
                    // both the subsampling and the scaling.
                    if (targetWidth != 0) {
                        Log.e("setScaledBitmap", "w > 0 " + targetWidth + " h" + targetHeight);
                        width = targetWidth;
                        height = targetHeight;
                    } else {
                        width = ScreenSize.getDefaultFrameWidth();
                        height = ScreenSize.getDefaultFrameHeight();
                    }
                    // Subsampling first shrinks a large photo by a power of two without going
                    // below the bounds, and then scaleBitmap sets the exact size.
                    return scaleBitmap(compressAndScale(bitmap, "jpg", width, height), scaleType, width, height);
                }
                // Example: a 4000 x 3000 photo gets sample size 8 and comes back 500 x 375.
                return compressAndScale(bitmap, "jpg", 300, 300);
            }
            return null;
        }

        public ImageLoadTask setTarget(ImageView target, int type, int width, int height) {
            imageView = target;
            context = target.getContext();
            scaleType = type;
            targetWidth = width;
            targetHeight = height;
            return this;
        }

        public ImageLoadTask setCallback(BitmapCallback bitmapCallback) {
            callback = bitmapCallback;
            return this;
        }

        public ImageLoadTask setScaleCallback(BitmapCallback2 bitmapCallback2) {
            scaleCallback = bitmapCallback2;
            return this;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // On success only scaleCallback and onCompleteListener are told. callback.onLoaded
            // runs only for a null result, so it signals failure.
            if (bitmap != null) {
                if (imageView != null) {
                    imageView.setImageBitmap(bitmap);
                    if (scaleCallback != null) {
                        scaleCallback.onBitmap(bitmap);
                    }
                    if (onCompleteListener != null) {
                        onCompleteListener.onComplete();
                    }
                }
            } else if (callback != null) {
                callback.onLoaded();
            }
        }
    }
}
