// Stand-in for the Pendo SDK (sdk.pendo.io), which no registry serves: only the members that the
// vendored files under src/main/java/sdk/pendo/io call.
package sdk.pendo.io.actions.handlers

import io.reactivex.rxjava3.functions.Predicate
import sdk.pendo.io.actions.PendoCommand

object InsertGlobalCommandHandler {
    val DISMISS_INSERT_FILTER = Predicate<PendoCommand> { it.action == "dismiss" }
}
