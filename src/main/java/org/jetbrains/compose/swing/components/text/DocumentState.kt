package org.jetbrains.compose.swing.components.text

import javax.swing.JTextArea

/** The state of one text document; elements bound to a document match only elements bound to the same one. */
class DocumentState

/** Reads the tab size of a text area. */
internal val READ_TAB_SIZE: (JTextArea) -> Int = { area -> area.tabSize }

/** Writes the tab size of a text area. */
internal val WRITE_TAB_SIZE: (JTextArea, Int) -> Unit = { area, size -> area.tabSize = size }
