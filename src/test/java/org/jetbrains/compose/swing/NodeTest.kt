package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import javax.swing.JButton
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.set

class NodeTest {
    @Test
    fun `nodes follow state in order and leave on dispose`() {
        val items = mutableStateOf(listOf("a", "b", "c"))
        val writes = mutableListOf<String>()
        val composed = compose {
            for (item in items.value) {
                androidx.compose.runtime.key(item) {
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
        assertEquals(listOf("d"), writes)

        composed.dispose()
        assertEquals(0, onEdt { composed.root.componentCount })
    }
}
