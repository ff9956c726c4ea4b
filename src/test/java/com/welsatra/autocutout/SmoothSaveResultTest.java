/*
 * Checks the smoothing screen, the save that follows it, the result screen and the rating prompt,
 * all under Robolectric. smooth() stores the 20 × 20 cut-out as the screen's input and opens
 * SmoActivity, and level() moves its seek bar. result() writes the cut-out as a PNG and opens
 * SucActivity on that file's path. The rating tests share state with the app through the default
 * SharedPreferences: ratingAfter presets the save count, opens the result screen and returns
 * whatever alert dialog it raised.
 */
package com.welsatra.autocutout;

import static com.welsatra.autocutout.TestSupport.idleFor;
import static com.welsatra.autocutout.TestSupport.pngFile;
import static com.welsatra.autocutout.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.widget.SeekBar;

import com.welsatra.autocutout.async.BitmapFiles;
import com.welsatra.autocutout.eraser.LoadingDialog;
import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.pik.MainActivity;
import com.welsatra.autocutout.pik.SmoActivity;
import com.welsatra.autocutout.pik.SucActivity;
import com.welsatra.photo.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SmoothSaveResultTest {
    static final Uri PHOTO = Uri.parse("content://photos/1");
    /**
     * Robolectric gives each test a new application, so these preferences start empty in every
     * test.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /** A 20 x 20 cut-out: the left half opaque red, the right half erased. */
    static Bitmap cutOut() {
        // A new ARGB_8888 bitmap is fully transparent, so only columns 0 to 9 need painting.
        // Column 9 is the last opaque column and column 10 the first clear one.
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 20; y++) for (int x = 0; x < 10; x++) bitmap.setPixel(x, y, Color.RED);
        return bitmap;
    }

    /**
     * The device's media provider as a legacy app (targetSdk 22) finds it: it takes the _data
     * column, which Robolectric's own fake refuses.
     */
    public static class LegacyMediaProvider extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Reports the insert as row 1. The test reads the inserted values back from the shadow
         * resolver's record of insert statements.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    SmoActivity smooth() {
        // Stores the cut-out under erased.bitmapbytes, where the test expects SmoActivity to find
        // its input.
        BitmapFiles.saveBytes(RuntimeEnvironment.getApplication(), "erased.bitmapbytes", BitmapFiles.bitmapToBytes(cutOut()));
        SmoActivity activity = Robolectric.buildActivity(SmoActivity.class, new Intent().setData(PHOTO)).setup().get();
        // The bitmap loads off the main thread, so the looper is pumped until the view has it. The
        // 600 ms idle then lets pending animations and delayed messages run.
        waitFor(() -> activity.eraserView.getBitmap() != null);
        idleFor(600);
        return activity;
    }

    void level(SmoActivity activity, int level) {
        SeekBar bar = activity.findViewById(R.id.smoothSeekBar);
        // Calling setProgress from code reaches onProgressChanged but never onStopTrackingTouch,
        // so the test calls the stop callback itself, as lifting a finger would.
        bar.setProgress(level);
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
    }

    @Test
    public void smoothsTheCutEdgeAtTheChosenLevel() {
        SmoActivity activity = smooth();
        assertTrue(activity.findViewById(R.id.done).isClickable());
        // Before any level is chosen, the view shows the result bitmap and the edge pixel is still
        // fully opaque.
        assertEquals(activity.resultBitmap, activity.eraserView.getBitmap());
        assertEquals(255, Color.alpha(activity.resultBitmap.getPixel(9, 10)));

        level(activity, 3);
        // Smoothing runs in the background, so the loop waits until the edge pixel at column 9
        // starts to fade.
        waitFor(() -> Color.alpha(activity.resultBitmap.getPixel(9, 10)) < 255);
        int three = Color.alpha(activity.resultBitmap.getPixel(9, 10));
        // 4 · 255 / 7 is 145, with ±17 allowed. This matches a window of 3 columns on either side
        // of column 9: columns 6 to 12, of which the four from 6 to 9 are opaque.
        assertEquals(4 * 255 / 7, three, 17);
        // Column 2 lies more than 3 columns from the edge and stays opaque, and column 10 on the
        // erased side stays clear.
        assertEquals(255, Color.alpha(activity.resultBitmap.getPixel(2, 10)));
        assertEquals(0, Color.alpha(activity.resultBitmap.getPixel(10, 10)));
        // Forcing alpha to 0xFF compares only the colour, so the edge fades but stays red.
        assertEquals(Color.RED, activity.resultBitmap.getPixel(9, 10) | 0xFF000000);

        level(activity, 6);
        // A higher level fades the edge pixel further than level 3 did.
        waitFor(() -> Color.alpha(activity.resultBitmap.getPixel(9, 10)) < three);
        level(activity, 0);
        // Level 0 brings the edge back to 255, so each level is worked from the loaded cut-out and
        // not from the last result.
        waitFor(() -> Color.alpha(activity.resultBitmap.getPixel(9, 10)) == 255);

        // Back leads to the erasing screen with the same photo uri.
        activity.findViewById(R.id.back).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EsterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PHOTO, next.getData());
    }

    @Test
    public void doneSavesAPngAndOpensTheResult() {
        // Registered under the media store's authority, this provider takes the app's insert in
        // place of Robolectric's default.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new LegacyMediaProvider());
        SmoActivity activity = smooth();
        activity.findViewById(R.id.done).performClick();
        waitFor(activity::isFinishing);
        // The loading dialog's maximum, 20 · 20 · 2 / 2 = 400, equals the cut-out's pixel count.
        LoadingDialog dialog = (LoadingDialog) ShadowDialog.getLatestDialog();
        assertEquals(20 * 20 * 2 / 2, dialog.progressBar.getMax());

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SucActivity.class.getName(), next.getComponent().getClassName());
        File saved = new File(next.getDataString());
        // The PNG lands in the public Pictures folder, in a subfolder named by save_directory.
        assertEquals(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                activity.getString(R.string.save_directory)), saved.getParentFile());
        Bitmap png = BitmapFactory.decodeFile(saved.getPath());
        // The PNG keeps transparency: (0, 0) is opaque red, and (19, 0) on the erased half has
        // alpha 0.
        assertEquals(Color.RED, png.getPixel(0, 0));
        assertEquals(0, Color.alpha(png.getPixel(19, 0)));

        ShadowContentResolver.InsertStatement insert = shadowOf(activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        // The media store row points at the saved file through its DATA column.
        assertEquals(saved.getPath(), insert.getContentValues().getAsString(MediaStore.Images.ImageColumns.DATA));
        // Each save adds one to the count that the rating prompt reads.
        assertEquals(1, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", 0));
    }

    SucActivity result() throws Exception {
        File file = pngFile(cutOut());
        // The data is the bare file path rather than a file uri, the same form the save step
        // passes on.
        SucActivity activity = Robolectric.buildActivity(SucActivity.class, new Intent().setData(Uri.parse(file.getPath()))).setup().get();
        waitFor(() -> activity.eraserView.getBitmap() != null);
        return activity;
    }

    @Test
    public void resultShowsTheSavedFileAndLeadsHome() throws Exception {
        SucActivity activity = result();
        assertEquals(20, activity.eraserView.getBitmap().getWidth());
        idleFor(600);
        // After 600 ms the view is fully opaque, and with a save count of 0 no rating dialog
        // appears.
        assertEquals(1f, activity.eraserView.getAlpha(), 0);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Both the back key and the done button lead to MainActivity, and back also finishes this
        // screen.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        activity = result();
        activity.findViewById(R.id.done).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    AlertDialog ratingAfter(int saves) throws Exception {
        // apply() updates the in-memory preferences at once, so the screen opened next reads the
        // new count. The reset stops a dialog from an earlier call being returned.
        prefs.edit().putInt("KEY_OF_RATING_EVENT_COUNT", saves).apply();
        ShadowAlertDialog.reset();
        result();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void ratingPromptRatesAfterFourSaves() throws Exception {
        AlertDialog dialog = ratingAfter(4);
        // With four saves, the prompt appears.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.rating_title), shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        // Rating marks the prompt done and opens the store through a market uri.
        assertTrue(prefs.getBoolean("KEY_OF_RATING_IS_DONE", false));
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=com.welsatra.photo.cutout", market.getDataString());
        // Once the app has been rated, no prompt comes even at nine saves.
        assertNull(ratingAfter(9));
    }

    @Test
    public void ratingFallsBackToTheWebWithoutAMarket() throws Exception {
        String web = "https://play.google.com/store/apps/details?id=com.welsatra.photo.cutout";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        // Only the web link resolves to an activity. With checkActivities on, starting the market
        // intent throws, and the app opens the web link instead.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ratingAfter(4).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals(web, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
    }

    @Test
    public void ratingPromptLaterCancelAndNo() throws Exception {
        // Three saves are too few for a prompt.
        assertNull(ratingAfter(3));
        ratingAfter(5).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idleFor(0);
        // Choosing later and cancelling both reset the count to 0.
        assertEquals(0, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", -1));
        ratingAfter(4).cancel();
        idleFor(0);
        assertEquals(0, prefs.getInt("KEY_OF_RATING_EVENT_COUNT", -1));
        ratingAfter(4).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleFor(0);
        // Choosing no records a refusal without marking the prompt done, and after that eight
        // saves bring no prompt.
        assertTrue(prefs.getBoolean("KEY_OF_RATING_IS_DENIED", false));
        assertFalse(prefs.getBoolean("KEY_OF_RATING_IS_DONE", false));
        assertNull(ratingAfter(8));
    }
}
