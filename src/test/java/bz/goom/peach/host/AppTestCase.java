package bz.goom.peach.host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.TextView;

import bz.goom.peach.app.Constants;
import bz.goom.peach.app.LeftAndRightActivity;
import bz.goom.peach.db.Preference;
import bz.goom.peach.request.model.User;

import com.octo.android.robospice.SpiceManager;

import org.codehaus.jackson.map.ObjectMapper;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/**
 * Runs a job as a user does: the app opened in its host against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static int sUsers;
    private NetworkInfo[] mNetworks;

    protected ActivityController<LeftAndRightActivity> controller;
    protected LeftAndRightActivity activity;

    protected LeftAndRightActivity launch() throws Exception {
        return launch(null);
    }

    protected LeftAndRightActivity launch(Intent intent) throws Exception {
        controller = AppHost.launch(intent);
        activity = controller.get();
        return activity;
    }

    /** Each test is a device of its own, with a chat feed that no earlier test listens to. */
    @Before
    public void newChatFeed() {
        System.setProperty("peach.chat_url", Constants.getBaseUrl() + "/chat/" + System.nanoTime());
    }

    @After
    public void closeActivity() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private static ConnectivityManager connectivity() {
        return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /** Takes the device off its networks, as a dropped connection does, until networkBack. */
    protected void networkDown() {
        mNetworks = connectivity().getAllNetworkInfo();
        for (NetworkInfo network : mNetworks) {
            shadowOf(connectivity()).setNetworkInfo(network.getType(), ShadowNetworkInfo.newInstance(
                    NetworkInfo.DetailedState.DISCONNECTED, network.getType(), 0, false, NetworkInfo.State.DISCONNECTED));
        }
    }

    protected void networkBack() {
        for (NetworkInfo network : mNetworks) {
            shadowOf(connectivity()).setNetworkInfo(network.getType(), network);
        }
    }

    protected static void waitFor(String what, BooleanSupplier condition) {
        AppHost.waitFor(what, condition);
    }

    /**
     * Waits until every request that the activity has made so far has been answered, so that
     * no answer still on its way replaces what the test does next.
     */
    protected void waitForAnswers() {
        final SpiceManager requests = ReflectionHelpers.getField(activity, "spiceManager");
        waitFor("the activity's answers", () -> requests.getRequestToLaunchCount() + requests.getPendingRequestCount() == 0);
    }

    /**
     * A new account on the server, stored as sign-up stores it, so that the app is signed in.
     */
    protected static User signUp(boolean withImage) throws Exception {
        String email = "user" + System.nanoTime() + "-" + (++sUsers) + "@peach.test";
        String form = "user[name]=Tester&user[email]=" + email + "&user[password]=secret1&user[password_confirmation]=secret1"
                + (withImage ? "&user[image]=/images/tester.png" : "");
        AppHost.startServer();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.getBaseUrl() + "/users.json").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encode(form).getBytes(StandardCharsets.UTF_8));
        }
        User user = new ObjectMapper().readValue(connection.getInputStream(), User.class);
        Preference.getInstance().putUser(user);
        Preference.getInstance().putToken(user.getToken());
        return user;
    }

    /** Signs in to an existing account and stores it as sign-in does. */
    protected static User signIn(String email, String password) throws Exception {
        AppHost.startServer();
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.getBaseUrl() + "/users/sign_in.json").openConnection();
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(encode("user[email]=" + email + "&user[password]=" + password).getBytes(StandardCharsets.UTF_8));
        }
        User user = new ObjectMapper().readValue(connection.getInputStream(), User.class);
        Preference.getInstance().putUser(user);
        Preference.getInstance().putToken(user.getToken());
        return user;
    }

    /** A signed-in call to the server, as another device of the user would make it. */
    protected static String serverCall(String method, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(Constants.getBaseUrl() + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Token token=" + Preference.getInstance().getToken());
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(encode(form).getBytes(StandardCharsets.UTF_8));
            }
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    private static String encode(String form) throws Exception {
        StringBuilder out = new StringBuilder();
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            out.append(out.length() == 0 ? "" : "&").append(URLEncoder.encode(kv[0], "UTF-8")).append('=')
                    .append(URLEncoder.encode(kv[1], "UTF-8"));
        }
        return out.toString();
    }

    protected Fragment current() {
        return activity.getCurrentFragment();
    }

    /** Waits until the screen shown is of the given class. */
    protected <T extends Fragment> T waitForScreen(final Class<T> type) {
        waitFor(type.getSimpleName() + " (showing " + current() + ")", () -> type.isInstance(current()) && current().getView() != null);
        return type.cast(current());
    }

    protected View find(int id) {
        return current().getView().findViewById(id);
    }

    protected String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected void click(View view) {
        assertTrue("clickable " + view, view.performClick());
        AppHost.idle();
    }

    /** Hands an intent that the app started for its own single-top activity back to it. */
    protected void deliverStartedIntent() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertTrue("an intent for the activity", intent != null
                && LeftAndRightActivity.class.getName().equals(intent.getComponent().getClassName()));
        controller.newIntent(intent);
        AppHost.idle();
    }

    /** Answers the photo picker that the app opened with a picture file of the given size. */
    protected void pickPhoto(int width, int height) throws Exception {
        java.io.File file = new java.io.File(activity.getCacheDir(), "picked-" + System.nanoTime() + ".png");
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(width, height,
                java.awt.image.BufferedImage.TYPE_INT_RGB), "png", file);
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(Intent.ACTION_PICK.equals(picker.getAction()));
        shadowOf(activity).receiveResult(picker, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(file)));
        AppHost.idle();
    }

    protected static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected String string(int id) {
        return activity.getString(id);
    }
}
