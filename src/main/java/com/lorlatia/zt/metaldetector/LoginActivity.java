/*
 * Reads both fields on each button press and sends one login request per press. OnLoginReply
 * handles the answer, which is Base64 text of a UTF-8 JSON object. Only a status of ok goes
 * further, and then the steps run in order: make sure the application's DBHelper exists, replace
 * the stored user, save the valid field, set the result and finish. A reply that does not parse
 * leaves the screen open with a generic error toast.
 */
package com.lorlatia.zt.metaldetector;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lorlatia.methods.HttpPostRequest;
import com.lorlatia.zt.metaldetector.Database.DataBaseHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The login screen. Empty fields are refused; otherwise the e-mail and password go to the maker's
 * server (act=login). On success the user is stored in the database, the e-mail's validation
 * state under EMAIL_VALID, and the screen finishes with logged_in=true; on refusal it shows the
 * server's message and stays.
 */
public class LoginActivity extends AppCompatActivity {

    private EditText email;
    private EditText password;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        email = findViewById(R.id.loginEmail);
        password = findViewById(R.id.loginPassword);
        findViewById(R.id.loginBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Login();
            }
        });
    }

    private void Login() {
        // The e-mail is trimmed but the password is taken exactly as typed, so an e-mail of spaces
        // alone counts as empty while a password of spaces does not.
        String mail = email.getText().toString().trim();
        String pass = password.getText().toString();
        if (mail.equals("") || pass.equals("")) {
            Toast.makeText(this, R.string.empty_fields, Toast.LENGTH_LONG).show();
            return;
        }
        ProgressDialog loader = new ProgressDialog(this);
        loader.setMessage(getString(R.string.sending));
        try {
            new HttpPostRequest(loader, new HttpPostRequest.TaskListener() {
                @Override
                public void onFinished(String result) {
                    OnLoginReply(result);
                }
            }).execute(getString(R.string.ad_domain) + "app_upload/applications/appintro/api/default.aspx",
                    "act=login&email=" + URLEncoder.encode(mail, "UTF-8") + "&password=" + URLEncoder.encode(pass, "UTF-8")
                            + "&token=" + getString(R.string.app_id));
        } catch (UnsupportedEncodingException e) {
            // Java always supports UTF-8, so this branch is not reached in practice.
            e.printStackTrace();
        }
    }

    private void OnLoginReply(String result) {
        try {
            JSONObject reply = new JSONObject(new String(Base64.decode(result, Base64.DEFAULT), "UTF-8"));
            // A refusal shows the server's own message field and returns before anything is
            // stored.
            if (!reply.getString("status").equals("ok")) {
                Toast.makeText(this, reply.getString("message"), Toast.LENGTH_LONG).show();
                return;
            }
            ApplicationData applicationData = (ApplicationData) getApplication();
            // The application may not have made its helper yet; creating it here keeps insertUser
            // from failing on null.
            if (applicationData.DBHelper == null) {
                applicationData.DBHelper = new DataBaseHelper(this);
            }
            // insertUser empties the table first, so a new login replaces any earlier user.
            applicationData.DBHelper.insertUser(new Classes().new User(reply.getString("email"), reply.getString("name"), reply.getString("token")));
            // The valid field is kept as a string; the remove-ads flow later reads it as
            // EMAIL_VALID.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("EMAIL_VALID", reply.getString("valid")).apply();
            // The caller gets RESULT_OK with logged_in=true; leaving this screen any other way
            // returns without them.
            setResult(RESULT_OK, new Intent().putExtra("logged_in", true));
            finish();
        } catch (JSONException | UnsupportedEncodingException e) {
            Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
        }
    }
}
