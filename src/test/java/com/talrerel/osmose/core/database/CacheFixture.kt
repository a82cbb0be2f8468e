package com.talrerel.osmose.core.database

import android.content.Context
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.db.sync.tables.SyncTables
import com.talrerel.osmose.core.db.sync.tables.SyncTables.Table
import com.talrerel.osmose.core.model.application.ControllerInterface
import com.talrerel.osmose.core.model.application.FileApp
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.application.ModelApp
import org.robolectric.RuntimeEnvironment
import java.lang.reflect.Proxy

/**
 * The catalogue cache of the data tests: the databases opened on an empty cache, rows stored as a
 * sync stores them, and the model's application parts stood in where a test needs them. Tests
 * close it with `Database.close()`.
 */
internal object CacheFixture {
    fun open() {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
    }

    /** The model's application, files and controller answer as given (by method name and arguments). */
    fun standInModel(
        model: (String, Array<Any?>) -> Any? = { _, _ -> null },
        files: (String, Array<Any?>) -> Any? = { _, _ -> null },
        controller: (String, Array<Any?>) -> Any? = { _, _ -> false },
    ) = Model.init(stand<ModelApp>(model), stand<FileApp>(files), stand<ControllerInterface>(controller))

    private inline fun <reified T> stand(noinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.returnType == Void.TYPE) null else answer(method.name, args ?: emptyArray())
        } as T

    fun store(table: Table, vararg rows: Map<String, Any?>) =
        SyncTables.store(Database.instance()!!.cacheDb(), table, rows.toList())
}
