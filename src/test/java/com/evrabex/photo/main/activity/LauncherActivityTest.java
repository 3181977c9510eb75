/*
 * Robolectric tests that drive the launcher screen and check what it starts next: a single gallery
 * pick that opens the frame editor, gallery picks that build a collage list, the camera capture
 * path, and the current-frame button. Results are read from the intent started next, the
 * picked-count text and static state the editor reads (AppSettings.editorMode,
 * AppSettings.cameraImagePath, EffectActivity.imagePaths). That static state is not reset by the
 * test class, so the collage test checks that each new collage starts from an emptied list.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.StartApp;
import com.evrabex.photo.TestUtil;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.main.effect.EffectActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    private final LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();

    @Before
    public void clearFileProviderRoots() throws Exception {
        TestUtil.clearFileProviderRoots();
    }

    @Test
    public void pickedPicturesOpenTheEditorsAndACancelledPickStays() throws Exception {
        // A pick that returns no picture is expected to start nothing and to leave the launcher
        // open.
        assertNull(StartApp.pick(launcher, R.id.btn_frame_editor, null));
        assertFalse(launcher.isFinishing());

        Intent frameEditor = StartApp.pick(launcher, R.id.btn_frame_editor, StartApp.galleryPicture(launcher, "one", Color.BLUE));
        assertEquals(FrameEditorActivity.class.getName(), frameEditor.getComponent().getClassName());
        FrameEditorActivity editor = Robolectric.buildActivity(FrameEditorActivity.class, frameEditor).setup().get();
        assertFalse(editor.isFinishing());
        // Pixel (10, 10) is sampled to show that the editor's bitmap was decoded from the blue
        // picture that was picked.
        assertEquals(Color.BLUE, editor.photoBitmap.getPixel(10, 10));

        // Adding a picture only records it, so no activity is started and pick returns null.
        assertNull(StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "two", Color.RED)));
        StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "three", Color.GREEN));
        // After two adds, the counter text must equal the string resource formatted with 2 picked
        // and 4 as its second argument.
        assertEquals(launcher.getString(R.string.pictures_picked, 2, 4), ((TextView) launcher.findViewById(R.id.txt_picked)).getText().toString());
        launcher.findViewById(R.id.btn_collage).performClick();
        // The collage button starts EffectActivity; building it from the launcher's next started
        // intent runs it as the app would.
        EffectActivity collage = Robolectric.buildActivity(EffectActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
        assertEquals(AppSettings.modeTwo, AppSettings.editorMode);
        // Slot pictures load asynchronously, so the test waits until slot img2 exists and has a
        // drawable before it checks the list.
        TestUtil.waitUntil(() -> collage.findViewById(R.id.img2) != null
                && ((ImageView) collage.findViewById(R.id.img2)).getDrawable() != null);
        assertEquals(2, EffectActivity.imagePaths.size());
    }

    @Test
    public void theCameraOpensModeOneAndTheCurrentFrameModeThree() throws Exception {
        launcher.findViewById(R.id.btn_camera).performClick();
        // The camera button starts its capture intent for a result, so it is read from the
        // for-result queue and not from getNextStartedActivity.
        Intent capture = shadowOf(launcher).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // The output Uri must be a content Uri, not a file Uri.
        assertEquals("content", ((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Robolectric does not run a camera, so the test writes a 40×30 JPEG itself where the
        // launcher is expected to look for the capture.
        File photo = new File(launcher.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Delivering RESULT_OK for the capture intent makes the launcher open the editor in
        // modeOne with the path of the file written above.
        shadowOf(launcher).receiveResult(capture, android.app.Activity.RESULT_OK, new Intent());
        assertEquals(EffectActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppSettings.modeOne, AppSettings.editorMode);
        assertEquals(photo.getPath(), AppSettings.cameraImagePath);

        // The current-frame button opens the editor in modeThree, with no pictures passed.
        launcher.findViewById(R.id.btn_current_frame).performClick();
        assertEquals(EffectActivity.class.getName(), shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
        assertEquals(AppSettings.modeThree, AppSettings.editorMode);
    }

    @Test
    public void openingTheCollageEmptiesThePickedListForTheNextOne() throws Exception {
        // Four pictures are added before the collage is opened.
        for (int i = 0; i < 4; i++) StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "p" + i, Color.RED));
        launcher.findViewById(R.id.btn_collage).performClick();
        assertEquals(4, EffectActivity.imagePaths.size());
        // Opening the collage resets the counter to 0 of 4, so the picked list is emptied once it
        // has been passed on.
        assertEquals(launcher.getString(R.string.pictures_picked, 0, 4), ((TextView) launcher.findViewById(R.id.txt_picked)).getText().toString());
        StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "next", Color.BLUE));
        launcher.findViewById(R.id.btn_collage).performClick();
        // A single later pick gives a list of size 1, not 5, which shows the new collage does not
        // carry the earlier pictures.
        assertEquals(1, EffectActivity.imagePaths.size());
    }
}
