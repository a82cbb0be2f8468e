/*
 * Loads accessory records from the cached accessory provider, turns each result row into an
 * Accessory with its part relationship, and attaches extra data such as construction data,
 * pictures and options. Every query goes through provider.findAccessories, whose rows are read by
 * extractAccessory, so the column order in extractAccessory must match what the provider returns.
 * Two relationship schemes coexist: the new one is used only when the furniture enables it and
 * both a location and a compatibility are known; otherwise rows use the old accessory system.
 * Results built from default rows are organised into a parent and child tree by
 * processAccessoryList, which assigns levels as it walks down from a parent id. Lists can also be
 * streamed to an RxJava emitter through AccessoriesForLocationSource, which runs the same location
 * query.
 */
package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.cache.AccessoryProvider
import com.talrerel.osmose.core.datalayer.utils.DataFlowable
import com.talrerel.osmose.core.datalayer.utils.FillMode
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.shades.ShadeOpacityStyle
import com.talrerel.osmose.core.model.enums.shades.ShadeRotationStyle
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.interfaces.Modifiable.ModifiableType
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartCompatibility
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartLocation
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget.fromAsList
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Accessory.AccessoryTempData
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.utils.AccessoryUtils
import io.reactivex.FlowableEmitter
import io.reactivex.FlowableOnSubscribe
import java.util.ArrayList
import java.util.LinkedHashMap

/** Manages access to accessory data. */
internal class AccessoryData(instance: DataLayer) : BaseDataLayer(instance) {

    /**
     * Resolved again from the data layer on every access, so each call below uses whatever
     * accessory provider the cached data provider currently returns.
     */
    private val provider: AccessoryProvider
        get() = instance.dataProvider.cached().accessoryProvider()

    fun hasAccessories(furnitureId: Long): Boolean {
        val callback =
            provider.accessoriesForFurniture(furnitureId)
        // True as soon as one row exists for the furniture; use closes the result before the value
        // is returned.
        return callback.use { it.moveToNext() }
    }

    fun getAccessoryNow(
        configuration: Configuration,
        id: Long
    ): Optional<Accessory> {
        var accessory = Optional.absent<Accessory>()

        // Lookup by accessory id only: no location or compatibility is passed, so the row is
        // always read with the old relationship system (the final false in extractAccessory).
        val callback = provider
            .findAccessories(
                Optional.absent(),
                configuration,
                Optional.absent(),
                Optional.absent(),
                Optional.of(id),
                false,
                false,
                configuration.furniture().catalog().sorting().accessories
            )
        callback.use {
            // Only the first matching row is used; with no row the result stays absent.
            if (it.moveToNext())
                // The level -1 and the absent parent and suffix mean the returned accessory is not
                // placed anywhere in the tree yet.
                accessory =
                    Optional
                        .of(
                            extractAccessory(
                                it,
                                configuration,
                                Optional.absent(),
                                -1,
                                Optional.absent(),
                                AccessoryTempData(),
                                false
                            )
                        )
        }
        return accessory
    }

