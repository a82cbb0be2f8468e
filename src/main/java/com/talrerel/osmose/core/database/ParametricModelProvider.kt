package com.talrerel.osmose.core.database

import com.talrerel.osmose.core.database.download.state.NavigationState
import com.talrerel.osmose.core.database.providers.cache.SqlCacheProvider
import com.talrerel.osmose.core.datalayer.enums.DownloadMode

/**
 * Tells what the cache database holds for a download mode.
 */
class ParametricModelProvider private constructor() {

    /**
     * Where a download stands: [NavigationState.EMPTY] until the API stage has stored the version,
     * then [NavigationState.FILES_TO_DOWNLOAD] while files the mode needs are neither downloaded
     * nor ignored, then [NavigationState.NEEDS_POST_PROCESS] until the post-processing has been
     * committed, then [NavigationState.OK]. With [apiOnly], only the API stage is looked at.
     */
    fun downloadState(mode: DownloadMode, apiOnly: Boolean): NavigationState {
        val db = Database.instance()?.cacheDb() ?: return NavigationState.EMPTY
        val hasVersion = db.rawQuery("SELECT 1 FROM version LIMIT 1", null).use { it.moveToFirst() }
        if (!hasVersion) return NavigationState.EMPTY
        if (apiOnly) return NavigationState.OK
        // Photos are left out of the modes that do not ask for them.
        val photos = if (mode == DownloadMode.ALL || mode == DownloadMode.REQUIRED_WITH_PHOTOS) "" else " AND (file_type IS NULL OR file_type != ?)"
        val args = if (photos.isEmpty()) arrayOf() else arrayOf(PHOTO_FILE_TYPE)
        val filesMissing = db.rawQuery("SELECT 1 FROM documents WHERE downloaded = 0 AND ignored = 0$photos LIMIT 1", args)
            .use { it.moveToFirst() }
        if (filesMissing) return NavigationState.FILES_TO_DOWNLOAD
        val postProcessed = db.rawQuery("SELECT post_processed FROM ${SqlCacheProvider.SYNC_STATE} LIMIT 1", null)
            .use { it.moveToFirst() && it.getInt(0) != 0 }
        return if (postProcessed) NavigationState.OK else NavigationState.NEEDS_POST_PROCESS
    }

    companion object {
        private const val PHOTO_FILE_TYPE = "photo"
        private val instance = ParametricModelProvider()

        @JvmStatic
        fun instance(): ParametricModelProvider = instance

        @JvmStatic
        fun get(): ParametricModelProvider = instance
    }
}
