package com.talrerel.osmose.android.util.views

import android.support.annotation.DrawableRes
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.talrerel.osmose.android.medley.R

/** Action buttons made of an icon above a title (the datasheet's and the project's buttons). */
object ButtonsUtils {

    /** A bookmark star: selected while the item is bookmarked (its icon is a selector). */
    class Bookmark(private val icon: ImageView) {
        fun setBookmarked(bookmarked: Boolean) {
            icon.isSelected = bookmarked
        }
    }

    /**
     * A generated button: [view] is its root, to add to its parent, [button] the clickable part,
     * [icon] and [title] its parts, [bookmark] its star when made as a bookmark button.
     */
    class GeneratedButton(
        val view: View,
        val button: View,
        val icon: ImageView?,
        val title: TextView?,
        val bookmark: Bookmark?
    )

    /**
     * A new button for [parent] (not added to it) showing [iconRes] and [title], running [action]
     * when clicked. A bookmark button's star turns with each click.
     */
    @JvmStatic
    @JvmOverloads
    fun generateButton(
        inflater: LayoutInflater,
        parent: ViewGroup,
        title: String,
        @DrawableRes iconRes: Int,
        action: () -> Unit,
        isBookmark: Boolean = false
    ): GeneratedButton {
        val view = inflater.inflate(R.layout.item_generated_button, parent, false)
        val icon = view.findViewById<ImageView>(R.id.item_generated_button_icon)
        val text = view.findViewById<TextView>(R.id.item_generated_button_title)
        icon.setImageResource(iconRes)
        text.text = title
        val bookmark = if (isBookmark) Bookmark(icon) else null
        view.setOnClickListener {
            if (bookmark != null) {
                icon.isSelected = !icon.isSelected
            }
            action()
        }
        return GeneratedButton(view, view, icon, text, bookmark)
    }
}
