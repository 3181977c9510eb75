/*
 * Runs a photo-frame editor screen: it loads a frame picture from the app's assets, sizes the
 * editing area to fit that picture, and inflates a matching layout with one to four picture slots.
 * Users can also place a single free picture, stickers and text in the same area. Pictures come
 * from an image picker and are placed through per-slot Matrix objects that touch gestures and
 * broadcast commands such as rotate, flip, zoom, move, delete and swap all change. Much state is
 * shared through static AppSettings fields (frame name and size, selected and tapped slot, swap
 * mode, text defaults), so other screens steer this one by setting those fields and sending the
 * broadcasts that registerActionReceiver listens for. The receiver is registered from initReceiver
 * and must be unregistered in onDestroyView. Saving waits for an interstitial to close, draws the
 * whole editing group into a JPEG and opens the share screen with its path.
 */
package com.evrabex.photo.main.effect;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import anniversary.picture.frames.R;
import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.AdManager;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.c.StoragePaths;
import com.evrabex.photo.listener.AdCallback;
import com.evrabex.photo.listener.BitmapCallback;
import com.evrabex.photo.listener.BitmapCallback2;
import com.evrabex.photo.listener.FrameSizeListener;
import com.evrabex.photo.listener.SizeChangeListener;
import com.evrabex.photo.g.AppUtils;
import com.evrabex.photo.g.BitmapUtil;
import com.evrabex.photo.main.activity.SaveAndShareActivity;
import com.evrabex.photo.widgets.imageview.ImageViewListenerOnmesure;
import com.evrabex.photo.widgets.sticker.StickerImageView;
import com.evrabex.photo.widgets.sticker.StickerTextView;
import com.evrabex.photo.widgets.sticker.StickerView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Serves as the click listener for every choose button, including the one over the free picture,
 * and as the touch listener for that free picture; the slot pictures use the four separate touch
 * listeners declared further down instead.
 */
public class EffectFragment extends BaseFragment implements View.OnClickListener, View.OnTouchListener {
    /**
     * The free picture inside the editing group, positioned by frameMatrix in onTouch; a pick
     * started from mainChooseButton loads into it.
     */
    private ImageView selectedImage;
    private ImageView mainChooseButton;
    /**
     * Shows the frame picture: first the AppSettings.defaultDrawable placeholder, then the asset
     * named by AppSettings.frameName once reloadFrame runs.
     */
    private ImageView frameImage;
    /**
     * photoGroup is the whole editing area that gets sized, captured and saved; frameContainer
     * receives the inflated slot layout, and chooserGroup receives the layout holding the
     * selection marks.
     */
    private RelativeLayout photoGroup;
    private RelativeLayout frameContainer;
    private RelativeLayout chooserGroup;

    /**
     * Created and registered in registerActionReceiver; onDestroyView unregisters the same
     * instance.
     */
    private ActionReceiver actionReceiver;
    private IntentFilter actionFilter;

