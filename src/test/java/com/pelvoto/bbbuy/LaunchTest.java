/*
 * Drives the splash activity under Robolectric and checks what it does at launch. After a
 * two-second delay it opens the main screen with the home index as an extra and finishes. For a
 * saved user it sends a request whose text contains updateuserpush, and it drops a user that the
 * backend refuses. Without a network it shows a dialog that leads to the airplane-mode settings,
 * and it closes by itself if no one answers. Each test starts the activity through the shared
 * support class and moves the main looper forward with idleFor to reach the timed steps.
 */
package com.pelvoto.bbbuy;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.pelvoto.bbbuy.model.User;
import com.pelvoto.bbbuy.model.json.MobileIndex;
import com.pelvoto.bbbuy.ui.MainActivity;
import com.pelvoto.bbbuy.ui.WelcomActivity;
import com.pelvoto.bbbuy.utils.DataStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LaunchTest extends AppTestSupport {

    @Test
    public void splashOpensMainWithTheHomeIndexAfterTwoSeconds() {
        WelcomActivity welcome = start(WelcomActivity.class);
        assertNotNull(DataStore.getString(welcome, "RSA_DATA"));
        // 1900 ms is just short of the two-second delay, so nothing may be started yet. The next
        // 200 ms bring the clock to 2100 ms, which is past it.
        idleFor(1900);
        assertNull(nextStarted(welcome));

        idleFor(200);
        Intent main = nextStarted(welcome);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The index travels serialized in the intent. Its 4 banners and 10 deals must match the
        // data the splash loaded.
        MobileIndex index = (MobileIndex) main.getSerializableExtra("PARAMS_BOUTIQUE");
        assertEquals(4, index.getHuanDengs().size());
        assertEquals(10, index.getYouHuis().size());
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void pushRefreshKeepsAValidUserAndClearsOneTheBackendRefuses() {
        login("test", "123456");
        // Clearing what login recorded leaves only the requests sent by the splash start below.
        // The check on "Password" then applies to those requests alone.
        requested.clear();
        WelcomActivity welcome = start(WelcomActivity.class);
        User user = DataStore.getUser(welcome);
        assertEquals("test", user.getName());
        assertTrue(requested.toString().contains("updateuserpush"));
        assertFalse("the password stays out of the URL", requested.toString().contains("Password"));

        // Saving a password the backend rejects makes the next splash start delete the stored
        // user, so getUser returns null.
        user.setPassword("0000");
        DataStore.saveUser(welcome, user);
        start(WelcomActivity.class);
        assertNull("log in again", DataStore.getUser(welcome));
    }

    @Test
    public void withoutNetworkAskToOpenTheSettings() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network makes the splash treat the device as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        WelcomActivity welcome = start(WelcomActivity.class);

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("您的网络异常，请您稍后再试", ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());
        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS, nextStarted(welcome).getAction());

        // This second splash has a dialog that nobody answers. 2000 ms later it finishes on its
        // own, and destroying it must also dismiss its dialog.
        ActivityController<WelcomActivity> unanswered = Robolectric.buildActivity(WelcomActivity.class).setup();
        dialog = ShadowDialog.getLatestDialog();
        idleFor(2000);
        assertTrue(unanswered.get().isFinishing());
        unanswered.destroy();
        assertFalse("the dialog goes with the splash", dialog.isShowing());
    }
}
