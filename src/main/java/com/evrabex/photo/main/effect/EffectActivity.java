/*
 * Shares its state with the editor fragment through static AppSettings fields (swap mode, opacity,
 * sticker path, editor size) and broadcasts that tell the fragment to act. onCreate registers the
 * receiver, adds the three panels with only the frame panel shown, and defers adding
 * EffectFragment to a post on its area. onDestroy unregisters the receiver. The frame size,
 * sticker and text-edit callbacks land here and are passed on as a fragment call, a broadcast or a
 * dialog.
 */
package com.evrabex.photo.main.effect;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;

import anniversary.picture.frames.R;

import com.evrabex.photo.c.AdManager;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.listener.FrameSizeListener;
import com.evrabex.photo.main.collageFunction.sticker.CollageListener;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;
import com.evrabex.photo.main.selector.font.FontListFragment;
import com.evrabex.photo.main.selector.frame.FrameListFragment;
import com.evrabex.photo.main.selector.sticker.StickerFragment;
import com.evrabex.photo.widgets.sticker.StickerTextView;

import java.util.ArrayList;

/**
 * The collage editor: EffectFragment above, its command buttons and the frame, sticker and font
 * panels below. Commands reach the fragment as broadcasts (each command button carries its action
 * as its tag); the fragment's ACTION_SHOW_CONTROL_IMAGE, ACTION_HIDE_CONTROL_IMAGE and
 * ACTION_HIDE_SWAP come back here.
 */
public class EffectActivity extends AppCompatActivity implements FrameSizeListener, CollageListener, EffectFragment.OnTextEditListener {
    /**
     * The pictures of AppSettings.modeTwo, set by whoever starts this activity.
     */
    public static ArrayList<String> imagePaths;

    private EffectFragment effectFragment;
    private Fragment[] panels;
    private View imageControls;
    private CompoundButton swapButton;
    private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Show returns early, so showing the controls leaves swap mode as it is. Hide and
            // ACTION_HIDE_SWAP both fall through to unchecking the box.
            if ("ACTION_SHOW_CONTROL_IMAGE".equals(intent.getAction())) {
                imageControls.setVisibility(View.VISIBLE);
                return;
            }
            if ("ACTION_HIDE_CONTROL_IMAGE".equals(intent.getAction())) {
                // INVISIBLE keeps the controls' space, so the layout below doesn't shift.
                imageControls.setVisibility(View.INVISIBLE);
            }
            // Swap mode ends with the controls that hold its button.
            swapButton.setChecked(false);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_effect);
        ScreenSize.init(this);
        AdManager.loadInterstitial(this);
        imageControls = findViewById(R.id.layout_control_image);
        swapButton = (CompoundButton) findViewById(R.id.btn_swap);
        // Swap mode starts off, as its box shows.
        AppSettings.swapMode = false;
        swapButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Unchecking from the receiver also comes through here, so the flag follows the
                // box.
                AppSettings.swapMode = checked;
            }
        });
        ((SeekBar) findViewById(R.id.skb_opacity)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is not checked, so any progress change, including one made from code,
                // stores the new opacity and tells the fragment.
                AppSettings.alpha = progress;
                sendBroadcast(new Intent("ACTION_CHANGE_TRANSPARENT"));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        IntentFilter filter = new IntentFilter("ACTION_SHOW_CONTROL_IMAGE");
        filter.addAction("ACTION_HIDE_CONTROL_IMAGE");
        filter.addAction("ACTION_HIDE_SWAP");
        // RECEIVER_NOT_EXPORTED exists from Android 13 and keeps broadcasts from other apps out.
        // Older versions take the two-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(controlReceiver, filter);
        }
        findViewById(R.id.layout_panel).getLayoutParams().height = ScreenSize.getPanelHeight();
        panels = new Fragment[]{FrameListFragment.newInstance(), StickerFragment.newInstance(), FontListFragment.newInstance()};
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Each panel is added once and hidden. showPanel only toggles visibility, so a panel keeps
        // its views and state while another is shown.
        for (Fragment panel : panels) {
            transaction.add(R.id.layout_panel, panel).hide(panel);
        }
        // Index 0 is the frame list, the one shown at start. Panel button tags 0, 1 and 2 pick the
        // frame, sticker and font panels.
        transaction.show(panels[0]).commit();
        // Created now, so the text-edit listener is set before the fragment is added in the post
        // below.
        effectFragment = EffectFragment.newInstance(this);
        effectFragment.setTextEditListener(this);
        final View editorArea = findViewById(R.id.layout_effect);
        // The editor starts once its area is laid out: the frame is fitted into that area
        // (ScreenSize.getMaxFrameWidth and getMaxFrameHeight read it from editorWidth and
        // editorHeight).
        editorArea.post(new Runnable() {
            @Override
            public void run() {
                // Read inside post, after the first layout pass; in onCreate both sizes would
                // still be 0.
                AppSettings.editorWidth = editorArea.getWidth();
                AppSettings.editorHeight = editorArea.getHeight();
                getSupportFragmentManager().beginTransaction().add(R.id.layout_effect, effectFragment).commit();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate; a receiver left registered past onDestroy
        // leaks the activity.
        unregisterReceiver(controlReceiver);
        super.onDestroy();
    }

    /**
     * The click of each command button: its tag is the action the fragment takes.
     */
    public void sendCommand(View view) {
        sendBroadcast(new Intent((String) view.getTag()));
    }

    /**
     * The click of each panel button: its tag is the index of its panel.
     */
    public void showPanel(View view) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        for (Fragment panel : panels) {
            transaction.hide(panel);
        }
        // The tag must be "0", "1" or "2"; any other text throws when parsed or indexed.
        transaction.show(panels[Integer.parseInt((String) view.getTag())]).commit();
    }

    @Override
    public void onFrameSize(int width, int height) {
        // The width and height passed in go unused; the fragment is only told to apply the frame
        // size.
        effectFragment.applyFrameSize();
    }

    @Override
    public void addStickerView(FrameItem item, int position) {
        // Only the asset path is handed on, through a static field, and position is not used. An
        // item made from a resource id alone has a null assetPath.
        AppSettings.stickerPath = item.assetPath;
        sendBroadcast(new Intent("ACTION_ADD_STICKER"));
    }

    @Override
    public void onEditText(final StickerTextView stickerTextView) {
        // A fresh, empty field each time. OK sets whatever was typed, an empty string too, while
        // cancel leaves the text unchanged.
        final EditText input = new EditText(this);
        new AlertDialog.Builder(this).setView(input).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stickerTextView.setText(input.getText().toString());
            }
        }).setNegativeButton(R.string.cancel, null).show();
    }
}
