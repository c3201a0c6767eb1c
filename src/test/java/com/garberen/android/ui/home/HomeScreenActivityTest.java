/*
 * Robolectric tests of the home screen activity and of the screens it opens, each run against the
 * test backend after a resident signs in. Most tests open home, then read its rendered texts
 * through visibleTexts, follow the intent a click starts and build the target activity from it
 * with Robolectric, or inspect the server's stored state. Some change app-wide state before launch
 * (the stored app version, the auth token or the API endpoint) to steer home through its update,
 * refusal or sign-in paths. The drawer, tile and branding tests check that navigation and building
 * settings reach the screens that home opens.
 */
package com.garberen.android.ui.home;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garberen.android.AppPreferences;
import com.garberen.android.Application;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.bulletin.BulletinActivity;
import com.garberen.android.ui.home.deals.MarketActivity;
import com.garberen.android.ui.home.iwantto.IWantToActivity;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.android.ui.home.settings.SettingsActivity;
import com.garberen.android.ui.login.AuthenticateActivity;
import com.garberen.android.ui.termsandcondition.TermsActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenActivityTest {
    @Rule public final BackendRule backend = new BackendRule();

    /**
     * The application singleton, read for the current user and used for its endpoint, package
     * manager and the activities it starts.
     */
    private final Application app = Application.getInstance();

    /**
     * Collects TextView texts in pre-order but skips the whole subtree of any view that is not
     * VISIBLE, so a hidden card's labels are left out even when its own children are VISIBLE.
     */
    private static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) return texts;
        if (view instanceof TextView) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts.addAll(visibleTexts(((ViewGroup) view).getChildAt(i)));
        }
        return texts;
    }

    @Test
    public void aRefreshThatTheServerRefusesStopsTheSpinnerAndTheUpdateDialog() throws Exception {
        backend.signIn("101");
        // A stored version of 0 leads home to show a ProgressDialog for the update; the gone/
        // prefix sends every API call to a path the server refuses.
        AppPreferences.setAppVersion("0");
        app.setEndpoint(backend.server.url() + "gone/");
        HomeScreenActivity home = (HomeScreenActivity) launch();
        // Waits for exactly two current-user requests under the prefix, then checks that the
        // spinner has stopped and the dialog is dismissed.
        await(() -> java.util.Collections.frequency(backend.server.requests(), "GET /gone/api/users/current") == 2);
        await(() -> !((SwipeRefreshLayout) home.findViewById(R.id.homeSwipeRefreshLayout)).isRefreshing());
        // get() fails the test if no ProgressDialog was ever shown.
        android.app.Dialog update = ShadowDialog.getShownDialogs().stream()
                .filter(dialog -> dialog instanceof android.app.ProgressDialog).findFirst().get();
        assertFalse(update.isShowing());
    }

    @Test
    public void homeShowsTheCardsThatTheUserMayHaveFilledFromTheServer() throws Exception {
        // With the second visitors entry removed, the test expects the authorized-entrants card to
        // sit in the inactive layout showing its empty text.
        backend.server.state.resident("101").getAsJsonArray("visitors").remove(1);
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();

        List<String> active = visibleTexts(home.findViewById(R.id.activeCardsLayout));
        assertTrue(active.toString(), active.contains("Packages") && active.contains("Parcel Post"));
        assertTrue(active.contains("Visitors") && active.contains("Sam Lane"));
        assertTrue(active.contains("Kitchen faucet drips"));
        // The payments card is expected to be absent from the active layout for this resident.
        assertFalse(active.contains("Payments"));
        List<String> inactive = visibleTexts(home.findViewById(R.id.inactiveCardsLayout));
        assertTrue(inactive.contains("Authorized entrants") && inactive.contains("No authorized entrants"));

        JsonObject parcel = new JsonObject();
        parcel.addProperty("id", "p2");
        parcel.addProperty("size", "large");
        parcel.addProperty("vendor", "Box Express");
        parcel.addProperty("user_id", "101");
        parcel.addProperty("created_at", "2026-12-10T08:00:00.000Z");
        // A package added to the server after home has loaded can only appear through a refresh
        // that fetches the user again.
        backend.server.state.resident("101").getAsJsonArray("packages").add(parcel);
        SwipeRefreshLayout refresh = home.findViewById(R.id.homeSwipeRefreshLayout);
        // SwipeRefreshLayout keeps its listener in a private field; calling it directly runs the
        // same refresh as a pull gesture, since setRefreshing does not notify the listener.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
        await(() -> visibleTexts(home.findViewById(R.id.activeCardsLayout)).contains("Box Express"));
    }

    @Test
    public void refusedTokenOpensSignIn() throws Exception {
        backend.signIn("101");
        // The server does not accept this token, so the current-user request fails, the current
        // user is cleared and the application starts the sign-in activity.
        AppPreferences.setAuthToken("expired");
        launch();
        await(() -> app.getCurrentUser() == null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(AuthenticateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unsignedTermsOpenTheTermsScreenWhoseBridgeAcceptsThem() throws Exception {
        // Resident 102 has not signed the latest terms, so opening home is expected to start the
        // terms screen.
        backend.signIn("102");
        HomeScreenActivity home = backend.openHome();
        // peekNextStartedActivity leaves the intent queued, so getNextStartedActivity below still
        // returns it.
        await(() -> shadowOf(home).peekNextStartedActivity() != null);
        Intent terms = shadowOf(home).getNextStartedActivity();
        assertEquals(TermsActivity.class.getName(), terms.getComponent().getClassName());

        // The terms screen hosts a React Native root view as the first child of its content view,
        // and the test checks which JS module it runs.
        Activity screen = org.robolectric.Robolectric.buildActivity(TermsActivity.class, terms).setup().get();
        com.facebook.react.ReactRootView root = (com.facebook.react.ReactRootView)
                ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("RNApp", root.getJSModuleName());
        // Calling callAPI on the native module registered as ReactBridge must lead the server to
        // set has_signed_latest_terms for the resident.
        com.garberen.android.ReactNativeModule bridge = root.getReactInstanceManager().getCurrentReactContext().getNativeModule("ReactBridge");
        bridge.callAPI();
        await(() -> backend.server.state.resident("102").get("has_signed_latest_terms").getAsBoolean());
    }

    @Test
    public void drawerShowsTheUserAndItsItems() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        // The drawer slider must show the user's name and unit as well as the navigation items.
        List<String> all = BackendRule.texts(home.findViewById(R.id.material_drawer_slider_layout));
        assertTrue(all.toString(), all.contains("Ada Lane") && all.contains("4B"));
        assertTrue(all.contains("Home") && all.contains("Messages") && all.contains("FAQ") && all.contains("Settings"));
    }

    @Test
    public void settingsMarketAndBulletinOpenTheDrawerFromTheirMenuButton() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        // Drawer item identifiers paired by index with the screen each opens; the two arrays must
        // stay the same length.
        long[] items = {7L, 4L, 3L};
        Class<?>[] screens = {SettingsActivity.class, MarketActivity.class, BulletinActivity.class};
        for (int i = 0; i < items.length; i++) {
            // Selecting the item on the current screen returns the intent it started, which is
            // then used to build the target screen.
            Intent next = BackendRule.openDrawerItem(home, items[i]);
            @SuppressWarnings("unchecked")
            NavigationDrawerActivity screen = org.robolectric.Robolectric.buildActivity(
                    (Class<? extends NavigationDrawerActivity>) screens[i], next).setup().get();
            androidx.appcompat.widget.Toolbar toolbar = screen.findViewById(R.id.navDrawerToolbar);
            // Clicks every ImageButton in the toolbar, which includes its navigation button, to
            // open the drawer.
            for (int child = 0; child < toolbar.getChildCount(); child++) {
                if (toolbar.getChildAt(child) instanceof android.widget.ImageButton) toolbar.getChildAt(child).performClick();
            }
            com.mikepenz.materialdrawer.Drawer drawer = BackendRule.drawer(screen);
            View decor = screen.getWindow().getDecorView();
            // Offscreen bitmap the size of the decor view, drawn into on each check of the wait
            // below.
            android.graphics.Canvas canvas = new android.graphics.Canvas(
                    android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888));
            await(() -> {
                decor.draw(canvas); // the drawer slides in as it is drawn
                return drawer.isDrawerOpen();
            });
            // Each screen's drawer marks that screen's own item as selected, and item 2 chosen
            // from it leads back to home.
            assertEquals(items[i], drawer.getCurrentSelection());
            assertEquals(HomeScreenActivity.class.getName(),
                    BackendRule.openDrawerItem(screen, 2L).getComponent().getClassName());
        }
    }

    @Test
    public void iWantToShowsTheActionsThatTheUserMayTake() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        home.findViewById(R.id.iWantToFAB).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(IWantToActivity.class.getName(), next.getComponent().getClassName());

        IWantToActivity actions = org.robolectric.Robolectric.buildActivity(IWantToActivity.class, next).setup().get();
        // Registers a browser able to open the portal address before the portal action is clicked.
        BackendRule.addBrowser("https://payments.residentapp.example/penn-rose-commons");
        assertEquals(View.VISIBLE, actions.findViewById(R.id.iWantToActionMaintenanceRequest).getVisibility());
        assertEquals(View.VISIBLE, actions.findViewById(R.id.iWantToActionVisitor).getVisibility());
        // The native payments action stays hidden for this resident while maintenance and visitor
        // actions show.
        assertEquals(View.GONE, actions.findViewById(R.id.iWantToActionNativePayments).getVisibility());
        actions.findViewById(R.id.iWantToActionPaymentsPortal).performClick();
        Intent portal = shadowOf(actions).getNextStartedActivity();
        assertEquals("https://payments.residentapp.example/penn-rose-commons", portal.getDataString());
        // Opening the portal also finishes the actions screen.
        assertTrue(actions.isFinishing());
    }

    @Test
    public void buildingTileOpensWhatItsTypeSays() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        androidx.recyclerview.widget.RecyclerView tiles = home.findViewById(R.id.buildingTilesRecycler);
        // RecyclerView creates child views only during layout, so it is measured unconstrained and
        // laid out in a 1000 by 1000 box before children are clicked by index.
        tiles.measure(0, 0);
        tiles.layout(0, 0, 1000, 1000);
        // The tile at index 1 opens its address as an ACTION_VIEW intent.
        tiles.getChildAt(1).performClick();
        Intent pdf = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, pdf.getAction());
        assertEquals("https://guide.residentapp.example/rules.pdf", pdf.getDataString());

        // The tile at index 2 opens TileItemActivity, which hands its HTML to the WebView through
        // loadDataWithBaseURL.
        tiles.getChildAt(2).performClick();
        com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity html = org.robolectric.Robolectric.buildActivity(
                com.garberen.android.ui.home.myunit.buildingtiles.TileItemActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("<p>The pool opens at 9am.</p>",
                shadowOf((android.webkit.WebView) html.findViewById(R.id.tileItemWebView)).getLastLoadDataWithBaseURL().data);

        // The tile at index 3 opens a list whose items pass their HTML in the tile_item.content
        // extra.
        tiles.getChildAt(3).performClick();
        Activity list = org.robolectric.Robolectric.buildActivity(
                com.garberen.android.ui.home.myunit.buildingtiles.TileItemsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        androidx.recyclerview.widget.RecyclerView items = list.findViewById(R.id.tileItemsRecycler);
        items.measure(0, 0);
        items.layout(0, 0, 1000, 1000);
        assertEquals("Coffee", ((TextView) items.getChildAt(0)).getText().toString());
        items.getChildAt(0).performClick();
        assertEquals("<p>Bean Bar, next door.</p>", shadowOf(list).getNextStartedActivity()
                .getStringExtra("com.garberen.android.extras.tile_item.content"));
    }

    @Test
    public void airbnbTileShowsTheCalendarAndItsSignInReturnsToIt() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        androidx.recyclerview.widget.RecyclerView tiles = home.findViewById(R.id.buildingTilesRecycler);
        tiles.measure(0, 0);
        // The box is twice as wide as in the tile test; the child at index 4 must be laid out for
        // getChildAt to return it.
        tiles.layout(0, 0, 2000, 1000);
        tiles.getChildAt(4).performClick();
        com.garberen.android.ui.airbnb.AirbnbActivity airbnb = org.robolectric.Robolectric.buildActivity(
                com.garberen.android.ui.airbnb.AirbnbActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        android.webkit.WebView calendar = airbnb.findViewById(R.id.airbnbCalendarWebView);
        // The calendar page is loaded from the backend with the saved auth token in the server's
        // token header.
        assertEquals(backend.server.url() + "api/airbnb/calendar", shadowOf(calendar).getLastLoadedUrl());
        assertEquals(AppPreferences.getAuthToken(), shadowOf(calendar).getLastAdditionalHttpHeaders().get(server.BackendServer.TOKEN_HEADER));

        // The deep link is restricted to this app's package, so it can only resolve through the
        // manifest's own entry for the Airbnb screen.
        Intent back = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("exampleapp-container://airbnb_access_denied"))
                .setPackage(app.getPackageName());
        assertEquals(com.garberen.android.ui.airbnb.AirbnbActivity.class.getName(),
                app.getPackageManager().resolveActivity(back, 0).activityInfo.name);
        com.garberen.android.ui.airbnb.AirbnbActivity denied = org.robolectric.Robolectric.buildActivity(
                com.garberen.android.ui.airbnb.AirbnbActivity.class, back).setup().get();
        // Opened from that link, the same screen loads the access-denied page instead of the
        // calendar.
        assertEquals(backend.server.url() + "api/airbnb/access_denied",
                shadowOf((android.webkit.WebView) denied.findViewById(R.id.airbnbCalendarWebView)).getLastLoadedUrl());
    }

    @Test
    public void buildingColourAndLauncherIconAreApplied() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        assertEquals("#2d875a", home.getBranding().getAppColor());

        // The theme colour is checked on a second launch; 0xFF2D875A is the branding colour
        // #2d875a with a fully opaque alpha byte.
        HomeScreenActivity again = (HomeScreenActivity) launch();
        TypedValue primary = new TypedValue();
        again.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(0xFF2D875A, primary.data);

        assertEquals(View.VISIBLE, again.findViewById(R.id.shapeshifterPromptCard).getVisibility());
        // Accepting the prompt enables the Building1 launcher component and disables
        // DefaultLauncher.
        again.findViewById(R.id.shapeshifterPromptButton).performClick();
        PackageManager pm = app.getPackageManager();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.garberen.android.Building1")));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                pm.getComponentEnabledSetting(new ComponentName(app, "com.garberen.android.DefaultLauncher")));
    }

    @Test
    public void afterAnUpdateHomeReloadsTheUserAndAsksToRestart() throws Exception {
        backend.signIn("101");
        // Stored version 1 leads home to reload the user and show a dialog; the wait also requires
        // the stored version to become 34.
        AppPreferences.setAppVersion("1");
        launch();
        await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && "34".equals(AppPreferences.getAppVersion()));
        assertTrue(backend.server.requests().contains("GET /api/users/current"));
    }
}
