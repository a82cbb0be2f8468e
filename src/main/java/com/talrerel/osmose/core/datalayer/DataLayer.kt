package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.config.AppConfiguration
import com.talrerel.osmose.core.configuration.LocalTagData
import com.talrerel.osmose.core.configuration.ProjectData
import com.talrerel.osmose.core.database.ApiRegistry
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.providers.local.SqlLocalProvider
import com.talrerel.osmose.core.datalayer.cached.CatalogData
import com.talrerel.osmose.core.datalayer.cached.CategoryData
import com.talrerel.osmose.core.datalayer.cached.ConfigurationData
import com.talrerel.osmose.core.datalayer.cached.PredefinedProjectData
import com.talrerel.osmose.core.datalayer.cached.ServerCaptureData
import com.talrerel.osmose.core.datalayer.cached.FurnitureData
import com.talrerel.osmose.core.datalayer.cached.AccessoryData
import com.talrerel.osmose.core.datalayer.cached.ConstructionData
import com.talrerel.osmose.core.datalayer.cached.DressingThemeData
import com.talrerel.osmose.core.datalayer.cached.OptionData
import com.talrerel.osmose.core.datalayer.cached.OptionItemData
import com.talrerel.osmose.core.datalayer.cached.PartDocumentData
import com.talrerel.osmose.core.datalayer.cached.ShadeData
import com.talrerel.osmose.core.datalayer.cached.StructureData
import com.talrerel.osmose.core.datalayer.cached.TargetOverrideData
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.configuration.ConfigurationData as UserConfigurationData
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.configuration.ModelConfiguration
import com.talrerel.osmose.core.model.objects.server.Theme
import com.talrerel.osmose.core.providers.CacheProvider
import com.talrerel.osmose.core.providers.DataProvider
import com.talrerel.osmose.core.providers.LocalProvider
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.enums.furniture.AccessoryConfig
import com.talrerel.osmose.core.model.enums.furniture.ShadeConfig
import com.google.common.base.Optional
import io.reactivex.Flowable
import com.talrerel.osmose.core.datalayer.services.capture.CaptureService

/**
 * Entry point to the app's data: the cached catalogue (catalogs, categories, furnitures, ...) and
 * the local data (tags, ...), each kind through its own data class, all reading one [DataProvider].
 */
class DataLayer(@JvmField val dataProvider: DataProvider) {

    /** The server API the data layer's data came from, when it was given one. */
    var api: DiffSync? = null
        private set

    /** A data layer reading [dataProvider] (a project file's content, for one), for [api]. */
    constructor(dataProvider: DataProvider, api: DiffSync) : this(dataProvider) {
        this.api = api
    }

    internal val catalogs by lazy { CatalogData(this) }
    private val categories by lazy { CategoryData(this) }
    internal val furnitures by lazy { FurnitureData(this) }
    internal val structures by lazy { StructureData(this) }
    internal val accessories by lazy { AccessoryData(this) }
    internal val shades by lazy { ShadeData(this) }
    internal val assemblyThemes by lazy { AssemblyThemeData() }
    internal val dressingThemes by lazy { DressingThemeData(this) }
    private val optionData by lazy { OptionData(this) }
    private val optionItemData by lazy { OptionItemData(this) }
    private val targetOverrides by lazy { TargetOverrideData(this) }
    private val configurationData by lazy { UserConfigurationData(this) }
    private val localTags by lazy { LocalTagData(this) }
    private val projectData by lazy { ProjectData(this) }
    private val models = ModelCache()

    @JvmName("catalogDataOf")
    fun catalogData(): CatalogData = catalogs

    @JvmName("categoryDataOf")
    fun categoryData(): CategoryData = categories

    /** The category listing the furniture; null when none does. */
    fun findByFurnitureId(furnitureId: Long): com.talrerel.osmose.core.model.objects.server.Category? = categories.getCategoryOfFurniture(furnitureId)

    @JvmName("furnitureDataOf")
    fun furnitureData(): FurnitureData = furnitures

    @JvmName("localTagDataOf")
    fun localTagData(): LocalTagData = localTags

