/*
 * Saves captured pixmaps as image files or user captures, and builds the text overlay drawn on
 * screenshots. handleScreenshot and handleUserCapture pass each emitted item through a private
 * mapper, then deliver the result on the Controller's configurator scheduler. The mapper writes
 * the image to disk and disposes the pixmap. ScreenshotFileMapper picks a directory and file name
 * from the request type and the attached configuration, using furnitureFolder,
 * addAccessoryFolders, buildNameFromShades and storeJsonReference. getCaptureText fills one
 * CaptureText on the computation scheduler, choosing the layout from the Controller's
 * screenshotOverlay setting.
 */
package com.talrerel.osmose.core.controller.utils

import com.badlogic.gdx.graphics.Pixmap
import com.badlogic.gdx.utils.StringBuilder
import com.google.common.base.Joiner
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Sets
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.configurator.ConfiguratorScreenshotImpl
import com.talrerel.osmose.core.database.ParametricModelProvider
import com.talrerel.osmose.core.datalayer.utils.DateFormats
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.utils.BaseUtils
import com.talrerel.osmose.core.tools.TextTools
import com.talrerel.osmose.core.tools.json.TalrerelJsonWriter
import com.talrerel.osmose.core.tools.tools_3d.TCapturePoseData
import com.talrerel.osmose.core.model.application.Model
import com.talrerel.osmose.core.model.enums.application.DirectoryType
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType
import com.talrerel.osmose.core.model.enums.application.Strings
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.InstanceState
import com.talrerel.osmose.core.model.objects.runtime.LocalTag
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.environments.captures.UserCapture
import com.talrerel.osmose.core.model.objects.server.Accessory
import com.talrerel.osmose.core.model.objects.server.Furniture
import com.talrerel.osmose.core.model.objects.server.Shade
import com.talrerel.osmose.visualization.gdxengine.interfaces.CapturePoseData
import com.talrerel.osmose.visualization.gdxengine.text.CaptureText
import io.reactivex.Flowable
import io.reactivex.BackpressureStrategy
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers
import java.io.File

object CaptureHelper {

    // Public interface
    @JvmStatic
    fun handleScreenshot(
        infos: Observable<ScreenshotInfo>,
        onScreenshotTaken: (File) -> Unit,
        onError: (Throwable) -> Unit,
    ): Disposable {
        // The mapper, and so the disk write, runs on whichever thread emits infos; only the two
        // callbacks move to the configurator scheduler. An exception thrown by the mapper ends the
        // subscription through onError, so later infos on the same stream are not handled.
        return infos
            .map(ScreenshotFileMapper)
            .observeOn(Controller.get().configurator)
            .subscribe(onScreenshotTaken, onError)
    }

    fun handleUserCapture(
        captureDatas: Observable<CapturePoseData>,
        onUserCaptureTaken: (UserCapture) -> Unit,
        onError: (Throwable) -> Unit,
    ): Disposable {
        // Follows the same shape as handleScreenshot: UserCaptureMapper saves and converts on the
        // emitting thread, and only the callbacks are observed on the configurator scheduler.
        return captureDatas
            .map(UserCaptureMapper)
            .observeOn(Controller.get().configurator)
            .subscribe(onUserCaptureTaken, onError)
    }

