/*
 * Tests how SwingNode holders follow composition. Keyed nodes reorder without rewriting unchanged
 * ones and leave on dispose. Deactivated reusable content removes its component and later
 * reinserts it in place, and reused content keeps the same component. The inspection stamp is
 * present while the system property is on and goes away when the node leaves.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.ReusableContent
import androidx.compose.runtime.ReusableContentHost
import androidx.compose.runtime.mutableStateOf
import javax.swing.JButton
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertNull
import kotlin.test.assertSame
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.set
import org.jetbrains.compose.swing.tooling.NODE_KEY
import org.jetbrains.compose.swing.util.get

class NodeTest {
    @Test
    fun `nodes follow state in order and leave on dispose`() {
        val items = mutableStateOf(listOf("a", "b", "c"))
        val writes = mutableListOf<String>()
        val composed = compose {
            for (item in items.value) {
                androidx.compose.runtime.key(item) {
                    // set writes only when the value changes, so the log shows which labels were
                    // written.
                    SwingNode({ JLabel() }, update = { set(item) { writes += it; text = it } })
                }
            }
            SwingNode({ JButton() }, update = { set("ok") { text = it } })
        }
        fun texts() = onEdt { composed.root.components.map { (it as? JLabel)?.text ?: (it as JButton).text } }
        assertEquals(listOf("a", "b", "c", "ok"), texts())
        writes.clear()

        onEdt { items.value = listOf("c", "a", "d") }
        composed.settle()
        assertEquals(listOf("c", "a", "d", "ok"), texts())
        // Only the new item d is written; c and a keep their components and text.
        assertEquals(listOf("d"), writes)

        composed.dispose()
        assertEquals(0, onEdt { composed.root.componentCount })
    }

    @Test
    fun `deactivated content leaves the container and reused content keeps its component`() {
        val active = mutableStateOf(true)
        val key = mutableStateOf(1)
        val composed = compose {
            SwingNode({ JLabel("first") })
            ReusableContentHost(active.value) {
                ReusableContent(key.value) {
                    SwingNode({ JLabel() }, update = { set(key.value) { text = "k$it" } })
                }
            }
            SwingNode({ JLabel("last") })
        }
        fun texts() = onEdt { composed.root.components.map { (it as JLabel).text } }
        onEdt { active.value = false }
        composed.settle()
        // Deactivation removes only the middle label from the root.
        assertEquals(listOf("first", "last"), texts())
        onEdt { active.value = true }
        composed.settle()
        // Reactivation puts the label back between first and last.
        assertEquals(listOf("first", "k1", "last"), texts())
        val reused = onEdt { composed.root.getComponent(1) }
        onEdt { key.value = 2 }
        composed.settle()
        assertEquals(listOf("first", "k2", "last"), texts())
        // Changing the key reuses the same label and only rewrites its text.
        assertSame(reused, onEdt { composed.root.getComponent(1) })
    }

    @Test
    fun `an attached node is stamped for inspection until it leaves`() {
        // Set before composing so the node is stamped when attached, and cleared in finally so
        // later tests do not see it.
        System.setProperty("org.jetbrains.compose.swing.inspection", "true")
        try {
            val shown = mutableStateOf(true)
            val label = JLabel()
            val composed = compose { if (shown.value) SwingNode({ label }) }
            assertSame(label, onEdt { label[NODE_KEY]?.component })
            onEdt { shown.value = false }
            composed.settle()
            // Leaving the composition releases the holder, which clears the stamp.
            assertNull(onEdt { label[NODE_KEY] })
        } finally {
            System.clearProperty("org.jetbrains.compose.swing.inspection")
        }
    }
}
