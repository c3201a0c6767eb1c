/*
 * Drives the deals market screen under Robolectric against the backend held by BackendRule. A
 * signed-in resident opens the market from the home drawer, the grid is narrowed by a category
 * chip, and two deals are opened to check the two ways a deal is redeemed. The helpers grid and
 * open both read the market field, so market must be built before either is called.
 */
package com.garberen.android.ui.home.deals;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.myunit.HomeScreenActivity;
import com.garberen.pennrosemanagementcontainer.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class MarketTest {
    @Rule public final BackendRule backend = new BackendRule();

    private MarketActivity market;

    private RecyclerView grid() {
        return market.findViewById(R.id.dealsRecycler);
    }

    /** The deal's screen, from its tile in the grid. */
    private DealActivity open(String company) {
        // Robolectric records started activities instead of launching them, so the tile click's
        // recorded intent is used to build the deal screen by hand.
        holding(grid(), company).performClick();
        Intent next = shadowOf(market).getNextStartedActivity();
        return Robolectric.buildActivity(DealActivity.class, next).setup().get();
    }

    @Test
    public void featuredDealsCategoriesThatFilterAndADealsRedemption() throws Exception {
        backend.signIn("101");
        HomeScreenActivity home = backend.openHome();
        market = Robolectric.buildActivity(MarketActivity.class, BackendRule.openDrawerItem(home, 4L)).setup().get();
        // The grid fills after an asynchronous load, so the test waits for a tile that only the
        // unfiltered grid shows before it reads the texts.
        await(() -> texts(grid()).contains("Paws Spa"));

        List<String> shown = texts(grid());
        assertTrue(shown.containsAll(List.of("Bean Bar", "All", "Dining", "Fitness", "Pets", "Iron Gym", "First month free")));
        holding(market.findViewById(R.id.categoriesLayout), "Fitness").performClick();
        // Waiting for that tile to vanish proves the Fitness filter has been applied before the
        // remaining tiles are checked.
        await(() -> !texts(grid()).contains("Paws Spa"));
        assertTrue(texts(grid()).contains("Iron Gym"));

        DealActivity web = open("Iron Gym");
        assertTrue(texts(web.findViewById(R.id.dealDetails)).get(0).startsWith("First month free for residents."));
        web.findViewById(R.id.redeemButton).performClick();
        // A deal with a link hands off to another app: the redeem click records an intent whose
        // data is the deal's link.
        assertEquals("https://irongym.example/residents", shadowOf(web).getNextStartedActivity().getDataString());

        holding(market.findViewById(R.id.categoriesLayout), "All").performClick();
        await(() -> texts(grid()).contains("Paws Spa"));
        DealActivity instructions = open("Paws Spa");
        // This deal redeems inside the app: the button opens a MaterialDialog whose WebView loads
        // the deal's redeem page with a non-empty token header.
        instructions.findViewById(R.id.redeemButton).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        WebView page = dialog.getView().findViewById(R.id.dealRedemptionWebView);
        assertEquals("https://manage.residentportal.example/api/deals/d3/redeem_webview.html", shadowOf(page).getLastLoadedUrl());
        assertFalse(shadowOf(page).getLastAdditionalHttpHeaders().get(server.BackendServer.TOKEN_HEADER).isEmpty());
    }
}