    /**
     * Gets the first Accessory in the filtered Cursor.
     *
     * @param configuration Configuration : The configuration to read data from.
     * @param accessoryId   long : The Accessory id.
     * @param parentId      Optional<Long> : The relationship id.
     * @param location      PartLocation : Where to put the accessory.
     * @return Optional<Accessory>
     */
    fun getAccessoryForRelationship(
        configuration: Configuration,
        accessoryId: Long,
        parentId: Optional<Long>,
        location: PartLocation,
        compatibility: PartCompatibility
    ): Optional<Accessory> {
        var accessory = Optional.absent<Accessory>()

        // A compatibility counts only when both ids are zero or more; for example containerId 3
        // with targetId -1 becomes absent, which also forces the old system below even if the
        // furniture enables the new one.
        val optCompatibility: Optional<PartCompatibility> =
            if (compatibility.containerId >= 0 && compatibility.targetId >= 0)
                Optional.of(compatibility)
            else
                Optional.absent()

        // Computed once and reused for both the query and extractAccessory, so the row is read
        // with the same scheme it was queried with.
        val useNewSystem = usesNewSystem(configuration, Optional.of(location), optCompatibility)

        val cursor =
            provider
                .findAccessories(
                    Optional.of(accessoryId),
                    configuration,
                    Optional.of(location),
                    optCompatibility,
                    Optional.absent(),
                    false,
                    useNewSystem,
                    configuration.furniture().catalog().sorting().accessories
                )
        cursor.use {
            // The location level and the suffix of the first target, taken as an anchor, are
            // copied into the new relationship, so the accessory inherits where it is being
            // placed.
            if (it.moveToNext()) accessory =
                Optional.of(
                    extractAccessory(
                        it,
                        configuration,
                        parentId,
                        location.level,
                        location.firstTargetAsAnchor().suffix(),
                        AccessoryTempData(),
                        useNewSystem
                    )
                )
        }
        return accessory
    }

    /**
     * Checks if a given accessory is available on the given anchor/modifiable.
     *
     * @param accessoryId       long : The accessory id.
     * @param linkedPartInstance PartInstance: the part instance
     * @return boolean : True if it is available, else false.
     */
    private fun hasAccessoryFor(accessoryId: Long, linkedPartInstance: PartInstance): Boolean {
        // old style, always return true
        if (linkedPartInstance.compatibility().containerId < 0) return true
        // In the new system, availability comes from the first column of the first row; an empty
        // result means the accessory is not available there.
        val callback =
            provider.availabilityFor(accessoryId, linkedPartInstance)
        return callback.use {
            if (!it.moveToNext()) false else it.asBoolOrFalse(0)
        }
    }

    /**
     * Gets the default accessories of the working copy's furniture, ordered by level.
     *
     * @param originalConfig Configuration : The original configuration.
     * @param workingCopy    Configuration : The configuration the accessories are linked to.
     * @return List<Accessory>
     */
    fun getAccessoriesForConfig(
        originalConfig: Configuration,
        workingCopy: Configuration
    ): List<Accessory> {
        // The new system skips the default-row query entirely and builds the list from the
        // structure and existing accessories instead.
        val useNewSystem = originalConfig.furniture().accessoryConfig().useNewSystem
        if (useNewSystem)
            return getAllAccessories(originalConfig, workingCopy)

        val list = ArrayList<Accessory>()
        // Passes true for the sixth flag, unlike the single lookups by id or location, which pass
        // false; the rows are read with the old relationship scheme.
        provider
            .findAccessories(
                Optional.absent(),
                workingCopy,
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                true,
                useNewSystem,
                workingCopy.furniture().catalog().sorting().accessories
            )
            .use { cursor ->
                val tempData = AccessoryTempData()
                // Rows are mapped in batches of 150, all sharing one AccessoryTempData that
                // extractAccessory refills for each row.
                list.addAll(
                    DataFlowable
                        .withBatchSize<Accessory>(150)
                        .from(cursor)
                        .map {
                            extractAccessory(
                                it,
                                workingCopy,
                                Optional.absent(),
                                -1,
                                Optional.absent(),
                                tempData,
                                useNewSystem
                            )
                        }
                        .collect()
                )
            }
        val accessories: MutableCollection<Accessory> = list
        // Construction data is filled for the whole flat list before the tree walk, so every
        // accessory carries it whatever level it ends at.
        fillConstructionData(accessories, workingCopy
            .furniture().catalog())
        val finalList: MutableList<Accessory> = ArrayList()
        // Starts from the root parent id -1 at level 0, so top-level accessories get level 1; rows
        // whose parent chain never reaches -1 stay in accessories and are left out of the returned
        // list.
        processAccessoryList(accessories, finalList, -1, 0)
        return finalList
    }

