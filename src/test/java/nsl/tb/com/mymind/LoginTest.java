/*
 * Tests LoginActivity against a new LotteryServer for each test. It covers registration storing
 * the user and going on through Instruction, the field checks, a refused password, skipping login
 * when a user is stored, and the message for a server error status. Results are read from started
 * intents, the shared preferences and the dialogs that Service watches.
 */
package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;

import com.google.gson.JsonElement;

import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Response;
import retrofit2.mock.Calls;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startService() {
        Service.start();
    }

    @Test
    public void registersStoresTheUserAndGoesOnThroughInstruction() throws Exception {
        LoginActivity login = Service.login("Asha", "9800000001", "secret");

        // The activity finishes once the login reply has been handled, so finishing is what the
        // test waits for.
        Service.await("the login reply", login::isFinishing);
        assertEquals(Instruction.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        SharedPreferences stored = CommonUtil.getSharedPref(login);
        JSONObject user = new JSONObject(stored.getString("user", "{}"));
        assertEquals("9800000001", user.getString("phone"));
        assertTrue(user.getInt("id") > 0);
        // A new account is stored with 100 points.
        assertEquals(100, stored.getLong("points", 0));

        Instruction instruction = Robolectric.buildActivity(Instruction.class).setup().get();
        instruction.findViewById(R.id.btn_next).performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(instruction).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachMissingFieldHasItsMessageAndAWrongPasswordIsRefused() {
        // A blank name, a nine-digit phone number and a blank password each stop at their own
        // message; the other two fields are valid in each case.
        Service.login(" ", "9800000001", "secret");
        Service.awaitMessage("Please enter your name.");
        Service.login("Asha", "980000000", "secret");
        Service.awaitMessage("Please enter your phone no.");
        Service.login("Asha", "9800000001", " ");
        Service.awaitMessage("Please enter your password.");

        LoginActivity registered = Service.login("Asha", "9800000001", "secret");
        Service.await("the registration", registered::isFinishing);
        // The stored user is removed; otherwise the next LoginActivity would go straight to the
        // dashboard, as the next test shows, and the password would never be tried.
        CommonUtil.getSharedPref(registered).edit().clear().commit();
        LoginActivity wrong = Service.login("Asha", "9800000001", "guess");
        Service.awaitMessage("Wrong password for this phone no.");
        // A refused login keeps the screen open.
        assertFalse(wrong.isFinishing());
    }

    @Test
    public void aStoredUserOpensTheDashboardStraightAway() {
        Service.await("the registration", Service.login("Asha", "9800000001", "secret")::isFinishing);
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With a user stored, setup alone finishes the screen and starts MainActivity, with no
        // click needed.
        assertTrue(again.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aServerErrorStatusSaysTheServerCannotBeReached() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A Retrofit mock call hands Controller an HTTP 503 reply with an empty body, without
        // touching the network.
        new Controller(login).start(Calls.response(Response.<JsonElement>error(503, ResponseBody.create(null, ""))), login, 1, true);
        Service.awaitMessage("Unable to connect to the server. Please try later.");
    }
}
