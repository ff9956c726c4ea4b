/*
 * Drives the home screen and the crop screen under Robolectric and checks the intents they start.
 * The home tests click buttons and read the started intents and shortcuts back from shadows. The
 * crop tests open CoutActivity on a two-coloured PNG from TestSupport, drag a stroke over its
 * EraserView in image coordinates and press done. handedOn then waits for the screen to finish and
 * decodes the cropped picture it left for EsterActivity.
 */
package com.welsatra.autocutout;

import static com.welsatra.autocutout.TestSupport.LEFT;
import static com.welsatra.autocutout.TestSupport.RIGHT;
import static com.welsatra.autocutout.TestSupport.halves;
import static com.welsatra.autocutout.TestSupport.pngFile;
import static com.welsatra.autocutout.TestSupport.stroke;
import static com.welsatra.autocutout.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.welsatra.autocutout.eraser.EraserView;
import com.welsatra.autocutout.pik.CoutActivity;
import com.welsatra.autocutout.pik.EsterActivity;
import com.welsatra.autocutout.pik.MainActivity;
import com.welsatra.autocutout.ut.io.AppUtils;
import com.welsatra.photo.cutout.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class HomeAndCropTest {
    @Test
    public void pickedPhotoOpensTheCropScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.pick).performClick();
        // The pick button starts a chooser for a result, and its wrapped EXTRA_INTENT is the
        // actual GET_CONTENT request.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent pick = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        Uri photo = Uri.parse("content://photos/7");
        // receiveResult matches the chooser intent to its request code and delivers the photo uri
        // to the activity, as if the user had picked it.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(CoutActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(photo, next.getData());
    }

    @Test
    public void sharesTheStoreLinkAndMakesTheShortcutOnce() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=com.welsatra.photo.cutout"));

        ShortcutManager shortcuts = activity.getSystemService(ShortcutManager.class);
        // The first launch has already pinned one shortcut, whose id is the app name.
        assertEquals(activity.getString(R.string.app_name), shortcuts.getPinnedShortcuts().get(0).getId());
        // Were it made again, it would stay a dynamic shortcut now.
        shadowOf(shortcuts).setIsRequestPinShortcutSupported(false);
        // A second launch with pinning unavailable adds no dynamic shortcut either, so the
        // shortcut is requested only on the first launch.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(0, shortcuts.getDynamicShortcuts().size());
    }

    CoutActivity crop(Uri photo) {
        return Robolectric.buildActivity(CoutActivity.class, new Intent().setData(photo)).setup().get();
    }

    /**
     * Waits for the crop screen to finish and checks that it opened EsterActivity with the same
     * uri. It then decodes the cropped picture from the bytes AppUtils holds, not from the intent.
     */
    Bitmap handedOn(CoutActivity activity) {
        waitFor(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(EsterActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(activity.imageUri, next.getData());
        byte[] bytes = AppUtils.getImageBytes();
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    @Test
    public void marksTheRectangleToKeep() throws Exception {
        // In this 40 × 40 picture, columns 0 to 19 are LEFT and columns 20 to 39 are RIGHT.
        CoutActivity activity = crop(Uri.fromFile(pngFile(halves(40, 40))));
        // The stroke's corners span 10.5 to 30.5 across and 5.5 to 25.5 down, which is a 20 × 20
        // box.
        stroke((EraserView) activity.findViewById(R.id.cropImageView), 10.5, 5.5, 20, 15, 30.5, 25.5);
        activity.findViewById(R.id.done).performClick();
        Bitmap cropped = handedOn(activity);
        assertEquals(20, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // Crop column 9 is picture column 19, the last LEFT one, and crop column 10 is picture
        // column 20, the first RIGHT one. So the kept box starts at picture column 10.
        assertEquals(LEFT, cropped.getPixel(9, 0));
        assertEquals(RIGHT, cropped.getPixel(10, 19));
    }

    @Test
    public void keepsTheWholePhotoWhenNothingIsMarkedAndClipsToIt() throws Exception {
        CoutActivity activity = crop(Uri.fromFile(pngFile(halves(40, 30))));
        activity.findViewById(R.id.done).performClick();
        assertEquals(40, handedOn(activity).getWidth());

        activity = crop(Uri.fromFile(pngFile(halves(40, 30))));
        // This stroke runs from (30.5, 20.5) past the edge of the 40 × 30 picture to (60, 50).
        // Clipped to the picture, the box covers columns 30 to 39 and rows 20 to 29, hence 10 ×
        // 10.
        stroke((EraserView) activity.findViewById(R.id.cropImageView), 30.5, 20.5, 60, 50);
        activity.findViewById(R.id.done).performClick();
        Bitmap cropped = handedOn(activity);
        assertEquals(10, cropped.getWidth());
        assertEquals(10, cropped.getHeight());
    }

    @Test
    public void unreadablePhotoReturnsHomeWithAnError() {
        // No file exists at this path, so loading fails; the screen shows the pic_error toast and
        // goes back to MainActivity.
        CoutActivity activity = crop(Uri.fromFile(new File("/nonexistent/photo.png")));
        waitFor(activity::isFinishing);
        assertEquals(activity.getString(R.string.pic_error), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