    /**
     * Gets the accessories to add by default along with the given accessory.
     *
     * @param originalConfig  Configuration : The original configuration.
     * @param workingCopy     Configuration : The configuration the accessories are linked to.
     * @param targetAccessory Accessory : The accessory being added.
     * @param selfExceptions  List<Long> : The location ids to ignore.
     * @return List<Accessory>
     */
    fun getDefaultAccessories(
        originalConfig: Configuration,
        workingCopy: Configuration,
        targetAccessory: Accessory,
        selfExceptions: List<Long>
    ): List<Accessory> {
        val useNewSystem = originalConfig.furniture().accessoryConfig().useNewSystem
        // Only this branch uses selfExceptions; the old-system path below ignores it.
        if (useNewSystem) {
            // Finds where the target accessory should also be applied automatically, skipping the
            // location ids in selfExceptions.
            val linkedPartInstances = getLinkedPartInstances(
                originalConfig,
                targetAccessory,
                selfExceptions,
                false,
                Model.controller().enableApproximativeAccessoryMatching()
            )
            val accessoriesToApply = Lists.newArrayList<Accessory>()
            for (linkedPartInstance in linkedPartInstances) {
                // Looks up the same accessory id at each linked location; locations with no
                // matching row simply add nothing.
                val accessory = getAccessoryForRelationship(
                    workingCopy,
                    targetAccessory.id(),
                    Optional.absent(),
                    linkedPartInstance.location(),
                    linkedPartInstance.compatibility()
                )
                if (accessory.isPresent) accessoriesToApply.add(accessory.get())
            }
            fillConstructionData(accessoriesToApply, originalConfig.furniture().catalog())
            // The result starts with the copies of the target at other locations; the target
            // itself is only used as a parent and is not added.
            val defaultAccessories = Lists.newArrayList<Accessory>(accessoriesToApply)
            // Every copy plus the target is treated as a parent, so default children are collected
            // for each place the accessory ends up.
            val parents = Lists.newArrayList<Accessory>(accessoriesToApply)
            parents.add(targetAccessory)
            for (parent in parents) {
                // AccessoryUtils receives this class's lookup, availability check and
                // construction-data fill as callbacks, so children are built with the same rules
                // as top-level accessories.
                val children =
                    AccessoryUtils
                        .defaultAccessories(
                            originalConfig,
                            workingCopy,
                            Lists.newArrayList(parent),
                            false,
                            { config: Configuration, accessoryId: Long, relationshipId: Optional<Long>, location: PartLocation, compatibility: PartCompatibility ->
                                getAccessoryForRelationship(
                                    config,
                                    accessoryId,
                                    relationshipId,
                                    location,
                                    compatibility
                                )
                            },
                            { accessoryId: Long, partInstance: PartInstance -> hasAccessoryFor(accessoryId, partInstance) },
                            { found: List<Accessory>, catalog: Catalog ->
                                fillConstructionData(
                                    found,
                                    catalog
                                )
                            }
                        )
                // Hangs the children under this parent's relationship id, giving them one level
                // more than the parent.
                processAccessoryList(
                    children,
                    defaultAccessories,
                    parent.relationship().id(),
                    parent.relationship().location().level
                )
            }
            return defaultAccessories
        }

        // Old system: all default rows are read, but processAccessoryList keeps only the
        // descendants of the target's relationship id; every other row is discarded.
        val list = ArrayList<Accessory>()
        provider
            .findAccessories(
                Optional.absent(),
                workingCopy,
                Optional.absent(),
                Optional.absent(),
                Optional.absent(),
                true,
                useNewSystem,
                workingCopy.furniture().catalog().sorting().accessories
            )
            .use { cursor ->
                val tempData = AccessoryTempData()
                // For example, with the target at relationship id 40 and level 1, rows whose
                // parent is 40 get level 2 and their own children level 3.
                processAccessoryList(
                    DataFlowable
                        .withBatchSize<Accessory>(150)
                        .from(cursor)
                        .map {
                            extractAccessory(
                                it,
                                workingCopy,
                                Optional.absent(),
                                -1,
                                Optional.absent(),
                                tempData,
                                useNewSystem
                            )
                        }
                        .collect(),
                    list,
                    targetAccessory.relationship().id(),
                    targetAccessory.relationship().location().level
                )
            }
        return list
    }