    fun getCaptureText(project: Project): Flowable<CaptureText> {
        // Emits exactly one CaptureText and then completes, unless the subscriber has already
        // cancelled, in which case nothing is emitted. Any exception thrown while filling the text
        // is sent as onError instead.
        return Flowable.create<CaptureText>(
            { e ->
                try {
                    val result = CaptureText()
                    // NONE leaves the CaptureText as freshly constructed, with no prepare step
                    // applied.
                    when (Controller.get().screenshotOverlay) {
                        ScreenshotOverlay.CUSTOMER_PROJECT -> prepareCustomerProject(result, project)
                        ScreenshotOverlay.FURNITURES -> prepareFurnituresText(result, project, false)
                        ScreenshotOverlay.FURNITURE_THEMES -> prepareFurnituresText(result, project, true)
                        ScreenshotOverlay.SIMPLE_TEXT -> prepareSimpleText(result)
                        ScreenshotOverlay.SHADE_ORIENTED -> prepareShadeOrientedText(result, project)
                        ScreenshotOverlay.NONE -> Unit
                    }
                    if (!e.isCancelled) {
                        e.onNext(result)
                        e.onComplete()
                    }
                } catch (exc: Exception) {
                    e.onError(exc)
                }
            },
            BackpressureStrategy.BUFFER,
        ).subscribeOn(Schedulers.computation()).defaultIfEmpty(CaptureText())
    }

    // Private logic
    private object UserCaptureMapper : Function<CapturePoseData, UserCapture> {
        /**
         * The pose is converted inside the callback that UserCapture.from invokes with the capture
         * file name. The callback copies position, direction, up vector and field of view, saves
         * the pixmap in the USER_CAPTURE directory, and records the saved file's absolute path.
         */
        @Throws(Exception::class)
        override fun apply(captureDataInstance: CapturePoseData): UserCapture {
            return UserCapture.from(object : TCapturePoseData.TCapturePoseDataConverter<TCapturePoseData> {
                override fun convert(captureFileName: String): TCapturePoseData {
                    val tCaptureDataInstance = TCapturePoseData()
                    tCaptureDataInstance.position = Vector3Converter.convert(captureDataInstance.position)
                    tCaptureDataInstance.direction = Vector3Converter.convert(captureDataInstance.direction)
                    tCaptureDataInstance.up = Vector3Converter.convert(captureDataInstance.up)
                    tCaptureDataInstance.fieldOfView = captureDataInstance.fieldOfView
                    val baseDirectory = DirectoryFiles.directoryFor(DirectoryType.USER_CAPTURE)
                    val savedFile =
                        Controller.get().saveImage(captureDataInstance.pixmap, baseDirectory, captureFileName, true)
                    tCaptureDataInstance.filePath = savedFile.absolutePath
                    // The pixmap is released only after saveImage has returned, so it must not be
                    // used again once the conversion is done.
                    captureDataInstance.pixmap.dispose()
                    return tCaptureDataInstance
                }
            })
        }
    }

