/*
 * Models a scroll position as a value and binds it to a pane's two scrollbars.
 */
package org.jetbrains.compose.swing.components.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import javax.swing.JScrollPane

import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.binding

/** A scroll position: [x] on the horizontal scrollbar, [y] on the vertical one. */
data class ScrollState(val x: Int, val y: Int)

/**
 * Remembered without keys, so x and y count only on first composition.
 */
@Composable
fun rememberScrollState(x: Int = 0, y: Int = 0): ScrollState = remember { ScrollState(x, y) }

/**
 * The getter reads both scrollbar values into a new ScrollState. The setter writes x to the
 * horizontal bar and y to the vertical one.
 */
fun SwingModifier.scrollStateBinding(
    state: ScrollState
) = binding(
    JScrollPane::class.java, "scrollState", state,
    getter = { _ -> ScrollState(horizontalScrollBar.value, verticalScrollBar.value) },
    setter = { scrollState ->
        horizontalScrollBar.value = scrollState.x
        verticalScrollBar.value = scrollState.y
    }
)