    /**
     * Moves the accessories whose parent is [parentId] from [accessories] to [finalList]
     * with the next level, then does the same for their own children.
     */
    fun processAccessoryList(
        accessories: MutableCollection<Accessory>,
        finalList: MutableCollection<Accessory>,
        parentId: Long,
        parentLevel: Long
    ) {
        // Walks the flat list removing matches in place, so each accessory can be placed once
        // only, and a cycle in parent ids cannot cause endless recursion.
        val iterator = accessories.iterator()
        // Ids of the accessories placed at this level, recursed on only after the loop so the
        // iterator is not disturbed by nested removals.
        val ids = Lists.newArrayList<Long>()
        val level = parentLevel + 1
        while (iterator.hasNext()) {
            val next = iterator.next()
            // Only direct children of parentId are taken on this pass; others wait for a deeper
            // call or are left behind.
            if (next.relationship().location().parentId != parentId) continue
            // The level is overwritten, not read from the row, so the stored level always equals
            // the depth reached in this walk.
            next.relationship().overrideLocationLevelWith(level)
            finalList.add(next)
            iterator.remove()
            ids.add(next.relationship().id())
        }
        // Example: A(id 10, parent -1), B(id 11, parent 10), C(id 12, parent 11), D(id 13, parent
        // -1) from parent -1 at level 0 gives A and D at level 1, then B at 2, C at 3, in the
        // order A, D, B, C.
        for (id in ids) {
            processAccessoryList(accessories, finalList, id, level)
        }
    }

    fun getAllAccessories(originalConfig: Configuration, workingCopy: Configuration): List<Accessory> {
        val accessories = Lists.newArrayList<Accessory>()

        // A furniture whose accessories are not configurable gets an empty list.
        if (originalConfig.furniture().accessoryConfig().isConfigurable) {
            accessories.addAll(
                getAccessoriesFromStructure(
                    originalConfig,
                    workingCopy
                )
            )

            // Seeds for default-accessory lookup: the structure accessories plus those already in
            // the original configuration; the existing ones are used as seeds only and are not
            // returned.
            val previouslyAdded: MutableCollection<Accessory> =
                Lists.newArrayList(accessories)

            // Only the map values are used; the keys are ignored.
            for ((key, value) in originalConfig.accessories()) {
                previouslyAdded.add(value)
            }

            // Passes true where getDefaultAccessories passes false for the same AccessoryUtils
            // call.
            val defaultAccessories =
                AccessoryUtils
                    .defaultAccessories(
                        originalConfig,
                        workingCopy,
                        previouslyAdded,
                        true,
                        { config: Configuration, accessoryId: Long, relationshipId: Optional<Long>, location: PartLocation, compatibility: PartCompatibility ->
                            getAccessoryForRelationship(
                                config,
                                accessoryId,
                                relationshipId,
                                location,
                                compatibility
                            )
                        },
                        { accessoryId: Long, partInstance: PartInstance -> hasAccessoryFor(accessoryId, partInstance) },
                        { found: List<Accessory>, catalog: Catalog ->
                            fillConstructionData(
                                found,
                                catalog
                            )
                        }
                    )
            // The result holds the structure accessories first, then the defaults derived from all
            // seeds.
            accessories.addAll(defaultAccessories)
        }

        return accessories
    }

