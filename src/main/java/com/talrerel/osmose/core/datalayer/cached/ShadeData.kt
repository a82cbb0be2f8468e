package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Zone
import java.math.BigDecimal

/**
 * The shades of the cached catalogue. A shade fits a part when the dressing of its compatibility
 * (the furniture's dressing) offers it: through its own links (dressing_links) or through its
 * theme (theme_links of the dressing configuration's theme). The dressing theme of a
 * configuration decides the default shade of each zone.
 */
class ShadeData(instance: DataLayer) : BaseDataLayer(instance) {

    /** The shade [shadeId] at [partInstance], when the part's dressing offers it. */
    fun getShade(
        configuration: Configuration,
        shadeId: Long,
        partInstance: PartInstance,
        surface: Optional<BigDecimal>
    ): Optional<Shade> = Optional.fromNullable(
        read(configuration, Optional.of(shadeId), partInstance, surface, Optional.absent(), ShadeSearch.ShadeSearchOutput.empty())
            .firstOrNull()
    )

    fun getShadeOrNull(
        configuration: Configuration,
        shadeId: Long,
        partInstance: PartInstance,
        surface: Optional<BigDecimal>
    ): Shade? = getShade(configuration, shadeId, partInstance, surface).orNull()

    /**
     * Every shade the part's dressing offers, matching [search] when given (text in the name or
     * reference, categories). The categories of the shades found go to [output] when it collects.
     */
    fun searchShades(
        configuration: Configuration,
        output: ShadeSearch.ShadeSearchOutput,
        partInstance: PartInstance,
        search: Optional<ShadeSearch>,
        fillMode: FillMode
    ): List<Shade> {
        val shades = read(configuration, Optional.absent(), partInstance, Optional.absent(), search, output)
        fillExtraData(shades, fillMode, false)
        return shades
    }

    /** The shade [shadeId] on [zone] of [accessory], when the accessory's dressing offers it. */
    fun shadeForAccessory(configuration: Configuration, accessory: Accessory, zone: Zone, shadeId: Long): Optional<Shade> {
        if (!configuration.furniture().dressingId.isPresent) return Optional.absent()
        return getShade(configuration, shadeId, partInstanceOn(configuration, accessory, zone), accessory.surface())
    }

    /**
     * The default shades of the configuration: the dressing theme's shade on each zone of the
     * structure, and with [includeAccessories] on each zone of its accessories too.
     */
    fun getShades(configuration: Configuration, includeAccessories: Boolean): List<Shade> {
        val parents = ArrayList<Modifiable>()
        if (configuration.structure() != null) parents.add(configuration.structure())
        if (includeAccessories) parents.addAll(configuration.accessories().values)
        return defaultShadesOn(configuration, parents)
    }

    /** The dressing theme's shade on each zone of [accessories]. */
    fun defaultShadesFor(configuration: Configuration, accessories: Collection<Accessory>): List<Shade> =
        defaultShadesOn(configuration, accessories)

    /**
     * Fills what the shades link to: with [FillMode.fillOther] the option items of their
     * references (with [withOptionItems]), with [FillMode.fillOptions] their options.
     */
    fun fillExtraData(shades: Collection<Shade>, fillMode: FillMode, withOptionItems: Boolean) {
        if (shades.isEmpty()) return
        if (fillMode.fillOther && withOptionItems) {
            instance.linkedOptions().fill(OptionItemData.OptionLinkType.SHADE, shades)
        }
        if (fillMode.fillOptions) {
            instance.options().update(shades)
        }
    }

    private fun defaultShadesOn(configuration: Configuration, parents: Collection<Modifiable>): List<Shade> {
        val shades = ArrayList<Shade>()
        if (!configuration.hasFurniture() || !configuration.furniture().dressingId.isPresent) return shades
        for (parent in parents) {
            for (zone in parent.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                val item = configuration.themeInstance().itemOnTarget(zone.id())
                if (!item.isPresent) continue
                val surface = if (parent is Accessory) parent.surface() else configuration.structure().surface()
                val shade = getShade(configuration, item.get().id(), partInstanceOn(configuration, parent, zone), surface)
                if (shade.isPresent) shades.add(shade.get())
            }
        }
        return shades
    }

