/*
 * Robolectric tests for three selector fragments: the frame list, the font list and the sticker
 * panel. show puts each into a fresh Host activity and idles the main looper, then returns the
 * fragment's view. Picks are checked through the static AppSettings fields, the broadcasts
 * recorded on the application's shadow, and the FrameItem that the sticker panel passes to the
 * host's addStickerView.
 */
package com.evrabex.photo.main.selector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.TestUtil;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.collageFunction.sticker.CollageListener;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;
import com.evrabex.photo.main.selector.font.FontListFragment;
import com.evrabex.photo.main.selector.frame.FrameListFragment;
import com.evrabex.photo.main.selector.sticker.StickerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectorTest {
    /**
     * Records the last item passed to addStickerView, ignoring the position, so the sticker test
     * can check that a tap reached the activity.
     */
    public static class Host extends FragmentActivity implements CollageListener {
        FrameItem picked;

        @Override
        public void addStickerView(FrameItem item, int position) {
            picked = item;
        }
    }

    private Host host;

    /**
     * A new activity is built on each call, and ScreenSize.init runs before the commit. Idling the
     * main looper lets work posted during view creation run before the view is returned.
     */
    private View show(Fragment fragment) {
        host = Robolectric.buildActivity(Host.class).setup().get();
        ScreenSize.init(host);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        return fragment.getView();
    }

    /**
     * Throws NullPointerException if the row at that position has not been laid out.
     */
    private static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<Intent> broadcasts() {
        return shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
    }

    @Test
    public void frameListShowsTheFramesAndBroadcastsOnlyAChange() {
        RecyclerView list = show(FrameListFragment.newInstance()).findViewById(R.id.rcv_data);
        assertEquals(8, list.getAdapter().getItemCount());
        ImageView thumb = item(list, 0).findViewById(R.id.img);
        TestUtil.waitUntil(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() == 300);

        // AppSettings.frameName is static. Setting it to "f1.png" makes row 0 the current frame,
        // so clicking row 0 is expected to send no broadcast, while row 2 switches to "f3.png" and
        // broadcasts.
        AppSettings.frameName = "f1.png";
        item(list, 0).performClick();
        assertEquals(0, broadcasts().size());
        item(list, 2).performClick();
        assertEquals("f3.png", AppSettings.frameName);
        assertEquals("ACTION_CHANGE_FRAME", broadcasts().get(0).getAction());
    }

    @Test
    public void fontListShowsFontsByNameAndBroadcastsThePick() {
        RecyclerView list = show(FontListFragment.newInstance()).findViewById(R.id.rcv_data);
        assertEquals(2, list.getAdapter().getItemCount());
        TextView first = item(list, 0).findViewById(R.id.text);
        TextView second = item(list, 1).findViewById(R.id.text);
        assertEquals("DejaVuSansMono", first.getText().toString());
        assertEquals("ahundredmiles", second.getText().toString());
        // each cell fits one of the two columns
        assertTrue(item(list, 0).getWidth() <= list.getWidth() / 2);
        assertNotEquals(first.getTypeface(), second.getTypeface());

        Typeface before = AppSettings.typeface;
        item(list, 0).performClick();
        // Compared by identity, so the click must install a different Typeface object.
        assertNotSame(before, AppSettings.typeface);
        assertEquals("ACTION_CHANGE_FONT", broadcasts().get(0).getAction());
    }

    @Test
    public void stickerTabsTurnThePagerAndATapReachesTheHost() {
        StickerFragment panel = StickerFragment.newInstance();
        View root = show(panel);
        // The tab list is found by position as the root's second child, so it depends on the
        // layout's child order.
        RecyclerView tabs = (RecyclerView) ((ViewGroup) root).getChildAt(1);
        ViewPager pager = root.findViewById(R.id.view_pagger);
        assertEquals(2, tabs.getAdapter().getItemCount());
        ImageView thumb = item(tabs, 1).findViewById(R.id.img);
        TestUtil.waitUntil(() -> thumb.getDrawable() != null && thumb.getDrawable().getIntrinsicWidth() == 64);

        item(tabs, 1).performClick();
        assertEquals(1, pager.getCurrentItem());
        // Idling lets the pager create the fragment for page 1 before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        // The tag follows FragmentPagerAdapter's naming, "android:switcher:<pager id>:<position>".
        RecyclerView page = (RecyclerView) panel.getChildFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":1").getView();
        item(page, 1).performClick();
        assertNotNull(host.picked);
        assertEquals("stickers/stars/star_2.png", host.picked.assetPath);
        assertEquals(0, host.picked.getType());
    }
}
