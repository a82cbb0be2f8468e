/*
 * Runs the document part of a sync against a CatalogServer started from a folder of stub files.
 * The version is fetched and handed to DiffSync, the DOCUMENTS table is replaced with the server's
 * objects, and finishing the API stage leaves files to download. The file stage then downloads
 * them while a listener reports progress, and the download state then asks for post-processing.
 * The server's base URL is written to the default preferences with commit(), which writes
 * synchronously, before ApiClientProvider.initialize runs.
 */
package com.talrerel.osmose.core.api.download

import android.content.Context
import android.preference.PreferenceManager
import com.talrerel.osmose.android.TalrerelApplication
import com.talrerel.osmose.android.api.ApiClientProvider
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.datalayer.enums.DownloadMode
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.model.enums.api.APIEndpoint
import com.talrerel.osmose.stubs.server.CatalogServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DiffSyncTest {
    private lateinit var server: CatalogServer

    @Before
    fun start() {
        server = CatalogServer(File("stubs/catalog-server"), 0).start()
        val application = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString(ApiClientProvider.BASE_URL_KEY, server.baseUrl()).commit()
        ApiClientProvider.initialize(application)
        ApiClientProvider.getSession().setCredentials("demo.shop", "Oslo-2026-sample")
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = application
        })
        DiffSync.initialize(application)
    }

    @After
    fun stop() {
        Database.close()
        server.stop()
    }

    @Test
    fun fileStageFetchesTheDocumentsOfTheModeThenLeavesThePostProcessing() {
        // blockingGet waits for the service in DIRECT mode to be built.
        val service = ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT).blockingGet()
        val appId = TalrerelApplication.getApplicationIdValue()
        val sync = DiffSync.instance()
        // Each call takes its URL from the endpoint's basicCall, and both calls send the
        // application id.
        sync.onServerVersion(service.version(DiffSync.forEndpoint(APIEndpoint.VERSION).basicCall.url, true, appId).blockingFirst())
        sync.replaceAll(SyncTables.Table.DOCUMENTS, service.objects(DiffSync.forEndpoint(APIEndpoint.DOCUMENTS).basicCall.url, appId).blockingFirst())
        sync.finishApiStage()
        // After the API stage, only files remain to be done for the REQUIRED mode.
        assertEquals(NavigationState.FILES_TO_DOWNLOAD, ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false))

        var reported = 0L
        val files = DiffSync.filesToDownload(DownloadMode.REQUIRED, object : FileDownloadListener {
            override fun onFileDownloaded(currentSize: Long, totalSize: Long, apiCount: Int) {
                reported = currentSize
            }
        })
        // The download starts with 0 and files.first as its two arguments, and blockingAwait waits
        // until every file is fetched.
        files.second.start(0L, files.first).blockingAwait()

        // The listener's last currentSize equals files.first, so progress was reported up to the
        // full amount.
        assertEquals(files.first, reported)
        assertTrue(File(sync.documentsDirectory(), "models/sofa-oslo.obj").isFile)
        assertEquals(NavigationState.NEEDS_POST_PROCESS, ParametricModelProvider.instance().downloadState(DownloadMode.REQUIRED, false))
    }
}
