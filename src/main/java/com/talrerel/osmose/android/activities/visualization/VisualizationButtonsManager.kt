package com.talrerel.osmose.android.activities.visualization

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.talrerel.osmose.android.medley.R
import com.talrerel.osmose.android.util.StepByStepHelp
import com.talrerel.osmose.android.util.views.layouts.TalrerelButtonLayout
import com.talrerel.osmose.core.app.wiring.Controller
import com.talrerel.osmose.core.controller.listeners.ConfiguratorInputsListener
import com.talrerel.osmose.core.model.enums.enums_3d.Mode3d
import com.talrerel.osmose.visualization.gdxengine.drawingeditor.path.PathListener

/**
 * The buttons around the 3D view, by side and 3D mode: the buttons ([ButtonsManager.Buttons]) that
 * [ButtonsManager] finds available are made for the mode shown and added to the four
 * [Containers]; a tap runs the button's action (the screen's, or the configurator input of the
 * cart). The buttons shown are the steps of the step-by-step help.
 */
class VisualizationButtonsManager(private val context: Context, private val onAction: (ButtonsManager.Buttons) -> Unit) {

    /** Told once the buttons of a mode are shown. */
    interface Callback {
        fun onButtonsDisplayed()
    }

    /** The checks of which buttons are available. */
    val manager = ButtonsManager()

    /** Where each button goes and how it looks, and whether it is available. */
    private class Spec(
        val key: ButtonsManager.Buttons,
        val side: TalrerelButtonLayout.Side,
        val icon: Int,
        val label: Int,
        val isAvailable: (Context) -> Boolean,
    )

    private val specs = listOf(
        Spec(ButtonsManager.Buttons.EXIT, TalrerelButtonLayout.Side.LEFT, R.drawable.ic_action_arrow_left, R.string.visualization_button_exit) { true },
        Spec(ButtonsManager.Buttons.HELP, TalrerelButtonLayout.Side.TOP, R.drawable.ic_visualization_help, R.string.visualization_button_help) { true },
        Spec(ButtonsManager.Buttons.PROJECT, TalrerelButtonLayout.Side.TOP, R.drawable.ic_action_projects, R.string.save_project) {
            Controller.get().isProjectsEnabled
        },
        Spec(ButtonsManager.Buttons.DATASHEET, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_reference, R.string.datasheet) {
            manager.isDatasheetEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.PHOTO, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_photo, R.string.screenshot) {
            manager.isPhotoEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.CART, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_cart, R.string.help_3d_validate_project_title) {
            Controller.get().isCartEnabled
        },
        Spec(ButtonsManager.Buttons.THEMES, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_themes, R.string.help_3d_change_shade_title) { true },
        Spec(ButtonsManager.Buttons.REPLACE, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_replace, R.string.replace) { true },
        Spec(ButtonsManager.Buttons.DRAWING_UNDO, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_reset, R.string.undo) { isPossible(PathListener.PathActions.UNDO) },
        Spec(ButtonsManager.Buttons.DRAWING_REDO, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_redo, R.string.redo) { isPossible(PathListener.PathActions.REDO) },
        Spec(ButtonsManager.Buttons.DRAWING_CLEAR, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_delete, R.string.delete) { isPossible(PathListener.PathActions.CLEAR) },
        Spec(ButtonsManager.Buttons.DRAWING_VALIDATE, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_parametric_validate, R.string.validate) { isPossible(PathListener.PathActions.VALIDATE) },
        Spec(ButtonsManager.Buttons.BOOKMARKS, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_bookmarks, R.string.bookmarks) {
            manager.isBookmarksEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.NEXT, TalrerelButtonLayout.Side.LEFT, R.drawable.ic_action_arrow_top, R.string.next) {
            manager.isNavigationEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.PREVIOUS, TalrerelButtonLayout.Side.LEFT, R.drawable.ic_action_arrow_bottom, R.string.previous) {
            manager.isNavigationEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.CATALOG, TalrerelButtonLayout.Side.TOP, R.drawable.ic_action_catalog, R.string.help_3d_add_product_title) {
            manager.isNavigationMenuEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.DIRECT_SEND, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_action_store_share, R.string.help_3d_validate_send_title) {
            manager.isDirectSendEnabled(it)(it.resources)
        },
        Spec(ButtonsManager.Buttons.SWITCH_AR, TalrerelButtonLayout.Side.TOP, R.drawable.ic_action_photo, R.string.help_3d_switch_ar_title) {
            manager.isSwitchEnabled(it)(it.resources) && Controller.configurator().state().mode3d != Mode3d.AR
        },
        Spec(ButtonsManager.Buttons.SWITCH_360, TalrerelButtonLayout.Side.TOP, R.drawable.ic_visualization, R.string.help_3d_switch_360_title) {
            manager.isSwitchEnabled(it)(it.resources) && Controller.configurator().state().mode3d == Mode3d.AR
        },
        Spec(ButtonsManager.Buttons.WEB, TalrerelButtonLayout.Side.RIGHT, R.drawable.ic_web, R.string.website) {
            manager.isWebLinkIn3dEnabled(it.resources)
        },
        Spec(ButtonsManager.Buttons.RESET_AR, TalrerelButtonLayout.Side.TOP, R.drawable.ic_action_reset, R.string.help_3d_center_product_title) {
            manager.isResetEnabled(it.resources) && Controller.configurator().state().mode3d == Mode3d.AR
        },
    )

