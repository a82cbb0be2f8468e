/*
 * Signs the user in and downloads the catalogue through a CacheServiceClient, then hands over to
 * an AppOpeningManager once the data is complete. onCreate reads the logout flag and download mode
 * from the intent extras, or the paused mode kept in preferences, and starts the client.
 * onConnected then chooses between clearing the cache, following a download already running, or
 * checking credentials. The client's listener callbacks move the screen through SplashScreenState.
 * setState is the only writer of the state field and resets the switchable layouts each time. The
 * download mode is saved on pause, cancellation or error and cleared once the app opens, so a
 * later start resumes it.
 */
package com.talrerel.osmose.android.activities.splashscreen

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import com.google.common.base.Optional
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.api.ApiClientProvider
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.services.CacheServiceClient
import com.talrerel.osmose.android.util.AppOpeningManager
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.android.util.NetworkUtils
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException
import com.talrerel.osmose.core.controller.exceptions.ExceptionCleaner
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode

/**
 * The launcher: signs the user in, downloads the catalogue through the CacheService (asking first
 * on a mobile connection), shows its progress, pause and errors, then opens the app through the
 * [AppOpeningManager].
 */
class SplashScreenActivity : AppCompatActivity(), CacheServiceClient.Listener, ErrorHandler {

    /** Where the splash screen stands. */
    enum class SplashScreenState {
        IDLE,
        WAITING_CREDENTIALS,
        DEFAULT_CREDENTIALS,
        STORED_CREDENTIALS,
        WAITING_FOR_CONFIRMATION,
        WAITING_FOR_CONFIRMATION_NOT_USABLE,
        DOWNLOADING,
        PAUSED,
        FINISHED,
    }

    /** Why the splash screen downloads: the first start, a forced update or the full catalogue. */
    enum class SplashscreenDownloadMode(val downloadMode: DownloadMode, val isUpdate: Boolean) {
        DEFAULT(DownloadMode.REQUIRED, false),
        /**
         * isUpdate true makes onConnected ask for a download even when the client reports complete
         * data.
         */
        FORCE_UPDATE(DownloadMode.REQUIRED, true),
        OFFLINE_MODE(DownloadMode.ALL, true),
    }

    /** The views of the splash layout. */
    class ViewHolder(view: View) {
        val loginForm: View = view.findViewById(R.id.splash_login_form)
        val login: EditText = view.findViewById(R.id.splash_login)
        val password: EditText = view.findViewById(R.id.splash_password)
        val loginButton: Button = view.findViewById(R.id.splash_login_button)
        val progressLayout: View = view.findViewById(R.id.splash_progress_layout)
        val progressBar: ProgressBar = view.findViewById(R.id.splash_progress_bar)
        val message: TextView = view.findViewById(R.id.splash_message)
        val quantity: TextView = view.findViewById(R.id.splash_quantity)
        val pauseButton: Button = view.findViewById(R.id.splash_pause_button)
        val confirmationLayout: View = view.findViewById(R.id.splash_confirmation_layout)
        val confirmationText: TextView = view.findViewById(R.id.splash_confirmation_text)
        val confirmButton: Button = view.findViewById(R.id.splash_confirm_button)
        val laterButton: Button = view.findViewById(R.id.splash_later_button)
        val error: TextView = view.findViewById(R.id.splash_error)
    }

