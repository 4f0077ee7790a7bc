/*
 * Builds a frame on the Swing event thread and hosts a composition in its content pane: a menu, a
 * scrollable list of labels and a button. One count state sizes both lists, so each click of the
 * button adds one menu item and one label.
 */
package org.jetbrains.compose.swing.example

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import java.awt.BorderLayout
import java.awt.Color
import javax.swing.BoxLayout
import javax.swing.JButton
import javax.swing.JFrame
import javax.swing.JLabel
import javax.swing.JMenu
import javax.swing.JMenuItem
import javax.swing.JPanel
import javax.swing.SwingUtilities
import javax.swing.WindowConstants
import org.jetbrains.compose.swing.components.layout.ScrollPane
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.appearance.background
import org.jetbrains.compose.swing.modifier.appearance.emptyBorder
import org.jetbrains.compose.swing.modifier.appearance.opaque
import org.jetbrains.compose.swing.modifier.layout.layoutConstraint
import org.jetbrains.compose.swing.node.MenuBar
import org.jetbrains.compose.swing.node.MenuNode
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.set
import org.jetbrains.compose.swing.node.setContent

fun main() = SwingUtilities.invokeLater {
    val frame = JFrame("Compose for Swing")
    frame.defaultCloseOperation = WindowConstants.DISPOSE_ON_CLOSE
    frame.contentPane.layout = BorderLayout()
    frame.contentPane.setContent {
        // Starts at 3, so the first pass shows Item 1 to 3 and Label 1 to 3; both loops read it,
        // so a change recomposes them.
        var count by remember { mutableStateOf(3) }
        MenuBar(SwingModifier.layoutConstraint(BorderLayout.NORTH)) {
            MenuNode({ JMenu("Items") }) {
                for (i in 1..count) MenuNode({ JMenuItem() }, update = { set("Item $i") { text = it } })
            }
        }
        ScrollPane(SwingModifier.layoutConstraint(BorderLayout.CENTER)) {
            SwingNode({ JPanel().apply { layout = BoxLayout(this, BoxLayout.Y_AXIS) } }) {
                for (i in 1..count) {
                    // Rows alternate by parity: labels 1 and 3 are white and label 2 is light
                    // gray; opaque(true) lets that background show.
                    SwingNode(
                        { JLabel() },
                        SwingModifier.opaque(true).background(if (i % 2 == 0) Color.LIGHT_GRAY else Color.WHITE).emptyBorder(4),
                        update = { set("Label $i") { text = it } },
                    )
                }
            }
        }
        // Unit is equal to itself on every recomposition, so a set that writes only on a new value
        // adds this listener once rather than on each pass.
        SwingNode(
            { JButton() },
            SwingModifier.layoutConstraint(BorderLayout.SOUTH),
            update = {
                set("Add a label") { text = it }
                set(Unit) { addActionListener { count++ } }
            },
        )
    }
    frame.setSize(320, 400)
    frame.isVisible = true
}
