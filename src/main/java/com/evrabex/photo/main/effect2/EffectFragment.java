/*
 * Applies a two-layer photo effect to a source bitmap and hosts the controls that pick it. Each
 * selection, alpha or style change writes to effectParams and starts a FilterTask. The task copies
 * the source into filteredBitmap, blends an overlay or a fixed pattern over it through blendPaint,
 * then lays the chosen texture on top with a PorterDuff mode. The result goes to bitmapCallback.
 * backupParams holds a snapshot taken before each button click, so a cancel can roll the working
 * parameters back. Rendering also runs when the fragment is not added, as long as
 * setActivityAttached(true) was called.
 */
package com.evrabex.photo.main.effect2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.widget.ViewSwitcher;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.adapter.EffectAdapter;
import com.evrabex.photo.main.task.BackgroundTask;
import com.evrabex.photo.main.collageFunction.helper.SeekBarHelper;
import com.evrabex.photo.main.collageFunction.effect.EffectParams;
import com.evrabex.photo.main.collageFunction.effect.EffectResources;

public class EffectFragment extends Fragment {
    /**
     * Working parameters that every render reads; the texture and overlay indexes mirror the two
     * adapters' selections.
     */
    public EffectParams effectParams;
    /**
     * Snapshot that commitChanges copies back from when it differs from the working parameters.
     */
    EffectParams backupParams = new EffectParams();
    Bitmap previewBitmap;
    private Bitmap sourceBitmap;
    /**
     * Render target, reused across renders and cleared by setSourceBitmap so the next render
     * allocates one matching the new source size.
     */
    Bitmap filteredBitmap;
    /**
     * Stays true until onActivityCreated finishes, so the first switchPage does not report a page
     * change to selectionListener.
     */
    private boolean ignoreCallbacks = true;

    BitmapCallback bitmapCallback;
    EffectCallbacks.ProgressListener progressListener;
    EffectResources.InitListener initListener;
    EffectResources.ReadyListener readyListener;
    EffectResources.LoadListener loadListener;
    EffectCallbacks.ChangeListener selectionListener;

    /**
     * Shared by every overlay blend, so an alpha set through setFilterAlpha carries over to later
     * renders until changed again.
     */
    private Paint blendPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * When true, renders draw the pattern resource in resourceId instead of the overlay picked in
     * overlayAdapter.
     */
    private boolean useResourceBitmap;
    private int resourceId;
    private boolean activityAttached;
    private Button styleButton;
    /**
     * Passed to drawBlended as its scale flag: true stretches the overlay to the photo, false
     * scales it uniformly to cover the photo.
     */
    private boolean fitMode;

    Context context;
    Activity activity;
    private RelativeLayout optionsLayout;
    public ProgressDialog progressDialog;
    int currentPage = 0;
    /**
     * Set in onPreExecute and cleared when the task finishes; startRenderTask does not read it and
     * checks the task status instead.
     */
    boolean filterRunning = false;

    ViewFlipper controlFlipper;
    private ViewSwitcher viewSwitcher;
    private boolean navigationVisible;

    EffectAdapter textureAdapter;
    EffectAdapter overlayAdapter;

    /**
     * Static, so one instance can require the next onCreate of any instance to re-run
     * EffectResources.init.
     */
    static boolean reloadRequired;
    public static Paint grayscalePaint;
    public static Paint sepiaPaint;

    private Animation slideRightToLeftStart;
    private Animation slideRightToLeftExit;
    private Animation slideLeftToRightStart;
    private Animation slideLeftToRightExit;
    TextView adjustmentLabel;
    Button[] optionButtons;
    /**
     * Passed to both adapters as their maximum value.
     */
    private int maxAlpha = 1000;

    int sourceWidth, sourceHeight, thumbSize;
    private boolean firstLightClick = true;

    /**
     * Maps an overlay index to a blend mode for drawBlended: 2 gives 2 (plain alpha draw), and
     * every other index gives 1 (SCREEN). For example, overlayIndex 5 gives 1, so the overlay is
     * screened.
     */
    static int blendOrdinal(int blend) {
        if (blend==2) return 2;
        return 1;
    }

