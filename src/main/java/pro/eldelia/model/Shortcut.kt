/*
 * Holds an immutable pairing of a package name string with its drawable icon.
 */
package pro.eldelia.model

import android.graphics.drawable.Drawable

data class Shortcut(
    val packagename: String,
    val icon: Drawable
)
