/*
 * Static helpers for the Android side: reading the platform HTTP user agent and placing plain text
 * on the system clipboard.
 */
package com.ixtator.manager;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class Utility {
    public static String getUserAgentString() {
        return System.getProperty("http.agent");
    }

    public static void copyTextToClipboard(Object context, String textToCopy) {
        // The context must be an Activity instance, since the cast fails for anything else.
        ClipboardManager cm = (ClipboardManager) ((Activity)context).getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("", textToCopy);
        cm.setPrimaryClip(clip);
    }
}
