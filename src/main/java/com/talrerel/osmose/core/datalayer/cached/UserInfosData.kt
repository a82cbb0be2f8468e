package com.talrerel.osmose.core.datalayer.cached

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.server.UserInfo
import com.talrerel.osmose.core.utils.ObjectUtils

class UserInfosData(instance: DataLayer) :
    BaseDataLayer(instance) {

    /**
     * Absent means not read yet. While no user row exists, every lookup queries the provider
     * again.
     */
    private var cachedUserInfo: Optional<UserInfo> = Optional.absent()

    /**
     * Fetches user infos.
     *
     * @return The fetched user
     */
    private fun fetchUserInfo(): Optional<UserInfo> = with(instance.dataProvider.cached().userInfoProvider().result()) {
        // The cursor is closed on both the empty and the filled path.
        try {
            if (!moveToNext()) {
                return Optional.absent()
            }
            return Optional.of(
                UserInfo(
                    asLongOrZero(0).toString(),
                    asStringOrNull(1),
                    asStringOrEmpty(2)
                )
            )
        } finally {
            close()
        }
    }

    /**
     * Sets the user-info cache.
     *
     * @param userInfo
     * The user to cache.
     */
    fun setUserInfo(userInfo: Optional<UserInfo>) {
        // Setting an equal value returns here, so the controller is notified only on an actual
        // change.
        if (ObjectUtils.equal(cachedUserInfo, userInfo)) {
            return
        }
        cachedUserInfo = userInfo
        Model.controller().onUserIdChanged(
            if (cachedUserInfo.isPresent)
                Optional.of(cachedUserInfo.get().userId) else Optional.absent()
        )
    }

    /**
     * Invalidates the user info cache.
     */
    override fun invalidate() {
        super.invalidate()
        // Clearing the cache tells the controller the id is gone if one was cached. The next
        // lookup re-reads from the provider.
        setUserInfo(Optional.absent())
    }

    /**
     * Looks in the cache for the user ID.
     *
     * @return The user ID as a string.
     */
    fun userId(): Optional<String> {
        ensureUserInfoIsUpToDate()
        return if (cachedUserInfo.isPresent) Optional.of(
            cachedUserInfo.get().userId
        ) else Optional.absent()
    }

    /**
     * Looks in the cache for the user language
     *
     * @return The user language code as a string, `Optional.absent()`
     * if it has never been read.
     */
    fun userLanguage(): Optional<String> {
        ensureUserInfoIsUpToDate()
        return if (cachedUserInfo.isPresent) Optional.of(
            cachedUserInfo.get().languageCode
        ) else Optional.absent()
    }

    /**
     * Ensures the user-infos are indeed in their latest state.
     */
    private fun ensureUserInfoIsUpToDate() {
        // A cached value is never re-read. Only an absent one triggers a fetch.
        if (!cachedUserInfo.isPresent) {
            setUserInfo(fetchUserInfo())
        }
    }

    companion object {

        /**
         * The string to use when auto-logging, or `null` if none or blank.
         */
        val rawAppAutolog: String?
            get() = Model.instance().text(Strings.AUTOLOG)?.takeIf { it.isNotBlank() }
    }
}
