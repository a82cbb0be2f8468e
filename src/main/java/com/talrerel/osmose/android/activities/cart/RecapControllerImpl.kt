/*
 * Drives a recap screen that lists a project's configurations, tracks which are selected, and
 * finalizes the selection either into the cart or through a direct send. The first listener
 * attached through initAndAttach triggers initFromState, which copies the configurator's project
 * state, builds the configuration-to-selected map and picks the view state. Finalizing goes from
 * onProjectFinalize, through an optional project name dialog, to takeFinishAction, and then to
 * finishAddToCart or finishSend. Both finish paths run projectPreparation under the
 * PROJECT_PREPARATION subscription key. pendingData carries the creation info across the dialog
 * and is saved to the Bundle; onStart reattaches the dialog callbacks and onStop cancels
 * subscriptions and clears dialog listeners.
 */
package com.talrerel.osmose.android.activities.cart

import android.content.DialogInterface
import android.os.Bundle
import com.google.common.base.Optional
import com.google.common.collect.Lists
import com.google.common.collect.Maps
import com.talrerel.osmose.android.activities.CartActivity
import com.talrerel.osmose.android.activities.fragments.BaseFragment
import com.talrerel.osmose.android.activities.dialog.BaseDialogFragment
import com.talrerel.osmose.android.activities.dialog.ProjectCreationDialogFragment
import com.talrerel.osmose.android.interfaces.controllers.BaseController
import com.talrerel.osmose.android.interfaces.controllers.RecapController
import com.talrerel.osmose.android.interfaces.controllers.RecapListener
import com.talrerel.osmose.android.interfaces.controllers.SenderController
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.DirectSendHelper
import com.talrerel.osmose.android.util.ShareHelper
import com.talrerel.osmose.core.controller.controllers.projects.SenderVersion
import com.talrerel.osmose.core.controller.error.ErrorConverter
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo
import com.talrerel.osmose.core.controller.states.ProjectState
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.app.wiring.ControllerApp
import com.talrerel.osmose.core.datalayer.DataLayer
import com.talrerel.osmose.core.files.DirectoryFiles
import com.talrerel.osmose.core.model.objects.runtime.Configuration
import com.talrerel.osmose.core.model.objects.runtime.Project
import com.talrerel.osmose.core.model.objects.runtime.views.project.ProjectRecapView
import com.talrerel.osmose.core.model.objects.runtime.views.project.RecapViewsByProject
import io.reactivex.Completable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import java.io.File

