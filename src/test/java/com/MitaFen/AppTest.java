/*
 * Robolectric tests that drive the login and news screens against a local MockWebServer. setUp
 * starts the server, which answers each path from the answers map, and points Constant.APILinkURL
 * at it, so tests fill answers before starting an activity. The screens fetch over AsyncTasks, so
 * the helpers wait for the serial executor and then idle the main looper before anything is
 * checked.
 */
package com.MitaFen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.MitaFen.Activity.NewsActivity;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    final MockWebServer server = new MockWebServer();
    /**
     * Maps a request path such as /get_news.php to the body returned for it. Paths absent here get
     * a 404.
     */
    final Map<String, String> answers = new HashMap<>();

    @Before public void setUp() throws Exception {
        byte[] logo = Files.readAllBytes(Paths.get("stubs/logo.png"));
        server.setDispatcher(new Dispatcher() {
            @Override public MockResponse dispatch(RecordedRequest request) {
                // The stub logo is served for /logo.png whatever the map holds, so a company
                // answer can point appLogo at it.
                if (request.getPath().equals("/logo.png")) return new MockResponse().setBody(new Buffer().write(logo));
                String body = answers.get(request.getPath());
                return body == null ? new MockResponse().setResponseCode(404) : new MockResponse().setBody(body);
            }
        });
        server.start();
        // server.url("/") is the base with a trailing slash, so APILinkURL + "get_news.php"
        // reaches the path /get_news.php used as the key in answers.
        Constant.APILinkURL = server.url("/").toString();
    }

    @After public void tearDown() throws Exception {
        server.shutdown();
    }

    // AsyncTasks run one after another on a real thread: wait for those queued, then run their onPostExecute.
    static void finishTasks() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this countdown runs only after
        // every task queued before it has finished doInBackground.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        // onPostExecute is posted to the main looper, so it runs only when the looper is idled
        // here.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static LoginActivity start() throws InterruptedException {
        // setup takes the activity through create, start and resume, which starts its company
        // details fetch; the wait lets the answer be applied.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        finishTasks();
        return activity;
    }

    static void logIn(LoginActivity activity, String user, String password) throws InterruptedException {
        activity.editTextuser.setText(user);
        activity.editTextpassword.setText(password);
        activity.login.performClick();
        finishTasks();
    }

    static int loginColour(LoginActivity activity) {
        // Only valid once a colour has been applied and the background is a GradientDrawable;
        // otherwise the cast throws.
        return ((GradientDrawable) activity.login.getBackground()).getColor().getDefaultColor();
    }

    static String snackbarText(LoginActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        String text = ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString();
        // Ten seconds of main-looper time are run after reading, so callbacks the snackbar posted
        // run before the caller goes on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        return text;
    }

    @Test public void startShowsAndKeepsTheCompanyBranding() throws Exception {
        answers.put("/get_companydetail.php", "[{\"appLogo\":\"" + Constant.APILinkURL + "logo.png\",\"AppColor\":\"#1E88E5\",\"AccidentStatus\":\"1\"}]");
        LoginActivity activity = start();
        // The first recorded request is the company details fetch made at start, sent as the form
        // field Isadmin=0.
        assertEquals("Isadmin=0", server.takeRequest().getBody().readUtf8());
        assertEquals(Color.parseColor("#1E88E5"), loginColour(activity));
        // The logo image is the stub served at the appLogo address, 48 pixels wide.
        assertEquals(48, ((BitmapDrawable) activity.logoimage.getDrawable()).getBitmap().getWidth());
        assertEquals("#1E88E5", LoginActivity.LoginSetting.getString("colorc", ""));
        assertEquals("1", LoginActivity.LoginSetting.getString("accStatus", ""));
    }

    @Test public void badOrNoAnswerAppliesNothingButTheKeptColour() throws Exception {
        answers.put("/get_companydetail.php", "<html>fejl</html>");
        LoginActivity activity = start();
        assertFalse(activity.login.getBackground() instanceof GradientDrawable);
        assertNull(activity.logoimage.getDrawable());
        assertFalse(LoginActivity.LoginSetting.contains("colorc"));

        // With the server down the fetch fails, yet a colour already stored under colorc is still
        // applied: #FF0000 equals Color.RED.
        server.shutdown();
        LoginActivity.LoginSetting.edit().putString("colorc", "#FF0000").commit();
        assertEquals(Color.RED, loginColour(start()));
    }

    @Test public void asksForCallPermissionWhenNotGranted() throws Exception {
        LoginActivity activity = start();
        // The first start has no CALL_PHONE grant, so it asks for it. After the grant, a new start
        // asks for nothing.
        assertArrayEquals(new String[] {Manifest.permission.CALL_PHONE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test public void rememberMeKeepsOrClearsTheLogin() throws Exception {
        LoginActivity activity = start();
        // With remember-me on, a login keeps user name, password and switch state for the next
        // start.
        activity.aSwitch.setChecked(true);
        logIn(activity, "anna@mitafen.dk", "sommer24");

        activity = start();
        assertEquals("anna@mitafen.dk", activity.editTextuser.getText().toString());
        assertEquals("sommer24", activity.editTextpassword.getText().toString());
        assertTrue(activity.aSwitch.isChecked());

        // Turning remember-me off and clicking login again clears what was kept, so the next start
        // shows an empty user name and an unchecked switch.
        activity.aSwitch.setChecked(false);
        activity.login.performClick();
        finishTasks();
        activity = start();
        assertEquals("", activity.editTextuser.getText().toString());
        assertFalse(activity.aSwitch.isChecked());
    }

    @Test public void loginChecksNamePasswordAndNetwork() throws Exception {
        LoginActivity activity = start();
        // The checks come in order: an empty user name is reported first, then an empty password,
        // each as a snackbar.
        activity.login.performClick();
        assertEquals("Gå ind Brugernavn", snackbarText(activity));

        activity.editTextuser.setText("anna@mitafen.dk");
        activity.login.performClick();
        assertEquals("Gå ind Adgangkode", snackbarText(activity));

        // No active network makes the last check fail, and this one is shown as an alert dialog
        // instead of a snackbar.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        activity.editTextpassword.setText("sommer24");
        activity.login.performClick();
        assertEquals("Ingen internet til rådighed.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test public void loginRefusesWrongCredentialsAndOpensTheNewsOnGoodOnes() throws Exception {
        answers.put("/get_news.php", "[{\"Title\":\"Kantine\",\"Text\":\"Varm mad\"},{\"Title\":\"Sikkerhed\",\"Text\":\"Hjelm\"}]");
        LoginActivity activity = start();
        // Written into the same preferences file SharedPrefManager reads, so the login request
        // carries tokens=tok1.
        activity.getSharedPreferences("SharedPrefManager", 0).edit().putString("deviceToken", "tok1").commit();
        // An empty array from loginCheck.php counts as wrong credentials and gives the toast.
        answers.put("/loginCheck.php", "[]");
        logIn(activity, "anna@mitafen.dk", "forkert");
        assertEquals("Ugyldig Brugernavn and Adgangskode!!", ShadowToast.getTextOfLatestToast());

        answers.put("/loginCheck.php", "[{\"EmailId\":\"anna@mitafen.dk\",\"EmployeeId\":\"17\",\"Isadmin\":\"0\"}]");
        // Drops the start-up company request and the refused login, so the next takeRequest
        // returns the good login.
        server.takeRequest();
        server.takeRequest();
        logIn(activity, "anna@mitafen.dk", "sommer24");
        // The form body is URL-encoded, so the @ in the user name goes out as %40.
        assertEquals("EmailId=anna%40mitafen.dk&Password=sommer24&tokens=tok1", server.takeRequest().getBody().readUtf8());
        assertEquals("anna@mitafen.dk", Constant.username);
        assertEquals("17", Constant.UserRegistrationID);
        assertEquals("0", Constant.Isadmin);
        assertTrue(LoginActivity.LoginSetting.getBoolean("hasLoggedIn", false));
        // Remember-me is off here, so the password is not stored, though hasLoggedIn is.
        assertFalse(LoginActivity.LoginSetting.contains("password"));

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsActivity.class.getName(), next.getComponent().getClassName());
        // Building NewsActivity with the started intent runs its news fetch. After finishTasks,
        // the two answered items appear in order as two grid children.
        ActivityController<NewsActivity> news = Robolectric.buildActivity(NewsActivity.class, next).setup();
        finishTasks();
        GridView grid = news.get().findViewById(R.id.gridView);
        assertEquals(2, grid.getChildCount());
        assertEquals("Kantine", ((TextView) grid.getChildAt(0).findViewById(R.id.news_title)).getText().toString());
        assertEquals("Hjelm", ((TextView) grid.getChildAt(1).findViewById(R.id.news_text)).getText().toString());

        // Recreating fetches the news again and shows the same two items.
        news.recreate();
        finishTasks();
        assertEquals(2, ((GridView) news.get().findViewById(R.id.gridView)).getChildCount());
    }

    @Test public void newsScreenStaysOpenWhenTheServerIsDown() throws Exception {
        // With the server down the news fetch fails, so no fragment is added: the activity stays
        // open and has no grid view.
        server.shutdown();
        NewsActivity news = Robolectric.buildActivity(NewsActivity.class).setup().get();
        finishTasks();
        assertFalse(news.isFinishing());
        assertNull(news.findViewById(R.id.gridView));
    }
}
