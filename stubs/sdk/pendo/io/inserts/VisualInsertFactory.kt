// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.inserts

import sdk.pendo.io.models.GuideModel

class VisualInsertFactory private constructor() {
    class Builder(val guideModel: GuideModel?)

    fun create(guideModel: GuideModel?): Builder = Builder(guideModel)

    companion object {
        private val instance = VisualInsertFactory()

        @JvmStatic
        fun getInstance(): VisualInsertFactory = instance
    }
}
