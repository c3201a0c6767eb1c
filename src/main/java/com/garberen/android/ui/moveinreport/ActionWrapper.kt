/*
 * Wraps a no-argument lambda so invoking this object runs it.
 */
package com.garberen.android.ui.moveinreport

internal class ActionWrapper(private val action: () -> Unit) : () -> Unit {
  override fun invoke() {
    action.invoke()
  }
}
