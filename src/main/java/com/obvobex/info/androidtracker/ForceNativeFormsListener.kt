/*
 * Sets the forms library's force-native flag to the opposite of the toggle, so checked means not
 * forced.
 */
package com.obvobex.info.androidtracker

import android.widget.CompoundButton
import info.obvobex.formslib.wizard.FormActivity

internal object ForceNativeFormsListener : CompoundButton.OnCheckedChangeListener {

	override fun onCheckedChanged(button: CompoundButton, isChecked: Boolean) {
		FormActivity.setForceNativeForms(!isChecked)
	}
}
