/*
 * Robolectric tests of the bulletin reached from the home drawer: its two tabs of posts, creating
 * a post, deleting the user's own post, replying to another resident's post and a post with no
 * photo. Each test signs in resident 101, opens home, follows drawer item 3 and builds
 * BulletinActivity from the intent that started. posts waits for a given text in the recycler
 * before returning it, and allPosts switches to the second tab. Results are checked both on screen
 * and in the server's building state or the app preferences.
 */
package com.garberen.android.ui.home.bulletin;

import static com.garberen.android.BackendRule.await;
import static com.garberen.android.BackendRule.holding;
import static com.garberen.android.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.WhichButton;
import com.afollestad.materialdialogs.actions.DialogActionExtKt;
import com.garberen.android.AppPreferences;
import com.garberen.android.BackendRule;
import com.garberen.android.ui.home.NavigationDrawerActivity;
import com.garberen.android.ui.messages.MessageThreadActivity;
import com.garberen.pennrosemanagementcontainer.R;
import com.google.android.material.tabs.TabLayout;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The h2000dp qualifier gives a 2000dp-tall screen, so the recycler can lay out many rows at once
 * and the posts under test exist as child views.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class BulletinTest {
    @Rule public final BackendRule backend = new BackendRule();

    private BulletinActivity openBulletin() throws Exception {
        backend.signIn("101");
        Intent intent = BackendRule.openDrawerItem(backend.openHome(), 3);
        return Robolectric.buildActivity(BulletinActivity.class, intent).setup().get();
    }

    /**
     * Waits until shown appears among the recycler's texts, then returns the recycler so callers
     * can search or read it at once.
     */
    private static ViewGroup posts(BulletinActivity bulletin, String shown) {
        await(() -> texts(bulletin.findViewById(R.id.bulletinRecycler)).contains(shown));
        return bulletin.findViewById(R.id.bulletinRecycler);
    }

    /**
     * Tab 1 lists all posts; the tab the bulletin opens on shows only the user's own posts in
     * these tests.
     */
    private static void allPosts(BulletinActivity bulletin) {
        TabLayout tabs = bulletin.findViewById(R.id.navDrawerTabLayout);
        tabs.selectTab(tabs.getTabAt(1));
    }

    @Test
    public void showsMyPostsAndAllPostsAndCreatesOneFoundInBoth() throws Exception {
        BulletinActivity bulletin = openBulletin();
        // The first tab lists the user's own post but not another resident's.
        assertFalse(texts(posts(bulletin, "Moving sale")).contains("Lost keys near the mailroom"));
        allPosts(bulletin);
        posts(bulletin, "Lost keys near the mailroom");

        ((Toolbar) bulletin.findViewById(R.id.navDrawerToolbar)).getMenu().performIdentifierAction(R.id.bulletinMenuAdd, 0);
        CreateCommunityPostActivity create = Robolectric.buildActivity(CreateCommunityPostActivity.class,
                shadowOf(bulletin).getNextStartedActivity()).setup().get();
        // Submitting with an empty subject sets the Required error on that field.
        shadowOf(create).clickMenuItem(R.id.action_submit);
        assertEquals("Required", ((EditText) create.findViewById(R.id.createPostSubject)).getError());
        ((EditText) create.findViewById(R.id.createPostSubject)).setText("Bike for sale");
        ((EditText) create.findViewById(R.id.createPostDescription)).setText("Blue, barely used.");
        // A request answers from the cache file of its path while that file is less than a second old (cacheSeconds 0),
        // and the post goes to the path whose list was just fetched.
        Thread.sleep(1100);
        shadowOf(create).clickMenuItem(R.id.action_submit);
        // After the post is accepted the create screen finishes and the resident-bulletin-post
        // preference is set.
        await(create::isFinishing);
        assertTrue(AppPreferences.getResidentBulletinPost());

        Intent shown = shadowOf(create).getNextStartedActivity();
        assertEquals("Your post is on the bulletin.", shown.getStringExtra(NavigationDrawerActivity.SNACKBAR_MESSAGE));
        // A bulletin rebuilt from the intent the create screen started shows the new post on both
        // tabs.
        BulletinActivity again = Robolectric.buildActivity(BulletinActivity.class, shown).setup().get();
        posts(again, "Bike for sale");
        allPosts(again);
        assertTrue(texts(posts(again, "Lost keys near the mailroom")).contains("Bike for sale"));
    }

    @Test
    public void deletesMyOwnPostAndRepliesToAnothersWhichOpensTheConversation() throws Exception {
        BulletinActivity bulletin = openBulletin();
        View mine = holding(posts(bulletin, "Moving sale"), "Moving sale");
        // On the user's own post the reply button is hidden; the options button leads to a
        // confirmation dialog whose positive button deletes it.
        assertEquals(View.GONE, mine.findViewById(R.id.communityPostReplyButton).getVisibility());
        mine.findViewById(R.id.communityPostOptionsButton).performClick();
        DialogActionExtKt.getActionButton((MaterialDialog) ShadowDialog.getLatestDialog(), WhichButton.POSITIVE).performClick();
        await(() -> "Your post was deleted.".equals(ShadowToast.getTextOfLatestToast()));
        // Index 1 of the building's community_posts is the deleted post; the server keeps it and
        // marks it archived.
        assertTrue(backend.server.state.building("1").getAsJsonArray("community_posts").get(1).getAsJsonObject().has("archived"));
        assertFalse(texts(bulletin.findViewById(R.id.bulletinRecycler)).contains("Moving sale"));

        allPosts(bulletin);
        View theirs = holding(posts(bulletin, "Lost keys near the mailroom"), "Lost keys near the mailroom");
        // On another resident's post the options button is hidden and the reply button reads
        // Reply.
        assertEquals(View.GONE, theirs.findViewById(R.id.communityPostOptionsButton).getVisibility());
        assertEquals("Reply", ((TextView) theirs.findViewById(R.id.communityPostReplyButton)).getText().toString());
        theirs.findViewById(R.id.communityPostReplyButton).performClick();
        MessageThreadActivity thread = Robolectric.buildActivity(MessageThreadActivity.class,
                shadowOf(bulletin).getNextStartedActivity()).setup().get();
        ((EditText) thread.findViewById(R.id.replyEditText)).setText("I think I saw them at the front desk.");
        // Sending the reply from the opened thread must show it there and set the
        // replied-community-post preference.
        thread.findViewById(R.id.sendButton).performClick();
        await(() -> texts(thread.findViewById(R.id.messagesRecycler)).contains("I think I saw them at the front desk."));
        assertTrue(AppPreferences.getResidentRepliedCommunityPost());

        // A fresh bulletin from createIntent; after the reply the post's button is expected to
        // read Conversation and reopen the same thread.
        BulletinActivity back = Robolectric.buildActivity(BulletinActivity.class, BulletinActivity.createIntent(bulletin, null)).setup().get();
        allPosts(back);
        View replied = holding(posts(back, "Lost keys near the mailroom"), "Lost keys near the mailroom");
        await(() -> "Conversation".equals(((TextView) replied.findViewById(R.id.communityPostReplyButton)).getText().toString()));
        replied.findViewById(R.id.communityPostReplyButton).performClick();
        Intent conversation = shadowOf(back).getNextStartedActivity();
        MessageThreadActivity reopened = Robolectric.buildActivity(MessageThreadActivity.class, conversation).setup().get();
        await(() -> texts(reopened.findViewById(R.id.messagesRecycler)).contains("I think I saw them at the front desk."));
    }

    @Test
    public void aPostWhosePhotoIsNullShowsNoImage() throws Exception {
        // Index 1 is the post titled Moving sale; its photo_url is set to JSON null before the
        // bulletin loads it.
        backend.server.state.building("1").getAsJsonArray("community_posts").get(1).getAsJsonObject().add("photo_url", com.google.gson.JsonNull.INSTANCE);
        View post = holding(posts(openBulletin(), "Moving sale"), "Moving sale");
        assertEquals(View.GONE, post.findViewById(R.id.communityPostImage).getVisibility());
    }
}
