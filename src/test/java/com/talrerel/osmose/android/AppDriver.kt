package com.talrerel.osmose.android

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.os.Looper
import android.preference.PreferenceManager
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import android.support.v7.widget.RecyclerView
import com.badlogic.gdx.Gdx
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics
import com.badlogic.gdx.backends.headless.mock.input.MockInput
import com.talrerel.osmose.android.api.ApiClientProvider
import com.talrerel.osmose.android.drawer.adapter.DrawerListAdapter
import com.talrerel.osmose.android.drawer.model.NavigationItem
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.services.CacheService
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.stubs.gdx.HeadlessGL20
import com.talrerel.osmose.visualization.gdxengine.context.Assets
import com.talrerel.osmose.visualization.gdxengine.context.EngineModeManager.EngineMode
import com.talrerel.osmose.visualization.gdxengine.launcher.Launcher3D
import com.talrerel.osmose.visualization.gdxengine.objects.ViewFinderNode
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * Runs the app under Robolectric the way the system would: the launcher activity of the manifest,
 * the CacheService bound for real, the main looper turned while the background work goes on, and
 * the screens described by the texts they show.
 */
class AppDriver(baseUrl: String) {
    val application = RuntimeEnvironment.getApplication()
    private val controllers = ArrayList<ActivityController<out Activity>>()

    init {
        if (java.lang.Boolean.getBoolean("osmose.log")) org.robolectric.shadows.ShadowLog.stream = System.out
        // The app reaches the server through its base URL setting.
        PreferenceManager.getDefaultSharedPreferences(application).edit()
            .putString(ApiClientProvider.BASE_URL_KEY, baseUrl).commit()
        ApiClientProvider.initialize(application)
        // The device is on Wi-Fi (Robolectric's default network is a mobile one).
        val connectivity = application.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        @Suppress("DEPRECATION")
        shadowOf(connectivity).setActiveNetworkInfo(
            org.robolectric.shadows.ShadowNetworkInfo.newInstance(
                android.net.NetworkInfo.DetailedState.CONNECTED, android.net.ConnectivityManager.TYPE_WIFI, 0, true,
                android.net.NetworkInfo.State.CONNECTED,
            ),
        )
        // The device has 1 GiB free where the documents go (Robolectric's file systems report none).
        org.robolectric.shadows.ShadowStatFs.registerStats(
            java.io.File(application.filesDir, "cache"), 262_144, 262_144, 262_144,
        )
        // Robolectric starts no services by itself: the service is created and its binder handed out.
        val service = Robolectric.buildService(CacheService::class.java).create().get()
        shadowOf(application).setComponentNameAndServiceForBindService(
            ComponentName(application, CacheService::class.java),
            service.onBind(Intent(application, CacheService::class.java)),
        )
    }

    /** The intent the home screen's launcher sends: the manifest's MAIN/LAUNCHER activity. */
    fun launcherIntent(): Intent =
        application.packageManager.getLaunchIntentForPackage(application.packageName)
            ?: throw AssertionError("No launcher activity in the manifest")

    /** Starts, resumes and shows the activity the intent names. */
    @Suppress("UNCHECKED_CAST")
    fun start(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val controller = Robolectric.buildActivity(type, intent).setup()
        controller.windowFocusChanged(true)
        controllers.add(controller)
        idle()
        return controller.get()
    }

    /** Waits for the activity the given one asks for, then starts it. */
    fun opened(from: Activity): Activity {
        var intent: Intent? = null
        if (!waitUntil(20_000) { intent = shadowOf(from).nextStartedActivity; intent != null }) throw AssertionError(screen(from))
        return start(intent!!)
    }

    /**
     * From the home, the first page's shortcut "See in 3D" opens the sofa on the 3D screen; returns
     * that screen once the configurator holds the sofa's configuration.
     */
    fun openSofaIn3d(home: Activity): Activity {
        tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
        val screen = opened(home)
        if (!waitUntil(20_000) { Controller.configurator().state().projectState.project.allConfigurations().isNotEmpty() }) {
            throw AssertionError(screen(screen))
        }
        return screen
    }

    /** Starts the activity the given one asked for last, if any. */
    fun followNextStarted(from: Activity): Activity? {
        val next = shadowOf(from).nextStartedActivity ?: return null
        // A system screen (the permission request) is not one of the app's activities.
        if (next.component == null) return null
        return start(next)
    }

