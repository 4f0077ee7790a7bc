/*
 * Entry points that hand a node's modifier and composition locals to its holder through the
 * updater. They create the holder's modifier state on first use and diff each later modifier
 * against it.
 */
@file:JvmMultifileClass
@file:JvmName("SwingModifierKt")

package org.jetbrains.compose.swing.modifier

import androidx.compose.runtime.CompositionLocalMap
import java.awt.Component
import kotlin.PublishedApi
import org.jetbrains.annotations.VisibleForTesting
import org.jetbrains.compose.swing.node.SwingNodeHolder
import org.jetbrains.compose.swing.node.SwingNodeUpdater

/** Resets the holder's modifier state, if it has any. */
internal fun SwingNodeHolder<*>.resetModifierState(reset: Boolean = false) {
  // No-op when no modifier has been applied yet, since the state is created on first application.
  modifierState?.resetModifierState(reset)
}

/** Applies [modifier] to the node whenever it changes. */
@PublishedApi
internal fun <T : Component> SwingNodeUpdater<T>.applyModifier(modifier: SwingModifier) {
  // Keyed on the modifier, so a chain equal to the last one is not diffed again; element equality
  // decides that.
  updater.set(modifier) { applyDeclaredModifier(it) }
}

/**
 * Hands [map] to the node whenever it changes.
 */
@PublishedApi
internal fun <T : Component> SwingNodeUpdater<T>.applyCompositionLocalMap(map: CompositionLocalMap) {
  updater.set(map) { compositionLocalMap = it }
}

internal fun SwingNodeHolder<out Component>.applyDeclaredModifier(modifier: SwingModifier) =
  applyModifierDiff(modifier)

/**
 * Public only for tests; composition reaches it through applyDeclaredModifier.
 */
@VisibleForTesting
public fun SwingNodeHolder<out Component>.applyModifierDiff(modifier: SwingModifier) {
    // The state is created on first use and stored on the holder, so each later modifier is diffed
    // against the previous one.
    val updates = modifierState ?: ModifierState().also { modifierState = it }
    updates.applyModifier(this, modifier)
}
