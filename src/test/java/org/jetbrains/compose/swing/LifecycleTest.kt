/*
 * Tests lifecycle owners tied to Swing components. The first test follows a remembered owner as
 * its panel is shown in a frame, minimized, removed, re-added, and disposed, then as the target
 * changes and the composition drops it. It checks the owner's state at each step. The second test
 * checks that an owner published on a host panel is found from its descendants while the
 * composition lives. After disposal, lookup falls back to an outer panel's owner.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.Lifecycle.State.CREATED
import androidx.lifecycle.Lifecycle.State.DESTROYED
import androidx.lifecycle.Lifecycle.State.RESUMED
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.compose.LocalLifecycleOwner
import java.awt.Component
import java.awt.Frame
import java.awt.event.WindowEvent
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNotSame
import kotlin.test.assertSame
import org.jetbrains.compose.swing.core.PublishLifecycleOwner
import org.jetbrains.compose.swing.core.findLifecycleOwner
import org.jetbrains.compose.swing.core.rememberLifecycleOwner
import org.jetbrains.compose.swing.core.setLifecycleOwner

class LifecycleTest {
    @Test
    fun `a remembered owner follows its component`() {
        val panel = JPanel()
        // Changing the target recomposes rememberLifecycleOwner with a new component.
        val target = mutableStateOf<Component>(panel)
        val shown = mutableStateOf(true)
        var owner: LifecycleOwner? = null
        // When shown turns false the block stops running, so owner keeps its last value for the
        // final check.
        val composed = compose { if (shown.value) owner = rememberLifecycleOwner(target.value) }
        val first = owner!!
        fun state(o: LifecycleOwner = owner!!) = onEdt { o.lifecycle.currentState }
        // The panel is not yet in a showing window, so the owner is only CREATED.
        assertEquals(CREATED, state())
        val frame = onEdt { JFrame().apply { setSize(100, 100); isVisible = true; add(panel) } }
        assertEquals(RESUMED, state())
        // Sets the extended state and dispatches the matching window event directly on the event
        // thread.
        fun minimize(on: Boolean) = onEdt {
            frame.extendedState = if (on) Frame.ICONIFIED else Frame.NORMAL
            val id = if (on) WindowEvent.WINDOW_ICONIFIED else WindowEvent.WINDOW_DEICONIFIED
            frame.dispatchEvent(WindowEvent(frame, id))
        }
        minimize(true)
        assertEquals(CREATED, state())
        minimize(false)
        assertEquals(RESUMED, state())
        onEdt { frame.remove(panel) }
        assertEquals(CREATED, state())
        onEdt { frame.add(panel) }
        assertEquals(RESUMED, state())
        onEdt { frame.dispose() }
        // A disposed frame drops the owner to CREATED, not DESTROYED; only a new target or leaving
        // the composition destroys it.
        assertEquals(CREATED, state())

        // The frame is shown again and the new target label is already in it, so the fresh owner
        // starts RESUMED.
        onEdt { frame.isVisible = true; target.value = JLabel().also { frame.add(it) } }
        composed.settle()
        assertNotSame(first, owner)
        // The owner for the previous target is destroyed when the target changes.
        assertEquals(DESTROYED, state(first))
        assertEquals(RESUMED, state())
        onEdt { shown.value = false }
        composed.settle()
        assertEquals(DESTROYED, state())
        composed.dispose()
        onEdt { frame.dispose() }
    }

    @Test
    fun `a published owner is found from descendants until the composition leaves`() {
        val outer = JPanel()
        val host = JPanel().also { outer.add(it) }
        val child = JLabel().also { host.add(it) }
        // Its lifecycle is never read; the test only compares identity.
        val foreign = object : LifecycleOwner { override val lifecycle get() = error("unused") }
        onEdt { outer.setLifecycleOwner(foreign) }
        var local: LifecycleOwner? = null
        val composed = compose { local = LocalLifecycleOwner.current; PublishLifecycleOwner(host) }
        assertSame(local, onEdt { child.findLifecycleOwner() })
        composed.dispose()
        // After disposal the published owner is gone, so lookup reaches the outer panel's owner.
        assertSame(foreign, onEdt { child.findLifecycleOwner() })
    }
}
