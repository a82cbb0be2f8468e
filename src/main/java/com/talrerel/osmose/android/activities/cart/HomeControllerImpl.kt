/*
 * Drives the home screen. It fills two button bindings from the current catalog and the app
 * configuration, loads trend and home-page slides into the shared HomeData, and passes slide and
 * point-of-information changes among registered listeners and interactive images. Most methods do
 * nothing until initAndAttach has set isReady, so it must run first. onStart subscribes to slide
 * loading and onStop cancels every subscription held by the shared SubscriptionHelper. Shortcut
 * clicks are routed by type to the configurator, the catalog, the barcode screen or the listeners.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.Context
import android.os.Bundle
import com.google.common.base.Optional
import com.talrerel.osmose.android.activities.BarcodeActivity
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.fragments.home.HomeSlideGridFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.HomeController
import com.talrerel.osmose.android.interfaces.controllers.HomeListener
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.platform.Analytics
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.ConfigurationHelper
import com.talrerel.osmose.android.util.DisplayNames
import com.talrerel.osmose.android.util.ResourceUtils
import com.talrerel.osmose.android.util.views.InteractiveImageViewInterface
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.DataManager
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.HomeSlide
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.util.HashSet

/**
 * Each instance keeps its own listeners, attached images, current point of information and
 * slide-loading flag. Only the binding helpers and key constants live in the companion.
 */
class HomeControllerImpl(instanceKey: BaseController.ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), HomeController {

    /**
     * Same as initAndAttach with no listener, so it only builds the bindings on the first call.
     */
    override fun init() {
        initAndAttach(null)
    }

    /**
     * The bindings are built once, on the first call. Later calls only register the listener, and
     * because mListeners is a HashSet, attaching the same listener twice keeps a single entry.
     */
    override fun initAndAttach(listener: HomeListener?) {
        if (!isReady) {
            fragmentOpeningMode = BaseFragment.FragmentMode.NORMAL
            val catalog = DataLayer.catalogs().current(true)
            // Both bindings are filled in place inside mData, so anyone already holding data()
            // sees the new values.
            initPrimaryBinding(mData.primaryBinding, baseActivity, catalog)
            initSecondaryBinding(mData.secondaryBinding, baseActivity, catalog)
            isReady = true
        }
        if (listener != null) {
            mListeners.add(listener)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Bindings are stored as Serializable under tags from convertSavedStateTag, and
        // onRetrieveInstanceState reads them back with the same tags.
        outState.putSerializable(PRIMARY_BINDING_KEY.convertSavedStateTag(), mData.primaryBinding)
        outState.putSerializable(SECONDARY_BINDING_KEY.convertSavedStateTag(), mData.secondaryBinding)
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        if (savedState != null) {
            // copyFrom overwrites the contents of the existing binding objects instead of
            // replacing them, so references to mData stay valid. Restored values replace whatever
            // initAndAttach computed.
            mData.primaryBinding.copyFrom(savedState.getSerializable(PRIMARY_BINDING_KEY.convertSavedStateTag()) as HomeController.ButtonBinding)
            mData.secondaryBinding.copyFrom(savedState.getSerializable(SECONDARY_BINDING_KEY.convertSavedStateTag()) as HomeController.ButtonBinding)
        }
    }

    override fun onStart() {
        // Returning here also skips super.onStart, so the base class start logic waits for
        // readiness too.
        if (!isReady) {
            return
        }
        super.onStart()
        // Slides load until one load has completed, so a restart after onStop keeps a finished
        // list; a partial list is cleared and reloaded instead of appending duplicates.
        if (!slidesLoaded) {
            mData.slides.clear()
            // If the stream fails, the completion action never runs, because RxJava delivers
            // either error or completion, not both. slidesLoaded then stays false and the next
            // onStart clears the list and retries.
            subscriptions.setSubscription(HomeActivitySubscriptions.TRENDS) {
                // Trends first, then home pages, both collected into the slide list
                DataManager.trends().trends()
                    .cast(HomeSlide::class.java)
                    .concatWith(DataManager.homepages().homepages().cast(HomeSlide::class.java))
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer<HomeSlide> { slides: HomeSlide ->
                        mData.slides.add(slides)
                    }, Consumer<Throwable> { throwable: Throwable ->
                        baseActivity.displayMessage(
                            ErrorConverter.builder(
                                throwable
                            ).code
                        )
                    },
                    Action { ->
                        if (!mData.slides.isEmpty()) {
                            // The first loaded slide becomes the default selection. When the list
                            // is empty, the earlier slide value is kept.
                            mData.slide = mData.slides[0]
                        }
                        slidesLoaded = true
                        // Listeners are told only after slidesLoaded is set, so a listener that
                        // reacts here sees a finished list.
                        notifySlidesChanged()
                    })
            }
        }
    }

