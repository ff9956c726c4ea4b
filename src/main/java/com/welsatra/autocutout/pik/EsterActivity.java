/*
 * Runs a cut-out editor over one decoded image shown in an EraserView. Manual strokes clear
 * pixels, repair strokes composite baseBitmap through previewCanvas, a release in auto mode starts
 * a flood fill, and extractor mode collects marker strokes for nativeWaterShed. onClick picks the
 * tool, and onTouch routes each gesture by the selected button to eraserCanvas, previewCanvas or
 * extractorCanvas, handing multi-finger gestures to the view. Eraser and extractor keep separate
 * undo and redo lists of snapshot keys, newest first, backed by bitmapCache and BitmapFiles.
 * Decoding, saving and filling run in async tasks given this activity, and leaving goes through a
 * dialog to CoutActivity.
 */
package com.welsatra.autocutout.pik;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ads.mediation.AdSize;
import com.welsatra.autocutout.ads.BannerAdLoader;
import com.welsatra.autocutout.ads.InterstitialAdLoader;
import com.welsatra.autocutout.async.BitmapFiles;
import com.welsatra.autocutout.async.BitmapLruCache;
import com.welsatra.autocutout.async.CleanExtractorUndoTask;
import com.welsatra.autocutout.async.CleanUndoTask;
import com.welsatra.autocutout.async.DecodeCropTask;
import com.welsatra.autocutout.async.DeleteFileTask;
import com.welsatra.autocutout.async.FloodFillTask;
import com.welsatra.autocutout.async.LoadBitmapResultTask;
import com.welsatra.autocutout.async.LoadBitmapTask;
import com.welsatra.autocutout.async.LoadCachedBitmapTask;
import com.welsatra.autocutout.async.ProcessTask;
import com.welsatra.autocutout.async.ResetEditorTask;
import com.welsatra.autocutout.async.RestoreBitmapTask;
import com.welsatra.autocutout.async.RestoreErasedTask;
import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.autocutout.ut.listener.NoOpClickListener;
import com.welsatra.photo.cutout.R;
import com.handycloset.android.eraser.EraserActivity;

import java.util.ArrayList;

/**
 * Registered as the click listener of every tool, panel and history button and as the touch
 * listener of the EraserView, so onClick and onTouch both branch on the view id or on which
 * buttons are selected.
 */
public class EsterActivity extends AppCompatActivity implements View.OnClickListener, View.OnTouchListener {

    FrameLayout canvasFrame;
    Button bgColorButton;
    public EraserView eraserView;

    LinearLayout eraserPanel;
    Button keepButton;
    Button removeButton;
    Button unselectButton;
    Button zoomButton;
    Button undoButton;
    Button redoButton;

    TextView botTitle;
    SeekBar eraserSeekBar;
    TextView seekValue;
    Button eraserUndoButton;
    Button eraserRedoButton;

    Button autoButton;
    Button manualButton;
    Button repairButton;
    Button zoomToolButton;

    public Button extractorButton;
    public ImageView backView;

    TextView titleSub;
    SeekBar titleSeekBar;
    /**
     * Previous stroke point in image coordinates. Each MOVE draws a segment from here to the new
     * point and then overwrites it, so a stroke is a chain of segments joined by the paints' round
     * caps and joins.
     */
    double lastX;
    double lastY;
    /**
     * Stroke diameter in image pixels, fixed on ACTION_DOWN as twice the cursor radius on the
     * image and reused for every segment and dirty rect of that stroke.
     */
    double brushWidth;
    public ImageView doneView;
    /**
     * Holds snapshot bitmaps by key. A miss falls back to reading the file named by the same key.
     */
    public LruCache<String, Bitmap> bitmapCache;
    /**
     * Eraser snapshot keys, newest first. Index 0 is the state on screen, so an undo needs at
     * least two entries and the undo label shows size minus one.
     */
    public ArrayList<String> eraserUndoList;
    /**
     * Keys of undone eraser states, most recently undone first. A redo moves index 0 back to the
     * front of the undo list.
     */
    public ArrayList<String> eraserRedoList;
    /**
     * Extractor history, with the same newest-first scheme as the eraser lists but kept apart from
     * them, so marker steps and eraser steps never share a list.
     */
    public ArrayList<String> extractorUndoList;
    public ArrayList<String> extractorRedoList;
    public int selectedEraserButtonId;
    /**
     * Extractor panel sub-tool (keep, remove, unselect or zoom). The four select methods overwrite
     * it, and onToolSelected re-applies it each time the extractor button is chosen.
     */
    public int selectedToolId;

    /**
     * Auto-fill threshold, written from seek bar progress while auto is selected, so that path
     * yields 0 to 50.
     */
    public double autoThreshold;
    /**
     * Image size used to clamp repair dirty rects on the right and bottom edges.
     */
    public double imageWidth;
    public double imageHeight;
    public Bitmap baseBitmap;
    public Bitmap resultBitmap;
    public Canvas eraserCanvas;
    public Bitmap eraserLayerBitmap;
    public Canvas previewCanvas;
    public Bitmap sourceBitmap;
    public Canvas extractorCanvas;

    Paint eraserPaint;
    Paint clearPaint;
    Paint overlayPaint;
    Paint extractorPaint;
    Paint srcInPaint;
    Paint srcPaint;
    Rect dirtyRect;
    /**
     * Brush size in dip for manual, repair and marker strokes. Half of it becomes the cursor
     * radius. It defaults to 15 unless restored.
     */
    double eraserWidth;
    public Uri inputUri;
    public byte[] imageBytes;
    private final String eraserIntAdSlot = "eraserInt";
    public InterstitialAdLoader interstitialLoader = null;
    private final String eraserInnerAdSlot = "eraserInner";
    private BannerAdLoader bannerAd = null;
    /**
     * Set on the first extractor selection and cleared by exitExtractorMode. While it is set,
     * updateEraserUndoRedo keeps both eraser buttons disabled.
     */
    boolean extractorMode = false;
    /**
     * Holds the last runWaterShed result. exitExtractorMode pushes an eraser snapshot only when it
     * is true, then clears it.
     */
    boolean waterShedDone = false;
    /**
     * True once a second finger has joined the current gesture. Until ACTION_UP, one-finger events
     * are swallowed.
     */
    boolean multiTouchHandled = false;

