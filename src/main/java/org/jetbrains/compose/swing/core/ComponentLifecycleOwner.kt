/*
 * Drives an AndroidX Lifecycle from the on-screen state of an AWT component, and stores a
 * LifecycleOwner on Swing components so that descendants can look it up. The remembered resolution
 * object listens for hierarchy changes on the component and for window events on whichever window
 * currently contains it. Both kinds of event lead to resolve(). Forgetting the object removes both
 * listeners and ends the lifecycle.
 */
package org.jetbrains.compose.swing.core

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.RememberObserver
import androidx.compose.runtime.remember
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.awt.Component
import java.awt.Frame
import java.awt.Window
import java.awt.event.HierarchyEvent
import java.awt.event.HierarchyListener
import java.awt.event.WindowAdapter
import java.awt.event.WindowEvent
import javax.swing.JComponent
import javax.swing.SwingUtilities
import org.jetbrains.compose.swing.annotations.InternalSwingUiApi
import org.jetbrains.compose.swing.util.Key
import org.jetbrains.compose.swing.util.get
import org.jetbrains.compose.swing.util.set

/**
 * Only parent or displayability changes can move the component into another window. Other
 * hierarchy events, such as showing changes, just re-resolve the state.
 */
private const val PLACE_CHANGE_FLAGS: Long = (HierarchyEvent.PARENT_CHANGED or HierarchyEvent.DISPLAYABILITY_CHANGED).toLong()

@Composable
fun rememberLifecycleOwner(component: Component): LifecycleOwner {
    // The resolution is keyed on the component, so passing a new component forgets the old
    // resolution, which destroys the old lifecycle.
    return remember(component) { LifecycleOwnerResolution(component) }.owner
}

/**
 * Publishes the local [LifecycleOwner] onto a [Component].
 */
@Composable
fun PublishLifecycleOwner(component: Component) {
    val owner = LocalLifecycleOwner.current
    // Changing either the component or the owner disposes the effect, which clears the old slot
    // before the new owner is stored.
    DisposableEffect(component, owner) {
        val host = component as? JComponent
        host?.setLifecycleOwner(owner)
        onDispose { host?.setLifecycleOwner(null) }
    }
}

private val LIFECYCLE_OWNER_KEY = Key<LifecycleOwner>("org.jetbrains.compose.swing.lifecycleOwner")

/**
 * Attaches a [LifecycleOwner] to this [JComponent] for retrieval by [findLifecycleOwner].
 */
@InternalSwingUiApi
fun JComponent.setLifecycleOwner(owner: LifecycleOwner?) {
    this[LIFECYCLE_OWNER_KEY] = owner
}

/**
 * Walks upward from this component, returning the first non-null [LifecycleOwner] found on a [JComponent] hierarchy.
 */
@InternalSwingUiApi
fun Component.findLifecycleOwner(): LifecycleOwner? {
    var current: Component? = this
    while (current != null) {
        if (current is JComponent) {
            // Plain AWT parents are walked through but never hold an owner. The nearest JComponent
            // carrying a non-null owner wins.
            current[LIFECYCLE_OWNER_KEY]?.let { return it }
        }
        current = current.parent
    }
    return null
}

/**
 * Only a Frame can report ICONIFIED, so any other window is never treated as minimized.
 */
private val Window.isMinimized: Boolean
    get() = this is Frame && (extendedState and Frame.ICONIFIED) != 0

/**
 * Follows [component]: its [owner] is RESUMED while the component is displayable in a showing
 * window that is not minimized, CREATED otherwise, and DESTROYED once composition forgets it.
 */
private class LifecycleOwnerResolution(private val component: Component) : RememberObserver {
    val owner: LifecycleOwner = object : LifecycleOwner {
        // The getter reads registry on each call, so building owner before registry exists is
        // fine.
        override val lifecycle: Lifecycle get() = registry
    }

    /**
     * createUnsafe skips the main-thread checks, so the state can be set from Swing listener
     * callbacks.
     */
    private val registry = LifecycleRegistry.createUnsafe(owner)

    private var window: Window? = null

    private val windowListener = object : WindowAdapter() {
        override fun windowIconified(e: WindowEvent) = resolve()
        override fun windowDeiconified(e: WindowEvent) = resolve()
        override fun windowClosed(e: WindowEvent) = resolve()
    }

    private val hierarchyListener = HierarchyListener { event ->
        // A new parent or displayability may put the component in another window.
        if (event.changeFlags and PLACE_CHANGE_FLAGS != 0L) follow(windowOf(component))
        resolve()
    }

    init {
        component.addHierarchyListener(hierarchyListener)
        follow(windowOf(component))
        resolve()
    }

    private fun windowOf(component: Component): Window? = component as? Window ?: SwingUtilities.getWindowAncestor(component)

    private fun follow(next: Window?) {
        // Returning early for the same window stops the listener from being added twice.
        if (next === window) return
        window?.removeWindowListener(windowListener)
        next?.addWindowListener(windowListener)
        window = next
    }

    private fun resolve() {
        // Late window or hierarchy events cannot bring a destroyed lifecycle back.
        if (registry.currentState == Lifecycle.State.DESTROYED) return
        val window = window
        // For example, a displayable component in a showing Frame that is iconified resolves to
        // CREATED.
        val shown = component.isDisplayable && window != null && window.isShowing && !window.isMinimized
        registry.currentState = if (shown) Lifecycle.State.RESUMED else Lifecycle.State.CREATED
    }

    override fun onRemembered() {}

    override fun onForgotten() {
        component.removeHierarchyListener(hierarchyListener)
        // Passing null detaches the window listener from the window being followed.
        follow(null)
        registry.currentState = Lifecycle.State.DESTROYED
    }

    /**
     * The init block already registered listeners, so they must still be removed even if the
     * object never entered composition.
     */
    override fun onAbandoned() = onForgotten()
}
