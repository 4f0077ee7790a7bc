package org.jetbrains.compose.swing.text

/** The characters of a text from [start] up to, not including, [end]. */
data class TextRange(val start: Int, val end: Int)
