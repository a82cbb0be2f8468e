/*
 * Declares the chooser contract and the data objects it passes around when parts are picked for a
 * configuration: accessories, shades or themes. A PartLoadingInfo describes the target of the
 * chooser. ChooserConfiguration.from turns it and a list of ChooserSection values into a
 * configuration with a derived name and guidance. Each ChooserSectionData wraps a
 * ChooserCategoryData tree. While it is being built, it flattens the tree's leaves, sorts them and
 * stamps section headers onto their items, so the tree must be complete before the section data is
 * created. ChooserResults and ChooserPreload bundle these values for callers, and every class is
 * Serializable.
 */
package com.talrerel.osmose.core.configurator

import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.core.utils.BaseUtils
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.comparison.CompareHelper
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance
import com.talrerel.osmose.core.model.interfaces.parts.PartInstance.PartTarget
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.runtime.search.SearchItem
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.ShadeCategory
import com.talrerel.osmose.visualization.gdxengine.context.PoiInputProcessor.PoiItem
import com.talrerel.osmose.visualization.gdxengine.context.PoiInputProcessor.PoiStyle
import io.reactivex.Maybe
import io.reactivex.Single
import java.io.Serializable
import java.math.BigDecimal

/**
 * The query methods return RxJava types: a Maybe may complete without a value, so callers must
 * handle the empty case, while a Single always emits exactly one value or an error.
 */
interface ConfiguratorHelper {
    /**
     * Returns the [ChooserPreload] object corresponding to the selected POI Item ([PoiItem])
     * and the [Configuration] object.
     *
     * @param configPoint   Selected [PoiItem]
     * @param configuration Currently selected [Configuration]
     * @return corresponding [ChooserPreload] object.
     */
    fun chooserPreload(
        configPoint: PoiItem, configuration: Configuration
    ): ChooserPreload

    /**
     * Takes no arguments, unlike chooserPreload, so whatever it returns cannot depend on a
     * selected point or configuration.
     */
    fun chooserConfigurationForTheme(): ChooserPreload

    /**
     * Returns the [PartLoadingInfo] for choosing the shades of an [Accessory]
     * in the given [Configuration] instance.
     *
     * @param targetAccessory         target [Accessory]
     * @param configurationInstanceId [Configuration] instance id
     * @return corresponding [PartLoadingInfo].
     */
    fun loadingInfoForShadesOfAccessory(targetAccessory: Accessory, configurationInstanceId: Long): PartLoadingInfo

    /**
     * The result is a Maybe, so no configuration may be produced for the given loading info and
     * configuration.
     */
    fun configurationForAccessories(
        info: PartLoadingInfo, configuration: Configuration
    ): Maybe<ChooserConfiguration>

    fun configurationForShades(
        info: PartLoadingInfo, configuration: Configuration
    ): Maybe<ChooserConfiguration>

