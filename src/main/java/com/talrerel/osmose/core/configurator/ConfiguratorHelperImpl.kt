/*
 * Builds the choosers of a configuration, fills them from the catalogue cache, tells which of
 * their items the configuration holds, and applies a chosen item. A chooser starts as a
 * PartLoadingInfo, from a tapped scene point, from the themes entry or from an accessory. The
 * configurationFor methods turn that info and a configuration into numbered sections, each holding
 * the PartInstance places an item would occupy. The items and count methods search the data layer
 * per section inside Rx callables, so the work runs only on subscription. The selected methods
 * match the configuration's parts to those places through isAt, and loadItem places a chosen part
 * on them, recording the load in lastLoad for onItemReSelected.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserCategoryData
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserConfiguration
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserPreload
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserPreload.PartChooserMode
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserResults
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSection
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ChooserSectionData
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.ConfigurationType
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.PartLoadingInfo
import com.talrerel.osmose.core.configurator.ConfiguratorHelper.PartLoadingInfo.Target
import com.talrerel.osmose.core.configurator.loading.PartsRemovalAction
import com.talrerel.osmose.core.controller.listeners.ConfiguratorConfigurationListener
import com.talrerel.osmose.core.controller.listeners.ConfiguratorUIListener
import com.talrerel.osmose.core.controller.utils.models.RemovalContext
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.cached.ShadeCategories
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.model.objects.server.Zone
import com.talrerel.osmose.visualization.gdxengine.context.PoiInputProcessor.PoiItem
import io.reactivex.Maybe
import io.reactivex.Single
import java.math.BigDecimal

/**
 * The configurator's side of the choosers: which sections a chooser offers (the zones of a part
 * for shades, its assembly locations for accessories, the furniture's dressing themes), the items
 * of those sections from the catalogue cache (DataLayer's shade, accessory and theme data), which
 * items the configuration holds now, and the loading of a chosen item onto the configuration, in
 * each location of the chooser's sections, and into the 3D scene. The configurator's listeners
 * hear what changed.
 */
class ConfiguratorHelperImpl internal constructor(private val controller: ConfiguratorControllerImpl) : ConfiguratorHelper {

    /** The last item loaded and where, so that a re-selection loads it again. */
    private var lastLoad: Triple<PartChooserItem, List<ChooserSection>, List<Configuration>>? = null

    /**
     * Looked up on every call rather than held in a field.
     */
    private fun data(): DataLayer = DataLayer.instance()

    /** The displayed configuration of the instance id, else the configurator's target. */
    private fun configurationOf(instanceId: Long): Optional<Configuration> {
        // An id that is not among the displayed configurations falls back to the target, so the
        // result is absent only when there is no target either.
        val found = controller.state.configurations.find(instanceId)
        return if (found.isPresent) found else controller.targetConfiguration()
    }

    /**
     * Only the first configuration id of the info is used; an info with no ids, as
     * chooserConfigurationForTheme builds when there is no target, goes straight to the target.
     */
    private fun configurationOf(info: PartLoadingInfo): Optional<Configuration> =
        if (info.configurationInstanceId.isEmpty()) controller.targetConfiguration()
        else configurationOf(info.configurationInstanceId[0])

    /**
     * The point's style, parent and layers become the loading info; whether the parent is an
     * accessory and whether the point is a shade point pick the mode. Example: a shade point with
     * parent -1 gives target STRUCTURE, level 0 and STRUCTURE_SHADES.
     */
    override fun chooserPreload(configPoint: PoiItem, configuration: Configuration): ChooserPreload {
        val preload = ChooserPreload()
        val info = preload.partLoadingInfo
        info.mode = configPoint.style
        info.configurationInstanceId.add(configuration.instanceId())
        info.targetInstanceId = configPoint.parentId
        // Null layers add no filtered locations, which passesFilter treats as no filter at all.
        info.targetFilteredLocations.addAll(PartTarget.from(configPoint.layers ?: emptyList()))
        // -1 is the structure; any other parent is an accessory of the configuration.
        val accessory = if (configPoint.parentId == -1L) Optional.absent()
        else configuration.accessoryForInstanceId(configPoint.parentId)
        // A parent id the configuration does not hold as an accessory also lands in the structure
        // branch.
        if (accessory.isPresent) {
            info.target = Target.ACCESSORY
            info.targetObject = accessory.get()
            // The level comes from the accessory's assembly location; the structure branch uses 0.
            info.targetLevel = accessory.get().relationship().location().level
        } else {
            info.target = Target.STRUCTURE
            info.targetObject = configuration.structure()
            info.targetLevel = 0L
        }
        // The order of the branches matters: a non-shade point is always the accessories chooser,
        // even on an accessory, and only shade points split by target.
        preload.chooserMode = when {
            !configPoint.shade -> PartChooserMode.ACCESSORIES
            accessory.isPresent -> PartChooserMode.ACCESSORY_SHADES
            else -> PartChooserMode.STRUCTURE_SHADES
        }
        return preload
    }