    /**
     * Maps a ScreenshotInfo to the file it was saved as and disposes the pixmap afterwards. The
     * request type decides the directory, which is relative and may be absent, and the file name.
     * Some types also write a reference.json into the target folder.
     */
    private object ScreenshotFileMapper : Function<ScreenshotInfo, File> {
        @Throws(Exception::class)
        override fun apply(info: ScreenshotInfo): File {
            // The directory stays absent for SCREENSHOT, for any request without a configuration,
            // and for AUTOMATIC_THEME, so saveImage receives an absent directory in those cases.
            var directory: Optional<String> = Optional.absent()
            val fileName: String
            // PROJECT returns early. It uses the PROJECT_SCREENSHOT directory and the
            // four-argument saveImage overload, and its generated name skips
            // toFileSystemCompatibleString.
            if (info.screenshotRequest.type === ScreenshotType.PROJECT) {
                val saved = Controller.get().saveImage(
                    info.pixmap,
                    DirectoryFiles.directoryFor(DirectoryType.PROJECT_SCREENSHOT),
                    BaseUtils.imageFileName(),
                    true,
                )
                info.pixmap.dispose()
                return saved
            } else if (info.screenshotRequest.type === ScreenshotType.SCREENSHOT || null == info.uniqueConfiguration) {
                fileName = BaseUtils.imageFileName()
            } else {
                when (info.screenshotRequest.type) {
                    ScreenshotType.AUTOMATIC_FURNITURE, ScreenshotType.AUTOMATIC_FURNITURE_AS_CONFIGURATION -> {
                        // For example, configuration reference "R1" with furniture id 7 gives
                        // "R1_7.jpg" inside the furniture folder. The furniture's raw reference is
                        // then stored as reference.json in that same folder.
                        fileName = info.uniqueConfiguration!!.reference() + "_" + info.uniqueConfiguration!!
                                .furniture().id() + ".jpg"
                        directory = Optional.of(furnitureFolder(info).toString())
                        storeJsonReference(
                            directory,
                            info.uniqueConfiguration!!.furniture().rawReference(),
                        )
                    }
                    ScreenshotType.AUTOMATIC_CONFIGURATION_ACCESSORIES_POSSIBILITY -> {
                        // Only the first accessory returned for parent -1 is used. With a
                        // furniture folder "Sofa_3" and accessory "Arm" with id 12, the folder
                        // becomes "Sofa_3/Arm_12".
                        val parentAccessories = info
                            .uniqueConfiguration!!.accessoriesOnParent(-1)
                        val firstAccessory = if (parentAccessories.isEmpty()) null else parentAccessories[0]
                        val dir = furnitureFolder(info)
                        if (null != firstAccessory) {
                            dir.append("/")
                                .append(TextTools.toFileSystemCompatibleString(firstAccessory.reference()))
                                .append("_")
                                .append(firstAccessory.id().toString())
                            directory = Optional.of(dir.toString())
                            storeJsonReference(directory, firstAccessory.rawReference())
                        } else {
                            directory = Optional.of(dir.toString())
                        }
                        // Icon should always be the same thing, thus overwrite the old one.
                        fileName = "icone.jpg"
                    }
                    ScreenshotType.AUTOMATIC_CONFIGURATION_POSSIBILITY -> {
                        // Appends one subfolder per accessory level. The file name comes from the
                        // configuration's shades, so each shade combination gets its own image.
                        val dir = furnitureFolder(info)
                        addAccessoryFolders(
                            dir,
                            info.uniqueConfiguration,
                            info.uniqueConfiguration!!.accessoriesOnParent(-1),
                        )
                        directory = Optional.of(dir.toString())
                        fileName = buildNameFromShades(info.uniqueConfiguration!!) + ".jpg"
                    }
                    ScreenshotType.AUTOMATIC_THEME_FOR_FURNITURES -> {
                        directory = Optional.of(furnitureFolder(info).toString())
                        val theme = info.uniqueConfiguration!!.themeInstance().theme().orNull()
                        // Without a selected theme the name falls back to "no_theme_0.jpg".
                        fileName = if (null == theme) "no_theme_0.jpg" else theme.name() + "_" + theme.id() + ".jpg"
                    }
                    ScreenshotType.AUTOMATIC_THEME -> {
                        // Unlike AUTOMATIC_THEME_FOR_FURNITURES, this type leaves the directory
                        // absent, so theme images are not grouped per furniture.
                        val theme = info.uniqueConfiguration!!.themeInstance().theme().orNull()
                        fileName = if (null == theme) {
                            "no_theme_0.jpg"
                        } else {
                            theme.name() + "_" + theme.id() + ".jpg"
                        }
                    }
                    else -> {
                        // No current enum value reaches this branch: PROJECT and SCREENSHOT are
                        // handled above. Kotlin still requires it because those two are not listed
                        // in this when.
                        throw IllegalArgumentException("Unsuported screenshot type " + info.screenshotRequest.type)
                    }
                }
            }
            // Only the file name is sanitized here. The directory string is used exactly as the
            // branches built it.
            val path = TextTools.toFileSystemCompatibleString(fileName)
            val screenshotPath = Controller.get().saveImage(info.pixmap, directory, path)
            info.pixmap.dispose()
            return screenshotPath
        }
    }

