package com.talrerel.osmose.android.activities.visualization

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.model.objects.runtime.views.configuration.ConfigurationViewCategoryChooser

/**
 * The shade categories of a category chooser of the banner recap: the one picked becomes the
 * selected shade category of the 3D view, and the chooser closes.
 */
class ShadeCategoryChooserFragment : BaseFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_shade_category_chooser, container, false)
        // The arguments must hold the chooser under this key, or this throws.
        val chooser = arguments!!.getSerializable("tool_shade_category_chooser_item_key") as ConfigurationViewCategoryChooser
        view.findViewById<TextView>(R.id.shade_category_chooser_title).text = chooser.title()
        val list = view.findViewById<LinearLayout>(R.id.shade_category_chooser_list)
        val selected = chooser.selected().orNull()
        for (category in chooser.categories()) {
            val row = inflater.inflate(R.layout.item_shade_category, list, false) as TextView
            row.text = category.nameWithParents()
            row.isSelected = category == selected
            row.setOnClickListener { Controller.configurator().ui().selectShadeCategory(category) }
            list.addView(row)
        }
        return view
    }
}
