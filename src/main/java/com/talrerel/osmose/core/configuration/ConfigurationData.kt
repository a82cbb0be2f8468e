/*
 * Builds, restores and enumerates furniture configurations by combining the furniture, structure,
 * accessory, shade, catalog and theme services reached through the shared DataLayer. A default
 * configuration is assembled from the furniture's structure and its assembly and dressing themes,
 * plus default accessories and shades when asked. A stored configuration is rebuilt from the local
 * provider's rows; when parts cannot be resolved it falls back to a fresh default or deletes the
 * record. Enumeration walks accessory locations level by level, then expands shade choices per
 * zone. Per-instance opacity and rotation flags live in the configuration's instance states, keyed
 * by link id, with -1 for the structure.
 */
package com.talrerel.osmose.core.configuration

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.exceptions.DataException
import com.talrerel.osmose.core.datalayer.providers.local.ConfigurationProvider
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.tools.geometry.Transformations
import com.talrerel.osmose.core.tools.geometry.Translation as Position
import com.talrerel.osmose.core.tools.geometry.Rotation
import com.talrerel.osmose.core.model.enums.furniture.ParametricType
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.parts.FurniturePart
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.ParametricInformation
import com.talrerel.osmose.core.model.objects.runtime.search.shades.ShadeSearch
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone
import io.reactivex.BackpressureStrategy
import io.reactivex.Flowable
import io.reactivex.FlowableEmitter
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal
import java.sql.SQLDataException
import java.text.ParseException

/**
 * Keeps no fields of its own: all state lives in the services behind instance and in the
 * Configuration objects passed in.
 */
