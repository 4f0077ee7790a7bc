package org.jetbrains.compose.swing.modifier

/**
 * How a modifier slot changed when a new modifier was applied.
 */
internal enum class SlotChange {
  /** The slot's element is unchanged. */
  Unchanged,

  /** The slot's element was written. */
  Written,

  /** The slot joined or left the chain. */
  JoinedOrLeft,
}