    override fun onStop() {
        // Cancelling stops any slide load still in flight before it completes. That load never
        // sets slidesLoaded, so the next onStart reloads it from an empty list.
        subscriptions.cancelAll()
        super.onStop()
    }

    override fun detachListener(listener: HomeListener) {
        // A listener that is also an interactive image is dropped from both sets. Other images are
        // removed only through detachInteractiveImage.
        mListeners.remove(listener)
        if (listener is InteractiveImageViewInterface) mImagesInterface.remove(listener)
    }

    override fun resetToMainPage() {
        if (!isReady) {
            return
        }
        // The origin is absent, so every attached image is cleared; afterwards every listener is
        // told to refresh its POI.
        notifyPOISelected(Optional.absent(), Optional.absent())
        for (listener in mListeners) {
            listener.onPoiUpdated()
        }
    }

    override fun data(): HomeController.HomeData {
        return mData
    }

    // Resolved once from the homepage_style_value resource
    override fun homePageStyle(): HomeController.HomePageStyle {
        // Only the first successful call resolves the style. An unknown resource id throws, and
        // since nothing is cached in that case, every later call throws again.
        if (homePageStyle == null) {
            when (ResourceUtils.getResourceIdFromValue(
                baseActivity,
                R.id.homepage_style_value
            )) {
                R.id.homepage_style_classic -> homePageStyle =
                    HomeController.HomePageStyle.CLASSIC
                R.id.homepage_style_maisonsdumonde -> homePageStyle =
                    HomeController.HomePageStyle.MAISONS_DU_MONDE
                R.id.homepage_style_bobochic -> homePageStyle =
                    HomeController.HomePageStyle.BOBOCHIC
                R.id.homepage_style_rochebobois -> homePageStyle =
                    HomeController.HomePageStyle.ROCHE_BOBOIS
                R.id.homepage_style_stressless -> homePageStyle =
                    HomeController.HomePageStyle.STRESSLESS
                else -> throw IllegalArgumentException("Unsupported home page style")
            }
        }
        return homePageStyle!!
    }

    /**
     * A null slide is allowed and clears the selection.
     */
    override fun setSlideSelection(
        origin: HomeListener?,
        slide: HomeSlide?,
        type: HomeSlideGridFragment.HomeSlideSelectionType
    ) {
        if (!isReady) {
            return
        }
        mData.slide = slide
        // The listener that made the selection is skipped so it is not told about its own change.
        // With a null origin, every listener is notified.
        for (other in mListeners) {
            if (other == origin) {
                continue
            }
            other.onSlideSelectionChanged(type)
        }
        // Choosing a slide also clears any shown point of information, but only when one is set.
        if (mCurrentPoi.isPresent) {
            notifyPOISelected(Optional.absent(), Optional.absent())
        }
    }

    /**
     * Decides which help key to hand to the activity. When video help is not marked shown, catalog
     * help decides: if catalog help is shown, the catalog key is passed; if not, the drawer key is
     * passed only when drawer help is shown. When video help is shown and isKeyHandled returns
     * false for it, the video flag is reset and the checks run again. The loop ends through a
     * return, or when isReady is false.
     */
    override fun nextShowcase() {
        while (isReady) {
            if (!AppPreferences.isScreenHelpShown("HOME_SCREEN_VIDEO_ID")) {
                if (!AppPreferences.isScreenHelpShown("HOME_SCREEN_CATALOG_ID")) {
                    if (AppPreferences.isScreenHelpShown("HOME_SCREEN_DRAWER_ID")) {
                        baseActivity.isKeyHandled("HOME_SCREEN_DRAWER_ID")
                    }
                    return
                }
                baseActivity.isKeyHandled("HOME_SCREEN_CATALOG_ID")
                return
            }
            if (baseActivity.isKeyHandled("HOME_SCREEN_VIDEO_ID")) {
                return
            }
            AppPreferences.resetBoolean("HOME_SCREEN_VIDEO_ID")
        }
    }

    override fun notifyPOISelected(
        origin: Optional<InteractiveImageViewInterface>,
        poi: Optional<PhotoPointOfInformation>
    ) {
        if (!isReady) {
            return
        }
        // The current POI is kept so that images attached later receive it right away.
        mCurrentPoi = poi
        for (image in mImagesInterface) {
            // Images are compared by identity, so only the exact instance that raised the
            // selection is skipped.
            if (origin.isPresent && image === origin.get()) {
                continue
            }
            image.setPoi(poi)
        }
    }