    /**
     * Sets the label over the controls to the text of the light or texture button. The two buttons
     * are looked up on first use, so the fragment's view must already exist.
     */
    private void showOptionLabel(int option) {
        if (optionButtons == null) {
            optionButtons = new Button[2];
            optionButtons[0] = (Button) getView().findViewById(R.id.button_light);
            optionButtons[1] = (Button) getView().findViewById(R.id.button_texture);
        }

        // Pages past the two buttons have no button of their own and keep the label.
        if (option >= 0 && option < optionButtons.length) {
            adjustmentLabel.setText(optionButtons[option].getText());
        }
    }

    /**
     * Rebuilds the two static paints each time it is called: one uses a sepia tone matrix, the
     * other a zero-saturation matrix that removes all colour.
     */
    public static void initColorFilters() {
        sepiaPaint = new Paint();

        ColorMatrix sepiaM = new ColorMatrix();
        float sepiaF[] = new float[] {
                0.393f, 0.769f, 0.189f, 0, 0,
                0.349f, 0.686f, 0.168f, 0, 0,
                0.272f, 0.534f, 0.131f, 0, 0,
                0,      0,      0,      1, 0,
                0,      0,      0,      0, 1
        };
        sepiaM.set(sepiaF);
        sepiaPaint.setColorFilter(new ColorMatrixColorFilter(sepiaM));

        grayscalePaint = new Paint();

        ColorMatrix grayscaleM = new ColorMatrix();
        grayscaleM.setSaturation(0);
        grayscalePaint.setColorFilter(new ColorMatrixColorFilter(grayscaleM));
    }

    /**
     * Builds one horizontal list of texture thumbnails and one of overlay thumbnails. Each list
     * gets a ThresholdListener, which re-renders after a tap or asks for a load, and a
     * ValueListener, which only writes the index. Both lists then select what effectParams holds,
     * so effectParams must be restored before this runs.
     */
    private void setupRecyclers() {
        textureAdapter = new EffectAdapter(
                EffectResources.textureThumbIds,
                new TextureThresholdListener(),
                R.color.white_fa,
                R.color.red_main,
                maxAlpha,
                EffectResources.getThumbSize(activity)
        );
        textureAdapter.setValueListener(new TextureValueListener());

        overlayAdapter = new EffectAdapter(
                EffectResources.overlayThumbIds,
                new OverlayThresholdListener(),
                R.color.white_fa,
                R.color.red_main,
                maxAlpha,
                EffectResources.getThumbSize(activity)
        );
        overlayAdapter.setValueListener(new OverlayValueListener());

        RecyclerView myRecycler = (RecyclerView) getView().findViewById(R.id.texture_RecyclerView);

        LinearLayoutManager MyLayoutManager = new LinearLayoutManager(this.context);
        MyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        myRecycler.setLayoutManager(MyLayoutManager);
        myRecycler.setAdapter(this.textureAdapter);
        myRecycler.setItemAnimator(new DefaultItemAnimator());

        myRecycler = (RecyclerView) getView().findViewById(R.id.overlay_RecyclerView);

        MyLayoutManager = new LinearLayoutManager(this.context);
        MyLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        myRecycler.setLayoutManager(MyLayoutManager);
        myRecycler.setAdapter(this.overlayAdapter);
        myRecycler.setItemAnimator(new DefaultItemAnimator());

        textureAdapter.setSelectedPosition(effectParams.textureIndex);
        overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
    }

    /**
     * Runs only when the working parameters differ from the snapshot. It copies the snapshot back
     * into effectParams, moves both list selections to match, and re-renders. When nothing
     * changed, no render starts.
     */
    private void commitChanges() {
        if (effectParams.differsFrom(backupParams)) {
            effectParams.copyFrom(backupParams);
            textureAdapter.setSelectedPosition(effectParams.textureIndex);
            overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
            startRenderTask();
        }
    }

    /**
     * Applies only to the overlay layer drawn in drawBlended; the texture layer uses its own paint
     * at full opacity.
     */
    public void setFilterAlpha(int alpha) {
        blendPaint.setAlpha(alpha);
        refreshAll();
    }