    private fun getAccessoriesFromStructure(config: Configuration, newConfig: Configuration): List<Accessory> {
        val accessories = Lists.newArrayList<Accessory>()
        // Both a structure and a configurable accessory setup are required; otherwise nothing is
        // looked up, but the fill below still runs on the empty list.
        if (config.structure() != null && config.furniture().accessoryConfig().isConfigurable) {
            val failedSuffixes = Lists.newArrayList<Optional<String>>()
            // Each accessory target of the structure is checked for an item placed on it in the
            // assembly theme instance; targets without one are skipped.
            for (location in config.structure().allTargets<AssemblyLocation>(ModifiableType.ACCESSORIES)) {
                val anchor = config.assemblyThemeInstance().itemOnTarget(location.id())
                if (!anchor.isPresent) continue
                // The suffix list is reused across targets, so it is emptied before being rebuilt
                // for this anchor.
                failedSuffixes.clear()
                // Parametric configurations with an incremental anchor get one lookup per target
                // suffix; every other case does a single lookup with no suffix.
                if (config.hasParametricInformation() && anchor.get().hasIncrementalAnchorId()) {
                    for (suffix in config.parametricInformation().suffixesForTargets()) {
                        failedSuffixes.add(Optional.of(suffix))
                    }
                } else {
                    failedSuffixes.add(Optional.absent())
                }
                for (suffix in failedSuffixes) {
                    // Looks up the anchor item's id as an accessory at this target, always at
                    // level 1 with parent -1, so these become top-level accessories.
                    val accessory
                            : Optional<Accessory> =
                        getAccessoryForRelationship(
                            newConfig,
                            anchor.get().id(),
                            Optional.absent(),
                            PartLocation(
                                1, -1, fromAsList(
                                    location.internalId(),
                                    suffix
                                )
                            ),
                            PartCompatibility(
                                newConfig
                                    .furniture().assemblyId().get(),
                                location.id()
                            )
                        )
                    if (accessory.isPresent) accessories.add(accessory.get())
                }
            }
        }
        // Filled once for everything found, after all targets are processed.
        fillConstructionData(accessories, newConfig
            .furniture().catalog())
        return accessories
    }


    fun getAccessoriesForLocation(
        configuration: Configuration,
        location: PartLocation,
        compatibility: PartCompatibility,
        fillMode: FillMode
    ): List<Accessory> {
        // Without an emitter the list is returned directly; with one, see
        // getAccessoriesForLocationNow.
        return getAccessoriesForLocationNow(configuration, location, compatibility, fillMode, Optional.absent())
    }

    private fun getAccessoriesForLocationNow(
        configuration: Configuration,
        location: PartLocation,
        compatibility: PartCompatibility,
        fillMode: FillMode,
        observer: Optional<FlowableEmitter<in Accessory>>
    ): List<Accessory> {
        var accessories: List<Accessory> = Lists.newArrayList()

        val optLoc = Optional.of(location)
        val optCompatibility = Optional.of(compatibility)
        // With both location and compatibility present, this reduces to the furniture's own
        // setting.
        val useNewSystem = usesNewSystem(configuration, optLoc, optCompatibility)

        // The cursor is created outside the try, so a failing query propagates to the caller
        // instead of reaching the emitter; once created, it is always closed in finally.
        val cursor = provider
            .findAccessories(
                Optional.absent(),
                configuration,
                optLoc,
                optCompatibility,
                Optional.absent(),
                false,
                useNewSystem,
                configuration.furniture().catalog().sorting().accessories
            )
        try {
            val tempData = AccessoryTempData()
            val catalog = configuration.furniture().catalog()
            // Each batch of 150 mapped accessories is passed to fillExtraData with the given
            // catalog and fill mode.
            val builder =
                DataFlowable.withBatchSize<Accessory>(150)
                    .doOnBatch { fillExtraData(it, catalog, fillMode) }
                    .from(cursor)
                    .map {
                        extractAccessory(
                            it,
                            configuration,
                            Optional.absent(),
                            location.level,
                            location.firstTargetAsAnchor().suffix(),
                            tempData,
                            useNewSystem
                        )
                    }

            // With an emitter, accessories are pushed to it and the returned list stays empty;
            // without one, they are collected and returned.
            if (observer.isPresent) {
                builder.emitTo(observer.get()).toList()
            } else {
                accessories = builder.toList()
            }
            // onComplete is skipped when the subscriber has already cancelled.
            if (observer.isPresent && !observer.get().isCancelled) {
                observer.get().onComplete()
            }
        } catch (e: Exception) {
            // Errors are reported only through the emitter; without one the exception is dropped
            // and the empty list is returned.
            if (observer.isPresent) {
                observer.get().onError(e)
            }
        } finally {
            cursor.close()
        }

        return accessories
    }