    /**
     * The whole configuration is the target; without a target configuration the info keeps no id
     * and no target object.
     */
    override fun chooserConfigurationForTheme(): ChooserPreload {
        val preload = ChooserPreload()
        preload.chooserMode = PartChooserMode.THEMES
        val info = preload.partLoadingInfo
        info.target = Target.CONFIGURATION
        val target = controller.targetConfiguration()
        if (target.isPresent) {
            info.configurationInstanceId.add(target.get().instanceId())
            info.targetObject = target.get()
            info.targetInstanceId = target.get().instanceId()
        }
        return preload
    }

    /**
     * The relationship id becomes the target instance id, which targetOf looks up on the
     * configuration. No filtered locations are added, so every zone of the accessory passes.
     */
    override fun loadingInfoForShadesOfAccessory(targetAccessory: Accessory, configurationInstanceId: Long): PartLoadingInfo {
        val info = PartLoadingInfo()
        info.configurationInstanceId.add(configurationInstanceId)
        info.target = Target.ACCESSORY
        info.targetObject = targetAccessory
        info.targetInstanceId = targetAccessory.relationship().id()
        info.targetLevel = targetAccessory.relationship().location().level
        return info
    }

    /** The part the info targets on the configuration: an accessory, else the structure. */
    private fun targetOf(info: PartLoadingInfo, configuration: Configuration): Modifiable? =
        if (info.target == Target.ACCESSORY) {
            // When the configuration does not hold that id, the accessory carried by the info
            // through targetAsAccessory serves instead.
            configuration.accessoryForInstanceId(info.targetInstanceId).orNull() ?: info.targetAsAccessory()
        } else configuration.structure()

    /** Whether the targets pass the info's filter (no filter: all pass). */
    private fun passesFilter(info: PartLoadingInfo, targets: List<String>): Boolean {
        // Without filtered locations, every target list passes, the empty one included.
        if (info.targetFilteredLocations.isEmpty()) return true
        val filter = info.targetFilteredLocationsForCompatibility()
        // A single match is enough: with a filter of "A", targets ["A", "B"] pass and ["C"] do
        // not.
        return targets.any { it in filter }
    }

