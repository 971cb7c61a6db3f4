/*
 * Hands a view intent for a store page to the system. It does nothing without a context, and it
 * logs instead of throwing when the intent fails.
 */
package app.platform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import app.asset.PlatformUtility;

/**
 * Opens web pages outside the game.
 */
public class Browser {
    /** The store page of the app with the given package name. */
    public static void openAppPage(String packageName) {
        Context context = PlatformUtility.getInstance().getContext();
        if (context == null)
            return;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            // Android requires a new task to start an activity from a context that is not itself
            // an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            // For example, when no installed app handles the intent, the error is only logged.
            PlatformUtility.log2("cannot open the app page: " + e);
        }
    }
}
