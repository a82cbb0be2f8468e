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

    @Volatile
    private var enabled = true

    /** Keeps a built object (not while keeping is off). */
    fun add(model: CategoryChild) {
        if (!enabled) return
        models.getOrPut(model.type()) { ConcurrentHashMap() }[model.id()] = model
    }

    /** Same as [add]. */
    fun register(model: CategoryChild) = add(model)

    /** Forgets every object. */
    fun clear() = models.clear()

    /** Turns the keeping of built objects on or off, forgetting those kept when [clear] is set. */
    fun setEnabled(enabled: Boolean, clear: Boolean) {
        this.enabled = enabled
        if (clear) clear()
    }
}