    /** The photo's drawing editor (mask, white page, lines) allows [action] now. */
    private fun isPossible(action: PathListener.PathActions): Boolean =
        Controller.configurator().getDrawingEditorPresenter().possibleActions.contains(action)

    /** A button shown: its view, its key and its state. */
    class Button(val view: View, val action: ButtonsManager.Buttons, val wrapper: ButtonWrapper)

    /** The four layouts of buttons around the 3D view. */
    class Containers(root: View) {
        val context: Context = root.context
        private val layouts = mapOf(
            TalrerelButtonLayout.Side.LEFT to root.findViewById<TalrerelButtonLayout>(R.id.fragment_visualization_buttons_left),
            TalrerelButtonLayout.Side.RIGHT to root.findViewById<TalrerelButtonLayout>(R.id.fragment_visualization_buttons_right),
            TalrerelButtonLayout.Side.TOP to root.findViewById<TalrerelButtonLayout>(R.id.fragment_visualization_buttons_top),
            TalrerelButtonLayout.Side.BOTTOM to root.findViewById<TalrerelButtonLayout>(R.id.fragment_visualization_buttons_bottom),
        )

        fun getLayout(side: TalrerelButtonLayout.Side): TalrerelButtonLayout = layouts.getValue(side)
    }

    /** The views of the buttons shown. */
    val buttonViews: MutableList<View> = ArrayList()

    /** The buttons shown. */
    val buttons: MutableList<Button> = ArrayList()

    fun leftButtons(layout: TalrerelButtonLayout, mode: Mode3d, isSideLayout: Boolean): List<Button> =
        make(TalrerelButtonLayout.Side.LEFT, mode)

    fun rightButtons(layout: TalrerelButtonLayout, mode: Mode3d, isSideLayout: Boolean): List<Button> =
        make(TalrerelButtonLayout.Side.RIGHT, mode)

    fun topButtons(mode: Mode3d): List<Button> = make(TalrerelButtonLayout.Side.TOP, mode)

    /** On the side layout (tablets without the bottom bar), the bottom buttons go to the right. */
    fun bottomButtons(layout: TalrerelButtonLayout, mode: Mode3d, isSideLayout: Boolean): List<Button> =
        if (isSideLayout) emptyList() else make(TalrerelButtonLayout.Side.BOTTOM, mode)

