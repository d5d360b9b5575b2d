package io.takers.android;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import gameserver.GameServer;
import io.takers.android.globals.AppPreferences;
import io.takers.android.ui.activities.EmailLoginActivity;
import io.takers.android.ui.activities.SplashActivity;
import start.AppHost;

import static org.junit.Assert.assertNotNull;

/**
 * Tests run the app under Robolectric against the game-server stand-in, started in this JVM and put
 * back to its seed before each test.
 */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public abstract class AppTestBase {

    protected static final long WAIT = 10000;

    @Before
    public void startHost() throws Exception {
        GameServer.start();
        GameServer.reset();
        AppHost.install();
    }

    /** One JVM runs every test: what the app keeps in static fields would carry over. */
    @After
    public void clearStatics() throws Exception {
        setStatic("com.squareup.picasso.Picasso", "singleton", null);
        setStatic("io.takers.android.globals.AppPreferences", "user", null);
        setStatic("io.takers.android.ui.fragments.pager.ChatSocket", "instance", null);
    }

    /** Sets a private static field, as only test code may (the billing stand-in's paid switch, for one). */
    protected static void setStatic(String type, String name, Object value) throws Exception {
        java.lang.reflect.Field field = Class.forName(type).getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Signs in through the email sign-in screen and follows the app to its first screen after it. */
    protected static Activity signIn(String username, String password) {
        AppPreferences.setShowTutorial(true);
        Activity login = AppHost.launch(EmailLoginActivity.class);
        type(login, R.id.username, username);
        type(login, R.id.password, password);
        click(login, R.id.btnSignIn);
        Activity first = AppHost.follow(WAIT);
        while (first instanceof SplashActivity) {
            first = AppHost.follow(WAIT);
        }
        assertNotNull("sign-in led nowhere", first);
        return first;
    }

    /** Follows the app's own routing until it shows a screen of the given class. */
    protected static <T extends Activity> T reach(Class<T> type) {
        T activity = AppHost.followTo(type, WAIT);
        assertNotNull("never reached " + type.getSimpleName(), activity);
        return activity;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String value) {
        ((TextView) activity.findViewById(id)).setText(value);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + id, view);
        view.performClick();
        AppHost.run(50);
    }

    /**
     * A REST call to the game-server stand-in as another device sends it (a JSON body, or a form one);
     * the reply object with its HTTP status under "status".
     */
    protected static JSONObject server(String method, String path, String token, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + GameServer.HTTP_PORT + "/v1/" + path).openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", "Bearer " + token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            in.transferTo(reply);
        }
        String text = reply.toString("UTF-8");
        JSONObject object = new JSONObject(text.startsWith("[") ? "{\"array\":" + text + "}" : text);
        object.put("status", c.getResponseCode());
        return object;
    }
}
