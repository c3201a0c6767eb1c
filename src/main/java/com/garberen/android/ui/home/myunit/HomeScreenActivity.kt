/*
 * Runs the resident home screen: an intro animation moves the property logo into the toolbar, and
 * a HomeViewModel's state then drives the cards, the drawer items, logout and a launcher prompt.
 * onCreate hides the chrome, waits for a finished layout before playLogoAnimation, wires the
 * refresh, scroll and click listeners, and then starts observing the view model. Every state that
 * carries a user rebuilds all cards. Typed maintenance-review ratings and feedback are therefore
 * copied into a map before each rebuild and written back after it, and onPause and onResume do the
 * same. Click handlers start other activities, and network callbacks for move-in reports and
 * package self pick-up drive dialogs and toasts.
 */
package com.garberen.android.ui.home.myunit

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.RectEvaluator
import android.animation.ValueAnimator
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.animation.LinearInterpolator
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.Toast
import androidx.annotation.StringRes
import androidx.core.view.ViewCompat
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.transition.Fade
import androidx.transition.Slide
import androidx.transition.TransitionManager
import androidx.transition.TransitionSet
import com.afollestad.materialdialogs.MaterialDialog
import com.google.android.material.animation.MatrixEvaluator
import com.google.android.material.snackbar.Snackbar
import com.google.android.play.core.review.ReviewInfo
import com.google.android.play.core.review.ReviewManagerFactory
import com.google.android.play.core.tasks.OnCompleteListener
import com.garberen.android.AppPreferences
import com.garberen.android.Application
import com.garberen.android.network.SuccessResponse
import com.garberen.android.api.auth.UserApi
import com.garberen.android.moveinreport.MoveInReportApi
import com.garberen.android.moveinreport.MoveInReportApi.MoveInReportResponse
import com.garberen.android.selfpickup.SelfPickUpApi
import com.garberen.android.model.CurrentUser
import com.garberen.android.model.ServiceRequest
import com.garberen.android.model.MessageThread
import com.garberen.android.model.MoveInReport
import com.garberen.android.model.PreMoveInChecklistCardData
import com.garberen.android.feed.MaintenanceRequestMessagable
import com.garberen.android.ui.authorizedentrants.NewAuthorizedEntrantActivity
import com.garberen.android.ui.authorizedentrants.NewVisitorActivity
import com.garberen.android.ui.home.NavigationDrawerActivity
import com.garberen.android.ui.home.myunit.cards.AuthorizedEntrantsCard
import com.garberen.android.ui.home.myunit.cards.EventRsvpsCard
import com.garberen.android.ui.home.myunit.cards.GuestsCard
import com.garberen.android.ui.home.myunit.cards.LeaseRenewalOfferCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceRequestsCard
import com.garberen.android.ui.home.myunit.cards.MaintenanceReviewCard
import com.garberen.android.ui.home.myunit.cards.MoveInReportCard
import com.garberen.android.ui.home.myunit.cards.NativePaymentsCard
import com.garberen.android.ui.home.myunit.cards.PackagesCard
import com.garberen.android.ui.home.myunit.cards.PreMoveInChecklistCard
import com.garberen.android.ui.home.myunit.cards.RentCard
import com.garberen.android.ui.home.myunit.cards.ReservationsCard
import com.garberen.android.ui.home.myunit.cards.SurveyCard
import com.garberen.android.ui.leaserenewaloffers.LeaseRenewalOfferActivity
import com.garberen.android.ui.maintenancerequests.MaintenanceRequestActivity
import com.garberen.android.ui.messages.MessageThreadActivity
import com.garberen.android.ui.moveinreport.MoveInReportRoomActivity
import com.garberen.android.ui.moveinreport.summary.MoveInReportSummaryActivity
import com.garberen.android.ui.payments.ClickPayActivity
import com.garberen.android.ui.payments.PaymentActivity
import com.garberen.android.ui.reservations.ReservableSpacesActivity
import com.garberen.android.ui.sharedcomponents.SignAndSubmitDialogFragment
import com.garberen.android.ui.survey.SurveyActivity
import com.garberen.android.util.AppVersionUtils
import com.garberen.android.util.toPngRequestBody
import com.garberen.android.ui.home.iwantto.IWantToActivity
import com.garberen.android.util.Branding
import com.garberen.android.util.TileClickListener
import com.garberen.android.util.captureMessage
import com.garberen.android.util.findViewsWithTag
import com.garberen.android.util.getThemedColor
import com.garberen.android.util.loadImage
import com.garberen.android.util.loadImageUrl
import com.garberen.android.util.setClipboard
import com.garberen.android.util.showSnackbar
import com.garberen.android.util.toast
import com.garberen.android.util.toastNetworkError
import com.garberen.pennrosemanagementcontainer.R
import kotlinx.android.synthetic.main.activity_home.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import java.util.Calendar
import java.util.concurrent.TimeUnit
import kotlin.math.abs

