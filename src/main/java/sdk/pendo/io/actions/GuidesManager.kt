/*
 * Keeps the loaded guides by id and, when activations arrive, picks one guide and launches its
 * step as a full-screen activity or a tooltip. init clears the map, starts image preparation for
 * every step and stores the guide actions. show then calls selectForShow, which resolves ids to
 * models, keeps guides whose capping can consume one, orders them by session impressions, strips
 * control-group guides from the front and seeds the seen step. runGuide applies any delay, and
 * internalRunGuide waits for step images before startExecutionByGuideType launches the guide. The
 * map and the actions are guarded by the object's monitor through @Synchronized, and
 * VisualGuidesManager's full-screen flag is checked before a show and set when one launches.
 */
package sdk.pendo.io.actions

import android.content.Intent
import android.view.View

import java.lang.ref.WeakReference
import java.util.LinkedList
import java.util.concurrent.TimeUnit

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.schedulers.Schedulers

import sdk.pendo.io.GuidesPauseState
import sdk.pendo.io.actions.handlers.InsertGlobalCommandHandler
import sdk.pendo.io.activities.InsertVisualActivity
import sdk.pendo.io.application.ApplicationObservers
import sdk.pendo.io.display.FullScreenLauncher
import sdk.pendo.io.display.VisualInsertShower
import sdk.pendo.io.inserts.VisualInsertFactory
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.models.GuideModel
import sdk.pendo.io.models.Quadruple
import sdk.pendo.io.models.StepGuideModel
import sdk.pendo.io.models.StepSeen
import sdk.pendo.io.observers.NamedObserver
import sdk.pendo.io.observers.ObserverWrapper
import sdk.pendo.io.sdk.react.PlatformStateManager

object GuidesManager : GuidesManagerInterface {

    /**
     * Index of a guide's first step, used for control-group show decisions and for seeding the
     * seen step in selectForShow.
     */
    private const val FIRST_STEP_INDEX = 0

    /**
     * Guides keyed by guideId, rebuilt by init and read by getGuide when show requests are
     * resolved; a guide whose id is already present replaces the earlier one.
     */
    private val mGuidesMap: MutableMap<String, GuideModel> = HashMap()
    /**
     * Commands stored by init; getGuideActions hands out a new list, so changes to that list do
     * not reach this field.
     */
    private var mGuideActions: List<PendoCommand> = LinkedList()

    /**
     * Subscribes to the command bus with the dismiss-insert filter and re-dispatches each matching
     * command to the "VisualInsert" destination, carrying over its action, event type, source id
     * and scope. selectForShow calls it when a click activation was taken up entirely by
     * control-group guides.
     */
    private fun dismissInsertHandler() {
        PendoCommandsEventBus.getInstance().subscribe(InsertGlobalCommandHandler.DISMISS_INSERT_FILTER) {
            InsertLogger.d(it.toString())
            val command = PendoCommand.Builder(it.action, it.eventType)
                .setSourceId(it.sourceId)
                .setDestinationId("VisualInsert")
                .setScope(it.scope)
                .build()

            val parameters = it.parameters
            // Parameters are copied only when present and non-empty; otherwise the built command
            // keeps whatever parameters the builder gave it.
            if ((parameters != null) && (parameters.size > 0)) {
                command.parameters = parameters
            }
            InsertCommandDispatcher.getInstance().dispatchCommand(command, true)
        }
    }

