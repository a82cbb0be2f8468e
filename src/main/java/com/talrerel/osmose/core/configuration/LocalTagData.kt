/*
 * Reads and writes the links between taggable objects and local tags through the local tag
 * provider. Each query returns a cursor-like result, and every method closes it when finished. One
 * shared row reader turns each row into a pair of taggable id and tag. fetchTags wraps a query in
 * an RxJava Single on the computation scheduler. getTags either returns the tags or attaches them
 * to the given taggables, and updateTags uses getTags to compare the stored links with a
 * taggable's current tags.
 */
package com.talrerel.osmose.core.configuration

import com.talrerel.osmose.core.database.DataManager as OsmoseApp
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.core.datalayer.BaseDataLayer
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.datalayer.providers.local.LocalTagProvider
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.tools.Pair
import io.reactivex.Single
import io.reactivex.schedulers.Schedulers

class LocalTagData(instance: DataLayer) : BaseDataLayer(instance) {
    fun fetchTags(taggableType: Taggable.TaggableType): Single<List<LocalTag>> {
        // Rows are read until the result ends or the subscriber disposes; nothing is emitted after
        // disposal, and any exception while reading becomes onError.
        return Single.create<List<LocalTag>> { subscriber ->
            val result =
                dataLayer.dataResultFor(
                    Optional.absent<LocalTag>(),
                    Optional.of(taggableType),
                    listOf(),
                )
            val tags = Lists.newArrayList<LocalTag>()
            try {
                while (!subscriber.isDisposed && result.moveToNext()) {
                    tags.add(extractTag(result).second)
                }
                if (!subscriber.isDisposed) {
                    subscriber.onSuccess(tags)
                }
            } catch (e: Exception) {
                subscriber.onError(e)
            } finally {
                result.close()
            }
        }.subscribeOn(Schedulers.computation())
    }

    fun updateTags(taggable: Taggable<LocalTag>) {
        // The stored links are read first because both the delete step and the link step below
        // compare against them.
        OsmoseApp.instance.execute {
            val previousTags = DataLayer.localTagData.getTags(
                Lists.newArrayList(taggable),
                LocalTagData.TagRequestMode.GET
            )!!

            // Delete tags
            val tagsToDelete = Lists.newArrayList<Long>()
            for (previousTag in previousTags) {
                // Membership uses LocalTag equality, so a tag still on the taggable keeps its
                // link.
                if (!taggable.tags().contains(previousTag)) {
                    tagsToDelete.add(previousTag.id())
                }
            }
            dataLayer.deleteTags(taggable.taggableType(), taggable.taggableId(), tagsToDelete)

            // Create new tags
            val tagTaggableTuples = Lists.newArrayList<Pair<Taggable<*>, Long>>()
            for (tag in taggable.tags()) {
                if (previousTags.contains(tag)) {
                    continue
                }
                // A negative id marks a tag that is not stored yet, and createOrFindTag sets its
                // id before the pair below reads it.
                if (tag.id() <= -1) {
                    createOrFindTag(tag)
                }
                tagTaggableTuples.add(Pair(taggable, tag.id()))
            }
            dataLayer.linkTagsToTaggables(tagTaggableTuples)
        }
    }

    /**
     * In FILL mode each tag is added to its taggable's own tag collection and null is returned; in
     * GET mode all tags go into one list. Empty input gives null or an empty list, depending on
     * the mode.
     */
    fun getTags(taggables: List<Taggable<LocalTag>>, mode: TagRequestMode): List<LocalTag>? {
        val fill = mode == TagRequestMode.FILL
        if (taggables.isEmpty()) {
            return if (fill) null else Lists.newArrayList()
        }
        val tags = if (fill) null else ArrayList<LocalTag>()
        // The keys become the query's taggable-id filter; if two taggables share an id, only the
        // later one receives tags.
        var taggablesInOrder = Maps.newHashMapWithExpectedSize<Long, Taggable<LocalTag>>(
            taggables.size
        )
        for (taggable in taggables) {
            taggablesInOrder.put(taggable.taggableId(), taggable)
        }
        // Every taggable is queried with the first one's type, so they must all share that type.
        val result =
            dataLayer.dataResultFor(
                Optional.absent<LocalTag>(),
                Optional.of(taggables[0].taggableType()),
                taggablesInOrder.keys
            )
        try {
            while (result.moveToNext()) {
                val taggableIdAndTag = extractTag(result)
                if (fill) {
                    // Rows (5, A), (7, B) and (5, C) give taggable 5 the tags A and C, and
                    // taggable 7 the tag B.
                    taggablesInOrder[taggableIdAndTag.first]!!.tags().add(taggableIdAndTag.second)
                } else {
                    tags!!.add(taggableIdAndTag.second)
                }
            }
        } finally {
            result.close()
        }
        return tags
    }

    /* #### Internal #### */
    private val dataLayer: LocalTagProvider
        get() = OsmoseApp.instance.localTagProvider

    private fun extractTag(content: DataResult): Pair<Long, LocalTag> {
        var i = 0
        // Columns are read in the order taggable id, tag id, name, color, category, and a null tag
        // id fails below.
        val taggableId = content.asLongOrZero(i++)
        val tagId = content.asLongOrNull(i++)
        val tagName = content.asStringOrEmpty(i++)
        val tagColor = content.asStringOrEmpty(i++)
        return Pair(taggableId, LocalTag(tagId!!, tagName, content.asStringOrNull(i), tagColor))
    }

    private fun createOrFindTag(tagToCreate: LocalTag) {
        val result = dataLayer.dataResultFor(
            Optional.of(tagToCreate),
            Optional.absent<Taggable.TaggableType>(),
            listOf()
        )
        try {
            if (result.moveToNext()) {
                // Column 1 holds the tag id, matching the row layout that extractTag reads.
                tagToCreate.setId(result.asLongOrZero(1))
            }
        } finally {
            result.close()
        }
        // A tag is created only if its id is still negative after the lookup, and it then takes
        // the id that createTag returns.
        if (tagToCreate.id() < 0) {
            tagToCreate.setId(dataLayer.createTag(tagToCreate))
        }
    }

    enum class TagRequestMode {
        FILL,
        GET
    }
}