    fun idle() {
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Turns the main looper until [done] holds, for at most [timeoutMillis]; the looper's clock
     * follows the time waited, so delayed posts (animations, chooser updates) run.
     */
    fun waitUntil(timeoutMillis: Long = 60_000, done: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + timeoutMillis
        while (System.currentTimeMillis() < end) {
            idle()
            if (done()) return true
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20))
        }
        return done()
    }

    fun type(activity: Activity, viewId: Int, text: String) {
        activity.findViewById<EditText>(viewId).setText(text)
    }

    fun click(activity: Activity, viewId: Int) {
        activity.findViewById<View>(viewId).performClick()
        idle()
    }

    /**
     * The program's start: the launcher's login form filled with the sample catalogue's shop user
     * (stubs/catalog-server/users.json), the download, then the screen the app opens (the home).
     */
    fun startToHome(): Activity {
        val splash = start(launcherIntent())
        type(splash, R.id.splash_login, "demo.shop")
        type(splash, R.id.splash_password, "Oslo-2026-sample")
        click(splash, R.id.splash_login_button)
        if (!waitUntil(120_000) { splash.isFinishing }) throw AssertionError(screen(splash))
        val home = followNextStarted(splash) ?: throw AssertionError("The splash screen opened no screen")
        // The home is shown once its slides are loaded.
        if (home is com.talrerel.osmose.android.activities.HomeActivity) {
            waitUntil { ((home.findViewById<View>(R.id.fragment_home_photopager) as android.support.v4.view.ViewPager).adapter?.count ?: 0) > 0 }
        }
        return home
    }

    /** Shows the home's slide [page] and taps its shortcut labelled by the string [label]. */
    fun tapHomeShortcut(home: Activity, page: Int, label: Int) {
        home.findViewById<android.support.v4.view.ViewPager>(R.id.fragment_home_photopager).currentItem = page
        idle()
        val shortcuts = home.findViewById<ViewGroup>(R.id.fragment_home_shortcuts)
        (0 until shortcuts.childCount).map { shortcuts.getChildAt(it) }
            .first { (it as TextView).text == home.getString(label) }.performClick()
    }

    /** Taps the drawer's row of [type] on [activity], then starts the screen it asks for, if any. */
    fun openDrawerItem(activity: Activity, type: NavigationItem.Type): Activity? {
        tapDrawerItem(activity, type)
        return followNextStarted(activity)
    }

    /** Taps the drawer's row of [type] on [activity]. */
    fun tapDrawerItem(activity: Activity, type: NavigationItem.Type) {
        val list = activity.findViewById<RecyclerView>(R.id.activity_base_drawer_list)
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 600, 4000)
        val adapter = list.adapter as DrawerListAdapter
        val position = adapter.currentItems.indexOfFirst { (it as DrawerListAdapter.ItemHolder).content() == NavigationItem.findByType(type) }
        if (position < 0) throw AssertionError("No drawer row for $type")
        list.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
        idle()
    }

    /** The system's part once [activity] finished: it is paused, stopped and destroyed. */
    fun close(activity: Activity) {
        val controller = controllers.first { it.get() === activity }
        controller.pause().stop().destroy()
        controllers.remove(controller)
        idle()
    }

    private var engine: Launcher3D? = null

    /**
     * Starts the engine the 3D view's GL thread would run (no GL surface exists here): libGDX's
     * headless mocks over the GL stand-in, in the engine [mode] of the screen's 3D mode; [destroyAll]
     * disposes it.
     */
    fun startEngine(mode: EngineMode = EngineMode.RENDER_MODE_VIEWER): Launcher3D {
        Gdx.gl20 = HeadlessGL20()
        Gdx.gl = Gdx.gl20
        Gdx.graphics = object : MockGraphics() {
            override fun getWidth() = 40
            override fun getHeight() = 30
            override fun getDensity() = 1f
        }
        // The view hands its touches to the engine's input.
        Gdx.input = object : MockInput() {
            private var processor: com.badlogic.gdx.InputProcessor? = null
            override fun setInputProcessor(processor: com.badlogic.gdx.InputProcessor?) { this.processor = processor }
            override fun getInputProcessor() = processor
        }
        Assets.headless = true
        return Launcher3D(mode, 1, null,
            ViewFinderNode.ViewFinderOptions(ViewFinderNode.ViewFinderKind.FRAME), false, false).apply { create() }
            .also { engine = it }
    }

    /** The sofa opened in 3D, then shown again with the engine running: its model goes in the scene. */
    fun sofaInEngine(home: Activity): Triple<Activity, Launcher3D, com.talrerel.osmose.core.model.objects.runtime.Configuration> {
        val screen = openSofaIn3d(home)
        val configurator = Controller.configurator()
        val engine = startEngine()
        val opened = configurator.state().projectState.project.allConfigurations().first()
        tapHomeShortcut(home, 1, R.string.home_shortcut_furniture)
        if (!waitUntil(20_000) { engine.render(); configurator.state().projectState.project.allConfigurations().first() !== opened }) {
            throw AssertionError(screen(screen))
        }
        return Triple(screen, engine, configurator.state().projectState.project.allConfigurations().first())
    }

    /** Taps, where the engine shows it, the first point on [configuration]'s model that [match] takes. */
    fun tapPoint(engine: Launcher3D, configuration: com.talrerel.osmose.core.model.objects.runtime.Configuration,
                 match: (com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode) -> Boolean) {
        var point: com.talrerel.osmose.visualization.gdxengine.objects.LayeredNode? = null
        if (!waitUntil(10_000) {
                engine.render()
                point = engine.content().objectsOf(configuration.instanceId())[""]?.pois?.firstOrNull(match)
                point != null
            }) throw AssertionError("No point on the model")
        Gdx.input.inputProcessor.touchUp(Math.round(point!!.screenPosition.x), Math.round(point!!.screenPosition.y), 0, 0)
    }

    fun destroyAll() {
        engine?.dispose()
        engine = null
        Assets.headless = false
        controllers.forEach { runCatching { it.pause().stop().destroy() } }
        controllers.clear()
        // The app's files folder is kept for the process: the next test's app has its own.
        com.talrerel.osmose.android.activities.fragments.SavedDataCache::class.java.getDeclaredField("cacheFolder")
            .apply { isAccessible = true }.set(null, null)
    }

    /** A test's app: the stub catalogue server started and the driver over it, both ended after the test. */
    class Session : org.junit.rules.ExternalResource() {
        lateinit var server: com.talrerel.osmose.stubs.server.CatalogServer
        lateinit var driver: AppDriver

        override fun before() {
            server = com.talrerel.osmose.stubs.server.CatalogServer(java.io.File("stubs/catalog-server"), 0).start()
            driver = AppDriver(server.baseUrl())
        }

        override fun after() {
            driver.destroyAll()
            com.talrerel.osmose.core.database.Database.close()
            server.stop()
        }
    }

    companion object {
        /** The first shown view under [view] (itself included) that [match] takes, depth first. */
        fun find(view: View?, match: (View) -> Boolean): View? {
            if (view == null || view.visibility != View.VISIBLE) return null
            if (match(view)) return view
            if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), match)?.let { return it }
            return null
        }

        /** The texts the activity shows, one a line: fields as `[hint: text]`, buttons as `(text)`. */
        fun screen(activity: Activity): String {
            val lines = ArrayList<String>()
            collect(activity.window.decorView, lines)
            return "--- " + activity.javaClass.simpleName + " ---\n" + lines.joinToString("\n") { "  $it" }
        }

        private fun collect(view: View, lines: MutableList<String>) {
            if (view.visibility != View.VISIBLE) return
            when (view) {
                is EditText -> {
                    val hidden = view.inputType and android.text.InputType.TYPE_MASK_VARIATION == android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD
                    lines.add("[" + view.hint + ": " + (if (hidden) "•".repeat(view.text.length) else view.text) + "]")
                }
                is android.widget.Button -> lines.add("(" + view.text + ")")
                is TextView -> if (view.text.isNotEmpty()) lines.add(view.text.toString())
                is android.widget.ProgressBar -> if (!view.isIndeterminate) lines.add("progress " + view.progress * 100 / view.max / 10 * 10 + " %")
            }
            if (view is ViewGroup) {
                for (i in 0 until view.childCount) collect(view.getChildAt(i), lines)
            }
        }
    }
}
