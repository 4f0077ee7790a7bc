/*
 * Tests the modifier node machinery with a test element, Tag, whose nodes write attach, update,
 * detach, cancellation and reset events to a shared log. The tests diff a chain across
 * recompositions and compare key replacement with additive stacking. They check the order in which
 * declared nodes are visited. They also run applyModifierDiff on a bare holder, including a target
 * type mismatch, and reset nodes in reused content.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.ReusableContent
import androidx.compose.runtime.mutableStateOf
import javax.swing.JButton
import javax.swing.JComponent
import javax.swing.JLabel
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlinx.coroutines.job
import org.jetbrains.compose.swing.modifier.*
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.SwingNodeHolder

/**
 * Shared across tests; each test clears it before the step it checks.
 */
private val log = mutableListOf<String>()
private val nodes = mutableListOf<TagNode>()

/**
 * Elements with the same key replace each other unless additive; type is the component class the
 * element says it applies to.
 */
private data class Tag(val v: String, override val key: Any = "t", override val additive: Boolean = false, val type: Class<*> = JLabel::class.java) :
    SwingModifier.NodeElement<JComponent, TagNode>() {
    @Suppress("UNCHECKED_CAST")
    override val targetType get() = type as Class<JComponent>
    // Every created node is recorded so a test can reach it later.
    override fun create() = TagNode().also { nodes += it }
    override fun update(node: TagNode) { node.v = v; log += v }
}

private class TagNode : SwingModifier.ComponentNode<JComponent>() {
    var v = ""
    override fun onAttach() {
        log += "attach"
        // Logs "cancelled" only when the node's scope ends because it was detached.
        coroutineScope.coroutineContext.job.invokeOnCompletion { if (it is ModifierNodeDetachedCancellationException) log += "cancelled" }
    }
    override fun onDetach() { log += "detach" }
    override fun onReset() { log += "reset" }
}

class ModifierTest {
    /**
     * Clears the log, applies the change on the event thread and settles, returning only what that
     * round logged.
     */
    private fun settled(c: Composed, change: () -> Unit): List<String> {
        log.clear()
        onEdt(change)
        c.settle()
        return log.toList()
    }

    @Test
    fun `a chain attaches, skips equal elements, rebinds changed ones and detaches leaving ones`() {
        log.clear()
        val m = mutableStateOf<SwingModifier>(Tag("a").then(Tag("x", "k")))
        val c = compose { SwingNode({ JLabel() }, m.value) }
        assertEquals(listOf("attach", "a", "attach", "x"), log)
        // The equal Tag("a") is skipped, and the changed element under key k updates its node
        // without a new attach.
        assertEquals(listOf("y"), settled(c) { m.value = Tag("a").then(Tag("y", "k")) })
        // Dropping the k element detaches its node and cancels its coroutine scope.
        assertEquals(listOf("detach", "cancelled"), settled(c) { m.value = Tag("a") })
        c.dispose()
    }

    @Test
    fun `same keys replace, additive elements stack, nodes are visited in declared order`() {
        log.clear()
        nodes.clear()
        val c = compose {
            SwingNode({ JLabel() }, Tag("1", additive = true).then(Tag("A", "k")).then(Tag("2", additive = true)).then(Tag("B")).then(Tag("C", "k")))
        }
        val seen = mutableListOf<String>()
        onEdt { nodes.last().visitDeclaredNodes { seen += (it as TagNode).v } }
        // A is replaced by the later C under key k; the non-additive entries are created and
        // visited before the additive 1 and 2, which keep their declared order.
        assertEquals(listOf("C", "B", "1", "2"), seen)
        assertEquals(listOf("attach", "C", "attach", "B", "attach", "1", "attach", "2"), log)
        c.dispose()
    }

    @Test
    fun `applyModifierDiff diffs against the last chain, and a wrong target fails marking nothing`() {
        log.clear()
        val c = compose {}
        // A holder made outside any composition, given the test's owner so applyModifierDiff can
        // run on it.
        fun holder() = SwingNodeHolder(JLabel()).also { it.owner = c.owner }
        fun bad(additive: Boolean) = Tag("c").then(Tag("d", "j", additive, JButton::class.java))
        onEdt {
            val h = holder()
            h.applyModifierDiff(Tag("a"))
            h.applyModifierDiff(Tag("a").then(Tag("b", "k")))
            // Tag d targets JButton, but the holder wraps a JLabel.
            val e = assertFailsWith<IllegalArgumentException> { h.applyModifierDiff(bad(true)) }
            assertEquals("Tag applies to javax.swing.JButton, not to javax.swing.JLabel", e.message)
            assertFailsWith<IllegalArgumentException> { holder().applyModifierDiff(bad(false)) }
        }
        // Neither failing call logged anything, not even for the valid Tag c ahead of the bad
        // element, so a failed diff marks nothing.
        assertEquals(listOf("attach", "a", "attach", "b"), log)
        c.dispose()
    }

    @Test
    fun `reused content resets its nodes and keeps them`() {
        val k = mutableStateOf(0)
        val c = compose { ReusableContent(k.value) { SwingNode({ JLabel() }, Tag("a")) } }
        // Changing the reusable key resets the existing node and updates it again, with no new
        // attach.
        assertEquals(listOf("reset", "a"), settled(c) { k.value = 1 })
        c.dispose()
    }
}
