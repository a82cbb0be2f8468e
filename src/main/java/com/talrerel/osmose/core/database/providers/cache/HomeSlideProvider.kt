package com.talrerel.osmose.core.database.providers.cache

import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.model.objects.server.HomePageShortcut
import com.talrerel.osmose.core.model.objects.server.Homepage
import com.talrerel.osmose.core.model.objects.server.Photo
import com.talrerel.osmose.core.model.objects.server.PhotoPointOfInformation
import com.talrerel.osmose.core.model.objects.server.Trend
import io.reactivex.Flowable
import io.reactivex.schedulers.Schedulers
import org.json.JSONArray

/**
 * The slides of the home screen, read from the cache: the trends and the home pages of the current
 * catalog (those bound to no catalog too), in their order, each with the points of information on
 * its photo; home pages with their shortcuts.
 */
class HomeSlideProvider(private val db: () -> SQLiteDatabase) {

    /** The trends, read off the caller's thread. */
    fun trends(): Flowable<Trend> = Flowable.defer {
        Flowable.fromIterable(slides("trends", "trend_id") { id, title, photo, pois -> Trend(id, title, photo, pois) })
    }.subscribeOn(Schedulers.io())

    /** The home pages, read off the caller's thread. */
    fun homepages(): Flowable<Homepage> = Flowable.defer {
        Flowable.fromIterable(slides("homepages", "homepage_id") { id, title, photo, pois ->
            Homepage(id, title, photo, pois, shortcuts(id))
        })
    }.subscribeOn(Schedulers.io())

    /** The shortcuts of a home page, stored as a JSON list of {type, target_id, target_reference}. */
    private fun shortcuts(homepageId: Long): List<HomePageShortcut> {
        val json = db().rawQuery("SELECT shortcuts FROM homepages WHERE _id = ?", arrayOf(homepageId.toString()))
            .use { if (it.moveToFirst() && !it.isNull(0)) it.getString(0) else null } ?: return emptyList()
        val array = JSONArray(json)
        return (0 until array.length()).map {
            val shortcut = array.getJSONObject(it)
            HomePageShortcut(
                HomePageShortcut.ShortcutType.valueOf(shortcut.getString("type")),
                shortcut.optLong("target_id", -1L),
                shortcut.optString("target_reference", "")
            )
        }
    }

    private fun <T> slides(
        table: String,
        poiColumn: String,
        build: (Long, String, Photo?, List<PhotoPointOfInformation>) -> T
    ): List<T> {
        val catalogId = DataLayer.catalogs().current(false)?.id() ?: -1L
        return db().rawQuery(
            "SELECT _id, title, url, position FROM $table WHERE catalog_id IS NULL OR catalog_id = ? ORDER BY position, _id",
            arrayOf(catalogId.toString())
        ).use {
            val slides = ArrayList<T>(it.count)
            while (it.moveToNext()) {
                val id = it.getLong(0)
                val title = if (it.isNull(1)) "" else it.getString(1)
                val photo = if (it.isNull(2)) null else Photo(id, it.getString(2), it.getString(2), title, it.getLong(3))
                slides.add(build(id, title, photo, pois(poiColumn, id)))
            }
            slides
        }
    }

    private fun pois(slideColumn: String, slideId: Long): List<PhotoPointOfInformation> = db().rawQuery(
        "SELECT _id, furniture_id, x, y FROM photo_point_of_informations WHERE $slideColumn = ? ORDER BY _id",
        arrayOf(slideId.toString())
    ).use {
        val pois = ArrayList<PhotoPointOfInformation>(it.count)
        while (it.moveToNext()) {
            pois.add(PhotoPointOfInformation(it.getInt(0), it.getLong(1), it.getInt(2), it.getInt(3)))
        }
        pois
    }
}
