/*
 * Checks that ScrollPane passes its view, policy, wheel and border settings and its scroll state
 * through to a real JScrollPane. It also checks that scrollStateBinding gives back the viewport
 * position it found. Panes are sized and laid out by hand so that view positions can be asserted.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import java.awt.*
import javax.swing.*
import javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS
import javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER
import javax.swing.border.*
import kotlin.test.*
import org.jetbrains.compose.swing.components.layout.*
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.node.SwingNode

class ScrollPaneTest {
    /**
     * The 500x500 content is larger than the 100x100 pane, so positions such as (30, 200) can be
     * reached.
     */
    private val content = JPanel().apply { preferredSize = Dimension(500, 500) }

    /**
     * Gives the pane a size and lays out the pane and its viewport, which the position checks
     * need.
     */
    private fun JScrollPane.lay() { setSize(100, 100); doLayout(); viewport.doLayout() }

    @Test
    fun `ScrollPane shows its content, follows its settings and scrolls to its state`() {
        val policy = mutableStateOf(VERTICAL_SCROLLBAR_ALWAYS)
        val wheel = mutableStateOf(false)
        val border = mutableStateOf<Border?>(null)
        val composed = compose {
            ScrollPane(state = rememberScrollState(30, 200), verticalScrollbar = policy.value,
                viewportBorder = border.value, wheelScrollingEnabled = wheel.value) { SwingNode({ content }) }
        }
        val pane = onEdt { composed.root.getComponent(0) as JScrollPane }
        fun seen() = onEdt { listOf(pane.verticalScrollBarPolicy, pane.isWheelScrollingEnabled, pane.viewportBorder) }
        // own is set directly on the pane after composition, while given arrives through state.
        val (own, given) = EmptyBorder(1, 1, 1, 1) to EmptyBorder(2, 2, 2, 2)
        onEdt {
            pane.lay()
            assertEquals(listOf(content, Point(30, 200)), listOf(pane.viewport.view, pane.viewport.viewPosition))
            pane.viewportBorder = own
        }
        assertEquals(listOf(VERTICAL_SCROLLBAR_ALWAYS, false, own), seen())
        onEdt { policy.value = VERTICAL_SCROLLBAR_NEVER; wheel.value = true; border.value = given }
        composed.settle()
        assertEquals(listOf(VERTICAL_SCROLLBAR_NEVER, true, given), seen())
        onEdt { border.value = null }
        composed.settle()
        // Setting the state back to null hands the border back to the one the pane already had,
        // not to null.
        assertEquals(own, seen()[2])
    }

    @Test
    fun `scrollStateBinding gives back the position it found when it leaves`() {
        val bound = mutableStateOf(false)
        val pane = JScrollPane(content)
        val composed = compose { SwingNode({ pane }, if (bound.value) SwingModifier.scrollStateBinding(ScrollState(0, 200)) else SwingModifier) }
        // (30, 50) is set before the binding joins, so there is a prior position to give back.
        onEdt { pane.lay(); pane.viewport.viewPosition = Point(30, 50); bound.value = true }
        composed.settle()
        assertEquals(Point(0, 200), onEdt { pane.viewport.viewPosition })
        onEdt { bound.value = false }
        composed.settle()
        // Leaving restores (30, 50) rather than keeping the bound (0, 200).
        assertEquals(Point(30, 50), onEdt { pane.viewport.viewPosition })
    }
}