    /**
     * Prepares the fragment for rendering without the normal lifecycle. It replaces the working
     * parameters with a fresh EffectParams.
     */
    public void attachActivity(Activity host) {
        activity = host;
        context = host;
        effectParams = new EffectParams();
    }

    /**
     * Takes the size used by the overlay orientation check. Dropping filteredBitmap forces the
     * next render to copy the new source instead of drawing it onto a buffer sized for the old
     * one.
     */
    public void setSourceBitmap(Bitmap bm) {
        this.sourceBitmap = bm;
        sourceWidth = sourceBitmap.getWidth();
        sourceHeight = sourceBitmap.getHeight();
        filteredBitmap = null;
    }

    /**
     * Draws texture number option over background in place. Option 0 means no texture and returns
     * at once. The blend comes from textureBlendModes: multiply stays multiply, overlay uses
     * OVERLAY above API 10 and falls back to MULTIPLY at or below it, and any other value uses
     * SCREEN. The texture is stretched on each axis to fill the background and recycled
     * afterwards.
     */
    @SuppressLint("NewApi")
    public void drawEffectOverlay(Bitmap background, int option, boolean mask) {
        if (option == 0 || !(isAdded() || activityAttached)) return;

        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        PorterDuff.Mode mode = PorterDuff.Mode.SCREEN;

        if (EffectResources.textureBlendModes[option] == EffectResources.blendMultiply) {
            mode = PorterDuff.Mode.MULTIPLY;

        } else if(EffectResources.textureBlendModes[option] == EffectResources.blendOverlay && Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
            mode = PorterDuff.Mode.OVERLAY;

        }else if(EffectResources.textureBlendModes[option] == EffectResources.blendOverlay && Build.VERSION.SDK_INT <= Build.VERSION_CODES.GINGERBREAD_MR1){
            mode = PorterDuff.Mode.MULTIPLY;
        }

        paint.setXfermode(new PorterDuffXfermode(mode));
        Matrix matrix = new Matrix();
        Bitmap drawThis;

        // Mask mode draws the small thumbnail version instead of the full texture.
        if (mask) {
            drawThis = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureThumbIds[option]);
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();

            // At or below the 1.024E07 free-memory threshold, the texture is decoded at half width
            // and height; the scale matrix below still stretches it to full size.
            if (EffectResources.availableMemory() > 1.024E07) {
                options.inSampleSize = 1;
            } else {
                options.inSampleSize = 2;
            }

            drawThis = BitmapFactory.decodeResource(activity.getResources(), EffectResources.textureIds[option], options);
        }

        // Scaling is per axis, so the aspect ratio is not kept. A 500x500 texture on a 1000x400
        // photo scales by 2 and 0.8.
        float scaleWidth = (float) background.getWidth() / (float) drawThis.getWidth();
        float scaleHeight = (float) background.getHeight() / (float) drawThis.getHeight();

