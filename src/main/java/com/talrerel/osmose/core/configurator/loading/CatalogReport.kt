package com.talrerel.osmose.core.configurator.loading

import com.google.common.base.Optional
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorControllerImpl
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.PartChooserItem
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Theme
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import java.io.File
import java.util.ArrayDeque

/**
 * A report of the catalogue for the screenshot tools: a script of steps run one after another,
 * each gathering part of the catalogue (the furnitures, their configurations, the dressing themes
 * not photographed yet) or writing it out. A step moves the report on to the next one
 * ([toNextItem]); a failing step ends the script and is reported ([onScriptError]). The report is
 * written as a text file in the screenshots folder, one line an item.
 */
class CatalogReport(private val controller: ConfiguratorControllerImpl?, val fileName: String) {

    /** How much the furniture mapping tells of each furniture. */
    enum class ExportScope {
        /** One line a furniture: its reference, name and count of possibilities. */
        SUMMARY,

        /** The furniture's line, then one line for each of its possibilities. */
        DETAILED,
    }

    private val steps = ArrayDeque<() -> Disposable>()
    private val running = CompositeDisposable()
    private val furnitures = ArrayList<Furniture>()
    private val furnitureToThemes = LinkedHashMap<Furniture, MutableList<PartChooserItem>>()
    private val dressingThemes = ArrayList<PartChooserItem>()
    private val configurations = ArrayList<Configuration>()

    /** The report written, once the script ended. */
    @Volatile
    var result: File? = null
        private set

    /** The error that ended the script, if one did. */
    @Volatile
    var error: Throwable? = null
        private set

    fun controller(): ConfiguratorControllerImpl? = controller

    /** Adds a step to the script. */
    fun then(step: (CatalogReport) -> () -> Disposable): CatalogReport {
        steps.add(step(this))
        return this
    }

    /** Adds the step writing out what the script gathered: themes to photograph, configurations. */
    fun thenWriteGathered(): CatalogReport = then { report -> { report.writeGathered(); Disposables.empty() } }

    /** Runs the script from its first step. */
    fun start(): CatalogReport {
        toNextItem(this)
        return this
    }

    /** Stops the script. */
    fun cancel() {
        steps.clear()
        running.clear()
    }

    /** Writes the lines as the report; @return its file. */
    fun write(lines: List<String>): File {
        val directory = File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))
        if (!directory.exists() && !directory.mkdirs()) {
            throw IllegalStateException("Could not create the report directory : $directory")
        }
        val file = File(directory, fileName)
        file.writeText(lines.joinToString("\n", postfix = "\n"))
        result = file
        return file
    }

    private fun writeGathered() {
        val lines = ArrayList<String>()
        for ((furniture, themes) in furnitureToThemes) {
            for (item in themes) {
                lines.add(furniture.rawReference() + ";" + themeLine(item.theme()))
            }
        }
        for (item in dressingThemes) {
            lines.add(themeLine(item.theme()))
        }
        for (configuration in configurations) {
            lines.add(configuration.furniture().rawReference() + ";" + configuration.accessories().values.joinToString(",") { it.reference() })
        }
        write(lines)
        toNextItem(this)
    }

    private fun themeLine(theme: Theme?): String = if (theme == null) "" else theme.name() + ";" + theme.id()

    private object Disposables {
        fun empty(): Disposable = io.reactivex.disposables.Disposables.empty()
    }

    companion object {
        @JvmStatic
        fun furnitures(report: CatalogReport): MutableList<Furniture> = report.furnitures

        @JvmStatic
        fun furnitureToThemes(report: CatalogReport): MutableMap<Furniture, MutableList<PartChooserItem>> = report.furnitureToThemes

        @JvmStatic
        fun dressingThemes(report: CatalogReport): MutableList<PartChooserItem> = report.dressingThemes

        @JvmStatic
        fun configurations(report: CatalogReport): MutableList<Configuration> = report.configurations

        /**
         * The ids of the themes already photographed under the folder [identifier] of the
         * screenshots folder (files named "<theme name>_<theme id>.jpg"); none without a folder.
         */
        @JvmStatic
        fun storedReferences(report: CatalogReport, identifier: Optional<String>): Set<Long> {
            if (!identifier.isPresent) return emptySet()
            val folder = File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS), identifier.get())
            return (folder.listFiles() ?: emptyArray())
                .mapNotNull { file -> file.name.substringBeforeLast('.').substringAfterLast('_').toLongOrNull() }
                .toSet()
        }

        /** The current step is done: the next one runs, or the script ends. */
        @JvmStatic
        fun toNextItem(report: CatalogReport) {
            val next = report.steps.poll() ?: return
            report.running.add(next())
        }

        /** A step failed: the script ends and the failure is reported. */
        @JvmStatic
        fun onScriptError(report: CatalogReport, error: Throwable) {
            report.error = error
            report.cancel()
            Controller.get().report(ErrorConverter.fromThrowable(error).error)
        }
    }
}