/**
 * Implements SignAndSubmitDialogFragment.SubmitListener, so the dialog hands the signature bitmap
 * and package ID to onSubmit.
 */
class HomeScreenActivity : NavigationDrawerActivity(), SignAndSubmitDialogFragment.SubmitListener {

  /**
   * Reported as the tracking name through getTrackingName.
   */
  private val screenName = "My Unit"

  private val selfPickUpApi = SelfPickUpApi.instance

  /**
   * Last snapshot of maintenance-review inputs, keyed by review ID. It is null until the first
   * save, and each save replaces the whole map, so reviews whose cards no longer exist drop out.
   */
  private var maintenanceReviewInputs: Map<String, MaintenanceReviewInput>? = null

  private val buildingTileAdapter = BuildingTileAdapter()

  /**
   * Built on first access and not cancelable, so the user cannot dismiss it while a pick-up upload
   * is in flight. The isShowing check in onDestroy also forces creation if onSubmit never ran.
   */
  internal val savingDialog: MaterialDialog by lazy {
    MaterialDialog(this).apply {
      message(R.string.dialog_content_saving)
      cancelable(false)
    }
  }

  /**
   * Assigned near the end of onCreate. onResume, the refresh listener and onSubmit all read it, so
   * they depend on onCreate having completed.
   */
  internal lateinit var viewModel: HomeViewModel

  /**
   * Makes updateTermsAndCondition run at most once per activity instance, although onResume runs
   * on every return to the screen. It resets only when the activity is recreated.
   */
  private var termsUpdated = false

  override fun getTrackingName(): String {
    return screenName
  }

  override fun getSnackbarParent(): ViewGroup {
    // Snackbars from the base activity and from onRentCardAddClick attach to homeContainer.
    return homeContainer
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_home)
    val currentYear = org.threeten.bp.LocalDate.now().format(org.threeten.bp.format.DateTimeFormatter.ofPattern("yyyy"))
    homeCopyright.text = getString(R.string.my_unit_md_logo_copyright, currentYear)