    /** One section per assembly location of the target, each with the place an accessory would sit. */
    override fun configurationForAccessories(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration> =
        Maybe.fromCallable {
            val target = targetOf(info, configuration)
            val assemblyId = configuration.furniture().assemblyId()
            // Returning null from Maybe.fromCallable completes the Maybe empty, so the caller gets
            // no chooser at all.
            if (target == null || !assemblyId.isPresent) return@fromCallable null
            val sections = ArrayList<ChooserSection>()
            for (location in target.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                // The targets of a location come from its internal id alone.
                val targets = PartTarget.fromAsList(location.internalId(), Optional.absent())
                if (!passesFilter(info, targets.map { it.targetForCompatibility() })) continue
                // Accessory places sit one level below the target, with the target as parent.
                // Their compatibility pairs the furniture's assembly id with the location id,
                // which getAccessoriesForLocation reads later.
                val instance = PartInstance.from(
                    Optional.absent(),
                    PartInstance.PartLocation(target.level() + 1L, target.idAsParent(), targets),
                    PartInstance.PartCompatibility(assemblyId.get(), location.id())
                )
                // Numbers count only the kept locations. With three locations and the second
                // filtered out, the sections are numbered 0 and 1.
                sections.add(ChooserSection(sections.size, listOf(instance), location.name(), Optional.absent(), false))
            }
            // With no matching location, the Maybe is empty rather than holding a chooser with no
            // sections.
            if (sections.isEmpty()) null
            else ChooserConfiguration.from(ConfigurationType.ACCESSORIES, info, sections)
        }

    /** One section per shade zone of the target, each with the place a shade would go. */
    override fun configurationForShades(info: PartLoadingInfo, configuration: Configuration): Maybe<ChooserConfiguration> =
        Maybe.fromCallable {
            val target = targetOf(info, configuration)
            val dressingId = configuration.furniture().dressingId
            // The dressing id becomes the compatibility of every shade place, so shades need it as
            // assembly ids are needed for accessories.
            if (target == null || !dressingId.isPresent) return@fromCallable null
            val sections = ArrayList<ChooserSection>()
            for (zone in target.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                // For shades, the filter compares the zone's material ids.
                if (!passesFilter(info, zone.materialIds())) continue
                sections.add(
                    ChooserSection(
                        sections.size, listOf(shadeInstance(target, zone, dressingId.get())), zone.name(),
                        Optional.absent(), true
                    )
                )
            }
            if (sections.isEmpty()) null
            else ChooserConfiguration.from(ConfigurationType.SHADES, info, sections)
        }

    /**
     * Unlike accessory places, a shade place stays on its parent's own level. Its targets are the
     * zone's material ids, and its compatibility pairs the dressing id with the zone id.
     */
    private fun shadeInstance(parent: Modifiable, zone: Zone, dressingId: Long): PartInstance = PartInstance.from(
        Optional.absent(),
        PartInstance.PartLocation(parent.level(), parent.idAsParent(), PartTarget.from(zone.materialIds())),
        PartInstance.PartCompatibility(dressingId, zone.id())
    )

    /** The themes chooser: one section, on the configuration of the info. */
    override fun configurationForThemes(partLoadingInfo: PartLoadingInfo): Maybe<ChooserConfiguration> =
        Maybe.fromCallable {
            val configuration = configurationOf(partLoadingInfo)
            // Themes also need a dressing id; without a configuration or a dressing id, the Maybe
            // completes empty.
            if (!configuration.isPresent || !configuration.get().furniture().dressingId.isPresent) return@fromCallable null
            // The single section has number 0, no name and no places, so isAt never matches it and
            // themes are selected only by theme id.
            ChooserConfiguration.from(
                ConfigurationType.THEMES, partLoadingInfo,
                listOf(ChooserSection(0, emptyList(), null, Optional.absent(), false))
            )
        }

    private fun shadesOf(configuration: Configuration, section: ChooserSection, search: Optional<ShadeSearch>,
                         output: ShadeSearch.ShadeSearchOutput): List<Shade> {
        // Only the first place of a section is searched; a section with no places yields no
        // shades, and the data layer is not called.
        val instance = section.instances.firstOrNull() ?: return emptyList()
        return data().shades.searchShades(configuration, output, instance, search, FillMode.NO_OPTIONS)
    }

    /**
     * The count runs the same search as itemsAsShades per section and adds up the sizes. It
     * applies no surface filter, so it can exceed the items that itemsAsShades shows with one.
     */
    override fun itemCountAsShades(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<Long> =
        Single.fromCallable {
            chooserConfiguration.sections.sumOf {
                shadesOf(configuration, it, Optional.absent(), ShadeSearch.ShadeSearchOutput.empty()).size.toLong()
            }
        }

    /**
     * The shades of each section, grouped by shade category (shades of no known category stay on
     * the section's root). With [surfaceToFill], shades covering less than it are left out. With
     * [isSearchEnabled], the categories found become the search items.
     */
    override fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean,
    ): Single<ChooserResults> = Single.fromCallable {
        // The category cache is indexed by id once, so each shade's category lookup is a map
        // access.
        val categories = ShadeCategories.categories().associateBy { it.id() }
        // The same output is passed to every section's search, and the found category ids are read
        // from it after the last section.
        val output = if (isSearchEnabled) ShadeSearch.ShadeSearchOutput.collecting() else ShadeSearch.ShadeSearchOutput.empty()
        val sectionData = ArrayList<ChooserSectionData>()
        for (section in chooserConfiguration.sections) {
            val root = ChooserCategoryData()
            // A LinkedHashMap and the add on creation keep the sub-categories in the order their
            // first shade appears.
            val byCategory = LinkedHashMap<Long, ChooserCategoryData>()
            for (shade in shadesOf(configuration, section, Optional.absent(), output)) {
                // Shades with no surface always pass. With surfaceToFill 2.5, a shade of 2.0 is
                // dropped, while 2.5 and 3.0 stay; the comparison uses compareTo, so 2.50 equals
                // 2.5.
                if (surfaceToFill.isPresent && shade.surface().isPresent && shade.surface().get() < surfaceToFill.get()) continue
                val item = PartChooserItem(section.sectionNumber, shade, shade.photo())
                // Only the first id of the comma-separated list counts: " 12, 7" gives 12. A
                // blank, non-numeric or uncached id leaves the shade on the root.
                val categoryId = shade.categoriesAsString().orNull()?.split(",")?.firstOrNull()?.trim()?.toLongOrNull()
                val category = categoryId?.let { categories[it] }
                if (category == null) {
                    root.items.add(item)
                } else {
                    // A category is created and attached to the root only once, on its first
                    // shade.
                    byCategory.getOrPut(category.id()) {
                        ChooserCategoryData(category).also { root.subCategories.add(it) }
                    }.items.add(item)
                }
            }
            // A root with sub-categories is not a leaf: its own shades get a category of their own.
            if (root.subCategories.isNotEmpty() && root.items.isNotEmpty()) {
                // The catch-all category takes the section's location name, or an empty name when
                // there is none.
                val others = ChooserCategoryData(section.locationName ?: "")
                others.items.addAll(root.items)
                root.items.clear()
                root.subCategories.add(others)
            }
            // Every section yields its data, even when no shade passed, leaving an empty root.
            sectionData.add(ChooserSectionData(chooserConfiguration, Optional.of(section), root))
        }
        // Ids missing from the category cache are dropped from the search items.
        val searchItems = output.foundCategoryIds().mapNotNull { id -> categories[id]?.let { SearchItem(id, it.name()) } }
        ChooserResults(sectionData, searchItems)
    }

    /** The accessories compatible with each section's location. */
    override fun itemsAsAccessories(chooserConfiguration: ChooserConfiguration, configuration: Configuration): Single<ChooserResults> =
        Single.fromCallable {
            val sectionData = ArrayList<ChooserSectionData>()
            for (section in chooserConfiguration.sections) {
                val root = ChooserCategoryData()
                // Only the first place is searched; a section without places still yields section
                // data with an empty root.
                val instance = section.instances.firstOrNull()
                if (instance != null) {
                    for (accessory in data().accessories.getAccessoriesForLocation(
                        configuration, instance.location(), instance.compatibility(), FillMode.NO_OPTIONS
                    )) {
                        // An accessory shows the first photo of its furniture.
                        val photo = Optional.fromNullable(accessory.linkedFurniture()?.photos()?.firstOrNull())
                        // Without linked furniture or photos, the photo is absent. The section
                        // number lets a selected item be traced back to its section.
                        root.items.add(PartChooserItem(section.sectionNumber, accessory, photo))
                    }
                }
                sectionData.add(ChooserSectionData(chooserConfiguration, Optional.of(section), root))
            }
            ChooserResults(sectionData, emptyList())
        }

    private fun themesOf(chooserConfiguration: ChooserConfiguration): List<Theme> {
        val configuration = configurationOf(chooserConfiguration.partLoadingInfo)
        if (!configuration.isPresent) return emptyList()
        // blockingGet holds the calling thread until the theme stream ends; here that is whichever
        // thread subscribes to the Single around it.
        return DataLayer.themes().dressingThemes(configuration.get(), ShadeSearch.ShadeSearchOutput.empty())
            .toList().blockingGet()
    }

    override fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults> = Single.fromCallable {
        val root = ChooserCategoryData()
        // Theme items carry the first section's number, or 0 when the chooser has no sections.
        val section = chooserConfiguration.sections.firstOrNull()
        for (theme in themesOf(chooserConfiguration)) {
            root.items.add(PartChooserItem(section?.sectionNumber ?: 0, theme))
        }
        // Exactly one section data is returned, with an absent section when the chooser has none.
        ChooserResults(listOf(ChooserSectionData(chooserConfiguration, Optional.fromNullable(section), root)), emptyList())
    }

    /**
     * The count comes from the same theme query as itemsAsTheme, so the two agree.
     */
    override fun itemCountAsThemes(chooserConfiguration: ChooserConfiguration): Single<Long> =
        Single.fromCallable { themesOf(chooserConfiguration).size.toLong() }

    /** Whether the part sits on one of the section's places (same parent, targets and zone or location). */
    private fun isAt(relationship: PartInstance, section: ChooserSection): Boolean = section.instances.any { isAt(relationship, it) }

    /**
     * Level and the compatibility's own dressing or assembly id are not compared. The targets are
     * compared as lists, element by element in order.
     */
    private fun isAt(relationship: PartInstance, place: PartInstance): Boolean =
        place.location().parentId == relationship.location().parentId &&
            place.location().targets == relationship.location().targets &&
            place.compatibility().targetId == relationship.compatibility().targetId

    override fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): List<PartChooserItem> = chooserSections.flatMap { sectionData ->
        val section = sectionData.section.orNull() ?: return@flatMap emptyList<PartChooserItem>()
        // Only shades held on this section's places count, so the same shade held elsewhere is not
        // selected here.
        val held = configuration.shades().values.filter { isAt(it.relationship(), section) }.map { it.id() }
        // The type check keeps an accessory that shares a held shade's id out of the result.
        sectionData.allItems.filter { item -> item.part() is Shade && item.part().id() in held }
    }