    /**
     * MOVE events since the last DOWN. When a second finger lands it is compared with 5 to decide
     * whether the stroke so far is kept or rolled back.
     */
    int touchMoveCount = 0;
    private boolean imageLoaded = false;
    public long sampleStep = 10;
    /**
     * Read when the seek bar is released in auto mode. Any touch on the image and any click except
     * on auto clear it.
     */
    public boolean pendingAutoSave = false;
    /**
     * Copy of resultBitmap taken on the first extractor entry. It stays in place afterwards
     * because nothing here resets it to null. It is shown as the original while in extractor mode
     * and supplies the mask array of runWaterShed.
     */
    public Bitmap initialMaskBitmap = null;
    private boolean brightBackground = true;

    /**
     * Only its nativeWaterShed method is called from this class.
     */
    public EraserActivity waterShedHelper;

    public EsterActivity(){
        waterShedHelper = new EraserActivity();
    }


    /**
     * Has the dialog-callback signature so the stop-editing dialog can call it, and its arguments
     * are unused. The intent carries the input Uri and goes to interstitialLoader.show instead of
     * being started here.
     */
    private void goToCoutActivity(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent(this, CoutActivity.class);
        intent.setData(inputUri);
        interstitialLoader.show(intent, true);
    }


    /**
     * Must run after setContentView, because every findViewById here returns null before a layout
     * is set. Binds views, restores histories and selections when a bundle exists, builds paints
     * and the cache, and finally starts DecodeCropTask.
     */
    private void initViews(Bundle savedInstanceState) {
        inputUri = getIntent().getData();


        backView = findViewById(R.id.back);

        titleSeekBar = findViewById(R.id.titSeekBar);
        titleSub = findViewById(R.id.titSub);
        doneView = findViewById(R.id.done);
        canvasFrame = findViewById(R.id.frameLayout);
        bgColorButton = findViewById(R.id.bgcolor);
        eraserView = findViewById(R.id.erImageView);

        eraserPanel = findViewById(R.id.eraserPanel);
        keepButton = findViewById(R.id.keepButton);
        removeButton = findViewById(R.id.removeButton);
        unselectButton = findViewById(R.id.unselectButton);
        zoomButton = findViewById(R.id.zoomButton);
        undoButton = findViewById(R.id.undoButton);
        redoButton = findViewById(R.id.redoButton);

        botTitle = findViewById(R.id.botTit);
        eraserSeekBar = findViewById(R.id.eraserSeekBar);
        seekValue = findViewById(R.id.sbValue);
        eraserUndoButton = findViewById(R.id.eraserUndo);
        eraserRedoButton = findViewById(R.id.eraserRedo);

        extractorButton = findViewById(R.id.extractor);
        autoButton = findViewById(R.id.auto);
        manualButton = findViewById(R.id.manual);
        repairButton = findViewById(R.id.repair);
        zoomToolButton = findViewById(R.id.zoom);
        setClickListeners();

        // All tool and panel buttons start unselected, so until a tool is chosen no drawing branch
        // of onTouch matches a one-finger touch.
        extractorButton.setSelected(false);
        autoButton.setSelected(false);
        manualButton.setSelected(false);
        repairButton.setSelected(false);
        zoomToolButton.setSelected(false);

        keepButton.setSelected(false);
        removeButton.setSelected(false);
        unselectButton.setSelected(false);
        zoomButton.setSelected(false);

        doneView.setClickable(false);
        backView.setClickable(false);

        doneView.setOnClickListener(this::onDoneClicked);

        bgColorButton.setOnClickListener(this::toggleBackground);

        backView.setOnClickListener(this::onBackClicked);

        View viewHelp = findViewById(R.id.help);

        viewHelp.setOnClickListener(this::onHelpClick);

        // The bright background is the default. A saved bundle can override it before the drawable
        // is applied.
        brightBackground = true;
        if (savedInstanceState != null) {
            brightBackground = savedInstanceState.getBoolean("KEY_OF_IS_BRIGHT");
        }
        updateBackgroundDrawable();

        initPaintsAndSeekBars();

        // A quarter of the heap still free, in bytes: maxMemory minus what is in use (total minus
        // free). For example, with 256 MB max and 40 MB used this gives (256 - 40) / 4 = 54 MB.
        final int cacheSize = (int) ((Runtime.getRuntime().maxMemory() - (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())) / 4);
        bitmapCache = new BitmapLruCache(this, cacheSize);

        // The history lists come back from the bundle on recreation, so keys of snapshot files
        // written before the restart stay reachable for undo and redo.
        if (savedInstanceState != null) {
            eraserUndoList = savedInstanceState.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER");
            eraserRedoList = savedInstanceState.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER");
        } else {
            eraserUndoList = new ArrayList<>();
            eraserRedoList = new ArrayList<>();
        }

        // With false this only disables both eraser buttons and leaves their labels as the layout
        // set them.
        updateEraserUndoRedo(false);

        if (savedInstanceState != null) {
            extractorUndoList = savedInstanceState.getStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR");
            extractorRedoList = savedInstanceState.getStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR");
        } else {
            extractorUndoList = new ArrayList<>();
            extractorRedoList = new ArrayList<>();
        }

        updateExtractorUndoRedo(false);

        // These are defaults only. onRestoreInstanceState runs after onCreate and replaces both
        // with saved values on recreation.
        eraserWidth = 15.0d;
        autoThreshold = 25.0d;

        // Without saved state the main tool defaults to manual and the panel sub-tool to keep.
        // These ids are stored here and no button is selected at this point.
        if (savedInstanceState != null) {
            selectedEraserButtonId = savedInstanceState.getInt("KEY_OF_SELECTED_ERASER_BUTTON_ID");
            selectedToolId = savedInstanceState.getInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID");
        } else {
            selectedEraserButtonId = manualButton.getId();
            selectedToolId = keepButton.getId();
        }
        // Seek bars and their labels stay disabled until a tool that uses them is selected.
        setEditControlsEnabled(false);
        // The flag makes the decode start once per instance. The bytes come from AppUtils rather
        // than from the intent Uri.
        if (!imageLoaded) {
            imageLoaded = true;
            imageBytes = AppUtils.getImageBytes();
            new DecodeCropTask(this).execute(imageBytes);
        }
    }

    /**
     * Shows how to use.
     */
    private void onHelpClick(View view) {
        AppUtils.openHowToUse(this);
    }

    /**
     * Control panel state methods.
     */

