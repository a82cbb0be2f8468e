package com.talrerel.osmose.core.datalayer

import com.talrerel.osmose.core.model.enums.category_child.ChildType
import com.talrerel.osmose.core.model.objects.server.CategoryChild
import java.util.concurrent.ConcurrentHashMap

/**
 * The catalogue objects the data layer has built, by kind and id: the latest one built for an id
 * replaces the previous one. Emptied when the data layer is invalidated.
 */
class ModelCache {
    private val models = ConcurrentHashMap<ChildType, MutableMap<Long, CategoryChild>>()

    /** Keeps a built object. */
    fun add(model: CategoryChild) {
        models.getOrPut(model.type()) { ConcurrentHashMap() }[model.id()] = model
    }

    /** Same as [add]. */
    fun register(model: CategoryChild) = add(model)

    /** Forgets every object. */
    fun clear() = models.clear()
}
