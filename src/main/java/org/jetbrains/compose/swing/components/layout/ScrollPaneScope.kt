/*
 * Declares a scroll pane's content scope and a placement that makes each placed child the
 * viewport's view. The index is ignored, so a later child replaces the earlier view.
 */
package org.jetbrains.compose.swing.components.layout

import javax.swing.JScrollPane
import org.jetbrains.compose.swing.layout.ParentElement
import org.jetbrains.compose.swing.layout.ParentProtocol

/** The scope of a [ScrollPane]'s content. */
interface ScrollPaneScope

internal class ScrollPaneScopeImpl : ScrollPaneScope

/** A scroll pane's placement: the child it takes becomes the view of its viewport. */
internal val scrollPaneRegions = ParentElement(ParentProtocol("scrollPaneRegions")) { pane, child, _ ->
    (pane as JScrollPane).setViewportView(child)
}
