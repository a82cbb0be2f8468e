package com.talrerel.osmose.android.util

import android.app.Activity
import android.arch.lifecycle.GenericLifecycleObserver
import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.activities.CatalogActivity
import com.talrerel.osmose.android.activities.HomeActivity
import com.talrerel.osmose.android.activities.LinkActivity
import com.talrerel.osmose.android.exceptions.InvalidDeepLinkException
import com.talrerel.osmose.android.exceptions.UnknownCatalogException
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.runtimeObjects.navigation.catalog.CatalogItem
import com.talrerel.osmose.core.controller.error.ErrorConverter as ErrorBuilder
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.app.wiring.Analytics
import com.talrerel.osmose.core.app.wiring.AnalyticsEvent
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.exceptions.UnknownFurnitureException
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.database.ParametricModelProvider
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import org.reactivestreams.Publisher
import org.reactivestreams.Subscriber
import java.io.UnsupportedEncodingException
import java.net.URLDecoder

/**
 * Manages the different conditions for opening the app.
 *
 * When the cache is ready and the deep link received, it opens the home
 * or the activity associated with the deep link.
 *
 * For any error, if an activity is linked,
 * the error is displayed on the screen and
 * the activity is finished.
 */
class AppOpeningManager : GenericLifecycleObserver {
    /**
     * Handler() binds to the looper of the thread that constructs this manager.
     */
    @JvmField
    val handler = Handler()
    private var origin = Origin.APP_START
    private var deepLink: Optional<String> = Optional.absent()
    private var deepLinkError: Optional<Throwable> = Optional.absent()
    private var isCacheReady = false
    private var isDeepLinkReady = false
    private val deepLinkManager: DeepLinkManager = DeepLinkManager()
    private val subscriptions: SubscriptionHelper = SubscriptionHelper()
    private val arCoreInstaller = ArCoreAvailabilityChecker(this)
    @JvmField
    var activity: FragmentActivity? = null
    private var isPermissionReady = false

    fun attach(activity: FragmentActivity, origin: Origin) {
        this.activity = activity
        this.activity!!.lifecycle.addObserver(this)
        this.origin = origin
        // A reused manager must wait again for every signal, so all readiness flags and the
        // installer are reset on each attach.
        isCacheReady = false
        isDeepLinkReady = false
        isPermissionReady = false
        arCoreInstaller.reset()
        this.deepLink = Optional.absent()
        // The stored link is read before retrieval starts, because retrieveDeepLink may call
        // onDeepLinkReady synchronously and override both the link and the ready flag.
        retrieveStoredDeepLink(activity)
        this.arCoreInstaller.startCheck()
        this.deepLinkManager.retrieveDeepLink()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // The ARCore install is continued on every resume of the attached activity.
        if (event == Lifecycle.Event.ON_RESUME) {
            arCoreInstaller.continueInstall()
        }
    }

    fun detach() {
        if (activity != null) activity!!.lifecycle.removeObserver(this)
        // A null token removes every pending callback and message on this handler.
        handler.removeCallbacksAndMessages(null)
        activity = null
    }

    /**
     * Called when the data cache is ready.
     */
    fun onCacheReady() {
        isCacheReady = true
        handleCurrentState()
    }