    /** The user's projects stored by this data layer's provider. */
    @JvmName("projectsOf")
    fun projects(): ProjectData = projectData

    @JvmName("modelCacheOf")
    fun modelCache(): ModelCache = models

    /** The user's configurations: built from the catalogue, stored by this data layer's provider. */
    @JvmName("configurationsOf")
    fun configurations(): UserConfigurationData = configurationData

    /** The 3D and parametric model documents of the parts. */
    fun models(): PartDocumentData = MODEL_DOCUMENTS

    /** The photos of the parts. */
    fun pictures(): PartDocumentData = PICTURES

    /** The other documents of the parts. */
    fun documents(): PartDocumentData = OTHER_DOCUMENTS

    /** What the parts are built of: zones of the structures, locations the accessories fit. */
    fun constructionData(): ConstructionData = CONSTRUCTION

    /** The components of the structures (their zones). */
    fun componentData(): ConstructionData = CONSTRUCTION

    /** The typed datas (model files) of the structures. */
    fun partData(): PartDocumentData = MODEL_DOCUMENTS

    internal fun options(): OptionData = optionData

    /** The option items linked to the parts by reference or category. */
    fun linkedOptions(): OptionItemData = optionItemData

    /** The target overrides of the parts. */
    fun targets(): TargetOverrideData = targetOverrides

    /** Furnitures of the given ids. */
    fun furnituresFor(furnitureIds: List<Long>): Flowable<Furniture> = furnitureData().fromIds(furnitureIds)

    /** The URL of the app's video, from the server's version data; null when it has none. */
    fun getVideoUrl(): String? = with(dataProvider.cached().versionProvider().result()) {
        try {
            if (moveToNext()) asStringOrNull(3) else null
        } finally {
            close()
        }
    }

    /**
     * True when the catalog (any catalog when absent) holds furnitures to search: the search
     * button and menu are offered only then.
     */
    fun hasSearchableContent(catalog: Optional<Catalog>): Boolean {
        val db = Database.instance()?.cacheDb() ?: return false
        val (filter, args) = if (catalog.isPresent) " WHERE catalog_id = ?" to arrayOf(catalog.get().id().toString())
        else "" to arrayOf()
        return db.rawQuery("SELECT EXISTS (SELECT 1 FROM furnitures$filter)", args).use { it.moveToFirst() && it.getInt(0) != 0 }
    }

    fun isSearchAvailable(catalog: Optional<Catalog>): Boolean = hasSearchableContent(catalog)

    /** The catalog holding the category, or null. */
    fun catalogOfCategory(categoryId: Long): Catalog? = catalogData().firstFor(categoryId)

    /** Hands out the app's data layer and the capture service to those that need them. */
    object CaptureServiceFactory {
        @JvmStatic
        fun dataLayer(): DataLayer = instance()

        private val captureService by lazy { CaptureService() }

        /** The user's captures. */
        @JvmStatic
        fun get(): CaptureService = captureService

        @JvmStatic
        fun getCatalogs(): CatalogData = instance().catalogData()

        @JvmStatic
        fun getAccessories(): AccessoryCounts = AccessoryCounts

        @JvmStatic
        fun getShades(): DressingShades = DressingShades

        /** The shade categories of the catalogue. */
        fun shades(): com.talrerel.osmose.core.datalayer.cached.ShadeCategories = com.talrerel.osmose.core.datalayer.cached.ShadeCategories

        /** The catalogs (same as [getCatalogs]). */
        @JvmStatic
        fun catalogCache(): CatalogData = instance().catalogData()

        /** The app's settings sent by the server. */
        @JvmStatic
        fun appConfiguration(): AppConfiguration = AppConfiguration.instance()
    }

    /** The accessories cached for the furnitures (table accessories). */
    object AccessoryCounts {
        /** True when more than one accessory is cached for the furniture. */
        fun hasMultipleAccessories(furnitureId: Long): Boolean =
            countOf("SELECT COUNT(*) FROM accessories WHERE furniture_id = ?", furnitureId) > 1
    }

