/*
 * Stand-in for the fragment helpers of Anko (org.jetbrains.anko:anko-support-v4): Anko is not served.
 */
package org.jetbrains.anko.support.v4

import android.widget.Toast
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import org.jetbrains.anko.longToast

fun <T : Fragment> T.withArguments(vararg params: Pair<String, Any?>): T = apply { arguments = bundleOf(*params) }

fun Fragment.longToast(message: Int): Toast = requireActivity().longToast(message)
