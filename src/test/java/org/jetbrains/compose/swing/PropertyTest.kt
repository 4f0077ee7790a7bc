/*
 * Checks property modifiers by composing real Swing components, changing mutable state, and
 * reading the components back on the event thread. Each test composes, changes state, asserts the
 * visible values and disposes the composition. Together they cover when an element writes, what it
 * gives back on leave under each policy, overwrites shared between elements, write-back on outside
 * changes, and bindings.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import javax.swing.JButton
import javax.swing.JLabel
import javax.swing.JPanel
import kotlin.test.Test
import kotlin.test.assertEquals
import org.jetbrains.compose.swing.modifier.*
import org.jetbrains.compose.swing.modifier.PropertyInterference.*
import org.jetbrains.compose.swing.modifier.appearance.opaqueProperty
import org.jetbrains.compose.swing.modifier.appearance.rolloverEnabledProperty
import org.jetbrains.compose.swing.node.SwingNode

class PropertyTest {
    private val none: SwingModifier = SwingModifier

    /**
     * Runs the change on the event thread and then calls settle, so the assertions that follow
     * read the recomposed components.
     */
    private fun Composed.after(change: () -> Unit) { onEdt(change); settle() }

    @Test
    fun `property elements write on join and change, and give back by policy on leave`() {
        val v = mutableStateOf<String?>("a")
        // Four variants write the same text: the second turns off restoring and the fourth is
        // derived.
        val kinds = listOf<(String) -> SwingModifier>(
            { none.property<JLabel, String>("text", it, JLabel::getText, JLabel::setText) },
            { none.property<JLabel, String>("text", it, JLabel::getText, JLabel::setText, RestorePolicy.none) },
            { none.then(propertyElement<JLabel, String>("text", it, JLabel::getText, JLabel::setText)) },
            { none.then(derivedPropertyElement<JLabel, String>("text", it, JLabel::getText, JLabel::setText)) },
        )
        val c = compose { kinds.forEach { SwingNode({ JLabel("0") }, v.value?.let(it) ?: none) } }
        fun texts() = onEdt { c.root.components.joinToString("") { (it as JLabel).text } }
        assertEquals("aaaa", texts())
        c.after { v.value = "b" }
        assertEquals("bbbb", texts())
        c.after { v.value = null }
        // Dropping the modifiers brings back the initial "0" on the first and third labels, while
        // the second and fourth keep "b".
        assertEquals("0b0b", texts())
        c.dispose()
    }

    @Test
    fun `everythingWritten gives back what it also overwrites at the last hold, declaredPropertyOnly its own only`() {
        // The setter also clears opaque and rolloverEnabled, which is why both are announced
        // through AlsoOverwrites.
        val set: (JButton, String) -> Unit = { b, s -> b.text = s; b.isOpaque = false; b.isRolloverEnabled = false }
        val both = AlsoOverwrites<JButton, Boolean>(opaqueProperty, rolloverEnabledProperty)
        val a = PropertyElement(JButton::class.java, "a", "A", JButton::getText, set, both)
        val b = PropertyElement<JButton, String?>(JButton::class.java, "b", "B", { it.toolTipText }, { x, s -> x.toolTipText = s; x.isOpaque = false }, AlsoOverwrites(opaqueProperty))
        val d = DeclaredOnlyPropertyElement(JButton::class.java, "d", "D", JButton::getText, set, both)
        val on = mutableStateOf<Set<SwingModifier>>(setOf(a, b, d))
        val (x, y) = onEdt { List(2) { JButton("0").apply { isOpaque = true; isRolloverEnabled = true } } }
        fun m(vararg e: SwingModifier) = e.filter { it in on.value }.fold(none, SwingModifier::then)
        val c = compose { SwingNode({ x }, m(a, b)); SwingNode({ y }, m(d)) }
        fun s() = onEdt { listOf(x, y).joinToString { "${it.text} ${it.toolTipText} ${it.isOpaque} ${it.isRolloverEnabled}" } }
        assertEquals("A B false false, D null false false", s())
        c.after { on.value = setOf(b, d) }
        // With a gone, x gets its text back and rollover returns to true because only a held it.
        // Opaque stays false because b still holds it.
        assertEquals("0 B false true, D null false false", s())
        c.after { on.value = emptySet() }
        // b, the last holder of opaque on x, gives it back as true along with its null tooltip. d
        // gives back only its own text, so opaque and rollover on y stay false.
        assertEquals("0 null true true, 0 null false false", s())
        c.dispose()
    }

    @Test
    fun `OverwrittenOn writes back announced overwrites while attached, without looping`() {
        var writes = 0
        val on = mutableStateOf(true)
        val p = onEdt { JPanel() }
        val e = derivedPropertyElement<JPanel, Boolean>("opaque", false, { isOpaque }, { writes++; isOpaque = it }, OverwrittenOn("opaque"))
        val c = compose { SwingNode({ p }, if (on.value) none.then(e) else none) }
        onEdt { p.isOpaque = true }
        // There are two writes: one on join and one that overwrites the outside true. The count
        // stays at two, so the write-back did not trigger itself.
        assertEquals(false to 2, onEdt { p.isOpaque } to writes)
        c.after { on.value = false }
        onEdt { p.isOpaque = true }
        assertEquals(true to 2, onEdt { p.isOpaque } to writes)
        // After leaving, the element no longer writes back and no opaque listener is left.
        assertEquals(0, onEdt { p.getPropertyChangeListeners("opaque").size })
        c.dispose()
    }

    @Test
    fun `bindings write after the children settle and give back what their getter read`() {
        val v = mutableStateOf<String?>("x")
        val c = compose {
            val m = v.value?.let {
                none.binding(JPanel::class.java, "n", it, { name }, { name = "$it:$componentCount" })
                    .binding<JPanel, String?>(JPanel::class.java, "t", it, { toolTipText }, { toolTipText = it })
            }
            SwingNode({ JPanel().apply { name = "p" } }, m ?: none) { SwingNode({ JLabel() }) }
        }
        fun s() = onEdt { (c.root.getComponent(0) as JPanel).run { "$name $toolTipText" } }
        // "x:1" shows the name setter ran after the child label was added.
        assertEquals("x:1 x", s())
        c.after { v.value = "y" }
        assertEquals("y:1 y", s())
        c.after { v.value = null }
        // On leave the name setter runs again with the "p" its getter read, which gives "p:1", and
        // the tooltip goes back to null.
        assertEquals("p:1 null", s())
        c.dispose()
    }
}
