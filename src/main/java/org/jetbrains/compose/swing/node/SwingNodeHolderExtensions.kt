@file:JvmName("SwingNodeHolderKt")

package org.jetbrains.compose.swing.node

import java.util.Collections

import javax.swing.JComponent

import kotlin.math.max
import kotlin.math.min

import org.jetbrains.compose.swing.tooling.NODE_KEY
import org.jetbrains.compose.swing.tooling.isDebugInspectorInfoEnabled
import org.jetbrains.compose.swing.util.get
import org.jetbrains.compose.swing.util.set

/** Stamps this node onto its component for the debug inspector, when inspection is enabled. */
fun SwingNodeHolder<*>.stampForInspection() {
    if (!isDebugInspectorInfoEnabled()) return
    val host = component as? JComponent ?: return
    host[NODE_KEY] = this
}

/**
 * Removes the inspection stamp from this node's component, but only while the stamp still
 * points at this node.
 */
internal fun SwingNodeHolder<*>.clearInspectionStamp() {
    val host = component as? JComponent ?: return
    // The identity check keeps this from removing a stamp that another node has since written onto
    // the same component.
    if (host[NODE_KEY] === this) host[NODE_KEY] = null
}

/** True when this node neither awaits attachment nor is deactivated. */
val SwingNodeHolder<*>.attachedToHost: Boolean
    get() = !awaitingAttachment && !deactivated

/** Number of children before [index] that are attached to the host. */
fun SwingNodeHolder<*>.attachedSiblingsBefore(index: Int): Int =
    (0 until index).count { children[it].attachedToHost }

/**
 * Removes [count] children starting at [index]. Each child of the run is passed to [release]
 * first; the run is taken out of [children] afterwards.
 */
inline fun SwingNodeHolder<*>.removeChildRun(
    index: Int,
    count: Int,
    release: (SwingNodeHolder<*>) -> Unit,
) {
    // Release reads each child by index, so the run has to stay in the list until every child has
    // been released.
    for (current in index until index + count) release(children[current])
    children.subList(index, index + count).clear()
}

/**
 * Moves [count] children from [from] to [to]. The whole run is passed to [detach] first, then
 * each child of the run that is attached to the host is passed to [place] with its new index,
 * in ascending order.
 */
inline fun SwingNodeHolder<*>.moveChildRun(
    from: Int,
    to: Int,
    count: Int,
    detach: (SwingNodeHolder<*>) -> Unit,
    place: (SwingNodeHolder<*>, Int) -> Unit,
) {
    val start = moveChildRun(from, to, count)
    // Every child in the run is detached before any is placed. The index given to place counts
    // unattached siblings too.
    for (current in start until start + count) detach(children[current])
    for (current in start until start + count) {
        val child = children[current]
        if (child.attachedToHost) place(child, current)
    }
}

/** Moves the run in [children] and returns its new start index. */
fun SwingNodeHolder<*>.moveChildRun(from: Int, to: Int, count: Int): Int {
    // Here to is an index in the list before the move. Moving forward from=1, to=5, count=2
    // rotates [1,5) left by 2, so the run lands at 3.
    val targetIndex = if (from > to) to else to - count
    // Moving backward from=5, to=1, count=2 rotates [1,7) right by 2, so the run lands at 1.
    Collections.rotate(
        children.subList(min(from, targetIndex), max(from + count, to)),
        if (from > to) count else -count,
    )
    return targetIndex
}