    override fun attachInteractiveImage(image: InteractiveImageViewInterface) {
        mImagesInterface.add(image)
        // A new image is synced with the current POI at once, even before the controller is ready.
        image.setPoi(mCurrentPoi)
    }

    override fun detachInteractiveImage(image: InteractiveImageViewInterface) {
        mImagesInterface.remove(image)
    }

    override fun onPlayerClosed() {
        // The video flag is reset before the showcase sequence is re-run.
        AppPreferences.resetBoolean("HOME_SCREEN_VIDEO_ID")
        nextShowcase()
    }

    override fun onHomeShortcutClicked(shortcut: HomePageShortcut?) {
        if (!isReady) {
            return
        }
        // A null shortcut acts as "deselect": it clears the POI for all images.
        if (shortcut == null) {
            notifyPOISelected(Optional.absent(), Optional.absent())
            return
        }
        when (shortcut.type()) {
            // Opens the furniture's default configuration with a clean load. Failures are shown
            // through ErrorConverter.convert.
            HomePageShortcut.ShortcutType.FURNITURE -> ConfiguratorOpener.displayDefaultConfig(
                subscriptions,
                shortcut.targetId(),
                Optional.absent(),
                ProjectState.ConfigurationLoadType.CLEAN_LOAD_CONFIG,
                Optional.absent(),
                Consumer { throwable: Throwable ->
                    baseActivity.displayMessage(
                        ErrorConverter.convert(
                            throwable
                        ).code
                    )
                })
            HomePageShortcut.ShortcutType.CATEGORY -> {
                Analytics.trackShortcutClick()
                // CATEGORY and EXTERNAL_CATEGORY share the SHORTCUT key and differ only in using
                // targetId or targetReference.
                subscriptions.setSubscription(HomeActivitySubscriptions.SHORTCUT) {
                    CatalogItem.fromCategory(baseActivity, shortcut.targetId())
                        .subscribe(
                            { catalogItem: CatalogItem ->
                                baseActivity.runOnUiThread {
                                    // This subscribe has no observeOn, so the result may arrive
                                    // off the main thread. The activity is therefore started
                                    // through runOnUiThread.
                                    CatalogActivity.start(baseActivity, catalogItem)
                                }
                            }) { throwable: Throwable ->
                            baseActivity.displayMessage(
                                ErrorConverter.convert(
                                    throwable
                                ).code
                            )
                        }
                }
            }
            HomePageShortcut.ShortcutType.NEXT_PAGE -> {
                // Next-page navigation is left entirely to the listeners; the controller keeps no
                // page state.
                for (listener in mListeners) {
                    listener.onNextPage()
                }
            }
            // Ignored when the enable_whitepage resource is false.
            HomePageShortcut.ShortcutType.WHITEPAGE -> if (getBoolean(R.bool.enable_whitepage)) {
                ConfiguratorOpener.displayWhitePagePhotoTaking()
            }
            HomePageShortcut.ShortcutType.AR -> ConfiguratorOpener.displayAR()
            HomePageShortcut.ShortcutType.QR_CODES -> BarcodeActivity.start(baseActivity)
            HomePageShortcut.ShortcutType.EXTERNAL_CATEGORY -> {
                Analytics.trackShortcutClick()
                subscriptions.setSubscription(HomeActivitySubscriptions.SHORTCUT) {
                    CatalogItem.fromCategory(baseActivity, shortcut.targetReference())
                        .subscribe(
                            { catalogItem: CatalogItem ->
                                baseActivity.runOnUiThread {
                                    CatalogActivity.start(baseActivity, catalogItem)
                                }
                            }) { throwable: Throwable ->
                            baseActivity.displayMessage(
                                ErrorConverter.convert(
                                    throwable
                                ).code
                            )
                        }
                }
            }
            else -> throw IllegalArgumentException("Unsupported shortcut type : " + shortcut.type())
        }
    }

    /**
     * The datasheet gets the home activity title as its back label. Nothing happens before ready.
     */
    override fun displayFurnitureDatasheet(furniture: Furniture) {
        if (isReady) {
            CatalogActivity.openDatasheet(
                baseActivity,
                furniture,
                Optional.of(getString(R.string.title_activity_home))
            )
        }
    }

    /**
     * The error message is built with the furniture attached, so it can refer to the item that
     * failed to open.
     */
    override fun visualizeFurniture(furniture: Furniture) {
        if (isReady) {
            ConfigurationHelper.openFurnitureIn3D(
                baseActivity,
                subscriptions,
                furniture.id(),
                null
            ) { throwable: Throwable -> baseActivity.displayMessage(ErrorConverter.builder(throwable).withFurniture(furniture).code) }
        }
    }

