/*
 * Applies composition changes to Swing holders. A node first joins its parent's children list
 * top-down, taking the parent's owner. Its component is placed bottom-up, after its own children,
 * so a container enters the hierarchy filled in. Removals and moves detach components and place
 * them again, and after each round of changes the owner's update batch settles.
 */
package org.jetbrains.compose.swing.node

import androidx.compose.runtime.AbstractApplier
import androidx.compose.runtime.Composable
import androidx.compose.runtime.ReusableComposeNode
import androidx.compose.runtime.currentComposer
import androidx.compose.runtime.rememberCompositionContext
import java.awt.Component
import javax.swing.JMenuBar
import org.jetbrains.compose.swing.annotations.SwingMenuComposable
import org.jetbrains.compose.swing.layout.ParentElement
import org.jetbrains.compose.swing.layout.defaultChildPlacement
import org.jetbrains.compose.swing.layout.place
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.applyCompositionLocalMap
import org.jetbrains.compose.swing.modifier.applyModifier
import org.jetbrains.compose.swing.modifier.materialize

/**
 * Applies a composition's changes to Swing: a node joins its parent's children top-down and its
 * component is placed bottom-up, once its modifier and children are applied.
 */
open class SwingApplier(root: SwingNodeHolder<*>) : AbstractApplier<SwingNodeHolder<*>>(root) {
    override fun insertTopDown(index: Int, instance: SwingNodeHolder<*>) {
        instance.parent = current
        instance.owner = current.owner
        // Cleared in insertBottomUp once the component is placed.
        instance.awaitingAttachment = true
        current.children.add(index, instance)
    }

    override fun insertBottomUp(index: Int, instance: SwingNodeHolder<*>) {
        instance.awaitingAttachment = false
        current.place(instance, index)
        instance.stampForInspection()
    }

    override fun remove(index: Int, count: Int) {
        // Each removed child's component leaves its container as the child is dropped.
        current.removeChildRun(index, count) { child ->
            child.detachComponent()
            child.clearInspectionStamp()
        }
    }

    override fun move(from: Int, to: Int, count: Int) {
        val parent = current
        // Each moved child is detached and placed again at its new index.
        parent.moveChildRun(from, to, count, detach = { it.detachComponent() }, place = { child, index -> parent.place(child, index) })
    }

    override fun onClear() {
        root.removeChildRun(0, root.children.size) { it.detachComponent() }
    }

    override fun onEndChanges() {
        // Runs the held child settle steps and the after-children property writes once per round.
        root.owner?.updateBatch?.settle()
    }
}

/** The applier of a menu composition, which `MenuNode`s require; menus take their items as any container does. */
class MenuApplier(root: SwingNodeHolder<*>) : SwingApplier(root)

/**
 * Emits the component that [factory] creates; reused content keeps it. [update] runs on it when
 * the node is created and on each recomposition, then [modifier] is applied; [content]'s nodes
 * become its children, placed through [childPlacement].
 */
@Composable
fun <T : Component> SwingNode(
    factory: () -> T,
    modifier: SwingModifier = SwingModifier,
    update: SwingNodeUpdater<T>.() -> Unit = {},
    childPlacement: ParentElement = defaultChildPlacement,
    content: @Composable () -> Unit = {},
) {
    val materialized = currentComposer.materialize(modifier)
    val currentCompositionLocals = currentComposer.currentCompositionLocalMap
    // The factory runs only when the node is created. The block runs locals, child placement,
    // update and then the modifier, so where update and a changed modifier write the same
    // property, the modifier's value stays.
    ReusableComposeNode<SwingNodeHolder<T>, SwingApplier>({ SwingNodeHolder(factory()) }, {
        val updater = SwingNodeUpdater(this)
        updater.applyCompositionLocalMap(currentCompositionLocals)
        set(childPlacement) { this.childPlacement = it }
        update(updater)
        updater.applyModifier(materialized)
    }, content)
}

/** A [JMenuBar] whose [content] of `MenuNode`s is composed in a menu composition of its own. */
@Composable
fun MenuBar(modifier: SwingModifier = SwingModifier, content: @Composable @SwingMenuComposable () -> Unit) {
    // Remembered, so the menu subcomposition gets this composition's context on every pass.
    val context = rememberCompositionContext()
    // The content lambda is the key, so the menu is subcomposed again only when a different
    // content lambda arrives.
    SwingNode(::JMenuBar, modifier, update = {
        hostSubcompositions(context)
        updater.set(content) { subcomposeMenu(it) }
    })
}