    private void setEraserPanelVisible(Boolean visible) {
        eraserPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void selectZoomMode(int selectedId) {
        // The view mode changes to 8, but eraserPaint is left alone, so the keep, remove or
        // unselect paint settings survive a visit to panel zoom.
        selectedToolId = selectedId;

        keepButton.setSelected(false);
        removeButton.setSelected(false);
        unselectButton.setSelected(false);
        zoomButton.setSelected(true);
        eraserView.setMode(8);
        setEditControlsEnabled(false);
    }

    private void onBackClicked(View view) {
        confirmStopEditing();
    }

    private void setEditControlsEnabled(Boolean enable) {
        botTitle.setEnabled(enable);
        seekValue.setEnabled(enable);
        eraserSeekBar.setEnabled(enable);
        titleSub.setEnabled(enable);
        titleSeekBar.setEnabled(enable);
    }

    private void selectUnselectMode(int selectedId) {

        // Only the transfer mode changes, to CLEAR. The color stays whatever keep or remove last
        // set, which has no effect because CLEAR ignores the source color.
        selectedToolId = selectedId;

        keepButton.setSelected(false);
        removeButton.setSelected(false);
        unselectButton.setSelected(true);
        zoomButton.setSelected(false);

        eraserView.setMode(7);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        setEditControlsEnabled(true);
    }

    private void toggleBackground(View view) {
        brightBackground = !brightBackground;
        updateBackgroundDrawable();
    }
    private void selectRemoveMode(int selectedId) {

        // Resetting to SRC is needed because unselect leaves CLEAR on the shared eraserPaint. SRC
        // makes a marker stroke replace the pixels under it with opaque red instead of blending.
        selectedToolId = selectedId;

        keepButton.setSelected(false);
        removeButton.setSelected(true);
        unselectButton.setSelected(false);
        zoomButton.setSelected(false);

        eraserView.setMode(6);
        eraserPaint.setColor(Color.RED);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserView.setShowOriginal(false);

        setEditControlsEnabled(true);
    }

    private void onDoneClicked(View view) {
        new RestoreErasedTask(this).execute();
    }

    private void selectKeepMode(int selectedId) {

        // Mirrors selectRemoveMode with blue. It also resets SRC for the same reason and turns on
        // showing the original.
        selectedToolId = selectedId;

        keepButton.setSelected(true);
        removeButton.setSelected(false);
        unselectButton.setSelected(false);
        zoomButton.setSelected(false);

        eraserView.setMode(5);
        eraserPaint.setColor(Color.BLUE);
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserView.setShowOriginal(true);

        setEditControlsEnabled(true);
    }

    private void initAds() {
        // Needs the content view already set, because the banner holder is looked up here.
        // onCreate calls this right after setContentView.
        interstitialLoader = new InterstitialAdLoader(this, eraserIntAdSlot);
        bannerAd = new BannerAdLoader(this.findViewById(R.id.banner_holder), eraserInnerAdSlot, AdSize.SMALL);
    }

    private void initPaintsAndSeekBars() {

        // Marker brush for extractor strokes. Anti-aliasing is off, so edge pixels get the full
        // marker color instead of partial alpha.
        eraserPaint = new Paint();
        eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
        eraserPaint.setStrokeCap(Paint.Cap.ROUND);
        eraserPaint.setStrokeJoin(Paint.Join.ROUND);
        eraserPaint.setAntiAlias(false);
        eraserPaint.setColor(Color.BLUE);

        // Manual erase brush. CLEAR zeroes every pixel it covers, and with anti-aliasing the
        // stroke edge is only partly cleared.
        clearPaint = new Paint();
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        clearPaint.setStrokeCap(Paint.Cap.ROUND);
        clearPaint.setStrokeJoin(Paint.Join.ROUND);
        clearPaint.setAntiAlias(true);

        // Each output channel is 255 times the source alpha, clamped to 255. Alpha 0 gives fully
        // transparent, and any alpha from 1 up gives opaque white, so drawing through it turns a
        // bitmap into a solid white silhouette.
        overlayPaint = new Paint();
        overlayPaint.setColorFilter(new ColorMatrixColorFilter(new ColorMatrix(new float[]{
                0, 0, 0, 255, 0,
                0, 0, 0, 255, 0,
                0, 0, 0, 255, 0,
                0, 0, 0, 255, 0})));

        // White, anti-aliased repair brush drawn onto previewCanvas.
        extractorPaint = new Paint();
        extractorPaint.setColor(Color.WHITE);
        extractorPaint.setStrokeCap(Paint.Cap.ROUND);
        extractorPaint.setStrokeJoin(Paint.Join.ROUND);
        extractorPaint.setAntiAlias(true);

        // SRC_IN keeps the drawn bitmap only where the destination already has alpha, scaled by
        // that alpha.
        srcInPaint = new Paint();
        srcInPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        // SRC replaces destination pixels, including their alpha, instead of blending over them.
        srcPaint = new Paint();
        srcPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));

        // Reused by every repair event to limit drawing to the area a stroke touched.
        dirtyRect = new Rect();

