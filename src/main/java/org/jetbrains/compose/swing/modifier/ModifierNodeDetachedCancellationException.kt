/*
 * Cancellation exception signalling that a modifier node was detached.
 */
package org.jetbrains.compose.swing.modifier

import java.util.concurrent.CancellationException

class ModifierNodeDetachedCancellationException : CancellationException("The modifier node was detached")
