/*
 * Builds a Swing scroll pane as a composable node. It also keeps the pane's scrollbar policies,
 * wheel scrolling, scroll position and optional viewport border in step with the arguments. The
 * scroll position and border go through modifiers. The policies and wheel flag are set in the
 * update block. Children are placed by scrollPaneRegions inside a single remembered scope.
 */
package org.jetbrains.compose.swing.components.layout

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import javax.swing.JScrollPane
import javax.swing.ScrollPaneConstants
import javax.swing.border.Border

import org.jetbrains.compose.swing.annotations.HorizontalScrollbarPolicy
import org.jetbrains.compose.swing.annotations.VerticalScrollbarPolicy
import org.jetbrains.compose.swing.modifier.RestorePolicy
import org.jetbrains.compose.swing.modifier.SwingModifier
import org.jetbrains.compose.swing.modifier.property
import org.jetbrains.compose.swing.node.SwingNode
import org.jetbrains.compose.swing.node.set

@Composable
fun ScrollPane(
    modifier: SwingModifier = SwingModifier,
    state: ScrollState = rememberScrollState(),
    @VerticalScrollbarPolicy verticalScrollbar: Int = ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
    @HorizontalScrollbarPolicy horizontalScrollbar: Int = ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED,
    viewportBorder: Border? = null,
    wheelScrollingEnabled: Boolean = true,
    content: @Composable ScrollPaneScope.() -> Unit,
) {
    // Remembered without keys, so content always runs against the same scope instance across
    // recompositions.
    val scope = remember { ScrollPaneScopeImpl() }

    // Keyed on both policies, so a new factory lambda exists only when a policy changes. The pane
    // starts with no view.
    val paneFactory = remember(verticalScrollbar, horizontalScrollbar) {
        { JScrollPane(null, verticalScrollbar, horizontalScrollbar) }
    }
    // The update block sets the policies again besides the constructor, so the live pane follows
    // later policy values. Wheel scrolling is set only here.
    SwingNode(
        factory = paneFactory,
        modifier = modifier.scrollStateBinding(state).declaredViewportBorder(viewportBorder),
        update = {
            set(verticalScrollbar) { verticalScrollBarPolicy = it }
            set(horizontalScrollbar) { horizontalScrollBarPolicy = it }
            set(wheelScrollingEnabled) { isWheelScrollingEnabled = it }
        },
        childPlacement = scrollPaneRegions,
        content = { scope.content() }
    )
}

/**
 * A null border returns the modifier unchanged, so no property is declared and the pane keeps its
 * own viewport border.
 */
private fun SwingModifier.declaredViewportBorder(border: Border?) =
    if (border == null) this
    else {
        // The write step revalidates and repaints because the viewport border takes space around
        // the viewport.
        property(
            JScrollPane::class, "viewportBorder",
            value = border,
            read = { it.viewportBorder },
            write = { pane, value ->
                pane.viewportBorder = value
                pane.revalidate()
                pane.repaint()
            },
            restores = RestorePolicy.everythingWritten
        )
    }
