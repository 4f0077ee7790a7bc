/*
 * Holds the state one composed Swing component needs and reacts to the Compose node lifecycle. On
 * deactivation it marks itself deactivated and pulls the component out of its container. On reuse
 * it resets the modifier state and, if it had been deactivated, asks its parent to place it again
 * at its index in the parent's children. On release it disposes any menu subcomposition, resets
 * modifier state, clears the inspection stamp and drops parent and owner. A menu subcomposition
 * can only be created after hostSubcompositions has handed in a non-null context.
 */
package org.jetbrains.compose.swing.node

import androidx.compose.runtime.Composable
import androidx.compose.runtime.ComposeNodeLifecycleCallback
import androidx.compose.runtime.Composition
import androidx.compose.runtime.CompositionContext
import androidx.compose.runtime.CompositionLocalMap
import java.awt.Component
import org.jetbrains.compose.swing.layout.ParentElement
import org.jetbrains.compose.swing.layout.defaultChildPlacement
import org.jetbrains.compose.swing.layout.place
import org.jetbrains.compose.swing.modifier.ModifierState
import org.jetbrains.compose.swing.modifier.resetModifierState

/**
 * The node that a composition keeps for one Swing [component]: its composed [children], the owner
 * it belongs to and the state of the modifier applied to it.
 */
class SwingNodeHolder<T : Component>(val component: T) : ComposeNodeLifecycleCallback {
    /** The composed children, attached to the host or not, in composition order. */
    val children: MutableList<SwingNodeHolder<*>> = ArrayList()

    /** The holder this one is a child of, while it is one. */
    internal var parent: SwingNodeHolder<*>? = null

    /**
     * Cleared on release together with parent.
     */
    internal var owner: SwingCompositionOwner? = null

    /** The owner of this holder; throws while the holder belongs to no composition. */
    fun requireOwner(): SwingCompositionOwner = owner ?: error("The node does not belong to a composition")

    /** Inserted into [children] of its parent, but its component is not placed yet. */
    internal var awaitingAttachment = false

    /** Its content is deactivated for reuse, so its component is out of the Swing tree. */
    internal var deactivated = false

    internal var modifierState: ModifierState? = null

    internal var compositionLocalMap: CompositionLocalMap? = null

    /** Runs once after a round of changes in which the owner's update batch held this holder. */
    internal var childSettle: (() -> Unit)? = null

    /** How the component takes children that declare no slot of another protocol. */
    internal var childPlacement: ParentElement = defaultChildPlacement

    /**
     * Stays null until hostSubcompositions hands one in.
     */
    private var subcompositionContext: CompositionContext? = null
    /**
     * Created by the first subcomposeMenu call and reused by later ones, so repeated calls replace
     * the content rather than stacking compositions.
     */
    private var subcomposition: Composition? = null

    /** Takes [context] as the parent of the compositions that this holder hosts under its component. */
    fun hostSubcompositions(context: CompositionContext?) {
        // Only read when the subcomposition is first created, so a context handed in later does
        // not affect one that already exists.
        subcompositionContext = context
    }

    /** Composes [content] under this holder's component, in a composition whose applier is a [MenuApplier]. */
    internal fun subcomposeMenu(content: @Composable () -> Unit) {
        // checkNotNull throws IllegalStateException when no context was handed in.
        val composition = subcomposition
            ?: Composition(MenuApplier(this), checkNotNull(subcompositionContext) { "No composition context was handed to this node" })
                .also { subcomposition = it }
        composition.setContent(content)
    }

    override fun onReuse() {
        // The reset flag is passed only here; onRelease calls it without the flag.
        resetModifierState(reset = true)
        if (deactivated) {
            deactivated = false
            // The holder stayed in its parent's children while deactivated, so its index there
            // puts the component back between the same siblings; with no parent nothing is placed.
            parent?.let { it.place(this, it.children.indexOf(this)) }
        }
    }

    override fun onDeactivate() {
        deactivated = true
        // The holder is not removed from its parent's children, which is what lets onReuse restore
        // the position.
        detachComponent()
    }

    override fun onRelease() {
        subcomposition?.dispose()
        // Nulling the field makes a later subcomposeMenu create a fresh composition.
        subcomposition = null
        resetModifierState()
        clearInspectionStamp()
        parent = null
        owner = null
    }

    /** Takes the component out of the Swing container that holds it. */
    internal fun detachComponent() {
        // A component with no Swing parent needs nothing done, so a second detach returns here.
        val container = component.parent ?: return
        container.remove(component)
        // Revalidate and repaint so the container lays out and redraws without the removed
        // component.
        container.revalidate()
        container.repaint()
    }
}