    /** Adds the buttons of the current mode to [containers], fades them in, then tells [callbacks]. */
    fun displayButtons(containers: Containers, isSideLayout: Boolean, callbacks: Array<Callback>) {
        val mode = Controller.configurator().state().mode3d
        buttonViews.clear()
        buttons.clear()
        val left = containers.getLayout(TalrerelButtonLayout.Side.LEFT)
        val right = containers.getLayout(TalrerelButtonLayout.Side.RIGHT)
        val bottom = containers.getLayout(TalrerelButtonLayout.Side.BOTTOM)
        leftButtons(left, mode, isSideLayout).forEach { left.addButton(it.view) }
        rightButtons(right, mode, isSideLayout).forEach { right.addButton(it.view) }
        topButtons(mode).forEach { containers.getLayout(TalrerelButtonLayout.Side.TOP).addButton(it.view) }
        bottomButtons(bottom, mode, isSideLayout).forEach { bottom.addButton(it.view) }
        val set = AnimatorSet()
        set.playTogether(TalrerelButtonLayout.Side.values().map {
            ObjectAnimator.ofFloat(containers.getLayout(it), View.ALPHA, 1f)
        })
        set.duration = 200L
        set.addListener(object : AnimatorListenerAdapter() {
            override fun onAnimationEnd(animation: Animator) {
                callbacks.forEach { it.onButtonsDisplayed() }
            }
        })
        set.start()
    }

    /**
     * Makes the available buttons of [side] for [mode]; the editors of the photo show only their
     * own tools. The cart button hands its input to the configurator; the others run [onAction].
     */
    private fun make(side: TalrerelButtonLayout.Side, mode: Mode3d): List<Button> {
        val made = specs
            .filter { it.side == side && isShown(it.key, mode) && it.isAvailable(context) }
            .map { spec ->
                val view = ImageButton(context)
                view.setImageResource(spec.icon)
                view.contentDescription = context.getString(spec.label)
                val wrapper = ButtonWrapper(spec.key)
                wrapper.button = view
                if (spec.key == ButtonsManager.Buttons.CART) {
                    view.setOnClickListener(manager.createButtonClickListener(object : ResetHandler {
                        override val buttonInput = ConfiguratorInputsListener.Inputs.ADD_TO_CART
                    }))
                } else {
                    view.setOnClickListener { onAction(spec.key) }
                }
                Button(view, spec.key, wrapper)
            }
        buttons.addAll(made)
        made.forEach { buttonViews.add(it.view) }
        StepByStepHelp.setShownButtons(context, buttons.filter { it.wrapper.isVisibleAndEnabled }.map { it.action.action })
        return made
    }

    companion object {
        /**
         * EXIT shows in every mode; the drawing editors' actions in their modes, with the project
         * button of the white page editor (its photo saved as a project); the others out of the editors.
         */
        private fun isShown(key: ButtonsManager.Buttons, mode: Mode3d): Boolean = when (key) {
            ButtonsManager.Buttons.EXIT -> true
            ButtonsManager.Buttons.DRAWING_UNDO, ButtonsManager.Buttons.DRAWING_REDO, ButtonsManager.Buttons.DRAWING_CLEAR,
            ButtonsManager.Buttons.DRAWING_VALIDATE -> mode == Mode3d.MASK_EDITOR || mode == Mode3d.LINE_EDITOR || mode == Mode3d.WHITEPAGE_EDITOR
            ButtonsManager.Buttons.PROJECT -> mode == Mode3d.WHITEPAGE_EDITOR || !isEditor(mode)
            else -> !isEditor(mode)
        }

        internal fun isEditor(mode: Mode3d): Boolean = when (mode) {
            Mode3d.ERASER, Mode3d.EXPOSURE_FIX, Mode3d.MASK_EDITOR, Mode3d.LINE_EDITOR,
            Mode3d.WHITEPAGE_EDITOR, Mode3d.VERTICALITY -> true
            else -> false
        }

        /** Empties the four layouts and lays them out for [mode] (hidden, until their buttons fade in). */
        fun updateContainers(containers: Containers, mode: Mode3d) {
            for (side in TalrerelButtonLayout.Side.values()) {
                val layout = containers.getLayout(side)
                layout.clearButtons()
                layout.setSide(side)
                layout.visibility = if (side == TalrerelButtonLayout.Side.TOP && isEditor(mode) && mode != Mode3d.WHITEPAGE_EDITOR) View.GONE else View.VISIBLE
            }
        }

        /** Adds to [animators] the fade out of [layout]. */
        fun addHideAnimators(animators: MutableCollection<Animator>, layout: TalrerelButtonLayout) {
            animators.add(ObjectAnimator.ofFloat(layout, View.ALPHA, 0f))
        }
    }
}