    /**
     * Emits a single count, typed as Long, for the same chooser configuration and configuration
     * that itemsAsShades takes.
     */
    fun itemCountAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
    ): Single<Long>

    /**
     * surfaceToFill is a Guava Optional, so callers pass Optional.absent() rather than null when
     * there is no surface value.
     */
    fun itemsAsShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        surfaceToFill: Optional<BigDecimal>,
        isSearchEnabled: Boolean,
    ): Single<ChooserResults>

    fun itemsAsAccessories(
        chooserConfiguration: ChooserConfiguration, configuration: Configuration,
    ): Single<ChooserResults>

    fun selectedShadeCategories(
        precomputedSelectedShades: Optional<MutableList<out PartChooserItem>>, section: ChooserSectionData
    ): List<ChooserCategoryData>

    fun selectedAccessories(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): List<PartChooserItem>

    fun selectedThemes(chooserSections: List<ChooserSectionData>): List<PartChooserItem>
    fun onItemReSelected(item: PartChooserItem)

    /**
     * Two overloads differ only in taking one Configuration or a list of them; both also take the
     * chooser sections the item is loaded into.
     */
    fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configuration: Configuration
    )

    fun loadItem(
        item: PartChooserItem,
        locations: List<ChooserSection>,
        configurations: List<Configuration>
    )

    /**
     * Takes only the loading info, with no Configuration, unlike configurationForAccessories and
     * configurationForShades.
     */
    fun configurationForThemes(
        partLoadingInfo: PartLoadingInfo
    ): Maybe<ChooserConfiguration>

    fun itemsAsTheme(chooserConfiguration: ChooserConfiguration): Single<ChooserResults>
    fun itemCountAsThemes(
        chooserConfiguration: ChooserConfiguration,
    ): Single<Long>

    fun selectedShades(
        chooserConfiguration: ChooserConfiguration,
        configuration: Configuration,
        chooserSections: List<ChooserSectionData>,
    ): List<PartChooserItem>

    /**
     * Returns a Boolean and receives the sections themselves, so any change it makes is to the
     * section objects passed in.
     */
    fun updateProductRangeOfSections(sections: List<ChooserSectionData>): Boolean

    /**
     * Object containing information for loading of parts and providing configuration.
     */
    class PartLoadingInfo : Serializable {
        /**
         * Current configuration action.
         */
        var mode: PoiStyle? = null
        /**
         * IDs of the [Configuration] instances.
         */
        var configurationInstanceId: MutableList<Long> = ArrayList()
        /**
         * Target of the chooser.
         */
        var target: Target? = null
        /**
         * Object of current target.
         */
        var targetObject: Any? = null
        /**
         * ID of current target.
         */
        var targetInstanceId: Long = 0
        /**
         * Target level.
         */
        var targetLevel: Long = 0
        /**
         * Filtering information for the target.
         */
        val targetFilteredLocations: MutableList<PartTarget> = ArrayList()
        /**
         * Not read by equals or hashCode, so two infos that differ only here compare equal.
         */
        val targetOldConfigData: MutableList<Pair<String, String>> = ArrayList()
        /**
         * Like mode and targetOldConfigData, this flag plays no part in equality or hashing.
         */
        var incrementalAnchorId: Boolean = false

        /**
         * Retrieve the associated [Accessory] instance if the target is the Accessory.
         */
        fun targetAsAccessory(): Accessory? =
            if (target == Target.ACCESSORY) targetObject as Accessory? else null

        /**
         * Returns the filtered locations in their compatibility form.
         */
        fun targetFilteredLocationsForCompatibility(): List<String> {
            // Sized to the location count up front, because exactly one string is added per
            // location.
            val result = Lists.newArrayListWithCapacity<String>(targetFilteredLocations.size)
            for (location in targetFilteredLocations) {
                // Order follows targetFilteredLocations, so the result lines up index by index
                // with the source list.
                result.add(location.targetForCompatibility())
            }
            return result
        }

        /**
         * Folds six fields in a fixed order, the same six that equals compares, which keeps
         * hashing consistent with equality; mode, targetOldConfigData and incrementalAnchorId are
         * left out.
         */
        override fun hashCode(): Int {
            var result = 0
            result = BaseUtils.hash(result, configurationInstanceId)
            result = BaseUtils.hash(result, target)
            result = BaseUtils.hash(result, targetObject)
            result = BaseUtils.hash(result, targetInstanceId)
            result = BaseUtils.hash(result, targetLevel)
            result = BaseUtils.hash(result, targetFilteredLocations)
            return result
        }

        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            // Compares the exact runtime classes, so an instance of a subclass is never equal to a
            // plain PartLoadingInfo.
            if (other == null || this::class != other::class) {
                return false
            }

            val that = other as PartLoadingInfo
            if (!BaseUtils.equal(
                    this.configurationInstanceId, that.configurationInstanceId
                )
            ) {
                return false
            }
            if (!BaseUtils.equal(this.target, that.target)) {
                return false
            }
            if (!BaseUtils.equal(this.targetObject, that.targetObject)) {
                return false
            }
            if (!BaseUtils.equal(
                    this.targetInstanceId, that.targetInstanceId
                )
            ) {
                return false
            }
            if (!BaseUtils.equal(this.targetLevel, that.targetLevel)) {
                return false
            }
            return BaseUtils.equal(
                this.targetFilteredLocations, that.targetFilteredLocations
            )
        }

        /**
         * Target of the configuration provider.
         */
        enum class Target {
            ACCESSORY,

            CONFIGURATION,

            STRUCTURE
        }
    }

    class ChooserSectionData(
        val chooserConfiguration: ChooserConfiguration,
        val section: Optional<ChooserSection>,
        val content: ChooserCategoryData,
    ) : Serializable, Comparable<ChooserSectionData> {
        /**
         * Assigned in convertItems during init, so it is always set once construction finishes.
         */
        lateinit var header: Optional<PartChooserItem>
        /**
         * List of [ChooserCategoryData] contained in this section.
         */
        val springboardItems: MutableList<ChooserCategoryData> = ArrayList()
        /**
         * Flag indicating if the shade product range is enabled in this section
         */
        var isProductRangeEnabled: Boolean = false
        /**
         * Wrapper for the shade product range category data. [ChooserCategoryData] for the current shade product range category.
         */
        var productRange: Optional<ChooserCategoryData> = Optional.absent()
        /**
         * List of [PartChooserItem] contained in this section.
         */
        val allItems: MutableSet<PartChooserItem> = LinkedHashSet()
        /**
         * Holds only the leaf categories of content, sorted, and these are the categories whose
         * items become allItems.
         */
        private val flatContent: MutableList<ChooserCategoryData>

        /**
         * The order matters: the back-references and leaf collection come first, then the sort,
         * then convertItems, because header indices follow the sorted order.
         */
        init {
            // Leaves are gathered in a LinkedHashSet, so leaves that are equal by type, name and
            // shade category collapse into the first one met.
            val leafs = prepareAndRetrieveLeafs(content)
            flatContent = ArrayList()
            flatContent.addAll(leafs)
            // Uses ChooserCategoryData.compareTo, so all DEFAULT categories come before SHADE
            // ones; for example, a named "Other" leaf sorts ahead of every shade leaf.
            flatContent.sort()
            convertItems()
        }

        /**
         * Recursive depth-first walk that sets section on every node, branches included, but
         * returns only nodes without sub-categories. A childless category counts as a leaf even
         * when it holds no items.
         */
        private fun prepareAndRetrieveLeafs(category: ChooserCategoryData): MutableSet<ChooserCategoryData> {
            category.section = this
            val leafs: MutableSet<ChooserCategoryData> = LinkedHashSet()
            if (category.hasSubCategories()) {
                for (subCategory in category.subCategories) {
                    leafs.addAll(prepareAndRetrieveLeafs(subCategory))
                }
            } else {
                leafs.add(category)
            }

            return leafs
        }

        /**
         * Gives every item in the section its header, either at section level or, in springboard
         * mode, per category, and collects the items into allItems.
         */
        private fun convertItems() {
            // A section header exists only when the configuration has more than one section and
            // this section is present; with a single section every item gets an absent header.
            val sectionHeader =
                if (chooserConfiguration.sections.size > 1 && section.isPresent)
                    Optional.of(PartChooserItem(section.get().sectionNumber, section.get().locationName))
                else
                    Optional.absent<PartChooserItem>()

            header = sectionHeader

            // Counts the position of each leaf in flatContent and goes up once for every leaf, so
            // category header numbers are the sorted leaf positions 0, 1, 2 and so on.
            var idx = 0
            for (item in flatContent) {
                // The springboard branch needs both the global flag and a SHADES configuration;
                // every other case falls to the shared section header below.
                if (ModelConfiguration.enableShadeSpringboard && chooserConfiguration.configurationType == ConfigurationType.SHADES) {
                    // For spring-boards, each category gets its own header
                    if (!springboardItems.contains(item)) {
                        springboardItems.add(item)
                        // A leaf without a shade category gets a null categoryHeader, which
                        // fromNullable turns into an absent header for its items.
                        item.categoryHeader = if (item.shadeCategory != null)
                            PartChooserItem(idx, item.shadeCategory!!.name())
                        else
                            null
                        val categoryHeader = Optional.fromNullable(item.categoryHeader)
                        for (partChooserItem in item.items) {
                            partChooserItem.setSectionHeader(categoryHeader)
                        }
                    }
                } else {
                    // Every item of the leaf gets the same section-level header, which may be
                    // absent.
                    for (partChooserItem in item.items) {
                        partChooserItem.setSectionHeader(header)
                    }
                }
                // allItems is a LinkedHashSet, so an item found in several leaves is kept once, at
                // its first position in sorted leaf order.
                allItems.addAll(item.items)
                idx++
            }
        }

        /**
         * Orders by section first, then by header, then by the content tree.
         */
        override fun compareTo(other: ChooserSectionData): Int {
            var result = BaseUtils.compare(this.section, other.section)
            if (result == 0) {
                result = BaseUtils.compare(this.header, other.header)
            }
            if (result == 0) {
                result = BaseUtils.compare(this.content, other.content)
            }

            return result
        }

        /**
         * Only header and content are compared; chooserConfiguration and section do not affect
         * equality.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) {
                return true
            }
            if (other == null || javaClass != other.javaClass) {
                return false
            }

            val that = other as ChooserSectionData
            if (!BaseUtils.equal(this.header, that.header)) {
                return false
            }
            return BaseUtils.equal(this.content, that.content)
        }

        /**
         * Hashes the same two fields that equals compares.
         */
        override fun hashCode(): Int {
            var result = 0
            result = BaseUtils.hash(result, header)
            result = BaseUtils.hash(result, content)
            return result
        }
    }

    class ChooserSection(
        val sectionNumber: Int,
        val instances: List<PartInstance>,
        val locationName: String?,
        val guidance: Optional<String>,
        val isSearchEnabled: Boolean
    ) : Serializable, Comparable<ChooserSection> {
        /**
         * Orders numerically by sectionNumber, then by locationName, then by guidance unwrapped to
         * a nullable value, then by the search flag.
         */
        override fun compareTo(other: ChooserSection): Int {
            var result: Int = Integer.compare(sectionNumber, other.sectionNumber)
            if (result == 0) {
                result = CompareHelper.compare(this.locationName, other.locationName)
            }
            if (result == 0) {
                result = CompareHelper.compare(
                    this.guidance.orNull(),
                    other.guidance.orNull()
                )
            }
            if (result == 0) {
                result = CompareHelper.compare(this.isSearchEnabled, other.isSearchEnabled)
            }

            return result
        }

        /**
         * Equality uses only sectionNumber and instances. Two sections with the same number and
         * instances are equal even if their location names or guidance differ.
         */
        override fun equals(other: Any?): Boolean {
            // The is check also returns false for null, and it accepts subclasses.
            if (other !is ChooserSection) return false

            if (this.sectionNumber != other.sectionNumber) return false

            if (this.instances != other.instances) return false

            return true
        }

        /**
         * Hashes exactly the two fields that equals compares.
         */
        override fun hashCode(): Int {
            var result = 0
            result = BaseUtils.hash(result, sectionNumber)
            result = BaseUtils.hash(result, instances)
            return result
        }
    }

    /**
     * Object containing information for the display of parts.
     */
    class ChooserConfiguration private constructor(
        /**
         * Variant of the configuration provider.
         */
        val configurationType: ConfigurationType,
        /**
         * List of sections.
         */
        val sections: List<ChooserSection>,
        /**
         * Guidance text if needed.
         */
        val guidance: Optional<String>,
        /**
         * Part loading information.
         */
        val partLoadingInfo: PartLoadingInfo
    ) : Serializable {
        /**
         * Name of the configuration: location name of the first section, or a default title for the configuration type.
         */
        val name: String

        /**
         * Computed once from the constructor arguments, so the name stays fixed for the life of
         * the object.
         */
        init {
            name = Companion.name(this.sections, this.configurationType)
        }

        companion object {

            /**
             * Uses the first section's locationName unless it is null or blank, and otherwise a
             * localized title. For example, an empty section list or a blank name in a SHADES
             * configuration yields the theme title, since SHADES and THEMES share it.
             */
            private fun name(
                sections: List<ChooserSection>, type: ConfigurationType
            ): String {
                val firstSectionLocationName =
                    sections.firstOrNull()?.locationName

                return if (firstSectionLocationName.isNullOrBlank()) {
                    when (type) {
                        ConfigurationType.ACCESSORIES -> Model.instance()
                            .text(Strings.PART_CHOOSER_ACCESSORY_TITLE)

                        ConfigurationType.SHADES, ConfigurationType.THEMES -> Model.instance()
                            .text(Strings.PART_CHOOSER_THEME_TITLE)
                    }
                } else {
                    firstSectionLocationName
                }
            }

            /**
             * The constructor is private, so this is the only way to build a ChooserConfiguration.
             */
            fun from(
                configurationType: ConfigurationType,
                partLoadingInfo: PartLoadingInfo,
                sections: List<ChooserSection>,
                parentGuidance: String? = null
            ): ChooserConfiguration {
                // Picks guidance by section count. With 2 or more sections it uses parentGuidance,
                // or absent when that is null. With exactly 1 it uses that section's own guidance
                // and ignores parentGuidance. With 0 it is absent.
                val sectionsCount = sections.size
                val guidance = if (sectionsCount > 1) {
                    Optional.fromNullable(parentGuidance)
                } else if (sectionsCount == 1) {
                    sections[0].guidance
                } else {
                    Optional.absent()
                }

                return ChooserConfiguration(
                    configurationType, sections, guidance, partLoadingInfo
                )
            }
        }
    }

    /**
     * Variant of the configuration providers available.
     */
    enum class ConfigurationType {
        /**
         * Choose accessories.
         */
        ACCESSORIES,

        /**
         * Choose shades on an object.
         */
        SHADES,

        /**
         * Choose theme
         */
        THEMES
    }

    /**
     * A category is either a branch with sub-categories or a leaf with items, never both; the add
     * methods enforce this by throwing IllegalStateException.
     */
    class ChooserCategoryData private constructor(
        /**
         * Type of [ChooserCategoryData]
         */
        private val type: ChooserCategoryType,
        /**
         * ID of the category.
         */
        val id: Long,
        /**
         * Flag to indicate if this is a top-level element.
         */
        val isTopCategory: Boolean,
        /**
         * Display name of the category.
         */
        val name: String,
        /**
         * Name of the category along with the parents.
         */
        val nameWithParents: String,
        /**
         * [Photo] of the category.
         */
        photo: Optional<Photo>,
    ) : Serializable, Comparable<ChooserCategoryData> {
        /**
         * Photo file path or URL for the category.
         */
        var photo: Optional<String>
            /**
             * Holds the resolved path or URL rather than the Photo itself, and only init writes
             * it.
             */
            private set
        /**
         * [ChooserSectionData] containing this category.
         */
        var section: ChooserSectionData? = null
        /**
         * Set by ChooserSectionData only in springboard mode for shade configurations, and
         * otherwise stays null.
         */
        var categoryHeader: PartChooserItem? = null
        /**
         * Private backing list; subCategories exposes this same list, so changes made through it
         * bypass the item check in add.
         */
        private val subCategoryList: ArrayList<ChooserCategoryData> = Lists.newArrayList()
        /**
         * List of sub-ChooserCategories if any.
         */
        val subCategories: MutableList<ChooserCategoryData>
            get() = subCategoryList
        /**
         * List of [PartChooserItem] contained in this category.
         */
        val items: MutableList<PartChooserItem> = ArrayList()
        /**
         * [ShadeCategory] associated to this ChooserCategory.
         */
        var shadeCategory: ShadeCategory? = null

        /**
         * Constructor for top-level category.
         */
        constructor() : this(ChooserCategoryType.DEFAULT, -1, true, "", "", Optional.absent()) {
        }

        /**
         * Constructor with display name only.
         *
         * @param name Display name of category.
         */
        constructor(name: String) : this(
            ChooserCategoryType.DEFAULT, -2,
            false, name,
            name, Optional.absent()
        )

        /**
         * Standard constructor.
         *
         * @param shadeCategory [ShadeCategory] used for the constructor.
         */
        constructor(shadeCategory: ShadeCategory) : this(
            ChooserCategoryType.SHADE, shadeCategory.id(),
            false, shadeCategory.name(), shadeCategory.nameWithParents(),
            shadeCategory.photo()
        ) {
            // Runs after the primary constructor and init, so equals, hashCode and compareTo see
            // this value only once construction has finished.
            this.shadeCategory = shadeCategory
        }

        /**
         * Turns the constructor's Photo into a path or URL through Model.files(); an absent photo
         * stays absent.
         */
        init {
            this.photo = Optional.fromNullable(
                if (photo.isPresent) Model.files()
                    .filePathOrUrl(photo.get().asDocument()) else null
            )
        }

        /**
         * Add a child [PartChooserItem] to this category.
         * <br></br>
         * Sub-categories cannot be added after this.
         *
         * @param item [PartChooserItem] to add.
         */
        fun add(item: PartChooserItem) {
            // Once a sub-category exists, adding an item fails, which keeps leaves and branches
            // apart.
            if (!subCategoryList.isEmpty()) {
                throw IllegalStateException("Cannot add child item to part chooser category : this category already contains sub-categories")
            }
            items.add(item)
        }

        /**
         * Add items to this category.
         * <br></br>
         * Sub-categories cannot be added after this.
         *
         * @param items [PartChooserItem]s to add.
         */
        fun addAll(items: List<PartChooserItem>) {
            // Same rule as add(item), checked once for the whole list before any item is added.
            if (!subCategoryList.isEmpty()) {
                throw IllegalStateException("Cannot add child items to part chooser category : this category already contains sub-categories")
            }
            this.items.addAll(items)
        }

        /**
         * Add sub-category to this category.
         * <br></br>
         * Items cannot be added after this.
         *
         * @param subCategory [ChooserCategoryData] to add.
         */
        fun add(subCategory: ChooserCategoryData) {
            // Once an item exists, adding a sub-category fails.
            if (!items.isEmpty()) {
                throw IllegalStateException("Cannot add sub-category to part chooser category : this category already contains child items")
            }
            subCategoryList.add(subCategory)
        }

        /**
         * Checks if this category has child category.
         *
         * @return true if there is sub-categories present, false otherwise.
         */
        fun hasSubCategories(): Boolean {
            return !subCategoryList.isEmpty()
        }

        /**
         * Finds a [ChooserCategoryData] by its id
         *
         * @param id id of the wanted category or sub-category
         */
        fun findById(id: Long): Optional<ChooserCategoryData> {
            // Categories built from a name alone all have id -2, so a search for -2 returns the
            // first such category in depth-first order.
            if (this.id == id) {
                return Optional.of(this)
            }

            // Searches depth-first in pre-order and stops at the first sub-tree that returns a
            // match; with no match the result stays absent.
            var found: Optional<ChooserCategoryData> = Optional.absent()
            for (subCategory in subCategories) {
                found = subCategory.findById(id)
                if (found.isPresent) {
                    break
                }
            }

            return found
        }

        /**
         * Compares type, name and shadeCategory only; id, photo, items and sub-categories are
         * ignored. Two name-only categories with the same name are therefore equal.
         */
        override fun equals(other: Any?): Boolean {
            if (other == null || other.javaClass != javaClass) {
                return false
            }

            val that = other as ChooserCategoryData
            if (!BaseUtils.equal(this.type, that.type)) {
                return false
            }
            if (!BaseUtils.equal(this.name, that.name)) {
                return false
            }
            return BaseUtils.equal(this.shadeCategory, that.shadeCategory)
        }

        /**
         * Hashes the same three fields that equals compares.
         */
        override fun hashCode(): Int {
            var result = 0
            result = BaseUtils.hash(result, type)
            result = BaseUtils.hash(result, name)
            result = BaseUtils.hash(result, shadeCategory)
            return result
        }

        /**
         * Sorts first by type ordinal, so DEFAULT (0) comes before SHADE (1). SHADE categories are
         * then ordered by their shade category and DEFAULT ones by name.
         */
        override fun compareTo(other: ChooserCategoryData): Int {
            var result = BaseUtils.compare(this.type.ordinal, other.type.ordinal)
            if (result == 0) {
                result = when (this.type) {
                    ChooserCategoryType.SHADE -> BaseUtils.compare(
                        this.shadeCategory, other.shadeCategory
                    )

                    ChooserCategoryType.DEFAULT -> BaseUtils.compare(this.name, other.name)
                    else -> throw IllegalArgumentException("Unsupported category type : " + this.type)
                }
            }

            return result
        }

        /**
         * Type of [ChooserCategoryData]
         */
        private enum class ChooserCategoryType {
            /**
             * The declaration order sets the ordinals that compareTo sorts on, so reordering these
             * entries changes the sort.
             */
            DEFAULT, SHADE
        }

        companion object
    }

    /**
     * Sections and search items resulting from a chooser query.
     */
    class ChooserResults(
        val sectionData: List<ChooserSectionData>,
        val searchItems: List<SearchItem>,
    ) : Serializable {
        /**
         * Mutable and starts as an empty list; it is not a constructor parameter and must be set
         * separately.
         */
        var categoryFilter: List<Long> = emptyList()
    }

    /**
     * Pairs a chooser mode, which may be null, with loading info.
     */
    class ChooserPreload : Serializable {
        var chooserMode: PartChooserMode? = null
        /**
         * Starts as a fresh, empty PartLoadingInfo, so this property is never null.
         */
        var partLoadingInfo: PartLoadingInfo = PartLoadingInfo()

        /**
         * Possible modes of the chooser page
         */
        enum class PartChooserMode {
            ACCESSORIES, ACCESSORY_SHADES, STRUCTURE_SHADES, THEMES, BOTH;
        }

    }
}
