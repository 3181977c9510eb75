/*
 * Robolectric tests for the collage editor EffectActivity. Pictures are solid-colour PNGs written
 * to the cache directory. start() seeds the static editorMode and imagePaths, opens the activity,
 * and waits for the asynchronous loads. The editor's commands are triggered by clicking views
 * found by tag (action names such as "ACTION_IMAGE_ROTATE", or tab indexes "0", "1" and "2") or by
 * sending broadcasts. Results are read back from slot ImageViews, their image matrices, a drawing
 * of the whole view group, started intents and toasts. The fields controller, activity and
 * expected are shared by the helpers: open() replaces the first two, and step() and
 * reloadCentred() keep expected in step with the slot-1 matrix.
 */
package com.evrabex.photo.main.effect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.StartApp;
import com.evrabex.photo.TestUtil;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.StoragePaths;
import com.evrabex.photo.g.BitmapUtil;
import com.evrabex.photo.main.activity.LauncherActivity;
import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.widgets.sticker.StickerImageView;
import com.evrabex.photo.widgets.sticker.StickerTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.Consumer;

/**
 * The qualifiers fix a 360×640 dp screen for every test except one, so slot sizes and the pixel
 * positions sampled stay the same from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EffectActivityTest {
    /**
     * Picture i is drawn in COLORS[i] and goes to slot i + 1, so hole centres must be listed in
     * picture order; with four colours, at most four pictures can be made.
     */
    private static final int[] COLORS = {Color.RED, Color.GREEN, Color.BLUE, Color.YELLOW};
    private ActivityController<EffectActivity> controller;
    private EffectActivity activity;

    /**
     * Each colour gets one file named after its int value, for example "-65536.png" for Color.RED,
     * so making the same colour again overwrites the same 60×40 file.
     */
    private static String picture(int color) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Starts the editor as the app does, with modeTwo's first pictures, and waits for them. */
    private void start(int mode, int pictures) throws Exception {
        // The activity reads this static mode and list when it is created, and the fresh list
        // keeps paths from an earlier test or loop out of this one.
        AppSettings.editorMode = mode;
        EffectActivity.imagePaths = new ArrayList<>();
        for (int i = 0; i < pictures; i++) EffectActivity.imagePaths.add(picture(COLORS[i]));
        open(new Intent(RuntimeEnvironment.getApplication(), EffectActivity.class));
        // Slots are numbered from 1, and each filled slot loads asynchronously; with zero
        // pictures, as in modeOne and modeThree, nothing is waited on here.
        for (int i = 1; i <= pictures; i++) {
            ImageView slot = slot(i);
            TestUtil.waitUntil(() -> slot.getDrawable() != null);
        }
        // Picasso fades the frame in from its placeholder.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /** Opens the collage editor on the intent, once its frame is shown. */
    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume, so its views exist but the
        // pictures may still be loading.
        controller = Robolectric.buildActivity(EffectActivity.class, intent).setup();
        activity = controller.get();
        ImageView frame = activity.findViewById(R.id.frame);
        // The wait needs both slot img1 to exist and the frame to hold a BitmapDrawable; only then
        // do the slot and pixel checks have something to read.
        TestUtil.waitUntil(() -> activity.findViewById(R.id.img1) != null && frame.getDrawable() instanceof BitmapDrawable);
    }

    /** The launcher's camera collage, with the red picture that the camera leaves. */
    private void cameraCollage() throws Exception {
        // The FileProvider roots are cleared before this launcher asks for its camera Uri, as the
        // launcher tests do before each test.
        TestUtil.clearFileProviderRoots();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_camera).performClick();
        Intent capture = shadowOf(launcher).getNextStartedActivityForResult().intent;
        File photo = new File(launcher.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        // The red PNG is copied to where the capture is expected, replacing any file already
        // there, so the collage picture is known to be red.
        Files.copy(new File(picture(Color.RED)).toPath(), photo.toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(launcher).receiveResult(capture, Activity.RESULT_OK, new Intent());
        // The intent started after RESULT_OK is the editor in modeOne, which open() builds and
        // waits for.
        open(shadowOf(launcher).getNextStartedActivity());
    }

    /** The launcher's collage on the current frame, f1. */
    private void currentFrameCollage() {
        // The frame name is set before the launcher is built, since the current-frame collage
        // opens with whatever frame is current.
        AppSettings.frameName = "f1.png";
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        launcher.findViewById(R.id.btn_current_frame).performClick();
        open(shadowOf(launcher).getNextStartedActivity());
    }

    /** The sticker panel's first page, which the panel keeps in its own fragment manager. */
    private RecyclerView firstStickerPage() {
        ViewPager pager = activity.findViewById(R.id.view_pagger);
        // Fragment 1 of the activity is taken to be the sticker panel; its first page is found by
        // the tag FragmentPagerAdapter gives page 0, "android:switcher:<pager id>:0", and that
        // page's view is its RecyclerView.
        return (RecyclerView) activity.getSupportFragmentManager().getFragments().get(1).getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":0").getView();
    }

    private ImageView slot(int n) {
        // Slot ids are resolved by name, "img1" to "img4", so a slot the current frame has not
        // built yet comes back null, which the frame-list test waits on.
        return activity.findViewById(activity.getResources().getIdentifier("img" + n, "id", activity.getPackageName()));
    }

    private View choose(int n) {
        // Each slot has a matching "image_chooseN" button, which is expected to be visible while
        // the slot is empty.
        return activity.findViewById(activity.getResources().getIdentifier("image_choose" + n, "id", activity.getPackageName()));
    }

    private ViewGroup group() {
        return activity.findViewById(R.id.view_group);
    }

    private void idle() {
        // Runs every task queued on the main looper, so posted work and delivered broadcasts
        // finish before the next assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(String tag) {
        // The tag is searched across the whole window, so command buttons in any panel are found;
        // idle() then lets the command the click sends take effect.
        activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
        idle();
    }

    private View imageControls() {
        return activity.findViewById(R.id.layout_control_image);
    }

    /** The composed picture's colour at (x, y) in 20ths of the frame. */
    private int pixelAt(float x, float y) {
        // The view group is drawn off screen, so the pixel reflects the frame and the slot
        // pictures as composed, not a single slot.
        Bitmap out = Bitmap.createBitmap(group().getWidth(), group().getHeight(), Bitmap.Config.ARGB_8888);
        group().draw(new Canvas(out));
        // Coordinates are in 20ths of the size: in a group 360 pixels wide, x = 5.5 samples column
        // (int)(5.5 × 360 / 20) = 99.
        return out.getPixel((int) (x * out.getWidth() / 20), (int) (y * out.getHeight() / 20));
    }

    private static Bitmap bitmap(ImageView view) {
        // Throws if the drawable is not a BitmapDrawable; it returns null when the drawable has no
        // bitmap.
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    /** The pictures pass through JPEG on loading, so colours come back near, not equal. */
    private static boolean near(int expected, int actual) {
        // Alpha is ignored, and the three channel differences are summed: off by 5 in red and 8 in
        // green gives 13, which passes, while a total of 24 or more fails.
        return Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual)) < 24;
    }

    private void tap(View view) {
        // Down and up at the same point with no move in between make a tap and not a drag.
        view.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_DOWN, 5, 5));
        view.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_UP, 5, 5));
        idle();
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // This is a depth-first search in which the root itself counts; it returns the first match
        // in child order, or null if nothing matches.
        if (type.isInstance(root)) return type.cast(root);
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private void assertHolesShow(float[][] centres) {
        for (int i = 0; i < centres.length; i++) {
            // The failure message is the sampled colour in hex, and hole i must show COLORS[i].
            assertTrue(Integer.toHexString(pixelAt(centres[i][0], centres[i][1])), near(COLORS[i], pixelAt(centres[i][0], centres[i][1])));
        }
    }

    @Test
    public void eachModeBuildsItsFrameAndShowsThePicturesInItsHoles() throws Exception {
        // The frame expected for 1, 2, 3 and 4 pictures, in that order.
        String[] frames = {"f1.png", "f4.png", "f5.png", "f7.png"};
        // Hole centres are in 20ths of the group: with two pictures, 5.5 and 14.5 across are the
        // middles of the left and right halves.
        float[][][] holes = {{{10, 10}}, {{5.5f, 10}, {14.5f, 10}}, {{10, 5.5f}, {5.5f, 14.5f}, {14.5f, 14.5f}},
                {{5.5f, 5.5f}, {14.5f, 5.5f}, {5.5f, 14.5f}, {14.5f, 14.5f}}};
        for (int count = 1; count <= 4; count++) {
            // Each call replaces controller and activity with a new editor.
            start(AppSettings.modeTwo, count);
            assertEquals(frames[count - 1], AppSettings.frameName);
            assertHolesShow(holes[count - 1]);
        }

        // modeOne takes its single picture from cameraImagePath and not from imagePaths, so
        // start() waits on nothing and the next line waits for slot 1.
        AppSettings.cameraImagePath = picture(Color.RED);
        start(AppSettings.modeOne, 0);
        TestUtil.waitUntil(() -> slot(1).getDrawable() != null);
        assertEquals("f1.png", AppSettings.frameName);
        assertHolesShow(holes[0]);

        // modeThree keeps the preset frame f8 and fills no slot, so all four choose buttons show.
        AppSettings.frameName = "f8.png";
        start(AppSettings.modeThree, 0);
        for (int i = 1; i <= 4; i++) {
            assertNull(slot(i).getDrawable());
            assertEquals(View.VISIBLE, choose(i).getVisibility());
        }
    }

    @Test
    public void aChooseButtonFillsItsSlotAndKeepsTheLowerSlotsEmpty() throws Exception {
        AppSettings.frameName = "f7.png";
        start(AppSettings.modeThree, 0);
        // A choose button starts ACTION_PICK for a result, and the picked file's Uri fills that
        // slot only.
        choose(3).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picture(Color.BLUE)))));
        TestUtil.waitUntil(() -> slot(3).getDrawable() != null);
        // Pixel (0, 0) is enough to sample, since the picture is one solid colour.
        assertTrue(near(Color.BLUE, bitmap(slot(3)).getPixel(0, 0)));

        // The new frame reloads the slots from their pictures: slot 3 keeps its own, 1 and 2 stay empty.
        AppSettings.frameName = "f8.png";
        // The frame-change broadcast needs idle() before the reloaded slots can be checked.
        activity.sendBroadcast(new Intent("ACTION_CHANGE_FRAME"));
        idle();
        TestUtil.waitUntil(() -> slot(3).getDrawable() != null);
        assertEquals(View.VISIBLE, choose(1).getVisibility());
        assertEquals(View.VISIBLE, choose(2).getVisibility());
        assertNull(slot(1).getDrawable());
        assertNull(slot(2).getDrawable());
    }

    /**
     * This is the matrix the test predicts for slot 1; step() and reloadCentred() keep it in step
     * with each command.
     */
    private Matrix expected;

    /**
     * The same change is applied to expected as the command should apply, and Matrix.equals
     * compares the values; post-ops compose in order, so the steps must run in this sequence.
     */
    private void step(String action, Consumer<Matrix> change) {
        click(action);
        change.accept(expected);
        assertEquals(action, expected, slot(1).getImageMatrix());
    }

    /** After fill or inside the picture is reloaded, centred with no other change. */
    private Bitmap reloadCentred(String action) {
        Bitmap before = bitmap(slot(1));
        click(action);
        // A reload is detected by object identity, since the slot gets a new Bitmap.
        TestUtil.waitUntil(() -> bitmap(slot(1)) != before);
        Bitmap after = bitmap(slot(1));
        expected = new Matrix();
        // The translation uses integer halves, so a slot 180 wide holding a bitmap 241 wide gives
        // 90 − 120 = −30; this replaces expected, so the later drag builds on it.
        expected.setTranslate(slot(1).getWidth() / 2 - after.getWidth() / 2, slot(1).getHeight() / 2 - after.getHeight() / 2);
        assertEquals(expected, slot(1).getImageMatrix());
        return after;
    }

    @Test
    public void slotCommandsDragAndPinchChangeTheTappedSlot() throws Exception {
        start(AppSettings.modeTwo, 1);
        ImageView slot = slot(1);
        // Tapping a filled slot selects it, and the image controls show.
        tap(slot);
        assertEquals(View.VISIBLE, imageControls().getVisibility());
        // The halves are integer divisions: a slot 181 wide gives cx = 90.0.
        float cx = slot.getWidth() / 2, cy = slot.getHeight() / 2;
        expected = new Matrix();
        // Each of these commands acts about the slot centre.
        step("ACTION_IMAGE_ROTATE", m -> m.postRotate(-90, cx, cy));
        step("ACTION_IMAGE_FLIP_HOR", m -> m.postScale(-1, 1, cx, cy));
        step("ACTION_IMAGE_FLIP_VER", m -> m.postScale(1, -1, cx, cy));
        // Zooming in by 1.2 and out by 0.8 leaves a net scale of 0.96, not 1.
        step("ACTION_IMAGE_ZOOM_IN", m -> m.postScale(1.2f, 1.2f, cx, cy));
        step("ACTION_IMAGE_ZOOM_OUT", m -> m.postScale(0.8f, 0.8f, cx, cy));
        // The moves are 20-pixel steps and cancel out.
        step("ACTION_IMAGE_MOVE_RIGHT", m -> m.postTranslate(20, 0));
        step("ACTION_IMAGE_MOVE_LEFT", m -> m.postTranslate(-20, 0));
        step("ACTION_IMAGE_MOVE_UP", m -> m.postTranslate(0, -20));
        step("ACTION_IMAGE_MOVE_DOWN", m -> m.postTranslate(0, 20));
        Bitmap filled = reloadCentred("ACTION_IMAGE_FILL");
        // Fill reloads the picture at a size that covers the slot.
        assertTrue(filled.getWidth() >= slot.getWidth() && filled.getHeight() >= slot.getHeight());
        Bitmap inside = reloadCentred("ACTION_IMAGE_INSIDE");
        // Inside reloads it at a size that fits within the slot.
        assertTrue(inside.getWidth() <= slot.getWidth() && inside.getHeight() <= slot.getHeight());

        // A drag moves the picture by the finger's way; touching the tapped slot again hides the controls.
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_DOWN, 20, 20));
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_MOVE, 50, 35));
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_UP, 50, 35));
        idle();
        // The finger went from (20, 20) to (50, 35), so the expected move is (30, 15).
        expected.postTranslate(30, 15);
        assertEquals(expected, slot.getImageMatrix());
        assertEquals(View.INVISIBLE, imageControls().getVisibility());
        // Two fingers drawn apart to twice their distance double the picture about their midpoint.
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_DOWN, 40, 60));
        // The second pointer (index 1, encoded in the action) goes down at (80, 60), 40 pixels
        // from the first; moving it to (120, 60) makes the gap 80, a scale of 2 about the start
        // midpoint (60, 60).
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 40, 60, 80, 60));
        slot.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_MOVE, 40, 60, 120, 60));
        expected.postScale(2, 2, 60, 60);
        assertEquals(expected, slot.getImageMatrix());

        // Delete empties slot 1 and hides the controls.
        click("ACTION_IMAGE_DELETE");
        // After delete the slot still holds a BitmapDrawable, but with no bitmap; with no drawable
        // at all, bitmap() would throw here.
        assertNull(bitmap(slot));
        assertEquals(View.VISIBLE, choose(1).getVisibility());
        assertEquals(View.INVISIBLE, imageControls().getVisibility());
    }

    @Test
    public void swapModeSwapsThePicturesOfTheTwoTappedSlots() throws Exception {
        start(AppSettings.modeTwo, 2);
        // Slot 1 is selected before swap is turned on; the second tap picks its partner.
        tap(slot(1));
        CompoundButton swap = activity.findViewById(R.id.btn_swap);
        swap.performClick();
        assertTrue(AppSettings.swapMode);
        tap(slot(2));
        // After the swap, slot 1 shows picture 2 (green) and slot 2 shows picture 1 (red).
        TestUtil.waitUntil(() -> near(Color.GREEN, bitmap(slot(1)).getPixel(0, 0)) && near(Color.RED, bitmap(slot(2)).getPixel(0, 0)));
        // The swap itself ends swap mode, both on the button and in the static flag.
        assertTrue(!swap.isChecked() && !AppSettings.swapMode);
    }

    @Test
    public void aSwapTapRightAfterAHideSelects() throws Exception {
        start(AppSettings.modeTwo, 2);
        tap(slot(1));
        CompoundButton swap = activity.findViewById(R.id.btn_swap);
        swap.performClick();
        // The hide reaches the editor, and the tap comes before swap mode ends with the controls.
        activity.getWindow().getDecorView().findViewWithTag("ACTION_HIDE_CONTROL").performClick();
        // runOneTask runs only the head of the main queue, so later posted work is still pending
        // when slot 2 is tapped.
        shadowOf(Looper.getMainLooper()).runOneTask();
        tap(slot(2));
        // Visible controls mean the tap selected slot 2 instead of swapping.
        assertEquals(View.VISIBLE, imageControls().getVisibility());
    }

    @Test
    public void aClosedEditorLeavesNoCommandReceiverBehind() throws Exception {
        start(AppSettings.modeTwo, 1);
        // The editor is taken through its full teardown before the registered receivers are
        // listed.
        controller.pause().stop().destroy();
        for (ShadowApplication.Wrapper receiver : shadowOf(activity.getApplication()).getRegisteredReceivers()) {
            // Any receiver declared inside EffectFragment, anonymous or inner, has EffectFragment
            // as its enclosing class, so none may stay registered.
            assertNotSame(EffectFragment.class, receiver.getBroadcastReceiver().getClass().getEnclosingClass());
        }
    }

    @Test
    public void aFrameFromTheFrameListRebuildsTheSlots() throws Exception {
        start(AppSettings.modeTwo, 2);
        // Tab "0" opens the frame list.
        click("0");
        RecyclerView frames = activity.findViewById(R.id.rcv_data);
        // RecyclerView binds rows lazily, so the test scrolls to row 7 and waits until it is bound
        // before clicking it.
        frames.scrollToPosition(7);
        TestUtil.waitUntil(() -> frames.findViewHolderForAdapterPosition(7) != null);
        ImageView frame = activity.findViewById(R.id.frame);
        Bitmap oldFrame = bitmap(frame);
        // Row 7 selects f8, as the next assertion checks.
        frames.findViewHolderForAdapterPosition(7).itemView.performClick();
        idle();
        assertEquals("f8.png", AppSettings.frameName);
        // f8 has four slots, so the wait covers slot 4 being built, slot 2 being reloaded and a
        // new frame bitmap (compared by identity).
        TestUtil.waitUntil(() -> slot(4) != null && slot(2).getDrawable() != null
                && frame.getDrawable() instanceof BitmapDrawable && bitmap(frame) != oldFrame);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // Only the two pictures refill f8's holes, at (10, 5.5) and (4, 14.5); slots 3 and 4 are
        // left to choose.
        assertHolesShow(new float[][]{{10, 5.5f}, {4, 14.5f}});
        assertEquals(View.VISIBLE, choose(3).getVisibility());
        assertEquals(View.VISIBLE, choose(4).getVisibility());
    }

    @Test
    public void theOpacitySliderSetsTheTappedSlotsAlpha() throws Exception {
        start(AppSettings.modeTwo, 2);
        tap(slot(2));
        ((SeekBar) activity.findViewById(R.id.skb_opacity)).setProgress(40);
        idle();
        // Progress 40 gives alpha 0.4, and only the tapped slot 2 changes.
        assertEquals(0.4f, slot(2).getAlpha(), 0.001f);
        assertEquals(1f, slot(1).getAlpha(), 0.001f);
    }

    @Test
    public void stickersAndTextAreAddedSelectedEditedAndHidden() throws Exception {
        AppSettings.frameName = "f1.png";
        start(AppSettings.modeThree, 0);
        // Tab "1" is the sticker panel, and its first item is expected to add the heart_1 sticker
        // asset.
        click("1");
        firstStickerPage().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        StickerImageView sticker = find(group(), StickerImageView.class);
        // sameAs compares pixels, so the sticker must show the asset unscaled.
        assertTrue(bitmap(find(sticker, ImageView.class)).sameAs(BitmapUtil.loadAssetBitmap(activity, "stickers/hearts/heart_1.png")));

        // Tab "2" is the font list; choosing its first font sets AppSettings.typeface, which new
        // text uses.
        click("2");
        RecyclerView fonts = (RecyclerView) activity.getSupportFragmentManager().getFragments().get(2).getView();
        fonts.findViewHolderForAdapterPosition(0).itemView.performClick();
        click("ACTION_ADD_TEXT");
        StickerTextView text = find(group(), StickerTextView.class);
        TextView words = find(text, TextView.class);
        assertSame(AppSettings.typeface, words.getTypeface());
        assertEquals("I love you", words.getText().toString());

        // Touching a sticker selects it: its controls show, the others' hide.
        sticker.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_DOWN, 5, 5));
        // Child 1 is a sticker's control handle: visible on the touched sticker, gone on the
        // other.
        assertEquals(View.VISIBLE, sticker.getChildAt(1).getVisibility());
        assertEquals(View.GONE, text.getChildAt(1).getVisibility());
        // The size handle resizes the text box, and the text follows at a sixth of its height.
        View sizeHandle = text.getChildAt(1);
        sizeHandle.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_DOWN, 0, 0));
        // The size handle is dragged by the text's own layout width.
        sizeHandle.dispatchTouchEvent(TestUtil.motion(0, MotionEvent.ACTION_MOVE, words.getLayoutParams().width, 0));
        // The text size must come to a sixth of the box height within 0.5 pixels: a height of 120
        // gives 20.
        assertEquals(words.getLayoutParams().height / 6, words.getTextSize(), 0.5f);

        // Child 2 opens the text dialog; its positive button applies the new words, and the edit
        // button is gone after that.
        text.getChildAt(2).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText("Happy day");
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Happy day", words.getText().toString());
        assertEquals(View.GONE, text.getChildAt(2).getVisibility());

        // The hide command hides every sticker's controls.
        click("ACTION_HIDE_CONTROL");
        assertEquals(View.GONE, sticker.getChildAt(1).getVisibility());
    }

    private File savedFile() {
        // Saving is asynchronous, so the test polls with peek, which leaves the intent queued, and
        // then takes it with get.
        TestUtil.waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveAndShareActivity.class.getName(), share.getComponent().getClassName());
        File file = new File(share.getStringExtra("KEY_CHOOSE"));
        // The saved file must be in StoragePaths.outputDir, and its path is passed under
        // "KEY_CHOOSE".
        assertEquals(StoragePaths.outputDir, file.getParent());
        return file;
    }

    @Test
    public void saveWritesTheCollageAsJpegAndOpensTheShareScreen() throws Exception {
        start(AppSettings.modeTwo, 1);
        // Menu item 0 starts the save.
        shadowOf(activity).clickMenuItem(0);
        File file = savedFile();
        try (FileInputStream in = new FileInputStream(file)) {
            // A JPEG starts with the bytes FF D8.
            assertTrue(in.read() == 0xFF && in.read() == 0xD8);
        }
        // The saved picture has the width of the view group.
        assertEquals(group().getWidth(), BitmapFactory.decodeFile(file.getPath()).getWidth());

        Thread.sleep(2);
        // The save broadcast must also write a file and open the share screen.
        activity.sendBroadcast(new Intent("ACTION_SAVE_IMAGE"));
        idle();
        assertTrue(savedFile().exists());
    }

    @Test
    public void anUnreadablePictureLeavesItsSlotToChooseAndSaysSo() throws Exception {
        AppSettings.editorMode = AppSettings.modeTwo;
        EffectActivity.imagePaths = new ArrayList<>();
        // The path does not exist, so the slot cannot load and the test waits for a toast instead.
        EffectActivity.imagePaths.add("/no/such.png");
        activity = Robolectric.buildActivity(EffectActivity.class).setup().get();
        TestUtil.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_error_load_image), ShadowToast.getTextOfLatestToast());
        // The failed slot is left empty, with its choose button shown.
        assertEquals(View.VISIBLE, choose(1).getVisibility());
    }

    @Test
    public void theCameraCollagesSlotTakesTheSlotCommands() throws Exception {
        cameraCollage();
        TestUtil.waitUntil(() -> slot(1).getDrawable() != null);
        tap(slot(1));
        expected = new Matrix();
        // The centre is computed when the lambda runs, after the camera collage has laid out slot
        // 1.
        step("ACTION_IMAGE_ROTATE", m -> m.postRotate(-90, slot(1).getWidth() / 2, slot(1).getHeight() / 2));
    }

    @Test
    public void theCameraCollageShowsTheFrameItIsSizedFrom() throws Exception {
        cameraCollage();
        // The camera collage's frame must show the f1 asset exactly.
        assertTrue(bitmap(activity.findViewById(R.id.frame)).sameAs(BitmapUtil.loadAssetBitmap(activity, "frames/f1.png")));
    }

    @Test
    public void aNewCollageStartsWithSwapOff() throws Exception {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        for (int i = 0; i < 3; i++) StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "p" + i, COLORS[i]));
        // The first collage turns swap on with slot 3 selected and is left in that state.
        launcher.findViewById(R.id.btn_collage).performClick();
        open(shadowOf(launcher).getNextStartedActivity());
        TestUtil.waitUntil(() -> slot(3).getDrawable() != null);
        tap(slot(3));
        ((CompoundButton) activity.findViewById(R.id.btn_swap)).performClick();

        for (int i = 0; i < 2; i++) StartApp.pick(launcher, R.id.btn_add_picture, StartApp.galleryPicture(launcher, "q" + i, COLORS[i]));
        // The same launcher opens a second collage with two pictures.
        launcher.findViewById(R.id.btn_collage).performClick();
        open(shadowOf(launcher).getNextStartedActivity());
        TestUtil.waitUntil(() -> slot(1).getDrawable() != null);
        tap(slot(1));
        // Visible controls show that the tap selected, so swap mode did not carry over from the
        // first collage.
        assertEquals(View.VISIBLE, imageControls().getVisibility());
    }

    @Test
    @Config(qualifiers = "w600dp-h1000dp")
    public void newStickersAndTextsAreCentredInTheFrame() throws Exception {
        // The larger screen set for this test changes the group size, which checks that centring
        // follows the actual frame.
        currentFrameCollage();
        click("ACTION_ADD_TEXT");
        click("1");
        firstStickerPage().findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The added text and the added sticker must each be centred in the group, within 1 pixel.
        for (View added : new View[]{find(group(), StickerTextView.class), find(group(), StickerImageView.class)}) {
            assertEquals(group().getWidth() / 2f, added.getX() + added.getWidth() / 2f, 1);
            assertEquals(group().getHeight() / 2f, added.getY() + added.getHeight() / 2f, 1);
        }
    }

    @Test
    public void aPickedPictureWhoseFileIsGoneIsReportedOnce() throws Exception {
        currentFrameCollage();
        choose(1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The picked Uri points to a file that does not exist.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File("/gone.png"))));
        TestUtil.waitUntil(() -> choose(1).getVisibility() == View.VISIBLE);
        // Waiting 500 ms lets any later toasts appear, so the count of one shows the failure is
        // reported only once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(activity.getString(R.string.msg_error_load_image), ShadowToast.getTextOfLatestToast());
    }
}