    /**
     * Lets callers build a Flowable that runs the location query when subscribed; the query runs
     * on the subscribing thread, and the same location and compatibility are reused on each
     * subscription.
     */
    class AccessoriesForLocationSource(
        private val accessoryData: AccessoryData,
        private val configuration: Configuration,
        private val location: PartLocation,
        private val compatibility: PartCompatibility
    ) : FlowableOnSubscribe<Accessory> {
        override fun subscribe(subscriber: FlowableEmitter<Accessory>) {
            // Always uses FillMode.NOTHING, so the batch hook receives that mode whatever the
            // caller would choose for a plain list.
            accessoryData.getAccessoriesForLocationNow(
                configuration, location, compatibility, FillMode.NOTHING,
                Optional.of(subscriber)
            )
        }
    }

    fun fillExtraData(
        accessories: Collection<Accessory>,
        associatedCatalog: Catalog,
        fillMode: FillMode
    ) {
        // Pictures, linked options, documents and targets are filled in that order, before
        // construction data and options.
        if (fillMode.fillOther) {
            instance.pictures().fill(accessories)
            instance
                .linkedOptions().fill(OptionItemData.OptionLinkType.ACCESSORY, accessories)
            instance.documents().fill(accessories)
            val targetData = instance.targets()
            // Groups accessories by id, keeping first-seen order: ids 5, 7, 5 give {5: [first,
            // third], 7: [second]}.
            val ids: MutableMap<Long, Any> =
                LinkedHashMap()
            for (accessory in accessories) {
                val id: Long = accessory.id()
                var list = ids[id]
                if (list == null) {
                    list = ArrayList<Accessory>()
                    ids[id] = list
                }
                (list as MutableList<Accessory>).add(accessory)
            }
            // Every accessory sharing an id is passed in that id's list to the target data fill.
            targetData.fill(false, ids as Map<Long, List<com.talrerel.osmose.core.model.interfaces.TargetOverrider>>)
        }
        if (fillMode.fillConstructionData) {
            fillConstructionData(accessories, associatedCatalog)
        }

        if (fillMode.fillOptions) {
            instance.options().update(accessories)
        }
    }

    /**
     * Models and construction data are filled before link runs, so linking works on the filled
     * collection.
     */
    fun fillConstructionData(accessories: Collection<Accessory>, associatedCatalog: Catalog) {
        instance.models().fill(accessories, associatedCatalog)
        instance
            .constructionData().fill(accessories, associatedCatalog)
        instance.constructionData().link(accessories)
    }

    private fun usesNewSystem(
        configuration: Configuration,
        location: Optional<PartLocation>,
        compatibility: Optional<PartCompatibility>
    ): Boolean {
        // All three must hold; getAccessoryNow, which has no location, therefore always reads rows
        // with the old system.
        return configuration.furniture().accessoryConfig().useNewSystem && location.isPresent && compatibility.isPresent
    }

