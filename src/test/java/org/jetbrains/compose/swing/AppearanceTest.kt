/*
 * Tests that appearance and accessibility modifiers write their Swing properties, and what happens
 * when those modifiers are removed. Each test composes one existing component through SwingNode
 * and checks its properties on the event thread. The shared on flag lets a test swap the modifier
 * for the empty SwingModifier and settle, to see which properties are restored, kept or cleared.
 * The tests cover buttons, labels and text fields, replacement of highlights, tooltips computed
 * from mouse events, accessible context values, and opaque being written back while applied.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import java.awt.Color.*
import java.awt.*
import java.awt.event.MouseEvent
import java.awt.image.BufferedImage
import javax.swing.*
import javax.swing.SwingConstants.*
import javax.swing.text.DefaultHighlighter.DefaultPainter
import kotlin.test.*
import org.jetbrains.compose.swing.modifier.SwingModifier as M
import org.jetbrains.compose.swing.modifier.accessibility.*
import org.jetbrains.compose.swing.modifier.appearance.*
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.text.TextRange

class AppearanceTest {
    /**
     * Read inside the composition, so setting it false and settling recomposes the node with the
     * empty modifier.
     */
    private val on = mutableStateOf(true)

    /**
     * The factory hands back the receiver, so the node wraps this existing component instead of
     * creating one.
     */
    private fun <C : Component> C.compose(m: M) = compose { SwingNode({ this }, if (on.value) m else M) }

    /**
     * Flips the flag on the event thread, then settles so the removal is applied before the caller
     * checks anything.
     */
    private fun Composed.off() = onEdt { on.value = false }.also { settle() }

    /**
     * Composes all rows as one chain, then checks each row's predicate against the same component;
     * a failure names the class and row, for example "JButton row 3" for the icon row.
     */
    private fun <C : Component> C.writes(vararg rows: Pair<M, C.() -> Boolean>) {
        // Starts from the empty modifier and appends each row's modifier, so later rows come after
        // earlier ones in the chain.
        compose(rows.fold<_, M>(M) { m, r -> m.then(r.first) })
        rows.forEachIndexed { i, r -> assertTrue(onEdt { r.second(this) }, "${javaClass.simpleName} row $i") }
    }

    /**
     * True only for the exact values the shared chain a writes: LEFT, TOP, LEFT, TOP and a gap of
     * 9.
     */
    private fun pos(vararg v: Int) = v.toList() == listOf(LEFT, TOP, LEFT, TOP, 9)

    @Test
    fun `appearance modifiers write their properties`() {
        // One icon instance is used for every icon slot, so the icon row can check identity with
        // ===.
        val i = ImageIcon(BufferedImage(1, 1, 1))
        val f = Font("Dialog", Font.BOLD, 17)
        val a = M.horizontalAlignment(LEFT).verticalAlignment(TOP).horizontalTextPosition(LEFT).verticalTextPosition(TOP).iconTextGap(9)
        // Each row pairs a modifier with a predicate evaluated with the button as its receiver.
        JButton("b").writes(
            M.background(RED).foreground(BLUE) to { background == RED && foreground == BLUE },
            M.emptyBorder(1, 2, 3, 4) to { border.getBorderInsets(this) == Insets(1, 2, 3, 4) },
            M.font(f).cursor(Cursor(Cursor.HAND_CURSOR)) to { font == f && cursor.type == Cursor.HAND_CURSOR },
            M.icon(i).pressedIcon(i).selectedIcon(i).disabledIcon(i).disabledSelectedIcon(i).rolloverIcon(i)
                .rolloverSelectedIcon(i) to {
                listOf(icon, pressedIcon, selectedIcon, disabledIcon, disabledSelectedIcon, rolloverIcon,
                    rolloverSelectedIcon).all { it === i }
            },
            M.contentAreaFilled(false).opaque(true) to { isOpaque && !isContentAreaFilled },
            M.margin(Insets(5, 6, 7, 8)).name("n") to { margin == Insets(5, 6, 7, 8) && name == "n" },
            a to { pos(horizontalAlignment, verticalAlignment, horizontalTextPosition, verticalTextPosition, iconTextGap) },
            M.borderPainted(false).rolloverEnabled(false).focusPainted(false) to
                { !isBorderPainted && !isRolloverEnabled && !isFocusPainted },
            M.clientProperty("k1", 1).clientProperty("k2", 2) to { getClientProperty("k1") == 1 && getClientProperty("k2") == 2 },
            M.toolTip("tip") to { toolTipText == "tip" },
        )
        JLabel("l").writes(
            M.opaque(true).then(a) to
                { isOpaque && pos(horizontalAlignment, verticalAlignment, horizontalTextPosition, verticalTextPosition, iconTextGap) },
        )
        JTextField("hello").writes(
            M.horizontalAlignment(RIGHT) to { horizontalAlignment == RIGHT },
            M.caretColor(RED).selectionColor(GREEN).selectedTextColor(BLUE).disabledTextColor(PINK) to
                { caretColor == RED && selectionColor == GREEN && selectedTextColor == BLUE && disabledTextColor == PINK },
            M.highlights(listOf(TextRange(1, 3)), DefaultPainter) to
                { highlighter.highlights.single().let { it.startOffset == 1 && it.endOffset == 3 } },
        )
    }

    @Test
    fun `highlights replace the ones written before`() {
        val t = JTextField("hello")
        val ranges = mutableStateOf(listOf(TextRange(1, 3)))
        // The new ranges recompose the node with a new list.
        compose { SwingNode({ t }, M.highlights(ranges.value, DefaultPainter)) }.apply { onEdt { ranges.value = listOf(TextRange(2, 4)) }; settle() }
        // Exactly one highlight at 2..4 remains, so the earlier 1..3 highlight was removed rather
        // than kept alongside.
        assertEquals(listOf(2 to 4), onEdt { t.highlighter.highlights.map { it.startOffset to it.endOffset } })
    }

    @Test
    fun `removed modifiers keep their value or restore it per kind`() {
        var repaints = 0
        // Overriding repaint counts how often removing the color modifiers triggers a repaint.
        val t = object : JTextField() { override fun repaint() { repaints++ } }
        fun colors() = onEdt { listOf(t.caretColor, t.selectionColor, t.selectedTextColor, t.disabledTextColor) }
        // Captured before composing, so the check after removal compares against the field's own
        // defaults.
        val before = colors()
        val c = t.compose(M.background(RED).caretColor(RED).selectionColor(RED).selectedTextColor(RED).disabledTextColor(RED))
        // Repaints made while composing are discarded; only those caused by removal are counted.
        onEdt { repaints = 0 }
        c.off()
        assertEquals(before, colors())
        // Four repaints, matching the four text colors that were restored.
        assertEquals(4, repaints)
        // The removed background modifier keeps RED instead of restoring the default.
        assertEquals(RED, onEdt { t.background })
    }

    @Test
    fun `testTag is read back by testTagOrNull`() {
        val b = JButton()
        val c = b.compose(M.testTag("save"))
        assertEquals("save", onEdt { b.testTagOrNull() })
        c.off()
        // Removing the modifier clears the tag.
        assertNull(onEdt { b.testTagOrNull() })
    }

    @Test
    fun `dynamic tooltip follows the mouse`() {
        val l = JLabel("x")
        l.compose(M.toolTip { e -> "at ${e.x}" })
        // Dispatches a mouse event of the given id at x and y 1, then reads the tooltip the
        // modifier computed from it.
        fun at(id: Int, x: Int) = onEdt { l.dispatchEvent(MouseEvent(l, id, 0, 0, x, 1, 0, false)); l.toolTipText }
        assertEquals("at 2", at(MouseEvent.MOUSE_ENTERED, 2))
        assertEquals("at 7", at(MouseEvent.MOUSE_MOVED, 7))
    }

    @Test
    fun `accessible name and description are set`() {
        val b = JButton("text")
        b.compose(M.accessibleName("Save").accessibleDescription("Saves it"))
        onEdt { assertEquals("Save" to "Saves it", b.accessibleContext.run { accessibleName to accessibleDescription }) }
    }

    @Test
    fun `opaque is written back while attached`() {
        val l = JLabel()
        val c = l.compose(M.opaque(true))
        // Setting opaque to false while the modifier is applied reads back true, so the modifier
        // writes it back; after removal the false stays.
        assertTrue(onEdt { l.isOpaque = false; l.isOpaque })
        c.off()
        assertFalse(onEdt { l.isOpaque = false; l.isOpaque })
    }
}