    override fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): List<PartChooserItem> = chooserSections.flatMap { sectionData ->
        val section = sectionData.section.orNull() ?: return@flatMap emptyList<PartChooserItem>()
        // Same matching as selectedShades, limited to accessories.
        val held = configuration.accessories().values.filter { isAt(it.relationship(), section) }.map { it.id() }
        sectionData.allItems.filter { item -> item.part() is Accessory && item.part().id() in held }
    }

    override fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem> =
        chooserSections.flatMap { sectionData ->
            val theme = configurationOf(sectionData.chooserConfiguration.partLoadingInfo).orNull()
                ?.themeInstance()?.theme()?.orNull() ?: return@flatMap emptyList<PartChooserItem>()
            // Items match the configuration's current theme by id; a configuration with no theme
            // selects nothing.
            sectionData.allItems.filter { it.theme() != null && it.theme().id() == theme.id() }
        }

    /** The leaf categories of the section holding one of the selected items (all selected items when absent). */
    override fun selectedShadeCategories(
        precomputedSelectedShades: Optional<MutableList<out PartChooserItem>>, section: ChooserSectionData
    ): List<ChooserCategoryData> {
        // Without a precomputed list, the selection is worked out for this one section through
        // selectedShades.
        val selected: Collection<PartChooserItem> = if (precomputedSelectedShades.isPresent) precomputedSelectedShades.get()
        else configurationOf(section.chooserConfiguration.partLoadingInfo).orNull()
            ?.let { selectedShades(section.chooserConfiguration, it, listOf(section)) } ?: emptyList()
        val result = ArrayList<ChooserCategoryData>()
        collectCategories(section.content, selected, result)
        return result
    }

    /**
     * The walk is depth-first. Only leaves are collected, and a leaf with several selected items
     * enters the result once.
     */
    private fun collectCategories(category: ChooserCategoryData, selected: Collection<PartChooserItem>,
                                  result: MutableList<ChooserCategoryData>) {
        if (category.hasSubCategories()) {
            for (sub in category.subCategories) collectCategories(sub, selected, result)
        } else if (category.items.any { it in selected } && category !in result) {
            result.add(category)
        }
    }

    override fun onItemReSelected(item: PartChooserItem) {
        val last = lastLoad ?: return
        // Replaying needs the same item as the last load; before any load, or with another item,
        // nothing happens. Re-selecting an accessory just placed therefore finds it held and takes
        // it off again.
        if (last.first == item) loadItem(item, last.second, last.third)
    }

    /**
     * A single configuration goes through the list form, so it also updates lastLoad.
     */
    override fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configuration: Configuration) =
        loadItem(item, locations, listOf(configuration))

    /**
     * Loads the chosen item onto each configuration: a shade on every place of the sections, an
     * accessory on every location of the sections (in place of the one there; where it is already,
     * it is taken off again through a [PartsRemovalAction]), a theme as the
     * configuration's theme with its shades on every zone. The configurator's listeners then
     * refresh their selection, the shades of a new accessory are offered, and the top bar its price.
     */
    override fun loadItem(item: PartChooserItem, locations: List<ChooserSection>, configurations: List<Configuration>) {
        // The load is recorded before anything is placed, even when nothing ends up loaded.
        lastLoad = Triple(item, locations, configurations)
        val loadedAccessories = ArrayList<Accessory>()
        for (configuration in configurations) {
            val part = item.part()
            val theme = item.theme()
            val loaded = ArrayList<FurniturePart>()
            val removed = ArrayList<FurniturePart>()
            when {
                // One shade is stored per place, so two sections of one place each store two
                // shades on every configuration.
                part is Shade -> for (section in locations) for (instance in section.instances) {
                    val shade = part.copy(instance.copy())
                    configuration.storeDisplayedShade(shade)
                    // Each placed shade is also handed to the configuration's theme instance.
                    configuration.themeInstance().applyPart(shade)
                    loaded.add(shade)
                }
                part is Accessory -> for (section in locations) for (instance in section.instances) {
                    // The same accessory already held there is taken off instead.
                    val held = configuration.accessories().values.firstOrNull { it.id() == part.id() && isAt(it.relationship(), instance) }
                    // Choosing an accessory already held on a place takes it off, so selecting it
                    // twice toggles it.
                    if (held != null) {
                        removed.add(held)
                        continue
                    }
                    val accessory = part.copy(instance.copy())
                    configuration.storeDisplayedAccessory(accessory)
                    configuration.themeInstance().applyPart(accessory)
                    loaded.add(accessory)
                    loadedAccessories.add(accessory)
                }
                // The theme branch runs only when the part is neither a shade nor an accessory. It
                // ignores the locations and stores every shade that getShades returns for the
                // configuration.
                theme != null -> {
                    configuration.themeInstance().loadAtInitialization(theme)
                    for (shade in data().shades.getShades(configuration, true)) {
                        configuration.storeDisplayedShade(shade)
                        loaded.add(shade)
                    }
                }
            }
            // The 3D scene follows, when the configuration is displayed.
            if (loaded.isNotEmpty()) {
                // All parts loaded on one configuration go to the model in one call, together with
                // the chosen item.
                controller.configuratorModel.loadParts(configuration.instanceId(), loaded, Optional.of(item))
            }
            if (removed.isNotEmpty()) {
                val project = controller.drawingEditorPresenter.project
                // The removal context is built around the first removed part, while the action
                // receives all removed parts with an empty set.
                PartsRemovalAction(controller.configuratorModel, RemovalContext(configuration, removed[0], project, false), HashSet())(removed)
            }
        }
        // Listeners are told once, after every configuration is done. Each one is offered the
        // shades of every accessory loaded on any configuration.
        controller.listeners.forEach(ConfiguratorConfigurationListener::class.java) { listener ->
            listener.refreshPartSelection()
            for (accessory in loadedAccessories) listener.displayShadesForAccessory(accessory)
        }
        // The top bar shows the new price.
        controller.listeners.forEach(ConfiguratorUIListener::class.java) { it.updateTopView() }
    }

    /** Each section offers its product range when it has one; @return true when one of them changed. */
    override fun updateProductRangeOfSections(sections: List<ChooserSectionData>): Boolean {
        var changed = false
        for (section in sections) {
            // The flag simply mirrors whether the section has a product range, and only a flip
            // counts. With two sections where only one flips, the result is true.
            val enabled = section.productRange.isPresent
            if (section.isProductRangeEnabled != enabled) {
                section.isProductRangeEnabled = enabled
                changed = true
            }
        }
        return changed
    }
}
