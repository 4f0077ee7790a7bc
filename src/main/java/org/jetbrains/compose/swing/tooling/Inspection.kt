package org.jetbrains.compose.swing.tooling

import org.jetbrains.compose.swing.node.SwingNodeHolder
import org.jetbrains.compose.swing.util.Key

/** The client property under which a component carries its node for the debug inspector. */
val NODE_KEY = Key<SwingNodeHolder<*>>("org.jetbrains.compose.swing.node")

/** True when the system property `org.jetbrains.compose.swing.inspection` is `true`. */
fun isDebugInspectorInfoEnabled(): Boolean = java.lang.Boolean.getBoolean("org.jetbrains.compose.swing.inspection")
