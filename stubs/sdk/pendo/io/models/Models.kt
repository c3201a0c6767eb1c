// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.models

import org.json.JSONArray

class GuideModel(
    val guideId: String,
    val steps: List<StepGuideModel>?,
    val priority: Int,
    val isInControlGroup: Boolean,
    val generalGuideConfiguration: GeneralGuideConfiguration?
) {
    fun getGuideStepModel(index: Int): StepGuideModel? = steps?.getOrNull(index)

    fun getGuideStepId(index: Int): String = getGuideStepModel(index)?.guideStepId ?: ""

    fun getGuideStepIndex(guideStepId: String): Int =
        steps?.indexOfFirst { it.guideStepId == guideStepId } ?: -1
}

class StepGuideModel(val guideStepId: String, val configuration: StepConfiguration, val views: JSONArray?)

/** [visualType]: "fullscreen" or "tooltip". */
class StepConfiguration(val delayMs: Long, val visualType: String?)

class GeneralGuideConfiguration(val capping: GuideCapping?)

class GuideCapping(var maxSessionImpressions: Int, var sessionImpressions: Int) {
    fun canConsumeOne(): Boolean = sessionImpressions < maxSessionImpressions
}

data class StepSeen(val guideId: String, val guideStepId: String, val guideStepIndex: Int)
