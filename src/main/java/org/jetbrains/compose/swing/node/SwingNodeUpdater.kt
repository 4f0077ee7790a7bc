package org.jetbrains.compose.swing.node

import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.Updater

import java.awt.Component

import kotlin.PublishedApi
import kotlin.jvm.JvmInline

import org.jetbrains.compose.swing.annotations.InternalSwingUiApi

@JvmInline
value class SwingNodeUpdater<T : Component>
@PublishedApi internal constructor(
    @PublishedApi internal val updater: Updater<SwingNodeHolder<T>>,
) {
    /**
     * Unlike set, this skips the first insert and runs only when value changes later.
     */
    inline fun update(value: Any?, crossinline block: T.(Any?) -> Unit) {
        updater.update(value) { component.block(it) }
    }

    inline fun init(crossinline block: T.() -> Unit) {
        updater.init { component.block() }
    }

    /** Hands the composition context to the holder for hosting subcompositions. */
    fun hostSubcompositions(context: CompositionContext?) {
        // Keyed on the context, so the holder is called again only when a different context
        // arrives.
        updater.set(context) { hostSubcompositions(it) }
    }

    /** Runs [block] on the component on every reconcile. */
    inline fun reconcile(crossinline block: T.() -> Unit) {
        updater.reconcile { component.block() }
    }

    /**
     * On reconcile, registers [block] as the holder's child settle step and holds the owner's
     * update batch for that holder.
     */
    internal fun settleWithChildren(block: SwingNodeHolder<*>.() -> Unit) {
        updater.reconcile {
            // Each reconcile overwrites the step, so only the latest block is kept.
            childSettle = { block() }
            requireOwner().updateBatch.holdForChildSettle(this)
        }
    }

    /** When the node is created, or another mirror comes, gives [mirror] the owner of the holder. */
    fun applyMirror(mirror: MirrorState<*>) {
        updater.set(mirror) { it.owner = owner }
    }

    /** Hands the component the snapshot observer of the holder's owner. */
    @InternalSwingUiApi
    fun ownerObserver(block: T.(Observer) -> Unit) {
        // Keyed on block, so the hand-off repeats only when a different block is passed.
        updater.set(block) { component.block(requireOwner().snapshotObserver.observer) }
    }
}

inline fun <T : Component, V> SwingNodeUpdater<T>.set(value: V, crossinline block: T.(V) -> Unit) {
    updater.set(value) { component.block(it) }
}
