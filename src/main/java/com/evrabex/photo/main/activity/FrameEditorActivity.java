/*
 * Lets the user place a photo inside a decorative frame, change it, add stickers and text, and
 * export the result to an image file. onCreate loads the photo named in the intent, builds the
 * inner FrameCanvasView, the frame and overlay lists, the ads and the effect and shop fragments,
 * and then picks the starting tool from intent extras. The activity and the view share
 * photoBitmap, filteredBitmap, frameBitmap, overlayBitmap and the photo, overlay and background
 * matrices: resetTransform computes them and gestures and buttons change photoMatrix. Most of
 * those changes are followed by updateStickerMatrices(computeMatrix()) so stickers track the
 * photo. Saving runs SaveImageTask, which renders through exportImage in the background and then
 * opens, shares or finishes.
 */
package com.evrabex.photo.main.activity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import anniversary.picture.frames.R;
import com.evrabex.photo.b.FrameList;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.main.adapter.FrameAdapter;
import com.evrabex.photo.main.ads.AdLoader;
import com.evrabex.photo.main.collageFunction.crop.CropFragment;
import com.evrabex.photo.g.DialogUtil;
import com.evrabex.photo.main.collageFunction.helper.EventLogger;
import com.evrabex.photo.main.collageFunction.helper.PurchaseUtil;
import com.evrabex.photo.main.collageFunction.helper.SeekBarHelper;
import com.evrabex.photo.main.collageFunction.sticker.CollageListener;
import com.evrabex.photo.main.collageFunction.sticker.FrameItem;
import com.evrabex.photo.main.collageFunction.sticker.StickerInfo;
import com.evrabex.photo.main.collageFunction.sticker.StickerSelector;
import com.evrabex.photo.main.collageFunction.sticker.StickerView2;
import com.evrabex.photo.main.collageFunction.textsticker.DecorateView;
import com.evrabex.photo.main.collageFunction.textsticker.StickerData;
import com.evrabex.photo.main.collageFunction.textsticker.StickerMatrix;
import com.evrabex.photo.main.collageFunction.textsticker.TextDecorateView;
import com.evrabex.photo.main.collageFunction.textsticker.TextStickerData;
import com.evrabex.photo.main.collageFunction.textsticker.TextStickerManager;
import com.evrabex.photo.main.collageFunction.utils.AdConfig;
import com.evrabex.photo.main.collageFunction.effect.EffectParams;
import com.evrabex.photo.main.collageFunction.utils.bitmap.ImageLoader;
import com.evrabex.photo.main.effect2.EffectCallbacks;
import com.evrabex.photo.main.effect2.EffectFragment;
import com.evrabex.photo.main.selector.sticker.StickerFragment;
import com.evrabex.photo.main.task.BackgroundTask;
import com.evrabex.photo.widgets.collage.RotationGestureDetector;
import com.evrabex.photo.widgets.textview.FontManager;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import image.filter.blur.core.FilterEngine;
import image.filter.blur.core.FilterParams;
import permission.request.PermissionRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Also serves as the CollageListener that receives addStickerView calls when a sticker is chosen;
 * tool panels live in one ViewFlipper that switchTool drives and myClickHandler routes button
 * clicks to.
 */
@TargetApi(13)
public class FrameEditorActivity extends FragmentActivity implements CollageListener {
     protected static final String TAG = "FrameEditorActivity";
     /**
      * Mode values are passed to switchTool, which shows the ViewFlipper child with the same
      * index; 0..5 also index toolButtons, iconsNormal and iconsSelected, and 7 is the no-tool
      * state.
      */
     private final int MODE_OVERLAY = 0;
     private final int MODE_FRAME = 1;
     private final int MODE_TOOL = 2;
     private final int MODE_STICKER = 3;
     private final int MODE_BLENDER = 4;
     private final int MODE_BLUR = 5;//blur mode
     private final int MODE_EXTRA = 5;
     private final int MODE_NONE = 7;
     /**
      * Fragment tag that ensureShopFragment uses to find a sticker shop fragment that already
      * exists after recreation, so a second one is not added.
      */
     private final String SHOP_TAG = "ShopFragmentTab";
     private final int REQUEST_PICK = 2311;
     private final int REQUEST_CAMERA = 2312;
     private final int DEFAULT_SIZE = 357;
     /**
      * The decoded source photo, owned by this activity; cropTo replaces it and onDestroy recycles
      * it.
      */
     Bitmap photoBitmap;
     /**
      * The decorative frame image drawn above the photo and outside the masking layer; setFrame
      * recycles the previous one when a new frame is set.
      */
     Bitmap overlayBitmap;
    /**
     * Result of the blur filter, the overlay renderer or the adjustment panel; drawContent and
     * ensureCropFragment use it in place of photoBitmap whenever it is set, not recycled, and
     * filterType is 0 or 2.
     */
    Bitmap filteredBitmap;
    /**
     * Maps photo pixels to view coordinates; resetTransform builds it and drags, pinches, rotation
     * and the rotate and flip buttons change it in place.
     */
    Matrix photoMatrix;
    /**
     * Mask bitmap the same size as the frame; its opaque pixels decide where the photo shows
     * through SRC_IN.
     */
    Bitmap frameBitmap;
    /**
     * overlayMatrix and backgroundMatrix both get scale fitScale then translate to overlayLeft and
     * overlayTop, so the frame image and its mask line up exactly on screen.
     */
    Matrix overlayMatrix;
    Matrix backgroundMatrix;
    TextStickerManager textStickerManager;
    StickerSelector stickerSelector;
    FragmentActivity activity = this;
     Context appContext = this;
     /**
      * Holds the StickerView2 and TextDecorateView children; exportImage redraws each one into the
      * saved image and updateStickerMatrices keeps them aligned with the photo.
      */
     FrameLayout stickerContainer;
     RelativeLayout mainContainer;
    private EffectCallbacks fullFragment;
    private EffectParams effectParams;
     private StickerFragment shopFragment;
     private AdView adView;
     ViewFlipper toolFlipper;
     private Animation rightToLeftIn;
     private Animation rightToLeftOut;
     private Animation leftToRightIn;
     private Animation leftToRightOut;
    /**
     * Longest-side limit passed to ImageLoader.loadBitmap; onCreate overwrites it with the
     * MAX_SIZE extra, which Bundle.getInt returns as 0 when the key is missing.
     */
    int maxSize = 600;
    /**
     * Action codes passed to onSaveClicked and carried by SaveImageTask to choose what happens
     * after the file is written.
     */
    int ACTION_SAVE_QUIT = 4;
    int ACTION_SHARE = 5;
    int ACTION_SAVE = 3;
    /**
     * Filled in onCreate from the display size before canvasView is built, because the
     * FrameCanvasView constructor and resetTransform read both values.
     */
    int screenWidth = 0;
    int screenHeight = 0;
    int textContainerId = R.id.pip_text_view_fragment_container;
    /**
     * Measured by a one-time global layout listener; it stays 0 until the footer is laid out, and
     * resetTransform then uses the header_height dimension instead.
     */
    private int footerHeight;
    /**
     * Smart banner height in pixels; vertical centering uses (screenHeight + adHeight) / 2, so
     * content centers adHeight / 2 below the screen middle.
     */
    private float adHeight;
    /**
     * toolButtons index whose icon is shown as selected, or -1 when none is.
     */
    private int selectedToolIndex = -1;
    private FrameAdapter overlayAdapter = null;
    private InterstitialAd interstitialAd;
    private FrameAdapter patternAdapter;
    private RecyclerView patternList;
    private LinearLayout patternContainer;
    private TextView blurValueText;
    private LinearLayout transparentPhotoLayout;
    private TextView transparentLabel;
    /**
     * Created on first use by updateToolIcons, in the same order as the mode values and the two
     * icon arrays.
     */
    Button[] toolButtons;
    /**
     * Id of the button whose panel is open; a second click on the same id closes the panel, and -1
     * means no panel button is active.
     */
    private int selectedButtonId;
    private EffectFragment overlayEffect;
    private CropFragment cropFragment;
    private int lastIndex = -1;
    final int FLAG_ENABLED = 1;

