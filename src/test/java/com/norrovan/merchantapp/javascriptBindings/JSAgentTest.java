/*
 * Drives MainActivity through the JSAgent bound as jsAgent, the way page JavaScript would, and
 * through the admin menu that three quick taps on the page open. tapThreeTimes returns the menu's
 * items, or null if no menu opened. choose picks an item and answers its password prompt. The
 * tests cover enabling the advanced or basic menu, protected items that fall back to asking the
 * page, debug mode, quit, named commands, brightness, reload and sounds.
 */
package com.norrovan.merchantapp.javascriptBindings;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.EditText;

import com.norrovan.merchantapp.Host;
import com.norrovan.merchantapp.MainActivity;
import com.norrovan.merchantapp.R;
import com.norrovan.merchantapp.SoundManager;
import com.norrovan.merchantapp.TMWebConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class JSAgentTest {

    private MainActivity main;
    private WebView page;
    private JSAgent agent;

    @Before
    public void start() {
        main = Host.startMain(null);
        page = main.findViewById(R.id.tapmangoweb);
        agent = (JSAgent) shadowOf(page).getJavascriptInterface("jsAgent");
    }

    @After
    public void stopDebug() {
        // The debug flag is static and a test turns it on; resetting it keeps later tests on the
        // normal environment URL.
        TMWebConfig.DEBUG = false;
    }

    private CharSequence[] tapThreeTimes() {
        for (int i = 0; i < 3; i++) {
            // Three ACTION_UP events at time 0 make the triple tap that opens the admin menu.
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        }
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        // The menu is taken before the 500 ms idle, which lets delayed tap handling finish; with
        // no dialog shown, null is returned.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return menu == null ? null : shadowOf(menu).getItems();
    }

    private void choose(int item, String password) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // Clicking a protected item opens a password prompt, which becomes the latest dialog; its
        // view is the EditText the password is typed into.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(ask).getView()).setText(password);
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePageEnablesTheAdvancedOrTheBasicAdminMenu() {
        // Until the page enables it, three taps open no menu.
        assertNull(tapThreeTimes());

        agent.enableAdminMenu(true);
        CharSequence[] advanced = tapThreeTimes();
        // The advanced menu has 7 items, with the password-protected admin entry at index 2; the
        // basic menu has 5 items, ending in Quit.
        assertEquals(7, advanced.length);
        assertEquals("Admin Menu - Password", advanced[2].toString());

        agent.useBasicAdminMenu();
        CharSequence[] basic = tapThreeTimes();
        assertEquals(5, basic.length);
        assertEquals("Quit", basic[4].toString());
    }

    @Test
    public void aProtectedItemRunsWithThePasswordOrAsksThePage() {
        ShadowWebView shadowPage = shadowOf(page);
        agent.enableAdminMenu(true);
        tapThreeTimes();
        choose(2, "999999");
        // The built-in password runs the item at once and loads showAdminMenu.
        assertEquals("javascript:showAdminMenu()", shadowPage.getLastLoadedUrl());

        tapThreeTimes();
        choose(2, "O'k\\\n");
        // Any other text goes to the page to check, as an escaped JavaScript string: the backslash
        // becomes \\, the newline becomes \n, and the single quote is left as is.
        assertEquals("session.getAdminUserByPassword(\"O'k\\\\\\n\")", shadowPage.getLastEvaluatedJavascript());
        // The page approves by calling doCommand with UNKNOWN, which runs the command held while
        // waiting.
        agent.doCommand("UNKNOWN", null);
        assertEquals("javascript:showAdminMenu()", shadowPage.getLastLoadedUrl());
    }

    @Test
    public void debugNeedsThePasswordAndStopDebugDoesNot() {
        agent.enableAdminMenu(true);
        tapThreeTimes();
        choose(4, "999999");
        // Item 4 with the password turns on debug and reloads the page from the debug environment
        // URL.
        assertEquals(TMWebConfig.getEnvUrl() + Host.ANDROID_ID, shadowOf(page).getLastLoadedUrl());
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("https://qa2."));

        // While debugging, item 4 reads Stop Debug and runs without a password, reloading the page
        // from the production URL.
        assertEquals("Stop Debug", tapThreeTimes()[4].toString());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        assertEquals("https://app.merchant.example/" + Host.ANDROID_ID, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void quitStopsLockTaskAndFinishes() {
        agent.enableAdminMenu(true);
        tapThreeTimes();
        // Item 6 is Quit; with the password it leaves lock task mode and finishes the activity.
        choose(6, "999999");

        ActivityManager am = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        assertEquals(ActivityManager.LOCK_TASK_MODE_NONE, am.getLockTaskModeState());
        assertTrue(main.isFinishing());
    }

    @Test
    public void commandsByNameBrightnessAndReload() {
        // Commands are named by their enum constants; ABOUT shows the app version in a toast.
        agent.doCommand("ABOUT", null);
        assertEquals("Version: 1.0", ShadowToast.getTextOfLatestToast());

        agent.setScreenBrightness(0.25f);
        assertEquals(0.25f, main.getWindow().getAttributes().screenBrightness, 0);
        // Setting the brightness also leaves the window in full screen.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The page is moved elsewhere first, so the reload can be seen going back to the start URL
        // after its delayed work runs within 300 ms.
        page.loadUrl("javascript:elsewhere()");
        agent.reload();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(TMWebConfig.getEnvUrl() + Host.ANDROID_ID, shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void soundsPlayByNameAndTheNotificationRestoresTheVolume() throws Exception {
        // The SoundManager is private to the agent, so it is read by reflection to reach its
        // players.
        Field field = JSAgent.class.getDeclaredField("_soundManager");
        field.setAccessible(true);
        SoundManager sounds = (SoundManager) field.get(agent);
        agent.playSound("ding");
        assertTrue(shadowOf(sounds.mShortPlayer).wasResourcePlayed(R.raw.dingling));

        AudioManager audio = (AudioManager) main.getSystemService(Context.AUDIO_SERVICE);
        // Starting from volume 3, the notification raises music to maximum. The player completes
        // within the 400 ms idle, since the host gives all media a 300 ms duration, and the volume
        // then goes back to 3.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 3, 0);
        agent.playNotification();
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
