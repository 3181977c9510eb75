/*
 * Exercises the static bitmap helpers of BitmapUtil under Robolectric, using an activity that
 * supplies the context, resources, assets and content resolver. The synchronous helpers are
 * checked through their return values. These cover sample size, asset decoding,
 * compress-and-scale, the tile shader, the frame catalogue and the media-store query. The
 * asynchronous loaders are checked by polling with TestUtil.waitUntil until a callback has fired
 * or the ImageView holds a drawable. The load helper also confirms that the bitmap handed to the
 * callback is the one the view shows.
 */
package com.evrabex.photo.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.f.ImageItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest {
    /**
     * Built and taken through its lifecycle by setup() when the test instance is created, and
     * JUnit creates a new instance for each test method.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Fills in only the decoded bounds, as a bounds-only decode would, so calculateSampleSize can
     * be fed sizes without decoding any image.
     */
    private static BitmapFactory.Options bounds(int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = width;
        options.outHeight = height;
        return options;
    }

    @Test
    public void sampleSizeKeepsBothSidesAtOrAboveTheRequest() {
        // 4000x3000 asked for 1000x1000 gives 2: halving leaves 2000x1500, while quartering would
        // leave 1000x750, which is below the request in height. A 500x500 source already under the
        // request is not subsampled.
        assertEquals(2, BitmapUtil.calculateSampleSize(bounds(4000, 3000), 1000, 1000));
        assertEquals(1, BitmapUtil.calculateSampleSize(bounds(500, 500), 1000, 1000));
    }

    @Test
    public void assetBitmapDecodesAndAMissingAssetGivesNull() {
        // The frames/f1.png asset is 300 px wide, and an asset path that does not exist gives null
        // rather than an exception.
        assertEquals(300, BitmapUtil.loadAssetBitmap(activity, "frames/f1.png").getWidth());
        assertNull(BitmapUtil.loadAssetBitmap(activity, "frames/missing.png"));
    }

    @Test
    public void compressAndScaleSubsamplesAndJpegDropsAlpha() {
        Bitmap source = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        // The 400 px square asked for 100x100 comes back 200 px wide; with the "png" format the
        // alpha channel is kept, while with "jpg" it is dropped.
        Bitmap png = BitmapUtil.compressAndScale(source, "png", 100, 100);
        assertEquals(200, png.getWidth());
        assertTrue(png.hasAlpha());
        assertFalse(BitmapUtil.compressAndScale(source, "jpg", 100, 100).hasAlpha());
    }

    @Test
    public void tileShaderRepeatsTheDrawable() {
        // Decodes the same drawable the shader uses so its pixels can serve as expected values;
        // the target is two tiles wide and one tile-width high.
        Bitmap tile = BitmapFactory.decodeResource(activity.getResources(), R.drawable.f1);
        int w = tile.getWidth();
        Bitmap target = Bitmap.createBitmap(2 * w, w, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setShader(BitmapUtil.createTileShader(R.drawable.f1));
        new Canvas(target).drawPaint(paint);
        // Point (w + 2, 2) falls in the second copy of the tile at offset (2, 2), so equality
        // shows the tile repeats across; the centre of that copy is expected to be fully
        // transparent.
        assertEquals(tile.getPixel(2, 2), target.getPixel(w + 2, 2));
        assertEquals(Color.TRANSPARENT, target.getPixel(w + w / 2, w / 2));
    }

    @Test
    public void frameItemsFollowTheCatalogue() {
        ArrayList<ImageItem> items = BitmapUtil.getFrameItems();
        // Frame entries follow resource order: index 0 is frame 001 and index 31 is frame 032.
        assertEquals(32, items.size());
        assertEquals(R.drawable.frame_anniversary_photo_frame_001, items.get(0).resId);
        assertEquals(R.drawable.frame_anniversary_photo_frame_032, items.get(31).resId);
    }

    @Test
    public void galleryImagesComeFromTheMediaStore() {
        // Inserts two JPEG rows into the shadow media store; only the rows exist, no image data is
        // written.
        for (String name : new String[]{"a.jpg", "b.jpg"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        }
        ArrayList<ImageItem> images = BitmapUtil.getGalleryImages(activity);
        // Both rows come back in insertion order, and the second one's path contains
        // "/Pictures/b".
        assertEquals(2, images.size());
        assertTrue(images.get(1).path.contains("/Pictures/b"));
    }

    /**
     * Writes a blank PNG of the given size to the cache directory under a fixed name, so each call
     * replaces the previous picture.
     */
    private Uri pictureFile(int width, int height) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picture.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /**
     * Collects delivered bitmaps in a list, waits for the first, and asserts the ImageView shows
     * that same bitmap.
     */
    private Bitmap load(Uri uri, int scaleType, int width, int height) {
        ImageView view = new ImageView(activity);
        List<Bitmap> delivered = new ArrayList<>();
        BitmapUtil.loadBitmapWithScale(view, uri, scaleType, width, height, null, delivered::add);
        TestUtil.waitUntil(() -> !delivered.isEmpty());
        assertEquals(delivered.get(0), ((BitmapDrawable) view.getDrawable()).getBitmap());
        return delivered.get(0);
    }

    @Test
    public void pictureLoadsCoveringWithType2AndFittingWithType3() throws Exception {
        // In a 100x100 slot, a 200x100 picture stays 200x100 under type 2 because its short side
        // already fills 100. Under type 3 it becomes 100x50 so that its long side fits.
        Uri uri = pictureFile(200, 100);
        Bitmap cover = load(uri, 2, 100, 100);
        assertEquals(200, cover.getWidth());
        assertEquals(100, cover.getHeight());
        Bitmap fit = load(uri, 3, 100, 100);
        assertEquals(100, fit.getWidth());
        assertEquals(50, fit.getHeight());
        // A slot not measured yet gives no target: the screen bounds the picture.
        ScreenSize.init(activity);
        assertEquals(ScreenSize.getDefaultFrameWidth(), load(uri, 3, 0, 0).getWidth());
    }

    @Test
    public void anUnreadablePictureReportsTheFailure() {
        // A one-element array is used because the lambda can only capture effectively final
        // locals; the wait ends once the failure callback has run at least once.
        int[] failures = {0};
        BitmapUtil.loadBitmapInto(new ImageView(activity), Uri.fromFile(new File("/no/such.png")), 2, 100, 100, () -> failures[0]++);
        TestUtil.waitUntil(() -> failures[0] > 0);
    }

    @Test
    public void assetImageIsShownThroughPicasso() {
        ImageView view = new ImageView(activity);
        BitmapUtil.showAssetImage(view, "f2.png");
        // The wait ends when the view holds a bitmap drawable 300 px wide, the width of the f2.png
        // asset.
        TestUtil.waitUntil(() -> view.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() == 300);
    }

    @Test
    public void pickImageAsksForAnImage() {
        Fragment fragment = new Fragment();
        // commitNow attaches the fragment at once, so it already has its activity when pickImage
        // launches for a result.
        activity.getSupportFragmentManager().beginTransaction().add(fragment, "f").commitNow();
        BitmapUtil.pickImage(fragment, 5);
        // The Robolectric shadow records the started intent instead of launching anything.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, intent.getAction());
        assertEquals("image/*", intent.getType());
    }
}
