/*
 * Android helpers that resolve a theme attribute to its raw data, convert between dp and px, and
 * read an EditText's text with an empty fallback.
 */
package de.galveno.egmmobil.lib.corona

import android.content.Context
import android.content.res.Resources
import android.util.TypedValue
import android.widget.EditText
import androidx.annotation.AttrRes

fun Context.getColorFromAttr(@AttrRes attrStyle: Int): Int {
    val typedValue = TypedValue()
    theme.resolveAttribute(attrStyle, typedValue, true)
    return typedValue.data
}


/**
 * Uses the system display density, so at density 2.0, 8.toPx is 16f and 8.toDp is 4f.
 */
val Int.toPx: Float get() = (this * Resources.getSystem().displayMetrics.density)

val Int.toDp: Float get() = (this / Resources.getSystem().displayMetrics.density)

fun EditText.getStringValue(): String {
    return text?.toString() ?: ""
}
