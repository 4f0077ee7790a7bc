package org.jetbrains.compose.swing.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNode
import androidx.compose.runtime.DisallowComposableCalls
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.remember
import java.awt.Component
import org.jetbrains.compose.swing.annotations.SwingMenuComposable
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.applyCompositionLocalMap
import org.jetbrains.compose.swing.modifier.applyModifier
import org.jetbrains.compose.swing.modifier.materialize

@Composable
@SwingMenuComposable
public inline fun <reified T : Component> MenuNode(
    noinline factory: () -> T,
    modifier: SwingModifier = SwingModifier,
    update: @DisallowComposableCalls SwingNodeUpdater<T>.() -> Unit = {},
    content: @Composable () -> Unit = {}
) {
    val materialized = currentComposer.materialize(modifier)
    val currentCompositionLocals = currentComposer.currentCompositionLocalMap
    // Keyed on factory so ComposeNode gets the same holder factory across recompositions until
    // factory changes.
    val holderFactory = remember(factory) { { SwingNodeHolder(factory()) } }

    ComposeNode<SwingNodeHolder<T>, MenuApplier>(holderFactory, {
        val updater = SwingNodeUpdater(this)

        // Composition locals are applied first, then update, then the modifier, so the modifier's
        // writes come last.
        updater.applyCompositionLocalMap(currentCompositionLocals)
        update(updater)
        updater.applyModifier(materialized)
    }, content)
}

/**
 * Remembers a [MirrorState] holding [initial] and returns it.
 *
 * Must be called in composition.
 */
@Composable
public fun <V> rememberMirrorState(initial: V): MirrorState<V> =
    remember { MirrorState(initial) }

/**
 * Runs [onChanged], then settles the mirror's reporting owner.
 */
public fun MirrorState<*>.report(onChanged: () -> Unit) {
    // The owner is read before onChanged runs, so the owner settled is the one current when
    // reporting began, even if onChanged replaces it.
    val owner = reportingOwner
    onChanged()
    owner.settleNow()
}

/**
 * Declares [value] into [mirror]. When the mirror reports the declaration as due, the component is settled
 * through [mirror] with [read], [write] and [onSettled] once the node update is applied.
 */
@PublishedApi
internal fun <C : Component, V> SwingNodeUpdater<C>.declare(
    value: V,
    mirror: MirrorState<V>,
    read: C.() -> V,
    write: C.(previous: V, declared: V) -> Unit,
    onSettled: C.(declared: V) -> Unit = {},
) {
    // The mirror is applied on every call, whether or not the declaration is due.
    applyMirror(mirror)
    settleWhenDue(
        mirror.redeclare(value),
        {
            // The Settlement captures this call's value, so a later recomposition with a different
            // value builds a new one.
            Settlement { component ->
                @Suppress("UNCHECKED_CAST")
                mirror.settleThrough(component as C, value, read, write, onSettled)
            }
        },
    ) { settlement -> settlement.applyTo(this) }
}

/**
 * Overload of [declare] for a [write] that takes only the declared value.
 */
@PublishedApi
internal fun <C : Component, V> SwingNodeUpdater<C>.declare(
    value: V,
    mirror: MirrorState<V>,
    read: C.() -> V,
    write: C.(write: V) -> Unit,
    onSettled: C.(declared: V) -> Unit = {},
) {
    applyMirror(mirror)
    settleWhenDue(
        mirror.redeclare(value),
        {
            Settlement { component ->
                @Suppress("UNCHECKED_CAST")
                mirror.settleThrough(component as C, value, read, { _, written -> write(written) }, onSettled)
            }
        },
    ) { settlement -> settlement.applyTo(this) }
}

@PublishedApi
internal inline fun <C : Component, D : Any> SwingNodeUpdater<C>.settleWhenDue(
    due: Boolean,
    token: () -> D,
    crossinline settle: C.(token: D) -> Unit
) {
    // The token is only created while due; a null seed leaves the component untouched.
    val seed: D? = if (due) {
        // Only evaluated when due, so no Settlement is built otherwise.
        token()
    } else null

    updater.set(seed) { tokenToSettle ->
        if (tokenToSettle != null) {
            settle(component, tokenToSettle)
        }
    }
}

/**
 * A fresh Object equals only itself, so it never matches a declared value.
 */
internal val Undeclared: Any = Object()
