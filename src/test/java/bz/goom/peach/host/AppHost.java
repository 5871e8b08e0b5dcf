package bz.goom.peach.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import bz.goom.peach.app.Constants;
import bz.goom.peach.app.LeftAndRightActivity;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceAdapter;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;

import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.net.URI;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The host's part: Robolectric plays the device. It starts the stub server on the port of the
 * base-URL setting, registers RoboSpice's service for bindService, and opens the activity as the
 * launcher does.
 */
public final class AppHost {
    /**
     * Wall-clock bound of 20 s for waitFor.
     */
    private static final long WAIT_MILLIS = 20000;
    private static boolean sServerStarted;
    /**
     * Written by the service listener and read by tests; the copy-on-write list takes both without
     * locking.
     */
    private static final List<Class<?>> sFailedRequests = new CopyOnWriteArrayList<Class<?>>();

    private AppHost() {
    }

    /**
     * Starts at most once per class load; the flag is set after a BindException too, so later
     * calls do not retry.
     */
    public static synchronized void startServer() throws Exception {
        if (!sServerStarted) {
            try {
                // The port comes from the base URL; with no explicit port URI.getPort gives -1.
                new StubServer().start(URI.create(Constants.getBaseUrl()).getPort());
            } catch (BindException alreadyServing) {
                // An earlier sandbox of this JVM started it.
            }
            sServerStarted = true;
        }
    }

    /**
     * Binds the RoboSpice service, as Robolectric does not start services by itself. Unbinding
     * does not report a disconnection, as on a device.
     */
    public static void bindSpiceService() {
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        JacksonSpringAndroidSpiceService service = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        // Cleared on each bind, so hasFailed sees only failures since the latest launch.
        sFailedRequests.clear();
        service.addSpiceServiceListener(new SpiceServiceAdapter() {
            @Override
            public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
                sFailedRequests.add(request.getSpiceRequest().getClass());
            }
        });
        // bindService for the service's component gets this instance's binder.
        shadowOf(application).setComponentNameAndServiceForBindService(
                new ComponentName(application, JacksonSpringAndroidSpiceService.class), service.onBind(new Intent()));
    }

    /** Whether a request of the given kind failed on the service bound last, after its retries. */
    public static boolean hasFailed(Class<?> requestType) {
        return sFailedRequests.contains(requestType);
    }

    public static ActivityController<LeftAndRightActivity> launch(Intent intent) throws Exception {
        startServer();
        bindSpiceService();
        // No intent means a start from the launcher.
        if (intent == null) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        }
        // The class is set on a given intent too, so its extras go to LeftAndRightActivity.
        intent.setClass(RuntimeEnvironment.getApplication(), LeftAndRightActivity.class);
        ActivityController<LeftAndRightActivity> controller = Robolectric.buildActivity(LeftAndRightActivity.class, intent);
        controller.setup();
        // Runs work the setup posted.
        idle();
        return controller;
    }

    /**
     * Robolectric's WebView runs no page: the host loads the page the WebView was given, with its
     * headers or its posted form, and makes the page's calls to its "Android" interface, as the
     * page's script would.
     */
    public static void runPage(WebView webView) throws Exception {
        PostingWebView page = Shadow.extract(webView);
        // A posted page is fetched by POST with its data, any other by GET with the extra headers.
        boolean posted = page.getPostedUrl() != null;
        HttpURLConnection connection = (HttpURLConnection) new URL(posted ? page.getPostedUrl() : page.getLastLoadedUrl()).openConnection();
        if (posted) {
            // With output enabled and the stream written, HttpURLConnection sends a POST.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(page.getPostedData());
            }
        } else {
            for (Map.Entry<String, String> header : page.getLastAdditionalHttpHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
        }
        String html = new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Finds only literal Android.showToast("...") calls whose text has no quote, in page
        // order.
        Matcher call = Pattern.compile("Android\\.showToast\\(\"([^\"]*)\"\\)").matcher(html);
        Object android = shadowOf(webView).getJavascriptInterface("Android");
        while (call.find()) {
            // Called by reflection, as the interface's type is not known here.
            android.getClass().getMethod("showToast", String.class).invoke(android, call.group(1));
        }
    }

    /** Runs what is due on the main thread, letting its clock move on a frame. */
    public static void idle() {
        // Moves the main looper clock 20 ms, so tasks due within that frame run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Idles the main thread for a while, so that answers on their way arrive. */
    public static void idleFor(long millis) throws InterruptedException {
        // Real time passes between idles, so work on other threads can finish while the main
        // looper keeps running.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(20)) {
            idle();
        }
    }

    /** Idles the main thread until the condition holds; fails after a bounded wait. */
    public static void waitFor(String what, BooleanSupplier condition) {
        // Idles before each check, so due work runs even when the condition already holds.
        long end = System.currentTimeMillis() + WAIT_MILLIS;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline is checked after the condition, so one last check always happens before
            // a timeout.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