    /**
     * Runs one step of a guide. Non-preview runs must pass GuideShowDecider for that step, and
     * click activations start the tap indication first. When the step has images, the launch waits
     * for the images-loaded stream. It is dropped if the current activity changed during the wait,
     * or if either activity name is null. Otherwise the launch starts at once on the calling
     * thread.
     */
    @Synchronized
    internal fun internalRunGuide(
        guideModel: GuideModel?,
        isPreview: Boolean,
        guideActivationEvent: ActivationManager.ActivationEvents?,
        guideStepIndex: Int,
        viewWeakReference: WeakReference<View>?
    ) {
        if (guideModel == null) {
            InsertLogger.w("Pendo guide model is null.")
            return
        }

        // Previews skip the show decision, so a preview step is displayed even when the decider
        // would refuse it.
        if (!isPreview &&
            !GuideShowDecider.getInstance().shouldShowGuide(guideModel, guideStepIndex)) {

            InsertLogger.d("Not showing guide, Should show guide = false")
            return
        }

        if (!isPreview &&
            guideActivationEvent == ActivationManager.ActivationEvents.CLICK) {
            // With React Native analytics on, the running flag works as a guard: a click that
            // arrives while it is set returns here before any image wait or launch.
            if (PlatformStateManager.isReactNativeAnalyticsEnabled()) {
                if (InsertTapOnManager.getsIsTapIndicationRunning()) {
                    return
                }
                InsertTapOnManager.setsIsTapIndicationRunning(true)
            }
            InsertTapOnManager.runTapOnIndication()
        }

        val applicationObservers = ApplicationObservers.getInstance()
        // Captured before any wait, so the images callback can compare it with the activity that
        // is current when loading finishes.
        val currentActivityNameBeforeImagesDownloaded = applicationObservers.currentActivityName

        // getHasImages picks the path: when true the launch is deferred until the images-loaded
        // stream emits true, and when false the step launches immediately.
        val imagesLoaded = GuidePreparationManager.getInstance().getHasImages(guideModel.getGuideStepId(guideStepIndex))
        if (imagesLoaded) {
            // Only the first true emission is used, so the guide launches at most once from this
            // subscription even if the stream later emits true again.
            GuidePreparationManager.getInstance().getImagesLoadedAsObservable(guideModel.getGuideStepId(guideStepIndex))
            .filter(Predicate<Boolean> { imagesLoaded ->
                imagesLoaded
            })
            .take(1)
            .subscribe( NamedObserver.wrap(
                Consumer<Boolean> {
                    val activityNameAfterImagesDownloaded = ApplicationObservers.getInstance().currentActivityName
                    // Both names must be non-null and equal; if the user moved to another activity
                    // while images loaded, the guide is not shown and nothing is logged.
                    if (activityNameAfterImagesDownloaded != null && currentActivityNameBeforeImagesDownloaded != null &&
                        activityNameAfterImagesDownloaded == currentActivityNameBeforeImagesDownloaded) {
                        startExecutionByGuideType(
                            guideModel,
                            guideActivationEvent,
                            viewWeakReference,
                            isPreview,
                            guideModel.guideId,
                            guideStepIndex)

                    }
                }, "GuidesManager images loaded observer"))


        }
        else {
            startExecutionByGuideType(
                guideModel,
                guideActivationEvent,
                viewWeakReference,
                isPreview,
                guideModel.guideId,
                guideStepIndex)
        }

    }

    /**
     * Walks the steps by index and skips any step with an empty step id or no step model. For each
     * remaining step, it asks GuidePreparationManager to prepare the views and fetches that step's
     * image list under the step id when the list is non-null. A guide with null steps prepares
     * nothing. Every skip path increments the index before continuing, so the loop always
     * advances.
     */
    @Synchronized
    private fun prepareGuideImages(guideModel: GuideModel) {
        val steps = guideModel.steps
        var index = 0
        var guideStepId: String
        var stepGuideModel: StepGuideModel?
        var images: ArrayList<String>?
        val size = steps?.size
        if (size != null) {
            while (index < size) {
                guideStepId = guideModel.getGuideStepId(index)
                if (guideStepId == "") {
                    index++
                    continue
                }

                stepGuideModel = guideModel.getGuideStepModel(index)
                if (stepGuideModel == null) {
                    index++
                    continue
                }

                val views = stepGuideModel.views
                GuidePreparationManager.getInstance().prepareGuideImages(views, guideStepId)

                images = GuidePreparationManager.getInstance().getImages(views)
                if (images != null) {
                    GuidePreparationManager.getInstance().fetchImages(guideStepId, images)
                }

                index++
            }
        }
    }

    @Synchronized
    private fun resetGuidesMap() {
        mGuidesMap.clear()
    }

