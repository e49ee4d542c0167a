/*
 * Signs a user in against the remote API and themes the login screen with company branding. On
 * creation, JSONAsyncTaskGetCompnyDetail posts to get_companydetail.php, downloads the logo, and
 * stores the app colour and accident status. That stored colour is applied on later launches
 * before the fetch returns. Tapping the button checks connectivity, optionally remembers the typed
 * credentials in loginPrefs, and runs JSONAsyncTaskLogin, which posts them with the device token
 * to loginCheck.php. A successful reply fills the static Constant fields, records the session in
 * the LoginActivity preferences and opens NewsActivity.
 */
package com.MitaFen;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.MitaFen.Activity.NewsActivity;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {

    /**
     * Filled from the text fields on each tap and then read by the login task's background thread,
     * so they must be set before that task executes.
     */
    String username, password, value;
    private int STORAGE_PERMISSION_CODE = 4;
    Button login;
    EditText editTextuser, editTextpassword;
    /**
     * Both names are "LoginActivity", so settings, LoginSetting and the editor opened after a
     * successful login all read and write one preferences file.
     */
    public static final String PREFS_NAME = "LoginActivity";
    public static final String PREFS_NAMEE = "LoginActivity";
    public static SharedPreferences settings;
    /**
     * The company detail task sets msg to "0" on any failure, and that value gates its
     * onPostExecute. The login task declares its own msg, so this field reflects only the branding
     * fetch.
     */
    String msg = "", email = "";
    ImageView logoimage;
    GradientDrawable gd;
    String userColor = "", passColor = "",status="";
    int userColor1;
    String colorchange;
    Bitmap logoBitmap;
    ConnectionDetector cd;

    String isadminvalue;
    Switch aSwitch;
    private CheckBox saveLoginCheckBox;
    private SharedPreferences loginPreferences;
    private SharedPreferences.Editor loginPrefsEditor;
    private Boolean saveLogin;
    AleartDialogManager alert = new AleartDialogManager();
    public static SharedPreferences LoginSetting;
    String token = "";
    String[] perms = {"android.permission.WRITE_EXTERNAL_STORAGE"};

    /**
     * Request code passed with the CALL_PHONE request in checkAndRequestPermissions.
     */
    private static final int REQUEST_RUNTIME_PERMISSION = 123;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // execute runs onPreExecute at once on this thread, so the progress dialog appears before
        // the layout is set. onPostExecute is posted to the main thread, so it runs only after
        // onCreate has assigned logoimage, login and aSwitch.
        new JSONAsyncTaskGetCompnyDetail().execute();
        super.onCreate(savedInstanceState);
        settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        LoginSetting = getSharedPreferences(PREFS_NAMEE, Context.MODE_PRIVATE);
        setContentView(R.layout.activity_login);
        checkAndRequestPermissions();
        // Colour saved by an earlier successful fetch. It is empty on first launch, in which case
        // the button keeps its layout background until the fetch completes.
        colorchange=LoginSetting.getString("colorc","");
        editTextuser = findViewById(R.id.editText_login_Email);
        editTextpassword = findViewById(R.id.editText_login_password);
        logoimage = findViewById(R.id.imageView_login_logo);
        login = findViewById(R.id.button_login_login);
        aSwitch = findViewById(R.id.switchOn_Off);
        loginPreferences = getSharedPreferences("loginPrefs", MODE_PRIVATE);
        loginPrefsEditor = loginPreferences.edit();

        if (!colorchange .equals(""))
        {
           gd = new GradientDrawable();
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for a stored value in any other form.
            gd.setColor(Color.parseColor(colorchange.toString()));
            gd.setCornerRadius(10);
            login.setBackground(gd);
        }


        // Reflects the switch state at the last tap: a checked tap saves the credentials, and an
        // unchecked tap clears loginPrefs entirely.
        saveLogin = loginPreferences.getBoolean("saveLogin", false);
        if (saveLogin == true) {
            editTextuser.setText(loginPreferences.getString("username", ""));
            editTextpassword.setText(loginPreferences.getString("password", ""));
            aSwitch.setChecked(true);
        }


        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cd = new ConnectionDetector(LoginActivity.this);
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(LoginActivity.this, "InternaffaldRanders",
                            "Ingen internet til rådighed.", false);
                } else {
                    InputMethodManager inputManager = (InputMethodManager)
                            getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(editTextuser.getWindowToken(), 0);
                    username = editTextuser.getText().toString();
                    password = editTextpassword.getText().toString();
                    Log.e("User", String.valueOf(username));

                    // Preferences are written before the blank-field checks, so a tap with empty
                    // fields still saves or clears the remembered values.
                    if (aSwitch.isChecked()) {
                        loginPrefsEditor.putBoolean("saveLogin", true);
                        loginPrefsEditor.putString("username", username);
                        loginPrefsEditor.putString("password", password);
                        loginPrefsEditor.commit();
                    } else {
                        loginPrefsEditor.clear();
                        loginPrefsEditor.commit();
                    }
                    // trim makes input of only spaces count as blank, but the untrimmed text is
                    // what gets sent. The username is checked first, so if both are blank only the
                    // username prompt shows.
                    if (!username.trim().equals("")) {
                        if (!password.trim().equals("")) {
                            new JSONAsyncTaskLogin().execute();
                        } else {
                            Snackbar.make(view, "Gå ind Adgangkode", Snackbar.LENGTH_LONG).show();
                        }
                    } else {
                        Snackbar.make(view, "Gå ind Brugernavn", Snackbar.LENGTH_LONG).show();
                    }

                }
            }


        });


    }


    /**
     * Checks only CALL_PHONE and asks for it when not yet granted. It returns true if already
     * granted, false after asking; onCreate does not use the result.
     */
    private boolean checkAndRequestPermissions() {
        int callPhone = ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE);
        List<String> listPermissionsNeeded = new ArrayList<>();
        if (callPhone != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CALL_PHONE);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_RUNTIME_PERMISSION);
            return false;
        }
        return true;
    }


    /**
     * Fetches branding once per activity creation, keeping a blocking, non-cancelable dialog up
     * until the reply has been handled.
     */
    private class JSONAsyncTaskGetCompnyDetail extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        String result = "";
        String msg1 = "";
        String logoUrl = "";
        String msg3 = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(LoginActivity.this, R.style.MyTheme);

            dialog.show();
            dialog.setCancelable(false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            OkHttpClient client = new OkHttpClient();
            String post_url = Constant.APILinkURL + "get_companydetail.php";
            RequestBody formBody = new FormBody.Builder()
                    .add("Isadmin", "0")
                    .build();

            Request request = new Request.Builder()
                    .url(post_url)
                    .post(formBody)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                response.body().close();
                Log.e("TAG", "resultttt: " + result);

                Log.e("Tag", result.toString());
                // The reply must be a JSON array whose first object has appLogo, AppColor and
                // AccidentStatus. Any parse failure or missing key lands in the outer catch and
                // sets msg to "0".
                JSONArray getresult = new JSONArray(result);
                JSONObject c = getresult.getJSONObject(0);
                logoUrl = c.getString("appLogo");
                userColor = c.getString("AppColor");
                passColor = c.getString("AppColor");
                status = c.getString("AccidentStatus");
                Log.e("Tag", msg1);
                // Logo download errors are caught separately, so a bad logo URL leaves logoBitmap
                // null without cancelling the colour update. setImageBitmap(null) then shows no
                // image.
                try {
                    URL newurl = new URL(logoUrl);
                    try (BufferedInputStream in = new BufferedInputStream(newurl.openStream())) {
                        logoBitmap = BitmapFactory.decodeStream(in);
                    }
                } catch (Exception e) {
                }
                Log.e("TAG of Bitmap", String.valueOf(logoBitmap));

            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
                msg = "0";
            }
            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            dialog.dismiss();
            // The outer msg is written only on failure, so every fetch that parsed passes this
            // check.
            if (!msg.equals("0")) {
                Log.e("resultfinal", msg);
                logoimage.setImageBitmap(logoBitmap);

                SharedPreferences.Editor editor1 = LoginSetting.edit();
                // This saved colour is what onCreate applies on the next launch before this task
                // finishes.
                editor1.putString("colorc", userColor);
                editor1.putString("accStatus", status);

                editor1.commit();

                gd = new GradientDrawable();

                gd.setColor(Color.parseColor(userColor.toString()));
                gd.setCornerRadius(10);
                login.setBackground(gd);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                    // The thumb gets the brand colour if checked, grey otherwise. This is applied
                    // once here, and nothing in this class retints it when the switch is toggled.
                    aSwitch.getThumbDrawable().setColorFilter(aSwitch.isChecked() ? Color.parseColor(userColor): Color.GRAY, PorterDuff.Mode.SRC_IN);
                }

            }
        }


    }

    /**
     * Posts the credentials and device token. Its own msg holds the returned EmployeeId, with "0"
     * marking failure.
     */
    private class JSONAsyncTaskLogin extends AsyncTask<Void, Void, Void> {

        ProgressDialog dialog;
        String usertype = "";

        String result = "";
        String msg = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The token is read on the main thread before the background call that sends it.
            token = SharedPrefManager.getInstance(LoginActivity.this).getDeviceToken();
             Log.d("newtoken",token.toString());
             dialog = new ProgressDialog(LoginActivity.this, R.style.MyTheme);

                dialog.show();
                dialog.setCancelable(false);


        }

        @Override
        protected Void doInBackground(Void... params) {
            Log.e("EmailId",username);
            OkHttpClient client = new OkHttpClient();
            String post_url = Constant.APILinkURL + "loginCheck.php";
            RequestBody formBody = new FormBody.Builder()
                    .add("EmailId", username)
                    .add("Password", password)
                    .add("tokens",token)
                    .build();
            Request request = new Request.Builder().url(post_url).post(formBody).build();
            try {
                Response response = client.newCall(request).execute();
                result = response.body().string();
                response.body().close();
                Log.e("TAG", "resultttt: " + result);
                // A reply that is not an array whose first object has EmailId, EmployeeId and
                // Isadmin throws here and is reported as an invalid login.
                JSONArray getresult = new JSONArray(result);
                JSONObject c = getresult.getJSONObject(0);

                email = c.getString("EmailId");
                msg = c.getString("EmployeeId");
                isadminvalue = c.getString("Isadmin");

                // These static fields are written on the background thread and read in
                // onPostExecute when saving the session.
                Constant.username = email;
                Constant.UserRegistrationID  = msg;
                Constant.Isadmin = isadminvalue;

                Log.e("ISadmin value",isadminvalue.toString());

                Log.d("oldtoken",token.toString());

            } catch (Exception e) {
                Log.e("TAG", e.getMessage());
                msg = "0";
            }
            return null;

        }


        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            dialog.dismiss();

            // An EmployeeId of literally "0" from the server is handled the same as a failed
            // request.
            if(msg.equals("0")){
                Toast.makeText(LoginActivity.this, "Ugyldig Brugernavn and Adgangskode!!", Toast.LENGTH_SHORT).show();
                }
            else{
                Log.e("resultfinal", msg);
                Log.e("idfinal", usertype);

                // This is the same file that settings and LoginSetting point to. hasLoggedIn,
                // User, UserRegistrationID, valueadmin and email are recorded there.
                SharedPreferences.Editor editor = getSharedPreferences("LoginActivity", MODE_PRIVATE).edit();
                editor.putBoolean("hasLoggedIn", true);
                editor.putString("User", username);
                // The password is kept in this file only while the remember switch is on, and
                // removed otherwise.
                if (aSwitch.isChecked()) {
                    editor.putString("password", password);
                } else {
                    editor.remove("password");
                }
                editor.putString("UserRegistrationID", Constant.UserRegistrationID);
                editor.putString("valueadmin", Constant.Isadmin);

                editor.putString("email",email);
                editor.commit();

                Intent intent = new Intent(LoginActivity.this, NewsActivity.class);
                startActivity(intent);

            }
        }
    }
}
