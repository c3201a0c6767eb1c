// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.actions

import android.view.View
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.functions.Consumer
import io.reactivex.rxjava3.functions.Predicate
import io.reactivex.rxjava3.subjects.BehaviorSubject
import org.json.JSONArray
import sdk.pendo.io.logging.InsertLogger
import sdk.pendo.io.models.GuideModel
import sdk.pendo.io.models.Quadruple
import sdk.pendo.io.models.StepGuideModel
import sdk.pendo.io.models.StepSeen

object ActivationManager {
    @Volatile
    var inited = false

    fun isInited(): Boolean = inited

    enum class ActivationEvents {
        VIEW, CLICK, PREVIEW;

        val activationEvent: String get() = name

        companion object {
            fun fromString(value: String?): ActivationEvents? =
                values().firstOrNull { it.name.equals(value, ignoreCase = true) }
        }
    }
}

interface GuidesManagerInterface {
    fun addGuideToGuidesMap(guideModel: GuideModel)
    fun getGuide(guideId: String): GuideModel?
    fun getGuideActions(): List<PendoCommand>
    fun init(guideModelList: List<GuideModel>, guideActions: List<PendoCommand>)
    fun show(
        modelStepViewQuadruplesTuples: MutableList<Quadruple<String, Int?, ActivationManager.ActivationEvents, WeakReference<View>>>
    ): String
    fun showPreview()
}

class PendoCommand private constructor(
    val action: String,
    val eventType: String,
    val sourceId: String?,
    val destinationId: String?,
    val scope: String?
) {
    var parameters: List<Any>? = null

    override fun toString(): String =
        "PendoCommand(action=$action, eventType=$eventType, sourceId=$sourceId, destinationId=$destinationId, " +
            "scope=$scope, parameters=$parameters)"

    class Builder(private val action: String, private val eventType: String) {
        private var sourceId: String? = null
        private var destinationId: String? = null
        private var scope: String? = null

        fun setSourceId(sourceId: String?) = apply { this.sourceId = sourceId }
        fun setDestinationId(destinationId: String?) = apply { this.destinationId = destinationId }
        fun setScope(scope: String?) = apply { this.scope = scope }
        fun build() = PendoCommand(action, eventType, sourceId, destinationId, scope)
    }
}

class PendoCommandsEventBus private constructor() {
    private val subscribers = CopyOnWriteArrayList<Pair<Predicate<PendoCommand>, Consumer<PendoCommand>>>()

    fun subscribe(filter: Predicate<PendoCommand>, consumer: Consumer<PendoCommand>) {
        subscribers.add(filter to consumer)
    }

    companion object {
        private val instance = PendoCommandsEventBus()

        @JvmStatic
        fun getInstance(): PendoCommandsEventBus = instance
    }
}

class InsertCommandDispatcher private constructor() {
    fun dispatchCommand(command: PendoCommand, isGlobal: Boolean) {
        InsertLogger.d("Dispatching $command (global: $isGlobal).")
    }

    companion object {
        private val instance = InsertCommandDispatcher()

        @JvmStatic
        fun getInstance(): InsertCommandDispatcher = instance
    }
}

class PendoCommandParameterInjector private constructor() {
    fun handleControlGroupAnalytics(guideModel: GuideModel) {
        InsertLogger.d("Guide ${guideModel.guideId} is in the control group.")
    }

    companion object {
        private val instance = PendoCommandParameterInjector()

        @JvmStatic
        fun getInstance(): PendoCommandParameterInjector = instance
    }
}

class GuideShowDecider private constructor() {
    fun shouldShowGuide(guideModel: GuideModel, guideStepIndex: Int): Boolean =
        guideModel.getGuideStepModel(guideStepIndex) != null

    companion object {
        private val instance = GuideShowDecider()

        @JvmStatic
        fun getInstance(): GuideShowDecider = instance
    }
}

object InsertTapOnManager {
    @Volatile
    private var tapIndicationRunning = false

