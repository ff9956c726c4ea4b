/*
 * Drives EsterActivity under Robolectric with a 40×40 two-colour PNG handed in through AppUtils'
 * image bytes. It checks the erasing tools, the undo and redo history kept both in memory and in
 * files, the view's coordinate mapping and zoom, the sliders, and the hand-offs to CoutActivity
 * and SmoActivity. Work done off the main thread is awaited with waitFor, while undo and redo
 * served from the bitmap cache are checked at once.
 */
package com.welsatra.autocutout;

import static com.welsatra.autocutout.TestSupport.LEFT;
import static com.welsatra.autocutout.TestSupport.RIGHT;
import static com.welsatra.autocutout.TestSupport.drag;
import static com.welsatra.autocutout.TestSupport.halves;
import static com.welsatra.autocutout.TestSupport.idleFor;
import static com.welsatra.autocutout.TestSupport.png;
import static com.welsatra.autocutout.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.SeekBar;
import android.widget.TextView;

import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.autocutout.pik.CoutActivity;
import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.pik.SmoActivity;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.photo.cutout.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class EsterActivityTest {
    /**
     * The photo itself arrives through AppUtils.setImageBytes; this Uri is only passed on, which
     * the tests for leaving the screen check.
     */
    static final Uri PHOTO = Uri.parse("content://photos/1");
    ActivityController<EsterActivity> controller;
    EsterActivity activity;
    EraserView view;
    byte[] cropped;

    @Before
    public void open() {
        // A 40×40 PNG whose left half (x 0 to 19) is LEFT and whose right half is RIGHT, as the
        // auto and repair tests rely on.
        cropped = png(halves(40, 40));
        // The activity reads these bytes while it starts, so they must be set before setup.
        AppUtils.setImageBytes(cropped);
        controller = Robolectric.buildActivity(EsterActivity.class, new Intent().setData(PHOTO)).setup();
        loaded();
        // A wide brush, so that a tap clears whole pixels.
        ((SeekBar) activity.findViewById(R.id.eraserSeekBar)).setProgress(50);
    }

    void loaded() {
        activity = controller.get();
        view = activity.eraserView;
        // Loading is asynchronous; once the bitmap appears, 600 ms of main-looper time lets the
        // opening fade end, so alpha is 1 and the buttons are clickable.
        waitFor(() -> view.getBitmap() != null);
        idleFor(600);
    }

    /**
     * Coordinates are image pixels given as x,y pairs: one pair is a tap, two pairs a straight
     * drag.
     */
    void stroke(double... image) {
        TestSupport.stroke(view, image);
    }

    int alpha(int x, int y) {
        return Color.alpha(activity.resultBitmap.getPixel(x, y));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * setProgress called from code never triggers onStopTrackingTouch, so the listener is called
     * directly to act like a user releasing the thumb.
     */
    void release(int seekBarId, int progress) {
        SeekBar bar = activity.findViewById(seekBarId);
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void opensWithTheHandedOnPhoto() {
        assertEquals(40, view.getBitmap().getWidth());
        assertEquals(LEFT, activity.resultBitmap.getPixel(5, 5) | 0xFF000000);
        assertEquals(1f, view.getAlpha(), 0);
        assertTrue(activity.backView.isClickable() && activity.doneView.isClickable());
        assertEquals(1, activity.eraserUndoList.size());
        assertTrue(activity.findViewById(R.id.manual).isSelected());
    }

    @Test
    public void manualStrokeClearsUnderTheCursorAndLeavesAnUndoStep() {
        stroke(10, 20, 30, 20);
        assertEquals(0, alpha(20, 20));
        // Row 5 lies outside the brush of a stroke along row 20, so it stays opaque.
        assertEquals(255, alpha(20, 5));
        waitFor(() -> activity.findViewById(R.id.eraserUndo).isEnabled());
        assertEquals(2, activity.eraserUndoList.size());
        // The undo label counts undoable steps, one less than the history size.
        assertEquals("1", text(R.id.eraserUndo));
        assertTrue(new File(activity.getFilesDir(), activity.eraserUndoList.get(0)).exists());
    }

    @Test
    public void historyIsTrimmedToSampleStepButKeepsNewestAndOldest() {
        // sampleStep caps the history length: with 4, six strokes leave 4 entries, and the
        // starting file stays last.
        activity.sampleStep = 4;
        for (int i = 0; i < 6; i++) {
            stroke(5 + 5 * i, 10);
            int steps = i + 2;
            // The undo button being enabled again is taken as the sign that the step's saving has
            // ended before the next stroke.
            waitFor(() -> activity.eraserUndoList.size() == Math.min(steps, 4) && activity.findViewById(R.id.eraserUndo).isEnabled());
        }
        String newest = activity.eraserUndoList.get(0);
        assertEquals("cropped.bitmapbytes", activity.eraserUndoList.get(3));
        // Lowering the cap to 1 still leaves 3 entries after the next stroke, with the new one
        // first and the previous newest at index 1.
        activity.sampleStep = 1;
        stroke(5, 30);
        waitFor(() -> activity.eraserUndoList.size() == 3 && activity.findViewById(R.id.eraserUndo).isEnabled());
        assertEquals(newest, activity.eraserUndoList.get(1));
    }

    @Test
    public void autoClearsTheSimilarRegionAndTheSliderRedoesIt() {
        click(R.id.auto);
        assertEquals(25, ((SeekBar) activity.findViewById(R.id.eraserSeekBar)).getProgress());
        stroke(10, 20);
        waitFor(() -> activity.pendingAutoSave);
        // A tap in the left half clears every pixel of that colour region, corners (2,2) and
        // (19,39) included, but not column 20.
        assertEquals(0, alpha(2, 2));
        assertEquals(0, alpha(19, 39));
        assertEquals(255, alpha(20, 20));
        waitFor(() -> activity.eraserUndoList.size() == 2);
        // Releasing the slider at 50 redoes the auto erase with the wider setting, which now
        // reaches the right half too, and replaces the last history step instead of adding one.
        release(R.id.eraserSeekBar, 50);
        waitFor(() -> alpha(30, 20) == 0);
        assertEquals(0, alpha(2, 2));
        waitFor(() -> activity.eraserUndoList.size() == 2 && activity.findViewById(R.id.eraserUndo).isEnabled());
    }

    @Test
    public void repairPaintsTheOriginalBack() {
        stroke(10, 20, 30, 20);
        waitFor(() -> activity.eraserUndoList.size() == 2);
        click(R.id.repair);
        // Repair over the erased line paints each pixel back from the photo, so each half gets its
        // own colour again.
        stroke(10, 20, 30, 20);
        assertEquals(LEFT, activity.resultBitmap.getPixel(12, 20) | 0xFF000000);
        assertEquals(RIGHT, activity.resultBitmap.getPixel(28, 20) | 0xFF000000);
    }

    @Test
    public void undoAndRedoFromCacheAndFromFiles() {
        stroke(10, 10);
        waitFor(() -> activity.eraserUndoList.size() == 2);
        stroke(30, 30);
        waitFor(() -> activity.eraserUndoList.size() == 3 && activity.findViewById(R.id.eraserUndo).isEnabled());
        assertEquals("2", text(R.id.eraserUndo));

        click(R.id.eraserUndo);
        // With the bitmap still cached, undo applies at once, so no wait is needed.
        assertEquals(255, alpha(30, 30));
        assertEquals("1", text(R.id.eraserUndo));
        assertEquals("1", text(R.id.eraserRedo));
        click(R.id.eraserRedo);
        assertEquals(0, alpha(30, 30));

        // Emptying the cache forces undo and redo to read the saved files, which happens
        // asynchronously.
        activity.bitmapCache.evictAll();
        click(R.id.eraserUndo);
        waitFor(() -> alpha(30, 30) == 255);
        // Only the last step is undone, so the first tap at (10,10) stays erased.
        assertEquals(0, alpha(10, 10));
        waitFor(() -> "1".equals(text(R.id.eraserRedo)));
        activity.bitmapCache.evictAll();
        click(R.id.eraserRedo);
        waitFor(() -> alpha(30, 30) == 0);
        waitFor(() -> "2".equals(text(R.id.eraserUndo)));
        assertFalse(activity.findViewById(R.id.eraserRedo).isEnabled());
    }

    @Test
    public void extractorKeepsAndRemovesWithItsOwnHistory() {
        click(R.id.extractor);
        // 0 is View.VISIBLE: the extractor shows its own panel and keeps a separate undo list.
        assertEquals(0, activity.findViewById(R.id.eraserPanel).getVisibility());
        stroke(5, 5, 5, 35);
        waitFor(() -> activity.extractorUndoList.size() == 2);
        click(R.id.removeButton);
        // The first stroke, made before removeButton, marked the left column to keep; this one
        // marks the right for removal, so only the right half is cleared.
        stroke(35, 5, 35, 35);
        waitFor(() -> alpha(30, 20) == 0);
        assertEquals(255, alpha(10, 20));
        waitFor(() -> activity.findViewById(R.id.undoButton).isEnabled());

        click(R.id.undoButton);
        waitFor(() -> alpha(30, 20) == 255);
        click(R.id.redoButton);
        waitFor(() -> alpha(30, 20) == 0);
        activity.bitmapCache.evictAll();
        waitFor(() -> activity.findViewById(R.id.undoButton).isEnabled());
        click(R.id.undoButton);
        waitFor(() -> alpha(30, 20) == 255 && activity.findViewById(R.id.redoButton).isEnabled());
        activity.bitmapCache.evictAll();
        click(R.id.redoButton);
        waitFor(() -> alpha(30, 20) == 0 && activity.findViewById(R.id.undoButton).isEnabled());

        click(R.id.manual);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Confirming applies the extraction as one eraser step: the extractor history falls back
        // to its single entry, the panel is hidden (8 is View.GONE), and the right half stays
        // clear.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.extractorUndoList.size() == 1 && activity.findViewById(R.id.extractor).isEnabled());
        assertTrue(activity.findViewById(R.id.manual).isSelected());
        assertEquals(8, activity.findViewById(R.id.eraserPanel).getVisibility());
        waitFor(() -> activity.eraserUndoList.size() == 2);
        assertEquals(0, alpha(30, 20));
    }

    @Test
    public void zoomToolPansPinchesAndSnapsBack() {
        click(R.id.zoom);
        long t = SystemClock.uptimeMillis();
        // One finger in zoom mode pans, so the move of 30,20 becomes the offset.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 130, 120, 0));
        assertEquals(30, view.getOffsetX(), 1e-9);
        assertEquals(20, view.getOffsetY(), 1e-9);
        // The first two-finger move sets a reference span of 50√2 px; the second spans 100√2 px,
        // so the scale doubles to 2.
        pinch(100, 200, 150, 250);
        pinch(100, 200, 200, 300);
        assertEquals(2.0, view.getScale(), 1e-6);
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 200, 300, 0));
        assertEquals(2.0, view.getScale(), 1e-6);

        // A 1000 px drag pushes the image too far right; once it settles, the offset is pulled
        // back until the image's left edge lies at the view's centre, where x on the image reads
        // 0.
        drag(view, 100, 100, 1100, 100);
        idleFor(200);
        view.setCursorPosition(view.getWidth() / 2.0, 0);
        assertEquals(0, view.getCursorPointXOnImage(), 0.01);
    }

    @Test
    public void viewPointsMapToImagePixels() {
        ((SeekBar) activity.findViewById(R.id.titSeekBar)).setProgress(0);
        // The square photo fits the view less a 20 dip margin on each side (density 1 here).
        double display = Math.min(view.getWidth(), view.getHeight()) - 40;
        // With no cursor offset, the cursor sits where it is placed, so the view centre maps to
        // image (20,20) and each image pixel covers display/40 view pixels.
        double cx = view.getWidth() / 2.0, cy = view.getHeight() / 2.0;
        // Half the display right of centre is the right edge, x 40; a quarter of the display above
        // centre is y 20 - 10 = 10.
        view.setCursorPosition(cx + display / 2, cy - display / 4);
        assertEquals(40, view.getCursorPointXOnImage(), 1e-9);
        assertEquals(10, view.getCursorPointYOnImage(), 1e-9);
        assertEquals(new Rect(0, 0, 40, 40), view.getVisibleRectOnImage());
        // At scale 4 one image pixel covers display/10 view pixels, and an offset of display moves
        // the image that far right, so the centre now shows x 20 - 10 = 10.
        view.setScale(4);
        view.setOffsetX(display);
        view.setCursorPosition(cx, cy);
        assertEquals(10, view.getCursorPointXOnImage(), 1e-9);
        Rect visible = view.getVisibleRectOnImage();
        // The visible rect spans cx*10/display image pixels on each side of x 10, widened to whole
        // pixels and clipped to 0..40.
        assertEquals((int) Math.max(0, Math.floor(10 - cx * 10 / display)), visible.left);
        assertEquals((int) Math.min(40, Math.ceil(10 + cx * 10 / display)), visible.right);
    }

    void pinch(float x0, float y0, float x1, float y1) {
        MotionEvent.PointerProperties[] properties = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        properties[1].id = 1;
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        coords[0].x = x0;
        coords[0].y = y0;
        coords[1].x = x1;
        coords[1].y = y1;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void slidersAndBackground() {
        SeekBar size = activity.findViewById(R.id.eraserSeekBar);
        size.setProgress(7);
        // Values under 10 are padded to two characters, and the brush radius in dip is half the
        // slider value.
        assertEquals(" 7", text(R.id.sbValue));
        assertEquals(3.5, view.getCursorRadiusDip(), 0);
        size.setProgress(12);
        assertEquals("12", text(R.id.sbValue));
        ((SeekBar) activity.findViewById(R.id.titSeekBar)).setProgress(30);
        assertEquals(30, view.getCursorOffsetDip(), 0);

        int bright = background();
        click(R.id.bgcolor);
        assertNotEquals(bright, background());
        assertTrue(Color.luminance(bright) > Color.luminance(background()));
    }

    int background() {
        return ((BitmapDrawable) activity.findViewById(R.id.frameLayout).getBackground()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void helpOpensTheHowToPage() {
        click(R.id.help);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertTrue(next.getDataString().endsWith("howtouse"));
    }

    @Test
    public void stopEditingAsksThenReturnsToCrop() {
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The back key and the back button both ask first; the negative answer keeps editing.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        click(R.id.back);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> activity.isFinishing());
        // Confirming returns to CoutActivity with the same photo Uri so that the crop can be
        // redone.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void doneSavesTheErasedBitmapAndOpensSmoothing() {
        stroke(10, 20);
        waitFor(() -> activity.eraserUndoList.size() == 2);
        AppUtils.setImageBytes(null);
        click(R.id.done);
        waitFor(() -> activity.isFinishing());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SmoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
        // assertEquals on arrays compares identity, so done must hand back the very array set in
        // open().
        assertEquals(cropped, AppUtils.getImageBytes());
        // The erased file holds 1600 pixels of 4 bytes each plus two more 4-byte values: 6408
        // bytes.
        assertTrue(new File(activity.getFilesDir(), "erased.bitmapbytes").length() == (40 * 40 + 2) * 4);
    }

    @Test
    public void recreationKeepsHistoryToolsAndView() {
        stroke(10, 20);
        waitFor(() -> activity.eraserUndoList.size() == 2 && activity.findViewById(R.id.eraserUndo).isEnabled());
        click(R.id.eraserUndo);
        click(R.id.auto);
        ((SeekBar) activity.findViewById(R.id.eraserSeekBar)).setProgress(40);
        click(R.id.bgcolor);
        int dark = background();
        view.setScale(1.5);
        view.setOffsetX(12);
        ArrayList<String> undo = new ArrayList<>(activity.eraserUndoList);
        ArrayList<String> redo = new ArrayList<>(activity.eraserRedoList);

        // Recreation restores history, tool, brush size, background, scale and offset; undo is
        // checked with containsAll, so its saved entries must all be present but extra entries
        // would still pass.
        controller.recreate();
        loaded();
        assertTrue(activity.eraserUndoList.containsAll(undo));
        assertEquals(redo, activity.eraserRedoList);
        assertTrue(activity.findViewById(R.id.auto).isSelected());
        assertEquals(40, ((SeekBar) activity.findViewById(R.id.eraserSeekBar)).getProgress());
        assertEquals(dark, background());
        assertEquals(1.5, view.getScale(), 0);
        assertEquals(12, view.getOffsetX(), 0);
    }
}