    /**
     * The quadruple holds the model, the step index, the activation event and the view reference;
     * a null index or a missing step model ends the call without running anything. The delay
     * starts from the step's delayMs. For React Native click activations on full-screen steps it
     * is raised to at least rnnClickDelayMs: delayMs 0 with rnnClickDelayMs 300 gives 300, and
     * delayMs 500 stays 500.
     */
    @Synchronized
    private fun runGuide(
        modelStepViewQuadruple: Quadruple<GuideModel, Int?, ActivationManager.ActivationEvents, WeakReference<View>?>
    ) {
        val guideStepIndex = modelStepViewQuadruple.second ?: return
        val guideModel = modelStepViewQuadruple.first
        val stepGuideModel = guideModel.getGuideStepModel(guideStepIndex) ?: return
        val activationEvent = modelStepViewQuadruple.third
        val delay = stepGuideModel.configuration.delayMs
        var realDelay = delay
        val platformStateManager = PlatformStateManager
        if (platformStateManager.isReactNativeAnalyticsEnabled() &&
            platformStateManager.rnnClickDelayMs > 0 &&
            activationEvent == ActivationManager.ActivationEvents.CLICK) {

            val type = GuideActionConfiguration.getStepVisualInsertType(guideModel.steps?.get(guideStepIndex))
            if (type == GuideActionConfiguration.VisualInsertType.FULLSCREEN) { // Only delay when type full screen
                realDelay = realDelay.coerceAtLeast(platformStateManager.rnnClickDelayMs)
            }
        }
        // RxJava's delay timer runs on the computation scheduler, so the full-screen check happens
        // there after the wait. The run is dropped if a full-screen insert appeared meanwhile, and
        // otherwise continues on the main thread.
        if (realDelay > 0) {
            InsertLogger.d("Pendo got delay.")
            Observable.just(Unit)
                .delay(realDelay, TimeUnit.MILLISECONDS)
                .filter(Predicate<Any> {
                    val isFullScreenInsertShowing = VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing()
                    InsertLogger.d("Is insert showing: ${isFullScreenInsertShowing}.")
                    !isFullScreenInsertShowing
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ObserverWrapper.wrap(Consumer<Any> {
                    InsertLogger.d("Running delayed guide.")
                    internalRunGuide(
                        guideModel,
                        false,
                        activationEvent,
                        guideStepIndex,
                        modelStepViewQuadruple.fourth
                    )
                }, "GuidesManager delayed run observer"))
        } else {
            // With no delay the step runs synchronously on the caller's thread, still inside this
            // monitor.
            internalRunGuide(
                guideModel,
                false,
                activationEvent,
                guideStepIndex,
                modelStepViewQuadruple.fourth
            )
        }
    }

    @Synchronized
    private fun setGuideActions(guideActions: List<PendoCommand>) {
        mGuideActions = guideActions
    }

    /**
     * Chooses the launch path from the step's visual insert type; any type other than full-screen
     * or tooltip launches nothing. A null guideModel passes a null step to the type lookup.
     */
    internal fun startExecutionByGuideType(
        guideModel: GuideModel?,
        guideActivationEvent: ActivationManager.ActivationEvents?,
        viewWeakReference: WeakReference<View>?,
        isPreview: Boolean,
        guideId: String,
        guideStepIndex: Int
    ) {
        val type = GuideActionConfiguration.getStepVisualInsertType(guideModel?.steps?.get(guideStepIndex))
        when (type) {
            GuideActionConfiguration.VisualInsertType.FULLSCREEN -> {
                // The intent carries the guide id, the activation event and the preview flag for
                // the visual activity.
                val launchActivity = InsertVisualActivity.createIntent(guideId, guideActivationEvent, isPreview)
                startVisualActivityAndSetAsFullScreen(launchActivity, guideId, guideStepIndex, isPreview)
            }
            GuideActionConfiguration.VisualInsertType.TOOLTIP -> {
                // The full-screen check runs on the computation scheduler; when a full-screen
                // insert is showing nothing is emitted, and the tooltip is never built.
                Observable.just(Unit)
                    .subscribeOn(Schedulers.computation())
                    .filter(Predicate<Any> {
                        !VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing()
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(ObserverWrapper.wrap(Consumer<Any> {
                        startVisualTooltip(guideModel, guideActivationEvent, viewWeakReference)
                    }, "GuidesManager main thread posting observer"))
            }
            else -> Unit
        }
    }

    /**
     * The full-screen flag is set only when the launcher reports a launch, so a failed launch
     * leaves later guides free to show.
     */
    @Synchronized
    private fun startVisualActivityAndSetAsFullScreen(
        launchActivity: Intent,
        guideId: String?,
        guideStepIndex: Int,
        isPreview: Boolean
    ) {
        val isLaunched = FullScreenLauncher.launch(launchActivity, guideId, guideStepIndex, isPreview)
        if (isLaunched) {
            VisualGuidesManager.getInstance().setIsFullScreenInsertShowing(true)
        }
    }


    /**
     * Rechecks the full-screen state, because it can change between the thread hop in
     * startExecutionByGuideType and this call. It then builds the insert and sets the same
     * full-screen flag for the tooltip before handing it to VisualInsertShower with the view
     * reference and the activation event string.
     */
    @Synchronized
    internal fun startVisualTooltip(
        guideModel: GuideModel?,
        guideActivationEvent: ActivationManager.ActivationEvents?,
        viewWeakReference: WeakReference<View>?
    ) {
        if (VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing()) {
            return
        }

        val visualInsertBuilder = VisualInsertFactory.getInstance().create(guideModel)
        val visualTooltipInsert = ToolTipVisualInsert(guideModel, VisualGuidesManager.getInstance())
        VisualGuidesManager.getInstance().setIsFullScreenInsertShowing(true)
        VisualInsertShower.show(viewWeakReference, visualTooltipInsert, visualInsertBuilder,
            guideActivationEvent?.activationEvent)
    }

    /**
     * Inserts under guideId, replacing any guide already stored with that id.
     */
    @Synchronized
    override fun addGuideToGuidesMap(guideModel: GuideModel) {
        mGuidesMap[guideModel.guideId] = guideModel
    }

    @Synchronized
    override fun getGuide(guideId: String): GuideModel? {
        return mGuidesMap[guideId]
    }

    /**
     * Returns a copy of the stored actions, taken under the monitor.
     */
    @Synchronized
    override fun getGuideActions() : List<PendoCommand> {
        return LinkedList<PendoCommand>(mGuideActions)
    }

    /**
     * Removes control-group guides from the front of the list, stopping at the first guide that is
     * not in the control group. For each removed guide that would show its first step, it sends
     * control-group analytics and sets maxSessionImpressions to 0. Returns true when any guide was
     * removed and false for an empty list. Example: [control A, normal B, control C] removes A,
     * returns true and leaves [B, C].
     */
    fun handleControlGuides(modelStepViewQuadruples
                            : MutableList<Quadruple<GuideModel, Int?, ActivationManager.ActivationEvents, WeakReference<View>?>>
    ) : Boolean {
        var wasControlGuide = false
        if (modelStepViewQuadruples.isEmpty()) {
            return false
        }
        // If one of them is a control group, we should send a "control group" report only for him
        val iterator = modelStepViewQuadruples.iterator()

        while (iterator.hasNext()) {
            val quadruple = iterator.next()
            val guideModel = quadruple.first
            if (guideModel.isInControlGroup) {
                wasControlGuide = true
                iterator.remove()

                val shouldShowGuide = GuideShowDecider.getInstance().shouldShowGuide(guideModel, FIRST_STEP_INDEX)
                if (shouldShowGuide) {
                    PendoCommandParameterInjector.getInstance().handleControlGroupAnalytics(guideModel)

                    /**
                     * In case you ignored this guide due to the fact that we use it as
                     * a control group guide, we should consume it's capping.
                     */
                    guideModel.generalGuideConfiguration?.capping?.maxSessionImpressions = 0
                }
            } else {
                break
            }
        }

        return wasControlGuide
    }

    /**
     * The map is cleared first, so guides missing from the new list are no longer found by
     * getGuide; each guide's image preparation starts before the guide is stored.
     */
    @Synchronized
    override fun init(guideModelList: List<GuideModel>, guideActions: List<PendoCommand>) {
        resetGuidesMap()
        for (guideModel: GuideModel in guideModelList) {
            prepareGuideImages(guideModel)
            addGuideToGuidesMap(guideModel)
        }
        setGuideActions(guideActions)
    }

    /**
     * Returns null when guides are paused or a full-screen insert is showing, before any id is
     * resolved.
     */
    fun selectForShow(
        modelStepViewQuadruplesTuples: MutableList<Quadruple<String, Int?, ActivationManager.ActivationEvents, WeakReference<View>>>
    )
    : Quadruple<GuideModel, Int?, ActivationManager.ActivationEvents, WeakReference<View>?>? {
        if (GuidesPauseState.isPaused()) {
            InsertLogger.d("Pause guides from showing api was called.")
            return null
        }

        if (VisualGuidesManager.getInstance().isAnyFullScreenInsertShowing()) {
            InsertLogger.d("Not showing guides because one is already showing.")
            return null
        }

        // getGuide returns null for unknown ids; the capping filter below treats a null model or
        // null capping as false, which removes those entries before the cast.
        val modelStepViewQuadruples = modelStepViewQuadruplesTuples.map {
            Quadruple(
                getGuide(it.first),
                it.second,
                ActivationManager.ActivationEvents.fromString(it.third.activationEvent),
                it.fourth
            )
        }

        val filteredGuides = modelStepViewQuadruples.filter { modelStepViewQuadruple ->
            modelStepViewQuadruple.first?.generalGuideConfiguration?.capping?.canConsumeOne()?: false
        }.toMutableList() as MutableList<Quadruple<GuideModel, Int?, ActivationManager.ActivationEvents, WeakReference<View>?>>

        if (filteredGuides.size > 1) {
            // Ascending sessionImpressions puts the least-shown guide first, so it is the one
            // handleControlGuides and removeAt(0) see first.
            filteredGuides.sortBy { it.first.generalGuideConfiguration?.capping?.sessionImpressions }
        }

        val isCurrentQuadrupleControlGroupGuide = handleControlGuides(filteredGuides)
        if (filteredGuides.isEmpty()) {
            // The dismiss handler runs only when control-group guides were removed and the first
            // request's activation event is a click; a missing event counts as VIEW.
            val firstActivationEvent = modelStepViewQuadruplesTuples[0]?.third
            val activationEvent = firstActivationEvent?.activationEvent
                                  ?: ActivationManager.ActivationEvents.VIEW.name
            if (isCurrentQuadrupleControlGroupGuide &&
                activationEvent == ActivationManager.ActivationEvents.CLICK.name) {
                dismissInsertHandler()
            }
            return null
        }

        // Only the first remaining guide is returned, and the other candidates are dropped for
        // this request.
        val guideToShow = filteredGuides.removeAt(0)

        try {
            // Seeds the current seen step with the guide's first step only when none is recorded
            // and the step id is non-empty; any exception is logged with the guide's id, step and
            // event, and selection returns null.
            if (StepSeenManager.getInstance().currentStepSeen == null) {
                val guideStepId = guideToShow.first.getGuideStepId(FIRST_STEP_INDEX)
                if (guideStepId != "") {
                    StepSeenManager.getInstance().currentStepSeen = StepSeen(
                        guideToShow.first.guideId,
                        guideStepId,
                        guideToShow.first.getGuideStepIndex(guideStepId)
                    )
                }
            }
        }
        catch (ex : Exception) {
            val content = ( "guideId: " + guideToShow.first.guideId +
                    " step index: " + guideToShow.second +
                    " activation event: " + guideToShow.third.activationEvent )
            InsertLogger.e(ex, ex.message, content)
            return null
        }

        return guideToShow
    }

    /**
     * Returns the id of the guide handed to runGuide, or an empty string when nothing was selected
     * or an exception occurred. The id is returned even if the delay filter, the image wait or the
     * activity check later keeps the guide from showing. On failure it logs each request's id,
     * step, event and view hash code.
     */
    @Synchronized
    override fun show(
        modelStepViewQuadruplesTuples: MutableList<Quadruple<String, Int?, ActivationManager.ActivationEvents, WeakReference<View>>>
    ): String {
        try {
            val guideToRun = selectForShow(modelStepViewQuadruplesTuples)
            if (guideToRun != null) {
                runGuide(guideToRun)
                return guideToRun.first.guideId
            }
        } catch (ex: Exception) {
            var content = ""
            for (modelViewTriple in modelStepViewQuadruplesTuples) {
                content += ( "guideId: " + modelViewTriple.first +
                        " stepIndex: " + modelViewTriple.second +
                        " event: " + modelViewTriple.third +
                        " view: " +  modelViewTriple.fourth?.get()?.hashCode() + '\n' )
            }
            InsertLogger.e(ex, "Guides manager show fed problematic content", content)
            return ""
        }

        return ""
    }

    /**
     * Dismisses the visible guides, then waits for the first false from the full-screen-showing
     * stream and only logs it.
     */
    @Synchronized
    override fun showPreview() {
        GuidesActionsManager.getInstance().dismissVisibleGuides()

        val visualGuidesManager = VisualGuidesManager.getInstance()
        visualGuidesManager.isFullScreenInsertShowingObservable
            .filter(Predicate<Boolean> { isShowing -> !isShowing })
            .take(1)
            .subscribe(NamedObserver.wrap(
                    Consumer<Boolean> {
                        InsertLogger.d("Full screen guide is no longer showing.")
                    },
                    "GuidesManager full screen guide showing observer")
            )
    }
}
