package com.garberen.android;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.gcacace.signaturepad.views.SignaturePad;

import com.garberen.android.oktaauth.OktaTokenApi;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pennrosemanagementcontainer.R;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.BackendServer;

/** Starts the backend replacement on a free port and points the app (and Okta) at it. */
public class BackendRule extends ExternalResource {
    /**
     * Public so that tests reach the server's state and request log.
     */
    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        // Port 0 lets the system pick a free port, so runs don't clash over one.
        server = BackendServer.start(0);
        // Set before any activity starts, so every app request goes to this server.
        Application.getInstance().setEndpoint(server.url());
        // A Retrofit base URL must end in '/', or relative paths drop its last segment.
        OktaTokenApi.setBaseUrl(server.url() + "oauth2/AUTH_SERVER_ID/");
    }

    @Override
    protected void after() {
        server.stop();
    }

    /** Signs the seeded resident in, as the sign-in screen leaves the app: token and session. */
    public void signIn(String residentId) throws Exception {
        com.google.gson.JsonObject resident = server.state.resident(residentId);
        String token = server.state.newToken(resident);
        // Builds the session the server would return at sign-in, with the resident's own building.
        // No sign-in screen runs.
        String session = server.state.session(resident, server.state.buildingOf(resident, null), token).toString();
        Application.getInstance().updateSession(new JSONObject(session));
    }

    /** Starts the activity that the manifest's launcher names, as the home screen's icon does. */
    public static Activity launch() throws Exception {
        Application app = Application.getInstance();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        // An activity-alias resolves to its target class, and that class is built. The intent
        // keeps the alias name, as a real launch does.
        String target = info.targetActivity != null ? info.targetActivity : info.name;
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(target);
        Activity activity = Robolectric.buildActivity(type, launcher.setClassName(app, info.name)).setup().get();
        // Lets the start-up work run before the activity is returned.
        await(() -> true);
        return activity;
    }

    /** Starts the app from its launcher into the home screen and waits for its first refresh. */
    public HomeScreenActivity openHome() throws Exception {
        HomeScreenActivity home = (HomeScreenActivity) launch();
        // Waits for both conditions. Before the refresh begins, "not refreshing" is already true,
        // so the request log shows that the refresh has run.
        await(() -> !((SwipeRefreshLayout) home.findViewById(R.id.homeSwipeRefreshLayout)).isRefreshing()
                && server.requests().contains("GET /api/users/current"));
        return home;
    }

    /** The drawer of [screen]. */
    public static com.mikepenz.materialdrawer.Drawer drawer(com.garberen.android.ui.home.NavigationDrawerActivity screen) throws Exception {
        // The drawer field is private, so reflection reads it. Renaming the field breaks this.
        java.lang.reflect.Field field = com.garberen.android.ui.home.NavigationDrawerActivity.class.getDeclaredField("drawer");
        field.setAccessible(true);
        return (com.mikepenz.materialdrawer.Drawer) field.get(screen);
    }

    /** Selects the drawer item [identifier] of [screen], as a tap on it does, and returns the screen it starts. */
    public static Intent openDrawerItem(com.garberen.android.ui.home.NavigationDrawerActivity screen, long identifier) throws Exception {
        // Passing true runs the item's listener, as a tap does.
        drawer(screen).setSelection(identifier, true);
        // Null when the item starts no screen.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Lets a browser answer VIEW intents for [url], as a device with one would. */
    public static void addBrowser(String url) {
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        // Robolectric's package manager resolves no activity for an intent unless one is added
        // like this.
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "Browser";
        shadowOf(Application.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    /** Lets a camera answer image-capture intents, as a device with one would. */
    public static void addCamera() throws ReflectiveOperationException {
        // FileProvider keeps its roots in a static cache, which would hold an earlier test's files directory
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(Application.getInstance().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /** Draws a signature on [pad], as a finger does (native graphics: the screens compare its pixels with a blank bitmap's). */
    public static void sign(SignaturePad pad) {
        // An all-black bitmap differs from a blank pad's pixels, so the screen sees a signature.
        Bitmap signature = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        signature.eraseColor(Color.BLACK);
        // Laid out first, so the pad has a size to place the bitmap in.
        pad.layout(0, 0, 400, 200);
        pad.setSignatureBitmap(signature);
    }

    /** Answers [host]'s [pick] of an image as ImageSourceActivity does, with a small PNG file; returns that file. */
    public static File pickImage(Activity host, Intent pick) throws IOException {
        File picked = new File(host.getFilesDir(), "picked.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picked)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The result carries the file under RESULT_DATA_FILE, the extra the host reads.
        shadowOf(host).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("RESULT_DATA_FILE", picked));
        return picked;
    }

    /** A step of a test, which may throw. */
    public interface Step {
        void run() throws Exception;
    }

    /** Runs [step] and returns the exceptions that reached the thread's uncaught-exception handler, which would end the app on a device (a coroutine's uncaught exception ends there). */
    public static List<Throwable> crashesDuring(Step step) throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Only this thread's handler is swapped, so exceptions on other threads are not collected.
        Thread.UncaughtExceptionHandler handler = Thread.currentThread().getUncaughtExceptionHandler();
        Thread.currentThread().setUncaughtExceptionHandler((thread, crash) -> crashes.add(crash));
        try {
            step.run();
        } finally {
            // The previous handler comes back even when the step throws.
            Thread.currentThread().setUncaughtExceptionHandler(handler);
        }
        return crashes;
    }

    /** Runs the main looper, its clock going on, until the condition holds (10 s at most). */
    public static void await(BooleanSupplier condition) {
        // A wall-clock deadline, not the looper's clock, which idleFor moves 50 ms ahead on each
        // pass.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Advancing the looper's clock makes posted delays and timeouts fire.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep lets background threads, such as the server's, make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A further second after the condition holds lets follow-up work settle. Called with () ->
        // true, this is all it does.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The texts of the text views under [view], hidden ones too. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        // Hidden views are included, and subclasses such as EditText and Button count too.
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    /** The outermost view under [root] (root's children first) that holds a text view reading [text]. */
    public static View holding(ViewGroup root, String text) {
        for (int i = 0; i < root.getChildCount(); i++) {
            // Returns the first direct child of root that holds the text, even when the match is
            // nested deeper inside it.
            if (texts(root.getChildAt(i)).contains(text)) return root.getChildAt(i);
        }
        throw new AssertionError("no view shows " + text);
    }
}
