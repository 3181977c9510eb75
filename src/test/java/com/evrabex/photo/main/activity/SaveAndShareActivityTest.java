/*
 * Robolectric test for the screen opened after a save. The screen is started with a file path
 * under "KEY_CHOOSE", shows that picture, and on share starts a chooser whose wrapped ACTION_SEND
 * carries the picture as a content Uri from the app's FileProvider authority.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SaveAndShareActivityTest {

    @Before
    public void clearFileProviderRoots() throws Exception {
        TestUtil.clearFileProviderRoots();
    }
    @Test
    public void showsTheSavedPictureAndSharesIt() throws Exception {
        // A 40×30 PNG is written to external storage so that the width of the image shown can be
        // checked against it.
        File file = new File(Environment.getExternalStorageDirectory(), "saved.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent start = new Intent().putExtra("KEY_CHOOSE", file.getPath());
        SaveAndShareActivity activity = Robolectric.buildActivity(SaveAndShareActivity.class, start).setup().get();
        ImageView image = activity.findViewById(R.id.img_saved);
        // A width of 40 shows that the view's bitmap was decoded from this file.
        assertEquals(40, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        activity.findViewById(R.id.btn_share).performClick();
        // The share button starts a chooser, so the ACTION_SEND intent is read from its
        // EXTRA_INTENT.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is shared as a content Uri under the FileProvider authority, never as a file
        // Uri.
        assertEquals("content", stream.getScheme());
        assertEquals("anniversary.picture.frames.fileprovider", stream.getAuthority());
    }
}
