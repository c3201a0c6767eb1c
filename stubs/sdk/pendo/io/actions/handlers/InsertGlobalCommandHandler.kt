// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.actions.handlers

import sdk.pendo.io.actions.PendoCommand
import sdk.pendo.io.functions.PendoPredicate

object InsertGlobalCommandHandler {
    val DISMISS_INSERT_FILTER = PendoPredicate<PendoCommand> { it.action == "dismiss" }
}