class ConfigurationData(instance: DataLayer)
    : BaseDataLayer(instance) {

    /**
     * Resolved through the data provider on each call rather than cached.
     */
    private fun provider(): ConfigurationProvider =
            instance.dataProvider.local().configuration()

    /**
     * Blocking build of the default configuration with its default accessories and shades.
     * getConfiguration also uses it as the fallback when stored parts no longer resolve.
     */
    fun fromFurnitureSynchrone(furnitureId: Long, parametricInformation: Optional<ParametricInformation>) =
            defaultConfigurationInternal(furnitureId, parametricInformation, true)

    /**
     * Throws DataException when the furniture cannot be loaded. A furniture whose structure id is
     * not positive gets only its parametric information and furniture before fillExtraData.
     * Otherwise the structure, assembly theme and dressing theme are added, and default
     * accessories and shades too when includeDefaultParts is true. PossibilitiesSubscriber passes
     * false, so enumeration starts from a bare structure.
     */
    internal fun defaultConfigurationInternal(
            furnitureId: Long,
            parametricInformation: Optional<ParametricInformation>,
            includeDefaultParts: Boolean
    ): Configuration {
        val configuration = Configuration()
        configuration.setParametricInformation(parametricInformation)
        configuration.setFurniture(instance.furnitures.loadFurniture(furnitureId))
        if (configuration.furniture() == null) {
            throw DataException("Cannot find furniture")
        }
        val furniture = configuration.furniture()
        if (furniture.getStructureId() > 0) {
            val structureData = instance.structures
            configuration.setStructure(structureData.getStructureInstantly(configuration.furniture()))
            // The structure receives construction data for the furniture's catalog, then its shade
            // opacity and rotation styles seed instance state -1.
            instance.structures
                    .fillConstructionData(Lists.newArrayList(configuration.structure()), configuration.furniture().catalog())
            configureInstanceStateFor(configuration, configuration.structure())
            val assemblyTheme = instance
                    .assemblyThemes
                    .fromConfiguration(configuration)
            if (assemblyTheme.isPresent) {
                configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme.get())
            }
            if (includeDefaultParts) {
                // The configuration is passed both as source and as working copy. Each default
                // accessory gets its instance state from its own shade styles before being stored
                // as a displayed part.
                val accessories = instance.accessories
                        .getAccessoriesForConfig(configuration, configuration)
                configureInstanceStateFor(configuration, accessories)
                for (accessory in accessories) {
                    configuration.storeDisplayedAccessory(accessory)
                }
            }
            // The dressing theme is loaded only when the shade configuration is configurable,
            // while default shades below are fetched whenever includeDefaultParts is set.
            if (configuration.furniture().shadeConfig().isConfigurable) {
                val dressingTheme = instance.dressingThemes
                        .getTheme(configuration)
                if (dressingTheme.isPresent) {
                    configuration.themeInstance().loadAtInitialization(dressingTheme.get())
                }
            }
            if (includeDefaultParts) {
                for (shade in instance.shades.getShades(configuration, false)) {
                    configuration.storeDisplayedShade(shade)
                }
            }
        }
        // Goes through the batch path with a single entry, so the catalog used is this furniture's
        // own catalog.
        fillExtraData(Lists.newArrayList(configuration))
        return configuration
    }

    /**
     * Collects every accessory, shade, furniture and structure of all configurations into flat
     * lists and fills each kind in one batch with FillMode.ALL. Structures and accessories share
     * one catalog: the common one when every configuration with furniture has the same catalog id,
     * otherwise the default from catalogs.getDefault(false). For example, catalog ids 5, 5, 7 set
     * catalogChanged at the third entry and switch to the default. An empty collection, or one
     * without furniture, also uses the default.
     */
    fun fillExtraData(configurations: Collection<Configuration>) {
        val accessories = Lists.newArrayList<Accessory>()
        val shades = Lists.newArrayList<Shade>()
        val furnitures = Lists.newArrayList<Furniture>()
        val structures = Lists.newArrayList<Structure>()
        var catalog: Catalog? = null
        var catalogChanged = false
        for (configuration in configurations) {
            accessories.addAll(configuration.accessories().values)
            shades.addAll(configuration.shades().values)
            if (configuration.hasFurniture()) furnitures.add(configuration.furniture())
            if (configuration.structure() != null) structures.add(configuration.structure())
            // Once a mismatch is seen, no further catalog ids are compared.
            if (!catalogChanged && configuration.hasFurniture()) {
                if (catalog == null) {
                    catalog = configuration.furniture().catalog()
                } else {
                    catalogChanged = catalog.id != configuration.furniture().catalog().id
                }
            }
        }
        if (catalogChanged || catalog == null) {
            catalog = instance.catalogs.getDefault(false)
        }
        instance.furnitures
                .fillFurnitures(furnitures, FillMode.ALL)
        instance.structures
                .fillExtraData(structures, catalog!!, FillMode.ALL)
        instance.accessories
                .fillExtraData(accessories, catalog, FillMode.ALL)
        // Shades are filled without any catalog.
        instance.shades
                .fillExtraData(shades, FillMode.ALL, true)
    }

    fun saveConfiguration(config: Configuration): Long {
        return provider().saveConfiguration(config)
    }

    /**
     * Reads one stored row. Column 1 is the furniture id and 2 the creation date; 3 to 5 hold the
     * position and 6 to 9 the rotation. Columns 10 to 12 are the optional dressing theme, assembly
     * theme and variant ids, and 13 to 18 the parametric type and values. A missing row or an
     * unparsable date becomes SQLDataException, and the cursor is closed in every case.
     * BrokenConfigurationException deletes the record and returns absent;
     * InvalidConfigurationException replaces it with a freshly saved default that keeps its id,
     * creation date and transformations.
     */
    fun getConfiguration(configId: Long): Optional<Configuration> {
        val result = provider().getConfigurationData(configId)
        return try {
            if (result.moveToNext()) {
                val furnitureId = result.asLongOrZero(1)
                val configuration = Configuration(
                        configId,
                        DateFormats.parse(result.asStringOrEmpty(2))
                )
                configuration.setTransformations(Transformations(
                        Position(
                                result.asFloatOrZero(3),
                                result.asFloatOrZero(4),
                                result.asFloatOrZero(5)
                        ),
                        Rotation(
                                result.asFloatOrZero(6),
                                result.asFloatOrZero(7),
                                result.asFloatOrZero(8),
                                result.asFloatOrZero(9)
                        )
                ))
                val themeId = result.asOptLong(10)
                val assemblyThemeId = result.asOptLong(11)
                val variantId = result.asOptLong(12)
                var parametricInformation: Optional<ParametricInformation>
                val pTypeString = result.asStringOrNull(13)
                // An unknown type string throws IllegalArgumentException, which only
                // ParseException handling surrounds, so it leaves this method once the cursor is
                // closed. Every value the chosen type needs must be present: a null one fails on
                // the !! operators with NullPointerException.
                if (pTypeString != null) {
                    val pType = ParametricType.safeFromValue(pTypeString)
                    val parametricCount = result.asIntOrNull(14)
                    val parametricDoorWidth = result.asIntOrNull(15)
                    val leftIsland = result.asFloatOrNull(16)
                    val rightIsland = result.asFloatOrNull(17)
                    val length = result.asFloatOrNull(18)
                    if (pType == null) throw IllegalArgumentException("Unsupported parametric information type $pType")
                    when (pType) {
                        // The classic variant needs both island values, the length and the count;
                        // the optissime variant also needs the door width.
                        ParametricType.OPTIMUM_CLASSIC -> {
                            parametricInformation = Optional.of(
                                    ParametricInformation.optimumClassic(
                                            leftIsland!!,
                                            rightIsland!!,
                                            length!!,
                                            parametricCount!!
                                    )
                            )
                            configuration.setParametricInformation(parametricInformation)
                        }
                        ParametricType.OPTIMUM_OPTISSIME -> {
                            parametricInformation = Optional.of(
                                    ParametricInformation.optimumOptissime(
                                            leftIsland!!,
                                            rightIsland!!,
                                            length!!,
                                            parametricCount!!,
                                            parametricDoorWidth!!
                                    )
                            )
                            configuration.setParametricInformation(parametricInformation)
                        }
                        else -> throw IllegalArgumentException("Unsupported parametric information type $pType")
                    }
                } else {
                    // No stored type means no parametric information, and the fallback default
                    // receives the same absent value.
                    parametricInformation = Optional.absent<ParametricInformation>()
                    configuration.setParametricInformation(parametricInformation)
                }
                // parametricInformation is held in a local so the default rebuilt on
                // InvalidConfigurationException carries the same parametric settings.
                try {
                    fillConfiguration(configuration, furnitureId, themeId, assemblyThemeId, variantId)
                    Optional.of(configuration)
                } catch (e: BrokenConfigurationException) {
                    e.printStackTrace()
                    provider().deleteConfiguration(configuration.id)
                    Optional.absent<Configuration>()
                } catch (e: InvalidConfigurationException) {
                    e.printStackTrace()
                    try {
                        // The fallback overwrites the stored record under the old id. If building
                        // or saving it throws anything, the record is deleted instead and absent
                        // is returned.
                        val defaultConfig = fromFurnitureSynchrone(furnitureId, parametricInformation)
                        defaultConfig.id = configuration.id
                        defaultConfig.creationDate = configuration.creationDate
                        defaultConfig.setTransformations(configuration.transformations())
                        provider().saveConfiguration(defaultConfig)
                        Optional.of(defaultConfig)
                    } catch (ex: Exception) {
                        ex.printStackTrace()
                        provider().deleteConfiguration(configuration.id)
                        Optional.absent<Configuration>()
                    }
                }
            } else {
                throw SQLDataException("No configuration matching the id : $configId")
            }
        } catch (e: ParseException) {
            throw SQLDataException("Cannot retrieve the creation date for configuration $configId")
        } finally {
            result.close()
        }
    }

    /**
     * Restores, in order, the furniture, pending variant, structure, assembly theme, accessories,
     * dressing theme and shades from the stored ids and the provider's rows. Accessories must be
     * stored before shade rows are read, because those rows find their parent accessory by
     * instance id. A missing furniture throws BrokenConfigurationException; an unresolved
     * accessory or shade row throws InvalidConfigurationException. Nothing past the furniture is
     * restored when its structure id is not positive.
     */
    private fun fillConfiguration(
            configuration: Configuration,
            furnitureId: Long,
            possibleThemeId: Optional<Long>,
            possibleAssemblyThemeId: Optional<Long>,
            variantId: Optional<Long>
    ) {
        configuration.setFurniture(instance.furnitures.loadFurniture(furnitureId))
        if (configuration.furniture() == null) {
            throw BrokenConfigurationException("Cannot find furniture of configuration : " + configuration.id)
        }
        configuration.furniture().setPendingVariantId(variantId)
        val furniture = configuration.furniture()
        if (furniture.getStructureId() > 0) {
            val structureData = instance.structures
            configuration.setStructure(structureData.getStructureInstantly(configuration.furniture()))
            var assemblyThemeId = possibleAssemblyThemeId
            // A stored assembly theme id is honoured only when the accessory configuration is
            // configurable and uses the new system. Otherwise the theme is derived from the
            // configuration, as for a default one.
            if (possibleAssemblyThemeId.isPresent && (!configuration.furniture().accessoryConfig().isConfigurable
                    || !configuration.furniture().accessoryConfig().useNewSystem)) {
                assemblyThemeId = Optional.absent<Long>()
            }
            val assemblyTheme = if (assemblyThemeId.isPresent) {
                instance
                        .assemblyThemes
                        .getTheme(assemblyThemeId.get(), configuration)
            } else {
                instance
                        .assemblyThemes
                        .fromConfiguration(configuration)
            }
            if (assemblyTheme.isPresent) {
                configuration.assemblyThemeInstance().loadAtInitialization(assemblyTheme.get())
            }
            // Accessory rows: 0 stored id, 1 furniture link, 2 parent id, 3 target extra, 4 target
            // categories, 5 target furniture, 6 level, 7 to 9 position, 10 to 13 rotation.
            val result = provider().getAccessories(configuration.id)
            try {
                val accessories = Lists.newArrayList<Accessory>()
                val parentAccessories = Lists.newArrayList<Accessory>()
                while (result.moveToNext()) {
                    val id = result.asLongOrZero(0)
                    val furnitureLinkId = result.asLongOrZero(1)
                    val parentId = result.asLongOrZero(2)
                    val accessory: Optional<Accessory>
                    var transformations: Optional<Transformations> = Optional.absent<Transformations>()
                    // Rows with parent id -2 are looked up by their furniture link only
                    if (parentId == -2L) {
                        // These rows leave transformations absent, so no stored transformations
                        // are applied to them.
                        accessory = instance.accessories
                                .getAccessoryNow(configuration, furnitureLinkId)
                    } else {
                        val targetExtra = result.asLongOrZero(3)
                        val targetCategories = result.asOptString(4)
                        val targetFurniture = result.asOptString(5)
                        val level = result.asLongOrZero(6)
                        val position = Position(
                                result.asFloatOrZero(7),
                                result.asFloatOrZero(8),
                                result.asFloatOrZero(9)
                        )
                        val rotation = Rotation(
                                result.asFloatOrZero(10),
                                result.asFloatOrZero(11),
                                result.asFloatOrZero(12),
                                result.asFloatOrZero(13)
                        )
                        transformations = Optional.of(Transformations(position, rotation))
                        // When the furniture has no assembly id, -1 is used both in the legacy
                        // hash and in the compatibility.
                        val asId = configuration.furniture().assemblyId().or(-1L)
                        // Rows without a stored id get the legacy hash
                        val hashcode = if (id != 0L) id else computeOldHashcode(
                                parentId, targetCategories, level, asId, targetExtra
                        )
                        val configurationSpecificHash: Optional<Long> = Optional.of(hashcode)
                        // Targets come from the category and furniture strings, and the
                        // relationship places the accessory at the stored level under parentId.
                        val targets = PartInstance.PartTarget
                                .fromAsList(targetCategories, targetFurniture)
                        val relationship = PartInstance.PartLocation(
                                level, parentId, targets
                        )
                        accessory = instance
                                .accessories.getAccessoryForRelationship(
                                        configuration,
                                        furnitureLinkId,
                                        configurationSpecificHash,
                                        relationship,
                                        PartInstance.PartCompatibility(
                                                asId, targetExtra
                                        )
                                )
                    }
                    // One unresolved row aborts the whole load; the finally still closes the
                    // cursor.
                    if (!accessory.isPresent) {
                        throw InvalidConfigurationException("Cannot find accessory for configuration id : " + configuration.id)
                    } else {
                        if (transformations.isPresent) {
                            accessory.get().setTransformations(transformations.get())
                        }
                        accessories.add(accessory.get())
                    }
                }
                instance.accessories.fillConstructionData(
                        accessories,
                        configuration.furniture().catalog()
                )
                // Only the accessories that processAccessoryList puts into parentAccessories are
                // stored and applied to the assembly theme below.
                instance.accessories.processAccessoryList(
                        accessories,
                        parentAccessories,
                        -1L,
                        0L
                )
                for (accessory in parentAccessories) {
                    configuration.storeDisplayedAccessory(accessory)
                    configuration.assemblyThemeInstance()
                            .applyPart(accessory)
                }
            } finally {
                result.close()
            }
            // Stored shade rows are read only when the shade configuration is configurable;
            // otherwise they are ignored.
            if (configuration.furniture().shadeConfig().isConfigurable) {
                val dressingTheme = if (possibleThemeId.isPresent) {
                    instance.dressingThemes
                            .getTheme(possibleThemeId.get(), configuration)
                } else {
                    instance.dressingThemes.getTheme(configuration)
                }
                if (dressingTheme.isPresent) {
                    configuration.themeInstance().loadAtInitialization(dressingTheme.get())
                }
                // Shade rows: 0 stored id, 1 shade id, 2 shade link, 3 material ids, 4 parent
                // accessory instance id, 5 opaque, 6 rotated.
                val shadeResult = provider().getShades(configuration.id)
                try {
                    while (shadeResult.moveToNext()) {
                        var shade: Shade? = null
                        val shadeId = shadeResult.asLongOrZero(1)
                        // A zero shade id leaves shade null and ends in
                        // InvalidConfigurationException below.
                        if (shadeId != 0L) {
                            val accessoryParentId = shadeResult.asLongOrZero(4)
                            var surface: Optional<BigDecimal> = Optional.absent()
                            var accessoryLevel: Long = 0
                            // Parent -1 is the structure; any other parent is looked up among the
                            // accessories restored above. When that parent is not found, the
                            // surface stays absent and the level stays 0.
                            if (accessoryParentId == -1L) {
                                surface = configuration.structure().surface()
                            } else {
                                val accessory = configuration.accessoryForInstanceId(accessoryParentId)
                                if (accessory.isPresent) {
                                    surface = accessory.get().surface()
                                    accessoryLevel = accessory.get().relationship().location().level
                                }
                            }
                            val configurationSpecificId = shadeResult.asLongOrZero(0)
                            // When the furniture has no dressing id, -1 is used both in the legacy
                            // hash and in the compatibility.
                            val dressingId = configuration.furniture().dressingId.or(-1L)
                            val shadeLinkId = shadeResult.asLongOrZero(2)

                            // Rows without a stored id get the legacy hash
                            val configurationSpecificHash = if (configurationSpecificId != 0L)
                                configurationSpecificId else computeOldHashcode(
                                    accessoryParentId,
                                    Optional.absent<String>(),
                                    accessoryLevel,
                                    dressingId,
                                    shadeLinkId
                            )
                            val hashcode: Optional<Long> = Optional.of(configurationSpecificHash)
                            // Targets are the material ids parsed from column 3.
                            val targets = PartInstance.PartTarget
                                    .from(Zone.materialIdsFromString(shadeResult.asStringOrEmpty(3)))
                            val partInstance = PartInstance.from(
                                    hashcode,
                                    PartInstance.PartLocation(
                                            accessoryLevel,
                                            accessoryParentId,
                                            targets
                                    ),
                                    PartInstance.PartCompatibility(
                                            dressingId, shadeLinkId
                                    )
                            )
                            shade = instance.shades
                                    .getShade(configuration, shadeId, partInstance, surface).orNull()
                        }
                        if (shade == null) {
                            throw InvalidConfigurationException("Cannot find shade for configuration : " + configuration.id)
                        }
                        configuration.storeDisplayedShade(shade)
                        // The stored opacity and rotation flags are written to the instance state
                        // of the shade's parent link.
                        val state = configuration
                                .instanceState(shade.relationship().location().parentId)
                        state.setOpaque(shadeResult.asBoolOrFalse(5))
                        state.setRotated(shadeResult.asBoolOrFalse(6))
                        configuration.themeInstance().applyPart(shade)
                    }
                } finally {
                    shadeResult.close()
                }
            }
        }
    }

    /**
     * Every configuration of the furniture: its accessories enumerated on every level with
     * [includeAccessories], its shade combinations with [withParts] (default shades otherwise).
     */
    fun fromFurniture(furnitureId: Long, includeAccessories: Boolean, withParts: Boolean): Flowable<Configuration> =
            configurationsForAllPossibilities(furnitureId, includeAccessories, -1L, withParts)

    /**
     * Computes every configuration that can be built from the furniture's default configuration.
     */
    private fun configurationsForAllPossibilities(
            furnitureId: Long,
            includeAccessories: Boolean = false,
            accessoryMaxLevel: Long = -1L,
            includeShades: Boolean = false
    ): Flowable<Configuration> {
        // BUFFER keeps every emitted configuration until downstream requests it. The subscriber's
        // work runs on the subscribing thread, and observeOn moves only the delivery to the
        // computation scheduler.
        return Flowable.create(
                PossibilitiesSubscriber(this, furnitureId, includeAccessories, includeShades, accessoryMaxLevel),
                BackpressureStrategy.BUFFER
        )
                .observeOn(Schedulers.computation())
    }

    // A negative maxLevel means no level limit
    internal fun fillConfigurationPossibilities(
            currentConfig: Configuration,
            output: MutableList<Configuration>,
            level: Long,
            includeAccessories: Boolean,
            includeShades: Boolean,
            maxLevel: Long = -1L,
            isRecursivity: Boolean = false
    ) {
        // With maxLevel 2, calls at levels 0 and 1 expand locations, while a call at level 2 takes
        // the else branch and adds default accessories. fromFurniture passes -1, so expansion goes
        // on until no compatible accessory remains.
        if (0L > maxLevel || level < maxLevel) {
            val possibleAssemblyId = currentConfig.furniture().assemblyId()
            // Locations are expanded only when accessories are requested and the furniture has an
            // assembly id.
            if (includeAccessories and possibleAssemblyId.isPresent) {
                val allAccessories = HashMap<Pair<Modifiable, AssemblyLocation>, MutableList<Accessory>>()
                val assemblyId = currentConfig.furniture().assemblyId().get()
                // At level 0 the candidate locations are the structure's accessory targets, with
                // parent -1. Deeper levels use the targets of accessories stored at exactly this
                // level, with each accessory's link id as parent. Compatible accessories are
                // fetched with construction data only, and locations without any are dropped.
                if (level == 0L) {
                    for (location in currentConfig.structure()
                            .allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                        val targets = PartInstance.PartTarget.fromAsList(location.internalId(), Optional.absent())
                        val partLocation = PartInstance.PartLocation(level + 1L, -1L, targets)
                        val compatibles = instance.accessories.getAccessoriesForLocation(
                                currentConfig,
                                partLocation,
                                PartInstance.PartCompatibility(assemblyId, location.id()),
                                FillMode.CONSTRUCTION_ONLY
                        ).toMutableList()
                        if (compatibles.isNotEmpty()) {
                            allAccessories[Pair(currentConfig.structure(), location)] = compatibles
                        }
                    }
                } else {
                    for (accessory in currentConfig.accessories().values) {
                        if (accessory.relationship().location().level == level) {
                            for (location in accessory.allTargets<AssemblyLocation>(Modifiable.ModifiableType.ACCESSORIES)) {
                                val targets = PartInstance.PartTarget.fromAsList(location.internalId(), Optional.absent())
                                val partLocation = PartInstance.PartLocation(level + 1L, accessory.relationship().id(), targets)
                                val compatibles = instance.accessories.getAccessoriesForLocation(
                                        currentConfig,
                                        partLocation,
                                        PartInstance.PartCompatibility(assemblyId, location.id()),
                                        FillMode.CONSTRUCTION_ONLY
                                ).toMutableList()
                                if (compatibles.isNotEmpty()) {
                                    allAccessories[Pair(accessory, location)] = compatibles
                                }
                            }
                        }
                    }
                }
                // With no compatible accessory anywhere, the current state is a finished
                // possibility. It is stored as a copy because the calling loop keeps changing
                // currentConfig.
                if (allAccessories.isEmpty()) {
                    output.add(currentConfig.copy())
                } else {
                    // Each pass places the next compatible accessory of every location, then goes one level deeper
                    while (allAccessories.isNotEmpty()) {
                        // Worked example: location A with compatibles [a1, a2, a3] and location B
                        // with [b1] give three passes (a1 and b1, then a2, then a3), each followed
                        // by a recursive call. The number of passes is therefore the longest list,
                        // not the product of the list sizes.
                        val iterator = allAccessories.entries.iterator()
                        while (iterator.hasNext()) {
                            val entry = iterator.next()
                            if (entry.value.isNotEmpty()) {
                                currentConfig.storeDisplayedAccessory(entry.value.removeAt(0))
                            }
                            if (entry.value.isEmpty()) {
                                iterator.remove()
                            }
                        }
                        // isRecursivity true keeps the shade step out of nested calls, so it runs
                        // once on the complete output.
                        fillConfigurationPossibilities(currentConfig, output, level + 1L, includeAccessories,
                                includeShades, maxLevel, true)
                    }
                }
            }
            // Only the top-level call gets here with isRecursivity false. With includeShades the
            // output is replaced by its shade combinations; otherwise every configuration gets the
            // default shades for its accessories.
            if (!isRecursivity) {
                if (includeShades) {
                    fillShadePossibilities(output)
                    return
                }
                for (configuration in output) {
                    for (shade in instance.shades.defaultShadesFor(configuration, configuration.accessories().values)) {
                        configuration.storeDisplayedShade(shade)
                    }
                }
            }
        } else {
            // At the level limit, the default accessories of each accessory at this level are
            // added to a copy, which is recorded as one possibility.
            val defaultAccessories = ArrayList<Accessory>()
            for ((key, value) in currentConfig.accessories()) {
                if (key.location().level == level) {
                    defaultAccessories.addAll(instance.accessories.getDefaultAccessories(
                            currentConfig, currentConfig.copy(), value, emptyList()))
                }
            }
            val configuration = currentConfig.copy()
            for (accessory in defaultAccessories) {
                configuration.storeDisplayedAccessory(accessory)
            }
            output.add(configuration)
        }
    }

    /**
     * Replaces each configuration in input with its shade combinations. Zones targeted by the
     * structure and by any accessory are grouped by Zone equality, so a zone shared by several
     * holders maps to all of them. Compatible shades are searched per zone with FillMode.NOTHING.
     * A configuration with no dressing id, or with no compatible shade in any zone, is kept
     * unchanged.
     */
    private fun fillShadePossibilities(input: MutableList<Configuration>) {
        val iterator = input.iterator()
        val possibilities = ArrayList<Configuration>()
        while (iterator.hasNext()) {
            val configuration = iterator.next()
            if (configuration.furniture().dressingId.isPresent) {
                val allShades = Maps.newHashMap<Pair<Zone, List<Modifiable>>, MutableList<Shade>>()
                val dressingId = configuration.furniture().dressingId.get()
                val zoneParents = HashMap<Zone, MutableList<Modifiable>>()
                val modifiables = mutableListOf<Modifiable>(configuration.structure())
                modifiables.addAll(configuration.accessories().values)
                for (modifiable in modifiables) {
                    for (zone in modifiable.allTargets<Zone>(Modifiable.ModifiableType.SHADES)) {
                        zoneParents.getOrPut(zone) { ArrayList() }.add(modifiable)
                    }
                }
                for ((zone, parents) in zoneParents) {
                    val shadeData = instance.shades
                    val output = ShadeSearch.ShadeSearchOutput.empty()
                    val partInstance = PartInstance.from(
                            Optional.absent(),
                            PartInstance.PartLocation(0L, -1L, PartInstance.PartTarget.from(zone.materialIds())),
                            PartInstance.PartCompatibility(dressingId, zone.id())
                    )
                    val shades = shadeData.searchShades(configuration, output, partInstance, Optional.absent(),
                            FillMode.NOTHING)
                    if (shades.isNotEmpty()) {
                        allShades[Pair(zone, parents)] = shades.toMutableList()
                    }
                }
                if (allShades.isEmpty()) {
                    possibilities.add(configuration)
                } else {
                    // Each possibility takes the next shade of every zone
                    while (allShades.isNotEmpty()) {
                        // Worked example: zone Z1 with shades [s1, s2] and zone Z2 with [t1] give
                        // two possibilities, each a fresh copy. The first holds s1 and t1, the
                        // second s2 only.
                        val possibility = configuration.copy()
                        val shadeIterator = allShades.entries.iterator()
                        while (shadeIterator.hasNext()) {
                            val entry = shadeIterator.next()
                            val zone = entry.key.first
                            val parents = entry.key.second
                            val shades = entry.value
                            if (shades.isNotEmpty()) {
                                val shade = shades.removeAt(0)
                                for (modifiable in parents) {
                                    // Every holder of the zone gets its own copy of the shade,
                                    // placed at that holder's level and parent id, with no hash.
                                    possibility.storeDisplayedShade(shade.copy(PartInstance.from(
                                            Optional.absent(),
                                            PartInstance.PartLocation(modifiable.level(), modifiable.idAsParent(),
                                                    PartInstance.PartTarget.from(zone.materialIds())),
                                            PartInstance.PartCompatibility(dressingId, zone.id())
                                    )))
                                }
                            }
                            if (shades.isEmpty()) {
                                shadeIterator.remove()
                            }
                        }
                        possibilities.add(possibility)
                    }
                }
            } else {
                possibilities.add(configuration)
            }
        }
        // The list is refilled in place so the caller's reference sees the combinations.
        input.clear()
        input.addAll(possibilities)
    }

    /**
     * Emits the default accessories that come with baseAccessory, filled with NO_OPTIONS. Then,
     * when the shade configuration is configurable, it emits the default shades for the base
     * accessory and those defaults together. Instance states for these accessories are written
     * into originalConfig, not workingCopy. Each emission is preceded by a cancellation check;
     * completion and errors are left to the caller.
     */
    internal fun sendDefaultPartsOf(
            subscriber: FlowableEmitter<in FurniturePart>,
            originalConfig: Configuration,
            workingCopy: Configuration,
            baseAccessory: Accessory,
            selfExceptions: List<Long>
    ) {
        val fillMode = FillMode.NO_OPTIONS
        val accessories = instance.accessories.getDefaultAccessories(originalConfig, workingCopy, baseAccessory,
                selfExceptions)
        instance.accessories.fillExtraData(accessories, originalConfig.furniture().catalog(), fillMode)
        for (accessory in accessories) {
            if (subscriber.isCancelled) {
                break
            }
            subscriber.onNext(accessory)
        }
        if (originalConfig.furniture().shadeConfig().isConfigurable) {
            val tempAcc = Lists.newArrayList(baseAccessory)
            tempAcc.addAll(accessories)
            configureInstanceStateFor(originalConfig, tempAcc)
            val shades = instance.shades.defaultShadesFor(originalConfig, tempAcc)
            instance.shades.fillExtraData(shades, fillMode, false)
            for (shade in shades) {
                if (subscriber.isCancelled) {
                    return
                }
                subscriber.onNext(shade)
            }
        }
    }

    /**
     * Spreads a shade across every other holder of its zone when the zone auto-applies everywhere.
     * That means the structure, unless the base shade already sits on it, and each accessory other
     * than its parent. Every shade found has baseShade's id, is filled with NO_OPTIONS, and is
     * stored into workingCopy before being emitted. Without a parent target or auto-apply, nothing
     * is emitted.
     */
    internal fun sendDefaultPartsOf(
            subscriber: FlowableEmitter<in FurniturePart>,
            workingCopy: Configuration,
            baseShade: Shade
    ) {
        val shadeData = instance.shades
        val shadesToApply = Lists.newArrayList<Shade>()
        val optTargetedZone = baseShade.parentTarget()
        if (optTargetedZone.isPresent) {
            val parentId = baseShade.relationship().location().parentId
            val zone = optTargetedZone.get()!!
            val zoneId = zone.id()
            if (zone.autoApplyEverywhere()) {
                if (parentId != -1L
                        && workingCopy.structure().targets(Modifiable.ModifiableType.SHADES).containsKey(zoneId)) {
                    // Reaching this lookup requires a dressing id; when it is absent, get()
                    // throws.
                    val partInstance = PartInstance.from(
                            Optional.absent(),
                            PartInstance.PartLocation(0L, -1L, PartInstance.PartTarget.from(zone.materialIds())),
                            PartInstance.PartCompatibility(workingCopy.furniture().dressingId.get(), zone.id())
                    )
                    val structureShade = Optional.fromNullable(shadeData.getShadeOrNull(workingCopy, baseShade.id(),
                            partInstance, workingCopy.structure().surface()))
                    if (structureShade.isPresent) {
                        shadesToApply.add(structureShade.get())
                    }
                }
                for (accessory in workingCopy.accessories().values) {
                    if (parentId != accessory.relationship().id()
                            && accessory.targets(Modifiable.ModifiableType.SHADES).containsKey(zoneId)) {
                        val accessoryShade = shadeData.shadeForAccessory(workingCopy, accessory, zone, baseShade.id())
                        if (accessoryShade.isPresent) {
                            shadesToApply.add(accessoryShade.get())
                        }
                    }
                }
            }
        }
        if (shadesToApply.isNotEmpty()) {
            instance.shades.fillExtraData(shadesToApply, FillMode.NO_OPTIONS, false)
            for (shade in shadesToApply) {
                if (subscriber.isCancelled) {
                    return
                }
                workingCopy.storeDisplayedShade(shade)
                subscriber.onNext(shade)
            }
        }
    }

    // Hash used for instances saved without a stored id
    private fun computeOldHashcode(
            parentId: Long,
            anchor: Optional<String>?,
            level: Long?,
            containerId: Long,
            targetId: Long
    ): Long {
        // Folds the 64-bit parentId into 32 bits the way Long.hashCode does: -1 gives 0, while 5
        // stays 5. Rows without a stored id receive this result on every load, so any change to
        // the arithmetic gives them different hashes.
        var hash = (parentId xor (parentId ushr 32)).toInt()
        hash = hash * 31 + (anchor?.hashCode() ?: 0)
        // Each step multiplies by 31 in Int arithmetic, so overflow wraps; a level of 2 adds 2.
        hash = hash * 31 + (level?.hashCode() ?: 0)
        // Container and target are combined the same way into a second 32-bit value, whose
        // hashCode is the value itself.
        val compatibilityHash = (containerId ushr 32 xor containerId).toInt() * 31 + targetId.toInt()
        // Only this last multiplication is done in Long, and its range stays far from overflow, so
        // the absolute value is always non-negative.
        return Math.abs(hash * 31L + compatibilityHash.hashCode())
    }

    /**
     * Each accessory's instance state, keyed by its link id, takes its opacity and rotation from
     * the accessory's shade styles.
     */
    private fun configureInstanceStateFor(configuration: Configuration, accessories: List<Accessory>) {
        for (accessory in accessories) {
            val state = configuration.instanceState(accessory.relationship().id())
            applyInstanceState(state, accessory.shadeOpacityStyle(), accessory.shadeRotationStyle())
        }
    }

    private fun configureInstanceStateFor(configuration: Configuration, structure: Structure) {
        // -1 is the link id of the furniture's own structure
        val state = configuration.instanceState(-1L)
        applyInstanceState(state, structure.shadeOpacityStyle(), structure.shadeRotationStyle())
    }

    /**
     * ACTIVATED sets the flag, while DEACTIVATED and any other style clear it. ACTIVABLE leaves
     * whatever value earlier code stored.
     */
    private fun applyInstanceState(
            instanceState: InstanceState,
            opacityStyle: ShadeOpacityStyle,
            rotationStyle: ShadeRotationStyle
    ) {
        when (opacityStyle) {
            ShadeOpacityStyle.ACTIVATED -> instanceState.setOpaque(true)
            ShadeOpacityStyle.ACTIVABLE -> {
                // Activable: the current state is kept
            }
            ShadeOpacityStyle.DEACTIVATED -> instanceState.setOpaque(false)
            else -> instanceState.setOpaque(false)
        }
        when (rotationStyle) {
            ShadeRotationStyle.ACTIVATED -> instanceState.setRotated(true)
            ShadeRotationStyle.ACTIVABLE -> {
                // Activable: the current state is kept
            }
            ShadeRotationStyle.DEACTIVATED -> instanceState.setRotated(false)
            else -> instanceState.setRotated(false)
        }
    }

    /**
     * Thrown when a stored configuration's furniture is gone; getConfiguration then deletes the
     * record.
     */
    class BrokenConfigurationException(detailMessage: String) : Exception(detailMessage)

    /**
     * Thrown when a stored accessory or shade cannot be resolved; getConfiguration then replaces
     * the record with a default configuration.
     */
    class InvalidConfigurationException(detailMessage: String) : Exception(detailMessage)

}