    /**
     * Set in onCreate before any setState call, and setState reads it on every call.
     */
    private lateinit var holder: ViewHolder
    private val client = CacheServiceClient()
    private val openingManager = AppOpeningManager()
    private var state = SplashScreenState.IDLE
    private var downloadMode = SplashscreenDownloadMode.DEFAULT
    /**
     * Cleared in onConnected on the first connection, so the cache is cleared only once per
     * activity.
     */
    private var isLogout = false
    /** The service found the data complete before the window had focus: the app opens once it has. */
    private var openOnFocus = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash_screen)
        holder = ViewHolderFactory(findViewById(R.id.splash_root))
        // Extra keys carry the package name as a prefix, as start and startWithDownloadMode write
        // them.
        isLogout = intent.getBooleanExtra(packageName + LOGOUT_MODE, false)
        val requestedMode = intent.getStringExtra(packageName + DOWNLOAD_MODE)
        downloadMode =
            if (requestedMode != null) {
                // valueOf throws on a name that is not a SplashscreenDownloadMode.
                // startWithDownloadMode writes mode.name, which always matches.
                SplashscreenDownloadMode.valueOf(requestedMode)
            } else {
                // A download paused by a stop of the app resumes in its mode.
                AppPreferences.getDownloadMode().or(SplashscreenDownloadMode.DEFAULT)
            }
        holder.loginButton.setOnClickListener(FunctionClickListener { onLoginClicked() })
        holder.pauseButton.setOnClickListener(FunctionClickListener { onPauseClicked() })
        // Confirming calls startDownload directly, so the connection type is not checked again.
        holder.confirmButton.setOnClickListener(FunctionClickListener { startDownload() })
        holder.laterButton.setOnClickListener(FunctionClickListener { onLaterClicked() })
        setState(SplashScreenState.IDLE)
        client.setListener(this)
        client.start(this)
    }

    /**
     * The opening manager is attached only in onCompleted or onLaterClicked. It is detached here
     * together with unbinding the client.
     */
    override fun onDestroy() {
        client.unbind(this)
        openingManager.detach()
        super.onDestroy()
    }

    /* -- Service -- */

    override fun onConnected() {
        if (isLogout) {
            // The service stops any download and deletes the data, the credentials and the session.
            isLogout = false
            client.clearCache(this)
            setState(SplashScreenState.WAITING_CREDENTIALS)
            return
        }
        // When the service already runs a download, the screen takes the service's mode, with the
        // local mode as fallback, and shows progress instead of starting another.
        if (client.isRunning(this)) {
            downloadMode = client.getDownloadMode(this, downloadMode)
            setState(SplashScreenState.DOWNLOADING)
            return
        }
        // credentialsState returns only DEFAULT_CREDENTIALS, STORED_CREDENTIALS or
        // WAITING_CREDENTIALS. The else branch shows the login form.
        val credentialsState = credentialsState()
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$11`[credentialsState.ordinal]) {
            1, 2 -> {
                // Signed in already: the download goes on, or the app opens when there is none to do.
                val credentials = credentials(credentialsState)
                // The session receives the credentials before any download or opening of the app.
                ApiClientProvider.getSession().setCredentials(credentials.first, credentials.second)
                // Trace: in DEFAULT mode (isUpdate false) with complete data and applyDownloadMode
                // returning false, the app opens. In FORCE_UPDATE or OFFLINE_MODE (isUpdate true),
                // the code always goes to askForDownload.
                if (!downloadMode.isUpdate && client.isComplete(this) && !client.applyDownloadMode(downloadMode, this)) {
                    // The service can answer before the window has focus: the app opens once the splash is in front.
                    if (hasWindowFocus()) onCompleted() else openOnFocus = true
                } else {
                    setState(credentialsState)
                    askForDownload()
                }
            }
            else -> setState(SplashScreenState.WAITING_CREDENTIALS)
        }
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus && openOnFocus) {
            // Cleared before opening, so a later focus gain does not open the app a second time.
            openOnFocus = false
            onCompleted()
        }
    }

    override fun onStarted() {
        setState(SplashScreenState.DOWNLOADING)
    }

    /**
     * Also reached directly from onConnected and onWindowFocusChanged, so the completeness check
     * applies to those paths too.
     */
    override fun onCompleted() {
        // The service also reports a finish before each of its retries: the app opens on complete data only
        // (the data-validation build reports the failed documents there instead).
        if (!client.isComplete(this) && !TalrerelApplication.isDataValidationModeEnabled()) return
        // With no saved mode, the next start runs DEFAULT unless its intent names a mode.
        AppPreferences.setDownloadMode(Optional.absent())
        setState(SplashScreenState.FINISHED)
        // attach comes before onCacheReady, the same order onLaterClicked uses.
        openingManager.attach(this, AppOpeningManager.Origin.APP_START)
        openingManager.onCacheReady()
    }

    override fun onCancelled() {
        // Kept so that a restart without a mode extra resumes this download mode.
        AppPreferences.setDownloadMode(Optional.of(downloadMode))
        setState(SplashScreenState.PAUSED)
    }

    override fun onProgress(message: String, pc: Int) {
        // The single-message report has no quantity line, so the quantity view is emptied.
        onProgress(message, null, pc)
    }

    override fun onProgress(title: String, message: String?, pc: Int) {
        // setState runs only when the state changes, so the layouts are not reset on every
        // progress report. The reported values below then override whatever setState showed.
        if (state != SplashScreenState.DOWNLOADING) {
            setState(SplashScreenState.DOWNLOADING)
        }
        holder.message.text = title
        holder.quantity.text = message ?: ""
        holder.progressBar.progress = pc
    }

    override fun onError(throwable: Throwable) {
        // The unwrapped throwable feeds both type checks and the conversion into a TalrerelError.
        val cleaned = ExceptionCleaner.unwrapThrowable(throwable)
        val error = ErrorConverter.convertError(cleaned, this)
        // The cast happens only after isAutomaticRetryError returned true. Once timeoutReached is
        // set, the error goes to the pause or login path below.
        if (AutomaticRetryException.isAutomaticRetryError(cleaned) && !(cleaned as AutomaticRetryException).timeoutReached) {
            // The service retries by itself: the countdown is shown while the download stays on.
            holder.message.text = error.message
            return
        }
        if (BadCredentialsException.isBadCredentialsError(cleaned)) {
            // The service has already wiped the credentials and the data: the user signs in again.
            setState(SplashScreenState.WAITING_CREDENTIALS)
        } else {
            AppPreferences.setDownloadMode(Optional.of(downloadMode))
            setState(SplashScreenState.PAUSED)
        }
        // Each non-retry error reaches the TalrerelError overload once the state is set.
        onError(error)
    }

    override fun onError(error: TalrerelError) {
        // One display state writes the message into this screen's error view. Any other is left to
        // the error's own handle().
        when (DisplayStateSwitchMap.`$EnumSwitchMapping$0`[error.displayState.ordinal]) {
            1 -> {
                holder.error.text = error.message
                holder.error.visibility = View.VISIBLE
            }
            else -> error.handle()
        }
    }

    /* -- User actions -- */

    private fun onLoginClicked() {
        // States the mapping sends to neither branch do nothing on a tap.
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$4`[state.ordinal]) {
            1 -> {
                // The login is trimmed but the password is not. An empty value in either field
                // stops here with the missing-credentials message.
                val login = holder.login.text.toString().trim()
                val password = holder.password.text.toString()
                if (login.isEmpty() || password.isEmpty()) {
                    holder.error.text = getString(R.string.splash_missing_credentials)
                    holder.error.visibility = View.VISIBLE
                    return
                }
                // Stored in preferences, so on a later start credentialsState finds
                // STORED_CREDENTIALS, unless default credentials are set in resources.
                AppPreferences.setCredentials(login, password)
                ApiClientProvider.getSession().setCredentials(login, password)
                askForDownload()
            }
            // Resume
            2, 3, 4 -> askForDownload()
        }
    }

    private fun onPauseClicked() {
        // The same button pauses or resumes. Pausing suspends the client and saves the mode; the
        // other branch goes back through askForDownload.
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$2`[state.ordinal]) {
            1 -> {
                client.setSuspended(this)
                AppPreferences.setDownloadMode(Optional.of(downloadMode))
                setState(SplashScreenState.PAUSED)
            }
            2 -> askForDownload()
        }
    }

    /** Declining the download on a mobile connection opens the app when its data is usable. */
    private fun onLaterClicked() {
        // setState labels this button "later" while waiting with usable data and "cancel" when the
        // data is not usable. One branch opens the app, the other finishes the activity.
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$7`[state.ordinal]) {
            1 -> {
                AppPreferences.setDownloadMode(Optional.absent())
                setState(SplashScreenState.FINISHED)
                openingManager.attach(this, AppOpeningManager.Origin.APP_START)
                openingManager.onCacheReady()
            }
            2 -> finish()
        }
    }

    /* -- Download -- */

    /** Starts the download at once on Wi-Fi, asks first on a mobile connection. */
    private fun askForDownload() {
        // Hidden before each attempt, so an earlier error does not stay on screen.
        holder.error.visibility = View.GONE
        // The connection type gives three branches: ask first (which state depends on isUsable),
        // start at once, or pause with the check-connection message.
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$10`[NetworkUtils.connectionType(this).ordinal]) {
            1 -> setState(
                if (isUsable()) SplashScreenState.WAITING_FOR_CONFIRMATION else SplashScreenState.WAITING_FOR_CONFIRMATION_NOT_USABLE,
            )
            2 -> startDownload()
            3 -> {
                setState(SplashScreenState.PAUSED)
                // The message is written after setState, so the state change does not replace it.
                holder.error.text = getString(R.string.check_connection_and_retry)
                holder.error.visibility = View.VISIBLE
            }
        }
    }

    /**
     * The state is set before the client is asked to download. No connection check is made here.
     */
    private fun startDownload() {
        setState(SplashScreenState.DOWNLOADING)
        client.startDownload(this, downloadMode)
    }

    /**
     * Usable means the REQUIRED data already downloaded has state OK. This decides whether
     * declining can open the app.
     */
    private fun isUsable(): Boolean =
        ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false) == NavigationState.OK

    /**
     * Default credentials from resources take precedence over stored ones. Each pair counts only
     * when both of its values are present.
     */
    private fun credentialsState(): SplashScreenState =
        if (getString(R.string.default_login).isNotEmpty() && getString(R.string.default_password).isNotEmpty()) {
            SplashScreenState.DEFAULT_CREDENTIALS
        } else if (AppPreferences.getLogin().isPresent && AppPreferences.getPassword().isPresent) {
            SplashScreenState.STORED_CREDENTIALS
        } else {
            SplashScreenState.WAITING_CREDENTIALS
        }

    private fun credentials(credentialsState: SplashScreenState): Pair<String, String> =
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$0`[credentialsState.ordinal]) {
            // get() relies on credentialsState having found both stored values. Every other state
            // receives the resource defaults.
            2 -> Pair(AppPreferences.getLogin().get(), AppPreferences.getPassword().get())
            else -> Pair(getString(R.string.default_login), getString(R.string.default_password))
        }

    /* -- Display -- */

    private fun setState(newState: SplashScreenState) {
        state = newState
        // The four switchable layouts are hidden first, then the new state's branch shows its own.
        // The error view is left unchanged except in one branch.
        holder.loginForm.visibility = View.GONE
        holder.progressLayout.visibility = View.GONE
        holder.confirmationLayout.visibility = View.GONE
        holder.pauseButton.visibility = View.GONE
        when (SplashScreenStateSwitchMap.`$EnumSwitchMapping$14`[newState.ordinal]) {
            // Default or stored credentials: the download is about to start
            1, 8 -> {
                holder.progressLayout.visibility = View.VISIBLE
                holder.message.text = getString(R.string.splash_connecting)
                holder.quantity.text = ""
            }
            2 -> {
                holder.progressLayout.visibility = View.VISIBLE
                holder.message.text = client.getMessage(this) ?: getString(R.string.loading_data)
                holder.quantity.text = client.getStatus(this).second ?: ""
                holder.progressBar.progress = client.getProgress(this)
                holder.error.visibility = View.GONE
                holder.pauseButton.visibility = View.VISIBLE
            }
            3 -> {
                holder.progressLayout.visibility = View.VISIBLE
                holder.message.text = getString(R.string.splash_paused)
                holder.quantity.text = ""
                holder.pauseButton.text = getString(R.string.splash_resume)
                holder.pauseButton.visibility = View.VISIBLE
            }
            4, 5 -> {
                holder.confirmationLayout.visibility = View.VISIBLE
                holder.confirmationText.text = getString(scopeText())
                holder.laterButton.text =
                    getString(if (newState == SplashScreenState.WAITING_FOR_CONFIRMATION) R.string.splash_later else android.R.string.cancel)
            }
            6 -> Unit
            7 -> {
                holder.progressLayout.visibility = View.VISIBLE
                holder.message.text = getString(R.string.download_complete)
                holder.quantity.text = ""
                holder.progressBar.progress = holder.progressBar.max
            }
            9 -> {
                holder.loginForm.visibility = View.VISIBLE
                holder.password.setText("")
            }
        }
        // The pause button text is decided after the branch, so for these two states it overrides
        // any text set above.
        if (newState == SplashScreenState.PAUSED || newState == SplashScreenState.DOWNLOADING) {
            holder.pauseButton.text = getString(if (newState == SplashScreenState.PAUSED) R.string.splash_resume else R.string.splash_pause)
        }
    }

    /** The question asked before a download on a mobile connection, by what it fetches. */
    private fun scopeText(): Int =
        when (SplashScreenDownloadScopeSwitchMap.`$EnumSwitchMapping$0`[downloadMode.downloadMode.ordinal]) {
            1 -> R.string.splash_confirm_download_all
            4 -> R.string.splash_confirm_download_photos
            else -> R.string.splash_confirm_download_required
        }

    companion object {
        /** Extra (after the package name): true to sign out first. */
        const val LOGOUT_MODE = "LOGOUT_MODE"

        /** Extra (after the package name): the name of the [SplashscreenDownloadMode] to run. */
        const val DOWNLOAD_MODE = "DOWNLOAD_MODE"

        /** Starts the splash screen over a new task, in the default download mode. */
        @JvmStatic
        fun start(activity: Activity) {
            // The caller is finished, and the new-task and clear-task flags leave the splash
            // screen alone in its task.
            activity.startActivity(newTaskIntent(activity))
            activity.finish()
        }

        /** Starts the splash screen over a new task to run the given download. */
        @JvmStatic
        fun start(activity: Activity, mode: SplashscreenDownloadMode) {
            // Same as startWithDownloadMode.
            startWithDownloadMode(activity, mode)
        }

        @JvmStatic
        fun startWithDownloadMode(activity: Activity, mode: SplashscreenDownloadMode) {
            val intent = newTaskIntent(activity)
            intent.putExtra(activity.packageName + DOWNLOAD_MODE, mode.name)
            activity.startActivity(intent)
            activity.finish()
        }

        private fun newTaskIntent(context: Context): Intent =
            Intent(context, SplashScreenActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    }
}
