/*
 * Test helpers that run code on the Swing event thread and compose content into a root container
 * through setContent, keeping the returned owner for settling and disposal.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.Composable
import java.awt.Container
import javax.swing.JPanel
import javax.swing.SwingUtilities
import org.jetbrains.compose.swing.node.SwingCompositionOwner
import org.jetbrains.compose.swing.node.setContent

/** Runs [block] on the Swing event thread and returns its result, rethrowing what it throws. */
fun <R> onEdt(block: () -> R): R {
    var result: Result<R>? = null
    // invokeAndWait blocks until the block has run, and runCatching keeps any exception so it is
    // rethrown on the calling thread with its own type.
    SwingUtilities.invokeAndWait { result = runCatching(block) }
    return result!!.getOrThrow()
}

/** A panel composed through the library's start, with its owner. */
class Composed(val root: Container, val owner: SwingCompositionOwner) {
    /** Applies pending state changes and recomposes, on the Swing event thread. */
    fun settle() = onEdt { owner.settleNow() }

    fun dispose() = onEdt { owner.dispose() }
}

/**
 * The default root has a null layout, so no layout manager overrides bounds written by modifiers.
 */
fun compose(root: Container = JPanel(null), content: @Composable () -> Unit): Composed =
    onEdt { Composed(root, root.setContent(content)) }
