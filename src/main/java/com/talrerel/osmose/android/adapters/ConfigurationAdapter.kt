/*
 * Shows configurations as rows with the furniture's photo, its name and an optional check box.
 * Each ConfigurationItem is an inner class, so binding reads the photo style, the checkable flag
 * and both listeners of the adapter that created it. The selected flag is stored on the item. The
 * box's listener writes that flag back before telling onConfigurationChecked, so a rebind of a
 * recycled view shows the user's last choice. Row clicks arrive through onItemClickInternal and
 * are forwarded with the row's configuration.
 */
package com.talrerel.osmose.android.adapters

import android.support.v4.app.Fragment
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.talrerel.osmose.android.f.selection.OnConfigurationChecked
import com.talrerel.osmose.android.f.selection.OnConfigurationClicked
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.GlideUtils
import com.talrerel.osmose.android.util.recycler.AbstractAdapter
import com.talrerel.osmose.android.util.recycler.items.BaseRecyclerItem
import com.talrerel.osmose.android.util.recycler.viewholders.AbstractViewHolder
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.style.PhotoStyle
import eu.davidea.flexibleadapter.FlexibleAdapter
import eu.davidea.flexibleadapter.items.IFlexible

/**
 * A list of configurations: the furniture's photo and name, and, when [checkable], a check box
 * telling whether the configuration is selected. A click on a row and a change of its box go to
 * the listeners set here.
 */
class ConfigurationAdapter(
    fragment: Fragment,
    private val photoStyle: PhotoStyle,
    private val checkable: Boolean
) : AbstractAdapter<ConfigurationAdapter.ConfigurationItem>(fragment) {

    /**
     * Both listeners stay null until set. With no check listener, ticking a box still updates the
     * item's selected flag but notifies no one.
     */
    private var onConfigurationChecked: OnConfigurationChecked? = null
    private var onConfigurationClicked: OnConfigurationClicked? = null

    /**
     * Only one listener of each kind is held, and a later call replaces the earlier one.
     */
    fun setOnConfigurationChecked(listener: OnConfigurationChecked) {
        onConfigurationChecked = listener
    }

    fun setOnConfigurationClicked(listener: OnConfigurationClicked) {
        onConfigurationClicked = listener
    }

    /** The row of [configuration], checked when [selected]. */
    fun createItem(configuration: Configuration, selected: Boolean): ConfigurationItem =
        ConfigurationItem(configuration, selected)

    /**
     * Forwards the row's configuration to the click listener, if one is set. It returns true
     * whether or not a listener exists, reporting the click as handled.
     */
    override fun onItemClickInternal(item: ConfigurationItem, position: Int): Boolean {
        onConfigurationClicked?.onConfigurationClicked(item.content())
        return true
    }

    /**
     * Looks up the three views once, when the holder is created. Placeholder and content rows
     * share this holder type.
     */
    class Holder(view: View, adapter: FlexibleAdapter<*>) : AbstractViewHolder(view, adapter) {
        val photo: ImageView = view.findViewById(R.id.item_configuration_photo)
        val name: TextView = view.findViewById(R.id.item_configuration_name)
        val check: CheckBox = view.findViewById(R.id.item_configuration_check)
    }

    /**
     * The item is inner so that binding can reach the creating adapter's state. selected is
     * mutable because the check box writes its state back here.
     */
    inner class ConfigurationItem(configuration: Configuration, var selected: Boolean) :
        BaseRecyclerItem<Configuration, Holder>(configuration) {

        override fun getLayoutRes(): Int = R.layout.item_configuration

        override fun createPlaceholderHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun createContentHolder(adapter: FlexibleAdapter<*>, view: View): Holder = Holder(view, adapter)

        override fun bindViewHolder(
            adapter: FlexibleAdapter<IFlexible<*>>,
            holder: Holder,
            position: Int,
            payloads: MutableList<Any>
        ) {
            val configuration = content()
            // A configuration without furniture shows an empty name and loads a null photo.
            holder.name.text = if (configuration.hasFurniture()) configuration.furniture().name() else ""
            val photo = if (configuration.hasFurniture()) configuration.furniture().mainPhoto().orNull() else null
            // into() replaces any earlier request on this recycled view, so a load still running
            // for a previous row does not land here.
            Glide.with(holder.photo).load(photo).apply(GlideUtils.optionsFor(photoStyle)).into(holder.photo)
            // The old listener is removed before isChecked is set. Otherwise setting the state of
            // a recycled box would fire the previous row's listener with that row's configuration.
            holder.check.setOnCheckedChangeListener(null)
            holder.check.visibility = if (checkable) View.VISIBLE else View.GONE
            holder.check.isChecked = selected
            // The new listener captures this row's configuration. A user tick first stores the
            // state in selected, so later binds show it, then notifies the listener.
            holder.check.setOnCheckedChangeListener { _, isChecked ->
                selected = isChecked
                onConfigurationChecked?.onConfigurationCheckChanged(configuration, isChecked)
            }
        }
    }
}