    /** The shades offered by a dressing: its own links and those of its dressing theme. */
    object DressingShades {
        fun shadeConfigFor(dressingId: Long): ShadeConfig =
            if (countOf(
                    "SELECT COUNT(*) FROM (SELECT shade_id FROM dressing_links WHERE dressing_id = ?1" +
                        " UNION SELECT t.shade_id FROM theme_links t JOIN dressing_configurations d" +
                        " ON d.theme_id = t.theme_id WHERE d._id = ?1)", dressingId
                ) > 0
            ) ShadeConfig.CONFIGURABLE else ShadeConfig.NO_CONFIG
    }

    /** The assembly themes of the assemblies (table assembly_configurations). */
    class AssemblyThemeData {
        /** The theme of the configuration furniture's assembly; absent without an assembly or a theme. */
        fun fromConfiguration(configuration: Configuration): Optional<Theme> {
            val assemblyId = configuration.furniture().assemblyId()
            if (!assemblyId.isPresent) return Optional.absent()
            val db = Database.instance()?.cacheDb() ?: return Optional.absent()
            val themeId = db.rawQuery(
                "SELECT theme_id FROM assembly_configurations WHERE assembly_id = ? AND theme_id IS NOT NULL ORDER BY _id LIMIT 1",
                arrayOf(assemblyId.get().toString())
            ).use { if (it.moveToFirst()) it.getLong(0) else null } ?: return Optional.absent()
            return getTheme(themeId, configuration)
        }

        /**
         * The assembly theme [themeId]: on each location its accessories fit (assembly_location_links),
         * the theme's accessory (assembly_theme_links); absent when unknown.
         */
        fun getTheme(themeId: Long, configuration: Configuration): Optional<Theme> {
            val db = Database.instance()?.cacheDb() ?: return Optional.absent()
            val header = db.rawQuery("SELECT name, reference FROM assembly_themes WHERE _id = ?", arrayOf(themeId.toString()))
                .use { if (it.moveToFirst()) (it.getString(0) ?: "") to (it.getString(1) ?: "") else null }
                ?: return Optional.absent()
            val items = LinkedHashMap<Long, Theme.ThemeItem>()
            db.rawQuery(
                "SELECT l.location_id, t.accessory_id FROM assembly_theme_links t JOIN assembly_location_links l" +
                    " ON l.accessory_id = t.accessory_id WHERE t.theme_id = ? ORDER BY t._id, l._id",
                arrayOf(themeId.toString())
            ).use {
                while (it.moveToNext()) {
                    if (!items.containsKey(it.getLong(0))) items[it.getLong(0)] = Theme.ThemeItem(it.getLong(1), false)
                }
            }
            return Optional.of(Theme(themeId, header.first, header.second, null, Optional.absent(), null, items))
        }

        /** An assembly with a theme places its accessories on the theme's locations. */
        fun getAccessoryConfig(assemblyId: Long): AccessoryConfig =
            if (countOf("SELECT COUNT(*) FROM assembly_configurations WHERE assembly_id = ?", assemblyId) > 0)
                AccessoryConfig.ASSEMBLY_LOCATIONS else AccessoryConfig.NO_CONFIG
    }

    fun getAssemblyThemeData(): AssemblyThemeData = AssemblyThemeData()

    /** Drops what the data classes keep, after the cache has changed. */
    fun invalidate() {
        catalogs.invalidate()
        categories.invalidate()
        furnitures.invalidate()
        localTags.invalidate()
        models.clear()
    }

    /** The app's data: the SQLite cache and local databases. */
    private object SqlDataProvider : DataProvider {
        private val local = SqlLocalProvider { Database.instance()!!.localDb() }

        override fun local(): LocalProvider = local

        override fun cached(): CacheProvider = ApiRegistry.cacheProvider
    }

