/*
 * Tests the dashboard against the server on a shifted clock. It covers points, draw times and
 * countdown, submitting both sides, clearing, the video offer, logout, the update dialog and the
 * offline error. Service sets the phone to about 12:10, so the next draw is 12:15. Service.later
 * moves only the server clock forward, so a dashboard built afterwards sees the following draw.
 * Each test starts its own server.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;

import androidx.test.platform.app.InstrumentationRegistry;

import java.time.Duration;

import nsl.tb.com.mymind.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The start of the message a new player's dashboard shows when it opens.
     */
    private static final String NOT_PLAYED = "आपने प्वाइंट नहीं खेले हैं";

    @Before
    public void startService() {
        Service.start();
    }

    @After
    public void defaultVersion() {
        // System properties last for the whole run, so this one is removed after every test,
        // including failed ones, to keep it from reaching other tests.
        System.clearProperty("lottery.requiredVersion");
    }

    @Test
    public void dashboardShowsPointsDrawTimesCountdownAndThePlayedResult() {
        MainActivity main = Service.dashboard();
        assertEquals("Points: 100", Service.text(main, R.id.tv_points));
        assertEquals("Next Draw: 12:15 PM", Service.text(main, R.id.tv_next_dr));
        assertTrue(Service.text(main, R.id.tv_win_time).endsWith("12:00 PM"));
        // The phone clock starts at about 12:10, and any minute up to 12:14 is accepted.
        assertTrue(Service.text(main, R.id.tv_current_time).matches(".* 12:1[0-4] PM"));
        int left = Service.countdownSeconds(main);
        assertTrue("countdown " + left, left > 0 && left <= 300);
        assertTrue(Service.shownMessage().startsWith(NOT_PLAYED));

        Service.stake(main, R.id.ll_a, 3).setText("5");
        main.findViewById(R.id.btn_submit).performClick();
        // A played ticket empties its field, and that marks the reply as handled.
        Service.await("the ticket", () -> Service.stake(main, R.id.ll_a, 3).length() == 0);
        // Moves the server 15 minutes on, past the 12:15 draw; the phone clock stays where it is.
        Service.later(Duration.ofMinutes(15));
        MainActivity after = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A new dashboard shows the draw after 12:15 and the winning two-digit number.
        Service.await("the next dashboard", () -> Service.text(after, R.id.tv_next_dr).equals("Next Draw: 12:30 PM"));
        assertEquals(View.VISIBLE, after.findViewById(R.id.tv_win).getVisibility());
        assertTrue(Service.text(after, R.id.tv_win).matches("\\d\\d"));
    }

    @Test
    public void aNewerRequiredVersionOpensTheUpdateDialog() {
        // Set before Service.start runs again, so the server in use is created after the property
        // is in place.
        System.setProperty("lottery.requiredVersion", "2.0");
        Service.start();
        Service.await("the login", Service.login("Asha", "9800000001", "secret")::isFinishing);
        Robolectric.buildActivity(MainActivity.class).setup();
        Service.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Version Update".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
    }

    @Test
    public void anUnreachableServiceShowsANetworkError() {
        Service.await("the login", Service.login("Asha", "9800000001", "secret")::isFinishing);
        // With the server stopped, requests through the proxy port are refused.
        Service.stop();
        Robolectric.buildActivity(MainActivity.class).setup();
        Service.awaitMessage("Network Error");
    }

    @Test
    public void submitPlaysBothSidesAndLowersTheBalance() {
        MainActivity main = Service.dashboard();
        main.findViewById(R.id.btn_submit).performClick();
        // Submitting with no stake at all shows this message.
        Service.awaitMessage("खेल खेलने के लिए कृपया कुछ नंबर दर्ज करें।");

        Service.stake(main, R.id.ll_a, 0).setText("5");
        Service.stake(main, R.id.ll_a, 9).setText("10");
        Service.stake(main, R.id.ll_b, 4).setText("86");
        main.findViewById(R.id.btn_submit).performClick();
        // 5 + 10 + 86 = 101 exceeds the 100 points, so this message appears and nothing is played.
        Service.awaitMessage("आपके पास पर्याप्त अंक नहीं हैं। अधिक अंक प्राप्त करने के लिए कृपया ऑफ़र पर क्लिक करें।");

        Service.stake(main, R.id.ll_b, 4).setText("7");
        main.findViewById(R.id.btn_submit).performClick();
        // With 7 instead of 86 the stakes total 22, leaving 100 - 22 = 78 both on screen and in
        // preferences.
        Service.awaitMessage("Your 22 points are played in the draw at 12:15.");
        assertEquals("Points: 78", Service.text(main, R.id.tv_points));
        assertEquals(78, CommonUtil.getSharedPref(main).getLong("points", 0));
        // A played ticket clears the fields.
        assertEquals(0, Service.stake(main, R.id.ll_a, 9).length());
    }

    @Test
    public void clearEmptiesAllTwentyFields() {
        MainActivity main = Service.dashboard();
        for (int digit = 0; digit < 10; digit++) {
            Service.stake(main, R.id.ll_a, digit).setText("1");
            Service.stake(main, R.id.ll_b, digit).setText("2");
        }
        main.findViewById(R.id.btn_clear).performClick();
        for (int digit = 0; digit < 10; digit++) {
            // The two sides' lengths are summed, so zero means both fields are empty.
            assertEquals(0, Service.stake(main, R.id.ll_a, digit).length() + Service.stake(main, R.id.ll_b, digit).length());
        }
    }

    @Test
    public void offerAddsTenPointsOnceTheVideoHasPlayedShownWhenTheDashboardResumes() {
        MainActivity main = Service.dashboard();
        main.findViewById(R.id.btn_earn).performClick();
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The balance must stay unchanged for 29 seconds of looper time; the await that follows
        // allows up to 10 seconds more for the reward.
        Service.pass(Duration.ofSeconds(29));
        assertEquals("no points while the video plays", 100, CommonUtil.getSharedPref(main).getLong("points", 0));
        Service.await("the reward", () -> CommonUtil.getSharedPref(main).getLong("points", 0) == 110);
        // Pausing and resuming the dashboard is what refreshes the points text.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(main);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(main);
        assertEquals("Points: 110", Service.text(main, R.id.tv_points));
    }

    @Test
    public void offerWithNoNetworkSaysSo() {
        MainActivity main = Service.dashboard();
        ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the app counts as offline before any request is made.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        main.findViewById(R.id.btn_earn).performClick();
        Service.awaitMessage("You are not connected to the network. Please try later");
    }

    @Test
    public void logoutForgetsTheUserAndOpensLogin() {
        MainActivity main = Service.dashboard();
        main.findViewById(R.id.btn_logout).performClick();
        assertFalse(CommonUtil.getSharedPref(main).contains("user"));
        assertTrue(main.isFinishing());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logoutStopsPollingForTheResult() {
        MainActivity main = Service.dashboard();
        // Idles one second past the countdown so the draw time passes and the result poll runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Service.countdownSeconds(main) + 1));
        Service.await("the first poll's reply", () -> main.findViewById(R.id.tv_win).getVisibility() == View.VISIBLE);
        main.findViewById(R.id.btn_logout).performClick();
        // The destroyed dashboard gets 50 more seconds of looper time; any poll reply that still
        // stores points fails the assertion below.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(main);
        Service.pass(Duration.ofSeconds(50));
        assertFalse("a poll's reply stored points after logout", CommonUtil.getSharedPref(main).contains("points"));
    }
}