    /**
     * Called whenever something happened such as discovering that the deep link is ready, or the cache is ready
     */
    fun handleCurrentState() {
        // Callbacks arriving after detach, such as cache or Branch results, are ignored.
        if (activity == null) return
        // First, wait for all requirements
        if (isCacheReady && isDeepLinkReady && arCoreInstaller.isFinished) {
            if (isPermissionReady) {
                // Then, check if AR is required
                if (activity!!.resources.getBoolean(R.bool.ar_required_for_app_start) &&
                    !AppPreferences.getAvailableModes(activity!!).contains(Mode3d.AR)
                ) {
                    Toast.makeText(activity, R.string.ar_required_cannot_start, Toast.LENGTH_LONG).show()
                    activity!!.finish()
                    return
                }
                // Clear the deep link first just in case
                resetStoredDeepLink(activity!!)
                // And finally, open the relevant part of the app according to
                // current state
                if (deepLink.isPresent) {
                    openDeepLink()
                } else {
                    // Without a link, a DEEP_LINK origin is treated as a failure and closes the
                    // activity. An APP_START origin opens the app normally.
                    when (origin) {
                        Origin.APP_START -> openAppFromSplashscreen()
                        Origin.DEEP_LINK -> reportDeepLinkError()
                        else -> {
                        }
                    }
                }
            } else {
                // Marks permission as handled and re-enters, which reaches the opening branch
                // above because all other flags are already set.
                val openAppAction = {
                    isPermissionReady = true
                    this@AppOpeningManager.handleCurrentState()
                }
                // Only a FURNITURE_OPENING link, or the configurator start when there is no link,
                // asks for the camera. If requestCamera returns false, nothing more happens in
                // this call.
                when (resolveStartMode(activity, deepLink)) {
                    StartMode.CONFIGURATOR, StartMode.DEEP_LINK_WITH_PERMISSION -> if (PermissionRequester.requestCamera(activity, null)) {
                        openAppAction()
                    }
                    StartMode.DEEP_LINK_NO_PERMISSION, StartMode.HOME -> openAppAction()
                    else -> {
                    }
                }
            }
        }
    }

    /**
     * Retrieves the [.deepLink] attached to the [.activity].
     *
     *
     * Also sets the [.isDeepLinkReady] flag.
     */
    private fun retrieveStoredDeepLink(context: Context) {
        var link = AppPreferences.getString(activity, "DEEP_LINK_URI")
        // An empty stored string means "no link", which matches how onDeepLinkReady and
        // resetStoredDeepLink write it.
        deepLink = Optional.fromNullable(
                if (link != null && link.isEmpty()) {
                    null
                } else {
                    link
                }
        )
        isDeepLinkReady = AppPreferences.getBoolean(context, "DEEP_LINK_RECEIVED")
    }

    /**
     * Resets the stored deep link attached to the [.activity].
     */
    private fun resetStoredDeepLink(context: Context) {
        AppPreferences.setString(activity, "DEEP_LINK_URI", "")
        AppPreferences.setBoolean(context, "DEEP_LINK_RECEIVED", false)
    }

    /**
     * Starts the [.activity] at the relevant screen for the current
     * [.deepLink].
     */
    private fun openDeepLink() {
        deepLinkManager.handleDeepLink(deepLink.get())
    }