class RecapControllerImpl(instanceKey: BaseController.ControllerInstanceKey) :
    BaseControllerImpl(instanceKey), RecapController {
    /**
     * Copy of the project state made by initFromState; most methods dereference it with !!, so
     * initFromState must have run before selection, finishing or sending.
     */
    private var state: ProjectState? = null
    private var subscriptions = SubscriptionHelper()
    /**
     * A set, so attaching the same listener twice has no effect; iteration order is unspecified,
     * which matters for linkedSender.
     */
    private val listeners: HashSet<RecapListener> = HashSet()
    private var viewState =
        RecapController.RecapViewState.LIST

    /**
     * Maps each configuration of the project to whether it is selected; a configuration is
     * finalized only when its value is true.
     */
    private val configurations: HashMap<Configuration, Boolean> =
        Maps.newHashMap()
    private var displayedConfig: Optional<Configuration> =
        Optional.absent()
    /**
     * Creation info gathered during finalization (project, photo path, name); it outlives the name
     * dialog and is saved across instance state.
     */
    private val pendingData = ProjectCreationInfo()
    /**
     * Set by onProjectFinalize and read by associatedSenderVersion and takeFinishAction; origins
     * other than ADD_TO_CART and the two direct send buttons make those methods throw.
     */
    private var pendingDataOrigin = ConfiguratorInputsListener.Inputs.ADD_TO_CART

    override fun init() {
        // Without a listener this only marks the controller ready; no state is loaded.
        initAndAttach(null)
    }

    override fun initAndAttach(listener: RecapListener?) {
        if (listener != null) {
            // The recap opens on the project displayed in 3D.
            if (listeners.isEmpty()) {
                initFromState(Controller.configurator().state().projectState)
            }
            listeners.add(listener)
        }
        // Readiness and the NORMAL opening mode are set once, on the first call.
        if (!isReady) {
            fragmentOpeningMode = BaseFragment.FragmentMode.NORMAL
            ready = true
        }
    }

    override fun detachListener(listener: RecapListener) {
        listeners.remove(listener)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Before the controller is ready nothing is saved, not even the base class state.
        if (!isReady) {
            return
        }
        super.onSaveInstanceState(outState)
        outState.putSerializable(convertSavedStateTag(PENDING_DATA_KEY), pendingData)
    }

    override fun onRetrieveInstanceState(savedState: Bundle?) {
        super.onRetrieveInstanceState(savedState)
        if (savedState != null) {
            // The nullable cast turns a missing bundle entry into an absent Optional instead of
            // failing.
            pendingData.initWith(
                Optional.fromNullable(
                    savedState.getSerializable(
                        convertSavedStateTag(PENDING_DATA_KEY)
                    ) as ProjectCreationInfo?
                ), true
            )
        }
    }

    override fun onStart() {
        super.onStart()
        // A project name dialog restored by the system gets its listeners back.
        val fragment: ProjectCreationDialogFragment? = baseActivity
            .supportFragmentManager.findFragmentByTag(RecapDialog.PROJECT_NAME.tag(this)) as ProjectCreationDialogFragment?
        if (fragment != null) {
            // The dialog may be recreated by the system without its callbacks, so the name result
            // and cancel handling are wired again here.
            fragment.setProjectSaver(ItemCallbackAdapter(projectNameListener))
            fragment.setClickListener(projectNameCancelListener)
        }
    }

    override fun onStop() {
        // Pending preparation work is cancelled and dialog listeners are dropped while stopped;
        // onStart restores the project name callbacks.
        subscriptions.cancelAll()
        for (dialog in RecapDialog.values()) {
            val frag: BaseDialogFragment? = baseActivity
                .supportFragmentManager.findFragmentByTag(dialog.tag(this)) as BaseDialogFragment?
            frag?.clearListeners()
        }
        super.onStop()
    }

    // region Init

    /**
     * @param originalState ProjectState source for recap. It must have an attached Project object;
     * its Instance Ids select the configurations (all of them when there are none).
     */
    override fun initFromState(originalState: ProjectState) {
        // Clearing first drops configurations left over from a previously shown project.
        configurations.clear()
        state = originalState.copy()
        val instanceIds = state!!.instanceIds
        val empty = instanceIds.isEmpty()
        for (configuration in state!!.project.basicConfigurations()) {
            // Example: instanceIds {A} with configurations A and B gives A true and B false; empty
            // instanceIds selects every configuration.
            configurations[configuration] =
                empty || instanceIds.contains(configuration.instanceId())
        }
        // 0 configurations gives EMPTY, 1 gives DETAILS_SINGLE, more than 1 gives LIST.
        viewState = RecapController.RecapViewState.EMPTY
        if (configurations.size > 1) {
            viewState = RecapController.RecapViewState.LIST
        }
        if (configurations.size == 1) {
            viewState =
                RecapController.RecapViewState.DETAILS_SINGLE
        }
        // The displayed configuration is taken as the map's first key; since HashMap order is
        // unspecified, that choice is only determined when the map holds a single entry.
        displayedConfig = if (viewState.displayList() || !viewState.hasContent()
        ) Optional.absent() else Optional.of(
            configurations.keys.iterator().next()
        )
        notifyUpdateView()
    }
    // endregion

    override fun configurations(): Map<Configuration, Boolean> {
        // Returns the live map, so callers see later selection changes.
        return configurations
    }

    override fun project(): Project {
        return state!!.project
    }

    override fun displayedConfiguration(): Optional<Configuration> {
        return displayedConfig
    }

    override fun setConfigurationSelected(
        configuration: Configuration,
        selected: Boolean
    ) {
        // Captured before the update so listeners learn whether the selection crossed between none
        // and some.
        val hadSelectedBefore = hasSelectedConfigs()
        configurations[configuration] = selected
        for (listener in listeners) {
            // Example: with nothing selected, selecting A passes true; selecting B afterwards
            // passes false because a selection already existed.
            listener.setSelectionChanged(hadSelectedBefore != hasSelectedConfigs())
            listener.refreshView()
        }
    }

    override fun viewState(): RecapController.RecapViewState {
        return viewState
    }

    override fun hasSelectedConfigs(): Boolean {
        return configurations.containsValue(true)
    }

    override fun finishButtonsState(): Boolean {
        // The finish buttons stay disabled until at least one configuration is selected.
        if (!hasSelectedConfigs()) {
            return false
        }
        // For the send recap whose main direct send is FURNITURE_LINK, enabling depends on whether
        // the state can be sent as a link.
        if (instanceKey === BaseController.ControllerInstanceKey.RECAP_SEND) {
            val directSend: Optional<SenderVersion> =
                DirectSendHelper.mainDirectSend(baseActivity)
            if (directSend.isPresent) {
                if (directSend.get() === SenderVersion.FURNITURE_LINK) {
                    return state!!.canSendAsLink()
                }
            }
        }
        return true
    }

    override fun displayDetailsFor(configuration: Configuration) {
        // Opening details from a list of several configurations records DETAILS_FROM_LIST rather
        // than DETAILS_SINGLE.
        viewState = if (configurations.size > 1) {
            RecapController.RecapViewState.DETAILS_FROM_LIST
        } else {
            RecapController.RecapViewState.DETAILS_SINGLE
        }
        displayedConfig = Optional.of(configuration)
        notifyUpdateView()
    }

    override fun displayConfigurationsList() {
        viewState = RecapController.RecapViewState.LIST
        displayedConfig = Optional.absent()
        notifyUpdateView()
    }

    override fun goToCart() {
        baseActivity.startActivity(CartActivity.newIntent(baseActivity))
    }

    override fun onVariantChanged() {
        for (listener in listeners) {
            listener.refreshView()
        }
    }

    /** Without the recap shown (the 3D screen's cart button), the project displayed in 3D is finalized. */
    override fun onProjectReadyToFinalize(photo: Optional<File>, source: ConfiguratorInputsListener.Inputs?) {
        // No listeners means the recap was never initialized and state would be null, so it is
        // loaded from the configurator here.
        if (listeners.isEmpty()) {
            initFromState(Controller.configurator().state().projectState)
        }
        // A null source makes requireNotNull throw IllegalArgumentException.
        onProjectFinalize(photo, requireNotNull(source))
    }

    override fun onProjectFinalize(
        projectPhoto: Optional<File>,
        origin: ConfiguratorInputsListener.Inputs
    ) {
        // Stored first, because associatedSenderVersion below reads it.
        pendingDataOrigin = origin
        pendingData.initWith(state!!.project)
        if (projectPhoto.isPresent) {
            pendingData.projectPhoto =
                projectPhoto.get().absolutePath
        } else {
            pendingData.projectPhoto = null
        }

        // Only generate the name if the current project is Local project
        // The first time it gets saved on the device
        if (state!!.project.id() <= 0L) {
            // An id of 0 or less means the project has not been saved yet, so its name is blanked;
            // this lets the name dialog appear and lets projectPreparation fall back to the
            // default name.
            pendingData.setProjectName("")
        }
        val senderVersion: Optional<SenderVersion> = associatedSenderVersion()
        var needClassic = false
        var needLinked = false
        // FURNITURE_LINK sends never ask for a name; otherwise asking applies to cart additions or
        // when the app setting requests a project name.
        if (senderVersion.isPresent && senderVersion.get() === SenderVersion.FURNITURE_LINK) {
            needClassic = false
            needLinked = false
        } else {
            needClassic = origin === ConfiguratorInputsListener.Inputs.ADD_TO_CART
            needLinked = DataLayer.appSettings().askProjectName()
        }

        if (needClassic || needLinked) {
            val viewsByProjects: MutableList<ProjectRecapView> = Lists.newArrayList()
            for ((configuration, selected) in configurations) {
                if (selected) {
                    viewsByProjects.add(
                        ProjectRecapView.classicUsage(
                            configuration,
                            state!!.project
                        )
                    )
                }
            }
            // True when any grouped project holds more than one selected item; for example, two
            // selected configurations in the same group.
            var multipleProjects: Boolean =
                RecapViewsByProject.groupByProject(viewsByProjects)
                    .any { project: RecapViewsByProject -> project.hasMultipleItems() }

            // The dialog is shown only when no name is set yet; otherwise finishing goes on
            // immediately.
            if (multipleProjects && pendingData.projectName.isEmpty()) {
                val fragment: ProjectCreationDialogFragment =
                    ProjectCreationDialogFragment.newInstance(
                        baseActivity,
                        state!!.project
                    )
                fragment.setProjectSaver(ItemCallbackAdapter(projectNameListener))
                fragment.setClickListener(projectNameCancelListener)
                fragment.show(
                    baseActivity.supportFragmentManager,
                    RecapDialog.PROJECT_NAME.tag(this)
                )
                // Finishing resumes from projectNameListener once the user confirms a name.
                return
            }
        }
        takeFinishAction()
    }

    /**
     * The dialog's result replaces the pending creation info, and then the same finish step runs
     * as in the direct path.
     */
    private val projectNameListener: (ProjectCreationInfo) -> Unit = { creationInfo ->
        pendingData.initWith(Optional.of(creationInfo), false)
        takeFinishAction()
    }

    /**
     * Only the negative button counts as abandoning; the pending photo is then discarded by
     * onSendingError.
     */
    private val projectNameCancelListener: (DialogInterface, Int) -> Unit = { _, which ->
        if (which == DialogInterface.BUTTON_NEGATIVE) {
            onSendingError()
        }
    }

    /**
     * @return convert the [pendingDataOrigin] into the right [SenderVersion].
     */
    private fun associatedSenderVersion(): Optional<SenderVersion> {
        // ADD_TO_CART maps to absent; the two direct send buttons map to their configured senders;
        // any other origin throws.
        if (pendingDataOrigin === ConfiguratorInputsListener.Inputs.ADD_TO_CART) {
            /* Adding to the cart sends nothing. */
            return Optional.absent<SenderVersion>()
        }
        if (pendingDataOrigin === ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN) {
            return DirectSendHelper.mainDirectSend(baseActivity)
        }
        return if (pendingDataOrigin === ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY) {
            DirectSendHelper.secondaryDirectSend(baseActivity)
        } else throw IllegalArgumentException("Unsuported origin : " + pendingDataOrigin.name)
    }

    /**
     * Do the final step according to [pendingDataOrigin]. This is the end of the saving/sending the
     * project process. Steps before are :
     *
     *  1. Project name
     *
     */
    private fun takeFinishAction() {
        if (pendingDataOrigin === ConfiguratorInputsListener.Inputs.ADD_TO_CART) {
            finishAddToCart()
        } else if (pendingDataOrigin === ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_MAIN || pendingDataOrigin === ConfiguratorInputsListener.Inputs.DIRECT_SEND_BUTTON_SECONDARY) {
            // Guava's get() throws IllegalStateException when no direct send is configured for the
            // pressed button.
            finishSend(associatedSenderVersion().get())
        } else {
            throw IllegalArgumentException("Unsuported origin : " + pendingDataOrigin.name)
        }
    }

    /**
     * Steps :
     *
     *  1. Prepare the selected items and the project name.
     *  1. Add the project to the cart.
     *  1. Go to the Cart Activity.
     *
     */
    private fun finishAddToCart() {
        // Filled by projectPreparation; addToCart runs only on its completion, so the list is
        // populated by then.
        val viewsByProjects: MutableList<ProjectRecapView> =
            Lists.newArrayList()
        // The project copy is taken before projectPreparation runs; the last addToCart argument is
        // true when the project has not been saved yet (id 0 or less).
        val copy = Optional.of(state!!.project.copy())

        subscriptions.initSubscriptionSingle(RecapSubscription.PROJECT_PREPARATION) {
            projectPreparation(viewsByProjects).subscribe({
                Controller.cart().addToCart(
                    subscriptions,
                    Action {
                        // After the cart accepts the items, the 3D project is updated from the
                        // copy, the configurator switches to CART mode if it is displayed, and
                        // then the cart opens.
                        update3DProject(copy)
                        if (Controller.getConfigurator().isDisplayed()) {
                            Controller.getConfigurator()
                                .setMode(ConfiguratorInputsListener.Inputs.CART)
                        }
                        goToCart()
                    },
                    Consumer<Throwable> { throwable ->
                        baseActivity.displayMessage(
                            ErrorConverter.convert(throwable).message
                        )
                    },
                    viewsByProjects,
                    copy,
                    state!!.project.id() <= 0L
                )
            }, { throwable: Throwable ->
                baseActivity.displayMessage(
                    ErrorConverter.convert(throwable).message
                )
            })
        }
    }

    /**
     * Names the project and adds a recap view of each selected configuration to [output].
     */
    private fun projectPreparation(output: MutableList<ProjectRecapView>): Completable {
        // The action runs only on subscription, and an exception inside it reaches the
        // subscriber's error callback, which shows a converted message.
        return Completable
            .fromAction {
                // An empty name is replaced by the project_default_name resource.
                pendingData.setProjectName(
                    if (pendingData.projectName.isEmpty()) getString(R.string.project_default_name)
                    else pendingData.projectName
                )
                // Views are bound to a state carrying pendingData; each selected configuration
                // gets its id set to -1 before its view is built.
                val creationState = state!!.withCreationInfo(pendingData)
                for ((configuration, selected) in configurations) {
                    if (selected) {
                        configuration.setId(-1L)
                        output.add(ProjectRecapView.classicUsage(configuration, creationState.project))
                    }
                }
            }
    }

    private fun finishSend(senderVersion: SenderVersion) {
        // A link is shared only when the state allows it; otherwise the method returns without
        // doing anything.
        if (senderVersion === SenderVersion.FURNITURE_LINK) {
            if (state!!.canSendAsLink()) {
                ShareHelper.share(baseActivity, state!!.getLink())
                return
            }
        } else {
            val viewsByProjects: MutableList<ProjectRecapView> = Lists.newArrayList()
            subscriptions.initSubscriptionSingle(RecapSubscription.PROJECT_PREPARATION) {
                projectPreparation(viewsByProjects).subscribe({
                    // Without any listener exposing a sender controller, the prepared items are
                    // not sent.
                    val linked: SenderController? = linkedSender()
                    linked?.startDirectSendProcess(
                        viewsByProjects,
                        senderVersion,
                        { onSendingError() },
                        { onSendingSuccessfull(viewsByProjects) })
                }, { e: Throwable ->
                    baseActivity.displayMessage(
                        ErrorConverter.convert(
                            e
                        ).message
                    )
                })
            }
        }
    }

    /**
     * An absent project changes nothing; otherwise the presenter's current project takes the saved
     * id before being replaced, and the recap state is updated too.
     */
    private fun update3DProject(savedProject: Optional<Project>) {
        if (savedProject.isPresent) {
            Controller.getConfigurator()
                .getDrawingEditorPresenter().projectState.project.setId(
                    savedProject.get().id()
                )
            Controller.getConfigurator()
                .getDrawingEditorPresenter()
                .setProject(savedProject.get())
            state!!.updateProject(savedProject.get())
        }
    }

    /**
     * Saves each sent project locally and updates the 3D project with it.
     */
    private fun onSendingSuccessfull(items: List<ProjectRecapView>) {
        val projects: List<RecapViewsByProject> =
            RecapViewsByProject.groupByProject(items)
        for (project: RecapViewsByProject in projects) {
            // Read on each pass, after update3DProject from the previous pass may already have
            // updated the state's project.
            val wasLocal = state!!.project.id() <= 0L
            val localProjectData =
                DataLayer.localProjectData()
            val createdProject: Optional<Project> =
                localProjectData.saveProject(
                    project.project(),
                    Optional.of(state!!.project),
                    wasLocal
                )
            // The projects list is refreshed only while the controller is ready.
            if (isReady) {
                baseActivity.refreshContent(ControllerApp.Refreshable.PROJECTS)
            }
            update3DProject(createdProject)
        }
    }

    private fun notifyUpdateView() {
        for (listener in listeners) {
            listener.onViewStateChanged()
            listener.refreshView()
        }
    }

    private fun linkedSender(): SenderController? {
        var sender: SenderController? = null
        // Returns the sender of the first listener, in set order, that has one, or null.
        for (listener in listeners) {
            sender = listener.senderController
            if (sender != null) {
                break
            }
        }
        return sender
    }

    /**
     * Deletes the pending project photo, so it will not be attached.
     */
    private fun onSendingError() {
        // Deleting the file and clearing the path keeps a later attempt from attaching a stale
        // photo.
        if (pendingData.projectPhoto != null) {
            DirectoryFiles.deleteFile(Optional.of(pendingData.projectPhoto!!))
            pendingData.projectPhoto = null
        }
    }

    private enum class RecapDialog() {
        PROJECT_NAME;

        fun tag(controller: BaseControllerImpl): String {
            // The tag is built with convertSavedStateTag from the enum name, and onStart and
            // onStop use it to find the shown dialog.
            return controller.convertSavedStateTag("RecapControllerDialog-$name")
        }
    }

    private enum class RecapSubscription() {
        PROJECT_PREPARATION
    }

    companion object {
        /**
         * Bundle key under which pendingData is saved and restored.
         */
        private const val PENDING_DATA_KEY = "PENDING_DATA_KEY"
    }
}
