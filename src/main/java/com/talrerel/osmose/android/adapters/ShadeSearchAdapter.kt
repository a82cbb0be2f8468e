package com.talrerel.osmose.android.adapters

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.talrerel.osmose.android.util.DisplayNames
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem

/**
 * The search results of a chooser: the search items whose text holds the filter, each shown by
 * its display name; a touched one goes to the [Listener].
 */
class ShadeSearchAdapter(
    private val fragment: Fragment,
    private val listener: Listener?
) : RecyclerView.Adapter<ShadeSearchAdapter.ViewHolder>() {

    interface Listener {
        fun onSearchItemSelected(item: SearchItem)
    }

    private val items = ArrayList<SearchItem>()

    /** [item] as listed: its text shortened as the app shortens names. */
    fun createItem(item: SearchItem): SearchItem =
        SearchItem(item.id(), DisplayNames.shortenName(fragment.context, item.text(), null))

    /** Lists those of [allItems] whose text holds [filter] (case ignored). */
    fun setItems(allItems: List<SearchItem>, filter: String) {
        items.clear()
        allItems.filterTo(items) { it.text().contains(filter, ignoreCase = true) }
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(android.R.layout.simple_list_item_1, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.text.text = item.text()
        holder.itemView.setOnClickListener { listener?.onSearchItemSelected(item) }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val text: TextView = view.findViewById(android.R.id.text1)
    }
}
