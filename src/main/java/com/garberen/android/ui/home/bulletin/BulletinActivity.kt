/*
 * Lists community posts under two tabs, position 0 for the user's own posts and position 1 for all
 * posts; both tabs share one adapter and one empty-state view. The selected tab decides which
 * request runs on resume, on a tab change and on pull-to-refresh, and only pull-to-refresh
 * bypasses the cache. A successful request hands the parsed list to the adapter and stops the
 * spinner. A failed request leaves the error to SnackbarErrorListener and shows the empty state.
 * Tapping a post's conversation or reply opens a message thread built from that post.
 */
package com.garberen.android.ui.home.bulletin

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.util.setVisible
import com.garberen.android.network.CachedApiRequest
import com.garberen.android.network.SnackbarErrorListener
import com.garberen.android.network.community.FetchCommunityPosts
import com.garberen.android.network.community.FetchMyCommunityPosts
import com.garberen.android.feed.CommunityPost
import com.garberen.android.model.MessageThread
import com.garberen.android.analytics.AmplitudeAnalytics
import com.garberen.pennrosemanagementcontainer.R
import org.json.JSONObject

/**
 * Shows the community bulletin posts in two tabs: the user's own posts and all posts.
 */
class BulletinActivity : NavigationDrawerActivity() {

  override fun getTrackingName() = "Bulletin"

  /**
   * This is also the view in which the base class shows a returning message.
   */
  override fun getSnackbarParent(): ViewGroup =
      findViewById<CoordinatorLayout>(R.id.bulletinContainer)

  /**
   * Lazy, so it is built on first use in onCreate; the two callbacks are the reply and
   * conversation handlers below.
   */
  private val adapter by lazy {
    CommunityPostAdapter(
        ::onReplyClick,
        ::onConversationClick
    )
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)

    setContentView(R.layout.activity_bulletin)

    findViewById<Toolbar>(R.id.navDrawerToolbar).apply {
      inflateMenu(R.menu.menu_bulletin)
      // Only the add action is handled; returning false for any other item leaves it unconsumed.
      setOnMenuItemClickListener { menuItem ->
        if (menuItem.itemId == R.id.bulletinMenuAdd) {
          startActivity(CreateCommunityPostActivity.createIntent(this@BulletinActivity))
          true
        } else false
      }
    }