    /**
     * Does nothing before ready, so listeners are notified only after the bindings exist.
     */
    private fun notifySlidesChanged() {
        if (!isReady) {
            return
        }
        for (listener in mListeners) {
            listener.onDataLoaded()
        }
    }

    /**
     * Keys for the two subscription slots used by this controller.
     */
    private enum class HomeActivitySubscriptions {
        TRENDS, SHORTCUT
    }

    /**
     * Cache for homePageStyle(). It stays null until a resource id is recognised.
     */
    private var homePageStyle: HomeController.HomePageStyle? = null
    /**
     * Set only when a slide load completes, and never reset, so later starts skip reloading.
     */
    private var slidesLoaded = false
    private val subscriptions = SubscriptionHelper()
    private val mData = HomeController.HomeData()
    private val mListeners = HashSet<HomeListener>()
    /**
     * Starts absent, so images attached before any selection receive "no POI".
     */
    private var mCurrentPoi = Optional.absent<PhotoPointOfInformation>()
    private val mImagesInterface = HashSet<InteractiveImageViewInterface>()

    companion object {
        private const val PRIMARY_BINDING_KEY = "PRIMARY_BINDING_KEY"
        private const val SECONDARY_BINDING_KEY = "SECONDARY_BINDING_KEY"

        // Throws when the id has no category. Otherwise it fills the category, the first catalog
        // for it, its image and its display label, but not the button type.
        private fun setCategory(context: Context, button: HomeController.ButtonBinding, id: Long) {
            val category =
                DataLayer.categories()[id]
                    ?: throw IllegalArgumentException("Bound category cannot be retrieved : $id")
            button.category = category
            button.catalog = DataLayer.catalogs().firstFor(category.id())
            button.image = DataManager.parametricModelProvider().imageFor(category)
            button.label = DisplayNames.categoryLabel(context, category)
        }

        // Hidden primary button: the binding stays in its reset state. Otherwise, springboard mode
        // gives SPRINGBOARD, using the bound category if there is one or else the catalog's image
        // and label. Without springboard, the choices in order are BOUND_CATEGORY, then
        // MAIN_CATEGORIES. Example: a non-null catalog, no springboard, no primary binding and no
        // main categories gives CATALOGS with only a label set. A null catalog also gives
        // CATALOGS.
        private fun initPrimaryBinding(
            binding: HomeController.ButtonBinding,
            context: Context,
            defaultCatalog: Catalog?
        ) {
            binding.reset()
            if (DataLayer.configuration().homeConfiguration().displayPrimaryButton) {
                if (defaultCatalog != null) {
                    if (context.resources.getBoolean(R.bool.use_springboard)) {
                        binding.type = HomeController.ButtonType.SPRINGBOARD
                        if (defaultCatalog.hasPrimaryBinding()) {
                            setCategory(context, binding, defaultCatalog.primaryBinding())
                            return
                        }
                        binding.catalog = defaultCatalog
                        binding.image = DataManager.parametricModelProvider().imageFor(defaultCatalog)
                        binding.label = context.getString(R.string.catalogs)
                        return
                    }
                    if (defaultCatalog.hasPrimaryBinding()) {
                        binding.type = HomeController.ButtonType.BOUND_CATEGORY
                        setCategory(context, binding, defaultCatalog.primaryBinding())
                        return
                    }
                    if (DataLayer.configuration().hasMainCategories()) {
                        binding.type = HomeController.ButtonType.MAIN_CATEGORIES
                        binding.catalog = defaultCatalog
                        binding.image = DataManager.parametricModelProvider().imageFor(defaultCatalog)
                        binding.label = context.getString(R.string.catalogs)
                        return
                    }
                }
                binding.type = HomeController.ButtonType.CATALOGS
                binding.label = context.getString(R.string.catalogs)
            }
        }

        // Hidden secondary button: reset only. With a non-null catalog that has a secondary
        // binding, it is BOUND_CATEGORY. In every other case, including a null catalog, it is
        // SLIDES labelled with the trends string.
        private fun initSecondaryBinding(
            binding: HomeController.ButtonBinding,
            context: Context,
            defaultCatalog: Catalog?
        ) {
            binding.reset()
            if (!DataLayer.configuration().homeConfiguration().displaySecondaryButton) {
                return
            }
            if (defaultCatalog != null && defaultCatalog.hasSecondaryBinding()) {
                binding.type = HomeController.ButtonType.BOUND_CATEGORY
                setCategory(context, binding, defaultCatalog.secondaryBinding())
            } else {
                binding.type = HomeController.ButtonType.SLIDES
                binding.label = context.getString(R.string.trends)
            }
        }
    }
}
