package com.talrerel.osmose.core.datalayer.cached

import android.database.sqlite.SQLiteDatabase
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.interfaces.Modifiable
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.AssemblyLocation
import com.talrerel.osmose.core.model.objects.server.Catalog
import com.talrerel.osmose.core.model.objects.server.ModifiableItem
import com.talrerel.osmose.core.model.objects.server.Structure
import com.talrerel.osmose.core.model.objects.server.Zone

/**
 * What parts are built of in the cached catalogue: the zones of the structures (table zone_links,
 * the targets shades go on), the assembly locations on the structures and accessories (table
 * assembly_locations, the targets accessories go on) and the assembly locations each accessory fits
 * (table assembly_location_links).
 */
class ConstructionData internal constructor() {

    /**
     * Gives each structure its zones as SHADES targets, and each structure and accessory its
     * assembly locations as ACCESSORIES targets.
     */
    fun fill(parts: Collection<ModifiableItem>, associatedCatalog: Catalog) {
        val db = Database.instance()?.cacheDb() ?: return
        val structures = parts.filterIsInstance<Structure>().groupBy { it.id() }
        addLocations(db, STRUCTURE_LOCATION, structures)
        addLocations(db, ACCESSORY_LOCATION, parts.filterIsInstance<Accessory>().groupBy { it.id() })
        for (ids in structures.keys.chunked(500)) {
            db.rawQuery(
                "SELECT l.structure_id, z._id, z.name, z.reference FROM zone_links l JOIN zones z ON z._id = l.zone_id" +
                    " WHERE l.structure_id IN (${ids.joinToString(",") { "?" }}) ORDER BY l._id",
                ids.map { it.toString() }.toTypedArray()
            ).use {
                while (it.moveToNext()) {
                    // The zone's reference names the materials of the 3D model it covers.
                    val zone = Zone(it.getLong(1), it.getString(2) ?: "",
                        Zone.materialIdsFromString(it.getString(3) ?: ""), false)
                    structures[it.getLong(0)]?.forEach { structure -> structure.addTarget(Modifiable.ModifiableType.SHADES, zone) }
                }
            }
        }
    }

    /** Adds to each part the assembly locations on it (location_type [locationType], modelable_id its id). */
    private fun addLocations(db: SQLiteDatabase, locationType: String, parts: Map<Long, List<ModifiableItem>>) {
        for (ids in parts.keys.chunked(500)) {
            db.rawQuery(
                "SELECT modelable_id, _id, name, internal_id, IFNULL(auto_apply, 0) FROM assembly_locations" +
                    " WHERE location_type = ? AND modelable_id IN (${ids.joinToString(",") { "?" }}) ORDER BY _id",
                (listOf(locationType) + ids.map { it.toString() }).toTypedArray()
            ).use {
                while (it.moveToNext()) {
                    val location = AssemblyLocation(it.getLong(1), it.getString(2) ?: "", it.getString(3), it.getInt(4) != 0)
                    parts[it.getLong(0)]?.forEach { part -> part.addTarget(Modifiable.ModifiableType.ACCESSORIES, location) }
                }
            }
        }
    }

    /** Gives each accessory the ids of the assembly locations it fits. */
    fun link(accessories: Collection<Accessory>) {
        val db = Database.instance()?.cacheDb() ?: return
        val byId = accessories.groupBy { it.id() }
        for (ids in byId.keys.chunked(500)) {
            val locations = HashMap<Long, MutableList<Long>>()
            db.rawQuery(
                "SELECT accessory_id, location_id FROM assembly_location_links WHERE accessory_id IN" +
                    " (${ids.joinToString(",") { "?" }})",
                ids.map { it.toString() }.toTypedArray()
            ).use {
                while (it.moveToNext()) locations.getOrPut(it.getLong(0)) { ArrayList() }.add(it.getLong(1))
            }
            for ((id, list) in locations) byId[id]?.forEach { accessory -> accessory.setCompatibleLocationIds(list) }
        }
    }

    private companion object {
        /** location_type of the locations on a structure and on an accessory. */
        const val STRUCTURE_LOCATION = "structure"
        const val ACCESSORY_LOCATION = "accessory"
    }
}
