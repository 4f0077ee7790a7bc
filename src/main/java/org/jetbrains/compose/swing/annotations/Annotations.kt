package org.jetbrains.compose.swing.annotations

import androidx.compose.runtime.ComposableTargetMarker

/** Marks an Int that holds one of the `ScrollPaneConstants.HORIZONTAL_SCROLLBAR_*` policies. */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class HorizontalScrollbarPolicy

/** Marks an Int that holds one of the `ScrollPaneConstants.VERTICAL_SCROLLBAR_*` policies. */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class VerticalScrollbarPolicy

/** Marks an Int that holds a horizontal `SwingConstants` value: LEFT, CENTER, RIGHT, LEADING or TRAILING. */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class HorizontalAlignment

/** Marks an Int that holds a vertical `SwingConstants` value: TOP, CENTER or BOTTOM. */
@MustBeDocumented
@Retention(AnnotationRetention.SOURCE)
@Target(AnnotationTarget.VALUE_PARAMETER, AnnotationTarget.PROPERTY, AnnotationTarget.TYPE)
annotation class VerticalAlignment

/** Marks API that the library's own parts use and that may change without notice. */
@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class InternalSwingUiApi

/** Marks composables that emit menu components, which only a composition with a `MenuApplier` takes. */
@Retention(AnnotationRetention.BINARY)
@ComposableTargetMarker(description = "Swing Menu Composable")
@Target(AnnotationTarget.FILE, AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_GETTER, AnnotationTarget.TYPE, AnnotationTarget.TYPE_PARAMETER)
annotation class SwingMenuComposable