    // adapter
    findViewById<RecyclerView>(R.id.bulletinRecycler).adapter = adapter
    // Pull-to-refresh reloads the selected tab with the cache bypassed; any position other than 0
    // or 1 starts no request.
    findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout).setOnRefreshListener {
      when (findViewById<TabLayout>(R.id.navDrawerTabLayout).selectedTabPosition) {
        0 ->
          refreshMyPosts(force = true)
        1 ->
          refreshAllPosts(force = true)
      }
    }

    findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout)
        .setColorSchemeResources(android.R.color.holo_blue_bright)

    // Shows the tab strip from the base layout, which this screen uses.
    findViewById<TabLayout>(R.id.navDrawerTabLayout).apply {
      this.setVisible(true)
    }

    findViewById<TabLayout>(R.id.navDrawerTabLayout).addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {

      // Switching tabs loads from the cache when possible and changes the empty-state text to
      // match the tab.
      override fun onTabSelected(tab: TabLayout.Tab) {
        when (tab.position) {
          0 -> {
            refreshMyPosts(force = false)
            findViewById<TextView>(R.id.bulletinNoPostsMessage).setText(R.string.no_my_community_posts_message)
          }
          1 -> {
            refreshAllPosts(force = false)
            findViewById<TextView>(R.id.bulletinNoPostsMessage).setText(R.string.no_community_posts_message)
          }
        }
      }

      override fun onTabUnselected(tab: TabLayout.Tab) {}

      override fun onTabReselected(tab: TabLayout.Tab) {}
    })

    attachScrollListener(findViewById<RecyclerView>(R.id.bulletinRecycler))
    findViewById<AppBarLayout>(R.id.navDrawerAppBarLayout)
        .let { appBarLayout ->
          appBarLayout.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
              // Ensure we call this only once
              if (appBarLayout.measuredWidth > 0 && appBarLayout.measuredHeight > 0) {
                appBarLayout.viewTreeObserver.removeOnGlobalLayoutListener(this)
                // Starts the app bar raised before any scroll; after that, the scroll listener
                // attached above sets the elevation from the scroll position.
                appBarLayout.elevation = appBarElevation
              }
            }
          })
        }


    // Sets the logo's right margin to zero; the params are assigned back so the view lays out
    // again with the new margin.
    val layoutParams = findViewById<ImageView>(R.id.navDrawerToolbarLogo).layoutParams as ViewGroup.MarginLayoutParams
    layoutParams.rightMargin = 0
    findViewById<ImageView>(R.id.navDrawerToolbarLogo).layoutParams = layoutParams
  }

  /**
   * Loads the selected tab each time the screen returns, which also provides the first load after
   * onCreate.
   */
  override fun onResume() {
    super.onResume()
    when (findViewById<TabLayout>(R.id.navDrawerTabLayout).selectedTabPosition) {
      0 ->
        refreshMyPosts(force = false)
      1 ->
        refreshAllPosts(force = false)
    }
  }

  /**
   * Replaces the adapter's whole list; both tabs write here, so it holds whichever tab loaded
   * last.
   */
  private fun updatePosts(posts: List<CommunityPost>) {
    adapter.posts = posts
  }

  /**
   * Loads the user's own posts; force skips the cache through bypassCache.
   */
  private fun refreshMyPosts(force: Boolean) {
    val request = FetchMyCommunityPosts(object : SnackbarErrorListener(
        findViewById<RecyclerView>(R.id.bulletinRecycler),
        R.string.error_refreshing_community_posts
    ) {
      override fun onSuccess(jsonResult: JSONObject) {
        val posts = CommunityPost.parseList(jsonResult)
        updatePosts(posts)
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout).isRefreshing = false
        // An empty result shows the empty-state layout; a non-empty list hides it.
        findViewById<LinearLayout>(R.id.bulletinNoPostsLayout).setVisible(posts.isEmpty())
      }

      override fun onFailure(
          code: Int?,
          message: String?,
          failedRequest: CachedApiRequest,
          jsonResult: JSONObject?
      ) {
        // super reports the error on the recycler; the spinner then stops and the empty state is
        // shown.
        super.onFailure(code, message, failedRequest, jsonResult)
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout).isRefreshing = false
        findViewById<LinearLayout>(R.id.bulletinNoPostsLayout).setVisible(true)
      }
    })
    if (force) {
      request.bypassCache()
    }
    request.fetch()
  }

  /**
   * Same flow as refreshMyPosts but for all posts; here force goes through setForceRefresh, which
   * is set on every call.
   */
  private fun refreshAllPosts(force: Boolean) {
    val request = FetchCommunityPosts(object : SnackbarErrorListener(
        findViewById<RecyclerView>(R.id.bulletinRecycler),
        R.string.error_refreshing_community_posts
    ) {
      override fun onSuccess(jsonResult: JSONObject) {
        val posts = CommunityPost.parseList(jsonResult)
        updatePosts(posts)
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout).isRefreshing = false
        findViewById<LinearLayout>(R.id.bulletinNoPostsLayout).setVisible(posts.isEmpty())
      }

      override fun onFailure(
          code: Int?,
          message: String?,
          failedRequest: CachedApiRequest,
          jsonResult: JSONObject?
      ) {
        super.onFailure(code, message, failedRequest, jsonResult)
        findViewById<SwipeRefreshLayout>(R.id.bulletinSwipeLayout).isRefreshing = false
        findViewById<LinearLayout>(R.id.bulletinNoPostsLayout).setVisible(true)
      }
    })
    request.setForceRefresh(force)
    request.fetch()
  }

  /**
   * Opens the post's thread with replies allowed and mainMessageId copied from the post.
   */
  private fun onConversationClick(post: CommunityPost) {
    val thread = MessageThread(post)
    thread.canReply = true
    thread.mainMessageId = post.mainMessageId
    startActivity(MessageThreadActivity.createThreadIntent(this, thread))
  }

  /**
   * Unlike onConversationClick, this leaves mainMessageId unset.
   */
  private fun onReplyClick(post: CommunityPost) {
    // track the reply before opening the thread
    AmplitudeAnalytics.trackReplyToBulletinPost(post.postId)

    val thread = MessageThread(post)
    thread.canReply = true
    startActivity(MessageThreadActivity.createThreadIntent(this, thread))
  }

  companion object {

    @JvmStatic
    fun createIntent(
        context: Context,
        snackbarMessageRes: Int? = null
    ): Intent {
      // The message is turned into text here and stored under the key the base class reads, so it
      // appears as a snackbar when this screen opens or receives the intent.
      return Intent(context, BulletinActivity::class.java).also { intent ->
        snackbarMessageRes?.let { res ->
          intent.putExtra("md.extras.snackbar_message", context.getString(res))
        }
      }
    }
  }
}
