/*
 * Drives FrameEditorActivity end to end under Robolectric, starting from a generated 200x100 photo
 * that is written to external storage. Results are read back through the activity's
 * package-visible fields: the photo matrix, canvas view, tool flipper and the frame and filtered
 * bitmaps. The static helpers for launching, drawing the canvas, touching, clicking, sliding,
 * saving and picking are also used by FrameEditorPanelsTest. click idles the main looper so that
 * posted work has finished before any assertion. touch draws event times from a single static
 * counter that keeps growing.
 */
package com.evrabex.photo.main.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;
import com.evrabex.photo.main.adapter.FrameAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorActivityTest {
    /**
     * Colour of the photo's right half; FrameEditorPanelsTest's crop check also uses it.
     */
    static final int GREEN = Color.rgb(0, 200, 0);
    /**
     * Shared by every touch call across tests and only ever increased, so events never go back in
     * time.
     */
    private static long time;

    /** Starts the editor as the app does, on a 200x100 photo: blue left half, green right half. */
    static ActivityController<FrameEditorActivity> start(Intent extras) throws Exception {
        // Same file name on each start, so every launch overwrites the previous photo.
        File file = new File(Environment.getExternalStorageDirectory(), "photo.png");
        Bitmap photo = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.BLUE);
        for (int x = 100; x < 200; x++) for (int y = 0; y < 100; y++) photo.setPixel(x, y, GREEN);
        try (FileOutputStream out = new FileOutputStream(file)) {
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The caller's extras are added last, so they could replace selectedImagePath or MAX_SIZE
        // if they carried those keys.
        Intent start = new Intent().putExtra("selectedImagePath", file.getPath()).putExtra("MAX_SIZE", 1000).putExtras(extras);
        // setup() runs create through resume and makes the activity visible, so layout has
        // happened before tests read sizes or matrices.
        return Robolectric.buildActivity(FrameEditorActivity.class, start).setup();
    }

    static FrameEditorActivity open(Intent extras) throws Exception {
        return start(extras).get();
    }

    static Bitmap screen(FrameEditorActivity activity) {
        // Draws only the canvas view, at the activity's screen size, so pixel positions are in the
        // canvas view's coordinates.
        Bitmap shot = Bitmap.createBitmap(activity.screenWidth, activity.screenHeight, Bitmap.Config.ARGB_8888);
        activity.canvasView.draw(new Canvas(shot));
        return shot;
    }

    /** One touch event; xy holds x, y of each finger, pointer ids 0, 1, ... */
    static void touch(View view, int action, float... xy) {
        // Each down jumps 1000 ms ahead and every other event 10 ms, so separate gestures are far
        // apart in time while the events within one gesture are close together.
        time += action == MotionEvent.ACTION_DOWN ? 1000 : 10;
        view.dispatchTouchEvent(TestUtil.motion(time, action, xy));
    }

    static void click(FrameEditorActivity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(activity.getMainLooper()).idle();
    }

    static void slide(FrameEditorActivity activity, int id, int progress) {
        SeekBar seekBar = activity.findViewById(id);
        seekBar.setProgress(progress);
        // setProgress only reports a progress change, so the release that ends a real drag is
        // delivered by calling onStopTrackingTouch directly.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    /** Saves with the storage permission and returns the path SaveAndShareActivity opens with. */
    static String save(FrameEditorActivity activity) {
        // Granting beforehand makes the click go straight to writing the file instead of asking
        // for permission.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(activity, R.id.button_save_pip_image);
        return savedPath(activity);
    }

    static String savedPath(FrameEditorActivity activity) {
        Intent[] next = new Intent[1];
        // Polls until an explicit intent has been started; getNextStartedActivity removes each
        // intent it returns, so intents without a component are skipped over.
        TestUtil.waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null && next[0].getComponent() != null);
        assertEquals(SaveAndShareActivity.class.getName(), next[0].getComponent().getClassName());
        // The saved file's path is carried in the KEY_CHOOSE extra.
        return next[0].getStringExtra("KEY_CHOOSE");
    }

    static void pick(RecyclerView list, int position) {
        // Scrolling and idling first lets the list lay out a holder for that position; otherwise
        // findViewHolderForAdapterPosition returns null.
        list.scrollToPosition(position);
        shadowOf(list.getContext().getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(list.getContext().getMainLooper()).idle();
    }

    private static FrameAdapter patterns(FrameEditorActivity activity) {
        return (FrameAdapter) ((RecyclerView) activity.findViewById(R.id.recyclerView_pattern)).getAdapter();
    }

    @Test
    public void opensThePhotoFittedAndRefusesOneThatDoesNotDecode() throws Exception {
        FrameEditorActivity activity = open(new Intent().putExtra("selectedFrameType", -2));
        RectF shown = new RectF(0, 0, 200, 100);
        // Maps the photo's bounds through photoMatrix to find where it is drawn.
        activity.photoMatrix.mapRect(shown);
        // the whole width, centred below the 50 px banner of a 470 px high screen
        assertEquals(new RectF(0, 180, 320, 340), shown);
        Bitmap shot = screen(activity);
        // Screen x 80 is photo x 50 (blue half) and 240 is photo x 150 (green half); y 170 is
        // above the photo and fully transparent.
        assertEquals(Color.BLUE, shot.getPixel(80, 260));
        assertEquals(GREEN, shot.getPixel(240, 260));
        assertEquals(0, shot.getPixel(80, 170));

        // Only create() runs; a path with no file makes the activity show the loading-error toast
        // and finish.
        Intent broken = new Intent().putExtra("selectedImagePath", "/nowhere.png").putExtra("MAX_SIZE", 1000);
        FrameEditorActivity refused = Robolectric.buildActivity(FrameEditorActivity.class, broken).create().get();
        assertEquals(refused.getString(R.string.save_image_lib_loading_error_message), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    @Test
    public void framesMaskThePhotoAndTheStartupRoutingPicksOne() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        // With no frame type given, tool child 1 is shown and the pattern list holds 33 entries
        // with index 1 selected.
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        assertEquals(33, patterns(activity).getItemCount());
        assertEquals(1, patterns(activity).getSelectedIndex());

        RecyclerView list = activity.findViewById(R.id.recyclerView_pattern);
        pick(list, 3);
        assertEquals(3, patterns(activity).getSelectedIndex());
        // The frame's top-left pixel is taken as its border colour. A spot 5 px inside the
        // overlay's left edge must show it, while 60 px inside shows the photo through the
        // opening. Just above the overlay is transparent.
        int frameColor = BitmapFactory.decodeResource(activity.getResources(), R.drawable.frame_anniversary_photo_frame_003).getPixel(0, 0);
        RectF frame = activity.canvasView.overlayRect;
        Bitmap shot = screen(activity);
        assertEquals(frameColor, shot.getPixel((int) frame.left + 5, (int) frame.centerY()));
        assertEquals(Color.BLUE, shot.getPixel((int) frame.left + 60, (int) frame.centerY()));
        assertEquals(GREEN, shot.getPixel((int) frame.right - 60, (int) frame.top + 60));
        assertEquals(0, shot.getPixel((int) frame.left + 60, (int) frame.top - 2));

        // Position 0 draws no frame: the border spot now shows the blue photo, and the point 60 px
        // inside the top-left corner is empty.
        pick(list, 0);
        shot = screen(activity);
        assertEquals(Color.BLUE, shot.getPixel((int) frame.left + 5, (int) frame.centerY()));
        assertEquals(0, shot.getPixel((int) frame.left + 60, (int) frame.top + 60));

        // Frame type 0 with resource 5 selects list index 6. Type 2 leaves no selection (-1) and
        // no frame bitmap. Type -2 opens tool child 7 with the transparent-photo label.
        activity = open(new Intent().putExtra("selectedFrameType", 0).putExtra("selectedFrameRes", 5));
        assertEquals(6, patterns(activity).getSelectedIndex());
        assertTrue(activity.frameBitmap != null);
        activity = open(new Intent().putExtra("selectedFrameType", 2));
        assertEquals(1, activity.toolFlipper.getDisplayedChild());
        assertEquals(-1, patterns(activity).getSelectedIndex());
        assertNull(activity.frameBitmap);
        activity = open(new Intent().putExtra("selectedFrameType", -2));
        assertEquals(7, activity.toolFlipper.getDisplayedChild());
        assertNull(activity.frameBitmap);
        assertEquals(activity.getString(R.string.transparent_photo), ((TextView) activity.findViewById(R.id.txt_frame_transparent_frame)).getText());
    }

    @Test
    public void dragMovesPinchScalesAndATwoFingerTurnRotatesThePhoto() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        View canvas = activity.canvasView;
        // Gestures start at the overlay centre so they land on the photo.
        float x = activity.canvasView.overlayRect.centerX();
        float y = activity.canvasView.overlayRect.centerY();
        float[] start = values(activity.photoMatrix);
        touch(canvas, MotionEvent.ACTION_DOWN, x, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x + 20, y + 10);
        touch(canvas, MotionEvent.ACTION_UP, x + 20, y + 10);
        // A one-finger drag of (20, 10) shifts the translation by exactly that amount.
        assertEquals(start[Matrix.MTRANS_X] + 20, values(activity.photoMatrix)[Matrix.MTRANS_X], 0.01);
        assertEquals(start[Matrix.MTRANS_Y] + 10, values(activity.photoMatrix)[Matrix.MTRANS_Y], 0.01);

        touch(canvas, MotionEvent.ACTION_DOWN, x - 50, y);
        touch(canvas, POINTER_DOWN, x - 50, y, x + 50, y);
        // Finger spans go 100 at pointer-down, then 200 and 300 on the moves; the expected 1.5 is
        // 300 / 200, so the scale counts from the first move's span.
        touch(canvas, MotionEvent.ACTION_MOVE, x - 100, y, x + 100, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x - 150, y, x + 150, y);
        touch(canvas, POINTER_UP, x - 150, y, x + 150, y);
        touch(canvas, MotionEvent.ACTION_UP, x - 150, y);
        assertEquals(start[Matrix.MSCALE_X] * 1.5f, values(activity.photoMatrix)[Matrix.MSCALE_X], 0.01);

        // Each finger stays 100 from the centre but turns 30 degrees: dx = 100 cos 30° ≈ 86.6 and
        // dy = 100 sin 30° = 50.
        float dx = (float) (100 * Math.cos(Math.PI / 6));
        touch(canvas, MotionEvent.ACTION_DOWN, x - 100, y);
        touch(canvas, POINTER_DOWN, x - 100, y, x + 100, y);
        touch(canvas, MotionEvent.ACTION_MOVE, x - dx, y - 50, x + dx, y + 50);
        touch(canvas, POINTER_UP, x - dx, y - 50, x + dx, y + 50);
        touch(canvas, MotionEvent.ACTION_UP, x - dx, y - 50);
        // turned 30 degrees clockwise on screen, which the matrix reads back as -30
        assertEquals(-30, activity.canvasView.getRotation(activity.photoMatrix), 0);
        // With a rotation in the matrix, the scale's size is the hypotenuse of the scale-x and
        // skew-x entries; it is still 1.5 because the span did not change.
        assertEquals(start[Matrix.MSCALE_X] * 1.5f, (float) Math.hypot(values(activity.photoMatrix)[Matrix.MSCALE_X], values(activity.photoMatrix)[Matrix.MSKEW_X]), 0.01);
    }

    @Test
    public void toolPanelRotatesAndFlipsAboutThePhotoCentreAndResets() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        click(activity, R.id.button_pip_layout);
        // The layout button shows tool child 2.
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        click(activity, R.id.nocrop_center); // fits again now that the footer is measured
        float[] fitted = values(activity.photoMatrix);
        // Photo centre before any turn; every rotate and flip below must leave it fixed.
        PointF centre = new PointF(activity.canvasView.getCenterPoint().x, activity.canvasView.getCenterPoint().y);
        click(activity, R.id.button_straighten_rotate_right);
        // Rotating right reads back as -90, and two left turns from there give +90.
        assertEquals(-90, activity.canvasView.getRotation(activity.photoMatrix), 0);
        assertEquals(centre, activity.canvasView.getCenterPoint());
        click(activity, R.id.button_straighten_rotate_left);
        click(activity, R.id.button_straighten_rotate_left);
        assertEquals(90, activity.canvasView.getRotation(activity.photoMatrix), 0);
        // nocrop_center restores the fitted translation and zero rotation.
        click(activity, R.id.nocrop_center);
        assertEquals(fitted[Matrix.MTRANS_X], values(activity.photoMatrix)[Matrix.MTRANS_X], 0);
        assertEquals(0, activity.canvasView.getRotation(activity.photoMatrix), 0);

        click(activity, R.id.button_straighten_flip_horizontal);
        // A horizontal flip negates only scale-x; the vertical flip then negates scale-y, still
        // about the same centre.
        assertEquals(-fitted[Matrix.MSCALE_X], values(activity.photoMatrix)[Matrix.MSCALE_X], 0.001);
        assertEquals(fitted[Matrix.MSCALE_Y], values(activity.photoMatrix)[Matrix.MSCALE_Y], 0.001);
        click(activity, R.id.button_straighten_flip_vertical);
        assertEquals(-fitted[Matrix.MSCALE_Y], values(activity.photoMatrix)[Matrix.MSCALE_Y], 0.001);
        assertEquals(centre, activity.canvasView.getCenterPoint());
    }

    @Test
    public void transparencySlidersSetThePhotosAndTheFramesAlphaAndSaveAPng() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        click(activity, R.id.button_pip_blender);
        // The blender button shows tool child 4 with the transparent-photo row visible.
        assertEquals(4, activity.toolFlipper.getDisplayedChild());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_frame_transparent_photo).getVisibility());
        // The background slider sets the photo's alpha and the foreground slider sets the frame's.
        slide(activity, R.id.skb_pip_background, 100);
        slide(activity, R.id.skb_pip_foreground, 50);
        RectF frame = activity.canvasView.overlayRect;
        Bitmap shot = screen(activity);
        assertEquals(100, Color.alpha(shot.getPixel((int) frame.centerX(), (int) frame.centerY())), 1);
        // the frame at 50 over the photo at 100
        assertEquals(130, Color.alpha(shot.getPixel((int) frame.left + 5, (int) frame.centerY())), 2);

        // A photo that is not opaque is saved as PNG, and the decoded file keeps alpha 100 at its
        // centre.
        String path = save(activity);
        assertTrue(path, path.endsWith(".png"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        assertEquals(100, Color.alpha(saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2)), 1);
    }

    @Test
    public void blurSliderBlursThePhotoByAQuarterOfItsProgress() throws Exception {
        FrameEditorActivity activity = open(new Intent().putExtra("selectedFrameType", -2));
        click(activity, R.id.button_pip_blur);
        assertEquals(5, activity.toolFlipper.getDisplayedChild());
        slide(activity, R.id.pip_blur_seek_bar, 60);
        // The blur radius is progress / 4: 60 / 4 = 15.
        assertEquals("15", ((TextView) activity.findViewById(R.id.pip_blur_text_view)).getText());
        // 15 px from the green half stays blue; one pixel closer takes 1/31 of the green
        assertEquals(Color.BLUE, activity.filteredBitmap.getPixel(84, 50));
        // A 31 px window (15 px on each side) at x 85 reaches x 100, the first green column.
        // Integer division gives green 200 / 31 = 6 and blue 255 × 30 / 31 = 246.
        assertEquals(Color.rgb(0, 200 / 31, 255 * 30 / 31), activity.filteredBitmap.getPixel(85, 50));
        // Photo x 85 appears at screen x 85 × 8 / 5 = 136 under the 1.6 fit scale, and y 260 is
        // the photo's centre row.
        assertTrue(Color.green(screen(activity).getPixel(85 * 8 / 5, 260)) > 0);
    }

    /**
     * Pointer index 1 shifted into the action's index bits makes these events concern the second
     * finger.
     */
    static final int POINTER_DOWN = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
    static final int POINTER_UP = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;

    /**
     * Copies the nine matrix entries so they can be read by index with the Matrix.M* constants.
     */
    static float[] values(Matrix matrix) {
        float[] values = new float[9];
        matrix.getValues(values);
        return values;
    }
}