    /**
     * Builds "<rawReference>_<id>" and sanitizes the whole string. It returns a mutable libGDX
     * StringBuilder so callers can append subfolders.
     */
    fun furnitureFolder(furniture: Furniture): StringBuilder {
        return StringBuilder(
            TextTools.toFileSystemCompatibleString(
                furniture.rawReference() + "_" + furniture.id(),
            ),
        )
    }

    private fun furnitureFolder(info: ScreenshotInfo): StringBuilder {
        // Throws if uniqueConfiguration is null. The mapper only calls this after the null check
        // above.
        val furniture = info.uniqueConfiguration!!.furniture()
        return furnitureFolder(furniture)
    }

    // /!\ accessories must be of one (and only one) level
    private fun addAccessoryFolders(ret: StringBuilder, config: Configuration?, accessoryAtCurrentlevel: List<Accessory>) {
        // Walks accessories breadth-first. Each pass appends "/" followed by the whole level,
        // written as internalReference_id entries joined by "_", and collects their children by
        // relationship id as the next level. For example, A(1) with child B(2) yields "/A_1/B_2".
        // An empty starting list appends nothing.
        var accessoryAtNextLevel = accessoryAtCurrentlevel
        var hasChild = !accessoryAtNextLevel.isEmpty()
        while (hasChild) {
            ret.append("/")
            var first = true
            val accessoriesNextLevel: MutableList<Accessory> = Lists.newArrayList()
            for (current in accessoryAtNextLevel) {
                if (!first) {
                    ret.append("_")
                }
                ret.append(current.internalReference())
                    .append("_")
                    .append(current.id().toString())
                val nexts = config!!.accessoriesOnParent(
                    current.relationship().id(),
                )
                accessoriesNextLevel.addAll(nexts)
                first = false
            }
            accessoryAtNextLevel = accessoriesNextLevel
            hasChild = !accessoryAtNextLevel.isEmpty()
        }
    }

    private fun buildNameFromShades(configuration: Configuration): String {
        val ret = StringBuilder(100)
        // The HashSet drops duplicate shade keys, and its iteration order fixes the order of parts
        // in the name. Shades S_4 and T_5 may therefore give either "S_4_T_5" or "T_5_S_4".
        val shadesString = Sets.newHashSet<String>()
        for (shade in configuration.shades().values) {
            shadesString.add(shade.internalReference() + "_" + shade.id())
        }
        ret.append(Joiner.on("_").join(shadesString))
        // A configuration with no shades is named "no_shades".
        if (0 == ret.length) {
            ret.append("no_shades")
        }
        return ret.toString()
    }