    fun getsIsTapIndicationRunning(): Boolean = tapIndicationRunning

    fun setsIsTapIndicationRunning(running: Boolean) {
        tapIndicationRunning = running
    }

    fun runTapOnIndication() {
        InsertLogger.d("Running tap on indication.")
    }
}

object GuideActionConfiguration {
    enum class VisualInsertType { FULLSCREEN, TOOLTIP }

    fun getStepVisualInsertType(step: StepGuideModel?): VisualInsertType? =
        VisualInsertType.values().firstOrNull { it.name.equals(step?.configuration?.visualType, ignoreCase = true) }
}

/** Tracks which guide steps have images and whether they are loaded (fetching just marks them loaded). */
class GuidePreparationManager private constructor() {
    private val stepsWithImages = ConcurrentHashMap.newKeySet<String>()
    private val imagesLoaded = ConcurrentHashMap<String, BehaviorSubject<Boolean>>()

    fun prepareGuideImages(views: JSONArray?, guideStepId: String) {
        if (!getImages(views).isNullOrEmpty()) {
            stepsWithImages.add(guideStepId)
        }
    }

    /** The "imageUrl" values of [views]' entries, or null when there are none. */
    fun getImages(views: JSONArray?): ArrayList<String>? {
        val images = ArrayList<String>()
        for (i in 0 until (views?.length() ?: 0)) {
            val url = views?.optJSONObject(i)?.optString("imageUrl").orEmpty()
            if (url.isNotEmpty()) {
                images.add(url)
            }
        }
        return images.ifEmpty { null }
    }

    fun fetchImages(guideStepId: String, images: ArrayList<String>) {
        InsertLogger.d("Marking ${images.size} images of step $guideStepId as loaded.")
        loadedSubject(guideStepId).onNext(true)
    }

    fun getHasImages(guideStepId: String): Boolean = guideStepId in stepsWithImages

    fun getImagesLoadedAsObservable(guideStepId: String): Observable<Boolean> = loadedSubject(guideStepId)

    private fun loadedSubject(guideStepId: String) = imagesLoaded.getOrPut(guideStepId) { BehaviorSubject.createDefault(false) }

    companion object {
        private val instance = GuidePreparationManager()

        @JvmStatic
        fun getInstance(): GuidePreparationManager = instance
    }
}

class VisualGuidesManager private constructor() {
    private val fullScreenInsertShowing = BehaviorSubject.createDefault(false)

    /** The vendored files read this both as a property and as a call, hence both (one getter renamed on the JVM). */
    @get:JvmName("anyFullScreenInsertShowing")
    val isAnyFullScreenInsertShowing: Boolean
        get() = fullScreenInsertShowing.value == true

    fun isAnyFullScreenInsertShowing(): Boolean = isAnyFullScreenInsertShowing

    fun setIsFullScreenInsertShowing(showing: Boolean) {
        fullScreenInsertShowing.onNext(showing)
    }

    val isFullScreenInsertShowingObservable: Observable<Boolean>
        get() = fullScreenInsertShowing

    companion object {
        private val instance = VisualGuidesManager()

        @JvmStatic
        fun getInstance(): VisualGuidesManager = instance
    }
}

class ToolTipVisualInsert(val guideModel: GuideModel?, val visualGuidesManager: VisualGuidesManager)

class GuidesActionsManager private constructor() {
    fun dismissVisibleGuides() {
        VisualGuidesManager.getInstance().setIsFullScreenInsertShowing(false)
    }

    companion object {
        private val instance = GuidesActionsManager()

        @JvmStatic
        fun getInstance(): GuidesActionsManager = instance
    }
}

class StepSeenManager private constructor() {
    @Volatile
    var currentStepSeen: StepSeen? = null

    companion object {
        private val instance = StepSeenManager()

        @JvmStatic
        fun getInstance(): StepSeenManager = instance
    }
}
