/*
 * Checks two Utility helpers under Robolectric: the user agent string must equal the http.agent
 * system property, and copied text must become the first item of the primary clip.
 */
package com.ixtator.manager;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilityTest {
    @Test
    public void userAgentIsTheHttpAgentProperty() {
        System.setProperty("http.agent", "Dalvik/2.1.0");
        assertEquals("Dalvik/2.1.0", Utility.getUserAgentString());
    }

    @Test
    public void copiedTextIsThePrimaryClip() {
        // A set-up activity supplies the Context whose clipboard service the helper writes to and
        // the test reads back.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Utility.copyTextToClipboard(activity, "copy me");
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("copy me", cm.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
