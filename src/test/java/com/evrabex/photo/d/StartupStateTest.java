/*
 * Checks the startup singletons and helpers under Robolectric. It covers the AppSession made at
 * app start and its reset, screen measures taken from an activity, and font loading that keeps the
 * old typeface on failure. It also covers the confirm dialog's two buttons and ads that let the
 * caller continue without filling.
 */
package com.evrabex.photo.d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.view.View;

import anniversary.picture.frames.R;

import com.evrabex.photo.c.AdManager;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.g.DialogUtil;
import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartupStateTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets a freshly set-up activity.
     */
    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    @Test
    public void sessionIsMadeAtStartAndMissingBeforeInit() {
        AppSession started = AppSession.getInstance();
        assertTrue(started.prefs != null && started.storage != null);
        // Clearing the package-visible instance gives the state before init, in which getInstance
        // throws instead of creating a session.
        AppSession.instance = null;
        assertThrows(IllegalStateException.class, AppSession::getInstance);
        AppSession.init(RuntimeEnvironment.getApplication());
        // init builds a new session instead of handing back the old one.
        assertNotSame(started, AppSession.getInstance());
    }

    @Test
    public void screenSizeIsMeasuredFromTheActivity() {
        ScreenSize.init(activity);
        int height = activity.getResources().getDisplayMetrics().heightPixels;
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, ScreenSize.screenWidth);
        assertEquals(height, ScreenSize.screenHeight);
        // The panel is the screen height over 2.2, truncated, so a height of 640 gives 290. It is
        // split exactly between pager and tab.
        assertEquals((int) (height / 2.2), ScreenSize.getPanelHeight());
        assertEquals(ScreenSize.getPanelHeight(), ScreenSize.getPagerHeight() + ScreenSize.getTabHeight());
    }

    @Test
    public void aMissingFontLeavesTheTypeface() {
        // An existing font file sets AppSettings.typeface, which the failed load below must leave
        // in place.
        AppSettings.loadFont("DejaVuSansMono.ttf");
        Typeface loaded = AppSettings.typeface;
        assertThrows(RuntimeException.class, () -> AppSettings.loadFont("missing.ttf"));
        assertSame(loaded, AppSettings.typeface);
    }

    @Test
    public void confirmDialogOkCallsTheListenerAndCancelOnlyCloses() {
        int[] confirmed = {0};
        // Each button press must close the dialog, and only the positive one runs the callback
        // counted in confirmed.
        DialogUtil.showConfirmDialog(activity, "Title", R.string.i_love_you, () -> confirmed[0]++);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs any work the click posted to the main looper before the dialog is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(0, confirmed[0]);

        DialogUtil.showConfirmDialog(activity, "Title", R.string.i_love_you, () -> confirmed[0]++);
        dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, confirmed[0]);
    }

    @Test
    public void adsNeverFillYetTheCallerGoesOn() {
        int[] closed = {0};
        AdManager.loadInterstitial(activity);
        // With no interstitial ready, the close callback runs at once, so the count is already 1
        // when showInterstitial returns.
        AdManager.showInterstitial(() -> closed[0]++);
        assertEquals(1, closed[0]);

        AdView banner = new AdView(activity);
        banner.setVisibility(View.GONE);
        AdManager.loadBanner(banner);
        // A banner that never loads stays hidden.
        assertEquals(View.GONE, banner.getVisibility());
    }
}
