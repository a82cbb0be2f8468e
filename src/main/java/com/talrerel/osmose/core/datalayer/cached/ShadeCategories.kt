package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.objects.server.ShadeCategory

/** The shade categories of the downloaded catalogue, each with its parents. */
object ShadeCategories {

    /** Every shade category, in the order of their ids; none while the cache is not open. */
    fun categories(): List<ShadeCategory> {
        val db = Database.instance()?.cacheDb() ?: return emptyList()
        val rows = LinkedHashMap<Long, Pair<String, Long?>>()
        db.rawQuery("SELECT _id, name, parent_id FROM shade_categories ORDER BY _id", null).use { cursor ->
            while (cursor.moveToNext()) {
                rows[cursor.getLong(0)] = cursor.getString(1) to (if (cursor.isNull(2)) null else cursor.getLong(2))
            }
        }
        val built = HashMap<Long, ShadeCategory>()
        fun build(id: Long): ShadeCategory? {
            built[id]?.let { return it }
            val (name, parentId) = rows[id] ?: return null
            // A parent id naming the category itself or missing leaves it without parent.
            val parent = parentId?.takeIf { it != id }?.let { build(it) }
            return ShadeCategory(id, name, parent, null).also { built[id] = it }
        }
        return rows.keys.mapNotNull { build(it) }
    }
}