        matrix.reset();
        Canvas canvas = new Canvas(background);
        matrix.postScale(scaleWidth, scaleHeight);
        canvas.drawBitmap(drawThis, matrix, paint);
        if (drawThis != null && background != drawThis)
            drawThis.recycle();
    }

    /**
     * Draws pattern over background in place using the shared blendPaint and its current alpha.
     * Mode 0 uses OVERLAY, mode 2 clears the xfermode so the paint's default compositing applies,
     * and any other value uses SCREEN.
     */
    @SuppressLint("NewApi")
    public void drawBlended(Bitmap pattern, Bitmap background, int mode, boolean scale) {
        blendPaint.setFilterBitmap(true);

        PorterDuff.Mode pMode = PorterDuff.Mode.SCREEN;
        if (mode==0) pMode = PorterDuff.Mode.OVERLAY;
        PorterDuffXfermode xfermode = new PorterDuffXfermode(pMode);
        if (mode==2) xfermode = null;
        blendPaint.setXfermode(xfermode);
        Matrix matrix = new Matrix();
        float scaleWidth = (float) background.getWidth() / (float) pattern.getWidth();
        float scaleHeight = (float) background.getHeight() / (float) pattern.getHeight();

        matrix.reset();
        Canvas canvas = new Canvas(background);

        // Example with background 1000x500 and pattern 500x500, giving scale factors 2 and 1.
        // Stretch draws it at 1000x500. Otherwise the larger factor, 2, gives 1000x1000, which
        // covers the photo and pushes the lower half off the canvas.
        if (scale) {
            // 비율 무시하고 스케일링
            matrix.postScale(scaleWidth, scaleHeight);
        } else {
            // 비율유지하고 스케일링
            float s = Math.max(scaleWidth, scaleHeight);
            matrix.postScale(s, s);
        }
        canvas.drawBitmap(pattern, matrix, blendPaint);
    }

    /**
     * Requires effectParams to exist already, either from attachActivity or from
     * onActivityCreated. It moves the list selections and re-renders.
     */
    public void setEffectParams(EffectParams params) {
        effectParams.copyFrom(params);
        refreshAll();
    }

    /**
     * Renders one frame of the effect off the main thread and hands filteredBitmap to
     * bitmapCallback on completion. Each new task builds its own Paint and Matrix.
     */
    class FilterTask extends BackgroundTask<Void, Void, Void> {
        Paint paint;
        Matrix transform;
        int targetIndex;

        FilterTask() {
            targetIndex = -1;
            paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            transform = new Matrix();
        }

        @Override
        protected Void doInBackground(Void... args) {
            if (isAdded() || activityAttached) {
                // The first render copies the source into a mutable ARGB_8888 buffer; later
                // renders redraw the source over the existing buffer, which must still match the
                // source size.
                if (filteredBitmap == null) {
                    filteredBitmap = sourceBitmap.copy(Bitmap.Config.ARGB_8888, true);
                } else {
                    Canvas c = new Canvas(filteredBitmap);
                    c.drawBitmap(sourceBitmap, 0, 0, new Paint());
                }

                new Canvas(filteredBitmap).drawBitmap(sourceBitmap, 0, 0, new Paint());

                // Attachment is checked again because the fragment can be removed while the copy
                // runs; in that case the task cancels and skips the effect.
                if (isAdded() || activityAttached) {
                    applyEffectToBitmap(filteredBitmap);
                    return null;
                }
                cancel(true);
            }

            filterRunning = false;
            return null;
        }

        /**
         * Runs on the main thread before the work. Dialog failures are swallowed so that a missing
         * or closed window does not stop the render.
         */
        @Override
        protected void onPreExecute() {
            filterRunning = true;
            try {
                if(progressDialog==null) progressDialog = new ProgressDialog(context);
                progressDialog.show();
            } catch (Exception e) {
            }
        }

        /**
         * Layer order matters: the overlay or pattern goes first through blendPaint, then the
         * texture. When the chosen layer decodes to null, as for overlay 0 or the no-pattern
         * frame, only the texture is applied.
         */
        void applyEffectToBitmap(Bitmap bitmap) {
            Bitmap patternLayer;

            if (useResourceBitmap) {
                patternLayer = loadPatternBitmap(resourceId);
            } else {
                patternLayer = loadEffectBitmap(effectParams.overlayIndex);
            }

            if (patternLayer != null && !patternLayer.isRecycled() && (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1 ||  blendOrdinal(overlayAdapter.getSelectedPosition())!=0)) {
                drawBlended(patternLayer, bitmap, blendOrdinal(effectParams.overlayIndex), fitMode);
            }

            drawEffectOverlay(bitmap, effectParams.textureIndex, false);
            new Canvas(bitmap).drawBitmap(bitmap, 0, 0, new Paint());
        }

        /**
         * Clears the running flag and closes the dialog even if the fragment has gone, but
         * delivers the bitmap only while it is still added or marked attached.
         */
        @Override
        protected void onPostExecute(Void stuff) {
            filterRunning = false;
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
            }

            if (!(isAdded() || activityAttached)) return;
            bitmapCallback.onBitmapReady(filteredBitmap);
        }
    }

    /**
     * Decodes overlay number which as ARGB_8888 at full or half size, depending on free memory. It
     * returns null when the fragment is not added, for index 0, and for any index outside
     * overlayIds.
     */
    Bitmap loadEffectBitmap(int which) {
        if (!isAdded()) return null;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectResources.availableMemory() > 1.024E07) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        Bitmap result = null;

        if (which > 0 && which < EffectResources.overlayIds.length) {
            result = BitmapFactory.decodeResource(activity.getResources(),
                    EffectResources.overlayIds[which], options);
            // Images decoded in another format are converted so the blend runs on ARGB_8888; the
            // old copy is freed only when copy returned a new object.
            if (result.getConfig() != Bitmap.Config.ARGB_8888) {
                Bitmap oldresult = result;
                result = result.copy(Bitmap.Config.ARGB_8888, false);
                if (result != oldresult)
                    oldresult.recycle();
            }

            final int resultWidth = result.getWidth();
            final int resultHeight = result.getHeight();

            // Turns the overlay a quarter turn when its orientation disagrees with the photo's.
            // For example, a 600x800 photo with an 800x600 overlay gets a 600x800 overlay. Square
            // images on either side never rotate, because both comparisons are strict.
            if ((sourceHeight>sourceWidth && resultHeight<resultWidth) || (sourceHeight<sourceWidth && resultHeight>resultWidth)){
                Matrix rotateMatrix = new Matrix();
                rotateMatrix.postRotate(90);
                Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotateMatrix, true);
                if (rotated!=result) result.recycle();
                result = rotated;
            }
        }

        return result;
    }

    /**
     * Works like loadEffectBitmap but takes a drawable id directly and does not check whether the
     * fragment is added. The no-pattern frame id returns null, so no pattern layer is drawn.
     */
    Bitmap loadPatternBitmap(int which) {
        if (which == R.drawable.no_pattern_frame) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        if (EffectResources.availableMemory() > 1.024E07) {
            options.inSampleSize = 1;
        } else {
            options.inSampleSize = 2;
        }
        Bitmap result = BitmapFactory.decodeResource(activity.getResources(),
                which, options);

        if (result.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap oldresult = result;
            result = result.copy(Bitmap.Config.ARGB_8888, false);
            if (result != oldresult)
                oldresult.recycle();
        }

        final int resultWidth = result.getWidth();
        final int resultHeight = result.getHeight();

        if ((sourceHeight>sourceWidth && resultHeight<resultWidth) || (sourceHeight<sourceWidth && resultHeight>resultWidth)){
            Matrix rotateMatrix = new Matrix();
            rotateMatrix.postRotate(90);
            Bitmap rotated = Bitmap.createBitmap(result, 0, 0, result.getWidth(), result.getHeight(), rotateMatrix, true);
            if (rotated!=result) result.recycle();
            result = rotated;
        }

        return result;
    }

    /**
     * Swaps in a new source and frees the old preview, if it is still live, before dropping the
     * reference.
     */
    public void replacePreview(Bitmap replacement) {
        setSourceBitmap(replacement);

        if (previewBitmap != null && !previewBitmap.isRecycled()) {
            previewBitmap.recycle();
        }

        previewBitmap = null;
    }

    /**
     * Read only in onCreateView, so it must be set before the view is created to take effect.
     */
    public void setNavigationVisible(boolean value) {
        navigationVisible = value;
    }

    /**
     * When switcher child 0 (the page controls shown by switchPage) is visible, this restores the
     * snapshot through commitChanges and flips back to child 1. It returns true when it handled
     * the request and false when child 1 was already showing.
     */
    public boolean showEditorIfHidden() {
        if (viewSwitcher.getDisplayedChild() == 0) {
            commitChanges();
            viewSwitcher.setDisplayedChild(1);
            return true;
        }

        return false;
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap result);
    }

    public void setBitmapCallback(BitmapCallback callback) {
        bitmapCallback = callback;
    }

    public void setProgressListener(EffectCallbacks.ProgressListener listener) {
        progressListener = listener;
    }
    public void setSelectionListener(EffectCallbacks.ChangeListener listener) { selectionListener = listener; }

    /**
     * While true, rendering and texture drawing proceed even if the fragment is not added to an
     * activity.
     */
    public void setActivityAttached(boolean attached) {
        activityAttached = attached;
    }

    /**
     * Chooses between a fixed pattern resource and the overlay list for the next render; it does
     * not start one.
     */
    public void setResourceBitmap(boolean use, int resource) {
        useResourceBitmap = use;
        resourceId = resource;
    }

    /**
     * Returns true when the back press was consumed by leaving the controls page.
     */
    public boolean handleBack() {
        return showEditorIfHidden();
    }

    void notifyLoadListener() {
        if (loadListener != null)
            loadListener.onLoadRequested();
    }

    /**
     * Maps pages 2 and 3 onto buttons 0 and 1, the same pairing switchPage uses for its label, and
     * returns "Effect" for any negative value. Only negative values and 0 to 3 map to a button.
     * The buttons are looked up in showOptionLabel, so that must have run first.
     */
    public String getButtonText(int option) {
        String buttonText = "Effect";
        if (option >= 0) {
            if (option == 3) {
                option = 1;
            } else if (option == 2) {
                option = 0;
            }
            buttonText = optionButtons[option].getText().toString();
        }

        return buttonText;
    }
    void onEffectChanged() {
    }

    public void setPremiumUnlocked(boolean unlocked) {
        EffectResources.premiumUnlocked = unlocked;
    }

    /**
     * Same effect as a cancel: it rolls back to the snapshot if anything changed, then shows child
     * 1.
     */
    public void applyAndShow() {
        commitChanges();
        viewSwitcher.setDisplayedChild(1);
    }


    /**
     * Takes a new snapshot of the working parameters, so a later commitChanges rolls back only to
     * this point.
     */
    public void saveCurrentParams() {
        backupParams.copyFrom(effectParams);
        viewSwitcher.setDisplayedChild(1);
    }

    /**
     * Records the texture index without rendering; rendering waits for the threshold listener.
     */
    class TextureValueListener implements EffectAdapter.ValueListener {
        @Override
        public void onValueChanged(int index) {
            effectParams.textureIndex = index;
        }
    }

    class OverlayValueListener implements EffectAdapter.ValueListener {
        @Override
        public void onValueChanged(int index) { effectParams.overlayIndex = index; }
    }

    /**
     * Items past lastFreePosition are gated until premium is unlocked: a locked tap asks the load
     * listener instead of applying. A free or unlocked tap copies both current selections into the
     * parameters and re-renders.
     */
    class TextureThresholdListener implements EffectAdapter.ThresholdListener {

        @Override
        public void onItemSelected(int index) {
            if (!(EffectResources.premiumUnlocked) && index > textureAdapter.lastFreePosition) {
                notifyLoadListener();
            } else {
                pushSelectionsToParams();
            }
        }
    }

    class OverlayThresholdListener implements EffectAdapter.ThresholdListener {
        @Override
        public void onItemSelected(int index) {
            if (!(EffectResources.premiumUnlocked) && index > overlayAdapter.lastFreePosition) {
                notifyLoadListener();
            } else {
                pushSelectionsToParams();
            }
        }
    }

    /**
     * Always shows switcher child 0, then animates the flipper to the page. Pages 0 to 3 have
     * their own children. Pages 4 to 12 share child 4, so moving among them neither animates nor
     * changes the label. The slide direction follows the children's order. For example, going from
     * child 4 to page 2 slides right to left, while going from 1 to 2 slides left to right.
     */
    void switchPage(int page) {
        if (!ignoreCallbacks && selectionListener!=null) selectionListener.onPageChanged(page);
        viewSwitcher.setDisplayedChild(0);
        int displayedPage = controlFlipper.getDisplayedChild();

        if (page == 0) {
            showOptionLabel(0);
            if (displayedPage == 0) {
                return;
            }
            controlFlipper.setInAnimation(slideRightToLeftStart);
            controlFlipper.setOutAnimation(slideLeftToRightExit);

            controlFlipper.setDisplayedChild(0);
        }

        if (page == 1) {
            showOptionLabel(1);
            if (displayedPage == 1) {
                return;
            }

            if (displayedPage == 0) {
                controlFlipper.setInAnimation(slideLeftToRightStart);
                controlFlipper.setOutAnimation(slideRightToLeftExit);
            } else {
                controlFlipper.setInAnimation(slideRightToLeftStart);
                controlFlipper.setOutAnimation(slideLeftToRightExit);
            }

            controlFlipper.setDisplayedChild(1);
        }

        if (page == 2) {
            showOptionLabel(0);
            if (displayedPage == 2) {
                return;
            }
            if (displayedPage == 3 || displayedPage == 4) {
                controlFlipper.setInAnimation(slideRightToLeftStart);
                controlFlipper.setOutAnimation(slideLeftToRightExit);
            } else {
                controlFlipper.setInAnimation(slideLeftToRightStart);
                controlFlipper.setOutAnimation(slideRightToLeftExit);
            }

            controlFlipper.setDisplayedChild(2);
        }

        if (page == 3) {
            showOptionLabel(1);
            if (displayedPage == 3) {
                return;
            }

            if (displayedPage == 4) {
                controlFlipper.setInAnimation(slideRightToLeftStart);
                controlFlipper.setOutAnimation(slideLeftToRightExit);
            } else {
                controlFlipper.setInAnimation(slideLeftToRightStart);
                controlFlipper.setOutAnimation(slideRightToLeftExit);
            }

            controlFlipper.setDisplayedChild(3);
        }

        // showOptionLabel ignores these values because they are past the two buttons, so the label
        // from the previous page stays.
        if (page == 4 || page == 6 || page == 7 || page == 5 || page == 8 || page == 9 || page == 10 || page == 11 || page == 12) {
            showOptionLabel(page);
            if (displayedPage == 4) {
                return;
            }

            controlFlipper.setInAnimation(slideLeftToRightStart);
            controlFlipper.setOutAnimation(slideRightToLeftExit);

            controlFlipper.setDisplayedChild(4);
        }
    }

    /**
     * Resets and re-renders; resetAndRefresh below resets and moves the list selections but starts
     * no render.
     */
    void resetEffect() {
        effectParams.reset();
        refreshAll();
    }

    void resetAndRefresh() {
        effectParams.reset();
        refreshAdapters();
        onEffectChanged();
    }

    void refreshAll() {
        onEffectChanged();
        refreshAdapters();
        startRenderTask();
    }

    void refreshAdapters() {
        if (textureAdapter!=null) textureAdapter.setSelectedPosition(effectParams.textureIndex);
        if (overlayAdapter!=null) overlayAdapter.setSelectedPosition(effectParams.overlayIndex);
    }

    /**
     * Reads both lists, not just the one tapped, so the parameters always match both visible
     * selections before the render.
     */
    void pushSelectionsToParams() {
        effectParams.textureIndex = textureAdapter.getSelectedPosition();
        effectParams.overlayIndex = overlayAdapter.getSelectedPosition();
        startRenderTask();
    }

    /**
     * Starts a render only when none is running. A request made during a render is dropped, not
     * queued, so the result may not reflect changes made while it ran. Execution failures are
     * swallowed.
     */
    public void startRenderTask() {
        if (filterTask == null || filterTask.getStatus() != BackgroundTask.Status.RUNNING) {
            filterTask = new FilterTask();
            try {
                filterTask.execute();
            } catch (Exception e) {
            }
        }
    }

    public void myClickHandler(int viewId) {
        // Every click except cancel first snapshots the current parameters; cancel instead
        // restores the last snapshot.
        if (viewId != R.id.button_lib_cancel) {
            backupParams.copyFrom(effectParams);
        }

        if (viewId == R.id.button_light) {
            optionsLayout.setVisibility(View.VISIBLE);
            switchPage(2);
            // The first tap on the light button selects overlay 1 and renders it, so the page
            // opens with a visible effect; later taps keep whatever is selected.
            if (firstLightClick) {
                effectParams.overlayIndex = 1;
                refreshAll();
            }
            firstLightClick = false;
        } else if (viewId == R.id.button_texture) {
            optionsLayout.setVisibility(View.GONE);
            switchPage(3);
        } else if (viewId == R.id.button_filter_reset) {
            resetEffect();
        } else if (viewId == R.id.button_lib_cancel) {
            commitChanges();
            viewSwitcher.setDisplayedChild(1);
        } else if (viewId == R.id.button_lib_ok) {
            viewSwitcher.setDisplayedChild(1);
        } else if (viewId == R.id.btn_filter_change_style) {
            if (fitMode) {
                fitMode = false;
                styleButton.setText("Scale");
            } else {
                fitMode = true;
                styleButton.setText("Fit");
            }
            refreshAll();
        }
    }

    FilterTask filterTask;
    /**
     * Parameters come from saved state first, then from arguments, then from a fresh default. This
     * must happen before setupRecyclers, which selects the saved indexes. The initial page is
     * shown while callbacks are still suppressed. Init and ready listeners fire once the controls
     * exist, and callbacks are enabled only at the end.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            effectParams = savedInstanceState.getParcelable(getString(R.string.effect_parameter_bundle_name));
        } else {
            final Bundle bundle = getArguments();
            if (bundle != null) {
                effectParams = bundle.getParcelable(getString(R.string.effect_parameter_bundle_name));
            }
        }

        if (effectParams == null) {
            effectParams = new EffectParams();
        }

        context = getActivity();
        activity = getActivity();

        initColorFilters();
        setupRecyclers();

        viewSwitcher = (ViewSwitcher) getView().findViewById(R.id.viewswitcher);
        controlFlipper = (ViewFlipper) getView().findViewById(R.id.control_container);

        slideRightToLeftStart = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_start);
        slideRightToLeftExit = AnimationUtils.loadAnimation(activity, R.anim.slide_right_to_left_for_exit);
        slideLeftToRightStart = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_start);
        slideLeftToRightExit = AnimationUtils.loadAnimation(activity, R.anim.slide_left_to_right_for_exit);

        adjustmentLabel = (TextView) getView().findViewById(R.id.lib_current_adjustmen_label);

        switchPage(currentPage);
        viewSwitcher.setDisplayedChild(1);
        showOptionLabel(currentPage);

        if (initListener != null) {
            initListener.onInit();
        }
        if (readyListener != null) {
            readyListener.onReady();
        }
        ignoreCallbacks = false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = getActivity();
        this.activity = getActivity();
    }

    /**
     * Re-initialises shared effect resources when the static flag asks for it. It drops any dialog
     * so a new one is built for the current context.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (reloadRequired) EffectResources.init(getActivity());
        this.progressDialog = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        thumbSize = (int) getResources().getDimension(R.dimen.thumb_save_size);

        View view = inflater.inflate(R.layout.horizontal_fragment_filter,
                container, false);

        LinearLayout linear = (LinearLayout) view.findViewById(R.id.ll_fragment_effect_navigation);
        linear.setVisibility(navigationVisible ? View.VISIBLE : View.GONE);

        styleButton = (Button) view.findViewById(R.id.btn_filter_change_style);
        optionsLayout = (RelativeLayout) view.findViewById(R.id.rlt_filter_change_style);

        // The alpha is applied only when the finger lifts, so dragging does not start a render for
        // every step.
        SeekBar seekbar = (SeekBar) view.findViewById(R.id.skb_filter_transparent);
        SeekBarHelper.applyStyle(activity, seekbar);

        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekbar) {
                int value = seekbar.getProgress();
                setFilterAlpha(value);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekbar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekbar, int progress, boolean fromUser) {
            }
        });

        // Restores the button text to match fitMode when the view is rebuilt.
        if (fitMode) {
            styleButton.setText("Fit");
        } else {
            styleButton.setText("Scale");
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Closes the progress dialog so it does not stay attached to a window that is going away.
     */
    @Override
    public void onPause() {
        super.onPause();

        if (progressDialog!=null) progressDialog.dismiss();
    }

    /**
     * Stores the parameters under the same key onActivityCreated reads first.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable(getString(R.string.effect_parameter_bundle_name), effectParams);
        super.onSaveInstanceState(outState);
    }
}
