/*
 * Robolectric tests for the effect panel fragment (EffectCallbacks), hosted in a FragmentActivity
 * under the tag "FULL_FRAGMENT". The helpers add the panel, hand it a flat 60x60 source through
 * setSource, and drive buttons and list rows. After each step, settle waits for the panel's
 * filterTask, so pixel reads see the finished preview. Expected colours are worked out from the
 * source grey of 100 per channel, using screen and multiply arithmetic with a tolerance of 2. The
 * last test drives EffectFragment directly through its setter sequence and a bitmap callback.
 */
package com.evrabex.photo.main.effect2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;
import com.evrabex.photo.main.collageFunction.effect.EffectParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EffectPanelTest {
    /** Hosts the panel as the frame editor does: the panel's buttons call the host's myClickHandler. */
    public static class Host extends FragmentActivity {
        /**
         * The panel's buttons land here, and the call is forwarded by looking the fragment up by
         * tag. It only works while add registers the panel under that same "FULL_FRAGMENT" tag.
         */
        public void myClickHandler(View view) {
            ((EffectCallbacks) getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT")).myClickHandler(view);
        }
    }

    /**
     * Every channel of the source is 100, and the expected values in assertScreened and the
     * texture test are computed from that 100.
     */
    private static final int SOURCE = Color.rgb(100, 100, 100);
    /**
     * Built at field initialisation, so each test method, which gets its own instance under JUnit,
     * starts with a fresh, resumed activity.
     */
    private final ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    private EffectCallbacks panel;

    /**
     * commitNow attaches the fragment synchronously, so panel.getView() is usable as soon as this
     * returns. The arguments may be null, as open passes.
     */
    private void add(Bundle arguments) {
        panel = new EffectCallbacks();
        panel.setArguments(arguments);
        controller.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, panel, "FULL_FRAGMENT").commitNow();
    }

    private void open(EffectParams shown) {
        add(null);
        show(shown);
    }

    /**
     * setSource starts an asynchronous render, so settle must run before any pixel is read.
     */
    private void show(EffectParams shown) {
        Bitmap source = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        source.eraseColor(SOURCE);
        panel.setSource(source, shown);
        settle();
    }

    private void settle() {
        // A null filterTask counts as idle, so this also returns when no render was ever started.
        TestUtil.waitUntil(() -> panel.filterTask == null || panel.filterTask.getStatus() == AsyncTask.Status.FINISHED);
    }

    private void click(int id) {
        panel.getView().findViewById(id).performClick();
        settle();
    }

    private void pick(int listId, int position) {
        RecyclerView list = panel.getView().findViewById(listId);
        // A RecyclerView creates no view holders until measured and laid out; without this,
        // findViewHolderForAdapterPosition returns null. The raw 1000 is a MeasureSpec with mode
        // bits zero, that is UNSPECIFIED with size 1000.
        list.measure(1000, 1000);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    private int pixel(int x, int y) {
        ImageView preview = panel.getView().findViewById(R.id.image_effect_preview);
        // Assumes the preview drawable is a BitmapDrawable; any other drawable makes the cast
        // throw.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(x, y);
    }

    /**
     * Integer screen blend per channel. For SOURCE under OVERLAY_1: red is 100+255-25500/255 =
     * 255, green is 100+150-15000/255 = 192 and blue is 100+40-4000/255 = 125.
     */
    private static int screen(int a, int b) {
        return a + b - a * b / 255;
    }

    /**
     * Only red, green and blue are compared, each within 2 to absorb rounding; alpha is ignored.
     * On failure, the message shows the actual colour in hex.
     */
    private static void assertColor(int red, int green, int blue, int actual) {
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(actual) - red) <= 2
                && Math.abs(Color.green(actual) - green) <= 2 && Math.abs(Color.blue(actual) - blue) <= 2);
    }

    private static void assertScreened(int overlay, int actual) {
        assertColor(screen(100, Color.red(overlay)), screen(100, Color.green(overlay)), screen(100, Color.blue(overlay)), actual);
    }

    /**
     * The colour the tests expect from the overlay at index 1, which button_light selects.
     */
    private static final int OVERLAY_1 = Color.rgb(255, 150, 40);

    @Test
    public void lightOverlayIsScreenedOverTheSourceAndNoneLeavesIt() {
        open(new EffectParams());
        assertEquals(SOURCE, pixel(10, 10));
        click(R.id.button_light);
        assertEquals(1, panel.effectParams.overlayIndex);
        assertScreened(OVERLAY_1, pixel(10, 10));
        assertScreened(OVERLAY_1, pixel(50, 50));
        // Position 0 of the overlay list is expected to remove the overlay and show the plain
        // source again.
        pick(R.id.overlay_RecyclerView, 0);
        assertEquals(SOURCE, pixel(10, 10));
    }

    @Test
    public void textureIsDrawnWithItsBlendMode() {
        open(new EffectParams());
        click(R.id.button_texture);
        pick(R.id.texture_RecyclerView, 2);
        assertEquals(2, panel.effectParams.textureIndex);
        // Multiply of the grey 100 source with (120, 160, 60): for example, red is 100*120/255 =
        // 47 and blue is 100*60/255 = 23.
        assertColor(100 * 120 / 255, 100 * 160 / 255, 100 * 60 / 255, pixel(30, 30));
    }

    @Test
    public void fitStretchesTheOverlayTheSliderSetsItsAlphaAndResetClearsIt() {
        open(new EffectParams());
        click(R.id.button_light);
        // After the style toggle, column 10 of row 30 is screened while column 50 keeps the
        // source. The overlay therefore no longer covers the whole 60-pixel width.
        click(R.id.btn_filter_change_style);
        assertScreened(OVERLAY_1, pixel(10, 30));
        assertEquals(SOURCE, pixel(50, 30));

        SeekBar alpha = panel.getView().findViewById(R.id.skb_filter_transparent);
        alpha.setProgress(0);
        // setProgress alone does not call onStopTrackingTouch, so the listener is invoked directly
        // to trigger the re-render. At alpha 0 the overlay vanishes.
        shadowOf(alpha).getOnSeekBarChangeListener().onStopTrackingTouch(alpha);
        settle();
        assertEquals(SOURCE, pixel(10, 30));

        click(R.id.button_filter_reset);
        assertEquals(0, panel.effectParams.overlayIndex);
    }

    @Test
    public void cancelRestoresTheParamsOfTheOpenedControlAndOkKeepsTheNewOnes() {
        open(new EffectParams());
        click(R.id.button_light);
        pick(R.id.overlay_RecyclerView, 2);
        // Cancel is expected to return to 0, the index before button_light was clicked, not the 1
        // that the button itself set.
        click(R.id.button_lib_cancel);
        assertEquals(0, panel.effectParams.overlayIndex);
        assertEquals(SOURCE, pixel(10, 10));

        click(R.id.button_light);
        pick(R.id.overlay_RecyclerView, 2);
        click(R.id.button_lib_ok);
        assertEquals(2, panel.effectParams.overlayIndex);
        assertEquals(1, ((ViewSwitcher) panel.getView().findViewById(R.id.viewswitcher)).getDisplayedChild());
    }

    @Test
    public void pagesPastTheTwoButtonsShareTheLastControlAndKeepTheLabel() {
        open(new EffectParams());
        click(R.id.button_light);
        // Page 5 lies past the flipper's last child, and the test expects child 4 to be shown with
        // the "light" label kept.
        panel.switchPage(5);
        assertEquals(4, ((ViewFlipper) panel.getView().findViewById(R.id.control_container)).getDisplayedChild());
        assertEquals(controller.get().getString(R.string.light), panel.adjustmentLabel.getText().toString());
    }

    @Test
    public void aLockedPickOnlyAsksForTheUnlock() {
        open(new EffectParams());
        click(R.id.button_light);
        // Row 3 is locked: the pick only toasts, and both the index and the preview stay at
        // overlay 1.
        pick(R.id.overlay_RecyclerView, 3);
        assertEquals(controller.get().getString(R.string.effect_locked), ShadowToast.getTextOfLatestToast());
        assertEquals(1, panel.effectParams.overlayIndex);
        assertScreened(OVERLAY_1, pixel(10, 10));
        pick(R.id.texture_RecyclerView, 1);
        assertEquals(1, panel.effectParams.overlayIndex);
    }

    @Test
    public void paramsComeFromTheArgumentsAndSurviveRecreation() {
        EffectParams params = new EffectParams();
        params.overlayIndex = 2;
        params.textureIndex = 1;
        Bundle arguments = new Bundle();
        arguments.putParcelable(controller.get().getString(R.string.effect_parameter_bundle_name), params);
        add(arguments);
        assertEquals(2, panel.effectParams.overlayIndex);

        // params is changed and passed again through show before recreation; the test then expects
        // overlay 1 and texture 1 after the activity is rebuilt.
        params.overlayIndex = 1;
        show(params);
        controller.recreate();
        // Recreation replaces the fragment instance, so it must be looked up again by tag; the old
        // reference would point at the discarded one.
        panel = (EffectCallbacks) controller.get().getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
        assertEquals(1, panel.effectParams.overlayIndex);
        assertEquals(1, panel.effectParams.textureIndex);
    }

    @Test
    public void theFrameEditorsPatternPathBlendsTheFrameDrawable() {
        EffectFragment overlay = new EffectFragment();
        Bitmap photo = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        photo.eraseColor(SOURCE);
        // A one-element array lets the callback lambda store the result, since captured locals
        // must be effectively final.
        Bitmap[] result = new Bitmap[1];
        overlay.setSourceBitmap(photo);
        overlay.setActivityAttached(true);
        overlay.attachActivity(controller.get());
        overlay.setBitmapCallback(bitmap -> result[0] = bitmap);
        overlay.setResourceBitmap(true, R.drawable.frame_anniversary_photo_frame_001);
        overlay.startRenderTask();
        TestUtil.waitUntil(() -> result[0] != null);
        assertTrue(result[0].getPixel(2, 2) != SOURCE);
        assertEquals(SOURCE, result[0].getPixel(30, 30));

        // Cleared so the next wait cannot pass on the first render's bitmap.
        result[0] = null;
        // With no_pattern_frame, the corner pixel is expected to keep the source colour, unlike
        // the patterned frame above, which changed it.
        overlay.setResourceBitmap(true, R.drawable.no_pattern_frame);
        overlay.startRenderTask();
        TestUtil.waitUntil(() -> result[0] != null);
        assertEquals(SOURCE, result[0].getPixel(2, 2));
    }
}