    private fun partInstanceOn(configuration: Configuration, parent: Modifiable, zone: Zone): PartInstance =
        PartInstance.from(
            Optional.absent(),
            PartInstance.PartLocation(parent.level(), parent.idAsParent(), PartInstance.PartTarget.from(zone.materialIds())),
            PartInstance.PartCompatibility(configuration.furniture().dressingId.get(), zone.id())
        )

    private fun read(
        configuration: Configuration,
        shadeId: Optional<Long>,
        partInstance: PartInstance,
        surface: Optional<BigDecimal>,
        search: Optional<ShadeSearch>,
        output: ShadeSearch.ShadeSearchOutput
    ): List<Shade> {
        val db = Database.instance()?.cacheDb() ?: return emptyList()
        val where = ArrayList<String>()
        val args = ArrayList<String>()
        val dressingId = partInstance.compatibility().containerId
        if (dressingId >= 0) {
            where.add(
                "(s._id IN (SELECT shade_id FROM dressing_links WHERE dressing_id = ?) OR s._id IN (SELECT t.shade_id" +
                    " FROM theme_links t JOIN dressing_configurations d ON d.theme_id = t.theme_id WHERE d._id = ?))"
            )
            args.add(dressingId.toString())
            args.add(dressingId.toString())
        }
        if (shadeId.isPresent) {
            where.add("s._id = ?")
            args.add(shadeId.get().toString())
        }
        if (search.isPresent) {
            if (search.get().text.isPresent) {
                where.add("(s.name LIKE ? OR s.reference LIKE ?)")
                args.add("%" + search.get().text.get() + "%")
                args.add("%" + search.get().text.get() + "%")
            }
            if (search.get().categoryIds.isNotEmpty()) {
                where.add(
                    "s._id IN (SELECT shade_id FROM shade_category_links WHERE shade_category_id IN (" +
                        search.get().categoryIds.joinToString(",") { "?" } + "))"
                )
                search.get().categoryIds.forEach { args.add(it.toString()) }
            }
        }
        val sorting = configuration.furniture().catalog().sorting().shades
        val shades = ArrayList<Shade>()
        db.rawQuery(
            "SELECT s._id, s.name, s.reference, (SELECT group_concat(shade_category_id) FROM shade_category_links" +
                " WHERE shade_id = s._id), (SELECT url FROM documents WHERE fileable_type = 'shade' AND fileable_id = s._id" +
                " AND file_type = 'photo' ORDER BY position LIMIT 1) FROM shades s" +
                (if (where.isEmpty()) "" else where.joinToString(" AND ", " WHERE ")) + " ORDER BY s.${sortColumn(sorting.value())}, s._id",
            args.toTypedArray()
        ).use {
            while (it.moveToNext()) {
                val data = Shade.ShadeTempData()
                data.id = it.getLong(0)
                data.name = it.getString(1) ?: ""
                data.reference = it.getString(2) ?: ""
                data.internalReference = data.reference
                data.categoriesAsString = Optional.fromNullable(it.getString(3))
                data.surface = surface
                data.photo = it.getString(4)?.let { url -> Photo(url, url) }
                data.relationship = partInstance
                val shade = Shade(data)
                shade.linkTo(configuration)
                if (output.isCollecting) {
                    data.categoriesAsString.orNull()?.split(',')?.forEach { id -> output.addFoundCategory(id.toLong()) }
                }
                shades.add(shade)
            }
        }
        return shades
    }

    /** Shades have no position column: the position order is their id order. */
    private fun sortColumn(sorting: String): String = if (sorting == "position") "_id" else sorting
}
