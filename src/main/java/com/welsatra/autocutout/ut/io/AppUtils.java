/*
 * Static helpers that share and rate the app, open a help page, hold a byte array in memory and
 * add a home-screen shortcut once. Shortcut creation uses the pinned-shortcut API on Android 8.0
 * and newer and a launcher broadcast on older versions. Both paths set a flag in the "Shortcut"
 * preferences, so createShortcut does nothing on later calls. Store links are built from the
 * application's package name.
 */
package com.welsatra.autocutout.ut.io;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.support.annotation.RequiresApi;

import com.welsatra.photo.cutout.R;

import java.util.Arrays;

public class AppUtils {
    /**
     * One process-wide slot; setImageBytes stores the given reference as is, and getImageBytes
     * returns it, or null before any set.
     */
    private static byte[] imageBytes;
    /**
     * Preference key for the created-shortcut flag.
     */
    private static String shortcutKey = "adds";

    public static void shareApp(Context context) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, getStoreUrl(context));
        context.startActivity(Intent.createChooser(intent, "Share"));
    }

    public static void createShortcut(Context context, Class<? extends Activity> cls, String str) {
        // The flag is checked only here, so once either path has set it, no shortcut is made
        // again.
        if (!isShortcutCreated(context)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                createPinnedShortcut(context, cls, str);
            } else {
                createLegacyShortcut(context, cls, str);
            }
        }
    }

    public static void setImageBytes(byte[] bytes) {
        imageBytes = bytes;
    }

    public static byte[] getImageBytes() {
        return imageBytes;
    }

    public static void rateApp(Context context) {
        try {
            // The market scheme is handled by an installed store app; when no activity handles it,
            // the https store page is opened instead.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageId(context))));
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl(context))));
        }
    }

    private static void createLegacyShortcut(Context context, Class<? extends Activity> cls, String str) {
        Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // Asks the launcher not to add a second icon if one with this name exists.
        intent.putExtra("duplicate", false);
        intent.putExtra("android.intent.extra.shortcut.NAME", str);
        intent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.setClass(context, cls);
        // The shortcut starts cls in a new task and clears any activities already in that task.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("android.intent.extra.shortcut.INTENT", launchIntent);
        context.sendBroadcast(intent);
        markShortcutCreated(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static void createPinnedShortcut(Context context, Class<? extends Activity> cls, String str) {
        ShortcutManager shortcutManager = context.getSystemService(ShortcutManager.class);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, cls);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The label doubles as the shortcut id, so calls with the same label reuse one id.
        ShortcutInfo shortcut = new ShortcutInfo.Builder(context, str).setShortLabel(str).setLongLabel(str).setIcon(Icon.createWithResource(context, R.mipmap.ic_launcher_round)).setIntent(intent).setActivity(intent.getComponent()).build();
        // Replaces all of the app's dynamic shortcuts with this single one.
        shortcutManager.setDynamicShortcuts(Arrays.asList(shortcut));
        // Pinning is requested only where the launcher supports it; the flag is set on either
        // branch.
        if (shortcutManager.isRequestPinShortcutSupported()) {
            shortcutManager.requestPinShortcut(shortcut, null);
        }
        markShortcutCreated(context);
    }

    public static void openHowToUse(Context context) {
        Uri uri = Uri.parse("http://www.tutorial-site.example/howtouse");
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    private static String getStoreUrl(Context context) {
        return "https://play.google.com/store/apps/details?id=" + getPackageId(context);
    }

    private static String getPackageId(Context context) {
        return context.getApplicationInfo().packageName;
    }

    private static void markShortcutCreated(Context context) {
        SharedPreferences.Editor edit = context.getSharedPreferences("Shortcut", Context.MODE_PRIVATE).edit();
        edit.putBoolean(shortcutKey, true);
        // apply writes to disk asynchronously, but isShortcutCreated sees the new value at once.
        edit.apply();
    }

    private static boolean isShortcutCreated(Context context) {
        return context.getSharedPreferences("Shortcut", Context.MODE_PRIVATE).getBoolean(shortcutKey, false);
    }
}