    /**
     * Builds the whole editor; the order matters because later steps read screen size, photoBitmap
     * and canvasView set by earlier ones.
     */
    @Override
    protected void onCreate(Bundle bundle) {
         // Window features must be requested before setContentView adds content, so this and the
         // fullscreen flag come first.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
         super.onCreate(bundle);
         setContentView(R.layout.activity_frame);
         // Must run before ScreenSize.getPanelHeight is used below for the sticker shop height.
         ScreenSize.init(this);
         // 140 density-independent pixels in screen pixels; updateViewSize subtracts it from
         // screenHeight to get viewHeight.
         minHeight = getResources().getDisplayMetrics().density * 140.0f;
         Bundle extras = getIntent().getExtras();
         // getExtras is used without a null check, so the intent must carry extras; the path is
         // decoded with its longest side limited to maxSize.
         String path = extras.getString("selectedImagePath");
         this.maxSize = extras.getInt("MAX_SIZE");
         this.photoBitmap = ImageLoader.loadBitmap(path, this.maxSize);
         // On decode failure the screen shows a toast and closes; returning here matters because
         // FrameCanvasView and the renderers read photoBitmap's size.
         if (this.photoBitmap == null) {
            Toast toast = Toast.makeText(this.appContext, getString(R.string.save_image_lib_loading_error_message), Toast.LENGTH_LONG);
            toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
            toast.show();
            finish();
            return;
        }
        this.onPreviewUpdated(photoBitmap);
         WindowManager windowManager = getWindowManager();
         // Display.getSize exists from API 13; older systems use the deprecated getWidth and
         // getHeight.
         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
             Point point = new Point();
             windowManager.getDefaultDisplay().getSize(point);
            screenWidth = point.x;
            screenHeight = point.y;
         } else {
             Display defaultDisplay = windowManager.getDefaultDisplay();
            screenWidth = defaultDisplay.getWidth();
            screenHeight = defaultDisplay.getHeight();
         }
        mainContainer = findViewById(R.id.layout_pip_main);
        adHeight = AdSize.SMART_BANNER.getHeightInPixels(this);
        // Created only after screenWidth, screenHeight and adHeight are known, since its
        // constructor runs updateViewSize and resetTransform with them.
        canvasView = new FrameCanvasView(this);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        mainContainer.addView(canvasView, layoutParams);
        toolFlipper = findViewById(R.id.pip_view_flipper);
        rightToLeftIn = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_start);
        rightToLeftOut = AnimationUtils.loadAnimation(this, R.anim.slide_right_to_left_for_exit);
        leftToRightIn = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_start);
        leftToRightOut = AnimationUtils.loadAnimation(this, R.anim.slide_left_to_right_for_exit);
        // Needs photoBitmap, which is loaded by now; the overlay tool below renders through this
        // renderer.
        this.initOverlayRenderer();
        // A purchase hides the ad container and leaves adView and interstitialAd null; onResume,
        // onPause and onDestroy check adView, and openSaveAndShare passes interstitialAd along as
        // it is.
        if (PurchaseUtil.isPurchased(this.appContext)) {
          FrameLayout adLayout=findViewById(R.id.fml_frame_sponsored);
            adLayout.setVisibility(View.GONE);
         } else {
             this.adView = AdLoader.loadBanner(this, AdConfig.getBannerId(this), AdSize.SMART_BANNER, (FrameLayout) findViewById(R.id.fml_frame_sponsored));
            interstitialAd = new InterstitialAd(this.appContext);
            interstitialAd.setAdUnitId(AdConfig.getInterstitialId(this));
            interstitialAd.loadAd(new AdRequest.Builder().build());
         }
        this.setupPatternList();
        this.stickerContainer =findViewById(R.id.sticker_view_container);
        this.stickerContainer.bringToFront();
        // Every view added to the sticker container gets a touch-up listener from
        // StickerHierarchyListener, which casts the child to DecorateView.
        this.stickerContainer.setOnHierarchyChangeListener(new StickerHierarchyListener());
         boolean overlay = false;
         LinearLayoutManager linearOvrLayout = null;
         // The overlay tool and its button appear only when FrameList.emptyFrames has at least one
         // entry; otherwise overlayAdapter stays null.
         if (FrameList.emptyFrames != null && FrameList.emptyFrames.size() > 0) {
            overlay = true;
         }
         if (overlay) {
            Button btnOverlay = findViewById(R.id.button_frame_overlay);
            btnOverlay.setVisibility(View.VISIBLE);
            this.overlayAdapter = new FrameAdapter(FrameList.emptyFrames, this, R.layout.item_overlay_pattern);
            this.overlayAdapter.setShowDownloadIcon(false);
            this.overlayAdapter.setSelectable(true);
            this.overlayAdapter.setPatternSelectListener(new FrameAdapter.PatternSelectListener() {
                @Override
                public void onPatternSelected(FrameItem styleItem, int position) {
                    // Tapping the already selected overlay does nothing; a new one is rendered in
                    // the background and the renderer's callback replaces filteredBitmap.
                    if (overlayAdapter.getSelectedIndex() != position) {
                        overlayEffect.setResourceBitmap(true, styleItem.resId);
                        overlayEffect.startRenderTask();
                        overlayAdapter.setSelectedIndex(position);
                    }
                }
            });
             linearOvrLayout = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
             RecyclerView rcvOverlay = findViewById(R.id.rcv_frame_overlay_list);
            rcvOverlay.setLayoutManager(linearOvrLayout);
            rcvOverlay.setAdapter(this.overlayAdapter);
          SeekBar seekBar=findViewById(R.id.skb_frame_overlay_transparent);
            SeekBarHelper.applyStyle(this, seekBar);
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // The overlay alpha changes only when the drag ends, using the raw seek bar
                    // progress.
                    overlayEffect.setFilterAlpha(seekBar.getProgress());
                 }
             });
         }
        FrameLayout stickerShopLayout=findViewById(R.id.fml_sticker_shop_container);
         // The shop container takes ScreenSize's panel height and the full width.
         ViewGroup.LayoutParams shopParams = stickerShopLayout.getLayoutParams();
        shopParams.height = ScreenSize.getPanelHeight();
        shopParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        stickerShopLayout.setLayoutParams(shopParams);
        toolFlipper.bringToFront();
        findViewById(R.id.rlt_pip_decoration_line).bringToFront();
        final HorizontalScrollView scrollPane = findViewById(R.id.pip_footer);
         // The listener removes itself on the first layout pass so footerHeight is read once;
         // removeOnGlobalLayoutListener exists from API 16 and older systems use the deprecated
         // name.
         scrollPane.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
             @Override
             public void onGlobalLayout() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    scrollPane.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                 } else {
                    scrollPane.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                footerHeight = scrollPane.getHeight();
            }
        });
        // bringToFront calls stack in call order, so the header, decoration bar and text container
        // end up above the footer and the flipper.
        scrollPane.bringToFront();
        findViewById(R.id.pip_header).bringToFront();
        findViewById(R.id.rlt_collage_decoration).bringToFront();
        findViewById(this.textContainerId).bringToFront();
        textStickerManager = new TextStickerManager();
        stickerSelector = new StickerSelector();
         // A non-null bundle means the activity is being recreated, so both managers reattach
         // sticker and text views that are already in the container.
         if (bundle != null) {
            if (textStickerManager != null) {
                textStickerManager.reattach(this.activity, stickerContainer, textContainerId);
            }
            if (stickerSelector != null) {
                stickerSelector.restoreStickers(activity, stickerContainer);
            }
        }
        transparentPhotoLayout = findViewById(R.id.ll_frame_transparent_photo);
        transparentLabel = findViewById(R.id.txt_frame_transparent_frame);
        this.prepareSeekBar();
        blurValueText = findViewById(R.id.pip_blur_text_view);
        ((TextView) findViewById(R.id.textView_header)).setTypeface(FontManager.getInstance().headerTypeface);
        // Created before ensureFullFragment, which passes it to a fragment found after recreation.
        this.effectParams = new EffectParams();
        this.ensureShopFragment();
        this.ensureFullFragment();
         // A non-empty selectedSticker chooses the start: "_default_overlay" opens the overlay
         // tool and preselects selectedStickerPos, and any other value opens the sticker tool.
         String sticker = extras.getString("selectedSticker", null);
         if (sticker != null && !sticker.equals("")) {
             if (sticker.equals("_default_overlay")) {
                this.switchTool(MODE_OVERLAY);
                 if (this.overlayAdapter != null) {
                     int overlayIndex = extras.getInt("selectedStickerPos", -1);
                     // The index is used only if it falls inside emptyFrames; for example,
                     // position 4 with 3 entries is skipped and nothing is selected.
                     if (overlayIndex >= 0 && FrameList.emptyFrames != null && FrameList.emptyFrames.size() > overlayIndex) {
                         FrameItem item = FrameList.emptyFrames.get(overlayIndex);
                        this.overlayEffect.setResourceBitmap(true, item.resId);
                        this.overlayEffect.startRenderTask();
                        this.overlayAdapter.setSelectedIndex(overlayIndex);
                        if (linearOvrLayout != null) {
                            linearOvrLayout.scrollToPosition(overlayIndex);
                        }
                    }
                }
             } else {
                this.showStickerTool();
            }
         } else {
             // Frame type 0 selects the frame at selectedFrameRes, 2 opens the frame tool with no
             // frame, -2 shows no tool and no frame, and any other value, including a missing
             // extra (-1), selects the first frame.
             int frameType = extras.getInt("selectedFrameType", -1);
             extras.getString("selectedPackFrame", null);
             if (frameType == 0) {
                scrollToPattern(extras.getInt("selectedFrameRes", 0));
                this.showFrameTool();
             } else {
                 if (frameType == 2) {
                    this.showFrameTool();
                 } else if (frameType == -2) {
                    this.switchTool(MODE_NONE);
                    this.updateTransparentLabel(true);
                 } else {
                    scrollToPattern(0);
                    this.showFrameTool();
                 }
             }
         }
         // With no frame list the label reads as transparent photo, even when a start tool was
         // chosen above.
         if (FrameList.frames == null) {
             this.updateTransparentLabel(true);
         }
         final LinearLayout footerButtons = findViewById(R.id.square_footer_inner_container);
         // Copied to a final local so the delayed runnable can read it.
         final boolean overlayShown = overlay;
         // After 500 ms the footer scrolls right by the width of the first visible button; at 1500
         // ms it returns to the start. The delays rely on the children being measured by then.
         scrollPane.postDelayed(new Runnable() {
             @Override
             public void run() {
                // Child 1 is used when the overlay button is hidden.
                scrollPane.scrollTo(footerButtons.getChildAt(overlayShown ? 0 : 1).getMeasuredWidth(), 0);
             }
         }, 500L);
         scrollPane.postDelayed(new Runnable() {
             @Override
             public void run() {
                scrollPane.fullScroll(View.FOCUS_LEFT);
             }
         }, 1500L);
     }

     public void onPreviewUpdated(Bitmap bitmap) {
     }

     /**
      * Null overlay or mask clears the frame (frameIndex -1) without recycling the old bitmaps;
      * otherwise the old bitmaps are recycled and the new ones are owned here. Bitmaps are
      * assigned before resetTransform because it sizes everything from frameBitmap and
      * overlayBitmap.
      */
     private void setFrame(int index, Bitmap overlay, Bitmap mask) {
         if (index < 0) {
             index = 0;
         }
         if (overlay == null || mask == null) {
            this.frameIndex = -1;
             if (this.canvasView != null) {
                this.canvasView.resetTransform();
                this.canvasView.invalidate();
            }
         } else {
            this.frameIndex = index;
             if (this.overlayBitmap != null) {
                this.overlayBitmap.recycle();
            }
            this.overlayBitmap = overlay;
             if (this.frameBitmap != null) {
                this.frameBitmap.recycle();
            }
            this.frameBitmap = mask;
             if (this.canvasView != null) {
                this.canvasView.resetTransform();
                this.canvasView.invalidate();
            }
            SeekBarHelper.onFrameSelected(this.appContext);
        }
    }

     /**
      * Adapter position 0 is the no-pattern entry, so position p selects frame index p - 1; for
      * example, position 3 sets frameIndex 2 and shows the transparency controls.
      */
     private void selectPattern(FrameItem styleItem, int position) {
         if (position == 0) {
            this.patternAdapter.setSelectedIndex(-1);
            this.setFrame(-1, null, null);
            this.updateTransparentLabel(true);
         } else {
            this.patternAdapter.setSelectedIndex(position);
            Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), styleItem.resId);
            this.setFrame(position - 1, bitmap, createBlackBitmap(bitmap));
            this.updateTransparentLabel(false);
         }
     }

     /**
      * Only the size of the input is used; an all-opaque mask lets SRC_IN keep the photo over the
      * whole frame rectangle, and the overlay drawn afterwards covers the border.
      */
     public Bitmap createBlackBitmap(Bitmap bitmap) {
         Bitmap bitmapCreate = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
         new Canvas(bitmapCreate).drawColor(Color.BLACK);
         return bitmapCreate;
    }

     /**
      * With no frame the transparency row is hidden and the label reads as photo; with a frame the
      * row is shown and the label reads as frame.
      */
     private void updateTransparentLabel(boolean noFrame) {
         int strId;
         if (noFrame) {
             this.transparentPhotoLayout.setVisibility(View.GONE);
             strId = R.string.transparent_photo;
         } else {
             this.transparentPhotoLayout.setVisibility(View.VISIBLE);
             strId = R.string.transparent_frame;
         }
         this.transparentLabel.setText(this.getString(strId));
     }

     /**
      * The previous button gets its normal icon and the black_30 text color back before the new
      * one gets its selected icon; -1 only clears, and an index beyond the icon arrays changes no
      * icon.
      */
     private void updateToolIcons(int toolIndex) {
         if (this.toolButtons == null) {
             this.toolButtons = new Button[6];
             this.toolButtons[0] = findViewById(R.id.button_frame_overlay);
             this.toolButtons[1] = findViewById(R.id.button_pip);
             this.toolButtons[2] = findViewById(R.id.button_pip_layout);
             this.toolButtons[3] = findViewById(R.id.button_pip_sticker);
             this.toolButtons[4] = findViewById(R.id.button_pip_blender);
             this.toolButtons[5] = findViewById(R.id.button_pip_blur);
         }
         Button selectedBtn;
         // The reset uses the stored index, so it must run before selectedToolIndex is overwritten
         // at the end.
         if (this.selectedToolIndex >= 0) {
            selectedBtn = this.toolButtons[this.selectedToolIndex];
            selectedBtn.setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, iconsNormal[this.selectedToolIndex]), null, null);
            selectedBtn.setTextColor(ContextCompat.getColor(this, R.color.black_30));
         }
         if (toolIndex >= 0 && toolIndex < iconsSelected.length) {
            this.toolButtons[toolIndex].setCompoundDrawablesWithIntrinsicBounds(null, ContextCompat.getDrawable(this, iconsSelected[toolIndex]), null, null);
         }
        this.selectedToolIndex = toolIndex;
     }

     /**
      * styleIdx is a frame index and the adapter is shifted by the no-pattern entry, so styleIdx 0
      * selects adapter position 1 and frame 0; nothing happens when there is no frame list.
      */
     private void scrollToPattern(int styleIdx) {
         if (this.patternAdapter != null) {
             int patOffset = styleIdx + 1;
             FrameItem styleItem = this.patternAdapter.getItem(patOffset);
            this.patternAdapter.setSelectedIndex(patOffset);
            this.selectPattern(styleItem, patOffset);
            this.patternList.getLayoutManager().scrollToPosition(patOffset);
        }
    }

     /**
      * All three bars share seekBarListener, which tells them apart by view id.
      */
     private void prepareSeekBar() {
         SeekBar seekBar = findViewById(R.id.skb_pip_foreground);
         seekBar.setOnSeekBarChangeListener(seekBarListener);
         SeekBarHelper.applyStyle(this, seekBar);
         SeekBar backgroundSeekBar = findViewById(R.id.skb_pip_background);
         backgroundSeekBar.setOnSeekBarChangeListener(seekBarListener);
         SeekBarHelper.applyStyle(this, backgroundSeekBar);
         SeekBar blurSeekBar = findViewById(R.id.pip_blur_seek_bar);
         blurSeekBar.setOnSeekBarChangeListener(seekBarListener);
         SeekBarHelper.applyStyle(this, blurSeekBar);
    }

    /**
     * Values apply only when a drag ends, so dragging itself triggers no redraw or filter run.
     */
    private SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
         @Override
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
         }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
         }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
             float radius;
             int seekBarId = seekBar.getId();
             int progress = seekBar.getProgress();
             Paint paint = null;
             // The background bar sets the alpha used to draw the mask, and SRC_IN carries that
             // alpha into the photo; the foreground bar sets bitmapPaint, used for the overlay and
             // for the photo without a frame.
             if (seekBarId == R.id.skb_pip_background) {
                paint = canvasView.backgroundPaint;
             } else if (seekBarId == R.id.skb_pip_foreground) {
                paint = canvasView.bitmapPaint;
             } else {
                 if (seekBarId == R.id.pip_blur_seek_bar) {
                     // Progress is divided by 4, clamped to 0..25 and truncated: progress 50 gives
                     // 12.5 and level 12, and progress 120 gives 30, clamped to 25.
                     radius = (float) progress / 4.0f;
                     if (radius > 25.0f) {
                         radius = 25.0f;
                     }
                     if (radius < 0.0f) {
                        radius = 0.0f;
                    }
                    int level = (int) radius;
                    blurValueText.setText(String.valueOf(level));
                    canvasView.setFilter(level);
                }
            }
             if (paint != null) {
                // Paint alpha takes 0..255, and the raw progress is used as the alpha; any value
                // below 255 makes exportImage write a PNG.
                paint.setAlpha(progress);
                canvasView.postInvalidate();
            }
        }
    };

     /**
      * Runs its body once, when fullFragment is null. A fragment found by tag after recreation
      * gets the current photo and params; a new one is added with the intent extras and gets its
      * source later in showEffectPanel. Either way it is hidden at once.
      */
     void ensureFullFragment() {
         if (this.fullFragment == null) {
            fullFragment = (EffectCallbacks)this.getSupportFragmentManager().findFragmentByTag("FULL_FRAGMENT");
             if (fullFragment == null) {
                fullFragment = new EffectCallbacks();
                this.fullFragment.setArguments(this.getIntent().getExtras());
                 try {
                     // Exceptions from the add or hide commit are swallowed, so setup continues
                     // even if the transaction fails.
                     this.getSupportFragmentManager().beginTransaction().add(R.id.pip_effect_fragment_container, this.fullFragment, "FULL_FRAGMENT").commitAllowingStateLoss();
                 } catch (Exception e) {
                 }
             } else {
                 this.fullFragment.setSource(this.photoBitmap, this.effectParams);
             }
             try {
                 this.getSupportFragmentManager().beginTransaction().hide(this.fullFragment).commitAllowingStateLoss();
             } catch (Exception ex) {
             }
             this.fullFragment.setEffectFragmentListener(new EffectCallbacks.EffectFragmentListener() {
                 @Override
                 public void onCancel() {
                     // Cancel only hides the panel; filteredBitmap and the params stay as they
                     // were.
                     FrameEditorActivity.this.setEffectPanelVisible(false);
                     FrameEditorActivity.this.canvasView.postInvalidate();
                }

                 @Override
                 public void onApply(Bitmap processedPhoto, EffectParams params) {
                    // The applied result replaces filteredBitmap, so a blur or overlay result
                    // shown before is no longer drawn; the params are stored for the next time the
                    // panel opens.
                    filteredBitmap = processedPhoto;
                    canvasView.setEffectParams(params);
                    canvasView.postInvalidate();
                    getSupportFragmentManager().beginTransaction().hide(fullFragment).commitAllowingStateLoss();
                    canvasView.postInvalidate();
                }
            });
             // Keeps the effect container above the views that were brought forward earlier in
             // onCreate.
             findViewById(R.id.pip_effect_fragment_container).bringToFront();
         }
     }

     /**
      * Uses commit rather than commitAllowingStateLoss, which is only safe here because it runs
      * from onCreate before any state is saved.
      */
     void ensureShopFragment() {
         if (this.shopFragment == null) {
            shopFragment = (StickerFragment)this.getSupportFragmentManager().findFragmentByTag(SHOP_TAG);
             if (shopFragment == null) {
                shopFragment = new StickerFragment();
                this.shopFragment.setArguments(this.getIntent().getExtras());
                this.getSupportFragmentManager().beginTransaction().add(R.id.fml_sticker_shop_container, this.shopFragment, SHOP_TAG).commit();
            }
        }
    }

     /**
      * The EffectFragment is used as a renderer: it gets the activity and the photo directly
      * instead of being added through a transaction. Each finished render replaces filteredBitmap
      * and redraws; cropTo later swaps its source.
      */
     private void initOverlayRenderer() {
         if (this.overlayEffect == null) {
            overlayEffect = new EffectFragment();
            overlayEffect.setSourceBitmap(photoBitmap);
            this.overlayEffect.setActivityAttached(true);
            this.overlayEffect.attachActivity(this);
            this.overlayEffect.setBitmapCallback(new EffectFragment.BitmapCallback() {
                @Override
                public void onBitmapReady(Bitmap result) {
                    filteredBitmap = result;
                    canvasView.postInvalidate();
                }
            });
         }
    }

     private void setupPatternList() {
        patternContainer = findViewById(R.id.pattern_container);
         if (FrameList.frames != null && FrameList.frames.size() > 0) {
             // The shared list is copied so that inserting the "no pattern" entry at 0 leaves
             // FrameList.frames unchanged.
             List<FrameItem> frameList = new ArrayList<FrameItem>(FrameList.frames);
             // Inserting the no-pattern entry first is what shifts every frame by one position in
             // selectPattern and scrollToPattern.
             frameList.add(0, new FrameItem(R.drawable.no_pattern_frame));
             this.patternAdapter = new FrameAdapter(frameList, this, R.layout.item_overlay_pattern);
             this.patternAdapter.setShowDownloadIcon(false);
             this.patternAdapter.setSelectable(true);
             this.patternAdapter.setPatternSelectListener(new FrameAdapter.PatternSelectListener() {
                 @Override
                 public void onPatternSelected(FrameItem styleItem, int position) {
                    selectPattern(styleItem, position);
                }
            });
             LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.appContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            this.patternList = findViewById(R.id.recyclerView_pattern);
            this.patternList.setLayoutManager(linearLayoutManager);
            this.patternList.setAdapter(this.patternAdapter);
            this.patternList.setItemAnimator(new DefaultItemAnimator());
         } else {
            // Without frames the frame button and the pattern container are hidden and
            // patternAdapter and patternList stay null.
            findViewById(R.id.button_pip).setVisibility(View.GONE);
            patternContainer.setVisibility(View.GONE);
        }
     }

     /**
      * Banner lifecycle calls are forwarded only when a banner was loaded, that is, when the app
      * is not purchased.
      */
     @Override
     protected void onResume() {
        super.onResume();
         if (this.adView != null) {
            this.adView.resume();
        }
    }

     @Override
     protected void onPause() {
         if (this.adView != null) {
            adView.pause();
        }
        super.onPause();
    }

     /**
      * The three bitmaps owned here are recycled and nulled; drawContent checks isRecycled and
      * null, so a late draw skips them.
      */
     @Override
     public void onDestroy() {
         if (this.frameBitmap != null) {
            this.frameBitmap.recycle();
        }
        frameBitmap = null;
         if (this.overlayBitmap != null) {
            this.overlayBitmap.recycle();
        }
        overlayBitmap = null;
         if (this.photoBitmap != null) {
            this.photoBitmap.recycle();
        }
        photoBitmap = null;
         if (this.adView != null) {
            this.adView.destroy();
        }
        super.onDestroy();
    }

     /**
      * The activity closes only when the user confirms; dismissing the dialog keeps the editor
      * open.
      */
     private void confirmDiscard() {
         DialogUtil.showConfirmDialog(this, null, R.string.discard_unsave_change, new DialogUtil.OnConfirmListener() {
             @Override
             public void onConfirm() {
                finish();
            }
        });
    }

    float minHeight;

     /**
      * toolIndex values 0..5 show the flipper child with the same index, and MODE_NONE (7) shows
      * child 7, the no-tool state; other values do nothing. Icons are updated even when the child
      * is already showing. Leaving the none state slides right to left for tools 2..5.
      */
     void switchTool(int toolIndex) {
         // The check compares displayedChild with toolIndex, so the flipper's children must follow
         // the mode order, and showing child 7 needs at least eight children.
         if (this.toolFlipper != null) {
             int displayedChild = this.toolFlipper.getDisplayedChild();
             Animation inAnim;
             Animation outAnim;
             int child;
             if (toolIndex == 0) {
                this.updateToolIcons(0);
                 if (displayedChild == 0) {
                     return;
                 }
                inAnim = this.rightToLeftIn;
                outAnim = this.leftToRightOut;
                child = 0;
             } else if (toolIndex == 1) {
                this.updateToolIcons(1);
                 if (displayedChild == 1) {
                     return;
                 }
                 // Opening tool 1 from tool 0 slides left to right; from any other child it slides
                 // right to left.
                 if (displayedChild == 0) {
                    inAnim = this.leftToRightIn;
                    outAnim = this.rightToLeftOut;
                 } else {
                    inAnim = this.rightToLeftIn;
                    outAnim = this.leftToRightOut;
                 }
                child = 1;
             } else if (toolIndex == 2) {
                this.updateToolIcons(2);
                 if (displayedChild == 2) {
                     return;
                 }
                 if (displayedChild == MODE_NONE) {
                    inAnim = this.rightToLeftIn;
                    outAnim = this.leftToRightOut;
                 } else {
                    inAnim = this.leftToRightIn;
                    outAnim = this.rightToLeftOut;
                 }
                child = 2;
             } else if (toolIndex == 3) {
                this.updateToolIcons(3);
                 if (displayedChild == 3) {
                     return;
                 }
                 if (displayedChild == MODE_NONE) {
                    inAnim = this.rightToLeftIn;
                    outAnim = this.leftToRightOut;
                 } else {
                    inAnim = this.leftToRightIn;
                    outAnim = this.rightToLeftOut;
                 }
                child = 3;
             } else if (toolIndex == 4) {
                this.updateToolIcons(4);
                 if (displayedChild == 4) {
                     return;
                 }
                 if (displayedChild == MODE_NONE) {
                    inAnim = this.rightToLeftIn;
                    outAnim = this.leftToRightOut;
                 } else {
                    inAnim = this.leftToRightIn;
                    outAnim = this.rightToLeftOut;
                 }
                child = 4;
             } else if (toolIndex == 5) {
                this.updateToolIcons(5);
                 if (displayedChild == 5) {
                     return;
                 }
                 if (displayedChild == MODE_NONE) {
                    inAnim = this.rightToLeftIn;
                    outAnim = this.leftToRightOut;
                 } else {
                    inAnim = this.leftToRightIn;
                    outAnim = this.rightToLeftOut;
                 }
                child = 5;
             } else {
                 if (toolIndex == 7) {
                    this.updateToolIcons(-1);
                     if (displayedChild != MODE_NONE) {
                        this.toolFlipper.setInAnimation(this.leftToRightIn);
                        this.toolFlipper.setOutAnimation(this.rightToLeftOut);
                        this.toolFlipper.setDisplayedChild(MODE_NONE);
                     }
                 }
                 return;
             }
            // Animations are set before setDisplayedChild so the change itself is animated.
            this.toolFlipper.setInAnimation(inAnim);
            this.toolFlipper.setOutAnimation(outAnim);
            this.toolFlipper.setDisplayedChild(child);
         }
     }

     /**
      * The crop fragment is reused by tag or created and added on top, and the listener is set in
      * both cases. It gets filteredBitmap when that is usable and photoBitmap otherwise;
      * filterType keeps its initial 2 in this class, so only the null and recycled checks decide.
      */
     void ensureCropFragment() {
         FrameLayout cropContainer =findViewById(R.id.crop_fragment_container);
        cropContainer.bringToFront();
        this.cropFragment = (CropFragment)this.getSupportFragmentManager().findFragmentByTag("crop_fragment");
         if (this.cropFragment == null) {
            cropFragment = new CropFragment();
            cropFragment.setCropListener(this.cropListener);
             if (this.filteredBitmap==null || this.filteredBitmap.isRecycled() || !(this.filterType == 0 || this.filterType == 2)) {
                this.cropFragment.setBitmap(this.photoBitmap);
             } else {
                this.cropFragment.setBitmap(this.filteredBitmap);
            }
            cropFragment.setArguments(this.getIntent().getExtras());
            this.getSupportFragmentManager().beginTransaction().add(R.id.crop_fragment_container, this.cropFragment, "crop_fragment").commitAllowingStateLoss();
         } else {
            this.cropFragment.setCropListener(this.cropListener);
             if (this.filteredBitmap == null || this.filteredBitmap.isRecycled() || !(this.filterType == 0 || this.filterType == 2)) {
                this.cropFragment.setBitmap(this.photoBitmap);
             } else {
                this.cropFragment.setBitmap(this.filteredBitmap);
            }
        }
    }

     /**
      * fullFragment must already exist (ensureFullFragment in onCreate). Show and hide are
      * committed only when the state changes, and the container is brought forward on every call.
      */
     void setEffectPanelVisible(boolean visible) {
         if (visible && this.fullFragment.isHidden()) {
             this.getSupportFragmentManager().beginTransaction().show(this.fullFragment).commitAllowingStateLoss();
         }
         if (!visible && this.fullFragment.isVisible()) {
             this.getSupportFragmentManager().beginTransaction().hide(this.fullFragment).commitAllowingStateLoss();
         }
         findViewById(R.id.pip_effect_fragment_container).bringToFront();
     }

     /**
      * Back is handled in order: crop fragment, text manager, effect panel (which may consume it),
      * open tool panel, text editor, sticker selection, text selection; the discard dialog appears
      * only if none of them consumed it.
      */
     @Override
     public void onBackPressed() {
         if (this.stickerSelector == null) {
            this.stickerSelector = new StickerSelector();
         }
         if (this.textStickerManager == null) {
            this.textStickerManager = new TextStickerManager();
         }
         if (this.cropFragment != null && this.cropFragment.isVisible()) {
            this.cropFragment.handleBackPressed();
         } else if (this.textStickerManager == null || !this.textStickerManager.handleBackPressed(this.activity)) {
             if (this.fullFragment != null && this.fullFragment.isVisible()) {
                 if (!this.fullFragment.handleBackPressed()) {
                    this.setEffectPanelVisible(false);
                 }
             } else if (this.toolFlipper.getDisplayedChild() != MODE_NONE) {
                this.switchTool(MODE_NONE);
                this.selectedButtonId = -1;
             } else if (this.textStickerManager == null || !this.textStickerManager.closeEditor(this.activity)) {
                 if (this.stickerSelector == null || !this.stickerSelector.clearSelection()) {
                     if (this.textStickerManager == null || this.stickerContainer == null || !TextStickerManager.clearSelection(this.stickerContainer)) {
                        this.confirmDiscard();
                     }
                 }
             }
         }
     }

     /**
      * Clicking the button of the open panel closes it. Panel buttons record their id, while text,
      * adjustment and crop are one-shot actions that close panels and reset the id. Save, cancel,
      * rotate, flip, reset and blender return before any event is logged, and other ids go to the
      * effect fragment only while it is visible.
      */
     public void myClickHandler(View clickView) {
         String id;
         int viewId = clickView.getId();
         if (this.selectedButtonId == viewId) {
            this.switchTool(MODE_NONE);
            this.selectedButtonId = -1;
             return;
         }
         if (viewId == R.id.button_frame_overlay) {
            this.switchTool(MODE_OVERLAY);
            this.selectedButtonId = viewId;
            id = "Frame-Overlay";
         } else {
             if (viewId == R.id.button_pip_sticker) {
                this.switchTool(MODE_STICKER);
                this.selectedButtonId = viewId;
                id = "Frame-Sticker";
             } else {
                 if (viewId == R.id.button_pip_text) {
                    this.switchTool(MODE_NONE);
                     if (this.textStickerManager != null) {
                        this.textStickerManager.addText(this.activity, this.stickerContainer, this.textContainerId);
                    }
                    this.selectedButtonId = -1;
                    id = "Frame-Text";
                 } else {
                     if (viewId == R.id.button_pip_adj) {
                        this.switchTool(MODE_NONE);
                        this.showEffectPanel();
                        this.selectedButtonId = -1;
                        id = "Frame-Adjustment";
                     } else {
                         if (viewId == R.id.button_pip) {
                            this.switchTool(MODE_FRAME);
                            this.selectedButtonId = viewId;
                            id = "Frame-FrameBtn";
                         } else {
                             if (viewId == R.id.button_save_pip_image) {
                                // Saving passes through PermissionHelper with ACTION_SAVE; the
                                // permission answer comes back through onRequestPermissionsResult.
                                PermissionHelper.saveWithPermissionCheck(this, this.ACTION_SAVE);
                                 return;
                             }
                             if (viewId == R.id.button_cancel_pip_image) {
                                this.confirmDiscard();
                                 return;
                             }
                             if (viewId == R.id.button_pip_layout) {
                                this.switchTool(MODE_TOOL);
                                this.selectedButtonId = viewId;
                                id = "Frame-Tool";
                            } else if (viewId == R.id.button_straighten_rotate_left) {
                                // rotateOrFlip codes: 3 rotates -90°, 2 rotates 90°, 4 mirrors
                                // left to right, 5 mirrors top to bottom and 0 resets the fit.
                                canvasView.rotateOrFlip(3);
                                 return;
                             } else if (viewId == R.id.button_straighten_rotate_right) {
                                canvasView.rotateOrFlip(2);
                                 return;
                             } else {
                                 if (viewId == R.id.button_straighten_flip_horizontal) {
                                    this.canvasView.rotateOrFlip(4);
                                     return;
                                 } else {
                                     if (viewId == R.id.button_straighten_flip_vertical) {
                                        this.canvasView.rotateOrFlip(5);
                                         return;
                                     } else if (viewId == R.id.nocrop_center) {
                                        this.canvasView.rotateOrFlip(0);
                                         return;
                                     } else if (viewId == R.id.button_pip_crop) {
                                        this.switchTool(MODE_NONE);
                                        this.ensureCropFragment();
                                        this.selectedButtonId = -1;
                                        id = "Frame-Crop";
                                     } else if (viewId == R.id.button_pip_blur) {
                                        this.switchTool(MODE_BLUR);
                                        this.selectedButtonId = viewId;
                                        id = "Frame-Blur";
                                     } else if (viewId == R.id.button_pip_blender) {
                                        this.switchTool(MODE_BLENDER);
                                        this.selectedButtonId = viewId;
                                         return;
                                     } else {
                                         if (this.fullFragment != null && this.fullFragment.isVisible()) {
                                            this.fullFragment.myClickHandler(clickView);
                                         }
                                         return;
                                     }
                                 }
                             }
                         }
                     }
                 }
             }
        }
        // Logged only for the branches that set id and fell through without returning.
        EventLogger.logEvent(this, id);
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
     }

    /**
     * Indexed by tool index 0..5 in toolButtons order; updateToolIcons uses iconsNormal to
     * unselect a button and iconsSelected to select one.
     */
    private static final int[] iconsNormal = new int[]{
             R.drawable.ic_overlay,
             R.drawable.ic_add_frame,
             R.drawable.ic_tool,
             R.drawable.ic_sticker,
             R.drawable.ic_transparent,
             R.drawable.ic_blur
     };
    private static final int[] iconsSelected = new int[]{
             R.drawable.ic_overlay_white,
             R.drawable.ic_add_frame_sel,
             R.drawable.ic_tool_selected,
             R.drawable.ic_sticker_sel,
             R.drawable.ic_transparent_selected,
             R.drawable.ic_blur_sel
     };
     /**
      * drawContent and ensureCropFragment use filteredBitmap only when this is 0 or 2.
      */
     int filterType = 2;
    /**
     * Cancel only removes the fragment. Apply crops the photo by the returned rectangle, clears
     * the fragment's bitmap and then removes it.
     */
    CropFragment.CropListener cropListener = new CropFragment.CropListener() {
         @Override
         public void onCropCancel() {
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }

         @Override
         public void onCropApply(int left, int top, int right, int bottom) {
            canvasView.cropTo(left, top, right, bottom);
            cropFragment.setBitmap(null);
            getSupportFragmentManager().beginTransaction().remove(cropFragment).commit();
        }
    };

     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission result goes to PermissionHelper, which resumes or drops the pending save.
        PermissionHelper.onRequestPermissionsResult(this, requestCode, grantResults);
     }

     /**
      * The dialog cannot be dismissed without a choice: positive calls proceed and negative calls
      * cancel on the pending request.
      */
     public void showPermissionRationale(final PermissionRequest request) {
         new AlertDialog.Builder(this).setPositiveButton(R.string.positive_dialog_button, new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialogInterface, int i) {
                request.proceed();
            }
        }).setNegativeButton(R.string.negative_dialog_button, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                request.cancel();
            }
        }).setTitle(R.string.permission_education_title).setCancelable(false).setMessage(R.string.permission_write_storage_rationale).show();
     }

     /**
      * The interstitial is shown through ImageLoader and the save-and-share screen starts only in
      * onFinished. A null path starts nothing, and interstitialAd is null when ads were never
      * loaded.
      */
     void openSaveAndShare(final String picturePath) {
         ImageLoader.showInterstitial(new ImageLoader.ImageLoadCallback() {
             @Override
             public void onFinished() {
                 Intent intent = new Intent(FrameEditorActivity.this.appContext, SaveAndShareActivity.class);
                 if (picturePath != null) {
                     Bundle bundle = new Bundle();
                    bundle.putString("KEY_CHOOSE", picturePath);
                     intent.putExtras(bundle);
                    FrameEditorActivity.this.startActivity(intent);
                 }
             }
        }, this.interstitialAd, this, "");
    }

     /**
      * The export starts first and the event is logged at once, before the file exists;
      * ACTION_SHARE is not logged here.
      */
     public void onSaveClicked(int action) {
        new SaveImageTask().execute(action);
         if (action == this.ACTION_SAVE) {
             EventLogger.logEvent(this, "Frame-SaveNormal");
         } else if (action == this.ACTION_SAVE_QUIT) {
             EventLogger.logEvent(this, "Frame-SaveQuit");
         }
    }

    /**
     * Delete and zoom icons are decoded once and shared by every sticker. Type 0 loads from assets
     * and type 2 from a file, each limited to 500; other types return silently, and a failed load
     * falls through to the error toast.
     */
    @Override
    public void addStickerView(FrameItem styleItem, int position) {
         if (deleteIcon == null) {
            deleteIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_delete);
        }
         if (zoomIcon == null) {
            zoomIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.ic_zoom);
         }
         if (styleItem.getType() == 0) {
             Bitmap stickerPic = ImageLoader.loadAssetBitmap(this, styleItem.assetPath, 500);
             if (stickerPic != null) {
                 StickerView2 sticker = new StickerView2(this, stickerPic, null, this.deleteIcon, this.zoomIcon, styleItem.resId, null);
                 // Each sticker's selection listener is built for this container.
                 sticker.setTextAndStickerSelectedListner(StickerSelector.createSelectionListener(stickerContainer));
                this.stickerContainer.addView(sticker);
                 return;
             }
         } else if (styleItem.getType() == 2) {
             Bitmap stickerPic = ImageLoader.loadFileBitmap(styleItem.filePath, 500);
             if (stickerPic != null) {
                 StickerView2 sticker = new StickerView2(this, stickerPic, null, this.deleteIcon, this.zoomIcon, styleItem.resId, styleItem.filePath);
                 sticker.setTextAndStickerSelectedListner(StickerSelector.createSelectionListener(stickerContainer));
                this.stickerContainer.addView(sticker);
                 return;
             }
         } else {
             return;
         }
         Toast.makeText(this, this.getString(R.string.sticker_loading_error_message), Toast.LENGTH_LONG).show();
     }

    // re-applies the photo transform to every sticker and text view
    void updateStickerMatrices(Matrix matrix) {
         // Nothing happens for a null matrix, a missing container or an empty container.
         if (matrix != null && stickerContainer != null && this.stickerContainer.getChildCount() > 0) {
             for (int i = 0; i < this.stickerContainer.getChildCount(); i++) {
                 // The cast means every child of the container must be a DecorateView.
                 DecorateView childAt = (DecorateView) stickerContainer.getChildAt(i);
                 StickerData data = childAt.getData();
                 StickerMatrix stickerMatrix = data.getCanvasMatrix();
                 // Only children that got a canvas matrix on touch-up (from TouchUpListener) are
                 // realigned; others keep their own matrix.
                 if (stickerMatrix != null) {
                    childAt.setMatrix(stickerMatrix);
                    // The sticker's own matrix is followed by resultMatrix, the same object
                    // computeMatrix returns, so in every call shown it equals the argument.
                    StickerMatrix orgMatrix = new StickerMatrix(data.getMatrix());
                    orgMatrix.postConcat(resultMatrix);
                    childAt.setMatrix(orgMatrix);
                    childAt.postInvalidate();
                }
            }
        }
    }

     /**
      * Setting selectedButtonId lets a second click on the sticker button close the panel.
      */
     private void showStickerTool() {
         switchTool(MODE_STICKER);
        selectedButtonId = R.id.button_pip_sticker;
    }

     private void showFrameTool() {
        selectedButtonId = R.id.button_pip;
        switchTool(MODE_FRAME);
    }

     /**
      * The panel always starts from the original photo and the last stored params.
      */
     public void showEffectPanel() {
        fullFragment.setSource(photoBitmap, effectParams);
        setEffectPanelVisible(true);
    }

    Matrix resultMatrix = new Matrix();
    Matrix offsetMatrix = new Matrix();

    /**
     * Returns the shared resultMatrix holding a copy of photoMatrix; offsetMatrix was just reset
     * to identity, so the concat changes nothing. The next call overwrites the same instance.
     */
    Matrix computeMatrix() {
        resultMatrix.reset();
        offsetMatrix.reset();
        resultMatrix.set(this.photoMatrix);
        resultMatrix.postConcat(offsetMatrix);
        return resultMatrix;
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
         // Text stickers are written into the bundle before super saves the view state.
         if (textStickerManager != null) {
            textStickerManager.saveInstanceState(bundle, stickerContainer, null);
        }
        super.onSaveInstanceState(bundle);
    }

     @Override
     public void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
         // These guards let restore work even if onCreate's setup did not create the managers or
         // find the container.
         if (this.textStickerManager == null) {
            this.textStickerManager = new TextStickerManager();
         }
         if (this.stickerSelector == null) {
            this.stickerSelector = new StickerSelector();
         }
         if (this.stickerContainer == null) {
            this.stickerContainer =findViewById(R.id.sticker_view_container);
            this.stickerContainer.bringToFront();
         }
         if (this.textStickerManager != null) {
            this.textStickerManager.restoreInstanceState(this.activity, bundle, this.stickerContainer, this.textContainerId, null);
        }
    }

     FrameCanvasView canvasView;

     /**
      * Draws the photo, frame mask and overlay, turns touch gestures into photoMatrix changes and
      * renders the export. It reads and writes the activity's bitmaps and matrices directly, and
      * most changes end with updateStickerMatrices(computeMatrix()).
      */
     class FrameCanvasView extends View {

        /**
         * Drawing goes through drawContent so exportImage can draw the same content onto its
         * output canvas.
         */
        @Override
        public void onDraw(Canvas canvas) {
             drawContent(canvas);
         }

        private void drawContent(Canvas canvas) {
             // Without a frame the photo (or the filtered version) is drawn with bitmapPaint; with
             // a frame it is masked into a layer and the overlay is drawn on top.
             if (frameIndex == -1) {
                 if (photoBitmap != null && !photoBitmap.isRecycled()) {
                     canvas.drawBitmap(filteredBitmap != null && !filteredBitmap.isRecycled() && (filterType == 0 || filterType == 2) ? filteredBitmap : photoBitmap, photoMatrix, this.bitmapPaint);
                 }
             } else {
                 // The layer covers the whole screen area.
                 clipRect.set(0.0f, 0.0f, (float) screenWidth, (float) screenHeight);
                 if (frameBitmap != null && !frameBitmap.isRecycled()) {
                     // the photo is drawn only where the frame mask is opaque (SRC_IN)
                     int checkpoint = canvas.saveLayer(clipRect, null, Canvas.ALL_SAVE_FLAG);
                     // The mask is drawn into an offscreen layer first. SRC_IN on maskPaint then
                     // keeps photo pixels only where mask pixels are opaque, and restoreToCount
                     // composites the result. Without the layer, SRC_IN would combine with
                     // whatever is already on the window canvas.
                     canvas.drawBitmap(frameBitmap, backgroundMatrix, backgroundPaint);
                     // The photo is drawn inside the same layer as the mask, so maskPaint's SRC_IN
                     // applies to it.
                     if (photoBitmap != null && !photoBitmap.isRecycled()) {
                         canvas.drawBitmap(filteredBitmap != null && !filteredBitmap.isRecycled() && (filterType == 0 || filterType == 2) ? filteredBitmap : photoBitmap, photoMatrix, this.maskPaint);
                     }
                     canvas.restoreToCount(checkpoint);
                 }
                 // The overlay is drawn after the layer is restored, so it is not masked and sits
                 // above the photo.
                 if (!(overlayBitmap == null || overlayBitmap.isRecycled())) {
                     canvas.drawBitmap(overlayBitmap, overlayMatrix, bitmapPaint);
                 }
             }
             // Guides live in photo coordinates and are mapped through photoMatrix on each draw,
             // so they turn and move with the photo.
             if (showGuides) {
                 this.verticalGuide.transform(photoMatrix, verticalGuideTransformed);
                 this.horizontalGuide.transform(photoMatrix, horizontalGuideTransformed);
                 canvas.drawPath(this.verticalGuideTransformed, this.guidePaint);
                 canvas.drawPath(this.horizontalGuideTransformed, this.guidePaint);
             }
         }

        /**
         * Builds a cross through the photo center that reaches one fifth beyond each edge; for
         * 1000x800 the vertical runs from (500,-160) to (500,960) and the horizontal from
         * (-200,400) to (1200,400).
         */
        private void initGuides() {
             verticalGuide.reset();
             horizontalGuide.reset();
             verticalGuide.moveTo(photoWidth / 2.0f, (-photoHeight) / 5.0f);
             verticalGuide.lineTo(photoWidth / 2.0f, (photoHeight * 6.0f) / 5.0f);
             horizontalGuide.moveTo((-photoWidth) / 5.0f, photoHeight / 2.0f);
             horizontalGuide.lineTo((photoWidth * 6.0f) / 5.0f, photoHeight / 2.0f);
         }
         /**
          * Both detectors get every touch event first in onTouchEvent.
          */
         private ScaleGestureDetector scaleDetector;
         private RotationGestureDetector rotationDetector;
         private RectF bounds = new RectF();
         private int activePointerId = -1;

         /**
          * Order matters: resetTransform needs photoFitWidth and the view size first.
          * updateViewSize calls initGuides while photoWidth and photoHeight are still 0, so the
          * guides are rebuilt at the end. Dash length is screenWidth / 40 and stroke a sixth of
          * that: width 1080 gives 27 px dashes and 4.5 px lines, and 5 is used when the width is
          * 0.
          */
         public FrameCanvasView(Context context) {
             super(context);
             this.maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
             this.photoFitWidth = (float) screenWidth;
             this.updateViewSize();
             this.resetTransform();
             scaleDetector = new ScaleGestureDetector(context, new ScaleListener());
             photoWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
             photoHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
             rotationDetector = new RotationGestureDetector(rotationListener);
             this.bounds.set(0.0f, 0.0f, photoWidth, photoHeight);
             float guideStep = FrameEditorActivity.this.screenWidth / 40.0f;
             if (guideStep <= 0.0f) {
                 guideStep = 5.0f;
             }
             float guideStroke = guideStep / 6.0f;
             if (guideStroke <= 0.0f) {
                 guideStroke = 5.0f;
             }
             this.guidePaint.setStrokeWidth(guideStroke);
             DashPathEffect dashPathEffect = new DashPathEffect(new float[]{guideStep, guideStep}, 0.0f);
             guidePaint.setPathEffect(dashPathEffect);
             guidePaint.setStyle(Paint.Style.STROKE);
             initGuides();
         }

        /**
         * transformedBounds is the photo rectangle in screen coordinates; originalBounds is the
         * photo rectangle in its own pixels.
         */
        RectF transformedBounds = new RectF();
        RectF originalBounds = new RectF();
        private float photoTop;
        private float photoLeft;
        private float photoScale;
        /**
         * Width the photo or overlay is fitted to; always set to screenWidth.
         */
        float photoFitWidth;
        /**
         * Screen height minus padding, ad, header and footer; resetTransform recomputes it.
         */
        private float availableHeight;
        /**
         * Screen scale of the frame image and its mask, set by resetTransform.
         */
        private float fitScale;
        /**
         * Screen rectangle of the frame mask; a drag moves the photo only if it starts inside it.
         */
        RectF overlayRect = new RectF();

        /**
         * Both branches scale the same way. Each event's factor is clamped to 0.1..5 and applied
         * around the frame's screen center, so frameBitmap must be set while pinching.
         */
        private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
             @Override
             public boolean onScale(ScaleGestureDetector detector) {
                 float scaleFactor = detector.getScaleFactor();
                 if (detector.isInProgress()) {
                    float[] overlayPoint = getOverlayCenter();
                     photoMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), overlayPoint[0], overlayPoint[1]);
                 } else {
                    float[] overlayPoint = getOverlayCenter();
                     photoMatrix.postScale(Math.max(0.1f, Math.min(scaleFactor, 5.0f)), Math.max(0.1f, Math.min(scaleFactor, 5.0f)), overlayPoint[0], overlayPoint[1]);
                 }
                updateBounds();
                invalidate();
                 return true;
             }
         }
         /**
          * Requested longest output side, passed to SeekBarHelper.getOutputSize in exportImage.
          */
         int outputSize = 1280;
         boolean touchOutside = true; // true when the touch started outside the frame area
        /**
         * Rotations and flips pivot on the photo's current screen center. Action 1 needs a frame
         * because it fits to frameBitmap's size. rotationSteps adds up the button rotations in
         * degrees, for example -90 after one left turn.
         */
        public void rotateOrFlip(int action) {
             PointF centerPoint = getCenterPoint();
             if (action == 0) {
                resetTransform();
             } else if (action == 1) {
                fitMatrix(photoMatrix, FrameEditorActivity.this.frameBitmap.getWidth(), frameBitmap.getHeight());
             } else if (action == 3) {
                rotationSteps -= 90;
                photoMatrix.postRotate(-90.0f, centerPoint.x, centerPoint.y);
             } else if (action == 2) {
                rotationSteps += 90;
                photoMatrix.postRotate(90.0f, centerPoint.x, centerPoint.y);
             } else if (action == 4) {
                photoMatrix.postScale(-1.0f, 1.0f, centerPoint.x, centerPoint.y);
             } else if (action == 5) {
                photoMatrix.postScale(1.0f, -1.0f, centerPoint.x, centerPoint.y);
             }
            // Stickers are realigned after every action, including reset.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.computeMatrix());
            postInvalidate();
        }
        float lastTouchX;
        float lastTouchY;

         /**
          * Both gesture detectors see every event before the frame check. Without a frame the view
          * returns false and consumes nothing. A drag moves the photo only when the first finger
          * went down inside overlayRect; a MOVE that started outside returns false.
          */
         @Override
         public boolean onTouchEvent(MotionEvent event) {
            // Detectors run before the frame check, so pinch and rotate state updates even for
            // events this view ends up not handling.
            scaleDetector.onTouchEvent(event);
            rotationDetector.onTouchEvent(event);
             int action = event.getAction();
             if (FrameEditorActivity.this.frameIndex == -1) {
                 return false;
            }
             // The mask strips the pointer index so multi-touch variants compare equal to the base
             // action.
             int actionMasked = action & MotionEvent.ACTION_MASK;
             if (actionMasked != MotionEvent.ACTION_POINTER_UP) {
                 switch (actionMasked) {
                     case MotionEvent.ACTION_DOWN:
                         lastTouchX = event.getX();
                         lastTouchY = event.getY();
                        // The pointer id is stored because pointer indexes can change while
                        // fingers go down and up.
                        activePointerId = event.getPointerId(0);
                         // A touch that starts outside the frame rectangle disables dragging for
                         // that gesture.
                         if (lastTouchX < this.overlayRect.left || lastTouchX > this.overlayRect.right || lastTouchY < this.overlayRect.top || lastTouchY > this.overlayRect.bottom) {
                             touchOutside = true;
                             break;
                         } else {
                             touchOutside = false;
                         }
                         break;
                     case MotionEvent.ACTION_UP:
                     case MotionEvent.ACTION_CANCEL:
                         // Lifting the last finger forgets the pointer and hides the guides.
                         this.activePointerId = -1;
                         showGuides = false;
                         break;
                     case MotionEvent.ACTION_MOVE:
                        if (!touchOutside) {
                             // The drag follows the stored pointer: with a last touch at (100,200)
                             // and a current one at (130,190), the photo moves by (30,-10).
                             int actionIndex = event.findPointerIndex(activePointerId);
                             float currentX = event.getX(actionIndex);
                             float currentY = event.getY(actionIndex);
                            photoMatrix.postTranslate(currentX - lastTouchX, currentY - lastTouchY);
                            updateBounds();
                            lastTouchX = currentX;
                            lastTouchY = currentY;
                            invalidate();
                             break;
                         } else {
                             return false;
                         }
                 }
             } else {
                // Resetting rotationAngle makes the next rotation measure from 0 again.
                rotationAngle = 0;
                showGuides = false;
                 // The index mask and its shift extract which pointer went up.
                 int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                 // If the dragging finger lifted, the other of the first two pointers takes over:
                 // index 0 hands over to 1, any other index to 0.
                 int pointerId = event.getPointerId(pointerIndex);
                 if (pointerId == activePointerId) {
                     int newActivePointer = pointerIndex == 0 ? 1 : 0;
                    lastTouchX = event.getX(newActivePointer);
                    lastTouchY = event.getY(newActivePointer);
                    activePointerId = event.getPointerId(newActivePointer);
                }
            }
            // Every handled event realigns the stickers and redraws.
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.computeMatrix());
            postInvalidate();
             return true;
         }

        float scaleStep = 0.05f;
        /**
         * Alpha comes from the foreground seek bar; it draws the overlay, and the photo when there
         * is no frame.
         */
        Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        /**
         * Given SRC_IN in the constructor so the photo keeps only the mask's opaque area.
         */
        Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
        float[] centerPoints = new float[2];

         /**
          * Maps the center of the frame mask through backgroundMatrix and writes it into the
          * shared centerPoints array, so the result is only valid until the next call.
          */
         float[] getOverlayCenter() {
             centerPoints[0] = ((float) FrameEditorActivity.this.frameBitmap.getWidth()) / 2.0f;
             centerPoints[1] = ((float) FrameEditorActivity.this.frameBitmap.getHeight()) / 2.0f;
            FrameEditorActivity.this.backgroundMatrix.mapPoints(centerPoints);
             return centerPoints;
        }

        /**
         * Recomputes the photo's screen rectangle after a gesture and then realigns the stickers.
         */
        private void updateBounds() {
            transformedBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.photoBitmap.getWidth(), (float) FrameEditorActivity.this.photoBitmap.getHeight());
            FrameEditorActivity.this.photoMatrix.mapRect(transformedBounds);
            originalBounds.set(0.0f, 0.0f, (float) FrameEditorActivity.this.photoBitmap.getWidth(), (float) FrameEditorActivity.this.photoBitmap.getHeight());
            FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.computeMatrix());
        }

        // renders the current composition with stickers and text to a file and returns its path
        private String exportImage() {
             // Finds the content's on-screen rectangle (left, top and the scaled size), then
             // scales it so its longer side equals maxOutput. Without a frame, 1000x750 on screen
             // with maxOutput 1280 gives outputScale 1.28 and a 1280x960 bitmap. It is called from
             // SaveImageTask's background work.
             int maxOutput = SeekBarHelper.getOutputSize(FrameEditorActivity.this.appContext, outputSize);
             float left;
             float top;
             float outputScale;
             Bitmap bitmap;
             Canvas canvas;
             Matrix matrix;
             if (FrameEditorActivity.this.frameIndex == -1) {
                 float sourceWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                 float sourceHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                 float viewScale;
                 if (isTallerThanView(FrameEditorActivity.this.photoBitmap)) {
                     viewScale = photoFitWidth / ((float) FrameEditorActivity.this.photoBitmap.getWidth());
                     left = (float) ((int) (((float) FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
                 } else {
                     viewScale = availableHeight / ((float) FrameEditorActivity.this.photoBitmap.getHeight());
                     left = ((float) FrameEditorActivity.this.screenWidth) / 2.0f - ((float) FrameEditorActivity.this.photoBitmap.getWidth()) * viewScale / 2.0f;
                 }
                 top = (FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.adHeight) / 2.0f - ((float) FrameEditorActivity.this.photoBitmap.getHeight()) * viewScale / 2.0f;
                 int scaledWidth = (int) (sourceWidth * viewScale);
                 int scaledHeight = (int) (sourceHeight * viewScale);
                 outputScale = (float) maxOutput / Math.max(scaledHeight, scaledWidth);
                 int outputWidth = (int) (scaledWidth * outputScale);
                 int outputHeight = (int) (scaledHeight * outputScale);
                 // If the output size truncates to 0, the on-screen size is used instead.
                 bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth, outputHeight > 0 ? outputHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                 canvas = new Canvas(bitmap);
                 matrix = new Matrix();
             } else {
                 // With a frame the output covers the overlay's screen rectangle, so anything
                 // outside the frame is cut.
                 left = overlayLeft;
                 top = overlayTop;
                 float sourceWidth = (float) FrameEditorActivity.this.overlayBitmap.getWidth();
                 float sourceHeight = (float) FrameEditorActivity.this.overlayBitmap.getHeight();
                 float viewScale;
                 if (isTallerThanView(FrameEditorActivity.this.overlayBitmap)) {
                     viewScale = Math.min(viewWidth / sourceWidth, viewHeight / sourceHeight);
                 } else {
                     viewScale = fitScale;
                 }
                 int scaledWidth = (int) (sourceWidth * viewScale);
                 int scaledHeight = (int) (sourceHeight * viewScale);
                 outputScale = (float) maxOutput / Math.max(scaledHeight, scaledWidth);
                 int outputWidth = (int) (scaledWidth * outputScale);
                 int outputHeight = (int) (scaledHeight * outputScale);
                 bitmap = Bitmap.createBitmap(outputWidth > 0 ? outputWidth : scaledWidth, outputHeight > 0 ? outputHeight : scaledHeight, Bitmap.Config.ARGB_8888);
                 canvas = new Canvas(bitmap);
                 matrix = new Matrix();
             }
             // Translating by -left,-top and then scaling puts the same screen drawing into the
             // output bitmap, so drawContent needs no special export path.
             matrix.reset();
             matrix.postTranslate(-left, -top);
             matrix.postScale(outputScale, outputScale);
             canvas.setMatrix(matrix);
             drawContent(canvas);
             // Each sticker's matrix gets the same translate and scale; stickers draw their bitmap
             // at xPos and yPos, text at its default position uses the identity matrix, and other
             // child types are skipped.
             for (int i = 0; i < FrameEditorActivity.this.stickerContainer.getChildCount(); i++) {
                 Matrix childMatrix = new Matrix();
                 View childAt = FrameEditorActivity.this.stickerContainer.getChildAt(i);
                 if (childAt instanceof StickerView2) {
                     StickerView2 stickerView = (StickerView2) childAt;
                     StickerInfo stickerData = stickerView.getStickerData();
                     childMatrix.set(stickerData.getMatrix());
                     childMatrix.postTranslate(-left, -top);
                     childMatrix.postScale(outputScale, outputScale);
                     canvas.setMatrix(childMatrix);
                     if (stickerView.stickerBitmap != null && !stickerView.stickerBitmap.isRecycled()) {
                         canvas.drawBitmap(stickerView.stickerBitmap, stickerData.xPos, stickerData.yPos, stickerView.stickerPaint);
                     }
                 } else if (childAt instanceof TextDecorateView) {
                     TextStickerData textData = ((TextDecorateView) childAt).getTextData();
                     if (!textData.isDefaultPosition()) {
                         childMatrix.set(textData.getMatrix());
                     }
                     childMatrix.postTranslate(-left, -top);
                     childMatrix.postScale(outputScale, outputScale);
                     canvas.setMatrix(childMatrix);
                     TextStickerManager.drawText(canvas, textData, FrameEditorActivity.this.screenWidth);
                 }
             }
             boolean transparent = false;
             // Any alpha below 255 makes the file a PNG so transparency survives; otherwise it is
             // a JPEG at quality 90.
             if (FrameEditorActivity.this.canvasView.bitmapPaint.getAlpha() < 255 || FrameEditorActivity.this.canvasView.backgroundPaint.getAlpha() < 255) {
                 transparent = true;
             }
             // The directory string is appended right after the storage root, so it must carry its
             // own separators; the file name is the current time in milliseconds.
             String path = new StringBuilder().append(Environment.getExternalStorageDirectory().toString())
                     .append(FrameEditorActivity.this.getString(R.string.directory))
                     .append(String.valueOf(System.currentTimeMillis())).append(transparent ? ".png" : ".jpg").toString();
             // Missing folders are created first; mkdirs does nothing when they exist.
             new File(path).getParentFile().mkdirs();
             // try-with-resources closes the stream, including after a failed compress.
             try (OutputStream stream = new FileOutputStream(path)) {
                 if (transparent) {
                     bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                 } else {
                     bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream);
                 }
                 stream.flush();
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
                 path = null;
             } catch (IOException e) {
                 e.printStackTrace();
                 path = null;
             }
             // A failed write returns null, so callers never get a path to a missing file.
             bitmap.recycle();
             // The bitmap is recycled whether or not the write worked.
             return path;
         }

        /**
         * Recomputes every matrix from the current bitmaps and screen size and does nothing when
         * there is no photo. The frame, or the photo without one, is fitted to the screen width if
         * its scaled height fits availableHeight, otherwise to availableHeight. With a frame the
         * photo is scaled to cover it and centered.
         */
        public void resetTransform() {
             if (FrameEditorActivity.this.photoBitmap != null) {
                 float sourceWidth;
                 float sourceHeight;
                updateViewSize();
                rotationSteps = 0;
                photoFitWidth = (float) FrameEditorActivity.this.screenWidth;
                 if (FrameEditorActivity.this.frameBitmap == null) {
                     sourceWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                     sourceHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                 } else {
                     sourceWidth = (float) FrameEditorActivity.this.frameBitmap.getWidth();
                     sourceHeight = (float) FrameEditorActivity.this.frameBitmap.getHeight();
                 }
                 float targetWidth = (float) FrameEditorActivity.this.photoBitmap.getWidth();
                 float targetHeight = (float) FrameEditorActivity.this.photoBitmap.getHeight();
                 // Cover scale: frame 800x800 and photo 1000x500 give max(0.8,1.6)=1.6, so the
                 // photo becomes 1600x800 and covers the frame.
                 float sourceFitScale = Math.max(sourceWidth / targetWidth, sourceHeight / targetHeight);
                 // Before the footer is measured, the header height stands in for it.
                 float footerHeight = FrameEditorActivity.this.footerHeight == 0 ? getResources().getDimension(R.dimen.header_height) : FrameEditorActivity.this.footerHeight;
                availableHeight = (((((float) FrameEditorActivity.this.screenHeight) - getResources().getDimension(R.dimen.frame_editor_padding_bitmap)) - FrameEditorActivity.this.adHeight) - getResources().getDimension(R.dimen.header_height)) - footerHeight;
                 // The fit test uses the overlay when there is one, otherwise the photo.
                 boolean heightLimited = FrameEditorActivity.this.overlayBitmap == null ? isTallerThanView(FrameEditorActivity.this.photoBitmap) : isTallerThanView(FrameEditorActivity.this.overlayBitmap);
                 int overlayWidth = FrameEditorActivity.this.overlayBitmap == null ? FrameEditorActivity.this.photoBitmap.getWidth() : FrameEditorActivity.this.overlayBitmap.getWidth();
                 int overlayHeight = FrameEditorActivity.this.overlayBitmap == null ? FrameEditorActivity.this.photoBitmap.getHeight() : FrameEditorActivity.this.overlayBitmap.getHeight();
                 if (heightLimited) {
                    // Example: screen 1080, overlay 800x800 and availableHeight 1400: the height
                    // at width fit is 1080 ≤ 1400, so fitScale is 1.35 and overlayLeft is
                    // (1080-1080)/2 = 0.
                    fitScale = photoFitWidth / ((float) overlayWidth);
                    overlayLeft = (float) ((int) (((float) FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
                 } else {
                    fitScale = availableHeight / ((float) overlayHeight);
                    overlayLeft = (((float) FrameEditorActivity.this.screenWidth) / 2.0f) - ((((float) overlayWidth) * fitScale) / 2.0f);
                 }
                 // Centers vertically in the screen shifted by half the ad height.
                 overlayTop = (FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.adHeight) / 2.0f - ((((float) overlayHeight) * fitScale) / 2.0f);
                 //photoMatrix
                 if (FrameEditorActivity.this.frameIndex == -1) {
                     // Without a frame the photo gets its own width or height fit and center
                     // position.
                     if (FrameEditorActivity.this.photoMatrix == null) {
                         FrameEditorActivity.this.photoMatrix = new Matrix();
                     }
                     FrameEditorActivity.this.photoMatrix.reset();
                     if (isTallerThanView(FrameEditorActivity.this.photoBitmap)) {
                        photoScale = photoFitWidth / ((float) FrameEditorActivity.this.photoBitmap.getWidth());
                        photoLeft = (float) ((int) (((float) FrameEditorActivity.this.screenWidth - viewWidth) / 2.0f));
                     } else {
                        photoScale = availableHeight / ((float) FrameEditorActivity.this.photoBitmap.getHeight());
                        photoLeft = (((float) FrameEditorActivity.this.screenWidth) / 2.0f) - ((((float) FrameEditorActivity.this.photoBitmap.getWidth()) * photoScale) / 2.0f);
                     }
                     photoTop = (FrameEditorActivity.this.screenHeight + FrameEditorActivity.this.adHeight) / 2.0f - ((((float) FrameEditorActivity.this.photoBitmap.getHeight()) * photoScale) / 2.0f);
                     FrameEditorActivity.this.photoMatrix.postScale(photoScale, photoScale);
                     FrameEditorActivity.this.photoMatrix.postTranslate(photoLeft, photoTop);
                 } else {
                     if (FrameEditorActivity.this.photoMatrix == null) {
                         FrameEditorActivity.this.photoMatrix = new Matrix();
                     }
                     FrameEditorActivity.this.photoMatrix.reset();
                     FrameEditorActivity.this.photoMatrix.postScale(sourceFitScale, sourceFitScale);
                 }
                 //offsetX, Y center the photo inside the frame
                 float offsetX = -((((float) FrameEditorActivity.this.photoBitmap.getWidth()) * sourceFitScale) - sourceWidth) / 2.0f;
                 // Centering offsets: in the 1.6 example the scaled photo is 1600 wide against an
                 // 800 frame, so offsetX = -400 and offsetY = 0, later multiplied by fitScale.
                 float offsetY = -((((float) FrameEditorActivity.this.photoBitmap.getHeight()) * sourceFitScale) - sourceHeight) / 2.0f;
                 //overlayMatrix - set initial location
                FrameEditorActivity.this.overlayMatrix = new Matrix();
                // New matrix objects are created on every reset.
                FrameEditorActivity.this.overlayMatrix.reset();
                FrameEditorActivity.this.overlayMatrix.postScale(fitScale, fitScale);
                FrameEditorActivity.this.overlayMatrix.postTranslate(overlayLeft, overlayTop);
                 //backgroundMatrix
                FrameEditorActivity.this.backgroundMatrix = new Matrix();
                FrameEditorActivity.this.backgroundMatrix.reset();
                FrameEditorActivity.this.backgroundMatrix.postScale(fitScale, fitScale);
                 // With a frame, photoMatrix becomes cover scale, then fitScale, then the overlay
                 // origin plus the offsets times fitScale. Without a frame, photoMatrix was built
                 // above from photoScale and photoLeft/photoTop.
                 if (FrameEditorActivity.this.frameIndex != -1) {
                    FrameEditorActivity.this.photoMatrix.postScale(fitScale, fitScale);
                 }
                FrameEditorActivity.this.backgroundMatrix.postTranslate(overlayLeft, overlayTop);
                 if (FrameEditorActivity.this.frameIndex != -1) {
                    FrameEditorActivity.this.photoMatrix.postTranslate(overlayLeft + offsetX * fitScale, overlayTop + offsetY * fitScale);
                    // overlayRect becomes the mask's screen rectangle, the area where drags may
                    // start.
                    overlayRect.set(0.0f, 0.0f, (float) FrameEditorActivity.this.frameBitmap.getWidth(), (float) FrameEditorActivity.this.frameBitmap.getHeight());
                    FrameEditorActivity.this.backgroundMatrix.mapRect(overlayRect);
                 }
                // Stickers are realigned to the fresh photo matrix.
                FrameEditorActivity.this.updateStickerMatrices(FrameEditorActivity.this.computeMatrix());
             }
         }

        /**
         * atan2 of MSKEW_X and MSCALE_X cancels a uniform scale and gives whole degrees in
         * -180..180; with Android's matrix layout a plain postRotate(90) yields -90.
         */
        float getRotation(Matrix matrix) {
             float[] matrixValues = new float[9];
            matrix.getValues(matrixValues);
             return Math.round(Math.toDegrees(Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X])));
         }

        /**
         * View width is the screen width and view height is the screen height minus minHeight; the
         * guides are rebuilt with the current photo size.
         */
        void updateViewSize() {
            viewWidth = (float) screenWidth;
            viewHeight = ((float) screenHeight)  - minHeight;
            initGuides();
        }

        float overlayTop;
        private int rotationSteps = 0;
         /**
          * Scales the given size to cover viewWidth x viewHeight and centers it from overlayLeft
          * and overlayTop. View 1080x1600 and 800x800 give scale max(1.35,2)=2, size 1600x1600 and
          * translation (overlayLeft-260, overlayTop).
          */
         void fitMatrix(Matrix matrix, float viewWidthPx, float viewHeightPx) {
             matrix.reset();
             float scaleFit = Math.max(viewWidth / viewWidthPx, viewHeight / viewHeightPx);
             matrix.postScale(scaleFit, scaleFit);
             matrix.postTranslate(overlayLeft + ((viewWidth - (viewWidthPx * scaleFit)) / 2.0f), overlayTop + ((viewHeight - (viewHeightPx * scaleFit)) / 2.0f));
         }

        float overlayLeft;
        float viewHeight;
        float viewWidth;
        float[] matrixValues = new float[9];

        // true when the bitmap scaled to the view width fits into the available height
        public boolean isTallerThanView(Bitmap bitmap) {
             // Example: photoFitWidth 1080 and a 1000x1200 bitmap give 1296 px; with
             // availableHeight 1400 the result is true and the bitmap is fitted by width.
             return (bitmap.getHeight() * (photoFitWidth / ((float) bitmap.getWidth()))) <= availableHeight;
         }

        public int filterLevel = 0;
         /**
          * Negative levels become 0, and a level equal to the last one does nothing. Otherwise the
          * original photo, not the current filteredBitmap, is filtered synchronously in the
          * caller's thread and replaces filteredBitmap.
          */
         public void setFilter(int amount) {
             if (amount < 0) {
                 amount = 0;
             }
             if (filterLevel != amount) {
                 FilterParams params = new FilterParams();
                 params.width = photoBitmap.getWidth();
                 params.height = photoBitmap.getHeight();
                 params.radius = amount;
                filteredBitmap = FilterEngine.apply(appContext, photoBitmap, params);
                filterLevel = amount;
                postInvalidate();
            }
        }

         /**
          * Stores a new EffectParams built from params; showEffectPanel passes it back to the
          * panel next time.
          */
         void setEffectParams(EffectParams params) {
            effectParams = new EffectParams(params);
        }

        /**
         * Coordinates are photo pixels. Right and bottom are clamped to the photo size, but left
         * and top are not, and a zero-size or inverted rectangle does nothing. The overlay
         * renderer restarts on the cropped photo.
         */
        public void cropTo(int left, int top, int right, int bottom) {
             int cropHeight;
             Bitmap src = photoBitmap;
             if (right > photoWidth) {
                 right = (int) photoWidth;
             }
             if (bottom > photoHeight) {
                 bottom = (int) photoHeight;
             }
             if ((right - left) > 0 && (cropHeight = bottom - top) > 0) {
                photoBitmap = Bitmap.createBitmap(src, left, top, right - left, cropHeight);
                overlayEffect.setSourceBitmap(photoBitmap);
                overlayEffect.startRenderTask();
                 // Bitmap.createBitmap can return the source itself when the region is the whole
                 // photo, so recycling only a different object keeps the current photo valid.
                 if (src != photoBitmap) {
                     src.recycle();
                 }
                photoHeight = (float) photoBitmap.getHeight();
                photoWidth = (float) photoBitmap.getWidth();
                bounds.set(0.0f, 0.0f, photoWidth, photoHeight);
                updateViewSize();
                initGuides();
                // Action 0 resets the fit and realigns the stickers for the new size.
                rotateOrFlip(0);
            }
        }

        float photoHeight;
        float photoWidth;
        /**
         * Gesture angle at the last applied rotation; each event rotates by the difference from
         * it.
         */
        float rotationAngle = 0;
        PointF centerPoint = new PointF();
        /**
         * While the photo sits at a right angle, a turn under snapThreshold since the last applied
         * angle shows the guides and does not rotate. Because rotationAngle is not updated then,
         * the gesture must move 4° before the photo leaves the angle. Example: photo at 0,
         * rotationAngle 10, current 12 gives a 2° difference, so it holds. Otherwise guides show
         * when the angle after the step is within 4° of 0, ±90 or ±180.
         */
        RotationGestureDetector.RotateListener rotationListener = new RotationGestureDetector.RotateListener() {
             @Override
             public void onRotation(RotationGestureDetector detector) {
                 float currentAngle = detector.getAngle();
                 float photoAngle = getRotation(photoMatrix);
                 if ((photoAngle == 0 || photoAngle == 90 || photoAngle == 180 || photoAngle == -180 || photoAngle == -90)
                         && Math.abs(rotationAngle - currentAngle) < snapThreshold) {
                    showGuides = true;
                     return;
                 }
                 showGuides = false;
                 if (Math.abs((photoAngle) - (rotationAngle - currentAngle)) < snapThreshold) {
                    showGuides = true;
                 }
                 if (Math.abs((90) - ((photoAngle)  - (rotationAngle - currentAngle))) < snapThreshold) {
                    showGuides = true;
                 }
                 if (Math.abs((180) - ((photoAngle)  - (rotationAngle - currentAngle))) < snapThreshold) {
                    showGuides = true;
                 }
                 if (Math.abs((-180) - ((photoAngle)  - (rotationAngle - currentAngle))) < snapThreshold) {
                    showGuides = true;
                 }
                 if (Math.abs((-90) - ((photoAngle)  - (rotationAngle - currentAngle))) < snapThreshold) {
                    showGuides = true;
                 }
                 // Rotation pivots on the photo's current screen center.
                 PointF pivot = getCenterPoint();
                photoMatrix.postRotate(rotationAngle - currentAngle, pivot.x, pivot.y);
                rotationAngle = currentAngle;
                invalidate();
            }
        };
         float[] pointBuffer = new float[2];
         RectF clipRect = new RectF();
         Paint backgroundPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
         Path verticalGuide = new Path();
         Path verticalGuideTransformed = new Path();
         Path horizontalGuide = new Path();
         Path horizontalGuideTransformed = new Path();
         boolean showGuides = false;
         Paint guidePaint = new Paint();
         /**
          * Snap and guide tolerance in degrees.
          */
         float snapThreshold = 4.0f;

        /**
         * Maps the photo center through photoMatrix into the shared centerPoint, which is
         * overwritten on every call.
         */
        PointF getCenterPoint() {
             if (centerPoint == null) {
                centerPoint = new PointF();
             }
             if (pointBuffer == null) {
                pointBuffer = new float[2];
             }
            pointBuffer[0] = photoWidth / 2.0f;
            pointBuffer[1] = photoHeight / 2.0f;
            photoMatrix.mapPoints(pointBuffer);
            centerPoint.set(pointBuffer[0], pointBuffer[1]);
             return centerPoint;
        }
    }

    /**
     * params[0] must be an Integer action code. The export runs in the background. Afterwards,
     * SAVE_QUIT shows a toast and finishes, SHARE sends the file to the package set below, and
     * SAVE opens the save-and-share screen. If starting the share activity throws, the
     * save-and-share screen opens instead. The media scan runs for every action. A failed write
     * only shows a toast.
     */
    private class SaveImageTask extends BackgroundTask<Object, Object, Object> {
         /**
          * Created in onPreExecute and closed in onPostExecute.
          */
         ProgressDialog progressDialog;
         int action = 0;
         String path = null;

        @Override
        protected Object doInBackground(Object... params) {
             if (params != null) {
                 // The action stays 0 when params are null; 0 matches no action code, so after a
                 // good save only the media scan runs.
                 action = (Integer) params[0];
             }
            // exportImage returns null when the file could not be written.
            path = FrameEditorActivity.this.canvasView.exportImage();
             return null;
         }

        @Override
        protected void onPreExecute() {
             if (this.progressDialog != null) {
                 this.progressDialog = null;
             }
             this.progressDialog = new ProgressDialog(FrameEditorActivity.this.appContext);
             this.progressDialog.setMessage("Saving image ...");
             // The export draws the editor's bitmaps, so the editor stays behind the dialog.
             this.progressDialog.setCancelable(false);
             // A non-cancelable dialog keeps the user from editing during the export.
             this.progressDialog.show();
         }

        @Override
        protected void onPostExecute(Object result) {
             // Errors while closing the dialog are ignored so the result handling still runs.
             try {
                 if (progressDialog != null && progressDialog.isShowing()) {
                     progressDialog.cancel();
                 }
             } catch (Exception ex) {
             }
             if (path == null) {
                 Toast.makeText(FrameEditorActivity.this.appContext, R.string.msg_error_save_image, Toast.LENGTH_LONG).show();
                 return;
             }
             if (action == FrameEditorActivity.this.ACTION_SAVE_QUIT) {
                 // Only this branch calls the superclass handler.
                 super.onPostExecute(result);
                 Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, String.format(FrameEditorActivity.this.getString(R.string.save_image_message), FrameEditorActivity.this.getString(R.string.directory)), Toast.LENGTH_LONG);
                 toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                 toast.show();
                 // The file is scanned before the activity finishes; the scan at the end of the
                 // method runs as well, so this action starts two scans.
                 new MediaScanner(FrameEditorActivity.this.getApplicationContext(), new File(path), null);
                FrameEditorActivity.this.finish();
             } else if (action == FrameEditorActivity.this.ACTION_SHARE) {
                 try {
                     Intent sendInstagram = new Intent(Intent.ACTION_SEND);
                    sendInstagram.setType("image/*");
                     // Lets the receiver read the URI.
                     if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        // The read grant applies to the URI put in EXTRA_STREAM.
                        sendInstagram.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    }
                    sendInstagram.putExtra(Intent.EXTRA_STREAM, SeekBarHelper.getFileUri(FrameEditorActivity.this, new File(path), false));
                    sendInstagram.putExtra(Intent.EXTRA_TEXT, FrameEditorActivity.this.getString(R.string.hashtag_twitter) + " ");
                    // Limits the share to one package; if it cannot start, the toast explains and
                    // the save-and-share screen opens.
                    sendInstagram.setPackage("com.instagram.android");
                    FrameEditorActivity.this.startActivity(sendInstagram);
                 } catch (Exception e) {
                     Toast toast = Toast.makeText(FrameEditorActivity.this.appContext, FrameEditorActivity.this.getString(R.string.no_instagram_app_install), Toast.LENGTH_LONG);
                     toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
                     toast.show();
                    FrameEditorActivity.this.openSaveAndShare(path);
                 }
             } else if (action == FrameEditorActivity.this.ACTION_SAVE) {
                FrameEditorActivity.this.openSaveAndShare(path);
            }
             new MediaScanner(FrameEditorActivity.this.getApplicationContext(), new File(path), null);
         }
     }

     /**
      * -1 means no frame; otherwise it is the frame's index in FrameList.frames, which is the
      * adapter position minus 1. drawContent, resetTransform and onTouchEvent branch on it.
      */
     private int frameIndex = -1;

     /**
      * Connects on construction, scans once connected, and disconnects when the scan completes.
      * mimeType stays null, so the MIME type is inferred from the file extension.
      */
     final class MediaScanner implements MediaScannerConnection.MediaScannerConnectionClient {
         /**
          * Kept so onMediaScannerConnected and onScanCompleted can use the same connection.
          */
         private MediaScannerConnection connection;
        private String path;
        private String mimeType;
        public MediaScanner(Context context, File file, String str) {
             this.path = file.getAbsolutePath();
             this.connection = new MediaScannerConnection(context, this);
             this.connection.connect();
         }

         @Override
         public void onMediaScannerConnected() {
             this.connection.scanFile(this.path, this.mimeType);
         }

         @Override
         public void onScanCompleted(String path, Uri uri) {
             this.connection.disconnect();
         }
     }

    class StickerHierarchyListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Each added child must be a DecorateView; it gets a listener that stores the current
         * photo matrix on touch-up so updateStickerMatrices can realign it later.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
             ((DecorateView) child).setOnDecorateViewTouchUp(new TouchUpListener());
         }

        class TouchUpListener implements DecorateView.DecorateTouchUpListener {
            TouchUpListener() {
             }

             @Override
             public void onDecorateTouchUp(StickerData stickerData) {
                // The stored matrix is the shared instance returned by computeMatrix.
                stickerData.setCanvasMatrix(FrameEditorActivity.this.computeMatrix());
             }
         }

        @Override
        public void onChildViewRemoved(View parent, View child) {
         }
     }

     /**
      * Decoded on the first addStickerView call and shared by every sticker after that.
      */
     Bitmap zoomIcon;
     Bitmap deleteIcon;

}
