/*
 * Provides a modifier element that sets an icon through a shared property, which pairs one getter
 * and setter for AbstractButton and one for JLabel.
 */
package org.jetbrains.compose.swing.modifier.appearance

import javax.swing.AbstractButton
import javax.swing.Icon
import javax.swing.JLabel

import org.jetbrains.compose.swing.modifier.MultiTargetProperty
import org.jetbrains.compose.swing.modifier.MultiTargetPropertyElement
import org.jetbrains.compose.swing.modifier.PropertyCase
import org.jetbrains.compose.swing.modifier.RestorePolicy

/**
 * The icon, null included, is handed as it stands to the base element along with IconProperty.
 */
internal class IconElement(icon: Icon?) : MultiTargetPropertyElement<Icon>(IconProperty, icon) {
    /**
     * Every IconElement uses the declaredPropertyOnly restore policy, whatever icon it carries.
     */
    override val restores: RestorePolicy
        get() = RestorePolicy.declaredPropertyOnly
}

/** The icon of buttons and labels. */
internal val IconProperty = MultiTargetProperty<Icon?>(
    "icon",
    PropertyCase(AbstractButton::class.java, AbstractButton::getIcon, AbstractButton::setIcon),
    PropertyCase(JLabel::class.java, JLabel::getIcon, JLabel::setIcon),
)
