/*
 * Appends the dressing themes of the display's selected or single configuration to the report's
 * dressing theme list, skipping themes whose id is in the given set. Completion moves the report
 * to its next item and an error goes to onScriptError.
 */
package com.talrerel.osmose.core.configurator.loading

import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.disposables.Disposable

class DressingThemeLoader(
    private val report: CatalogReport,
    private val ids: Set<Any>
) : () -> Disposable {

    override fun invoke(): Disposable {
        // Expects selectedOrSingle() to hold a value, since get() is called on it without a check.
        return DataLayer.themes()
            .dressingThemes(
                report.controller()!!.data().display().selectedOrSingle().get(),
                ShadeSearch.ShadeSearchOutput.empty()
            )
            .subscribe(
                { theme ->
                    if (!ids.contains(theme.id())) {
                        val themes = CatalogReport.dressingThemes(report)
                        val item = PartChooserItem(0, theme)
                        themes.add(item)
                    }
                },

                { e ->
                    CatalogReport.onScriptError(report, e)
                },

                { CatalogReport.toNextItem(report) }
            )
    }
}
