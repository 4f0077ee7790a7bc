package org.jetbrains.compose.swing.modifier.appearance

import javax.swing.Icon

import org.jetbrains.compose.swing.modifier.MultiTargetPropertyElement
import org.jetbrains.compose.swing.modifier.RestorePolicy

internal class IconElement(icon: Icon?) : MultiTargetPropertyElement<Icon>(IconProperty, icon) {
    /**
     * Only the icon property itself is restored, nothing else on the target.
     */
    override val restores: RestorePolicy
        get() = RestorePolicy.declaredPropertyOnly
}
