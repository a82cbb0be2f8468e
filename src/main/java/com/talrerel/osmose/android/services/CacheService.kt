/*
 * Runs the offline data download as a bound Android service that an app drives through the binder
 * while the service advances through three stages itself. The API stage fetches DiffSync's
 * endpoints one by one as Rx tasks on the io scheduler, and each success on the main thread starts
 * the next endpoint. After the last endpoint comes the file stage, which checks free space, and
 * then post-processing, which reports to the server and commits the cache. Flags and Optionals
 * record the current stage so a later start can resume. Every stage failure goes to
 * handleDownloadError, which retries or reports it.
 */
package com.talrerel.osmose.android.services

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.RemoteException
import android.os.StatFs
import android.util.Log
import com.google.common.base.Optional
import com.talrerel.osmose.android.CacheServiceInterface
import com.talrerel.osmose.android.ICacheServiceCallback
import com.talrerel.osmose.android.activities.splashscreen.SplashScreenActivity.SplashscreenDownloadMode
import com.talrerel.osmose.android.api.ApiClientProvider
import com.talrerel.osmose.android.api.ObjectsApi
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.AppPreferences
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.api.download.ApiInfo
import com.talrerel.osmose.core.api.download.DiffSync
import com.talrerel.osmose.core.api.download.DownloadTask
import com.talrerel.osmose.core.controller.api.DownloadProgress
import com.talrerel.osmose.core.controller.api.DownloadProgress.DownloadStep
import com.talrerel.osmose.core.api.download.FileDownloadListener
import com.talrerel.osmose.core.controller.error.ErrorConverter as ErrorBuilder
import com.talrerel.osmose.core.controller.error.ErrorConverter.TalrerelError
import com.talrerel.osmose.core.controller.error.ErrorHandler
import com.talrerel.osmose.core.controller.exceptions.AutomaticRetryException
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException
import com.talrerel.osmose.core.controller.exceptions.ExceptionCleaner
import com.talrerel.osmose.core.controller.exceptions.HttpException
import com.talrerel.osmose.core.controller.exceptions.NotEnoughSpaceException
import com.talrerel.osmose.core.controller.exceptions.SessionExpiredException
import com.talrerel.osmose.core.controller.utils.FileDownloader
import com.talrerel.osmose.core.controller.utils.FileDownloader.DownloadJob
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.database.ApiRegistry
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.objects.server.Date
import com.talrerel.osmose.core.utils.functions.Callback
import io.reactivex.Completable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.math.BigDecimal

/** Service which handles the download and save of offline data */
class CacheService : Service(), ErrorHandler, FileDownloadListener {
    /** Binder linked to the service */
    private val binder =
        object : CacheServiceInterface.Stub() {
            // Only one callback is held, and a later call replaces the earlier one; every
            // progress, failure and finish push goes through it while it is non-null.
            override fun setCallback(callback: ICacheServiceCallback) {
                application = callback
            }

            // Once cleared, failures fall back to onError and progress is shown only in the
            // notification.
            override fun clearCallback() {
                application = null
            }

            // Removes any pending countdown retry and resets the ten-minute retry window first, so
            // each start made by the app gets a fresh window; valueOf throws
            // IllegalArgumentException for a name that is not a SplashscreenDownloadMode constant.
            override fun startDownload(downloadMode: String) {
                resetDownloadValues()
                this@CacheService.startDownload(
                    SplashscreenDownloadMode.valueOf(
                        downloadMode,
                    ),
                )
            }

            override fun isDownloading(): Boolean = this@CacheService.isDownloading

            override fun isPauseAuthorized(): Boolean = this@CacheService.isPauseAuthorized

            override fun isLoginOut(): Boolean = this@CacheService.isLoginOut

            override fun isAutomaticRetryAllowed() = this@CacheService.isAutomaticRetryAllowed

            override fun getLastDownloadQuantity(): Int = this@CacheService.lastDownloadQuantity

            override fun getLastProgress(): Int = this@CacheService.lastProgress

            // Empty when no mode is set, which is the case after any setDownloading(false).
            override fun getDownloadMode(): String = if (this@CacheService.downloadMode.isPresent) this@CacheService.downloadMode.get().name else ""

            override fun getLastDownloadQuantityString(): String? = this@CacheService.lastDownloadQuantityString

            override fun getLastDownloadMessage(): String? = this@CacheService.lastDownloadMessage