    /**
     * Generate a json configurator with a "reference" deescribing the associated object.
     *
     * @param fileDirectory Directory file. This should be the same as the one used to generate images.
     */
    private fun storeJsonReference(fileDirectory: Optional<String>, reference: String) {
        // The directory is resolved under the external SCREENSHOTS directory; an absent directory
        // means that root itself.
        val saveDir = if (fileDirectory.isPresent) {
            File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS), fileDirectory.get())
        } else {
            File(Model.files().externalDirectoryFor(ExternalDirectoryType.SCREENSHOTS))
        }
        // A failed mkdirs throws, and inside ScreenshotFileMapper that ends the screenshot stream
        // through onError.
        if (!saveDir.exists() && !saveDir.mkdirs()) {
            throw IllegalArgumentException("Could not create json file directory : $saveDir")
        }
        // The name is fixed, so every screenshot saved into the same folder writes the same
        // reference.json.
        val configuratorFile = File(saveDir, "reference.json")
        val writer = TalrerelJsonWriter.create()
        writer.put("reference", reference)
        Model.files().writeStringToFile(configuratorFile.absolutePath, writer.toJson())
    }

    @JvmStatic
    private fun prepareCustomerProject(
        captureText: CaptureText,
        project: Project,
    ) {
        // prepareSimpleText sets the overlay text but hides the overlay, so it must run before the
        // overlay is made visible. Calling it afterwards would hide the overlay again.
        prepareSimpleText(captureText)
        captureText.overlayVisible = true
        captureText.setTitle(0, project.name())
        captureText.date = DateFormats.formatDate(project.getLastUpdateDate())
        val customerTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME)
        if (customerTag.isPresent) {
            captureText.addDetail(
                0,
                Model.instance().text(Strings.SCREENSHOT_PROJECT_CUSTOMER) + " " + customerTag.get().name(),
            )
        }
        val loginTag = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN)
        if (loginTag.isPresent) {
            captureText.addDetail(
                0,
                Model.instance().text(Strings.SCREENSHOT_PROJECT_LOGIN) + " " + loginTag.get().name(),
            )
        }
    }

    @JvmStatic
    private fun prepareFurnituresText(captureText: CaptureText, project: Project, showTheme: Boolean) {
        captureText.overlayVisible = true
        val configurations = project.basicConfigurations()
        var index = 0
        // Each basic configuration gets its own line index. The title is the furniture name and
        // the subtitle is the configuration reference.
        for (config in configurations) {
            captureText.setTitle(index, config.furniture().name())
            captureText.setSubtitle(index, config.reference())
            if (showTheme) {
                val theme = config.themeInstance().theme()
                if (theme.isPresent) {
                    val selectedTheme = config.themeInstance().theme().get()
                    // The theme detail reads "Name (REF)", or just "Name" when the theme reference
                    // is empty.
                    val themeLabel = StringBuilder(selectedTheme.name())
                    if (selectedTheme.reference().isNotEmpty()) {
                        themeLabel.append(" (").append(selectedTheme.reference()).append(")")
                    }
                    captureText.addDetail(index, themeLabel.toString())
                }
            }
            ++index
        }
        // This sets the overlay text without touching the overlayVisible flag, which was set to
        // true above.
        captureText
            .overlayText = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
    }

    @JvmStatic
    private fun prepareSimpleText(captureText: CaptureText) {
        captureText.overlayVisible = false
        captureText
            .overlayText = Model.instance().text(Strings.SCREENSHOT_OVERLAY)
    }

    @JvmStatic
    private fun prepareShadeOrientedText(captureText: CaptureText, project: Project) {
        // Uses the same call order as prepareCustomerProject: reset with prepareSimpleText, then
        // make the overlay visible.
        prepareSimpleText(captureText)
        captureText.overlayVisible = true
        var index = 0
        val configurations = project.basicConfigurations()
        for (config in configurations) {
            // Configurations without furniture are skipped and take up no line index.
            if (!config.hasFurniture()) {
                continue
            }
            val shadesByParent = config.shadesByParentId()
            // This will allow to write furniture name + post accessory shades per line (instead of 1 row per use case)
            captureText.setTitle(index, config.furniture().name())
            // The title is set only on the configuration's first line, and each furniture shade
            // then takes its own line. For example, 2 shades and 1 accessory use indices 0, 1 and
            // 2; the extra increment at the end skips 3, so the next configuration starts at 4.
            val furnitureShades = shadesByParent[-1L]
            val furnitureState = config.instanceState(-1L)
            if (null != furnitureShades) {
                for (shade in furnitureShades) {
                    captureText.setSubtitle(index, shade.name())
                    val details = detailsOfShade(shade, furnitureState)
                    if (details.isPresent) {
                        captureText.addDetail(index, details.get())
                    }
                    ++index
                }
            }
            for (subAccessories in config.accessories().values) {
                // Each accessory gets one line, "Name : shade1, shade2". Its shade details are
                // concatenated without a separator and rely on the trailing space detailsOfShade
                // adds.
                val line = StringBuilder(20)
                val lineDetail = StringBuilder(30)
                line.append(subAccessories.name())
                val subAccessoriesShades = shadesByParent[subAccessories.relationship().id()]
                val subAccessoriesState = config.instanceState(
                    subAccessories.relationship().id(),
                )
                if (null != subAccessoriesShades) {
                    line.append(" : ")
                    val subAccessoriesShadesSize = subAccessoriesShades.size
                    for (j in 0 until subAccessoriesShadesSize) {
                        val shade = subAccessoriesShades[j]
                        line.append(shade.name())
                        val details = detailsOfShade(shade, subAccessoriesState)
                        if (details.isPresent) {
                            lineDetail.append(details.get())
                        }
                        // The comma goes between shades only, not after the last one.
                        if (j < subAccessoriesShades.size - 1) {
                            line.append(", ")
                        }
                    }
                }
                captureText.setSubtitle(index, line.toString())
                if (0 < lineDetail.length) {
                    captureText.addDetail(index, lineDetail.toString())
                }
                index++
            }
            index++
        }
    }

    private fun detailsOfShade(shade: Shade, instanceState: InstanceState): Optional<String> {
        val serverTags = ParametricModelProvider.get().serverTagsOf(shade.id())
        // count totals the server tags plus one each for opaque and rotated. It is used to decide
        // whether a " / " separator follows each part.
        val count = serverTags.size + (if (instanceState.isOpaque()) 1 else 0) +
            if (instanceState.isRotated()) 1 else 0
        if (0 < count) {
            val ret = StringBuilder(20)
            var counter = 0
            // For an opaque, unrotated shade with one tag "T", the result is "(<opaque text> / T)
            // ". A shade with none of these returns absent.
            ret.append("(")
            if (instanceState.isOpaque()) {
                ret.append(Model.instance().text(Strings.RECAP_OPAQUE))
                counter++
                if (counter < count) {
                    ret.append(" / ")
                }
            }
            if (instanceState.isRotated()) {
                ret.append(Model.instance().text(Strings.RECAP_ROTATED))
                counter++
                if (counter < count) {
                    ret.append(" / ")
                }
            }
            if (!serverTags.isEmpty()) {
                for (i in serverTags.indices) {
                    ret.append(serverTags[i].displayableFullName())
                    counter++
                    if (counter < count) {
                        ret.append(" / ")
                    }
                }
            }
            ret.append(") ")
            return Optional.of(ret.toString())
        } else {
            return Optional.absent()
        }
    }

    /**
     * isAutomatic is true for the six AUTOMATIC_ types and false for PROJECT and SCREENSHOT.
     * ScreenshotFileMapper switches on the constant itself, not on this flag.
     */
    enum class ScreenshotType(public val isAutomatic: Boolean) {
        AUTOMATIC_CONFIGURATION_POSSIBILITY(true),
        AUTOMATIC_CONFIGURATION_ACCESSORIES_POSSIBILITY(true),
        AUTOMATIC_FURNITURE(true),
        AUTOMATIC_FURNITURE_AS_CONFIGURATION(true),
        AUTOMATIC_THEME(true),
        AUTOMATIC_THEME_FOR_FURNITURES(true),
        PROJECT(false),
        SCREENSHOT(false),
    }

    /**
     * The value read from Controller.screenshotOverlay chooses which prepare method getCaptureText
     * runs.
     */
    enum class ScreenshotOverlay {
        NONE,
        CUSTOMER_PROJECT,
        FURNITURES,
        FURNITURE_THEMES,
        SHADE_ORIENTED,
        SIMPLE_TEXT,
    }

    /**
     * The pixmap is handed over to ScreenshotFileMapper, which disposes it after saving. A null
     * uniqueConfiguration makes any non-PROJECT request use a generated file name.
     * screenshotRequest starts as a new default request.
     */
    class ScreenshotInfo internal constructor(internal val pixmap: Pixmap) {
        internal var uniqueConfiguration: Configuration? = null
        internal var screenshotRequest: ConfiguratorScreenshotImpl.ScreenshotRequest =
            ConfiguratorScreenshotImpl.ScreenshotRequest()
    }
}
