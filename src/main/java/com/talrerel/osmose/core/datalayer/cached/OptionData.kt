/*
 * Loads option candidates for Optionable objects and gives them to their OptionManager instances.
 * The Configuration overload gathers the furniture, accessories and shades into one list. The
 * collection overload groups the managers that are not yet initialized by option item id and runs
 * one cached query for all those ids. It then sorts each group's candidates, initializes the
 * group's managers with them, and refreshes the selection of every initialized manager.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.model.interfaces.Optionable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.OptionManager
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Option

/**
 * An [OptionData] updates [OptionManager] instances with appropriate [Option]s.
 */
internal class OptionData(instance: DataLayer) : BaseDataLayer(instance) {
    /**
     * Update the options of a Configuration object
     * @param configuration a [Configuration] whose [OptionManager] instances must be updated.
     */
    fun update(configuration: Configuration) {
        // The order only decides which catalog is picked below: the first entry that has an option
        // item id supplies it.
        val optionableList = Lists.newArrayList<Optionable>().apply {
            add(configuration.furniture())
            addAll(configuration.accessories().values)
            addAll(configuration.shades().values)
        }
        update(optionableList)
    }

    /**
     * Update the options of a collection of [Optionable] objects
     * @param optionables a collection of [Optionable] to update
     */
    fun update(optionables: Collection<Optionable>) {
        // Keyed by option item id, so two shades on the same item, for example item 7, share one
        // query key and one candidate list.
        val preparedManagers = Maps.newHashMapWithExpectedSize<Long, PreparedManagers>(optionables.size)
        var catalog: Catalog? = null
        for (optionable in optionables) {
            if (optionable.optionItemId().isPresent) {
                val manager = optionable.optionManager()
                // Managers that are already initialized are left out of the query, but the last
                // loop still refreshes their selection.
                if (!manager.isInitialized) {
                    var prepared = preparedManagers[optionable.optionItemId().get()]
                    if (prepared == null) {
                        preparedManagers[optionable.optionItemId().get()] = PreparedManagers(optionable.optionManager())
                    } else {
                        prepared.managers.add(optionable.optionManager())
                    }
                }
                // The catalog is only tested for null below, so it just records that at least one
                // optionable had an item id.
                if (catalog == null) {
                    catalog = optionable.catalog()
                }
            }
        }
        if (catalog != null && !preparedManagers.isEmpty()) {
            // One query covers all collected ids. Rows whose item id matches no key are skipped by
            // the null check below.
            val result = instance.dataProvider.cached().optionProvider().resultsFor(preparedManagers.keys)
            try {
                while (result.moveToNext()) {
                    val candidate = extractOption(result)
                    val managers = preparedManagers[candidate.params.itemId]
                    if (managers != null) {
                        val collection: ArrayList<OptionManager.Candidate>? = managers.candidates
                        collection?.add(candidate)

                    }
                }
                // Each group is sorted once before any manager sees it, so every manager in a
                // group gets the same ordered candidates. A group that matched no rows gets an
                // empty list.
                for (prepared in preparedManagers.values) {
                    prepared.candidates.sort()
                    for (manager in prepared.managers) {
                        manager.initialize(prepared.candidates)
                    }
                }
            } finally {
                // The result is closed even if extraction or initialization throws.
                result.close()
            }
        }
        for (optionable in optionables) {
            if (optionable.optionManager().isInitialized) {
                optionable.optionManager().refreshSelection()
            }
        }
    }

    /**
     * Reads one row by fixed column positions. Column 0 is the option id, column 1 goes to the
     * OptionParams constructor, columns 2 to 13 fill the params strings and numbers, and columns
     * 14 to 16 build the Option.
     */
    private fun extractOption(result: DataResult): OptionManager.Candidate {
        val optionId = result.asLongOrZero(0)
        val params = OptionManager.OptionParams(result.asLongOrZero(1)).apply {
            variant = result.asStringOrNull(2)
            shadeReferences = result.asStringOrNull(3)
            string1 = result.asStringOrNull(4)
            string2 = result.asStringOrNull(5)
            string3 = result.asStringOrNull(6)
            string4 = result.asStringOrNull(7)
            string5 = result.asStringOrNull(8)
            number1 = result.asDoubleOrNull(9)
            number2 = result.asDoubleOrNull(10)
            number3 = result.asDoubleOrNull(11)
            number4 = result.asDoubleOrNull(12)
            number5 = result.asDoubleOrNull(13)
        }
        val option = Option(
                optionId, result.asOptBigDecimal(14),
                result.asOptBigDecimal(15),
                result.asOptString(16)
        )
        return OptionManager.Candidate(option, params)
    }

    /**
     * Holds the managers sharing one option item and the candidates found for it
     */
    private class PreparedManagers(manager: OptionManager) {
        internal val candidates = Lists.newArrayList<OptionManager.Candidate>()
        internal val managers = Lists.newArrayList<OptionManager>(manager)

    }
}