            override fun isDownloadRequired(downloadMode: String): Boolean {
                // A remembered endpoint means an API download was interrupted, so a download is
                // required whatever the stored navigation state says.
                if (lastApi.isPresent) {
                    return true
                }
                val navigationState = (ParametricModelProvider.instance()).downloadState(SplashscreenDownloadMode.valueOf(downloadMode).downloadMode, false)
                return (navigationState == NavigationState.FILES_TO_DOWNLOAD) || (navigationState == NavigationState.NEEDS_POST_PROCESS)
            }

            override fun stopDownload(force: Boolean) {
                this@CacheService.stopDownload(force)
            }

            override fun logout() {
                this@CacheService.logoutFromApp()
            }

            // Complete means idle with the REQUIRED data in state OK.
            override fun isComplete(): Boolean =
                !this@CacheService.isDownloading && ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false) == NavigationState.OK

            // True only while a download runs in a mode whose isUpdate flag is set.
            override fun isUpdating(): Boolean =
                this@CacheService.isDownloading && this@CacheService.downloadMode.isPresent && this@CacheService.downloadMode.get().isUpdate
        }

    /** Subscription helper */
    private val downloadSubscriptions = SubscriptionHelper()

    /** Subscription helper */
    private val otherSubscriptions = SubscriptionHelper()

    /** Handler which can delay messages */
    private val handler = Handler()

    /* Local variables */
    private var downloadMode: Optional<SplashscreenDownloadMode> = Optional.absent()

    /**
     * Endpoint being fetched or to resume from; it is cleared when the file or post-process stage
     * starts, so a non-absent value marks the API stage.
     */
    private var lastApi: Optional<APIEndpoint> = Optional.absent()

    /**
     * Time of the latest failure; startDownload uses it to discard a resume point older than an
     * hour, and a fresh API or file start clears it.
     */
    private var lastErrorTimestamp: Optional<Long> = Optional.absent()

    /**
     * Start of the ten-minute automatic retry window; it persists across retries and is cleared
     * only by resetDownloadValues.
     */
    private var firstErrorTimestamp: Optional<Long> = Optional.absent()

    /** Download notification */
    private var notification: DownloadNotifier? = null

    // Global variables
    /** Progress requester */
    private var application: ICacheServiceCallback? = null

    /** Returns true if a download is running */
    private var isDownloading: Boolean = false

    /** Returns true if a download from a specific API is running */
    private var isDownloadingFromAPI: Boolean = false

    /** Returns true if preparing download */
    private var isPreparingDownload: Boolean = false

    /** Returns true if posts process is running */
    private var isPostProcessing: Boolean = false

    /** Returns true if post process is running or was cancelled */
    private var wasPostProcessing: Boolean = false

    /** Last progress values sent to the application */
    private var lastProgress = 0

    /**
     * The last count passed by showLoadingState, returned by the binder so a newly bound app can
     * redraw its state.
     */
    private var lastDownloadQuantity = 0

    /**
     * Formatted "current / total" size text from onFileDownloaded, or empty in estimation mode.
     */
    private var lastDownloadQuantityString: String? = null

    /**
     * Last status text sent to the app, cleared by resetUIValues.
     */
    private var lastDownloadMessage: String? = null

    /** True while data is being loaded rather than files being downloaded */
    private var isPauseAuthorized: Boolean = false

    /** Count for successive errors */
    private var successiveErrorCount: Int = 0

    /**
     * True from logoutFromApp until onLogout finishes or fails.
     */
    private var isLoginOut = false

    override fun onCreate() {
        // Later code dereferences notification with !!, which relies on it being set here before
        // any binding.
        notification = DownloadNotifier(this)
        super.onCreate()
        Log.d("CacheService", "Service created")
    }

    /**
     * If the system kills the service, it restarts it and redelivers the last start intent.
     */
    override fun onStartCommand(
        intent: Intent,
        flags: Int,
        startId: Int,
    ): Int = START_REDELIVER_INTENT

    /**
     * Every client receives the same binder instance.
     */
    override fun onBind(intent: Intent): IBinder? = binder

    /* -- Memory management -- */

    override fun onTaskRemoved(rootIntent: Intent) {
        Log.d("CacheService", "Service task removed")
        // A full stop, which deletes the database and the credentials, happens only when a
        // download is running and the REQUIRED data is still EMPTY; otherwise the partial stop
        // keeps fetched data so a later start can resume.
        stopDownload(isDownloading && ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, true) == NavigationState.EMPTY)
        // Also cancels a running logout.
        otherSubscriptions.unsubscribe()
        super.onTaskRemoved(rootIntent)
    }

    override fun onDestroy() {
        Log.d("CacheService", "Service destroyed")
        // Same stop rule as onTaskRemoved.
        stopDownload(isDownloading && ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, true) == NavigationState.EMPTY)
        otherSubscriptions.unsubscribe()
        super.onDestroy()
    }

    /* --- Common methods --- */

    /**
     * @return when downloading from an API, true if a full download is set or the registry is
     * ready; otherwise true if post processing or downloading
     */
    private val isAutomaticRetryAllowed: Boolean
        get() {
            // In the API stage a retry needs either a pending full download or a ready registry;
            // in the other stages any running work allows it.
            if (isDownloadingFromAPI) {
                return AppPreferences.getBoolean(this, "FULL_DOWNLOAD") || ApiRegistry.instance().isReady()
            } else {
                return isPostProcessing || isDownloading
            }
        }

    /**
     * Handles the download error. <ul> <li>If an automatic retry is allowed, tries to load
     * the last API remaining or schedules a retry.</li> <li>Otherwise, deletes the endpoint cache
     * if downloading from an API and sends the error to the app.</li> <li>Resets values of every
     * current progress bar</li> </ul>
     */
    private fun handleDownloadError(throwable: Throwable) {
        // The timestamp is recorded before anything is reset so the one-hour and ten-minute rules
        // measure from this failure.
        val currentTimeMillis = System.currentTimeMillis()
        lastErrorTimestamp = Optional.of(currentTimeMillis)
        // Cancels the failed stage's Rx work first, so its callbacks cannot start another stage.
        downloadSubscriptions.unsubscribe()
        // Cancel pending file downloads
        FileDownloader.cancelAll()
        // Save the current download mode
        val downloadMode = downloadMode
        val cleaned = ExceptionCleaner.unwrapThrowable(throwable)
        val credentialsHaveExpired = BadCredentialsException.matches(cleaned)
        var wasDownloadingAPI = false
        // Read before the flags are reset below, because the getter depends on
        // isDownloadingFromAPI, isPostProcessing and isDownloading.
        val wasDownloading = isAutomaticRetryAllowed
        resetUIValues()
        val oldIsDownloading = isDownloading
        // This clears the downloadMode field, which is why the mode was copied into a local above.
        setDownloading(false)
        // When no retry is allowed, the resume point is forgotten; wasDownloadingAPI records
        // whether one existed.
        if (!wasDownloading) {
            wasDownloadingAPI = lastApi.isPresent
            this.lastApi = Optional.absent()
            wasPostProcessing = false
        }
        // Expired credentials delete the full database and reset the connected user.
        if (credentialsHaveExpired) {
            deleteApiCache(Optional.absent(), true)
        } else if (isDownloadingFromAPI) {
            // When lastApi was just cleared, this deletes the whole database but keeps the
            // credentials; otherwise it deletes only the failing endpoint's data.
            deleteApiCache(lastApi, false)
            // Reset the last API in case of get error to resume download
            if (wasDownloadingAPI) {
                // Example: no retry is allowed while an endpoint was in progress, so the database
                // was just wiped and the resume point restarts at the first endpoint.
                this.lastApi = Optional.of(DiffSync.endpointsOf(DiffSync.instance())[0])
            }
        }
        isDownloadingFromAPI = false
        isPostProcessing = false
        // A failure that arrives when no download was running, such as after a stop, ends here
        // without a retry or a message.
        if (oldIsDownloading) {
            // Counts failures since the last success or stop, and is zeroed below whenever the
            // immediate retry is skipped.
            successiveErrorCount++
            val mustRetry =
                !BadCredentialsException.matches(cleaned) &&
                    !NotEnoughSpaceException.matches(cleaned) &&
                    !SessionExpiredException.matches(cleaned) &&
                    !(cleaned.javaClass == HttpException::class.java && (cleaned as HttpException).code == 404)
            // Immediate retry happens only in the API stage, because the other stages clear
            // lastApi, and only for errors other than bad credentials, lack of space, an expired
            // session or a plain HttpException with code 404. Example: the fourth successive
            // failure has a count of 4, which exceeds 3, so it falls through to the countdown
            // path.
            if (wasDownloading && mustRetry && downloadMode.isPresent && this.lastApi.isPresent && successiveErrorCount <= 3) {
                startDownload(downloadMode.get())
                // The converted error is still handled, so the app shows it while the retry runs.
                ErrorConverter.convertError(cleaned, applicationContext).handle()
                Log.d("CacheService", "Retrying for : " + this.lastApi.get().name + " (retry no" + successiveErrorCount + ")")
                return
            }
            successiveErrorCount = 0
            if (wasDownloading) {
                if (!firstErrorTimestamp.isPresent) {
                    // Only the first failure of a window sets this, so later failures are measured
                    // against it.
                    firstErrorTimestamp = lastErrorTimestamp
                }
                if (mustRetry) {
                    // Countdown retries go on while under 600000 ms have passed since the window's
                    // first failure. Example: with the first failure at t, a failure at t+9 min
                    // schedules a retry, and one at t+11 min sends the timeout exception instead.
                    val hasTimeOut = firstErrorTimestamp.isPresent && currentTimeMillis - firstErrorTimestamp.get() < 600000L
                    if (hasTimeOut) {
                        scheduleRetry(downloadMode.get(), 0)
                        cleaned.printStackTrace()
                    } else {
                        sendErrorToApp(
                            AutomaticRetryException(
                                "Automatic retry timeout",
                                cleaned,
                            ).apply { timeoutReached = true },
                        )
                    }
                } else {
                    // Errors excluded from retry go straight to the app.
                    sendErrorToApp(cleaned)
                }
            } else {
                // Outside a retryable state the error is reported as it is.
                sendErrorToApp(cleaned)
            }
        }
    }

    /**
     * Counts down one step per second before restarting the download, notifying the app at each step
     */
    private fun scheduleRetry(
        downloadMode: SplashscreenDownloadMode,
        step: Int,
    ) {
        // Step 0 through 9 send countdown values 10 down to 1, one per second; at step 10 the app
        // is told the previous run finished and the download restarts, about ten seconds after the
        // failure.
        val countdownValue = 10 - step
        val logMessage =
            StringBuilder("Automatic retry for : ").apply {
                if (isDownloadingFromAPI && lastApi.isPresent) {
                    append(lastApi.get().name)
                } else if (isPostProcessing) {
                    append("Post process")
                } else {
                    append("File download²")
                }
            }.toString()

        if (countdownValue == 0) {
            // Posted rather than run inline, so resetDownloadValues can still remove it before it
            // runs.
            handler.post {
                Log.d("CacheService", logMessage)
                onDownloadFinished()
                startDownload(downloadMode)
            }
        } else {
            sendErrorToApp(
                AutomaticRetryException(
                    "Retrying error, step $step",
                ).apply { this.countdownValue = countdownValue },
            )
            // Each pending step is removed by resetDownloadValues, so stopDownload or a new start
            // from the app cancels the countdown.
            handler.postDelayed({ scheduleRetry(downloadMode, step + 1) }, 1000L)
        }
    }

    override fun onError(error: TalrerelError) {
        // Handles the error inside the service and marks the notification as failed.
        error.handle()
        notification!!.showFailed(this@CacheService)
    }

    private fun sendErrorToApp(throwable: Throwable) {
        if (application != null) {
            try {
                val bundle = Bundle()
                // The throwable travels to the app as a serializable Bundle entry.
                bundle.putSerializable("THROWABLE_KEY", throwable)
                application!!.onFailed(bundle)
                // On successful delivery the foreground notification is removed; on
                // RemoteException or with no app bound, onError handles the error locally instead.
                notification!!.stopForegroundCompat(this, true)
            } catch (e: RemoteException) {
                onError(ErrorConverter.convertError(throwable, this))
            }
        } else {
            onError(ErrorConverter.convertError(throwable, this))
        }
    }

    /**
     * Shows the loading data state in the application and in the notification.
     */
    private fun showLoadingState(
        wasDownloading: Boolean,
        apiCount: Int,
    ) {
        var apiCount = apiCount
        // Does nothing unless a download is running, so a late call after a stop leaves the UI
        // fields untouched.
        if (isDownloading) {
            val loadingDataString = getString(R.string.loading_data)
            // Loading data is the only phase in which pausing is allowed; onFileDownloaded turns
            // it off again.
            isPauseAuthorized = true
            lastDownloadMessage = loadingDataString
            if (application != null) {
                try {
                    application!!.onProgress(loadingDataString, apiCount)
                } catch (ignored: RemoteException) {
                }
            }
            // A fresh start shows the started notification and caches 0, although the app has
            // already received the given count.
            if (wasDownloading) {
                notification!!.showStarted(this, loadingDataString)
                apiCount = 0
            } else {
                notification!!.showProgress(this, loadingDataString, null, apiCount)
            }
            lastDownloadQuantity = apiCount
        }
    }

    /**
     * lastDownloadQuantity is deliberately left as it is.
     */
    private fun resetUIValues() {
        isPauseAuthorized = false
        lastDownloadMessage = null
        lastProgress = 0
        lastDownloadQuantityString = null
    }

    private fun startDownload(downloadMode: SplashscreenDownloadMode) {
        // Marks the download as running first, because showLoadingState and onFileDownloaded do
        // nothing otherwise.
        setDownloading(true)
        this.downloadMode = Optional.of(downloadMode)
        val navigationState =
            ParametricModelProvider.instance().downloadState(downloadMode.downloadMode, false)
        // A FORCE_UPDATE ignores stored progress unless the file stage had already been reached.
        val canResume = isPreparingDownload || downloadMode != SplashscreenDownloadMode.FORCE_UPDATE
        // Stored data only awaits post-processing, so the API and file stages are skipped.
        if (canResume && navigationState == NavigationState.NEEDS_POST_PROCESS) {
            wasPostProcessing = true
            lastApi = Optional.absent()
            prepareDownload(downloadMode)
        } else if (canResume && (navigationState == NavigationState.FILES_TO_DOWNLOAD || navigationState == NavigationState.OK)) {
            startFileDownload(downloadMode)
        } else {
            // Starts the API stage with the stored file size reset so the file stage measures from
            // scratch.
            AppPreferences.setDownloadSize(0L)
            showLoadingState(true, 0)
            isDownloadingFromAPI = true
            var clearCache = false
            // A resume point whose last failure is over 3600000 ms (one hour) old is discarded and
            // the whole database is deleted, keeping credentials. Example: failure at 10:00,
            // restart at 11:30 gives a full refetch from the first endpoint.
            if (lastApi.isPresent && lastErrorTimestamp.isPresent) {
                val elapsedTime = System.currentTimeMillis() - lastErrorTimestamp.get()
                if (elapsedTime > 3600000L) {
                    clearCache = true
                }
            }
            if (clearCache) {
                lastApi = Optional.absent()
                deleteApiCache(Optional.absent(), false)
            }
            // Cleared so the one-hour rule applies only to the failure before this start.
            lastErrorTimestamp = Optional.absent()
            prepareDownload(downloadMode)
        }
    }

    private fun prepareDownload(downloadMode: SplashscreenDownloadMode) {
        Date.clearCache()
        // Marks a resume, passed on to every endpoint of this run.
        val wasDownloadingWSJ = lastApi.isPresent || wasPostProcessing
        // Resumes at the remembered endpoint, or at the first of DiffSync's list; post-processing
        // needs no endpoint.
        val endpoint: APIEndpoint? =
            when {
                wasPostProcessing -> null
                lastApi.isPresent -> lastApi.get()
                else -> DiffSync.endpointsOf(DiffSync.instance())[0]
            }
        // The sizes are zero because no file stage is being measured.
        val progress = computeDownloadMode(0L, 0L)
        // The post-process subscription starts before the loading state is shown.
        if (wasPostProcessing) {
            startPostProcess(downloadMode)
            showLoadingState(false, progress)
            return
        }
        showLoadingState(false, progress)
        // The !! holds here because the null case returned above.
        refreshCache(downloadMode, DiffSync.apiInfoFor(endpoint!!), wasDownloadingWSJ)
    }

    private fun computeDownloadMode(
        downloadSize: Long?,
        savedSize: Long?,
    ): Int {
        // The stage is inferred from flags: isPreparingDownload false means the API stage, so a
        // remembered or first endpoint is set as next; otherwise post-processing, or the file
        // stage with its total and already fetched sizes.
        val step: DownloadStep =
            if (!isPreparingDownload) {
                DownloadStep.API.setNextEndpoint(this.lastApi.or(DiffSync.endpointsOf(DiffSync.instance()).first()))
                DownloadStep.API
            } else if (wasPostProcessing) {
                DownloadStep.POST_PROCESS
            } else {
                DownloadStep.DOCUMENTS.apply {
                    setSavedDocumentSize(downloadSize)
                    setAlreadyDownloadedDocuments(savedSize)
                }
            }
        // Overwrite is requested for updates, or when no full download is pending.
        val overwrite = downloadMode.get().isUpdate or !AppPreferences.getBoolean(this, "FULL_DOWNLOAD")
        return DiffSync.computeProgress(downloadMode.get().downloadMode, overwrite, step)
    }

    /**
     * Download a specific model
     *
     * @param apiInfo Param
     * @param wasDownloadingWSJ Whether the download is a retry or a resume.
     */
    private fun refreshCache(
        downloadMode: SplashscreenDownloadMode,
        apiInfo: ApiInfo,
        wasDownloadingWSJ: Boolean,
    ) {
        Log.d("CacheService", "Refreshing : " + apiInfo.name)
        // Saved before the task runs, so a failure or stop knows which endpoint to delete or
        // resume.
        this.lastApi = Optional.of(apiInfo.endpoint)
        // Back in the API stage, so computeDownloadMode reports API progress.
        isPreparingDownload = false
        // Kept in downloadSubscriptions, which stopDownload and handleDownloadError unsubscribe.
        downloadSubscriptions.set(
            apiInfo.endpoint,
        ) { onPrepareDownload(apiInfo, wasDownloadingWSJ, downloadMode) }
    }

    private fun startPostProcess(downloadMode: SplashscreenDownloadMode) {
        // Both flags are set: isPostProcessing clears on success or error, while wasPostProcessing
        // survives an error so the next start resumes here.
        isPostProcessing = true
        wasPostProcessing = true
        Log.d("CacheService", "Starting post process...")
        downloadSubscriptions.set("PostProcessingDB") { this.onPostProcess(downloadMode) }
    }

    private fun startFileDownload(downloadMode: SplashscreenDownloadMode) {
        // Clearing lastApi marks the API stage as done, so isDownloadRequired and the immediate
        // retry ignore it from now on.
        this.lastApi = Optional.absent()
        lastErrorTimestamp = Optional.absent()
        // From here, computeDownloadMode reports file or post-process progress instead of API
        // progress.
        isPreparingDownload = true
        (Model.files()).clearFileCache()
        val filesPendingDownload = DiffSync.filesToDownload(downloadMode.downloadMode, this)
        val downloadSize: Long = filesPendingDownload.first
        // Fails through handleDownloadError, where lack of space is never retried.
        if (!hasEnoughAvailableSpace(downloadSize)) {
            handleDownloadError(NotEnoughSpaceException("Needed $downloadSize bytes"))
            return
        }
        // The reference size stored in AppPreferences survives restarts, so progress is measured
        // against the stage's original total.
        val maxSize = downloadSize.coerceAtLeast(AppPreferences.getDownloadSize())
        val progress = computeDownloadMode(maxSize, (maxSize - downloadSize).coerceAtLeast(0L))
        // This is the amount already fetched. Example: stored 52,428,800, pending 20,971,520 gives
        // 31,457,280 bytes done; a fresh stage with stored 0 gives 0.
        val remaining = (maxSize - filesPendingDownload.first).coerceAtLeast(0L)
        // Nothing fetched yet, so the current pending size becomes the stage's new reference.
        if (remaining <= 0L) {
            AppPreferences.setDownloadSize(maxSize)
            FileDownloader.pendingDownloads().clear()
        }
        if (maxSize > 0L && !DownloadProgress.isEstimationMode()) {
            // Reports the starting point right away, before any file callback arrives.
            onFileDownloaded(remaining, maxSize, progress)
        }
        downloadSubscriptions.set(CacheServiceSubscriptions.FILES) { this.onFileDownloads(filesPendingDownload) }
    }

    /**
     * @return true if [neededSpace] <= the available cache space
     */
    private fun hasEnoughAvailableSpace(neededSpace: Long): Boolean {
        // Measures the free space on the filesystem holding the cache directory.
        val fs = StatFs(Model.files().directoryFor(DirectoryType.CACHE))

        // The long getters need API 18; the int values below are widened before multiplying so
        // large volumes do not overflow int.
        val availableSpace =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                fs.blockSizeLong * fs.availableBlocksLong
            } else {
                fs.blockSize.toLong() * fs.availableBlocks.toLong()
            }

        return availableSpace >= neededSpace
    }

    /* -- Download managing -- */

    /**
     * Stops the download
     *
     * @param isFullStop Whether we need to forget last API or not
     */
    private fun stopDownload(isFullStop: Boolean) {
        // Clears the running flag and the mode first, so progress callbacks arriving during
        // teardown are ignored.
        setDownloading(false)
        downloadSubscriptions.unsubscribe()
        // Removes any pending countdown retry.
        resetDownloadValues()
        FileDownloader.cancelAll()
        successiveErrorCount = 0
        if (isFullStop) {
            lastApi = Optional.absent()
            wasPostProcessing = false
        } else if (isDownloadingFromAPI && lastApi.isPresent) {
            // On a partial stop, only the API that was being downloaded is deleted (an update keeps
            // its rows, see DiffSync.deleteCache), so a resume fetches it again.
            deleteApiCache(lastApi, true)
        }
        // false keeps the notification visible while leaving foreground.
        notification!!.stopForegroundCompat(this, false)
        resetUIValues()
        if (isFullStop) {
            // A full stop wipes the database and resets the connected user last, after the UI is
            // reset.
            deleteApiCache(Optional.absent(), true)
        }
    }

    private fun resetDownloadValues() {
        // A null token removes every posted callback, which includes the countdown retries.
        handler.removeCallbacksAndMessages(null)
        firstErrorTimestamp = Optional.absent()
    }

    /* -- Setter -- */

    private fun setDownloading(isDownloading: Boolean) {
        this.isDownloading = isDownloading
        // The mode exists only while a download runs.
        if (!isDownloading) {
            downloadMode = Optional.absent()
        }
    }

    /**
     * Deletes the cache of the given API.
     *
     * @param api API to delete, or absent to delete the full database
     * @param keepApi Whether the connected user is reset when the full database is deleted
     */
    private fun deleteApiCache(
        api: Optional<APIEndpoint>,
        keepApi: Boolean,
    ) {
        // Any deletion sends the next progress computation back to the API stage.
        isPreparingDownload = false
        Log.d(
            "CacheService",
            if (api.isPresent) {
                "Delete current api (" + api.get().name + ")"
            } else {
                "Deleting full database"
            },
        )
        if (!api.isPresent) {
            // A full wipe marks that a full download is pending, which affects
            // isAutomaticRetryAllowed and the overwrite flag in computeDownloadMode.
            AppPreferences.setBoolean(this@CacheService, "FULL_DOWNLOAD", true)
        }
        val offlineDataHandler: Callback<Any> =
            object : Callback<Any> {
                override fun call(error: Any) {
                    // The error arrives as Any and is cast to Throwable before being converted.
                    val throwable = error as Throwable
                    onError(ErrorBuilder.from(throwable).error)
                }
            }
        DiffSync.deleteCache(api, offlineDataHandler)
        // Credentials are reset only together with a full wipe.
        if (!api.isPresent && keepApi) {
            Log.d("CacheService", "Reseting connected user")
            AppPreferences.clearCredentials()
            AppPreferences.setSession(Optional.absent())
            ApiClientProvider.getSession().clear()
        }
    }

    /* -- Application connection -- */

    private fun onDownloadFinished() {
        // With no app bound, the finish goes unreported apart from the notification.
        if (application != null) {
            try {
                application!!.onDownloadFinished()
            } catch (e: RemoteException) {
                ErrorBuilder.from(e).error.handle()
            }
        }
    }

    /**
     * Cancels the automatic session resume feature.
     */
    private fun cancelAutomaticResume() {
        // Reset variables
        setDownloading(false)
        // Clears every stage flag and the stored file size, so a later start begins from the
        // navigation state alone.
        isDownloadingFromAPI = false
        isPostProcessing = false
        wasPostProcessing = false
        resetUIValues()
        AppPreferences.setDownloadSize(0L)
        AppPreferences.setSession(Optional.absent())

        var preventNotification = false
        // If the application is bound
        if (application != null) {
            try {
                // If the bound app accepts onResume, the notification is removed; otherwise it
                // shows as complete.
                application!!.onResume()
                preventNotification = true
            } catch (ignored: RemoteException) {
            }
        }

        if (preventNotification) {
            notification!!.stopForegroundCompat(this, true)
        } else {
            notification!!.showComplete(this)
        }
    }

    private fun logoutFromApp() {
        val logoutStartTime = System.currentTimeMillis()
        // Stays true until onLogout ends, so the app can tell a logout is in progress.
        isLoginOut = true
        // Kept in otherSubscriptions, so a stop of the download does not cancel the logout.
        otherSubscriptions.set(
            CacheServiceSubscriptions.LOGOUT,
        ) {
            onLogout(
                logoutStartTime,
            )
        }
    }

    /**
     * Downloads one endpoint, then goes on with the next one, or with the files after the last.
     */
    private fun onPrepareDownload(
        apiInfo: ApiInfo,
        wasDownloadingWSJ: Boolean,
        downloadMode: SplashscreenDownloadMode,
    ): Disposable =
        DownloadTask(this, apiInfo)
            .run()
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The next endpoint is looked up in the current list; if the endpoint is missing,
                // indexOf gives -1, so the stage restarts at index 0.
                val endpoints = DiffSync.endpointsOf(DiffSync.instance())
                val index = endpoints.indexOf(apiInfo.endpoint)
                if (index + 1 < endpoints.size) {
                    // Saved before progress is computed, so the progress reflects the next
                    // endpoint.
                    lastApi = Optional.of(endpoints[index + 1])
                    showLoadingState(false, computeDownloadMode(0L, 0L))
                    refreshCache(downloadMode, DiffSync.apiInfoFor(endpoints[index + 1]), wasDownloadingWSJ)
                } else {
                    // After the last endpoint, the stage moves to the files.
                    isDownloadingFromAPI = false
                    startFileDownload(downloadMode)
                }
            }, { handleDownloadError(it) })

    /**
     * Downloads the pending files, measured against the reference size of this file stage, then
     * starts the post-processing.
     */
    private fun onFileDownloads(filesPendingDownload: Pair<Long, DownloadJob>): Disposable {
        // Requires that a download is running, since get throws on an absent mode.
        val downloadMode = this.downloadMode.get()
        val pendingSize = filesPendingDownload.first
        // Same reference size rule as startFileDownload, so the job starts at the already fetched
        // offset. Example: stored 100 MB, pending 40 MB gives a start at 60 MB of 100 MB.
        val maxSize = pendingSize.coerceAtLeast(AppPreferences.getDownloadSize())
        return filesPendingDownload.second
            .start((maxSize - pendingSize).coerceAtLeast(0L), maxSize)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The reference size is cleared once all files are fetched, so the next file stage
                // starts fresh.
                AppPreferences.setDownloadSize(0L)
                startPostProcess(downloadMode)
            }, { handleDownloadError(it) })
    }

    /**
     * Reports the finished download to the server (a refused report fails the download), then
     * commits the post-processing and tells the app.
     */
    private fun onPostProcess(downloadMode: SplashscreenDownloadMode): Disposable {
        showLoadingState(false, computeDownloadMode(0L, 0L))
        // The commit runs only after the server accepts the report, both on the io scheduler;
        // either failure goes through handleDownloadError.
        return ObjectsApi.downloadComplete()
            .andThen(Completable.fromAction { ApiRegistry.cacheProvider.commit() })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                Log.d("CacheService", "Download complete (" + downloadMode.name + ")")
                isPostProcessing = false
                wasPostProcessing = false
                isPreparingDownload = false
                successiveErrorCount = 0
                // Recorded only on a full success.
                AppPreferences.setLastCacheUpdate(java.util.Date())
                setDownloading(false)
                resetUIValues()
                notification!!.showComplete(this)
                onDownloadFinished()
            }, { handleDownloadError(it) })
    }

    /**
     * Stops any download and deletes the database, the credentials and the session.
     */
    private fun onLogout(logoutStartTime: Long): Disposable =
        Completable
            .fromAction { stopDownload(true) }
            .subscribeOn(AndroidSchedulers.mainThread())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                // The stop runs on the main thread, like the other state changes, and isLoginOut
                // is cleared on success and on failure.
                isLoginOut = false
                Log.d("CacheService", "Logged out in " + (System.currentTimeMillis() - logoutStartTime) + " ms")
            }, {
                isLoginOut = false
                onError(ErrorConverter.convertError(it, this))
            })

    /**
     * Keys under which subscriptions are stored in the helpers.
     */
    private enum class CacheServiceSubscriptions {
        FILES,
        JSONS,
        LOGOUT,
        VERSION,
    }

    companion object {}

    override fun onFileDownloaded(
        currentSize: Long,
        totalSize: Long,
        apiCount: Int,
    ) {
        // Only while downloading
        if (!isDownloading) {
            return
        }
        // In estimation mode the status reads as loading data with no size text.
        val isEstimationMode = DownloadProgress.isEstimationMode()
        val loadingDataString = getString(if (isEstimationMode) R.string.loading_data else R.string.downloading)
        val progressString: String =
            if (isEstimationMode) {
                ""
            } else {
                val unit = getString(R.string.megabyte)
                // Bytes are turned into MiB with one half-up decimal. Example: 1,572,864 bytes
                // gives "1.5", and 10,000,000 gives "9.5".
                val downloadQuantityString =
                    BigDecimal(totalSize.toDouble() / (1024 * 1024))
                        .setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toPlainString()
                val currentString =
                    BigDecimal(currentSize.toDouble() / (1024 * 1024))
                        .setScale(1, BigDecimal.ROUND_HALF_UP)
                        .toPlainString()
                val builder = StringBuilder(10)
                builder
                    .append(currentString)
                    .append(" ")
                    .append(unit)
                    .append(" / ")
                    .append(
                        downloadQuantityString,
                    ).append(" ")
                    .append(unit)
                builder.toString()
            }

        // Save values and notify application
        isPauseAuthorized = false
        lastDownloadMessage = loadingDataString
        // The percentage-like count is cached for getLastProgress.
        this.lastProgress = apiCount
        lastDownloadQuantityString = progressString
        // Pausing is turned off above because files are downloading; the app gets the status text,
        // the size text and the count.
        if (application != null) {
            try {
                application!!.onFileProgress(loadingDataString, lastDownloadQuantityString, apiCount)
            } catch (ignored: RemoteException) {
            }
        }
        // Update notification
        notification!!.showProgress(this@CacheService, loadingDataString, lastDownloadQuantityString, apiCount)
    }
}
