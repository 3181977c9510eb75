/*
 * Drives the launcher through a frame-editor pick and a two-picture collage, saving a screenshot
 * of each screen and failing on any that comes out blank. run feeds galleryPicture's uris to pick,
 * which plays the gallery's answer back into the launcher. It then builds the next activity from
 * the intent the launcher started. screenshot lets the main looper run first, so posted layout and
 * loads land in the picture.
 */
package com.evrabex.photo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.activity.FrameEditorActivity;
import com.evrabex.photo.main.activity.LauncherActivity;
import com.evrabex.photo.main.effect.EffectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The app's start under Robolectric, the host here: it launches the launcher, picks pictures it
 * puts in the gallery, opens both editors and writes a screenshot of each screen to
 * target/screenshots/. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void run() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        screenshot(launcher, "launcher");

        // The returned intent is the one the launcher starts for the frame editor once the picture
        // comes back.
        Intent frameEditor = pick(launcher, R.id.btn_frame_editor, galleryPicture(launcher, "beach", Color.rgb(70, 150, 220)));
        screenshot(Robolectric.buildActivity(FrameEditorActivity.class, frameEditor).setup().get(), "frame_editor");

        // The intents these two picks return are not used; the collage button below opens the next
        // screen.
        pick(launcher, R.id.btn_add_picture, galleryPicture(launcher, "garden", Color.rgb(90, 170, 80)));
        pick(launcher, R.id.btn_add_picture, galleryPicture(launcher, "sunset", Color.rgb(230, 120, 60)));
        screenshot(launcher, "launcher_picked");
        launcher.findViewById(R.id.btn_collage).performClick();
        EffectActivity collage = Robolectric.buildActivity(EffectActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        // The collage's pictures and frame arrive from background loading, so the screenshot waits
        // until the second slot and the frame hold drawables. waitUntil fails the test once its
        // rounds run out.
        TestUtil.waitUntil(() -> collage.findViewById(R.id.img2) != null
                && ((ImageView) collage.findViewById(R.id.img2)).getDrawable() != null
                && ((ImageView) collage.findViewById(R.id.frame)).getDrawable() instanceof BitmapDrawable);
        screenshot(collage, "collage");
    }

    /** A picture in the gallery, as a camera would leave it: a sky of one colour and a sun. */
    public static Uri galleryPicture(Context context, String name, int color) throws Exception {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name + ".png");
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The provider decides where the image lives, and its _data column gives the file path
        // that is written to directly below.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
            cursor.moveToFirst();
            file = new File(cursor.getString(0));
        }
        // Makes the folders on that path so the FileOutputStream can open the file.
        file.getParentFile().mkdirs();
        Bitmap picture = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        picture.eraseColor(color);
        Paint sun = new Paint(Paint.ANTI_ALIAS_FLAG);
        sun.setColor(Color.YELLOW);
        // A 600 by 400 sky with a yellow sun of radius 80, centred at (420, 140), gives the
        // screenshots something other than a flat colour.
        new Canvas(picture).drawCircle(420, 140, 80, sun);
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return uri;
    }

    /**
     * Taps a button that opens the gallery, then picks the picture (null cancels the pick); gives
     * the activity the launcher starts next, if any.
     */
    public static Intent pick(Activity launcher, int buttonId, Uri picture) {
        launcher.findViewById(buttonId).performClick();
        Intent gallery = shadowOf(launcher).getNextStartedActivity();
        // A null picture answers as a cancelled pick with no data. Otherwise the answer is
        // RESULT_OK with the uri as data, as a gallery app would give.
        shadowOf(launcher).receiveResult(gallery, picture == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
                picture == null ? null : new Intent().setData(picture));
        // The launcher handles the result on the main looper, so the looper must run before the
        // next started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        // This is null when the result starts nothing.
        return shadowOf(launcher).getNextStartedActivity();
    }

    private static void screenshot(Activity activity, String name) throws Exception {
        // Half a second of looper time lets posted layout and animations settle before drawing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        File file = new File("target/screenshots/" + name + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The blank check compares every fourth pixel in both directions against the one at the
        // left edge, halfway down. A screen of a single colour fails.
        int first = shot.getPixel(0, shot.getHeight() / 2);
        boolean drawn = false;
        for (int y = 0; y < shot.getHeight() && !drawn; y += 4) {
            for (int x = 0; x < shot.getWidth() && !drawn; x += 4) {
                drawn = shot.getPixel(x, y) != first;
            }
        }
        assertTrue(name + " is blank", drawn);
        System.out.println("screenshot: " + file.getAbsolutePath());
    }
}
