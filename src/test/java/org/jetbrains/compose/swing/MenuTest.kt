/*
 * Tests menu composition. MenuBar and MenuNode build a menu bar in the root. Keyed items follow a
 * state list in order and keep their component instances. Disposal empties both the bar and the
 * root, and a MenuNode composed outside a menu composition fails.
 */
package org.jetbrains.compose.swing

import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import javax.swing.JMenu
import javax.swing.JMenuBar
import javax.swing.JMenuItem
import javax.swing.JPopupMenu
import kotlin.test.Test
import kotlin.test.assertEquals
import kotlin.test.assertFailsWith
import kotlin.test.assertSame
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.appearance.name
import org.jetbrains.compose.swing.node.MenuBar
import org.jetbrains.compose.swing.node.MenuNode
import org.jetbrains.compose.swing.node.set

class MenuTest {
    @Test
    fun `menu nodes compose a menu bar whose items follow state`() {
        val items = mutableStateOf(listOf("a", "b", "c"))
        val composed = compose {
            MenuBar {
                MenuNode({ JMenu("File") }, SwingModifier.name("file")) {
                    for (item in items.value) key(item) {
                        // key(item) ties each entry to its text, so reordering moves components
                        // instead of rewriting them.
                        MenuNode({ JMenuItem() }, SwingModifier.name("n$item"), update = { set(item) { text = it } })
                    }
                    MenuNode({ JPopupMenu.Separator() })
                }
            }
        }
        val bar = onEdt { composed.root.getComponent(0) as JMenuBar }
        val menu = onEdt { bar.getMenu(0) }
        // Lists each entry as text/name, with - for the separator.
        fun items() = onEdt { menu.menuComponents.map { (it as? JMenuItem)?.let { i -> "${i.text}/${i.name}" } ?: "-" } }
        assertEquals("File/file", onEdt { "${menu.text}/${menu.name}" })
        assertEquals(listOf("a/na", "b/nb", "c/nc", "-"), items())
        // The component for c, checked after the reorder to be the same instance.
        val c = onEdt { menu.getMenuComponent(2) }

        onEdt { items.value = listOf("c", "d", "a") }
        composed.settle()
        assertEquals(listOf("c/nc", "d/nd", "a/na", "-"), items())
        // c moved from index 2 to 0 as the same component.
        assertSame(c, onEdt { menu.getMenuComponent(0) })

        composed.dispose()
        // Disposal removes the menu from the bar and the bar from the root, so both counts are
        // zero.
        assertEquals(0, onEdt { bar.menuCount + composed.root.componentCount })
    }

    @Test
    fun `a menu node outside a menu composition fails`() {
        assertEquals("Invalid applier", assertFailsWith<IllegalStateException> { compose { MenuNode({ JMenuItem() }) } }.message)
    }
}
