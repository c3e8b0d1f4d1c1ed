/*
 * Signs a user in or registers them from name, phone number and password, posting the fields as
 * JSON through Controller's loginOrRegister call. Input is checked locally first, in the order
 * name, phone, password, and only the first failure is shown. A 200 reply stores the user JSON and
 * its points in shared preferences, which the other screens read back, and then opens Instruction.
 * When a stored user already exists, onCreate moves straight to MainActivity.
 */
package nsl.tb.com.mymind;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonElement;

import nsl.tb.com.mymind.rest.AsyncTaskCompleteListener;
import nsl.tb.com.mymind.rest.Controller;
import nsl.tb.com.mymind.util.CommonUtil;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;

/**
 * A login screen that offers login via name, phone number and password.
 */
public class LoginActivity extends AppCompatActivity implements AsyncTaskCompleteListener<String> {

    private static final int REQUEST_READ_CONTACTS = 0;
    /**
     * Request code passed to Controller.start and returned as fromCalling.
     */
    private static final int LOGIN = 1;
    // UI references.
    private EditText name;
    private EditText phoneNo;
    private EditText mPasswordView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        getSupportActionBar().hide();
        // Set up the login form.
        name = findViewById(R.id.et_name);
        phoneNo = findViewById(R.id.email);

        mPasswordView = findViewById(R.id.password);
        mPasswordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL is also reported for the Enter key of a hardware keyboard, so that key
                // submits as well as the soft keyboard's Done action.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        Button mEmailSignInButton = findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptLogin();
            }
        });

        // Skip the login form when a user is already stored
        if (CommonUtil.getSharedPref(this).contains("user")) {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            // finish removes the login screen so Back from MainActivity does not return to it.
            finish();
        }
    }


    /**
     * Validation uses trimmed text, but the JSON sends the fields as typed, untrimmed.
     */
    private void attemptLogin() {

        if (name.getText().toString().trim().length() == 0) {

            CommonUtil.showOkDialog(this, "", "Please enter your name.");

        } else if (!isPhoneValid(phoneNo.getText().toString().trim())) {
            CommonUtil.showOkDialog(this, "", "Please enter your phone no.");

        } else if (!isPasswordValid(mPasswordView.getText().toString().trim())) {
            CommonUtil.showOkDialog(this, "", "Please enter your password.");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", this.name.getText().toString());
                jsonObject.put("phone", phoneNo.getText().toString());
                jsonObject.put("password", mPasswordView.getText().toString());
                Controller controller = new Controller(this);
                Call<JsonElement> call = controller.getGerritAPI().loginOrRegister(RequestBody.create(MediaType.parse("application/json"), jsonObject.toString()));
                controller.start(call, this, LOGIN, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    private boolean isPhoneValid(String phone) {
        // Only length is checked: any ten or more characters pass, so "12345 6789", ten characters
        // with the space, is accepted.
        return phone.length() >= 10;
    }

    private boolean isPasswordValid(String password) {
        // Any non-blank password passes, since the caller trims before this check.
        return password.length() > 0;
    }


    @Override
    public void onTaskComplete(String result, int fromCalling) {

    }

    @Override
    public void onTaskComplete(String result, int fromCalling, int status) {
        if (status == -1) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.getInt("status") == 200) {
                    // The user object is kept as its JSON text so other screens can rebuild a User
                    // with Gson; points go to a separate long key that DoubleActivity reads and
                    // overwrites.
                    CommonUtil.getSharedPref(this).edit().putString("user", jsonObject.getJSONObject("user").toString()).commit();
                    CommonUtil.getSharedPref(this).edit().putLong("points", jsonObject.getJSONObject("user").getLong("points")).commit();
                    // Instruction opens after every successful login, and finish keeps this screen
                    // off the back stack.
                    Intent intent = new Intent(this, Instruction.class);
                    startActivity(intent);
                    finish();
                } else {
                    // Non-200 replies show the server's "Message" field.
                    CommonUtil.showOkDialog(this, "", jsonObject.getString("Message"));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            CommonUtil.showOkDialog(this, "", result);
        }
    }
}