    // When an update is needed, the view model is created early and asked to update its cache.
    // ViewModelProviders returns that same instance to the later call in onCreate.
    if (AppVersionUtils.needsUpdate(this)) {
      setupViewModel()
    }
    // Skips the intro entirely when the activity is already finishing.
    if (!isFinishing) {
      hideChromeForIntro()
      // playLogoAnimation must be called within an OnLayoutChangeListener so that we can get components dimensions
      val container = homeContainer
      // If the container is already laid out with no layout pending, view bounds are valid and the
      // animation starts at once. Otherwise it waits for the next layout pass.
      if (ViewCompat.isLaidOut(container) && !container.isLayoutRequested) {
        playLogoAnimation()
      } else {
        container.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
          override fun onLayoutChange(
              v: View, left: Int, top: Int, right: Int, bottom: Int,
              oldLeft: Int, oldTop: Int, oldRight: Int, oldBottom: Int
          ) {
            // Removing the listener first makes the animation play once rather than on every later
            // layout change.
            v.removeOnLayoutChangeListener(this)
            playLogoAnimation()
          }
        })
      }
    }

    buildingTilesRecycler.adapter = buildingTileAdapter
    // A fixed size lets the RecyclerView skip re-measuring itself when tiles change, and up to 10
    // off-screen tile views are kept cached.
    buildingTilesRecycler.setHasFixedSize(true)
    buildingTilesRecycler.setItemViewCacheSize(10)
    // LinearSnapHelper settles a flung or dragged list with one tile snapped to the center.
    val helper = androidx.recyclerview.widget.LinearSnapHelper()
    helper.attachToRecyclerView(buildingTilesRecycler)

    homeSwipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
      override fun onRefresh() {
        // The spinner stops when a later state arrives with isLoading false in observeViewState.
        viewModel.refreshCurrentUser()
      }
    })

    homeScrollView.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
      // Example: scrolling down from 1900 to 2000 collapses the FAB, because 2000 is not below
      // 1500 and not below 1900. Scrolling back to 1950 extends it, because 1950 < 2000.
      override fun onScrollChange(
          v: NestedScrollView,
          scrollX: Int,
          scrollY: Int,
          oldScrollX: Int,
          oldScrollY: Int
      ) {
        // Extend the iWantToFAB near the top of the content or when the user scrolls up.
        updateFabExtended(scrollY < 1500 || scrollY < oldScrollY)

        // Raise the app bar only while there is content scrolled beneath it.
        if (homeScrollView.canScrollVertically(-1)) {
          navDrawerAppBarLayout.elevation = appBarElevation
        } else {
          navDrawerAppBarLayout.elevation = 0f
        }
      }
    })

    iWantToFAB.setOnClickListener { startActivity(IWantToActivity.newIntent(this)) }

    shapeshifterPromptButton.setOnClickListener {
      // This is the same action observeViewState applies directly on devices below API level 29.
      getBranding().applyBuildingLauncher()
    }

    // The factory supplies UserApi.api and the branding to the view model. Only state observed
    // after this call reaches the UI.
    viewModel = ViewModelProviders.of(this, HomeViewModelFactory(UserApi.api, getBranding()))
        .get(HomeViewModel::class.java)
    observeViewState(viewModel)
  }

  override fun onDestroy() {
    super.onDestroy()
    // Dismissing here keeps the dialog's window from outliving the destroyed activity.
    if (savingDialog.isShowing) savingDialog.dismiss()
  }

  override fun onResume() {
    super.onResume()
    // Refreshing on every resume lets the screen re-render its cards after the user returns from
    // an add or detail screen.
    viewModel.refreshCurrentUser()

    // Any exception is printed and swallowed. If it comes before termsUpdated is set, the next
    // resume tries again.
    try {
      val user = Application.getInstance().currentUser
      if (user != null && !termsUpdated) {
        viewModel.updateTermsAndCondition(this, user.id)
        termsUpdated = true
      }
    } catch (ex: Exception) {
      ex.printStackTrace()
    }

    // Puts any inputs saved in onPause back onto the current cards before the refreshed state
    // re-renders them.
    restoreMaintenanceReviewInputs()
  }

  override fun onPause() {
    super.onPause()
    // Saving here keeps typed review input across the re-render that the refresh in onResume
    // triggers.
    saveMaintenanceReviewInputs()
  }

  /**
   * Obtains the activity-scoped view model and asks it to update its cache; nothing is observed
   * here.
   */
  private fun setupViewModel() {
    val userApi = UserApi.api
    val factory = HomeViewModelFactory(userApi, getBranding())
    val homeViewModel = ViewModelProviders.of(this, factory).get(HomeViewModel::class.java)
    homeViewModel.updateCache(this)
  }

  private fun observeViewState(model: HomeViewModel) {
    // Observing with the activity as lifecycle owner delivers states only while it is at least
    // started.
    model.getState().observe(this, Observer<HomeViewState> { state ->
      homeSwipeRefreshLayout.isRefreshing = state.isLoading

      // The user is logged out and the activity finishes, but the rest of this observer still runs
      // for the same state.
      if (state.shouldLogout) {
        val app = Application.getInstance()
        app.logout()
        finish()
      }

      if (state.shouldPromptShapeshifter) {
        // On API level 29+ the user is prompted; older devices get the launcher applied directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          // On API level 29 and above, the prompt card is shown and its button applies the
          // launcher.
          shapeshifterPromptCard.visibility = View.VISIBLE
        } else {
          getBranding().applyBuildingLauncher()
        }
      } else {
        shapeshifterPromptCard.visibility = View.GONE
      }

      // Only MessageError shows anything; a null error or any other error type falls through
      // silently.
      when (val error = state.error) {
        is HomeViewState.HomeViewStateError.MessageError -> {
          showSnackbar(homeContainer, error.message)
        }
      }

      // renderCards removes every card view, so inputs are saved first and then re-applied by
      // review ID onto the new cards before the drawer items update.
      state.user?.let { user ->
        saveMaintenanceReviewInputs()
        renderCards(user)
        restoreMaintenanceReviewInputs()
        updateDrawerItems(user)
      }
    })
  }

  /**
   * Runs before layout. Everything hidden here is shown again by the AnimatorSet's end listener,
   * and the system UI flags are reset there too.
   */
  private fun hideChromeForIntro() {
    iWantToFAB.visibility = View.GONE
    navDrawerAppBarLayout.visibility = View.INVISIBLE
    navDrawerToolbarLogo.visibility = View.INVISIBLE
    // INVISIBLE rather than GONE keeps these views measured. The toolbar logo therefore still has
    // real bounds for the end Rect, and the refresh layout has a real height for its starting
    // translation.
    homeSwipeRefreshLayout.visibility = View.INVISIBLE
    // Hide bottom nav bar, too.
    window.decorView.systemUiVisibility =
        View.SYSTEM_UI_FLAG_IMMERSIVE or
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN // immersive mode
    val brandLogo = getBranding().colorLogo
    if (brandLogo != null) {
      // Glide keys the cached image by this signature, so a different colorLogo value loads a
      // fresh image instead of reusing the cached one.
      val signature = com.bumptech.glide.signature.ObjectKey(brandLogo)
      loadImage(
          homeAnimPropertyLogo,
          getBranding().colorLogoFile,
          ImageView.ScaleType.FIT_CENTER,
          signature,
          null
      )
    } else {
      // Falls back to the bundled color logo when branding supplies none.
      homeAnimPropertyLogo.setImageResource(R.drawable.color_logo)
    }
  }

  /**
   * Timeline: the fade waits 400 ms and runs 200 ms, ending at 600 ms. playSequentially then
   * starts the move, whose own 1200 ms delay counts from there, so the logo moves from 1800 ms to
   * 2200 ms.
   */
  internal fun playLogoAnimation() {
    // Fade in the property logo and the property management logo.
    val fadeAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      startDelay = 400L
      duration = 200L
      interpolator = LinearInterpolator()
      addUpdateListener { animation ->
        val value = animation.animatedValue as Float
        homeAnimPropertyLogo.alpha = value
        homeAnimPropertyManagementLogo.alpha = value
      }
    }

    // Get start and end bounds of property logo.
    val homeLogoStartBounds = with(homeAnimPropertyLogo) {
      // left, top, right and bottom are read from the current layout, which is why this must run
      // only after layout.
      Rect(left, top, right, bottom)
    }
    val homeLogoToolbarBounds = with(navDrawerToolbarLogo) {
      Rect(left, top, right, bottom)
    }
    // Get start and end matrix of property logo.
    val resultBounds = Rect() // output bounds will be placed here
    // Given a reusable Rect, RectEvaluator writes each interpolated value into resultBounds and
    // returns that same object. The listener receives the same instance, so no Rect is allocated
    // per frame.
    val boundsEvaluator = RectEvaluator(resultBounds)
    // The logo's start and end image matrices are passed with MatrixEvaluator so the listener can
    // interpolate the image transform alongside the bounds.
    val startMatrix = homeAnimPropertyLogo.imageMatrix
    val endMatrix = navDrawerToolbarLogo.imageMatrix
    val matrixEvaluator = MatrixEvaluator()
    // Animate property logo into the toolbar after the fade animator ends.
    val toolbarAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
      startDelay = 1200L
      duration = 400L
      // The listener receives this animator, the evaluators, the start and end bounds and
      // matrices, the shared result Rect and the activity.
      addUpdateListener(
          LogoAnimationListener(
              this,
              boundsEvaluator,
              homeLogoStartBounds,
              homeLogoToolbarBounds,
              matrixEvaluator,
              startMatrix,
              endMatrix,
              resultBounds,
              this@HomeScreenActivity
          )
      )
    }

    val animatorSet = AnimatorSet().apply {
      // The fade must finish before the move begins, and both share the two listeners below.
      playSequentially(fadeAnimator, toolbarAnimator)
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animator: Animator) {
          // Both logos are set transparent before being made visible, so they do not flash at full
          // opacity before the fade's delay ends.
          homeAnimPropertyLogo.alpha = 0f
          homeAnimPropertyManagementLogo.alpha = 0f
          homeAnimPropertyLogo.visibility = View.VISIBLE
          // The property management logo is shown only for PRO legacy branding.
          if (Branding.legacyBrandingType == Branding.BrandingType.PRO) {
            homeAnimPropertyManagementLogo.visibility = View.VISIBLE
          }
          setStatusBarColor(Color.WHITE)
          // Place the home screen's content below its final position and show it.
          homeSwipeRefreshLayout.apply {
            // Offsetting by its own height puts the content exactly one full height below its
            // resting position.
            translationY = this.height.toFloat()
            visibility = View.VISIBLE
          }
        }

        override fun onAnimationEnd(animator: Animator) {
        }

        override fun onAnimationCancel(animator: Animator) {
        }

        override fun onAnimationRepeat(animator: Animator) {
        }
      })
      // This second listener acts only when the whole set ends, after the logo has reached the
      // toolbar.
      addListener(object : Animator.AnimatorListener {
        override fun onAnimationStart(animation: Animator?) {
        }

        override fun onAnimationEnd(animation: Animator?) {
          navDrawerToolbarLogo.visibility = View.VISIBLE
          // The animated logo is hidden 100 ms after the toolbar logo appears, behind a default
          // transition, so no frame shows neither logo.
          homeAnimPropertyLogo.postDelayed({
            TransitionManager.beginDelayedTransition(homeContainer)
            homeAnimPropertyLogo.visibility = View.GONE
          }, 100)
          setStatusBarColor(getThemedColor(this@HomeScreenActivity, R.attr.colorPrimary))
          // Drops the IMMERSIVE, HIDE_NAVIGATION and FULLSCREEN flags so the status and navigation
          // bars return, while layout still extends behind them.
          window.decorView.systemUiVisibility =
              View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                  View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                  View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
          // Over 100 ms, the FAB slides in from the right and fades in, and the app bar fades in.
          val transition = TransitionSet().apply {
            duration = 100
            addTransition(Slide(Gravity.RIGHT).addTarget(iWantToFAB))
            addTransition(Fade().addTarget(iWantToFAB))
            addTransition(Fade().addTarget(navDrawerAppBarLayout))
          }
          TransitionManager.beginDelayedTransition(homeContainer, transition)
          navDrawerAppBarLayout.visibility = View.VISIBLE
          iWantToFAB.visibility = View.VISIBLE
          homeAnimPropertyManagementLogo.visibility = View.INVISIBLE

          // A review request is considered only after the intro has completed.
          maybeRequestReview()
        }

        override fun onAnimationCancel(animation: Animator?) {
        }

        override fun onAnimationRepeat(animation: Animator?) {
        }
      })
    }
    animatorSet.start()
  }

  /**
   * Shows an in-app review only when two conditions hold. Enough time must have passed for the
   * stored popup count: more than 7 days with at most 3 popups, or more than 120 days with more.
   * The resident must also have done at least two of the seven tracked actions.
   */
  internal fun maybeRequestReview() {
    val popupCount = AppPreferences.appRatingPopupShownOrCancel
    val now = Calendar.getInstance().timeInMillis
    var startDate = AppPreferences.residentAppStartDate
    // A stored start date of 0 counts as unset. The first call records now, which gives 0 days, so
    // it returns without prompting.
    if (startDate == 0L) {
      AppPreferences.residentAppStartDate = now
      startDate = now
    }
    // abs keeps the day count non-negative even if the stored start is later than now.
    val days = TimeUnit.MILLISECONDS.toDays(abs(startDate - now))
    // && binds tighter than ||. Example: 10 days with a count of 2 passes, but 10 days with a
    // count of 4 fails until more than 120 days have passed.
    val totalTimeCondition = days > 7 && popupCount <= 3 || days > 120 && popupCount > 3

    if (!totalTimeCondition) return

    var actionPerformedCount: Int = 0

    if (AppPreferences.residentEventCreated) {
      actionPerformedCount++
    }
    if (AppPreferences.residentAuthorizedEntrant) {
      actionPerformedCount++
    }
    if (AppPreferences.residentBulletinPost) {
      actionPerformedCount++
    }
    if (AppPreferences.residentPetRegistered) {
      actionPerformedCount++
    }
    if (AppPreferences.residentMessagedMgt) {
      actionPerformedCount++
    }
    if (AppPreferences.residentRepliedMessage) {
      actionPerformedCount++
    }
    if (AppPreferences.residentRepliedCommunityPost) {
      actionPerformedCount++
    }

    // Example: an event created and a message to management give a count of 2, which goes on to
    // request the review.
    if (actionPerformedCount < 2) return

    val manager = ReviewManagerFactory.create(this)
    var reviewInfo: ReviewInfo? = null
    // requestReviewFlow is asynchronous. The flow launches only on success, and a failed task
    // leaves reviewInfo null and does nothing. No result of the launched flow is acted on.
    val request = manager.requestReviewFlow()
    request.addOnCompleteListener(OnCompleteListener<ReviewInfo> { task ->
      reviewInfo = if (task.isSuccessful) {
        task.result
      } else {
        null
      }
      reviewInfo?.let {
        val flow = manager.launchReviewFlow(this, it)
        flow.addOnSuccessListener { }
        flow.addOnFailureListener { }
        flow.addOnCompleteListener { }
      }
    })
  }

  /**
   * The order of these calls sets the order of cards within each layout. List cards with empty
   * data go to inactiveCardsLayout through getCardsContainer.
   */
  internal fun renderCards(user: CurrentUser) {
    // Both layouts are cleared, so each call rebuilds every card from the given user.
    activeCardsLayout.removeAllViews()
    inactiveCardsLayout.removeAllViews()

    if (user.hasFeature("native_payments")) {
      NativePaymentsCard.addNativePaymentsCard(activeCardsLayout) {
        onNativePaymentsClick()
      }
    }

    // Its card always goes to activeCardsLayout, and the callback receives both the checklist data
    // and this activity.
    user.preMoveInChecklist?.let { preMoveInChecklistCard ->
      PreMoveInChecklistCard.buildPreMoveInChecklistCard(
          preMoveInChecklistCard,
          activeCardsLayout,
          ChecklistDismissCallback(preMoveInChecklistCard, this)
      )
    }

    if (user.hasFeature("surveys")) {
      // Method references let each card report the clicked survey or offer ID back to this
      // activity.
      user.surveyCard?.let { surveyCard -> SurveyCard.buildSurveyCard(surveyCard, activeCardsLayout, ::onSurveyStartClick) }
    }
    if (user.hasFeature("lease_renewal")) {
      user.leaseRenewalOffer?.let { leaseRenewalOffer ->
        LeaseRenewalOfferCard.renderLeaseRenewalOffer(leaseRenewalOffer, activeCardsLayout, ::onLeaseRenewalOfferClick)
      }
    }
    if (user.hasFeature("move_in_reports")) {
      user.moveInReport?.let { moveInReport ->
        MoveInReportCard.bindCard(
            moveInReport, activeCardsLayout, OpenMoveInReportCallback(moveInReport, this)
        )
      }
    }

    if (user.hasFeature("maintenance")) {
      // One card per review. These are the views that saveMaintenanceReviewInputs and
      // restoreMaintenanceReviewInputs find by tag.
      user.maintenanceReviews.forEach { review ->
        MaintenanceReviewCard.bindCard(review, activeCardsLayout)
      }
    }
    user.rentCard?.let { rentCard ->
      val paymentsPortalEnabled = user.hasFeature("payments_portal") && Application
          .getInstance().building.paymentsPortalUrl.isNotBlank()
      val clickpayEnabled = user.hasFeature("payments") && user.clickpayRedirectUrl.isNotBlank()
      val paymentsEnabled = paymentsPortalEnabled || clickpayEnabled
      RentCard.buildRentCard(rentCard, activeCardsLayout, paymentsEnabled, ::onRentCardAddClick)
    }

    if (user.hasFeature("visitors")) {
      // The card goes to the active layout only when the visitor list is non-empty.
      user.visitors.let { guests ->
        GuestsCard.renderGuests(guests, getCardsContainer(guests), ::onGuestAddClick)
      }
    }
    if (user.hasFeature("authorized_entrants")) {
      user.visitorEntries.let { authorizedEntrants ->
        AuthorizedEntrantsCard.renderAuthorizedEntrants(
            authorizedEntrants, getCardsContainer(authorizedEntrants), ::onAuthorizedEntrantAddClick
        )
      }
    }
    if (user.hasFeature("reservable_spaces")) {
      // The reservations card is active if either reservations or rentables is non-empty.
      user.reservations.let { reservations ->
        user.rentables.let { rentables ->
          ReservationsCard.buildReservationsCard(
              reservations, rentables, getCardsContainer(reservations, rentables), ::onReservationAddClick
          )
        }
      }
    }
    if (user.hasFeature("maintenance")) {
      user.maintenanceRequests.let { requests ->
        MaintenanceRequestsCard.renderMaintenanceRequests(
            requests, getCardsContainer(requests), ::onMaintenanceRequestAddClick,
            ::onMaintenanceRequestClick
        )
      }
    }
    if (user.hasFeature("packages")) {
      user.packages.let { packages ->
        PackagesCard.buildPackagesCard(packages, getCardsContainer(packages), this)
      }
    }

    // Tiles come from the building, not the user, and are re-applied on every render.
    val justExploreThingsTiles = Application.getInstance().building.buildingTiles
    exploreText.visibility = if (justExploreThingsTiles.isNotEmpty()) {
      View.VISIBLE
    } else {
      View.GONE
    }

    // Exactly one tile uses the standalone tile view. Zero or several tiles use the recycler, and
    // with zero tiles the explore heading is also hidden.
    if (justExploreThingsTiles.size == 1) {
      singleBuildingTileView.visibility = View.VISIBLE
      buildingTilesRecycler.visibility = View.GONE
      val tile = justExploreThingsTiles.first()
      singleBuildingTileView.setOnClickListener(TileClickListener(this, tile))
      singleBuildingTileTitle.text = tile.title
      singleBuildingTileSubtitle.text = tile.subtitle
      singleBuildingTileImage.loadImageUrl(tile.imageUrl)
    } else {
      singleBuildingTileView.visibility = View.GONE
      buildingTilesRecycler.visibility = View.VISIBLE
      buildingTileAdapter.setItems(justExploreThingsTiles)
    }

    if (user.hasFeature("event_calendar")) {
      user.rsvps.let { rsvps ->
        EventRsvpsCard.renderEventRsvps(rsvps, getCardsContainer(rsvps))
      }
    }
  }

  /**
   * Returns activeCardsLayout as soon as any list is non-empty. Example: (empty, [x]) gives
   * active, while all-empty lists or no arguments give inactive.
   */
  private fun getCardsContainer(vararg lists: List<Any>): LinearLayout {
    var allEmpty = true
    for (list in lists) {
      if (list.isNotEmpty()) {
        allEmpty = false
        break
      }
    }
    return if (allEmpty) {
      inactiveCardsLayout
    } else {
      activeCardsLayout
    }
  }

  // Saves the rating and feedback entered on each maintenance review card, keyed by review ID.
  internal fun saveMaintenanceReviewInputs() {
    // Only cards in activeCardsLayout are searched. Each review ID is read from the tag of a child
    // view, and the String cast throws if that tag is missing or of another type.
    val inputs = findViewsWithTag(activeCardsLayout, "MaintenanceReviewCard").map {
      val idHolder = it.findViewById<View>(R.id.maintenanceReviewIdHolder)
      val id = idHolder.tag as String
      val ratingBar = it.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
      val rating = ratingBar.rating
      val feedbackInput = it.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
      val additionalFeedback = feedbackInput.text.toString()
      Pair(id, MaintenanceReviewInput(id, rating, additionalFeedback))
    }
    // If two cards share an ID, toMap keeps the later one.
    maintenanceReviewInputs = inputs.toMap()
  }

  internal fun restoreMaintenanceReviewInputs() {
    // Only perform work if we have something to restore.
    val savedInputs = maintenanceReviewInputs
    // A null or empty map returns at once, leaving the cards as rendered.
    if (savedInputs == null || savedInputs.isEmpty()) return
    findViewsWithTag(activeCardsLayout, "MaintenanceReviewCard").forEach {
      val idHolder = it.findViewById<View>(R.id.maintenanceReviewIdHolder)
      val id = idHolder.tag as String
      // Cards without a saved entry keep their freshly rendered values.
      val savedInput = maintenanceReviewInputs?.get(id)
      savedInput?.let { dataHolder ->
        val ratingBar = it.findViewById<RatingBar>(R.id.maintenanceReviewCardRatingBar)
        ratingBar.rating = dataHolder.rating
        val feedbackInput = it.findViewById<EditText>(R.id.maintenanceReviewCardAdditionalFeedbackInput)
        feedbackInput.setText(dataHolder.additionalFeedback)
        // Clearing focus keeps the restored field from holding input focus after the re-render.
        feedbackInput.clearFocus()
      }
    }
  }

  // Click Handlers

  internal fun onNativePaymentsClick() {
    startActivity(PaymentActivity.createIntent(this))
  }

  internal fun onSurveyStartClick(surveyId: String) {
    startActivity(SurveyActivity.createIntent(this, surveyId))
  }

  internal fun onLeaseRenewalOfferClick(leaseRenewalOfferId: String) {
    startActivity(LeaseRenewalOfferActivity.createIntent(this, leaseRenewalOfferId))
  }

  internal fun onAuthorizedEntrantAddClick() {
    startActivity(NewAuthorizedEntrantActivity.createIntent(this))
  }

  internal fun onRentCardAddClick() {
    val user = Application.getInstance().currentUser
    // The portal takes precedence when both features are on; ClickPay is used only when the portal
    // feature is off.
    if (user.hasFeature("payments_portal")) {
      val payUrl = Application.getInstance().building.paymentsPortalUrl
      val intent = Intent(Intent.ACTION_VIEW, Uri.parse(payUrl))
      // A null resolveActivity means no app can open the URL. The case is reported through
      // captureMessage, and an indefinite snackbar offers to copy the URL instead.
      if (intent.resolveActivity(packageManager) != null) {
        startActivity(intent)
      } else {
        captureMessage("Unable to open payment portal url. Go fix it.", "error", mapOf("payment_portal_url" to payUrl))
        Snackbar
          .make(getSnackbarParent(), "No browser found to open payment portal.", Snackbar.LENGTH_INDEFINITE)
          .setAction("Copy URL") {
            setClipboard(this, payUrl)
          }
          .show()
      }
    } else if (user.hasFeature("payments")) {
      val redirectUrl = user.clickpayRedirectUrl
      startActivity(ClickPayActivity.createIntent(this, redirectUrl))
    }
  }

  internal fun onGuestAddClick() {
    startActivity(NewVisitorActivity.createIntent(this))
  }

  internal fun onReservationAddClick() {
    startActivity(ReservableSpacesActivity.createIntent(this))
  }

  internal fun onMaintenanceRequestAddClick() {
    startActivity(MaintenanceRequestActivity.createIntent(this))
  }

  internal fun onMaintenanceRequestClick(request: ServiceRequest) {
    val mainMessageId = request.mainMessageId
    // Without a main message ID, a reply-enabled thread is built locally from the request;
    // otherwise the thread is opened by its ID.
    val intent = if (mainMessageId == null) {
      val messagable = MaintenanceRequestMessagable.fromMaintenanceRequest(request)
      val messageThread = MessageThread(messagable).apply {
        canReply = true
      }
      MessageThreadActivity.createThreadIntent(this, messageThread)
    } else {
      MessageThreadActivity.createIdIntent(this, mainMessageId)
    }
    startActivity(intent)
  }

  /**
   * Requires a non-null moveInReport.id, since the !! throws otherwise. The non-cancelable loading
   * dialog is dismissed in both callbacks.
   */
  internal fun startMoveInReport(moveInReport: MoveInReport) {
    val loadingDialog = MaterialDialog(this)
    loadingDialog.message(R.string.move_in_report_dialog_loading)
    loadingDialog.cancelable(false)
    loadingDialog.show()

    val api = MoveInReportApi.instance
    val call = api.getMoveInReport(moveInReport.id!!)
    call.enqueue(object : Callback<MoveInReportResponse> {
      override fun onResponse(call: Call<MoveInReportResponse>, response: Response<MoveInReportResponse>) {
        loadingDialog.dismiss()
        if (response.isSuccessful) {
          val app = Application.getInstance()
          // Stores the fetched report on Application before navigating, and the !! throws if a
          // successful response has no body.
          app.setMoveInReport(response.body()!!.moveInReport)
          // The started flag of the card's report, not the fetched one, chooses between the
          // summary and the first room.
          if (moveInReport.started) {
            val intent = MoveInReportSummaryActivity.createIntent(this@HomeScreenActivity)
            startActivity(intent)
          } else {
            val intent = MoveInReportRoomActivity.createFirstRoomIntent(this@HomeScreenActivity)
            startActivity(intent)
          }
        } else {
          toast(this@HomeScreenActivity, R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
        }
      }

      override fun onFailure(call: Call<MoveInReportResponse>, t: Throwable) {
        loadingDialog.dismiss()
        toast(this@HomeScreenActivity, R.string.move_in_report_error_communicating_with_server, Toast.LENGTH_LONG)
      }
    })
  }

  /**
   * Snapshot of one maintenance review card's inputs, stored in maintenanceReviewInputs under the
   * same ID.
   */
  data class MaintenanceReviewInput(
      val id: String,
      val rating: Float,
      val additionalFeedback: String
  )

  /**
   * OK runs ChecklistDialogCallback with the card; Cancel only dismisses the dialog. Tapping
   * outside also cancels, since the dialog is cancelable.
   */
  internal fun showChecklistDismissDialog(card: PreMoveInChecklistCardData) {
    MaterialDialog(this).apply {
      message(R.string.my_unit_card_pre_move_in_checklist_dismiss_message)
      cancelable(true)
      positiveButton(R.string.ok, click = ChecklistDialogCallback(this@HomeScreenActivity, card))
      negativeButton(R.string.cancel, click = DialogDismissCallback(this))
      show()
    }
  }

  /**
   * The signature bitmap is PNG-encoded and uploaded for the given package, with the saving dialog
   * shown until a callback hides it.
   */
  override fun onSubmit(bitmap: Bitmap, packageId: String) {
    savingDialog.show()
    val requestBody = bitmap.toPngRequestBody()
    selfPickUpApi.selfPickUp(packageId, requestBody).enqueue(object : Callback<SuccessResponse> {
      override fun onResponse(call: Call<SuccessResponse>, response: Response<SuccessResponse>) {
        // The dialog is hidden rather than dismissed, so the lazy instance can be shown again;
        // onDestroy dismisses it.
        savingDialog.hide()
        if (response.isSuccessful) {
          val success = response.body()
          // On success the user sees a confirmation, onBackPressed runs, and the user is refreshed
          // so the packages card re-renders.
          if (success != null && success.success) {
            this@HomeScreenActivity.toastNetworkError("Package successfully checked out.")
            onBackPressed()
            viewModel.refreshCurrentUser()
          }
        }
        // Runs for every response and shows the error text whenever the body is missing or success
        // is not true, including non-2xx responses.
        if (response.body()?.success != true) this@HomeScreenActivity.toastNetworkError("We couldn't check out your package. Please try again later.")
      }

      override fun onFailure(call: Call<SuccessResponse>, t: Throwable) {
        savingDialog.hide()
        t.printStackTrace()
        val message = "We couldn't check out your package. Please try again later."
        this@HomeScreenActivity.toastNetworkError(message)
      }
    })
  }

  companion object {

    /** The optional [snackbarResId] is resolved and passed along as the snackbar message extra. */
    @JvmStatic
    @JvmOverloads
    fun createIntent(context: Context, @StringRes snackbarResId: Int? = null): Intent {
      val intent = Intent(context, HomeScreenActivity::class.java)
      // CLEAR_TOP with SINGLE_TOP clears any activities above an existing home screen and delivers
      // this intent to it instead of creating a new instance.
      intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
      if (snackbarResId != null) {
        // The resource is resolved to text here, so the extra carries a String rather than the
        // resource ID.
        intent.putExtra(NavigationDrawerActivity.SNACKBAR_MESSAGE, context.getString(snackbarResId))
      }
      return intent
    }
  }
}
