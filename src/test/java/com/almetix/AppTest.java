/*
 * Base class for the Robolectric tests. Before each test it starts a Backend and sets the base-URL
 * system property to it. It also makes AsyncTask work run at once and creates the Firebase init
 * provider as Android does at process start. After each test it clears the Firebase instances.
 * Static helpers drive a screen and read what it did, while the instance helpers call the backend
 * over HTTP directly to put accounts in a known state before a screen opens.
 */
package com.almetix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.google.firebase.provider.FirebaseInitProvider;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import stubs.Backend;

/** Does what Android does at process start, points the app at the backend stand-in, and drives screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected Backend backend;

    @Before
    public void startHost() throws Exception {
        backend = Backend.start();
        // Set in @Before, so it is in place before any test builds a screen.
        System.setProperty("almetix.base_url", backend.url());
        // HttpURLConnection sends this property as the User-Agent, so requests look as they do
        // from a device.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        // AsyncTask work runs as soon as it is started; its result waits for the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Creating the provider under this authority initializes the default FirebaseApp; stopHost
        // clears it so the next test can initialize it again.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.almetix.firebaseinitprovider");
    }

    @After
    public void stopHost() {
        FirebaseApp.clearInstancesForTest();
    }

    public static void idle() {
        // Runs everything queued on the paused main looper, including AsyncTask results and
        // dialogs posted there.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idling after the click means the handler's posted work has run before the test checks
        // toasts, dialogs or intents.
        idle();
    }

    public static Intent next(Activity activity) {
        // Takes the next started intent off the queue, so a second call returns the one after it,
        // or null once none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    public static String dialogMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null when no alert has been shown, which tests use to show that nothing reached the
        // dialog step.
        return dialog == null ? null : shadowOf(dialog).getMessage().toString();
    }

    /** Posts a form to the stand-in as the app does, with the token as bearer. */
    public JSONObject post(String path, String token, String... form) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < form.length; i += 2)
            body.append(i == 0 ? "" : "&").append(form[i]).append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.url() + path).openConnection();
        // Asking for output makes HttpURLConnection send the request as a POST.
        connection.setDoOutput(true);
        connection.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on an error status, so only a successful reply is parsed and
        // returned.
        return new JSONObject(new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /** Signs an address up and verifies it through the stand-in's calls; returns its password. */
    public String account(String email) throws Exception {
        post("api/mobile/register", "", "email", email);
        // The code is taken straight from the backend, so no mail is needed; it serves as the
        // verification path segment and is returned as the password.
        String code = backend.codeFor(email);
        post("mobile/verify/" + URLEncoder.encode(email, "UTF-8") + "/" + code, "");
        return code;
    }

    /** Signs in through the stand-in's call; returns the new token. */
    public String token(String email, String password) throws Exception {
        // Expects a reply shaped {"data":{"token":...}}.
        return post("api/auth/login", "", "email", email, "password", password).getJSONObject("data").getString("token");
    }

    /** A verified account that has registered a box; returns its password. */
    public String accountWithBox(String email) throws Exception {
        String password = account(email);
        // The box is created under the new account's own bearer token.
        post("api/boxes", token(email, password), "name", "Box of " + email);
        return password;
    }
}
