/*
 * Do-nothing action, the pending action before any permission request.
 */
package org.jaltetor.demo.support

internal object NoOpAction : () -> Unit {
  override fun invoke() {
  }
}
