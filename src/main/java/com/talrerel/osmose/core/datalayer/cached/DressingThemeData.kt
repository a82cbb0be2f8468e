package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers

/**
 * The dressing themes of the cached catalogue (tables themes and theme_links). A furniture's
 * dressing (table dressing_configurations, keyed by the dressing id) names its default theme; a
 * theme puts its first shade on every zone of the configuration.
 */
class DressingThemeData(instance: DataLayer) : BaseDataLayer(instance) {

    /** The default theme of the configuration's dressing; absent without a dressing or a theme. */
    fun getTheme(configuration: Configuration): Optional<Theme> {
        val db = Database.instance()?.cacheDb() ?: return Optional.absent()
        if (!configuration.furniture().dressingId.isPresent) return Optional.absent()
        val themeId = db.rawQuery(
            "SELECT theme_id FROM dressing_configurations WHERE _id = ? AND theme_id IS NOT NULL",
            arrayOf(configuration.furniture().dressingId.get().toString())
        ).use { if (it.moveToFirst()) it.getLong(0) else null } ?: return Optional.absent()
        return getTheme(themeId, configuration)
    }

    /**
     * Every theme the configuration's furniture can be dressed in (its dressing configurations),
     * each with its items on the configuration's zones. [output] is kept for the shade searches
     * that collect categories; themes have none.
     */
    fun dressingThemes(configuration: Configuration, output: ShadeSearch.ShadeSearchOutput): Flowable<Theme> =
        Flowable.fromCallable {
            val db = Database.instance()?.cacheDb()
            val themes = ArrayList<Theme>()
            db?.rawQuery(
                "SELECT DISTINCT theme_id FROM dressing_configurations WHERE furniture_id = ? AND theme_id IS NOT NULL ORDER BY _id",
                arrayOf(configuration.furniture().id().toString())
            )?.use {
                while (it.moveToNext()) {
                    val theme = getTheme(it.getLong(0), configuration)
                    if (theme.isPresent) themes.add(theme.get())
                }
            }
            themes as List<Theme>
        }.flatMapIterable { it }.subscribeOn(Schedulers.computation())

    /** The theme [themeId], its items on the zones of the configuration; absent when unknown. */
    fun getTheme(themeId: Long, configuration: Configuration): Optional<Theme> {
        val db = Database.instance()?.cacheDb() ?: return Optional.absent()
        val header = db.rawQuery("SELECT name, reference FROM themes WHERE _id = ?", arrayOf(themeId.toString()))
            .use { if (it.moveToFirst()) Pair(it.getString(0) ?: "", it.getString(1) ?: "") else null }
            ?: return Optional.absent()
        val shadeId = db.rawQuery(
            "SELECT shade_id FROM theme_links WHERE theme_id = ? ORDER BY _id LIMIT 1", arrayOf(themeId.toString())
        ).use { if (it.moveToFirst()) it.getLong(0) else null }
        val items = LinkedHashMap<Long, Theme.ThemeItem>()
        if (shadeId != null) {
            val parents = ArrayList<Modifiable>()
            if (configuration.structure() != null) parents.add(configuration.structure())
            parents.addAll(configuration.accessories().values)
            for (parent in parents) {
                for (zone in parent.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                    items[zone.id()] = Theme.ThemeItem(shadeId, false)
                }
            }
        }
        return Optional.of(Theme(themeId, header.first, header.second, null, Optional.absent(), null, items))
    }
}
