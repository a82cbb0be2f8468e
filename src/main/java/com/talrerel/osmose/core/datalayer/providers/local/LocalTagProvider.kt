/*
 * Declares creating local tags, finding them, linking them to taggables and removing them.
 */
package com.talrerel.osmose.core.datalayer.providers.local

import com.google.common.base.Optional
import com.talrerel.osmose.core.datalayer.DataResult
import com.talrerel.osmose.core.tools.Pair
import com.talrerel.osmose.core.model.interfaces.Taggable
import com.talrerel.osmose.core.model.objects.runtime.LocalTag

interface LocalTagProvider {
    fun createTag(toCreate: LocalTag): Long

    /**
     * The tag and the taggable type are Optional, so either filter may be left out.
     */
    fun dataResultFor(
        tagToFind: Optional<LocalTag>,
        taggableType: Optional<Taggable.TaggableType>,
        taggableIds: Collection<Long>
    ): DataResult

    /**
     * Each Pair joins one taggable with the id of a tag to link to it.
     */
    fun linkTagsToTaggables(taggablesAndTagIds: Collection<Pair<Taggable<*>, Long>>)

    /**
     * Removes the listed tag ids from one taggable, identified by both its type and its id.
     */
    fun deleteTags(type: Taggable.TaggableType, taggableId: Long, tagIds: Collection<Long>)
}