    private Bitmap snapshotBitmap;
    private LayoutInflater layoutInflater;
    /**
     * Slot views for slots 1 to 4; a slot is null when the current frame layout has no view with
     * its id, and each touch listener reassigns its field to the view it was attached to.
     */
    private ImageView slotImage1;
    private ImageView slotImage2;
    private ImageView slotImage3;
    private ImageView slotImage4;
    /**
     * The slot view that was touched most recently; applyOpacity changes only this view.
     */
    private ImageView activeImage;
    /**
     * Selection marks for slots 1 to 4, looked up in chooserGroup; at most one is made visible at
     * a time by the code that shows them.
     */
    private View selectedMark1;
    private View selectedMark2;
    private View selectedMark3;
    private View selectedMark4;
    /**
     * Last URI picked for each slot; onActivityResult copies each into imageUris, which is the
     * list the rest of the class reads.
     */
    private Uri pickedUri1, pickedUri2, pickedUri3, pickedUri4;
    /**
     * A visible choose button means its slot has no picture: selectSlot ignores touches on such a
     * slot, and the load callbacks show the button again when a picture cannot be placed.
     */
    ImageView chooseButton1;
    private ImageView chooseButton2;
    private ImageView chooseButton3;
    private ImageView chooseButton4;
    /**
     * Slot numbers start at 1 while imageUris indices start at 0, so every lookup in the list uses
     * slot - 1.
     */
    private final int slotId1 = 1;
    private final int slotId2 = 2;
    private final int slotId3 = 3;
    private final int slotId4 = 4;
    private boolean isBusy = false;
    /**
     * Picture file paths handed over by EffectActivity in modeTwo, turned into file URIs in the
     * same order.
     */
    private ArrayList<String> imagePaths;
    /**
     * One URI per slot at index slot - 1; Uri.EMPTY keeps the place of a slot with no picture so
     * later slots stay at the right index. Tests against it compare by reference with the
     * Uri.EMPTY constant.
     */
    private ArrayList<Uri> imageUris;
    /**
     * Slot that the broadcast image commands act on; only switchSlot assigns it, so it stays 0
     * until a slot has been tapped outside swap mode.
     */
    private int activeSlot;
    /**
     * True while this class has last sent ACTION_SHOW_CONTROL_IMAGE, so a second tap on the same
     * slot hides the controls instead.
     */
    private boolean controlVisible = false;
    private OnTextEditListener textEditListener;
    /**
     * Every sticker and text view added, in the order added; used to show or hide their controls
     * and to hide them all before saving.
     */
    private ArrayList<StickerView> stickerViews = new ArrayList<>();
    /**
     * The view whose click started the image picker; onActivityResult decides where the result
     * goes by comparing this reference with each choose button.
     */
    private View pendingChooser;
    /**
     * On the first finger down it shows the controls of the touched sticker and hides those of
     * every other sticker in stickerViews.
     */
    private View.OnTouchListener stickerTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                Log.e("onClick", "onClickSticker");
                StickerView currentSticker = (StickerView) view;
                int count = stickerViews.size();
                for (int i = 0; i < count; i++) {
                    StickerView sticker = stickerViews.get(i);
                    if (sticker.equals(currentSticker)) {
                        stickerViews.get(i).showControls();
                        Log.e("onClick", "onShowControl " + i);
                    } else {
                        stickerViews.get(i).hideControls();
                        Log.e("onClick", "onHideControl " + i);
                    }
                }
            }
            // Returning true for every action consumes the whole gesture, including events after
            // the down.
            return true;
        }
    };
    /**
     * Same show-one, hide-the-rest selection as stickerTouchListener, for a click instead of a
     * touch down.
     */
    private View.OnClickListener stickerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Log.e("onClick", "onClickSticker");
            StickerView currentSticker = (StickerView) view;
            int count = stickerViews.size();
            for (int i = 0; i < count; i++) {
                StickerView sticker = stickerViews.get(i);
                if (sticker.equals(currentSticker)) {
                    stickerViews.get(i).showControls();
                    Log.e("onClick", "onShowControl " + i);
                } else {
                    stickerViews.get(i).hideControls();
                    Log.e("onClick", "onHideControl " + i);
                }
            }
        }
    };

    /**
     * Creates the fragment with the listener that loadFrameAsset calls each time a frame is
     * loaded, reporting the computed width and height.
     */
    public static EffectFragment newInstance(FrameSizeListener listener) {
        EffectFragment fragment = new EffectFragment();
        // Assigned straight to the field rather than through the fragment arguments Bundle.
        fragment.frameSizeListener = listener;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_effect_photo;
    }

    /**
     * Sets up the editor for one of three AppSettings.editorMode modes. modeOne shows the single
     * picture at the path in AppSettings.cameraImagePath in frame f1. modeTwo takes the picture
     * paths from the hosting EffectActivity and picks a frame by their count. modeThree rebuilds
     * the current frame.
     */
    @Override
    protected void setupViews(View root) {
        // Needed so onCreateOptionsMenu is called and the save menu appears.
        setHasOptionsMenu(true);
        photoGroup = (RelativeLayout) root.findViewById(R.id.view_group);
        frameContainer = (RelativeLayout) root.findViewById(R.id.view_contain);
        chooserGroup = (RelativeLayout) root.findViewById(R.id.view_selected);
        // frameWidth starts at -1, so unless it has been set, the group takes the ScreenSize
        // default size until applyFrameSize applies the computed one.
        if (frameWidth < 0) {
            photoGroup.getLayoutParams().height = ScreenSize.getDefaultFrameHeight();
            photoGroup.getLayoutParams().width = ScreenSize.getDefaultFrameWidth();
        } else {
            photoGroup.getLayoutParams().height = frameHeight;
            photoGroup.getLayoutParams().width = frameWidth;
        }
        // invalidate only redraws; the new layout-param size is picked up in the first layout
        // pass, which has not happened yet at this point.
        photoGroup.invalidate();
        selectedImage = (ImageView) root.findViewById(R.id.image_selected);
        mainChooseButton = (ImageView) root.findViewById(R.id.image_choose);
        frameImage = (ImageView) root.findViewById(R.id.frame);
        // Placeholder shown until a frame asset is displayed by reloadFrame.
        frameImage.setImageResource(AppSettings.defaultDrawable);
        // saveCollageToFile copies getDrawingCache, so the cache has to be on before a save is
        // started.
        photoGroup.setDrawingCacheEnabled(true);
        // The free picture's touches go to this class's onTouch, and the MATRIX scale type is what
        // makes setImageMatrix take effect there.
        selectedImage.setOnTouchListener(this);
        selectedImage.setScaleType(ImageView.ScaleType.MATRIX);
        mainChooseButton.setOnClickListener(this);
        layoutInflater = LayoutInflater.from(context);
        // In modeOne, loadFrameAsset runs first so AppSettings.frameWidth and frameHeight are set,
        // and AppSettings.imageUri is set before initFrameLayout registers the size callback that
        // reads it.
        if (AppSettings.editorMode == AppSettings.modeOne) {
            AppSettings.frameName = "f1.png";
            loadFrameAsset();
            AppSettings.imageUri = Uri.fromFile(new File(AppSettings.cameraImagePath));
            imageUris = new ArrayList<>();
            // Keeping the camera URI at index 0 lets slot 1 work with fill, delete and swap like
            // the slots in other modes.
            imageUris.add(0, AppSettings.imageUri);
            initFrameLayout();
        } else if (AppSettings.editorMode == AppSettings.modeTwo) {
            // The cast assumes the hosting activity is an EffectActivity; any other host throws
            // ClassCastException here.
            EffectActivity activity = (EffectActivity) getActivity();
            imagePaths = activity.imagePaths;
            imageUris = new ArrayList<>();
            for (int i = 0; i < imagePaths.size(); i++) {
                imageUris.add(i, Uri.fromFile(new File(imagePaths.get(i))));
            }
            Log.e("frame", " img " + imagePaths.toString());
            // chooseFrameAsset must run before reloadFrame, which reads AppSettings.frameName to
            // pick the asset and the layout; with 0 or more than 4 paths the frame name is left
            // unchanged.
            chooseFrameAsset();
            reloadFrame();
        } else if (AppSettings.editorMode == AppSettings.modeThree) {
            // modeThree leaves imageUris null, so bindSlot's size callbacks load nothing and every
            // slot starts empty.
            reloadFrame();
        }
    }

    /**
     * Receives the text view when its edit control is clicked in onAddText; with no listener set,
     * edit clicks do nothing.
     */
    public void setTextEditListener(OnTextEditListener textEditListener) {
        this.textEditListener = textEditListener;
    }

    @Override
    protected void initReceiver() {
        registerActionReceiver();
    }

    @Override
    protected void onReady() {
    }

    /**
     * Applies the width and height computed by calculateFrameSize. requestLayout is needed here
     * because the group is already laid out, unlike in setupViews.
     */
    public void applyFrameSize() {
        // Reads the size that calculateFrameSize stored, so it is only meaningful after a frame
        // asset has been loaded.
        photoGroup.getLayoutParams().height = AppSettings.frameHeight;
        photoGroup.getLayoutParams().width = AppSettings.frameWidth;
        photoGroup.requestLayout();
    }

    /**
     * Handles ACTION_IMAGE_FILL: reloads the slot's picture from imageUris with the value 2 for
     * BitmapUtil and then recenters it. The choose button is hidden during the load; the
     * BitmapCallback shows it again, which is how this class handles a load that produced no
     * picture.
     */
    private void loadSlotImage(final int slot) {
        getChooseButton(slot).setVisibility(View.GONE);
        // Uses the slot's current width and height, so the slot must already be laid out;
        // imageUris must hold an entry at slot - 1.
        BitmapUtil.loadBitmapWithScale(getSlotImage(slot), imageUris.get(slot - 1), 2, getSlotImage(slot).getWidth(), getSlotImage(slot).getHeight(), new BitmapCallback() {
            @Override
            public void onLoaded() {
                getChooseButton(slot).setVisibility(View.VISIBLE);
            }
        }, new BitmapCallback2() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                // Hands the loaded bitmap to applySlotBitmap, which throws away the slot's earlier
                // matrix edits.
                applySlotBitmap(2, bitmap, slot);
            }
        });
    }

    /**
     * Handles ACTION_IMAGE_INSIDE; it is the same as loadSlotImage except that it passes 3 to
     * BitmapUtil and to applySlotBitmap.
     */
    private void loadSlotImageHd(final int slot) {
        getChooseButton(slot).setVisibility(View.GONE);
        BitmapUtil.loadBitmapWithScale(getSlotImage(slot), imageUris.get(slot - 1), 3, getSlotImage(slot).getWidth(), getSlotImage(slot).getHeight(), new BitmapCallback() {
            @Override
            public void onLoaded() {
                getChooseButton(slot).setVisibility(View.VISIBLE);
            }
        }, new BitmapCallback2() {
            @Override
            public void onBitmap(Bitmap bitmap) {
                applySlotBitmap(3, bitmap, slot);
            }
        });
    }

    /**
     * Replaces the slot's matrix with one that centers the bitmap in the slot, discarding earlier
     * edits. For example, a 400 px wide bitmap in a 600 px wide slot at x 0 shifts by 600/2 -
     * 400/2 = 100. The matrix is in the view's own coordinates, so its place in the frame is not
     * added.
     */
    private void applySlotBitmap(int processSize, Bitmap bitmap, int slot) {
        // A fresh matrix per slot drops earlier pan, zoom and rotation; the slot's touch listener
        // copies this new matrix into its backup when the next gesture starts.
        if (slot == 1) {
            slotMatrix1 = new Matrix();
        } else if (slot == 2) {
            slotMatrix2 = new Matrix();
        } else if (slot == 3) {
            slotMatrix3 = new Matrix();
        } else if (slot == 4) {
            slotMatrix4 = new Matrix();
        }
        // Each half is truncated to an int before subtracting, so a 601 px slot and a 401 px
        // bitmap give 300 - 200 = 100, not 100.0 exactly by chance; odd sizes lose half a pixel.
        getSlotMatrix(slot).postTranslate(((int) (getSlotImage(slot).getWidth() / 2) - (int) (bitmap.getWidth() / 2)), ((int) (getSlotImage(slot).getHeight() / 2) - (int) (bitmap.getHeight() / 2)));
        Log.e("scale", "postTranslate x" + ((int) (getSlotImage(slot).getWidth() / 2) - (int) (bitmap.getWidth() / 2)) + " y" + ((int) (getSlotImage(slot).getHeight() / 2) - (int) (bitmap.getHeight() / 2)));
        // The slot's scale type was set to MATRIX in bindSlot, which this call needs in order to
        // show the matrix.
        getSlotImage(slot).setImageMatrix(getSlotMatrix(slot));
        getSlotImage(slot).invalidate();
    }

    /**
     * Saving runs only inside onAdClosed, so nothing is written until the interstitial reports
     * that it has closed.
     */
    private void prepareAndSave() {
        AdManager.showInterstitial(new AdCallback() {
            @Override
            public void onAdClosed() {
                // Controls and selection marks are hidden first so they are not drawn into the
                // saved picture.
                hideStickerControls();
                hideSelectedMarks();
                saveCollageToFile();
            }
        });
    }

    /**
     * Hides the control items of every sticker and text view added since the fragment was made.
     */
    private void hideStickerControls() {
        for (int i = 0; i < stickerViews.size(); i++) {
            stickerViews.get(i).setControlItemsHidden(true);
        }
    }

    /**
     * Copies the drawing cache into a new bitmap, lays photoGroup out at its layout-param size and
     * draws it over the copy. It then writes a JPEG at quality 40, named by the current time in
     * milliseconds. Catching Throwable also covers OutOfMemoryError from the copy. On any failure,
     * the share screen is not opened and a toast says so.
     */
    private void saveCollageToFile() {
        try {
            File file = new File(StoragePaths.outputDir);
            // only save when the output folder exists or could be created
            if (file.exists() || file.mkdirs()) {
                String path = file.getPath() + "/" + Calendar.getInstance().getTimeInMillis() + ".jpg";
                // getDrawingCache returns null when the cache cannot be built; createBitmap then
                // throws, and the catch below shows the error toast.
                Bitmap b = Bitmap.createBitmap(photoGroup.getDrawingCache());
                Canvas c = new Canvas(b);
                // Forces the group to position 0,0 at its layout-param size, so the drawing
                // matches the computed frame size and not wherever the group sits on screen.
                photoGroup.layout(0, 0, photoGroup.getLayoutParams().width, photoGroup.getLayoutParams().height);
                photoGroup.draw(c);
                File photoFile = new File(path);
                // try-with-resources closes the stream even when compress or flush throws.
                try (FileOutputStream fos = new FileOutputStream(photoFile)) {
                    b.compress(Bitmap.CompressFormat.JPEG, 40, fos);
                    fos.flush();
                }
                // Runs only after the file has been written, since any exception above skips to
                // the catch.
                openShareScreen(photoFile);
            } else {
                AppUtils.showToast(context, R.string.msg_error_save_image);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            AppUtils.showToast(context, R.string.msg_error_save_image);
        }
    }

    /**
     * Fits the frame bitmap into a box getMaxFrameWidth() wide and getMaxFrameHeight() tall,
     * keeping its aspect ratio. The result goes to AppSettings.frameWidth and frameHeight.
     * The larger of the two ratios is the divisor, so the result touches one edge of the box and
     * stays inside the other. Oversized bitmaps shrink and small ones grow.
     */
    private void calculateFrameSize(Bitmap bitmap) {
        // Expects a decoded bitmap; loadFrameAsset passes null when the asset cannot be opened,
        // and that fails at this getWidth call. Example for the first branch: a 2000 by 1000
        // bitmap in a 1000 by 800 box gives sw 2.0 and sh 1.25, so the else path sets height 1000
        // / 2.0 = 500 and width 1000.
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int pw = ScreenSize.getMaxFrameWidth();
        int ph = ScreenSize.getMaxFrameHeight();
        Log.e("changeSize", "calculatorSizeFrame pw " + pw + " ph " + ph + " wb" + w + " hb " + h);
        if (w > pw && h > ph) {
            Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u l\u1edbn");
            float sw = (float) w / pw;
            float sh = (float) h / ph;
            if (sw < sh) {
                Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u l\u1edbn sh l\u1edbn h\u01a1n");
                AppSettings.frameWidth = (int) (w / sh);
                AppSettings.frameHeight = ph;
            } else {
                Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u l\u1edbn sw l\u1edbn h\u01a1n");
                AppSettings.frameHeight = (int) (h / sw);
                AppSettings.frameWidth = pw;
            }
        } else if (w > pw) {
            Log.e("changeSize", "h nh\u1edf h\u01a1n wb" + w + " hb " + h);
            AppSettings.frameHeight = (int) (h / ((float) w / pw));
            AppSettings.frameWidth = pw;
        } else if (h > ph) {
            Log.e("changeSize", "w nh\u1ecf h\u01a1n wb" + w + " hb " + h);
            AppSettings.frameWidth = (int) (w / ((float) h / ph));
            AppSettings.frameHeight = ph;
        } else {
            float sw = (float) w / pw;
            float sh = (float) h / ph;
            if (sw < sh) {
                AppSettings.frameWidth = (int) (w / sh);
                AppSettings.frameHeight = ph;
                Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u nh\u1ecf sh l\u1edbn h\u01a1n");
            } else {
                Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u nh\u1ecf sw l\u1edbn h\u01a1n");
                AppSettings.frameHeight = (int) (h / sw);
                AppSettings.frameWidth = pw;
            }
            Log.e("changeSize", "c\u1ea3 hai \u0111\u1ec1u nh\u1ecf wb" + w + " hb " + h);
        }
        Log.e("changeSize", " Global widthFrame " + AppSettings.frameWidth + " heightFrame " + AppSettings.frameHeight);
    }

    /**
     * initSticker runs before centerView so the measured size includes the sticker's content; the
     * sticker is added to photoGroup so it is drawn into the saved picture, and to stickerViews so
     * its controls can be hidden.
     */
    private void onAddSticker() {
        StickerImageView sticker = new StickerImageView(context);
        sticker.initSticker();
        centerView(sticker);
        sticker.setmTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onSelected(View view) {
                onStickerSelected(view);
            }
        });
        photoGroup.addView(sticker);
        stickerViews.add(sticker);
    }

    /**
     * Leaves the touched sticker's controls as they are and calls hideControls on every other
     * sticker; it is the selection callback that stickers and text views made here use.
     */
    private void onStickerSelected(View view) {
        StickerView currentSticker = (StickerView) view;
        int count = stickerViews.size();
        for (int i = 0; i < count; i++) {
            StickerView sticker = stickerViews.get(i);
            if (sticker.equals(currentSticker)) {
                Log.e("onClick", "onShowControl " + i);
            } else {
                stickerViews.get(i).hideControls();
                Log.e("onClick", "onHideControl " + i);
            }
        }
    }

    /**
     * Builds a text sticker from the AppSettings text defaults, then calls initSticker, initText
     * and initControls in that order before it is measured and placed.
     */
    private void onAddText() {
        final StickerTextView textView = new StickerTextView(context, true);
        textView.setText(AppSettings.defaultText);
        textView.setTypeface(AppSettings.typeface);
        textView.setTextSize(AppSettings.textSize);
        textView.setTextColor(AppSettings.textColorList);
        textView.initSticker();
        textView.initText();
        textView.initControls();
        textView.setListenerScaleText(new StickerTextView.OnTextScaleListener() {
            @Override
            public void onScale(int scale, int h) {
                // The text size follows the new box height only; the scale argument is not used.
                // For example, a height of 120 gives a text size of 20.
                int textSize = h / 6;
                Log.e("scale", "" + textSize);
                textView.setTextSize(textSize);
            }
        });
        textView.setiListenerEditText(new StickerView.OnEditClickListener() {
            @Override
            public void onEditClick() {
                // The text view is handed to the edit listener and its controls are hidden only
                // when a listener has been set.
                if (textEditListener != null) {
                    textEditListener.onEditText(textView);
                    textView.hideControls();
                }
            }
        });
        centerView(textView);
        textView.setmTouchListener(new StickerView.OnStickerTouchListener() {
            @Override
            public void onSelected(View view) {
                onStickerSelected(view);
            }
        });
        photoGroup.addView(textView);
        stickerViews.add(textView);
    }

    /**
     * Centers within the computed frame size once calculateFrameSize has set
     * AppSettings.frameWidth. Before that, it uses the same ScreenSize fallback as setupViews. The
     * view is not laid out yet, so its measured size is used. For example, a 1000 px wide frame
     * and a 200 px wide view put x at 400.
     */
    private void centerView(View view) {
        // Passing UNSPECIFIED as both measure specs asks the view for its own desired size, since
        // it has no parent limits yet.
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int pw, ph;
        if (AppSettings.frameWidth > 0) {
            pw = AppSettings.frameWidth;
            ph = AppSettings.frameHeight;
        } else {
            pw = ScreenSize.getDefaultFrameWidth();
            ph = ScreenSize.getDefaultFrameHeight();
        }
        // Integer halves: a frame 1001 px wide and a view 201 px wide give 500 - 100 = 400.
        int x1 = pw / 2 - view.getMeasuredWidth() / 2;
        int y1 = ph / 2 - view.getMeasuredHeight() / 2;
        view.setX(x1);
        view.setY(y1);
    }


    /**
     * The share screen receives the saved file's path under the key KEY_CHOOSE.
     */
    private void openShareScreen(File file) {
        Bundle bundle = new Bundle();
        bundle.putString("KEY_CHOOSE", file.getPath());
        AppUtils.startActivity(context, SaveAndShareActivity.class, bundle);
    }

    private void showLoadError() {
        AppUtils.showToast(context, R.string.msg_error_load_image);
    }

    /**
     * Called from bindViews for slots whose view was found. It sets the MATRIX scale type and
     * registers a size callback that loads the slot's picture once the new view has a size. The
     * view must be an ImageViewListenerOnmesure or the cast throws.
     */
    private void bindSlot(final int i) {
        getSlotImage(i).setScaleType(ImageView.ScaleType.MATRIX);
        if (getSlotImage(i) != null) {
            ((ImageViewListenerOnmesure) getSlotImage(i)).setiMesureIsCalled(new SizeChangeListener() {
                @Override
                public void onSizeChanged(int w, int h) {
                    Log.e("camera", "size" + i + " w " + w + " h " + h);
                    // Loads only when imageUris has an entry for this slot and it is not
                    // Uri.EMPTY. For example, with two URIs and i = 3, slot 3 stays empty with its
                    // choose button showing.
                    if (imageUris != null && imageUris.size() >= i && imageUris.get(i - 1) != Uri.EMPTY) {
                        getChooseButton(i).setVisibility(View.GONE);
                        // Uses the w and h given to the callback rather than getWidth and
                        // getHeight, because the callback reports the size the view has just been
                        // given.
                        BitmapUtil.loadBitmapInto(getSlotImage(i), imageUris.get(i - 1), 2, w, h, new BitmapCallback() {
                            @Override
                            public void onLoaded() {
                                //Sử dụng runOnUiThread để ném ra một task, đưa vào UI Thread
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        getChooseButton(i).setVisibility(View.VISIBLE);
                                        showLoadError();
                                    }
                                });

                            }
                        });
                        // View.getMatrix is the view's own transform, not its image matrix, so
                        // this resets the slot matrix to identity while the view itself has no
                        // translation, rotation or scale set.
                        if (i == slotId1) {
                            slotMatrix1.set(getSlotImage(i).getMatrix());
                        } else if (i == slotId2) {
                            slotMatrix2.set(getSlotImage(i).getMatrix());
                        } else if (i == slotId3) {
                            slotMatrix3.set(getSlotImage(i).getMatrix());
                        } else if (i == slotId4) {
                            slotMatrix4.set(getSlotImage(i).getMatrix());
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns null for a slot number outside 1 to 4 or when the chooser layout has no mark for
     * that slot; the callers call setVisibility on the result directly, so a mark has to exist for
     * every slot they pass.
     */
    private View getSelectedMark(int i) {
        if (i == 1) {
            if (selectedMark1 != null) {
                return selectedMark1;
            }
        } else if (i == slotId2) {
            if (selectedMark2 != null) {
                return selectedMark2;
            }
        } else if (i == 3) {
            if (selectedMark3 != null) {
                return selectedMark3;
            }
        } else if (i == 4) {
            if (selectedMark4 != null) {
                return selectedMark4;
            }
        }
        return null;
    }

    /**
     * Every action that ActionReceiver handles is listed here; ACTION_HIDE_SWAP and the
     * ACTION_*_CONTROL_IMAGE actions are only sent by this class and are not received here.
     */
    private void registerActionReceiver() {
        actionReceiver = new ActionReceiver();
        actionFilter = new IntentFilter();
        actionFilter.addAction("ACTION_ADD_TEXT");
        actionFilter.addAction("ACTION_SAVE_IMAGE");
        actionFilter.addAction("ACTION_ADD_STICKER");
        actionFilter.addAction("ACTION_CHANGE_FRAME");
        actionFilter.addAction("ACTION_CHANGE_TRANSPARENT");
        actionFilter.addAction("ACTION_IMAGE_DELETE");
        actionFilter.addAction("ACTION_IMAGE_ROTATE");
        actionFilter.addAction("ACTION_IMAGE_FILL");
        actionFilter.addAction("ACTION_IMAGE_INSIDE");
        actionFilter.addAction("ACTION_IMAGE_FLIP_HOR");
        actionFilter.addAction("ACTION_IMAGE_FLIP_VER");
        actionFilter.addAction("ACTION_IMAGE_ZOOM_IN");
        actionFilter.addAction("ACTION_IMAGE_ZOOM_OUT");
        actionFilter.addAction("ACTION_IMAGE_MOVE_RIGHT");
        actionFilter.addAction("ACTION_IMAGE_MOVE_LEFT");
        actionFilter.addAction("ACTION_IMAGE_MOVE_UP");
        actionFilter.addAction("ACTION_IMAGE_MOVE_DOWN");
        actionFilter.addAction("ACTION_HIDE_CONTROL");
        // From API 33 a context-registered receiver must state whether other apps can reach it;
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from within this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(actionReceiver, actionFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(actionReceiver, actionFilter);
        }
    }

    /**
     * Returns null outside 1 to 4, so callers passing activeSlot 0 or selectedSlot -1 get null.
     */
    private ImageView getSlotImage(int i) {
        if (i == 1) {
            return slotImage1;
        } else if (i == slotId2) {
            return slotImage2;
        } else if (i == 3) {
            return slotImage3;
        } else if (i == 4) {
            return slotImage4;
        }
        return null;
    }

    /**
     * INVISIBLE keeps each mark's space in the layout; marks not found in the current chooser
     * layout are skipped.
     */
    private void hideSelectedMarks() {
        if (selectedMark1 != null) {
            selectedMark1.setVisibility(View.INVISIBLE);
        }
        if (selectedMark2 != null) {
            selectedMark2.setVisibility(View.INVISIBLE);
        }
        if (selectedMark3 != null) {
            selectedMark3.setVisibility(View.INVISIBLE);
        }
        if (selectedMark4 != null) {
            selectedMark4.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Maps the number of picked pictures to a frame with that many slots: 1 to f1, 2 to f4, 3 to
     * f5 and 4 to f7; any other count leaves AppSettings.frameName as it was.
     */
    private void chooseFrameAsset() {
        switch (imageUris.size()) {
            case 1:
                AppSettings.frameName = "f1.png";
                break;
            case 2:
                AppSettings.frameName = "f4.png";
                break;
            case 3:
                AppSettings.frameName = "f5.png";
                break;
            case 4:
                AppSettings.frameName = "f7.png";
                break;
        }
    }

    /**
     * Decodes the frame asset only to measure it; the size goes into AppSettings through
     * calculateFrameSize and then to frameSizeListener, which newInstance must have set.
     */
    public void loadFrameAsset() {
        Bitmap bitmap = null;
        try (InputStream stream = context.getAssets().open("frames/" + AppSettings.frameName)) {
            bitmap = BitmapFactory.decodeStream(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }
        calculateFrameSize(bitmap);
        frameSizeListener.onFrameSize(AppSettings.frameWidth, AppSettings.frameHeight);
        Log.e("frame", "h = " + AppSettings.frameHeight + " w = " + AppSettings.frameWidth);
    }

    /**
     * Used only in modeOne: it inflates the single-slot layout and wires slot 1 by hand rather
     * than through bindViews, so slots 2 to 4 and their buttons stay unset.
     */
    private void initFrameLayout() {
        frameContainer.addView(layoutInflater.inflate(R.layout.f1, null));
        chooseButton1 = (ImageView) frameContainer.findViewById(R.id.image_choose1);
        slotImage1 = (ImageView) frameContainer.findViewById(R.id.img1);
        chooseButton1.setOnClickListener(this);
        slotImage1.setOnTouchListener(slotTouchListener1);
        ((ImageViewListenerOnmesure) slotImage1).setiMesureIsCalled(new SizeChangeListener() {
            @Override
            public void onSizeChanged(int w, int h) {
                Log.e("camera", "size " + w + " h " + h);
                chooseButton1.setVisibility(View.GONE);
                Log.e("camera", "image " + AppSettings.cameraImagePath);
                // Loads from AppSettings.imageUri, which setupViews sets before this callback is
                // registered; a null URI leaves the slot empty and shows a toast.
                if (AppSettings.imageUri != null) {
                    BitmapUtil.loadBitmapInto(slotImage1, AppSettings.imageUri, 2, w, h, new BitmapCallback() {
                        @Override
                        public void onLoaded() {
                            // Restores the choose button, the same handling of a load without a
                            // picture that the other slot loads use.
                            chooseButton1.setVisibility(View.VISIBLE);
                        }
                    });
                } else {
                    chooseButton1.setVisibility(View.VISIBLE);
                    AppUtils.showToast(context, "Kh\u00f4ng th\u1ec3 load \u1ea3nh t\u1eeb Camera");
                }
            }
        });
        // Adds the marks layout for the single slot; only selectedMark1 is looked up.
        chooserGroup.addView(layoutInflater.inflate(R.layout.f1_choose, null));
        selectedMark1 = chooserGroup.findViewById(R.id.v_selected_1);
    }

    /**
     * Acts on activeSlot, so a slot must have been selected through switchSlot first, and
     * imageUris must have an entry at activeSlot - 1.
     */
    private void clearSlot() {
        getSlotImage(activeSlot).setImageBitmap(null);
        getChooseButton(activeSlot).setVisibility(View.VISIBLE);
        // Setting Uri.EMPTY instead of removing the entry keeps later slots at their indices.
        imageUris.set(activeSlot - 1, Uri.EMPTY);
    }

    /**
     * AppSettings.alpha is a percentage, so 50 becomes an alpha of 0.5; it applies only to the
     * slot touched most recently.
     */
    private void applyOpacity() {
        if (activeImage != null) {
            activeImage.setAlpha(AppSettings.alpha / 100f);
        }
    }

    /**
     * Rebuilds the editing area for the current AppSettings.frameName: shows the frame asset,
     * replaces the slot and mark layouts, resizes through loadFrameAsset and rewires the slots.
     * The name must be one of f1.png to f8.png, or frame stays null and addView fails.
     */
    private void reloadFrame() {
        BitmapUtil.showAssetImage(frameImage, AppSettings.frameName);
        frameContainer.removeAllViews();
        chooserGroup.removeAllViews();
        View frame = null;
        View choose = null;
        int index = -1;
        // The first switch turns the file name into an index 0 to 7; any other name leaves -1,
        // which matches no case in the second switch.
        switch (AppSettings.frameName) {
            case "f1.png":
                index = 0;
                break;
            case "f2.png":
                index = 1;
                break;
            case "f3.png":
                index = 2;
                break;
            case "f4.png":
                index = 3;
                break;
            case "f5.png":
                index = 4;
                break;
            case "f6.png":
                index = 5;
                break;
            case "f7.png":
                index = 6;
                break;
            case "f8.png":
                index = 7;
                break;
        }
        switch (index) {
            case 0:
                frame = layoutInflater.inflate(R.layout.f1, null);
                choose = layoutInflater.inflate(R.layout.f1_choose, null);
                break;
            case 1:
                frame = layoutInflater.inflate(R.layout.f2, null);
                choose = layoutInflater.inflate(R.layout.f2_choose, null);
                break;
            case 2:
                frame = layoutInflater.inflate(R.layout.f3, null);
                choose = layoutInflater.inflate(R.layout.f3_choose, null);
                break;
            case 3:
                frame = layoutInflater.inflate(R.layout.f4, null);
                choose = layoutInflater.inflate(R.layout.f4_choose, null);
                break;
            case 4:
                frame = layoutInflater.inflate(R.layout.f5, null);
                choose = layoutInflater.inflate(R.layout.f5_choose, null);
                break;
            case 5:
                frame = layoutInflater.inflate(R.layout.f6, null);
                choose = layoutInflater.inflate(R.layout.f6_choose, null);
                break;
            case 6:
                frame = layoutInflater.inflate(R.layout.f7, null);
                choose = layoutInflater.inflate(R.layout.f7_choose, null);
                break;
            case 7:
                frame = layoutInflater.inflate(R.layout.f8, null);
                choose = layoutInflater.inflate(R.layout.f8_choose, null);
                break;
        }
        // Runs between inflating and adding, so AppSettings.frameWidth and frameHeight are updated
        // and reported before the new views are attached.
        loadFrameAsset();
        frameContainer.addView(frame);
        chooserGroup.addView(choose);
        // Must follow the two addView calls, because bindViews finds the new views by searching
        // the containers.
        bindViews();
    }

    /**
     * Re-finds every slot, button and mark in the freshly added layouts; ids that a layout does
     * not have come back null. Slot 1 and chooseButton1 are used without a null test, so every
     * frame layout must contain them.
     */
    private void bindViews() {
        // bind images
        slotImage1 = (ImageView) frameContainer.findViewById(R.id.img1);
        slotImage2 = (ImageView) frameContainer.findViewById(R.id.img2);
        slotImage3 = (ImageView) frameContainer.findViewById(R.id.img3);
        slotImage4 = (ImageView) frameContainer.findViewById(R.id.img4);
        // bind selector buttons
        chooseButton1 = (ImageView) frameContainer.findViewById(R.id.image_choose1);
        chooseButton2 = (ImageView) frameContainer.findViewById(R.id.image_choose2);
        chooseButton3 = (ImageView) frameContainer.findViewById(R.id.image_choose3);
        chooseButton4 = (ImageView) frameContainer.findViewById(R.id.image_choose4);
        // bind selector marks
        selectedMark1 = chooserGroup.findViewById(R.id.v_selected_1);
        selectedMark2 = chooserGroup.findViewById(R.id.v_selected_2);
        selectedMark3 = chooserGroup.findViewById(R.id.v_selected_3);
        selectedMark4 = chooserGroup.findViewById(R.id.v_selected_4);
        // set listeners
        chooseButton1.setOnClickListener(this);
        if (chooseButton2 != null) {
            chooseButton2.setOnClickListener(this);
        }
        if (chooseButton3 != null) {
            chooseButton3.setOnClickListener(this);
        }
        if (chooseButton4 != null) {
            chooseButton4.setOnClickListener(this);
        }
        slotImage1.setOnTouchListener(slotTouchListener1);
        // Each slot gets its size callback here, so pictures already in imageUris are loaded into
        // the new layout once it is measured.
        bindSlot(1);
        if (slotImage2 != null) {
            slotImage2.setOnTouchListener(slotTouchListener2);
            bindSlot(2);
        }
        if (slotImage3 != null) {
            slotImage3.setOnTouchListener(slotTouchListener3);
            bindSlot(3);
        }
        if (slotImage4 != null) {
            slotImage4.setOnTouchListener(slotTouchListener4);
            bindSlot(4);
        }
    }

    @Override
    public void onClick(View view) {
        pendingChooser = view;
        hideSelectedMarks();
        // Marks are hidden and ACTION_HIDE_SWAP is sent before the picker opens.
        context.sendBroadcast(new Intent("ACTION_HIDE_SWAP"));
        BitmapUtil.pickImage(this, 123);
    }

    /**
     * Stores the picked URI at index slot-1, padding imageUris with Uri.EMPTY for lower slots not
     * yet filled. For example, picking for slot 3 into an empty list gives [EMPTY, EMPTY, uri].
     * Picks started from chooseButton1 to 4 are matched, comparing pendingChooser by reference; a
     * pick from mainChooseButton goes to selectedImage.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick changes nothing; the choose buttons keep their visibility.
        if (resultCode == Activity.RESULT_OK) {
            if (imageUris == null) {
                imageUris = new ArrayList<>();
            }
            // Compares references, so a stale pendingChooser from a layout that reloadFrame has
            // replaced matches none of the current buttons and the result is dropped.
            if (pendingChooser == chooseButton1) {
                chooseButton1.setVisibility(View.GONE);
                pickedUri1 = data.getData();
                // Slot 1 overwrites index 0 when the list has entries, or adds it to an empty
                // list.
                if (imageUris.size() > 0) {
                    imageUris.set(0, pickedUri1);
                } else {
                    imageUris.add(0, pickedUri1);
                }
                // Loads at the slot's current size; the callback posts to the UI thread to show
                // the error toast and bring the choose button back.
                BitmapUtil.loadBitmapInto(slotImage1, imageUris.get(0), 2, slotImage1.getWidth(), slotImage1.getHeight(), new BitmapCallback() {
                    @Override
                    public void onLoaded() {
                        //Sử dụng runOnUiThread để ném ra một task, đưa vào UI Thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                chooseButton1.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            } else if (pendingChooser == chooseButton2) {
                chooseButton2.setVisibility(View.GONE);
                pickedUri2 = data.getData();
                // Slot 2 pads a missing index 0 with Uri.EMPTY, so an empty list becomes [EMPTY,
                // uri].
                if (imageUris.size() > 1) {
                    imageUris.set(1, pickedUri2);
                } else if (imageUris.size() == 1) {
                    imageUris.add(pickedUri2);
                } else if (imageUris.size() == 0) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri2);
                }
                BitmapUtil.loadBitmapInto(slotImage2, imageUris.get(1), 2, slotImage2.getWidth(), slotImage2.getHeight(), new BitmapCallback() {
                    @Override
                    public void onLoaded() {
                        //Sử dụng runOnUiThread để ném ra một task, đưa vào UI Thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                chooseButton2.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            } else if (pendingChooser == chooseButton3) {
                chooseButton3.setVisibility(View.GONE);
                pickedUri3 = data.getData();
                // Slot 3 fills the gap with as many Uri.EMPTY entries as needed, one for a
                // one-entry list and two for an empty list.
                if (imageUris.size() >= 3) {
                    imageUris.set(2, pickedUri3);
                } else if (imageUris.size() == 2) {
                    imageUris.add(pickedUri3);
                } else if (imageUris.size() == 1) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri3);
                } else if (imageUris.size() == 0) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri3);
                }
                BitmapUtil.loadBitmapInto(slotImage3, imageUris.get(2), 2, slotImage3.getWidth(), slotImage3.getHeight(), new BitmapCallback() {
                    @Override
                    public void onLoaded() {
                        //Sử dụng runOnUiThread để ném ra một task, đưa vào UI Thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                chooseButton3.setVisibility(View.VISIBLE);
                            }
                        });

                    }
                });
            } else if (pendingChooser == chooseButton4) {
                chooseButton4.setVisibility(View.GONE);
                pickedUri4 = data.getData();
                // Slot 4 covers list sizes 0 to 4; with four entries it overwrites index 3.
                if (imageUris.size() == 4) {
                    imageUris.set(3, pickedUri4);
                } else if (imageUris.size() == 3) {
                    imageUris.add(pickedUri4);
                } else if (imageUris.size() == 2) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri4);
                } else if (imageUris.size() == 1) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri4);
                } else if (imageUris.size() == 0) {
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(Uri.EMPTY);
                    imageUris.add(pickedUri4);
                }
                BitmapUtil.loadBitmapInto(slotImage4, imageUris.get(3), 2, slotImage4.getWidth(), slotImage4.getHeight(), new BitmapCallback() {
                    @Override
                    public void onLoaded() {
                        //Sử dụng runOnUiThread để ném ra một task, đưa vào UI Thread
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showLoadError();
                                chooseButton4.setVisibility(View.VISIBLE);
                            }
                        });
                    }
                });

            } else if (pendingChooser == mainChooseButton) {
                // The free picture is not tracked in imageUris; its picked URI goes straight into
                // selectedImage.
                mainChooseButton.setVisibility(View.GONE);
                BitmapUtil.loadBitmapInto(selectedImage, data.getData(), 2, selectedImage.getWidth(), selectedImage.getHeight(), new BitmapCallback() {
                    @Override
                    public void onLoaded() {
                        showLoadError();
                        mainChooseButton.setVisibility(View.VISIBLE);
                    }
                });
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflates menu_save only when no item with id 0 is in the menu yet.
        MenuItem item = menu.findItem(0);
        if (item == null) {
            inflater.inflate(R.menu.menu_save, menu);
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu item starts a save, whatever its id.
        prepareAndSave();
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * The receiver was registered when the view was made, in initReceiver.
     */
    @Override
    public void onDestroyView() {
        // Undoes the registration made in initReceiver.
        context.unregisterReceiver(actionReceiver);
        super.onDestroyView();
    }

    /**
     * Returns null outside 1 to 4 and for buttons the current layout does not have.
     */
    private ImageView getChooseButton(int i) {
        if (i == 1) {
            return chooseButton1;
        } else if (i == slotId2) {
            return chooseButton2;
        } else if (i == 3) {
            return chooseButton3;
        } else if (i == 4) {
            return chooseButton4;
        }
        return null;
    }

    /**
     * Cases that return finish the broadcast; cases that break change the active slot's matrix and
     * then reach refreshSlot, which applies and redraws it.
     */
    private class ActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "ACTION_SAVE_IMAGE":
                    prepareAndSave();
                    return;
                case "ACTION_ADD_STICKER":
                    onAddSticker();
                    return;
                case "ACTION_ADD_TEXT":
                    onAddText();
                    return;
                // Rebuilds with whatever AppSettings.frameName holds when the broadcast arrives.
                case "ACTION_CHANGE_FRAME":
                    reloadFrame();
                    return;
                case "ACTION_CHANGE_TRANSPARENT":
                    applyOpacity();
                    return;
                case "ACTION_IMAGE_DELETE":
                    // Clears the active slot, ends selection on this side and tells the other
                    // screen to hide the image controls.
                    clearSlot();
                    hideSelectedMarks();
                    controlVisible = false;
                    AppSettings.selectedSlot = -1;
                    EffectFragment.this.context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                    return;
                case "ACTION_IMAGE_ROTATE":
                    // activeSlot is assigned only in switchSlot and starts at 0, for which
                    // getSlotMatrix and getSlotImage return null. These matrix actions therefore
                    // rely on a slot having been tapped first outside swap mode.
                    getSlotMatrix(activeSlot).postRotate(-90F, getSlotImage(activeSlot).getWidth() / 2, getSlotImage(activeSlot).getHeight() / 2);
                    break;
                case "ACTION_IMAGE_FILL":
                    loadSlotImage(activeSlot);
                    return;
                case "ACTION_IMAGE_INSIDE":
                    loadSlotImageHd(activeSlot);
                    return;
                case "ACTION_IMAGE_FLIP_HOR":
                    // A scale of -1 around the slot's centre mirrors the picture in place instead
                    // of moving it off the left edge.
                    getSlotMatrix(activeSlot).postScale(-1f, 1f, getSlotImage(activeSlot).getWidth() / 2, getSlotImage(activeSlot).getHeight() / 2);
                    break;
                case "ACTION_IMAGE_FLIP_VER":
                    getSlotMatrix(activeSlot).postScale(1f, -1f, getSlotImage(activeSlot).getWidth() / 2, getSlotImage(activeSlot).getHeight() / 2);
                    break;
                case "ACTION_IMAGE_ZOOM_IN":
                    // Zooms around the slot centre: a 500 px wide picture becomes 600 px after one
                    // zoom in, and zooming out once gives 480 px because 1.2 times 0.8 is 0.96.
                    getSlotMatrix(activeSlot).postScale(zoomInFactor, zoomInFactor, getSlotImage(activeSlot).getWidth() / 2, getSlotImage(activeSlot).getHeight() / 2);
                    break;
                case "ACTION_IMAGE_ZOOM_OUT":
                    getSlotMatrix(activeSlot).postScale(zoomOutFactor, zoomOutFactor, getSlotImage(activeSlot).getWidth() / 2, getSlotImage(activeSlot).getHeight() / 2);
                    break;
                case "ACTION_IMAGE_MOVE_RIGHT":
                    // Each move command shifts the picture by moveStepX or moveStepY, 20 px unless
                    // those fields are changed.
                    getSlotMatrix(activeSlot).postTranslate(moveStepX, 0);
                    break;
                case "ACTION_IMAGE_MOVE_LEFT":
                    getSlotMatrix(activeSlot).postTranslate(-moveStepX, 0);
                    break;
                case "ACTION_IMAGE_MOVE_UP":

                    getSlotMatrix(activeSlot).postTranslate(0, -moveStepY);
                    break;
                case "ACTION_IMAGE_MOVE_DOWN":
                    getSlotMatrix(activeSlot).postTranslate(0, moveStepY);
                    break;
                case "ACTION_HIDE_CONTROL":
                    hideSelectedMarks();
                    hideStickerControls();
                    controlVisible = false;
                    AppSettings.selectedSlot = -1;
                    EffectFragment.this.context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                    return;
                default:
                    return;
            }
            // Reached only by the cases that end with break.
            refreshSlot(activeSlot);
        }
    }

    /**
     * Applies the slot's matrix to its view and draws the view into a new RGB_565 bitmap of the
     * same size; the slot must be laid out, since createBitmap rejects a width or height of 0.
     */
    private void refreshSlot(int i) {
        getSlotImage(i).setImageMatrix(getSlotMatrix(i));
        if (i == 1) {
            slotBitmap1 = Bitmap.createBitmap(getSlotImage(i).getWidth(), getSlotImage(i).getHeight(), Bitmap.Config.RGB_565);
        } else if (i == 2) {
            slotBitmap2 = Bitmap.createBitmap(getSlotImage(i).getWidth(), getSlotImage(i).getHeight(), Bitmap.Config.RGB_565);
        } else if (i == 3) {
            slotBitmap3 = Bitmap.createBitmap(getSlotImage(i).getWidth(), getSlotImage(i).getHeight(), Bitmap.Config.RGB_565);
        } else if (i == 4) {
            slotBitmap4 = Bitmap.createBitmap(getSlotImage(i).getWidth(), getSlotImage(i).getHeight(), Bitmap.Config.RGB_565);
        }
        Canvas canvas = new Canvas(getSlotBitmap(i));
        getSlotImage(i).draw(canvas);
    }

    private Bitmap getSlotBitmap(int i) {
        if (i == 1) {
            return slotBitmap1;
        } else if (i == 2) {
            return slotBitmap2;
        } else if (i == 3) {
            return slotBitmap3;
        } else if (i == 4) {
            return slotBitmap4;
        }
        return null;
    }

    /**
     * Returns null outside 1 to 4, so the receiver's matrix actions need activeSlot in that range.
     */
    private Matrix getSlotMatrix(int i) {
        if (i == 1) {
            return slotMatrix1;
        } else if (i == 2) {
            return slotMatrix2;
        } else if (i == 3) {
            return slotMatrix3;
        } else if (i == 4) {
            return slotMatrix4;
        }
        return null;
    }

    /**
     * Per-slot state for slot 1: the snapshot drawn after each touch, the live matrix, the matrix
     * saved at gesture start, the gesture mode, the down point, the pinch midpoint and the pinch
     * start distance and angle.
     */
    private Bitmap slotBitmap1;
    private Matrix slotMatrix1 = new Matrix();
    private Matrix slotMatrixBackup1 = new Matrix();
    private int touchMode1 = 0;
    private PointF touchDown1 = new PointF();
    private PointF touchMid1 = new PointF();
    private float startDistance1 = 1f, startRotation1 = 0, currentRotation1 = 0;
    private float[] touchPoints1 = null;
    /**
     * Touch handler for slot 1. touchMode 0 is idle, 1 is a one-finger drag, and 2 is
     * pinch-zoom with rotation. Each gesture restarts from slotMatrixBackup1, saved when it began.
     * Moves therefore apply the total offset since the finger went down, rather than adding up
     * per-event deltas.
     */
    private View.OnTouchListener slotTouchListener1 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            // Reassigns slotImage1 to the view this listener is attached to, which bindViews and
            // initFrameLayout made the slot 1 view.
            slotImage1 = (ImageViewListenerOnmesure) view;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    // selectSlot runs on every finger down, so the same touch that drags can also
                    // swap pictures or toggle the controls.
                    selectSlot(1);
                    activeImage = (ImageView) view;
                    // Saving the matrix here is what lets each move recompute from the gesture
                    // start.
                    slotMatrixBackup1.set(slotMatrix1);
                    touchDown1.set(event.getX(), event.getY());
                    touchMode1 = 1;
                    touchPoints1 = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    // With less than 10 px between the fingers the mode stays at drag, which keeps
                    // newDist / startDistance1 from dividing by a very small number.
                    startDistance1 = getFingerDistance(event);
                    if (startDistance1 > 10f) {
                        slotMatrixBackup1.set(slotMatrix1);
                        computeMidPoint(touchMid1, event);
                        touchMode1 = 2;
                    }
                    // The stored coordinates are not read again; the array only has to be non-null
                    // for the rotation test below.
                    touchPoints1 = new float[4];
                    touchPoints1[0] = event.getX(0);
                    touchPoints1[1] = event.getX(1);
                    touchPoints1[2] = event.getY(0);
                    touchPoints1[3] = event.getY(1);
                    // Angle between the first two fingers at the start, which later moves subtract
                    // from.
                    startRotation1 = getFingerAngle(event);
                    Log.e("touch", "ACTION_POINTER_DOWN" + startDistance1);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Any finger lifting ends the gesture, so the remaining finger moves nothing
                    // until a new finger down.
                    touchMode1 = 0;
                    touchPoints1 = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode1 == 1) {
                        slotMatrix1.set(slotMatrixBackup1);
                        // For example, a down at (100,100) and a move to (130,90) translate the
                        // saved matrix by (30,-10).
                        float dx = event.getX() - touchDown1.x;
                        float dy = event.getY() - touchDown1.y;
                        slotMatrix1.postTranslate(dx, dy);
                    } else if (touchMode1 == 2) {
                        float newDist = getFingerDistance(event);
                        if (newDist > 10f) {
                            slotMatrix1.set(slotMatrixBackup1);
                            // Fingers spreading from 200 px to 300 px apart give a scale of 1.5
                            // around the midpoint stored at the second finger down.
                            float scale = newDist / startDistance1;
                            slotMatrix1.postScale(scale, scale, touchMid1.x, touchMid1.y);
                            Log.e("touch", "newDist" + scale + " " + touchMid1.x + " " + touchMid1.y);
                        }
                        // && binds tighter than ||, so rotation runs with exactly two pointers
                        // when touchPoints1 is set, or with three pointers whatever touchPoints1
                        // holds.
                        if (touchPoints1 != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                            currentRotation1 = getFingerAngle(event);
                            float rotate = currentRotation1 - startRotation1;
                            float a[] = new float[9];
                            slotMatrix1.getValues(a);
                            float tx = a[Matrix.MTRANS_X];
                            float ty = a[Matrix.MTRANS_Y];
                            float xc = a[Matrix.MSCALE_X];
                            // The pivot is the matrix translation plus MSCALE_X times half the
                            // view size, where width / 2 is an integer division; for tx 50, a
                            // scale of 2 and a 400 px wide view, the x pivot is 50 + 400 = 450.
                            float px = xc * (slotImage1.getWidth() / 2);
                            float py = xc * (slotImage1.getHeight() / 2);
                            slotMatrix1.postRotate(rotate, tx + px, ty + py);
                            Log.e("touch", "lastEvent1");
                        }
                    }

                    break;
            }
            // Runs for every event, even ones the switch ignores, and allocates a new snapshot
            // bitmap each time.
            slotImage1.setImageMatrix(slotMatrix1);
            slotBitmap1 = Bitmap.createBitmap(slotImage1.getWidth(), slotImage1.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(slotBitmap1);
            slotImage1.draw(canvas);
            return true;
        }
    };
    private Bitmap slotBitmap2;
    private Matrix slotMatrix2 = new Matrix();
    private Matrix slotMatrixBackup2 = new Matrix();
    private int touchMode2 = 0;
    private PointF touchDown2 = new PointF();
    private PointF touchMid2 = new PointF();
    private float startDistance2 = 1f, startRotation2 = 0, currentRotation2 = 0;
    private float[] touchPoints2 = null;
    /**
     * Same gestures as slotTouchListener1 for slot 2, with its own state fields so gestures in
     * different slots never share a backup matrix or start point.
     */
    private View.OnTouchListener slotTouchListener2 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            slotImage2 = (ImageViewListenerOnmesure) view;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    selectSlot(slotId2);
                    activeImage = (ImageView) view;
                    slotMatrixBackup2.set(slotMatrix2);
                    touchDown2.set(event.getX(), event.getY());
                    touchMode2 = 1;
                    touchPoints2 = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance2 = getFingerDistance(event);
                    if (startDistance2 > 10f) {
                        slotMatrixBackup2.set(slotMatrix2);
                        computeMidPoint(touchMid2, event);
                        touchMode2 = 2;
                    }
                    touchPoints2 = new float[4];
                    touchPoints2[0] = event.getX(0);
                    touchPoints2[1] = event.getX(1);
                    touchPoints2[2] = event.getY(0);
                    touchPoints2[3] = event.getY(1);
                    startRotation2 = getFingerAngle(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode2 = 0;
                    touchPoints2 = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode2 == 1) {
                        slotMatrix2.set(slotMatrixBackup2);
                        float dx = event.getX() - touchDown2.x;
                        float dy = event.getY() - touchDown2.y;
                        slotMatrix2.postTranslate(dx, dy);
                    } else if (touchMode2 == 2) {
                        float newDist = getFingerDistance(event);
                        if (newDist > 10f) {
                            slotMatrix2.set(slotMatrixBackup2);
                            float scale = newDist / startDistance2;
                            slotMatrix2.postScale(scale, scale, touchMid2.x, touchMid2.y);
                        }
                        if (touchPoints2 != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                            currentRotation2 = getFingerAngle(event);
                            float rotate = currentRotation2 - startRotation2;
                            float a[] = new float[9];
                            slotMatrix2.getValues(a);
                            float tx = a[Matrix.MTRANS_X];
                            float ty = a[Matrix.MTRANS_Y];
                            float xc = a[Matrix.MSCALE_X];
                            float px = xc * (slotImage2.getWidth() / 2);
                            float py = xc * (slotImage2.getHeight() / 2);
                            slotMatrix2.postRotate(rotate, tx + px, ty + py);
                        }
                    }
                    break;
            }
            slotImage2.setImageMatrix(slotMatrix2);
            slotBitmap2 = Bitmap.createBitmap(slotImage2.getWidth(), slotImage2.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(slotBitmap2);
            slotImage2.draw(canvas);
            return true;
        }
    };
    private Bitmap slotBitmap3;
    private Matrix slotMatrix3 = new Matrix();
    private Matrix slotMatrixBackup3 = new Matrix();
    private int touchMode3 = 0;
    private PointF touchDown3 = new PointF();
    private PointF touchMid3 = new PointF();
    private float startDistance3 = 1f, startRotation3 = 0, currentRotation3 = 0;
    private float[] touchPoints3 = null;
    /**
     * Same gestures as slotTouchListener1 for slot 3, using the slot 3 state fields.
     */
    private View.OnTouchListener slotTouchListener3 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            slotImage3 = (ImageViewListenerOnmesure) view;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    selectSlot(3);
                    activeImage = (ImageView) view;
                    slotMatrixBackup3.set(slotMatrix3);
                    touchDown3.set(event.getX(), event.getY());
                    touchMode3 = 1;
                    touchPoints3 = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance3 = getFingerDistance(event);
                    if (startDistance3 > 10f) {
                        slotMatrixBackup3.set(slotMatrix3);
                        computeMidPoint(touchMid3, event);
                        touchMode3 = 2;
                    }
                    touchPoints3 = new float[4];
                    touchPoints3[0] = event.getX(0);
                    touchPoints3[1] = event.getX(1);
                    touchPoints3[3] = event.getY(0);
                    touchPoints3[3] = event.getY(1);
                    startRotation3 = getFingerAngle(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode3 = 0;
                    touchPoints3 = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode3 == 1) {
                        slotMatrix3.set(slotMatrixBackup3);
                        float dx = event.getX() - touchDown3.x;
                        float dy = event.getY() - touchDown3.y;
                        slotMatrix3.postTranslate(dx, dy);
                    } else if (touchMode3 == 2) {
                        float newDist = getFingerDistance(event);
                        if (newDist > 10f) {
                            slotMatrix3.set(slotMatrixBackup3);
                            float scale = newDist / startDistance3;
                            slotMatrix3.postScale(scale, scale, touchMid3.x, touchMid3.y);
                        }
                        if (touchPoints3 != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                            currentRotation3 = getFingerAngle(event);
                            float rotate = currentRotation3 - startRotation3;
                            float a[] = new float[9];
                            slotMatrix3.getValues(a);
                            float tx = a[Matrix.MTRANS_X];
                            float ty = a[Matrix.MTRANS_Y];
                            float xc = a[Matrix.MSCALE_X];
                            float px = xc * (slotImage3.getWidth() / 2);
                            float py = xc * (slotImage3.getHeight() / 2);
                            slotMatrix3.postRotate(rotate, tx + px, ty + py);
                        }
                    }

                    break;
            }
            slotImage3.setImageMatrix(slotMatrix3);
            slotBitmap3 = Bitmap.createBitmap(slotImage3.getWidth(), slotImage3.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(slotBitmap3);
            slotImage3.draw(canvas);
            return true;
        }
    };
    private Bitmap slotBitmap4;
    private Matrix slotMatrix4 = new Matrix();
    private Matrix slotMatrixBackup4 = new Matrix();
    private int touchMode4 = 0;
    private PointF touchDown4 = new PointF();
    private PointF touchMid4 = new PointF();
    private float startDistance4 = 1f, startRotation4 = 0, currentRotation4 = 0;
    private float[] touchPoints4 = null;
    /**
     * Same gestures as slotTouchListener1 for slot 4, using the slot 4 state fields.
     */
    private View.OnTouchListener slotTouchListener4 = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            slotImage4 = (ImageViewListenerOnmesure) view;
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    selectSlot(4);
                    activeImage = (ImageView) view;
                    slotMatrixBackup4.set(slotMatrix4);
                    touchDown4.set(event.getX(), event.getY());
                    touchMode4 = 1;
                    touchPoints4 = null;
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDistance4 = getFingerDistance(event);
                    if (startDistance4 > 10f) {
                        slotMatrixBackup4.set(slotMatrix4);
                        computeMidPoint(touchMid4, event);
                        touchMode4 = 2;
                    }
                    touchPoints4 = new float[4];
                    touchPoints4[0] = event.getX(0); // x1
                    touchPoints4[1] = event.getX(1); // x2
                    touchPoints4[3] = event.getY(0);
                    touchPoints4[3] = event.getY(1);
                    startRotation4 = getFingerAngle(event);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    touchMode4 = 0;
                    touchPoints4 = null;
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (touchMode4 == 1) {
                        slotMatrix4.set(slotMatrixBackup4);
                        float dx = event.getX() - touchDown4.x;
                        float dy = event.getY() - touchDown4.y;
                        slotMatrix4.postTranslate(dx, dy);
                    } else if (touchMode4 == 2) {
                        float newDist = getFingerDistance(event);
                        if (newDist > 10f) {
                            slotMatrix4.set(slotMatrixBackup4);
                            float scale = newDist / startDistance4;
                            slotMatrix4.postScale(scale, scale, touchMid4.x, touchMid4.y);
                        }
                        if (touchPoints4 != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                            currentRotation4 = getFingerAngle(event);
                            float rotate = currentRotation4 - startRotation4;
                            float a[] = new float[9];
                            slotMatrix4.getValues(a);
                            float tx = a[Matrix.MTRANS_X];
                            float ty = a[Matrix.MTRANS_Y];
                            float xc = a[Matrix.MSCALE_X];
                            float px = xc * (slotImage4.getWidth() / 2);
                            float py = xc * (slotImage4.getHeight() / 2);
                            slotMatrix4.postRotate(rotate, tx + px, ty + py);
                        }
                    }

                    break;
            }
            slotImage4.setImageMatrix(slotMatrix4);
            slotBitmap4 = Bitmap.createBitmap(slotImage4.getWidth(), slotImage4.getHeight(), Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(slotBitmap4);
            slotImage4.draw(canvas);
            return true;
        }
    };

    /**
     * Averages the first two pointers: fingers at (100,200) and (300,400) give a midpoint of
     * (200,300). It writes into the given PointF instead of allocating one.
     */
    private void computeMidPoint(PointF midPoint, MotionEvent event) {
        float x = event.getX(0) + event.getX(1);
        float y = event.getY(0) + event.getY(1);
        midPoint.set(x / 2, y / 2);
    }

    /**
     * A slot whose choose button is visible has no picture, so touching it selects nothing. With
     * AppSettings.swapMode set, tapping a second slot swaps the two slots' pictures. Otherwise the
     * tap toggles the slot's selection and the image controls.
     */
    private void selectSlot(int slot) {
        // getChooseButton must return a button for this slot, or this call throws.
        if (getChooseButton(slot).getVisibility() == View.VISIBLE) {
            //nếu đang chọn thì không chọn slot
            return;
        }
        // With no slot selected (selectedSlot -1) there is nothing to swap with, so the tap
        // selects.
        if (AppSettings.swapMode && AppSettings.selectedSlot != -1) {
            // The tapped slot is recorded before the same-slot test so swapFrameSlots and
            // reloadSlotImages can read it.
            AppSettings.tappedSlot = slot;
            if (AppSettings.tappedSlot == AppSettings.selectedSlot) {
                return;
            }
            // Order matters here. The URIs are swapped before both slots are reloaded from
            // imageUris. selectedSlot moves to the new slot only after reloadSlotImages, which
            // still reads the old value to reload the first slot.
            swapFrameSlots();
            reloadSlotImages();
            AppSettings.selectedSlot = AppSettings.tappedSlot;
            hideSelectedMarks();
            // The slot that was just tapped becomes the selected one, and its mark is shown so a
            // further tap can swap again.
            getSelectedMark(AppSettings.selectedSlot).setVisibility(View.VISIBLE);
            context.sendBroadcast(new Intent("ACTION_HIDE_SWAP"));
        } else {
            switchSlot(slot);
        }
    }

    /**
     * Tapping the slot that already shows controls hides them; tapping another slot moves the mark
     * and keeps them shown. For example, with controls shown for slot 2, a tap on slot 2 hides
     * them and a tap on slot 3 shows the slot 3 mark.
     */
    private void switchSlot(int slot) {
        AppSettings.selectedSlot = slot;
        if (controlVisible) {
            if (activeSlot == slot) {
                controlVisible = false;
                context.sendBroadcast(new Intent("ACTION_HIDE_CONTROL_IMAGE"));
                //trước đó đang hiện control bấy giờ bạn lại chạm vào, tức là muốn ẩn control
                hideSelectedMarks();
            } else {
                hideSelectedMarks();
                getSelectedMark(AppSettings.selectedSlot).setVisibility(View.VISIBLE);
                context.sendBroadcast(new Intent("ACTION_SHOW_CONTROL_IMAGE"));
                controlVisible = true;
            }
        } else {
            hideSelectedMarks();
            getSelectedMark(AppSettings.selectedSlot).setVisibility(View.VISIBLE);
            context.sendBroadcast(new Intent("ACTION_SHOW_CONTROL_IMAGE"));
            controlVisible = true;
        }
        // Updated last so the test above compares with the slot selected before this tap.
        activeSlot = slot;
    }

    /**
     * Swaps the URIs of the previously selected slot (selectedSlot) and the newly tapped one
     * (tappedSlot). Both must be slot numbers 1..4 whose index slot-1 exists in imageUris. For
     * example, selectedSlot 1 and tappedSlot 3 swap indices 0 and 2.
     */
    private void swapFrameSlots() {
        // Both indices must exist in imageUris; swapping a slot with an empty slot moves Uri.EMPTY
        // into the other slot.
        Uri sw = imageUris.get(AppSettings.selectedSlot - 1);
        imageUris.set(AppSettings.selectedSlot - 1, imageUris.get(AppSettings.tappedSlot - 1));
        imageUris.set(AppSettings.tappedSlot - 1, sw);
    }

    private void reloadSlotImages() {
        // The load callbacks run after selectSlot has moved selectedSlot, so they keep these slots.
        final int first = AppSettings.selectedSlot;
        final int second = AppSettings.tappedSlot;
        // A slot that received Uri.EMPTY is cleared and gets its choose button back instead of
        // being loaded.
        if (imageUris.get(AppSettings.selectedSlot - 1) != Uri.EMPTY) {
            getChooseButton(AppSettings.selectedSlot).setVisibility(View.GONE);
            BitmapUtil.loadBitmapInto(getSlotImage(AppSettings.selectedSlot), imageUris.get(AppSettings.selectedSlot - 1), 2, getSlotImage(AppSettings.selectedSlot).getWidth(), getSlotImage(AppSettings.selectedSlot).getHeight(), new BitmapCallback() {
                @Override
                public void onLoaded() {
                    getChooseButton(first).setVisibility(View.VISIBLE);
                }
            });
        } else {
            getSlotImage(AppSettings.selectedSlot).setImageBitmap(null);
            getChooseButton(AppSettings.selectedSlot).setVisibility(View.VISIBLE);
        }
        if (imageUris.get(AppSettings.tappedSlot - 1) != Uri.EMPTY) {
            getChooseButton(AppSettings.tappedSlot).setVisibility(View.GONE);
            BitmapUtil.loadBitmapInto(getSlotImage(AppSettings.tappedSlot), imageUris.get(AppSettings.tappedSlot - 1), 2, getSlotImage(AppSettings.tappedSlot).getWidth(), getSlotImage(AppSettings.tappedSlot).getHeight(), new BitmapCallback() {
                @Override
                public void onLoaded() {
                    getChooseButton(second).setVisibility(View.VISIBLE);
                }
            });
        } else {
            getSlotImage(AppSettings.tappedSlot).setImageBitmap(null);
            getChooseButton(AppSettings.tappedSlot).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the angle in degrees, from -180 to 180, of the line from the second pointer to the
     * first; pointers at (0,0) and (10,0) give atan2(0,-10), which is 180.
     */
    private float getFingerAngle(MotionEvent event) {
        double deltaX = (event.getX(0) - event.getX(1));
        double deltaY = (event.getY(0) - event.getY(1));
        double radians = Math.atan2(deltaY, deltaX);
        return (float) Math.toDegrees(radians);
    }

    /**
     * Straight-line distance between the first two pointers: offsets of 3 and 4 give 5.
     */
    private float getFingerDistance(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }


    /**
     * Set by newInstance and called from loadFrameAsset with the computed size.
     */
    private FrameSizeListener frameSizeListener;
    /**
     * Stays -1 unless set, which makes setupViews use the ScreenSize default size.
     */
    private int frameWidth = -1;
    private int frameHeight = -1;
    /**
     * Gesture state for the free picture, laid out the same way as each slot's state fields but
     * without a snapshot field of its own.
     */
    private Matrix frameMatrix = new Matrix();
    private Matrix frameMatrixBackup = new Matrix();
    private int touchMode = 0;
    private PointF touchDown = new PointF();
    private PointF touchMid = new PointF();
    private float startDistance = 1f, startRotation = 0, currentRotation = 0;
    private float[] touchPoints = null;
    /**
     * Step sizes used by the broadcast move and zoom commands for the active slot.
     */
    private float moveStepX = 20;
    private float moveStepY = 20;
    private float zoomInFactor = 1.2f;
    private float zoomOutFactor = 0.8f;
    private int maxPointers = 2;

    /**
     * Same drag, pinch and rotate handling as the slot listeners, applied to the free picture; it
     * selects no slot and sends no broadcasts.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        selectedImage = (ImageView) view;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                frameMatrixBackup.set(frameMatrix);
                touchDown.set(event.getX(), event.getY());
                touchMode = 1;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = getFingerDistance(event);
                if (startDistance > 10f) {
                    frameMatrixBackup.set(frameMatrix);
                    computeMidPoint(touchMid, event);
                    touchMode = 2;
                }
                touchPoints = new float[4];
                touchPoints[0] = event.getX(0); // x1
                touchPoints[1] = event.getX(1); // x2
                touchPoints[2] = event.getY(0);
                touchPoints[3] = event.getY(1);
                startRotation = getFingerAngle(event);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                touchMode = 0;
                touchPoints = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    frameMatrix.set(frameMatrixBackup);
                    float dx = event.getX() - touchDown.x;
                    float dy = event.getY() - touchDown.y;
                    frameMatrix.postTranslate(dx, dy);
                } else if (touchMode == 2) {
                    float newDist = getFingerDistance(event);
                    if (newDist > 10f) {
                        frameMatrix.set(frameMatrixBackup);
                        float scale = newDist / startDistance;
                        frameMatrix.postScale(scale, scale, touchMid.x, touchMid.y);
                    }
                    if (touchPoints != null && event.getPointerCount() == 2 || event.getPointerCount() == 3) {
                        currentRotation = getFingerAngle(event);
                        float rotate = currentRotation - startRotation;
                        float a[] = new float[9];
                        frameMatrix.getValues(a);
                        float tx = a[Matrix.MTRANS_X];
                        float ty = a[Matrix.MTRANS_Y];
                        float xc = a[Matrix.MSCALE_X];
                        float px = xc * (selectedImage.getWidth() / 2);
                        float py = xc * (selectedImage.getHeight() / 2);
                        frameMatrix.postRotate(rotate, tx + px, ty + py);
                    }
                }
                break;
        }
        selectedImage.setImageMatrix(frameMatrix);
        // Redrawn into a new RGB_565 bitmap after every touch event on the free picture.
        snapshotBitmap = Bitmap.createBitmap(selectedImage.getWidth(), selectedImage.getHeight(), Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(snapshotBitmap);
        selectedImage.draw(canvas);
        return true;
    }

    /**
     * Implemented by whoever edits a text sticker's content; onAddText calls it with the text view
     * whose edit control was clicked.
     */
    public interface OnTextEditListener {
        void onEditText(StickerTextView stickerTextView);
    }


}