    companion object {
        @Volatile
        private var current: DataLayer? = null

        /** The app's data layer, over the app's databases. */
        @JvmStatic
        fun instance(): DataLayer = current ?: synchronized(this) {
            current ?: DataLayer(SqlDataProvider).also { current = it }
        }

        @JvmStatic
        fun getInstance(): DataLayer = instance()

        /** The data layer, made ready before the model's settings (ModelConfiguration) are read: it sets the server's. */
        @JvmStatic
        fun modelConfiguration(): DataLayer {
            val settings = AppConfiguration.instance()
            ModelConfiguration.enableConfiguratorBookmarks = settings.enableConfiguratorBookmarks
            ModelConfiguration.enableConfiguratorDatasheet = settings.enableConfiguratorDatasheet
            ModelConfiguration.enableConfiguratorAlbum = settings.enableConfiguratorAlbum
            ModelConfiguration.enableConfiguratorNavigation = settings.enableConfiguratorNavigation
            return instance()
        }

        @JvmStatic
        fun get(): DataLayer = instance()

        @JvmStatic
        fun current(): DataLayer? = instance()

        @JvmStatic
        fun catalogData(): CatalogData = instance().catalogData()

        @JvmStatic
        fun catalogs(): CatalogData = instance().catalogData()

        @JvmStatic
        fun categoryData(): CategoryData = instance().categoryData()

        @JvmStatic
        fun categories(): CategoryData = instance().categoryData()

        private val configuration = ConfigurationData()

        /** The predefined projects of the categories. */
        @JvmStatic
        fun predefinedProjects(): PredefinedProjectData = PredefinedProjectData(instance())

        /** The server captures of the categories. */
        @JvmStatic
        fun serverCaptures(): ServerCaptureData = ServerCaptureData(instance())

        /** The server's settings for the screens. */
        @JvmStatic
        fun configuration(): ConfigurationData = configuration

        @JvmStatic
        fun furnitures(): FurnitureData = instance().furnitureData()

        /** The downloaded catalogue: its catalogs. */
        @JvmStatic
        fun cachedLayer(): com.talrerel.osmose.core.datalayer.cached.CachedDataLayer =
            com.talrerel.osmose.core.datalayer.cached.CachedDataLayer(instance())

        /** The furniture search fields of the catalogs. */
        @JvmStatic
        fun furnitureFields(): com.talrerel.osmose.core.datalayer.cached.FurnitureFieldData =
            com.talrerel.osmose.core.datalayer.cached.FurnitureFieldData

        /** The user's configurations of the app's data layer. */
        @JvmStatic
        fun configurations(): UserConfigurationData = instance().configurations()

        @JvmStatic
        fun configurationData(): UserConfigurationData = instance().configurations()

        /** The dressing themes of the app's data layer. */
        @JvmStatic
        fun themes(): DressingThemeData = instance().dressingThemes

        /** The documents of the structures other than their models and photos. */
        @JvmStatic
        fun otherData(): PartDocumentData = OTHER_DOCUMENTS

        private val MODEL_DOCUMENTS = PartDocumentData(PartDocumentData.Kind.MODELS)
        private val PICTURES = PartDocumentData(PartDocumentData.Kind.PICTURES)
        private val OTHER_DOCUMENTS = PartDocumentData(PartDocumentData.Kind.OTHERS)
        private val CONSTRUCTION = ConstructionData()

        @JvmStatic
        fun furnitureRepository(): FurnitureData = instance().furnitureData()

        /** The count the query selects for the id, 0 without a cache. */
        private fun countOf(sql: String, id: Long): Long {
            val db = Database.instance()?.cacheDb() ?: return 0
            return db.rawQuery(sql, arrayOf(id.toString())).use { if (it.moveToFirst()) it.getLong(0) else 0 }
        }

        @JvmStatic
        val localTagData: LocalTagData
            get() = instance().localTagData()

        @JvmStatic
        fun modelCache(): ModelCache = instance().modelCache()

        @JvmStatic
        fun projects(): ProjectData = instance().projects()

        /** The projects stored on the device (where the 3D projects are saved). */
        @JvmStatic
        fun localProjectData(): ProjectData = instance().projects()

        /** The server's settings of the app (whether a project name is asked, ...). */
        @JvmStatic
        fun appSettings(): AppConfiguration = AppConfiguration.instance()

        @JvmStatic
        fun modelRegistry(): ModelCache = instance().modelCache()

        /** The capture service, with the capture features the server's settings enable. */
        @JvmStatic
        fun getCaptureServiceFactory(): CaptureService = CaptureServiceFactory.get()
    }
}