    companion object {
        /**
         * Gets all the part instances that will be linked to this accessory.
         *
         * @param configuration           [Configuration] : The current configuration.
         * @param accessory               [Accessory] : The [Accessory] to check.
         * @param ignoredLocationIds      [List] : The location ids to ignore.
         * @param includeAll              Boolean : Whether to also link every compatible location.
         * @param useApproximativeMatching Boolean : Whether the best locations may be matched approximately.
         * @return [List]
         */
        fun getLinkedPartInstances(
            configuration: Configuration,
            accessory: Accessory,
            ignoredLocationIds: List<Long>,
            includeAll: Boolean,
            useApproximativeMatching: Boolean
        ): List<PartInstance> {
            // Stays empty unless the accessory has a parent target marked to apply everywhere.
            val linkedPartInstances = Lists.newArrayList<PartInstance>()
            val parentData = accessory.parentTarget()
            if (parentData.isPresent
                && (parentData.get() as AssemblyLocation) != null && parentData.get().autoApplyEverywhere()
            ) {
                // First pass links against the furniture structure itself, as parent -1 at level
                // 0, so those instances get level 1.
                linkedPartInstances
                    .addAll(
                        collectLinkedInstances(
                            accessory,
                            parentData.get(),
                            configuration.structure(),
                            -1,
                            0,
                            ignoredLocationIds,
                            includeAll,
                            useApproximativeMatching
                        )
                    )
                // Then each accessory already in the configuration acts as a parent, with its own
                // relationship id and level, so nested instances get that level plus one.
                for (parent in configuration.accessories().values) {
                    linkedPartInstances
                        .addAll(
                            collectLinkedInstances(
                                accessory,
                                parentData.get(),
                                parent,
                                parent.relationship().id(),
                                parent.relationship().location().level,
                                ignoredLocationIds,
                                includeAll,
                                useApproximativeMatching
                            )
                        )
                }
            }
            return linkedPartInstances
        }

        private fun collectLinkedInstances(
            child: Accessory,
            parentData: AssemblyLocation,
            parent: Modifiable,
            parentId: Long,
            parentLevel: Long,
            ignoredLocationIds: List<Long>,
            includeAll: Boolean,
            useApproximativeMatching: Boolean
        ): List<PartInstance> {
            // True when the child's recorded parent id equals the parent id being checked; only
            // then are anchor points filtered below.
            val parentIsAccessory = child.relationship().location().parentId == parentId
            // The targets of this parent open to accessories are the candidates for linking.
            val availableAnchorPoints = parent.overridableTargets<AssemblyLocation>(ModifiableType.ACCESSORIES)
            if (parentIsAccessory) {
                // make sure we don't link the accessory with it's own parent
                availableAnchorPoints.remove(parentData)
                if (!ignoredLocationIds.isEmpty()) {
                    // remove any ids in the ignore list
                    val it = availableAnchorPoints.iterator()
                    while (it.hasNext()) {
                        if (ignoredLocationIds.contains(it.next().id())) it.remove()
                    }
                }
            }
            // A set, so a location that is both a best match and a compatible one is linked once
            // only.
            val linkTo = Sets.newHashSetWithExpectedSize<AssemblyLocation>(1)
            val bestLocations = child
                .bestCompatibleLocations(availableAnchorPoints, Optional.of(parentData), useApproximativeMatching)
            // Among the best matches, only locations marked to apply everywhere are linked.
            for (bestLocation in bestLocations) {
                if (bestLocation.autoApplyEverywhere()) linkTo.add(bestLocation)
            }
            // includeAll also links every compatible location, even those not marked to apply
            // everywhere.
            if (includeAll) {
                linkTo
                    .addAll(
                        child.allCompatibleLocations(availableAnchorPoints)
                    )
            }
            val linkedPartInstances = Lists.newArrayListWithCapacity<PartInstance>(linkTo.size)
            // Iteration follows the hash set, not the ranking returned by bestCompatibleLocations,
            // so the result order is not that ranking.
            for (accessoryLocation in linkTo) {
                // Each location becomes a part instance one level below the parent, with no
                // suffix, and with the child's assembly id and this location's id as
                // compatibility.
                linkedPartInstances
                    .add(
                        PartInstance
                            .from(
                                Optional.absent(),
                                PartLocation(
                                    parentLevel + 1, parentId, fromAsList(
                                        accessoryLocation.internalId(), Optional.absent()
                                    )
                                ),
                                PartCompatibility(
                                    child
                                        .configuration()
                                        .furniture()
                                        .assemblyId().get(), accessoryLocation.id()
                                )
                            )
                    )
            }
            return linkedPartInstances
        }

        /**
         * Gets an Accessory instance with it's relationship extracted from the
         * cursor.
         *
         * @param configuration Configuration : The current configuration.
         * @param level         long : The accessory level (0, 1, 2...).
         * @return Accessory
         */
        private fun extractAccessory(
            cursor: DataResult,
            configuration: Configuration,
            parentId: Optional<Long>,
            level: Long,
            suffix: Optional<String>,
            tempData: AccessoryTempData,
            useNewSystem: Boolean
        ): Accessory {
            // Columns are read by fixed position 0 to 27; the provider's query must return them in
            // exactly this order.
            tempData.id = cursor.asLongOrZero(0)
            tempData.name = cursor.asStringOrEmpty(1)
            tempData.description = cursor.asStringOrEmpty(2)
            tempData.categoriesAsString = cursor.asOptString(3)
            tempData.price = cursor.asOptBigDecimalNoZero(4)
            tempData.ecotax = cursor.asOptBigDecimal(5)
            tempData.catalogId = cursor.asLongOrZero(6)
            tempData.reference = cursor.asStringOrEmpty(7)
            tempData.internalReference = cursor.asStringOrEmpty(8)
            tempData.surface = cursor.asBigDecimalOrZero(9)
            tempData.shadeOpacityStyle =
                ShadeOpacityStyle.fromValue(cursor.asStringOrEmpty(10))
            tempData.shadeRotationStyle =
                ShadeRotationStyle.fromValue(cursor.asStringOrEmpty(11))
            tempData.hasIncrementalAnchorId = cursor.asBoolOrFalse(12)
            tempData.x = cursor.asBigDecimalOrZero(13)
            tempData.y = cursor.asBigDecimalOrZero(14)
            tempData.z = cursor.asBigDecimalOrZero(15)
            tempData.volumeCheckerTempData.sizeX = cursor.asBigDecimalOrZero(16)
            tempData.volumeCheckerTempData.sizeY = cursor.asBigDecimalOrZero(17)
            tempData.volumeCheckerTempData.sizeZ = cursor.asBigDecimalOrZero(18)
            tempData.volumeCheckerTempData.offsetX = cursor.asBigDecimalOrZero(19)
            tempData.volumeCheckerTempData.offsetY = cursor.asBigDecimalOrZero(20)
            tempData.volumeCheckerTempData.offsetZ = cursor.asBigDecimalOrZero(21)

            // The same tempData is refilled for each row, so every field needs to be set here or a
            // value from the previous row could remain.
            tempData.position = cursor.asLongOrZero(22)
            tempData.isEcolixFurniture = cursor.asBoolOrFalse(23)
            tempData.family = cursor.asOptString(24)

            // This column fills the second PartLocation slot, the one that holds -1 or a parent
            // relationship id where locations are built elsewhere in this class.
            val accessoryId = cursor.asLongOrZero(25)
            val targetId = cursor.asLongOrZero(26)
            // Combined with the suffix passed in to form the location's target list.
            val incrementalFor = cursor.asOptString(27)

            // New system: the relationship carries the given parent id and a compatibility of the
            // assembly id and the target column; the assembly id must be present.
            if (useNewSystem) {
                tempData.relationship =
                    PartInstance
                        .from(
                            parentId,
                            PartLocation(
                                level,
                                accessoryId,
                                fromAsList(
                                    incrementalFor, suffix
                                )
                            ),
                            PartCompatibility(
                                configuration
                                    .furniture().assemblyId().get(),
                                targetId
                            )
                        )
            } else {
                // Old system: the target column is passed straight to oldAccessorySystem with no
                // parent id or compatibility.
                tempData.relationship =
                    PartInstance
                        .oldAccessorySystem(
                            targetId,
                            PartLocation(
                                level,
                                accessoryId,
                                fromAsList(
                                    incrementalFor, suffix
                                )
                            )
                        )
            }

            val accessory = Accessory(tempData)
            // Linked to the configuration passed in, which is the working copy in the default and
            // config lookups.
            accessory.linkTo(configuration)
            return accessory
        }
    }
}
