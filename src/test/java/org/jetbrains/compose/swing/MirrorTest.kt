/*
 * Tests MirrorState with declare and report. A declared value is written to a text field only when
 * it changes, and the writer receives the previous value. A report from the component either
 * updates the state or is refused. On refusal the declared value is written back. The second test
 * checks that report fails before any node has used the mirror.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.mutableStateOf
import javax.swing.JTextField
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.fail
import org.jetbrains.compose.swing.node.MirrorState
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.declare
import org.jetbrains.compose.swing.node.rememberMirrorState
import org.jetbrains.compose.swing.node.report

class MirrorTest {
    @Test
    fun `a declared value is written when due and kept against refused reports`() {
        val state = mutableStateOf("a")
        val writes = mutableListOf<String>()
        var settled: String? = null
        val field = JTextField()
        lateinit var mirror: MirrorState<String>
        val composed = compose {
            mirror = rememberMirrorState("")
            // Arguments are the value, the mirror, a reader of the field, a writer given the
            // previous and new values, and a callback that records the text after each round.
            SwingNode({ field }, update = {
                declare(state.value, mirror, { text }, { previous, v -> writes += "$previous>$v"; text = v }, { settled = text })
            })
        }
        fun expect(text: String, vararg written: String) {
            assertEquals(text to text, onEdt { field.text to settled })
            assertEquals(written.toList(), writes)
            settled = null
        }
        // The first write has an empty previous value, logged as ">a".
        expect("a", ">a")
        onEdt { state.value = "b" }
        composed.settle()
        expect("b", ">a", "a>b")
        // The report moves the state to the field's text, so the declared value already matches
        // and nothing is written.
        onEdt { field.text = "c"; mirror.report { state.value = field.text } }
        expect("c", ">a", "a>b")
        // The report leaves the state at c, so the declared c is written back at once, logged as
        // "x>c".
        onEdt { field.text = "x"; mirror.report { }; assertEquals("c", field.text) }
        expect("c", ">a", "a>b", "x>c")
        composed.dispose()
    }

    @Test
    fun `reports need an applied mirror and the value-only write sets back`() {
        val mirror = MirrorState("")
        // The mirror is not yet used by any node, so report throws without running its block.
        assertFailsWith<IllegalStateException> { mirror.report { fail() } }
        val field = JTextField()
        val composed = compose { SwingNode({ field }, update = { declare("d", mirror, { text }, { text = it }) }) }
        // With the value-only writer, a refused report also sets the field back to d.
        onEdt { field.text = "x"; mirror.report { }; assertEquals("d", field.text) }
        composed.dispose()
    }
}
