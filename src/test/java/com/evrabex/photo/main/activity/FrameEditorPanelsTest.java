/*
 * Tests the editor's tool panels for stickers, text, adjustment and crop, as well as saving,
 * permissions, purchase state and back navigation, using FrameEditorActivityTest's launch and
 * input helpers. Points are moved between screen and photo coordinates through photoMatrix and its
 * inverse. This shows that a sticker stays on the same spot of the photo while the photo turns.
 * Saved files are found through the intent that starts SaveAndShareActivity and then decoded, with
 * tolerances on colours to absorb JPEG loss.
 */
package com.evrabex.photo.main.activity;

import static com.evrabex.photo.main.activity.FrameEditorActivityTest.click;
import static com.evrabex.photo.main.activity.FrameEditorActivityTest.open;
import static com.evrabex.photo.main.activity.FrameEditorActivityTest.pick;
import static com.evrabex.photo.main.activity.FrameEditorActivityTest.save;
import static com.evrabex.photo.main.activity.FrameEditorActivityTest.screen;
import static com.evrabex.photo.main.activity.FrameEditorActivityTest.touch;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;
import com.evrabex.photo.main.collageFunction.crop.CropFragment;
import com.evrabex.photo.main.collageFunction.helper.PurchaseUtil;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;
import com.evrabex.photo.main.collageFunction.sticker.StickerView2;
import com.evrabex.photo.main.collageFunction.textsticker.TextDecorateView;
import com.evrabex.photo.main.effect2.EffectCallbacks;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FrameEditorPanelsTest {
    /**
     * The only permission the save flow requests in these tests.
     */
    private static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    /**
     * Maps one point through the matrix into a new two-element array.
     */
    private static float[] map(Matrix matrix, float x, float y) {
        float[] point = {x, y};
        matrix.mapPoints(point);
        return point;
    }

    /**
     * The inverse of photoMatrix takes a screen point back to photo pixel coordinates.
     */
    private static float[] onPhoto(FrameEditorActivity activity, float[] point) {
        Matrix inverse = new Matrix();
        activity.photoMatrix.invert(inverse);
        return map(inverse, point[0], point[1]);
    }

    /**
     * Down and up at the same spot with no move, so it registers as a tap rather than a drag.
     */
    private static void tap(View view, float[] point) {
        touch(view, MotionEvent.ACTION_DOWN, point[0], point[1]);
        touch(view, MotionEvent.ACTION_UP, point[0], point[1]);
    }

    /** Counts the pixels of the text colour, allowing for JPEG. */
    private static int textPixels(Bitmap bitmap) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int pixel = bitmap.getPixel(x, y);
                // Red above 180 with green and blue below 100, so JPEG's small colour shifts still
                // count as text.
                count += Color.red(pixel) > 180 && Color.green(pixel) < 100 && Color.blue(pixel) < 100 ? 1 : 0;
            }
        }
        return count;
    }

    @Test
    public void stickerPanelAddsAStickerThatMovesScalesFollowsThePhotoIsSavedAndDeleted() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        click(activity, R.id.button_pip_sticker);
        // The sticker button shows tool child 3; the first sticker on the first page is then
        // added.
        assertEquals(3, activity.toolFlipper.getDisplayedChild());
        ViewPager pager = activity.findViewById(R.id.view_pagger);
        pick(pager.getChildAt(0).findViewById(R.id.rcv_data), 0);
        ViewGroup container = activity.stickerContainer;
        StickerView2 sticker = (StickerView2) container.getChildAt(0);
        Matrix matrix = sticker.getStickerData().getMatrix();
        int size = sticker.stickerBitmap.getWidth();

        // (160, 235) is the centre of the 320x470 container, where the new sticker sits; dragging
        // by (30, 20) moves the point the matrix maps from (0, 0), its centre, to (190, 255).
        touch(container, MotionEvent.ACTION_DOWN, 160, 235);
        touch(container, MotionEvent.ACTION_MOVE, 190, 255);
        touch(container, MotionEvent.ACTION_UP, 190, 255);
        assertTrue(sticker.isSelected());
        assertArrayEquals(new float[]{190, 255}, map(matrix, 0, 0), 0.01f);
        // Half the sticker's width: (corner, corner) is its bottom-right corner in matrix space,
        // and (-corner, -corner) its top-left.
        float corner = size / 2f;
        touch(container, MotionEvent.ACTION_DOWN, 190 + corner, 255 + corner);
        touch(container, MotionEvent.ACTION_MOVE, 190 + 2 * corner, 255 + 2 * corner);
        touch(container, MotionEvent.ACTION_UP, 190 + 2 * corner, 255 + 2 * corner);
        // Dragging the bottom-right corner scales the sticker so that the corner ends exactly
        // under the finger.
        assertArrayEquals(new float[]{190 + 2 * corner, 255 + 2 * corner}, map(matrix, corner, corner), 0.01f);

        // Records the sticker centre in photo coordinates; after the photo rotates right, that
        // centre must map to the same photo point.
        float[] spot = onPhoto(activity, map(matrix, 0, 0));
        click(activity, R.id.button_pip_layout);
        click(activity, R.id.button_straighten_rotate_right);
        assertArrayEquals(spot, onPhoto(activity, map(matrix, 0, 0)), 0.01f);

        float[] centre = map(matrix, 0, 0);
        float left = activity.canvasView.overlayLeft;
        float top = activity.canvasView.overlayTop;
        Bitmap saved = BitmapFactory.decodeFile(save(activity));
        // The saved image spans the overlay, so a screen point is converted by subtracting the
        // overlay's left and top and multiplying by saved width / overlay width.
        float scale = saved.getWidth() / activity.canvasView.overlayRect.width();
        int pixel = saved.getPixel((int) ((centre[0] - left) * scale), (int) ((centre[1] - top) * scale));
        int heart = sticker.stickerBitmap.getPixel(size / 2, size / 2);
        // The sticker's middle pixel must survive in the saved image within 12 per channel.
        assertEquals(Color.red(heart), Color.red(pixel), 12);
        assertEquals(Color.blue(heart), Color.blue(pixel), 12);

        // Tapping the top-left corner removes the sticker.
        tap(container, map(matrix, -corner, -corner));
        assertEquals(0, container.getChildCount());
    }

    @Test
    public void textEditorMakesATextStickerThatIsDrawnSavedAndKeptOnRecreation() throws Exception {
        // Kept as a controller so the activity can be recreated later.
        ActivityController<FrameEditorActivity> controller = FrameEditorActivityTest.start(new Intent().putExtra("selectedFrameType", -2));
        FrameEditorActivity activity = controller.get();
        click(activity, R.id.button_pip_text);
        ((EditText) activity.findViewById(R.id.edit_text_sticker)).setText("Hi");
        // Done removes the text editor and adds a TextDecorateView holding the typed text.
        click(activity, R.id.button_text_done);
        assertNull(activity.findViewById(R.id.edit_text_sticker));
        TextDecorateView text = (TextDecorateView) activity.stickerContainer.getChildAt(0);
        assertEquals("Hi", text.getTextData().text);
        // A 320x470 surface matching the screen, so the text view can draw at its laid-out
        // position.
        Bitmap shown = Bitmap.createBitmap(320, 470, Bitmap.Config.ARGB_8888);
        text.draw(new Canvas(shown));
        assertTrue(textPixels(shown) > 20);
        assertTrue(textPixels(BitmapFactory.decodeFile(save(activity))) > 20);

        // Back while the text editor is open closes it without adding a second text.
        click(activity, R.id.button_pip_text);
        activity.onBackPressed();
        assertNull(activity.findViewById(R.id.edit_text_sticker));
        assertEquals(1, activity.stickerContainer.getChildCount());

        activity.addStickerView(new FrameItem(-1, "stickers/stars/star_1.png"), 0);
        activity = controller.recreate().get();
        // stickers come back in onCreate, texts after it
        assertTrue(activity.stickerContainer.getChildAt(0) instanceof StickerView2);
        assertEquals("Hi", ((TextDecorateView) activity.stickerContainer.getChildAt(1)).getTextData().text);
    }

    @Test
    public void adjustmentPanelOpensOnThePhotoAndApplyPutsItsResultOnTheCanvas() throws Exception {
        FrameEditorActivity activity = open(new Intent().putExtra("selectedFrameType", -2));
        click(activity, R.id.button_pip_adj);
        // The adjustment panel is the fragment tagged FULL_FRAGMENT; its preview starts with
        // pixels equal to photoBitmap, since sameAs compares contents.
        EffectCallbacks panel = (EffectCallbacks) activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        assertTrue(panel.isVisible());
        ImageView preview = activity.findViewById(R.id.image_effect_preview);
        assertTrue(((BitmapDrawable) preview.getDrawable()).getBitmap().sameAs(activity.photoBitmap));
        click(activity, R.id.button_light);
        // The light effect is processed asynchronously; the wait ends once preview pixel (50, 50),
        // blue in the photo, has changed.
        TestUtil.waitUntil(() -> ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(50, 50) != Color.BLUE);
        Bitmap processed = ((BitmapDrawable) preview.getDrawable()).getBitmap();
        click(activity, R.id.button_effect_apply);
        assertFalse(panel.isVisible());
        // Apply hands over the processed bitmap itself, and screen (80, 260) shows photo pixel
        // (50, 50) under the 1.6 fit scale.
        assertSame(processed, activity.filteredBitmap);
        assertEquals(processed.getPixel(50, 50), screen(activity).getPixel(80, 260));

        click(activity, R.id.button_pip_adj);
        // Cancel hides the panel and leaves filteredBitmap as it was.
        click(activity, R.id.button_effect_cancel);
        assertFalse(panel.isVisible());
        assertSame(processed, activity.filteredBitmap);
    }

    @Test
    public void cropPanelShowsThePhotoAndAppliesTheChosenRectangleOrLeavesIt() throws Exception {
        FrameEditorActivity activity = open(new Intent().putExtra("selectedFrameType", -2));
        click(activity, R.id.button_pip_crop);
        // The crop view is the container's first child; its left quarter shows the blue half.
        View cropView = ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
        Bitmap shown = Bitmap.createBitmap(cropView.getWidth(), cropView.getHeight(), Bitmap.Config.ARGB_8888);
        cropView.draw(new Canvas(shown));
        assertEquals(Color.BLUE, shown.getPixel(cropView.getWidth() / 4, cropView.getHeight() / 2));
        // Cancel removes the crop fragment and leaves the photo at 200 px wide.
        click(activity, R.id.button_crop_cancel);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertEquals(200, activity.photoBitmap.getWidth());

        click(activity, R.id.button_pip_crop);
        cropView = ((ViewGroup) activity.findViewById(R.id.crop_view_container)).getChildAt(0);
        // Dragging from the top-left corner to the view's centre leaves the bottom-right quarter:
        // 100x50 starting at photo x 100, which is green.
        touch(cropView, MotionEvent.ACTION_DOWN, 0, 0);
        touch(cropView, MotionEvent.ACTION_MOVE, cropView.getWidth() / 2f, cropView.getHeight() / 2f);
        touch(cropView, MotionEvent.ACTION_UP, cropView.getWidth() / 2f, cropView.getHeight() / 2f);
        click(activity, R.id.button_crop_apply);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));
        assertEquals(100, activity.photoBitmap.getWidth());
        assertEquals(50, activity.photoBitmap.getHeight());
        assertEquals(FrameEditorActivityTest.GREEN, activity.photoBitmap.getPixel(0, 0));
    }

    @Test
    public void saveAsksForTheStoragePermissionThenWritesAJpegAndOpensSaveAndShare() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        ShadowActivity shadow = shadowOf(activity);
        // Without the permission, the first click only requests it.
        click(activity, R.id.button_save_pip_image);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);

        // With a rationale due, the click shows a dialog instead of asking again, and the request
        // stays the same object; the positive button then issues a new request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        click(activity, R.id.button_save_pip_image);
        assertSame(request, shadow.getLastRequestedPermission());
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertNotSame(request, shadow.getLastRequestedPermission());

        // no ad shows with the stand-in, and the save goes on
        FrameLayout banner = activity.findViewById(R.id.fml_frame_sponsored);
        assertEquals(View.GONE, banner.getChildAt(0).getVisibility());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        // Delivers the grant the way the system would after the dialog.
        activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode, new String[]{STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        String path = FrameEditorActivityTest.savedPath(activity);
        // The photo is opaque and framed, so it is saved as a JPEG under AnniversaryFrames on
        // external storage.
        assertTrue(path, path.startsWith(Environment.getExternalStorageDirectory() + "/AnniversaryFrames/"));
        assertTrue(path, path.endsWith(".jpg"));
        Bitmap saved = BitmapFactory.decodeFile(path);
        // The longer side of the saved image is 1280 px, and its left quarter stays blue within 8.
        assertEquals(1280, Math.max(saved.getWidth(), saved.getHeight()));
        assertEquals(255, Color.blue(saved.getPixel(saved.getWidth() / 4, saved.getHeight() / 2)), 8);
    }

    @Test
    public void aFailedWriteOnlySaysSo() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        // a file where the picture folder should be
        assertTrue(new File(Environment.getExternalStorageDirectory(), "AnniversaryFrames").createNewFile());
        shadowOf(activity.getApplication()).grantPermissions(STORAGE);
        click(activity, R.id.button_save_pip_image);
        // The write finishes asynchronously, so the test waits for the toast; no activity may be
        // started after the failure.
        TestUtil.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(activity.getString(R.string.msg_error_save_image), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theStickerPanelListsItsStickersAfterRecreation() throws Exception {
        ActivityController<FrameEditorActivity> controller = FrameEditorActivityTest.start(new Intent());
        // Opening the panel before recreating checks that the recreated activity builds the pager
        // again; its first page lists 2 stickers.
        click(controller.get(), R.id.button_pip_sticker);
        FrameEditorActivity activity = controller.recreate().get();
        click(activity, R.id.button_pip_sticker);
        ViewPager pager = activity.findViewById(R.id.view_pagger);
        assertEquals(2, ((RecyclerView) pager.getChildAt(0)).getAdapter().getItemCount());
    }

    @Test
    public void aPurchaseHidesTheBanner() throws Exception {
        // commit() writes synchronously, so the flag is stored before the activity reads it; the
        // banner is then gone and left empty.
        RuntimeEnvironment.getApplication().getSharedPreferences(PurchaseUtil.PREFS_NAME, 0).edit().putBoolean(PurchaseUtil.KEY_PURCHASED, true).commit();
        FrameLayout banner = open(new Intent()).findViewById(R.id.fml_frame_sponsored);
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(0, banner.getChildCount());
    }

    @Test
    public void backClosesTheOpenPanelsInTurnThenTheDiscardDialogDecides() throws Exception {
        FrameEditorActivity activity = open(new Intent());
        // Back first closes the open crop fragment.
        click(activity, R.id.button_pip_crop);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("crop_fragment"));

        click(activity, R.id.button_pip_adj);
        // With the adjustment panel open over the layout tools, one back hides the panel and keeps
        // tool child 2; the next back returns to child 7.
        click(activity, R.id.button_pip_layout);
        activity.onBackPressed();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT").isVisible());
        assertEquals(2, activity.toolFlipper.getDisplayedChild());
        activity.onBackPressed();
        assertEquals(7, activity.toolFlipper.getDisplayedChild());

        // A selected sticker takes the next back, which deselects it instead of leaving.
        activity.addStickerView(new FrameItem(-1, "stickers/stars/star_1.png"), 0);
        shadowOf(activity.getMainLooper()).idle();
        tap(activity.stickerContainer, new float[]{160, 235});
        assertTrue(activity.stickerContainer.getChildAt(0).isSelected());
        activity.onBackPressed();
        assertFalse(activity.stickerContainer.getChildAt(0).isSelected());

        // With nothing left open, back shows the discard dialog: negative keeps the editor, and
        // the cancel button's dialog with positive finishes it.
        activity.onBackPressed();
        AlertDialog discard = (AlertDialog) ShadowDialog.getLatestDialog();
        discard.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertFalse(activity.isFinishing());
        click(activity, R.id.button_cancel_pip_image);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }
}
