package com.talrerel.osmose.core.datalayer.cached

import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.model.objects.server.Comment

/** The reviews (comments) of the furnitures, in the downloaded catalogue. */
object CommentData {

    /** The reviews of the furniture [furnitureId], newest first; none without a catalogue. */
    fun forFurniture(furnitureId: Long): List<Comment> {
        val db = Database.instance()?.cacheDb() ?: return emptyList()
        return db.rawQuery(
            "SELECT _id, commentable_id, author, content, rating FROM comments" +
                " WHERE commentable_type = ? AND commentable_id = ? ORDER BY _id DESC",
            arrayOf(FURNITURE_TYPE, furnitureId.toString())
        ).use {
            val comments = ArrayList<Comment>()
            while (it.moveToNext()) {
                comments.add(Comment(it.getLong(0), it.getLong(1), it.getString(2) ?: "", it.getString(3) ?: "", it.getFloat(4)))
            }
            comments
        }
    }

    /** The commentable_type of the reviews of a furniture. */
    private const val FURNITURE_TYPE = "furniture"
}
