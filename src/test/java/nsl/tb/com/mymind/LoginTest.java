package nsl.tb.com.mymind;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import nsl.tb.com.mymind.util.CommonUtil;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void startService() {
        Service.start();
    }

    @Test
    public void registersStoresTheUserAndOpensInstruction() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_name)).setText("Asha");
        ((EditText) login.findViewById(R.id.email)).setText("9800000001");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.email_sign_in_button).performClick();

        Service.await("the login reply", login::isFinishing);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(Instruction.class.getName(), next.getComponent().getClassName());
        SharedPreferences stored = CommonUtil.getSharedPref(login);
        JSONObject user = new JSONObject(stored.getString("user", "{}"));
        assertEquals("9800000001", user.getString("phone"));
        assertTrue(user.getInt("id") > 0);
        assertEquals(100, stored.getLong("points", 0));
    }
}