        // Cursor offset in dip, from 0 to 90, starting at the maximum. Each change is pushed to
        // the view and redrawn at once.
        titleSeekBar.setMax(90);
        titleSeekBar.setProgress(90);
        eraserView.setCursorOffsetDip(titleSeekBar.getProgress());
        titleSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                eraserView.setCursorOffsetDip(progress);
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // One seek bar serves as both brush size and auto threshold, capped at 50.
        eraserSeekBar.setMax(50);
        eraserSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                updateSeekValueText();
                // The target field depends on whether autoButton is selected at that moment.
                // onToolSelected selects the button before calling setProgress, so the new
                // progress lands in the right field.
                if (autoButton.isSelected()) {
                    autoThreshold = progress;
                } else {
                    eraserWidth = progress;
                    // The cursor radius is half the width. For example, a progress of 20 gives a
                    // radius of 10 dip.
                    eraserView.setCursorRadiusDip(eraserWidth / 2.0d);
                }
                eraserView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // In auto mode, releasing the bar reruns the fill at the current cursor position.
                // If pendingAutoSave is set, undoEraserStep first redraws the previous snapshot
                // and drops the newest entry, so the new fill starts from that earlier state.
                if (autoButton.isSelected()) {
                    if (pendingAutoSave) {
                        undoEraserStep();
                    }

                    startRegionFill();
                }
            }
        });
    }

    private void setClickListeners() {

        // The image view's touches go to onTouch. Every button click goes to onClick.
        eraserView.setOnTouchListener(this);

        keepButton.setOnClickListener(this);
        removeButton.setOnClickListener(this);
        unselectButton.setOnClickListener(this);
        zoomButton.setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);

        eraserUndoButton.setOnClickListener(this);
        eraserRedoButton.setOnClickListener(this);

        extractorButton.setOnClickListener(this);
        autoButton.setOnClickListener(this);
        manualButton.setOnClickListener(this);
        repairButton.setOnClickListener(this);
        zoomToolButton.setOnClickListener(this);
    }

    /**
     * Draw methods.
     */

    private void pushExtractorSnapshot() {
        // Both extractor buttons are disabled first, and this method does not re-enable them. The
        // snapshot is a mutable ARGB_4444 copy of sourceBitmap, cached under a fresh key when both
        // exist, then handed with the key to CleanExtractorUndoTask.
        updateExtractorUndoRedo(false);
        Bitmap copy = sourceBitmap.copy(Bitmap.Config.ARGB_4444, true);
        String key = BitmapFiles.newUndoFileName();
        if (copy != null && !TextUtils.isEmpty(key)) {
            bitmapCache.put(key, copy);
        }
        // Inserted at index 0, so the new key becomes the current extractor state.
        extractorUndoList.add(0, key);
        new CleanExtractorUndoTask(this, copy, key).execute();
    }

    private void drawEraserSnapshot() {
        // Rolls the eraser layer back to the newest snapshot, dropping strokes made since it was
        // pushed, without touching either list. A cache miss reads and decodes the file on the
        // calling thread and caches the result.
        if (eraserUndoList.size() > 0) {

            String fileName = eraserUndoList.get(0);
            Bitmap bitmap = bitmapCache.get(fileName);
            if (bitmap == null) {
                bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(this, fileName));
                if (bitmap != null && !TextUtils.isEmpty(fileName)) {
                    bitmapCache.put(fileName, bitmap);
                }

            }
            // Clearing first matters, because drawBitmap alone would blend the snapshot over the
            // strokes it should replace. CLEAR ignores the color.
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            eraserView.invalidate();
        }
    }

    private void drawExtractorSnapshot() {
        // Same rollback as drawEraserSnapshot, applied to extractorCanvas with the newest
        // extractor key.
        if (extractorUndoList.size() > 0) {
            String fileName = extractorUndoList.get(0);
            Bitmap bitmap = bitmapCache.get(fileName);

            if (bitmap == null) {
                bitmap = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(this, fileName));
                if (bitmap != null && !TextUtils.isEmpty(fileName)) {
                    bitmapCache.put(fileName, bitmap);
                }
            }
            // Clearing first stops the snapshot from blending over the strokes it replaces.
            extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
            eraserView.invalidate();
        }
    }

    private void updateBackgroundDrawable() {
        Resources res = getResources();
        Drawable bgDrawable;
        // The button shows the icon of the opposite tone to the background it sets.
        if (brightBackground) {
            bgDrawable = res.getDrawable(R.drawable.transparent_repeat_bright);
            canvasFrame.setBackgroundDrawable(bgDrawable);
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_dark, 0, 0);
        } else {
            bgDrawable = res.getDrawable(R.drawable.transparent_repeat_dark);
            canvasFrame.setBackgroundDrawable(bgDrawable);
            bgColorButton.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.transparent_2x2_r_bright, 0, 0);
        }
    }

    private void refreshExtractorHistory() {
        // Starts ProcessTask with this activity. Called after each committed marker stroke and
        // after each extractor undo or redo.
        new ProcessTask(this).execute();
    }

    @Override
    public void onClick(View v) {
        // Any click except on auto ends the pending auto state, so a later seek bar release does
        // not undo an unrelated step.
        if (v.getId() != R.id.auto) {
            pendingAutoSave = false;
        }
        switch (v.getId()) {
            case R.id.auto:
            case R.id.manual:
            case R.id.repair:
            case R.id.zoom:
                if (extractorMode) {
                    // Two or more undo entries, or any redo entry, mean the extractor history
                    // holds more than one state, so leaving asks for confirmation. With a single
                    // entry it exits without asking.
                    if (extractorUndoList.size() >= 2 || extractorRedoList.size() != 0) {
                        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)).setTitle(getResources().getText(R.string.dialog_title_exit_extractor)).setMessage(getResources().getText(R.string.dialog_message_exit_extractor)).setPositiveButton(getResources().getText(R.string.exit_extractor), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Exiting before selecting matters: exitExtractorMode clears the
                                // mode that blocks the eraser buttons, and onToolSelected then
                                // sets up the chosen tool.
                                exitExtractorMode();
                                onToolSelected(v.getId(), selectedToolId);
                            }
                        }).setNegativeButton(getResources().getText(R.string.cancel), new NoOpClickListener()).show();
                        return;
                    } else {
                        exitExtractorMode();
                    }
                }
                onToolSelected(v.getId(), selectedToolId);
                return;

            case R.id.eraserRedo:
                // Redraws the newest redo state, then moves its key to the front of the undo list.
                // remove(Object) drops the first equal key, which is that same entry at index 0.
                if (eraserRedoList.size() > 0) {
                    // Disabling first means the buttons stay off on the async path below until
                    // something calls updateEraserUndoRedo(true).
                    updateEraserUndoRedo(false);
                    String fileName = eraserRedoList.get(0);
                    Bitmap bitmap = bitmapCache.get(fileName);
                    if (bitmap != null) {
                        eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        eraserUndoList.add(0, fileName);
                        eraserRedoList.remove(fileName);
                        updateEraserUndoRedo(true);
                        return;
                    }
                    // On a cache miss, LoadBitmapTask gets the key, and neither list changes here.
                    new LoadBitmapTask(this, fileName).execute();
                    return;
                }
                return;

            case R.id.eraserUndo:
                // Index 1 is the state before the current one. For example, with undo [c, b, a]
                // and redo empty, b is drawn, c moves to redo, and the labels change from 2 and
                // Redo to 1 and 1.
                if (eraserUndoList.size() > 1) {
                    updateEraserUndoRedo(false);
                    String fileName = eraserUndoList.get(1);
                    Bitmap bitmap = bitmapCache.get(fileName);
                    if (bitmap != null) {
                        eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        eraserCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        String currentKey = eraserUndoList.get(0);
                        eraserRedoList.add(0, currentKey);
                        eraserUndoList.remove(currentKey);
                        updateEraserUndoRedo(true);
                        return;
                    }
                    // On a cache miss, LoadBitmapResultTask gets the key, and the lists are left
                    // as they are here.
                    new LoadBitmapResultTask(this, fileName).execute();

                    return;
                }
                return;

            case R.id.extractor:
                // The stored panel sub-tool is passed along so it is re-applied when the extractor
                // opens.
                onToolSelected(v.getId(), selectedToolId);
                return;

            case R.id.keepButton:
            case R.id.removeButton:
            case R.id.unselectButton:
            case R.id.zoomButton:
                // The invalidate shows the changed mode and paint at once.
                dispatchToolClick(v.getId());
                eraserView.invalidate();
                return;

            case R.id.redoButton:
                // Same move as eraser redo, but after the redraw it also starts ProcessTask.
                if (extractorRedoList.size() > 0) {
                    updateExtractorUndoRedo(false);
                    String fileName = extractorRedoList.get(0);
                    Bitmap bitmap = bitmapCache.get(fileName);
                    if (bitmap != null) {
                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        extractorUndoList.add(0, fileName);
                        extractorRedoList.remove(fileName);
                        updateExtractorUndoRedo(true);
                        refreshExtractorHistory();
                        return;
                    }
                    // On a cache miss, RestoreBitmapTask gets the key, and both lists stay
                    // unchanged here.
                    new RestoreBitmapTask(this, fileName).execute();
                    return;
                }
                return;

            case R.id.undoButton:
                // Same move as eraser undo, on the extractor lists and canvas, followed by
                // ProcessTask.
                if (extractorUndoList.size() > 1) {
                    updateExtractorUndoRedo(false);
                    String fileName = extractorUndoList.get(1);
                    Bitmap bitmap = bitmapCache.get(fileName);
                    if (bitmap != null) {

                        extractorCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                        extractorCanvas.drawBitmap(bitmap, 0.0f, 0.0f, null);
                        eraserView.invalidate();
                        String currentKey = extractorUndoList.get(0);
                        extractorRedoList.add(0, currentKey);
                        extractorUndoList.remove(currentKey);
                        updateExtractorUndoRedo(true);
                        refreshExtractorHistory();
                        return;
                    }
                    // On a cache miss, LoadCachedBitmapTask gets the key, and both lists stay
                    // unchanged here.
                    new LoadCachedBitmapTask(this, fileName).execute();
                    return;
                }
                return;

            default:
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must exist before initAds and initViews, because both look views up by
        // id.
        setContentView(R.layout.activity_ester);
        initAds();

        initViews(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // Each ad loader is destroyed once and nulled, so a second pass skips it.
        if (bannerAd != null) {
            bannerAd.destroy();
            bannerAd = null;
        }
        if (interstitialLoader != null) {
            interstitialLoader.destroy();
            interstitialLoader = null;
        }
        super.onDestroy();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is not passed to super, so leaving goes through the stop-editing dialog. Returning
        // false reports the key as unhandled, but the dialog has already been shown.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        confirmStopEditing();
        return false;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        try {
            // Runs after onCreate, so these replace the defaults from initViews. Any exception is
            // swallowed and the defaults remain.
            this.eraserWidth = savedInstanceState.getDouble("KEY_OF_ERASER_WIDTH_DIP");
            this.autoThreshold = savedInstanceState.getDouble("KEY_OF_AUTO_THRESHOLD");
        } catch (Exception e) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_ERASER", eraserUndoList);
        outState.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_ERASER", eraserRedoList);
        outState.putStringArrayList("KEY_OF_UNDO_ARRAY_LIST_EXTRACTOR", extractorUndoList);
        outState.putStringArrayList("KEY_OF_REDO_ARRAY_LIST_EXTRACTOR", extractorRedoList);
        outState.putDouble("KEY_OF_ERASER_WIDTH_DIP", eraserWidth);
        outState.putDouble("KEY_OF_AUTO_THRESHOLD", autoThreshold);
        outState.putBoolean("KEY_OF_IS_BRIGHT", brightBackground);

        // Manual is the fallback when no tool button is selected. If several are selected,
        // extractor wins, then auto, repair and zoom.
        int checkedId = manualButton.getId();
        if (extractorButton.isSelected()) {
            checkedId = extractorButton.getId();
        } else if (autoButton.isSelected()) {
            checkedId = autoButton.getId();
        } else if (repairButton.isSelected()) {
            checkedId = repairButton.getId();
        } else if (zoomToolButton.isSelected()) {
            checkedId = zoomToolButton.getId();
        }
        outState.putInt("KEY_OF_SELECTED_ERASER_BUTTON_ID", checkedId);

        // Keep is the fallback for the panel sub-tool, and remove, unselect and zoom are checked
        // in that order.
        checkedId = keepButton.getId();
        if (removeButton.isSelected()) {
            checkedId = removeButton.getId();
        } else if (unselectButton.isSelected()) {
            checkedId = unselectButton.getId();
        } else if (zoomButton.isSelected()) {
            checkedId = zoomButton.getId();
        }
        outState.putInt("KEY_OF_SELECTED_EXTRACTOR_BUTTON_ID", checkedId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Only touches on the image view are handled. Any other view gets false.
        if (view.getId() != R.id.erImageView) {
            return false;
        }


        // Any touch on the image ends the pending auto state.
        pendingAutoSave = false;

        // A second finger hands the gesture to the view; a short stroke before it is discarded, a longer one is kept
        if (!zoomToolButton.isSelected() && !zoomButton.isSelected()) {
            // Not masked with ACTION_MASK, so pointer-down and pointer-up actions count neither as
            // DOWN nor as MOVE.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchMoveCount = 0;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                touchMoveCount += 1;
            }
            if (event.getPointerCount() > 1) {
                if (!multiTouchHandled) {
                    multiTouchHandled = true;
                    // For example, DOWN plus three MOVEs when a second finger lands gives 3, so
                    // the partial stroke is wiped by redrawing the newest snapshot. After eight
                    // MOVEs it is committed as a new snapshot instead. Auto mode does neither.
                    if (touchMoveCount < 5) {
                        if (extractorButton.isSelected()) {
                            drawExtractorSnapshot();
                        } else if (manualButton.isSelected() || repairButton.isSelected()) {
                            drawEraserSnapshot();
                        }
                    } else if (extractorButton.isSelected()) {
                        pushExtractorSnapshot();
                    } else if (manualButton.isSelected() || repairButton.isSelected()) {
                        pushEraserSnapshot();
                    }

                }
                // From here every multi-finger event goes to the view, and nothing is drawn on the
                // canvases.
                return eraserView.handleTouch(event);
            }
            // After the second finger lifts, the remaining one-finger events are swallowed so the
            // leftover finger starts no stroke. The final UP clears the flag and still reaches the
            // view.
            if (multiTouchHandled) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return true;
                }
                multiTouchHandled = false;
                return eraserView.handleTouch(event);
            }
        }

        // Marker strokes are drawn with eraserPaint, so the last keep, remove or unselect choice
        // decides their color and transfer mode.
        if (extractorButton.isSelected() && !zoomButton.isSelected()) {

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Cursor radius is read in image pixels, so the stroke width on the image depends
                // on the current zoom.
                brushWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                eraserPaint.setStrokeWidth((float) brushWidth);
                eraserView.setCursorPosition(event.getX(), event.getY());
                lastX = eraserView.getCursorPointXOnImage();
                lastY = eraserView.getCursorPointYOnImage();
                // A dot at the first point, so a tap without movement still leaves a mark.
                extractorCanvas.drawCircle((float) lastX, (float) lastY, (float) brushWidth / 2.0f, eraserPaint);
                eraserView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.setCursorPosition(event.getX(), event.getY());
                double currentX = eraserView.getCursorPointXOnImage();
                double currentY = eraserView.getCursorPointYOnImage();
                extractorCanvas.drawLine((float) lastX, (float) lastY, (float) currentX, (float) currentY, eraserPaint);
                eraserView.invalidate();
                lastX = currentX;
                lastY = currentY;
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                // Actions other than DOWN, MOVE and UP, such as cancel, are not handled and commit
                // nothing.
                return false;
            } else {
                // Each finished marker stroke becomes one extractor undo step and is followed by
                // ProcessTask.
                pushExtractorSnapshot();
                refreshExtractorHistory();
                return true;
            }
        } else if (autoButton.isSelected()) {
            // DOWN and MOVE only move the cursor. The fill starts on UP, at the point where the
            // finger lifted.
            if (event.getAction() != MotionEvent.ACTION_DOWN && event.getAction() != MotionEvent.ACTION_MOVE) {
                if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                }
                eraserView.setCursorPosition(event.getX(), event.getY());
                eraserView.invalidate();
                startRegionFill();
                return true;
            }
            eraserView.setCursorPosition(event.getX(), event.getY());
            eraserView.invalidate();
            return true;
        } else if (manualButton.isSelected()) {
            // Same stroke pattern as the marker branch, but clearPaint erases straight into
            // eraserCanvas.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {

                brushWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                clearPaint.setStrokeWidth((float) brushWidth);
                eraserView.setCursorPosition(event.getX(), event.getY());
                lastX = eraserView.getCursorPointXOnImage();
                lastY = eraserView.getCursorPointYOnImage();
                eraserCanvas.drawCircle((float) lastX, (float) lastY, (float) brushWidth / 2.0f, clearPaint);
                eraserView.invalidate();
                return true;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                eraserView.setCursorPosition(event.getX(), event.getY());
                double currentX = eraserView.getCursorPointXOnImage();
                double currentY = eraserView.getCursorPointYOnImage();
                eraserCanvas.drawLine((float) lastX, (float) lastY, (float) currentX, (float) currentY, clearPaint);
                eraserView.invalidate();
                lastX = currentX;
                lastY = currentY;
                return true;
            } else if (event.getAction() != MotionEvent.ACTION_UP) {
                return false;
            } else {
                // Each finished erase stroke becomes one eraser undo step.
                pushEraserSnapshot();
                return true;
            }
        } else {
            if (repairButton.isSelected()) {
                // Repair redraws only the dirty rect, the brush circle's bounds clamped to the
                // image. For example, at (5, 95) with a 20 px brush on a 100 by 100 image, the
                // rect is left 0, top 85, right 15, bottom 100.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    brushWidth = eraserView.getCursorRadiusOnImage() * 2.0d;
                    extractorPaint.setStrokeWidth((float) brushWidth);
                    eraserView.setCursorPosition(event.getX(), event.getY());
                    lastX = eraserView.getCursorPointXOnImage();
                    lastY = eraserView.getCursorPointYOnImage();
                    int rectLeft = (int) Math.max(0.0d, lastX - (brushWidth / 2.0d));
                    int rectTop = (int) Math.max(0.0d, lastY - (brushWidth / 2.0d));
                    int rectRight = (int) Math.min(imageWidth, lastX + (brushWidth / 2.0d));
                    int rectBottom = (int) Math.min(imageHeight, lastY + (brushWidth / 2.0d));
                    dirtyRect.set(rectLeft, rectTop, rectRight, rectBottom);
                    // drawColor clears the whole preview. The result's silhouette is then drawn
                    // white through overlayPaint and the new white dot is added, after which
                    // baseBitmap drawn SRC_IN keeps base pixels only where silhouette or dot has
                    // alpha. Using the same rect as source and destination assumes the bitmaps
                    // share image coordinates.
                    previewCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    previewCanvas.drawBitmap(resultBitmap, dirtyRect, dirtyRect, overlayPaint);
                    previewCanvas.drawCircle((float) lastX, (float) lastY, (float) brushWidth / 2.0f, extractorPaint);
                    previewCanvas.drawBitmap(baseBitmap, dirtyRect, dirtyRect, srcInPaint);
                    // SRC copies eraserLayerBitmap's rect over eraserCanvas, replacing pixels
                    // instead of blending, so repeated passes over one spot do not build up alpha.
                    eraserCanvas.drawBitmap(eraserLayerBitmap, dirtyRect, dirtyRect, srcPaint);
                    eraserView.invalidate();
                    return true;
                } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    eraserView.setCursorPosition(event.getX(), event.getY());
                    double currentX = eraserView.getCursorPointXOnImage();
                    double currentY = eraserView.getCursorPointYOnImage();
                    // The rect spans both segment ends plus half the brush. For example, from (10,
                    // 60) to (40, 50) with a 20 px brush on a 100 by 100 image, the rect is left
                    // 0, top 40, right 50, bottom 70.
                    dirtyRect.set((int) Math.max(0.0d, Math.min(currentX, lastX) - (brushWidth / 2.0d)), (int) Math.max(0.0d, Math.min(currentY, lastY) - (brushWidth / 2.0d)), (int) Math.min(imageWidth, Math.max(currentX, lastX) + (brushWidth / 2.0d)), (int) Math.min(imageHeight, Math.max(currentY, lastY) + (brushWidth / 2.0d)));
                    previewCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
                    previewCanvas.drawBitmap(resultBitmap, dirtyRect, dirtyRect, overlayPaint);
                    previewCanvas.drawLine((float) lastX, (float) lastY, (float) currentX, (float) currentY, extractorPaint);
                    previewCanvas.drawBitmap(baseBitmap, dirtyRect, dirtyRect, srcInPaint);
                    eraserCanvas.drawBitmap(eraserLayerBitmap, dirtyRect, dirtyRect, srcPaint);
                    eraserView.invalidate();
                    lastX = currentX;
                    lastY = currentY;
                    return true;
                } else if (event.getAction() != MotionEvent.ACTION_UP) {
                    return false;
                } else {
                    // Like manual, a finished repair stroke becomes one eraser undo step.
                    pushEraserSnapshot();
                    return true;
                }
            } else if (!zoomToolButton.isSelected() && !zoomButton.isSelected()) {
                return false;
            } else {
                // In either zoom mode the view gets every event directly.
                return eraserView.handleTouch(event);
            }
        }
    }

    /**
     * Pushes the current resultBitmap as the newest eraser undo entry. Both eraser buttons are
     * disabled first and are not re-enabled here. The ARGB_4444 copy is cached only when copy and
     * key both exist, and CleanUndoTask receives the copy and key.
     */
    public void pushEraserSnapshot() {

        updateEraserUndoRedo(false);
        Bitmap copy = resultBitmap.copy(Bitmap.Config.ARGB_4444, true);
        String key = BitmapFiles.newUndoFileName();
        eraserUndoList.add(0, key);
        if (!TextUtils.isEmpty(key) && copy != null) {
            bitmapCache.put(key, copy);
        }
        new CleanUndoTask(this, copy, key).execute();
    }

    /**
     * Ids that match none of the four panel buttons change nothing.
     */
    private void dispatchToolClick(int id) {
        if (id == keepButton.getId()) {
            selectKeepMode(id);
        } else if (id == removeButton.getId()) {
            selectRemoveMode(id);
        } else if (id == unselectButton.getId()) {
            selectUnselectMode(id);
        } else if (id == zoomButton.getId()) {
            selectZoomMode(id);
        }
    }

    /**
     * The selectedToolId parameter shadows the field and is used only to re-apply the panel
     * sub-tool when the extractor is chosen.
     */
    public final void onToolSelected(int id, int selectedToolId) {
        if (id == extractorButton.getId()) {
            this.extractorButton.setSelected(true);
            this.autoButton.setSelected(false);
            this.manualButton.setSelected(false);
            this.repairButton.setSelected(false);
            this.zoomToolButton.setSelected(false);
            // Mode setup runs only on entry, so choosing extractor again while it is active just
            // reselects the sub-tool.
            if (!extractorMode) {
                extractorMode = true;
                botTitle.setText(getResources().getString(R.string.Marker_Size));
                // Autobutton is already deselected, so this progress is treated as a brush width.
                eraserSeekBar.setProgress((int) eraserWidth);
                updateSeekValueText();

                // Eraser undo and redo stay off for the whole extractor session, because
                // updateEraserUndoRedo also checks extractorMode.
                updateEraserUndoRedo(false);

                // The mask is copied from the first entry's result only. Later entries reuse it.
                if (initialMaskBitmap == null) {
                    initialMaskBitmap = resultBitmap.copy(Bitmap.Config.ARGB_4444, true);
                }

                eraserView.setOriginalBitmap(initialMaskBitmap);
            }

            setEraserPanelVisible(true);

            // Re-applies the sub-tool's mode, paint and control state, which also re-enables or
            // disables the seek bar.
            dispatchToolClick(selectedToolId);

        } else if (id == autoButton.getId()) {
            this.extractorButton.setSelected(false);
            this.autoButton.setSelected(true);
            this.manualButton.setSelected(false);
            this.repairButton.setSelected(false);
            this.zoomToolButton.setSelected(false);
            this.botTitle.setText(getResources().getString(R.string.tosc));
            // Autobutton is selected just above, so the seek bar listener writes this value back
            // into autoThreshold rather than eraserWidth.
            this.eraserSeekBar.setProgress((int) this.autoThreshold);
            updateSeekValueText();
            eraserView.setMode(1);
            eraserView.setShowOriginal(false);
            setEditControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (id == manualButton.getId()) {
            this.extractorButton.setSelected(false);
            this.autoButton.setSelected(false);
            this.manualButton.setSelected(true);
            this.repairButton.setSelected(false);
            this.zoomToolButton.setSelected(false);
            this.botTitle.setText(getResources().getString(R.string.Manual_Size));
            this.eraserSeekBar.setProgress((int) this.eraserWidth);
            updateSeekValueText();
            this.eraserView.setMode(2);
            this.eraserView.setShowOriginal(false);
            setEditControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (id == repairButton.getId()) {
            this.extractorButton.setSelected(false);
            this.autoButton.setSelected(false);
            this.manualButton.setSelected(false);
            this.repairButton.setSelected(true);
            this.zoomToolButton.setSelected(false);
            this.botTitle.setText(getResources().getString(R.string.Repair_Size));
            this.eraserSeekBar.setProgress((int) this.eraserWidth);
            updateSeekValueText();
            this.eraserView.setMode(3);
            this.eraserView.setShowOriginal(true);
            setEditControlsEnabled(true);
            setEraserPanelVisible(false);
        } else if (id == zoomToolButton.getId()) {
            this.extractorButton.setSelected(false);
            this.autoButton.setSelected(false);
            this.manualButton.setSelected(false);
            this.repairButton.setSelected(false);
            this.zoomToolButton.setSelected(true);
            eraserView.setMode(4);
            setEditControlsEnabled(false);
            setEraserPanelVisible(false);
        }

        // Every path ends with a redraw, so the view reflects the new mode at once.
        eraserView.invalidate();
    }

    public void updateEraserUndoRedo(boolean updateImages) {
        if (updateImages) {
            // Undo needs two entries. For example, three entries enable it with the label 2, while
            // one entry shows the plain Undo text. In extractor mode both buttons stay disabled.
            if (eraserUndoList.size() <= 1 || extractorMode) {
                eraserUndoButton.setEnabled(false);
                eraserUndoButton.setText(getResources().getString(R.string.Undo));
            } else {
                eraserUndoButton.setEnabled(true);
                eraserUndoButton.setText(String.valueOf(eraserUndoList.size() - 1));
            }
            if (eraserRedoList.size() <= 0 || extractorMode) {
                eraserRedoButton.setEnabled(false);
                eraserRedoButton.setText(getResources().getString(R.string.Redo));
                return;
            }
            eraserRedoButton.setEnabled(true);
            eraserRedoButton.setText(String.valueOf(eraserRedoList.size()));
            return;
        }
        // The false path only disables both buttons and keeps their current labels.
        eraserUndoButton.setEnabled(false);
        eraserRedoButton.setEnabled(false);
    }

    public void undoEraserStep() {
        // Reverts the newest eraser step without making it redoable. Index 1 is drawn, index 0 is
        // removed from the list and its file is handed to DeleteFileTask. If index 1 cannot be
        // loaded, nothing changes. Buttons and the view are not refreshed here.
        if (eraserUndoList.size() > 1) {
            String fileName = eraserUndoList.get(1);
            Bitmap image = bitmapCache.get(fileName);
            if (image == null) {
                image = BitmapFiles.bytesToBitmap(BitmapFiles.loadBytes(this, fileName));
                if (image == null) {
                    return;
                }
                if (image != null && !TextUtils.isEmpty(fileName)) {
                    bitmapCache.put(fileName, image);
                }
            }
            eraserCanvas.drawColor(Color.BLACK, PorterDuff.Mode.CLEAR);
            eraserCanvas.drawBitmap(image, 0.0f, 0.0f, null);
            new DeleteFileTask(this, eraserUndoList.remove(0)).execute();
        }
    }

    /**
     * Same labeling rule as updateEraserUndoRedo, with no mode check, because this history belongs
     * to extractor mode itself.
     */
    public void updateExtractorUndoRedo(boolean updateImages) {
        if (updateImages) {
            if (extractorUndoList.size() > 1) {
                undoButton.setEnabled(true);
                undoButton.setText(String.valueOf(extractorUndoList.size() - 1));
            } else {
                undoButton.setEnabled(false);
                undoButton.setText(getResources().getString(R.string.Undo));
            }
            if (extractorRedoList.size() > 0) {
                redoButton.setEnabled(true);
                redoButton.setText(String.valueOf(extractorRedoList.size()));
                return;
            }
            redoButton.setEnabled(false);
            redoButton.setText(getResources().getString(R.string.Redo));
            return;
        }
        undoButton.setEnabled(false);
        redoButton.setEnabled(false);
    }

    final void updateSeekValueText() {
        String text;
        int progress = eraserSeekBar.getProgress();
        // Single digits get a leading space so the label keeps two characters. For example, 7
        // becomes " 7" and 25 stays "25". The bar's maximum of 50 rules out a third digit.
        if (progress < 10) {
            text = " " + progress;
        } else {
            text = String.valueOf(progress);
        }

        seekValue.setText(text);

    }

    /**
     * Region Filling methods.
     */

    final void startRegionFill() {
        // The seed is the cursor point on the image, truncated to whole pixels.
        int x = (int) eraserView.getCursorPointXOnImage();
        int y = (int) eraserView.getCursorPointYOnImage();
        Rect roiRect = eraserView.getVisibleRectOnImage();
        if (roiRect != null) {
            int roiLeft = roiRect.left;
            int roiTop = roiRect.top;
            int roiRight = roiRect.right;
            int roiBottom = roiRect.bottom;
            int roiWidth = roiRight - roiLeft;
            int roiHeight = roiBottom - roiTop;
            // A null or zero-area visible rect starts no fill.
            if (roiWidth == 0 || roiHeight == 0) {
                return;
            }
            // The seed must sit at least one pixel inside the visible rect. For example, with left
            // 0 and right 100, x = 0 and x = 100 are rejected, while 1 through 99 pass.
            if (x < roiLeft + 1 || y < roiTop + 1 || x > roiRight - 1 || y > roiBottom - 1) {
                return;
            }
            // A seed on a fully transparent pixel of resultBitmap starts no fill.
            if (Color.alpha(resultBitmap.getPixel(x, y)) == 0) {
                return;
            }
            // Arguments follow the task constructor's order: width, y, top, x, left, height.
            new FloodFillTask(this, roiWidth, y, roiTop, x, roiLeft, roiHeight).execute();
        }
    }

    /**
     * Both arrays use initialMaskBitmap's size, so sourceBitmap and resultBitmap must be at least
     * that large, or getPixels and setPixels throw. Two int arrays of width times height are
     * allocated. For example, 1000 by 1000 takes 4 MB each.
     */
    public final boolean runWaterShed() {

        boolean ret;

        int imgWidth = initialMaskBitmap.getWidth();
        int imgHeight = initialMaskBitmap.getHeight();
        int imgSize = imgWidth * imgHeight;

        int[] smallMask = new int[imgSize];
        int[] inputImage = new int[imgSize];

        initialMaskBitmap.getPixels(smallMask, 0, imgWidth, 0, 0, imgWidth, imgHeight);
        sourceBitmap.getPixels(inputImage, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        ret = waterShedHelper.nativeWaterShed(smallMask, inputImage, imgWidth, imgHeight);


        // The smallMask array is written into resultBitmap whatever the native call returns.
        resultBitmap.setPixels(smallMask, 0, imgWidth, 0, 0, imgWidth, imgHeight);

        // Recorded so exitExtractorMode knows whether to save the result as an eraser step.
        waterShedDone = ret;
        return ret;
    }

    final void exitExtractorMode() {
        // Must be cleared before updateEraserUndoRedo(true), which keeps both buttons disabled
        // while the mode is set.
        extractorMode = false;
        if (waterShedDone) {
            waterShedDone = false;
            // A successful watershed result becomes one eraser undo step.
            pushEraserSnapshot();
        }
        updateEraserUndoRedo(true);
        // Switches the view's original back from the extractor mask to baseBitmap before
        // ResetEditorTask runs.
        eraserView.setOriginalBitmap(baseBitmap);
        new ResetEditorTask(this).execute();
    }

    public final void confirmStopEditing() {
        // Cancel does nothing. Stop editing moves on to CoutActivity through goToCoutActivity.
        new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.AppAlertDialog)).setTitle(getResources().getText(R.string.dialog_title_stop_editing)).setMessage(getResources().getText(R.string.dialog_message_stop_editing)).setPositiveButton(getResources().getText(R.string.stop_editing), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                goToCoutActivity(dialog, which);
            }
        }).setNegativeButton(getResources().getText(R.string.cancel), new NoOpClickListener()).show();
    }


}
