package org.jetbrains.compose.swing.core

/** Diagnostics of a composition, handed along the modifier records' lifecycles. */
class SwingCompositionDiagnostics internal constructor()
