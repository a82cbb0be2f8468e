package com.talrerel.osmose.core.configuration

import android.content.Context
import com.talrerel.osmose.core.database.Database
import com.talrerel.osmose.core.database.DatabaseApp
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
 * The catalogue cache of the configuration rule tests: the databases opened, the model's
 * application parts stood in (the controller answering as the test says), rows stored as a sync
 * stores them. Tests close it with `Database.close()`.
 */
internal object CacheFixture {
    fun open(controller: (String, Array<Any?>) -> Any?) {
        Database.initialize(object : DatabaseApp {
            override fun context(): Context = RuntimeEnvironment.getApplication()
        })
        DataLayer.instance().invalidate()
        Model.init(stand<ModelApp> { _, _ -> null }, stand<FileApp> { _, _ -> null }, stand<ControllerInterface>(controller))
    }

    private inline fun <reified T> stand(noinline answer: (String, Array<Any?>) -> Any?): T =
        Proxy.newProxyInstance(T::class.java.classLoader, arrayOf(T::class.java)) { _, method, args ->
            if (method.returnType == Void.TYPE) null else answer(method.name, args ?: emptyArray())
        } as T

    fun store(table: Table, vararg rows: Map<String, Any?>) =
        SyncTables.store(Database.instance()!!.cacheDb(), table, rows.toList())
}