    /**
     * Opens the HomeActivity normally, meant to be called from
     * `SplashScreen`.
     */
    private fun openAppFromSplashscreen() {
        // In data validation mode, a failed-document report is generated instead of opening the
        // app.
        if (TalrerelApplication.isDataValidationModeEnabled()) {
            DebugUtils.generateFailedDocumentReport(
                    this.subscriptions, { error: TalrerelError ->
                error.report()
            },  activity!!)
        } else {
            // Only open the app if the activity is in the foreground
            if (activity!!.hasWindowFocus()) {
                Analytics.log(AnalyticsEvent.EventType.START)
                openApp(activity, false)
                activity!!.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out)
            }
            // The splash activity is finished unless a state listener is registered.
            if (!TalrerelApplication.hasStateListener()) {
                activity!!.finish()
            }
        }
    }

    /**
     * Called when displaying the origin was [.DEEP_LINK].
     *
     *
     * The error [.deepLinkError] is reported and displayed on the UI.
     */
    private fun reportDeepLinkError() {
        // When no error was recorded, a NullPointerException with this message is what gets
        // reported and shown in the toast.
        handleError(if (deepLinkError.isPresent) deepLinkError.get() else NullPointerException("No deep link to open ! "))
    }

    /**
     * Reports the given error, and closes the the [.activity] (if present).
     *
     * @param throwable the error to report.
     */
    private fun handleError(throwable: Throwable) {
        ErrorBuilder.convert(throwable).error.report()
        if (activity != null) {
            // Show a message on the activity
            activity!!.runOnUiThread {
                Toast.makeText(
                        activity, throwable.message,
                        Toast.LENGTH_LONG
                ).show()
            }
            activity!!.finish()
        }
    }

    /**
     * Creates a [Furniture] [Single] from the extracted info from the parameters
     *
     * @param catalogId    the catalog ID to use for extraction
     * @param furnitureId  the optional furniture ID to use for extraction
     * @param furnitureRef the optional furniture reference to use for extraction
     * @return the [Furniture] [Single] extracted with the specified criteria
     */
    private fun furnitureExtractor(catalogId: Long, furnitureId: Optional<Long>, furnitureRef: Optional<String>): Single<Furniture> {
        // This throws synchronously when the method is called, before any Single exists. Callers
        // only ever pass one of the two values, so this stays unreached from the display
        // overloads.
        if (!furnitureId.isPresent && !furnitureRef.isPresent) {
            throw IllegalArgumentException("Cannot get furniture without info")
        }
        // First, test the catalog itself
        return DataLayer.catalogs().get(catalogId)
                .subscribeOn(Schedulers.computation())
                .onErrorResumeNext(Publisher { subscriber: Subscriber<in Catalog> -> subscriber.onError(UnknownCatalogException(activity!!.getString(R.string.error_deep_linking_unknown_catalog))) })
                // Then, test the furniture
                .flatMap(Function<Catalog, Publisher<out Furniture>> {
                    if (furnitureId.isPresent) {
                        return@Function DataLayer.furnitures().byIds(Lists.newArrayList(furnitureId.get()))
                    } else if (furnitureRef.isPresent) {
                        return@Function DataLayer.furnitures().byReferences(Lists.newArrayList(furnitureRef.get()))
                    } else {
                        throw IllegalArgumentException("Cannot get furniture without info")
                    }
                })
                // No furniture of that id or reference is found: an error too
                .switchIfEmpty(Flowable.error(NoSuchElementException()))
                // Error if furniture cannot be found
                .onErrorResumeNext(Function<Throwable, Publisher<out Furniture>> { e -> Flowable.error(if (e is UnknownCatalogException) e else UnknownFurnitureException(activity!!.getString(R.string.error_deep_linking_unknown_furniture))) })
                // Keep the first furniture only
                .firstOrError().observeOn(AndroidSchedulers.mainThread())
    }

    /**
     * Displays the data sheet for the given furniture
     *
     * @param furnitureSingle the furniture [Single]
     */
    private fun displayDatasheet(furnitureSingle: Single<Furniture>) {
        // All three display paths register under this same key.
        subscriptions.setSubscription("AndroidConfiguratorOpener") {
            furnitureSingle.subscribe(
                    { furnitureResult: Furniture ->
                        if (activity != null) {
                            val catalog = furnitureResult.catalog()
                            CatalogActivity.start(activity!!, CatalogItem(catalog, ParametricModelProvider.catalogModel().companyOf(furnitureResult.catalog()), furnitureResult.id(), Optional.of(activity!!.getString(R.string.back))))
                            activity!!.finish()
                        }
                    }) { throwable: Throwable -> handleError(throwable) }
        }
    }

    /**
     * Displays the AR for the given furniture
     *
     * @param furnitureSingle the furniture [Single]
     */
    private fun displayIn3D(furnitureSingle: Single<Furniture>) {
        subscriptions.setSubscription("AndroidConfiguratorOpener") {
            furnitureSingle.subscribe(
                    { furnitureResult: Furniture ->
                        val activity = this@AppOpeningManager.activity
                        if (activity != null) {
                            ConfigurationHelper.openFurnitureIn3D(
                                    activity,
                                    subscriptions,
                                    furnitureResult.id(),
                                    { isDisplayed ->
                                        if (isDisplayed) {
                                            // When the furniture is displayed, the activity is
                                            // finished only once the configurator itself reports
                                            // being shown. When it is not displayed, the activity
                                            // is finished directly.
                                            if (Controller.getConfigurator().isDisplayed()) activity.finish()
                                        } else {
                                            activity.finish()
                                        }
                                    },
                                     { error -> handleError(error) }
                            )
                        }
                    }) { throwable: Throwable -> handleError(throwable) }
        }
    }

    /**
     * Method called when the deep link is ready.
     *
     * @param deepLinkOptional   the deep link to store, can contain null but not an empty string or another invalid url
     * @param deepLinkErrorOptional the occurred error at the deep link reception, can be absent
     */
    private fun onDeepLinkReady(deepLinkOptional: Optional<String>, deepLinkErrorOptional: Optional<Throwable>) {
        isDeepLinkReady = true
        // An absent new link keeps the link already read from preferences in attach. A link
        // persisted by an earlier launch therefore survives a session that reports no link.
        deepLink = if (deepLinkOptional.isPresent) deepLinkOptional else deepLink
        deepLinkError = deepLinkErrorOptional
        // An absent link is written as "". retrieveStoredDeepLink maps "" back to absent, so the
        // stored value never holds an empty link.
        AppPreferences.setString(activity, "DEEP_LINK_URI", deepLinkOptional.or(""))
        AppPreferences.setBoolean(activity, "DEEP_LINK_RECEIVED", isDeepLinkReady)
        handleCurrentState()
    }

    /**
     * Opens the catalog corresponding to the category id
     *
     * @param categoryId the category ID
     */
    private fun displayCategory(categoryId: Long) {
        subscriptions.setSubscription("AndroidConfiguratorOpener") {
            CatalogItem.fromCategory(activity, categoryId).subscribe(
                    { catalogItem: CatalogItem ->
                        if (activity != null) {
                            CatalogActivity.start(activity as Activity, catalogItem)
                            // The screen that opened the link (the splash or the link's) is left for it.
                            activity!!.finish()
                        }
                    }) { throwable: Throwable -> handleError(throwable) }
        }
    }

    /**
     * Opens the data sheet for the given catalog id and furniture id
     *
     * @param catalogId   catalog ID
     * @param furnitureId furniture ID
     */
    private fun displayDatasheet(catalogId: Long, furnitureId: Long) {
        displayDatasheet(furnitureExtractor(catalogId, Optional.of(furnitureId), Optional.absent()))
    }

    /**
     * Opens the data sheet for the given catalog id and furniture reference
     *
     * @param catalogId    catalog ID
     * @param furnitureRef furniture reference
     */
    private fun displayDatasheet(catalogId: Long, furnitureRef: String) {
        displayDatasheet(furnitureExtractor(catalogId, Optional.absent(), Optional.of(furnitureRef)))
    }

    /**
     * Opens the configurator for the given catalog id and furniture id
     *
     * @param catalogId   catalog ID
     * @param furnitureId furniture ID
     */
    private fun displayIn3D(catalogId: Long, furnitureId: Long) {
        displayIn3D(furnitureExtractor(catalogId, Optional.of(furnitureId), Optional.absent()))
    }

    /**
     * Opens the configurator for the given catalog id and furniture reference
     *
     * @param catalogId    catalog ID
     * @param furnitureRef furniture reference
     */
    private fun displayIn3D(catalogId: Long, furnitureRef: String) {
        displayIn3D(furnitureExtractor(catalogId, Optional.absent(), Optional.of(furnitureRef)))
    }

    /**
     * Opens home page
     */
    private fun displayHomeScreen() {
        openApp(activity, false)
        activity!!.finish()
    }

    enum class Origin {
        APP_START, DEEP_LINK
    }
    /**
     * Describes the possible deep links
     */
    private enum class DeepLinkType constructor(private val uriValue: String) {
        NOT_RECOGNIZED("default"),
        CATEGORY_OPENING("category_opening"),
        DATASHEET_OPENING("datasheet_opening"), // datasheet deep link
        FURNITURE_OPENING("furniture_opening"), // configurator deep link
        HOME_OPENING("home_opening");

        companion object {
            fun fromUriValue(value: String?): DeepLinkType {
                // A null, empty or unknown value maps to NOT_RECOGNIZED. For example,
                // "datasheet_opening" maps to DATASHEET_OPENING.
                return if (value == null || value.isEmpty()) NOT_RECOGNIZED else values().firstOrNull {
                    it.uriValue == value
                } ?: NOT_RECOGNIZED
            }
        }

    }

    private inner class DeepLinkManager internal constructor() {
        /**
         * Starts the deep link retrieval.
         */
        fun retrieveDeepLink() {
            // No activity still marks the link as ready, but with an error recorded, so the error
            // can be reported later.
            if (activity == null) {
                onDeepLinkReady(Optional.absent(), Optional.of<Throwable>(NullPointerException("No linked activity in deep link manager.")))
                return
            }
            // When Branch is disabled, retrieval completes immediately with no link and no error.
            if (!activity!!.resources.getBoolean(R.bool.is_branch_enabled)) {
                onDeepLinkReady(Optional.absent(), Optional.absent())
                return
            }
            // Only LinkActivity is checked here (see deepLinkPathOf).
            var deepLinkPath: String? = if (activity!!.javaClass == LinkActivity::class.java) {
                deepLinkPathOf(activity!!.intent.dataString)
            } else {
                null
            }

            // Otherwise the raw intent data is accepted only when it starts with the
            // qr_code_protocol prefix.
            if (deepLinkPath == null) {
                deepLinkPath = activity!!.intent.dataString
                if (deepLinkPath != null && deepLinkPath.startsWith(activity!!.getString(R.string.qr_code_protocol))) {
                } else {
                    // Only keep URLs with correct protocol
                    deepLinkPath = null
                }
            }
            val branch = Branch.getInstance()
            if (branch.isUserIdentified()) branch.logout()
            // This is an immutable copy for the listener to capture.
            val fallbackPath = deepLinkPath
            // Listener which retrieves the deep link
            // In case of failure, attach the fallback URI
            branch.initSession(object : Branch.BranchUniversalReferralInitListener {
                // Priority order: Branch metadata first, then the fallback path, then an error. A
                // session with neither a link nor an error still marks the link as ready, with no
                // error.
                override fun onInitFinished(branchUniversalObject: BranchUniversalObject?, linkProperties: io.branch.referral.util.LinkProperties?, error: BranchError?) {
                    // Is there a content ?
                    if (error == null && branchUniversalObject != null && branchUniversalObject.contentMetadata.customMetadata.containsKey("\$deeplink_path")) {
                        // Give the deep link as a String
                        onDeepLinkReceived(branchUniversalObject.contentMetadata.customMetadata["\$deeplink_path"] as String?)
                    } else {
                        if (fallbackPath != null) {
                            // Manually add the deep link path
                            onDeepLinkReceived(fallbackPath)
                        } else if (error != null) {
                            // Error detected
                            val message = if (activity == null) "Invalid deep link" else activity!!.getString(R.string.error_deep_linking_invalid_link)
                            onDeepLinkReady(Optional.absent(), Optional.of<Throwable>(InvalidDeepLinkException(message)))
                        } else {
                            // No deep link, no error
                            onDeepLinkReady(Optional.absent(), Optional.absent())
                        }
                    }
                }
            }, activity!!.intent.data, activity)
        }

        /**
         * Handles the given deep link.
         *
         *
         * Opens the screen matching the type of the specified deep link,
         * or reports the deep link as invalid.
         *
         * @param uri the deep link to handle.
         */
        fun handleDeepLink(uri: String) {
            // Parse the deep link according to its type
            when (deepLinkTypeOf(uri)) {
                // Catalog opening
                DeepLinkType.CATEGORY_OPENING -> {
                    // Parse the category ID
                    val categoryId = getLongFromUri(uri, "categoryId")
                    // Check category id exists
                    if (categoryId == null) {
                        handleError(InvalidDeepLinkException(activity!!.getString(R.string.error_deep_linking_invalid_link)))
                    } else {
                        // Display the category
                        displayCategory(categoryId)
                    }
                }
                // Datasheet opening
                DeepLinkType.DATASHEET_OPENING -> {
                    // Parse the catalog ID
                    val catalogId = getLongFromUri(uri, "catalogId")
                    // Parse the furniture ID
                    val furnitureId = getLongFromUri(uri, "furnitureId")
                    // Parse the furniture reference in case there is no furniture ID
                    val furnitureRef = getStringFromUri(uri, "furnitureRef")
                    // Check both catalog id and furniture id/ref exist
                    if (catalogId == null || furnitureId == null && furnitureRef == null) {
                        handleError(InvalidDeepLinkException(activity!!.getString(R.string.error_deep_linking_invalid_link)))
                    } else if (furnitureId != null) {
                        // Display the datasheet
                        displayDatasheet(catalogId, furnitureId)
                    } else {
                        // Display the datasheet
                        displayDatasheet(catalogId, furnitureRef!!)
                    }
                }
                // Furniture Opening
                DeepLinkType.FURNITURE_OPENING -> {
                    // Parse the catalog ID
                    val catalogId = getLongFromUri(uri, "catalogId")
                    // Parse the furniture ID
                    val furnitureId = getLongFromUri(uri, "furnitureId")
                    // Parse the furniture reference in case there is no furniture ID
                    val furnitureRef = getStringFromUri(uri, "furnitureRef")
                    // Check both catalog id and furniture id/ref exist
                    if (catalogId == null || furnitureId == null && furnitureRef == null) {
                        handleError(InvalidDeepLinkException(activity!!.getString(R.string.error_deep_linking_invalid_link)))
                    } else {
                        // Parse the extra parameter "external_token_id"
                        AppPreferences.setString(
                                activity,
                                "EXTERNAL_TOKEN_ID",
                                Optional.fromNullable(getStringFromUri(uri, "external_token_id")).or("")
                        )
                        // Init with furniture ID if present
                        if (furnitureId != null) {
                            displayIn3D(catalogId, furnitureId)
                        } else {
                            displayIn3D(catalogId, furnitureRef!!)
                        }
                    }
                }
                // Home App opening
                DeepLinkType.HOME_OPENING -> {
                    // Open home unless navigation is locked
                    if (activity!!.resources.getBoolean(R.bool.no_app_navigation)) {
                        handleError(InvalidDeepLinkException(activity!!.getString(R.string.error_deep_linking_invalid_link)))
                    } else {
                        displayHomeScreen()
                    }
                }
                else -> {
                    // Handle an invalid deep link
                    handleError(InvalidDeepLinkException(activity!!.getString(R.string.error_deep_linking_invalid_link)))
                    return
                }
            }
        }

        /**
         * Method called when a deep link is received.
         * This method calls [.onDeepLinkReady].
         *
         * @param deepLink the deep link to store, can contain null but not an empty string or another invalid url. If null, then
         * retrieval has failed.
         */
        private fun onDeepLinkReceived(deepLink: String?) {
            onDeepLinkReady(Optional.fromNullable(deepLink), Optional.absent())
        }

    }

    /**
     * Represents the mode according to which the [.activity] shall start according to the resources
     * and the [.deepLink].
     */
    enum class StartMode {
        CONFIGURATOR, DEEP_LINK_NO_PERMISSION, DEEP_LINK_WITH_PERMISSION, HOME
    }

    companion object {
        /**
         * Starts the [Activity] relevant according to
         * `activity`'s state.
         *
         * @param activity   the activity used to start the app.
         * @param resetTutorial True if the screen help must be reset before opening the app.
         */
        fun openApp(activity: Activity?, resetTutorial: Boolean) {
            if (TalrerelApplication.hasStateListener()) {
                TalrerelApplication.getStateListener()!!
                activity!!
                return
            }
            if (resetTutorial) {
                AppPreferences.resetScreenHelp()
            }
            // openApp always resolves without a link, so only CONFIGURATOR or HOME can result
            // here. The deep-link modes share the HOME path.
            val startIntent: Optional<String> = Optional.absent()
            // Resolve the start mode which is :
            //   - open the configurator, if app navigation is disabled.
            //   - open the home activity otherwise.
            val startMode = resolveStartMode(activity, startIntent)
            when (startMode) {
                StartMode.CONFIGURATOR -> {
                    // Ask the configurator to display
                    ConfiguratorOpener.displayConfigurator()
                }
                StartMode.DEEP_LINK_NO_PERMISSION, StartMode.DEEP_LINK_WITH_PERMISSION, StartMode.HOME -> {
                    val intent = HomeActivity.newIntent(activity!!)
                    // CLEAR_TOP is set before LinkActivity adds its task flags to the same intent.
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
                    LinkActivity.addTaskFlags(activity, intent)
                    activity.startActivity(intent)
                }
                else -> {
                    throw IllegalArgumentException("Unsupported start mode : $startMode")
                }
            }
        }

        /**
         * Retrieves the desired start mode according to
         *
         *  * the given `context`'s resources parameters
         *  * the given `associatedDeepLink`.
         *
         *
         * @param context        used to access resources.
         * @param associatedDeepLink the optional associated deep link to check.
         * @return the active start mode.
         */
        private fun resolveStartMode(context: Context?, associatedDeepLink: Optional<String>): StartMode {
            return if (associatedDeepLink.isPresent) {
                when (deepLinkTypeOf(associatedDeepLink.get())) {
                    DeepLinkType.FURNITURE_OPENING -> StartMode.DEEP_LINK_WITH_PERMISSION
                    else -> StartMode.DEEP_LINK_NO_PERMISSION
                }
            } else {
                // When there is no deep link, the context must not be null.
                if (context!!.resources.getBoolean(R.bool.no_app_navigation)) {
                    StartMode.CONFIGURATOR
                } else {
                    StartMode.HOME
                }
            }
        }

        /**
         * The link that [dataString] names: if it carries a "$deeplink_path" parameter (a Branch
         * link), that value is extracted and URL-decoded. If decoding fails, the raw intent data
         * string is kept.
         */
        fun deepLinkPathOf(dataString: String?): String? {
            var path = dataString
            if (path != null && path.contains("\$deeplink_path")) {
                try {
                    path = URLDecoder.decode(getStringFromUri(path, "\$deeplink_path"),"UTF-8")
                } catch (e: UnsupportedEncodingException) {
                    ErrorBuilder.convert(e).error.report()
                }
            }
            return path
        }

        /**
         * Retrieves the [DeepLinkType] from the given deep link.
         *
         * @param uri the deep link to parse.
         * @return the [DeepLinkType] of the given deep link, or [DeepLinkType.NOT_RECOGNIZED]
         */
        private fun deepLinkTypeOf(uri: String): DeepLinkType {
            return DeepLinkType.fromUriValue(getStringFromUri(uri, "deepLinkType"))
        }

        /**
         * Retrieves the given key's [Long] value (if present).
         *
         * @param uri      the [String] to parse.
         * @param elementKey the key to search for.
         * @return the element's [Long] value
         * or `null` if such a key does not exist or its value is not a number.
         */
        internal fun getLongFromUri(uri: String, elementKey: String): Long? {
            val element = getStringFromUri(uri, elementKey)
            // Worked example: "42" gives 42L, while "abc" or "4.2" give null instead of throwing.
            // A missing key also gives null.
            return if (element != null) try {
                element.toLong()
            } catch (e: NumberFormatException) {
                null
            } else null
        }

        /**
         * Retrieves the given key's [String] value (if present).
         *
         * @param uri the [String] to parse.
         * @param elementKey the key to search for.
         * @return the element's [String] value or `null` if such a
         * key does not exist or its value is the empty [String].
         */
        internal fun getStringFromUri(uri: String, elementKey: String): String? {

            // Both a missing key and a key at the very end of the string end up returning null,
            // the latter because the fragment is empty and every part is dropped.
            val elementIndex = uri.indexOf(elementKey)
            if (elementIndex == -1) {
                // The key element is not present
                return null
            }
            // Worked example: for "x?deepLinkType=category_opening&categoryId=42" and key
            // "categoryId", the index lands on the key, and adding 10 + 1 skips the key and the
            // "=" sign. The fragment is then "42", and splitting on "&" returns "42". For key
            // "deepLinkType" the fragment is "category_opening&categoryId=42", so only
            // "category_opening" comes back. The key is matched as plain text at its first
            // occurrence anywhere in the string, not as a parsed query parameter.
            val fragmentStart = elementIndex + elementKey.length + 1
            val fragment = uri.substring(minOf(fragmentStart, uri.length))
            // Keep the element only, discarding possible following ones
            return "&".toRegex().split(fragment).dropLastWhile { value ->
                value.isEmpty()
            }.firstOrNull()
        }

    }
}
