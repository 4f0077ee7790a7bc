/*
 * Tests geometry and placement modifiers. Size, location and alignment values must land on the
 * component, and a later overload in a chain must override an earlier one. A BorderLayout
 * constraint must place a child and re-place it only when the constraint changes. Slots and parent
 * protocols decide where children go. The root from compose has a null layout, so written bounds
 * are checked as given.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import java.awt.*
import java.awt.BorderLayout.NORTH
import java.awt.BorderLayout.SOUTH
import java.awt.ComponentOrientation.RIGHT_TO_LEFT
import javax.swing.*
import kotlin.test.*
import org.jetbrains.compose.swing.layout.*
import org.jetbrains.compose.swing.modifier.SwingModifier as M
import org.jetbrains.compose.swing.modifier.layout.*
import org.jetbrains.compose.swing.node.SwingNode

class LayoutTest {
    private val d = Dimension(7, 8)

    @Test
    fun `geometry modifiers write on the component`() {
        val root = compose {
            SwingNode(::JPanel, M.bounds(1, 2, 3, 4).preferredSize(7, 8).minimumSize(d).maximumSize(7, 8)
                .alignmentX(.25f).alignmentY(.75f).componentOrientation(RIGHT_TO_LEFT).visible(false))
            SwingNode(::JPanel, M.location(5, 6).size(d).preferredSize(d).minimumSize(7, 8).maximumSize(d))
            SwingNode(::JPanel, M.location(Point(1, 2)).x(5).size(3, 4).width(7))
            SwingNode(::JPanel, M.location(1, 2).y(6).size(3, 4).height(8))
        }.root
        onEdt {
            val (a, b, c, e) = root.components.map { it as JComponent }
            assertEquals(listOf(Rectangle(1, 2, 3, 4), d, d, d, .25f, .75f, RIGHT_TO_LEFT, false),
                with(a) { listOf(bounds, preferredSize, minimumSize, maximumSize, alignmentX, alignmentY, componentOrientation, isVisible) })
            assertEquals(listOf(Rectangle(5, 6, 7, 8), d, d, d), with(b) { listOf(bounds, preferredSize, minimumSize, maximumSize) })
            // c: location (1,2), then x 5, size 3x4, then width 7 gives (5,2,7,4); e: location
            // (1,2), y 6, size 3x4, then height 8 gives (1,6,3,8).
            assertEquals(listOf(Rectangle(5, 2, 7, 4), Rectangle(1, 6, 3, 8)), listOf(c.bounds, e.bounds))
        }
    }

    @Test
    fun `a later size overload wins over an earlier one`() {
        val s = mutableStateOf(1)
        val composed = compose {
            // Reading s here recomposes the chain with a new Dimension on each change.
            val x = Dimension(s.value, 1)
            SwingNode(::JPanel, M.preferredSize(x).minimumSize(x).maximumSize(x).preferredSize(7, 8).minimumSize(7, 8).maximumSize(7, 8))
        }
        onEdt { s.value = 2 }
        composed.settle()
        // After s becomes 2, the earlier Dimension(2,1) entries still lose to the later 7x8 ones,
        // so all three sizes equal d.
        assertEquals(listOf(d, d, d), onEdt { with(composed.root.getComponent(0)) { listOf(preferredSize, minimumSize, maximumSize) } })
    }

    @Test
    fun `layoutConstraint places the child and re-places it only on a new constraint`() {
        val where = mutableStateOf(NORTH)
        val tick = mutableStateOf(0)
        val label = JLabel()
        var moves = 0
        // Counts hierarchy events to detect whether the label is removed and added again.
        label.addHierarchyListener { moves++ }
        // tick is read only to force a recomposition without changing the constraint.
        val composed = compose(JPanel(BorderLayout())) { tick.value; SwingNode({ label }, M.layoutConstraint(where.value)) }
        val layout = composed.root.layout as BorderLayout
        assertSame(label, onEdt { layout.getLayoutComponent(NORTH) })
        onEdt { where.value = SOUTH }
        composed.settle()
        assertEquals(listOf(null, label), onEdt { listOf(NORTH, SOUTH).map(layout::getLayoutComponent) })
        val moved = moves
        onEdt { tick.value = 1 }
        composed.settle()
        // Recomposing with the same constraint must not move the label, so no hierarchy events are
        // added.
        assertEquals(moved, moves)
    }

    @Test
    fun `a slot attaches only where the parent takes its protocol`() {
        val protocol = ParentProtocol("p")
        val takes = M.then(ParentElement(protocol))
        val declared = mutableStateOf(false)
        val attached = mutableListOf<Component>()
        // The attachment records each component it attaches and inserts it at index 0 of the
        // parent.
        val slot = M.slot(protocol, "first", SlotAttachment { p, c -> attached += c; p.add(c, 0) })
        val (a, b) = JLabel() to JLabel()
        val composed = compose {
            SwingNode(::JPanel, if (declared.value) takes else M) { SwingNode({ a }); SwingNode({ b }, slot) }
        }
        fun placed() = onEdt { (composed.root.getComponent(0) as JPanel).components.toList() + attached }
        // Before the panel declares the protocol, the slot is ignored and both labels are added in
        // composition order.
        assertEquals(listOf<Component>(a, b), placed())
        onEdt { declared.value = true }
        composed.settle()
        // Once declared, b is attached by the slot at index 0 and a follows by default placement;
        // the trailing b is the attachment record.
        assertEquals(listOf<Component>(b, a, b), placed())
    }

    @Test
    fun `a child claimed by two parent declarations fails`() {
        val e = assertFailsWith<IllegalStateException> {
            // The panel's raw protocol and the child's layoutConstraint both claim how the child
            // is placed, so composing fails with the message below.
            compose { SwingNode(::JPanel, M.then(ParentElement(rawParentProtocol))) { SwingNode(::JLabel, M.layoutConstraint(NORTH)) } }
        }
        assertEquals("A component can only be placed by one parent", e.message)
    }
}
