/*
 * Builds the list of steps for the visualization help tour and returns the title and text for one
 * requested step. Every getHelpStep call clears and rebuilds one shared step list. It starts with
 * a leading step chosen by the 3D mode, then adds button steps read from a resource array and
 * filtered to the buttons currently shown. When that adds nothing, it uses one step per shown
 * button instead. The step at the requested index is then mapped to string resources and wrapped
 * with its index and the list size, and an index past the end yields null.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.TypedValue;

import com.google.common.collect.Lists;
import com.talrerel.osmose.android.activities.visualization.ButtonsManager.VisualizationAction;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.app.wiring.Controller;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.utils.functions.ListCallable;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

public final class HelpSteps {
  private static final String CONFIGURATOR_SCREEN_ID = "CONFIGURATOR_SCREEN_ID";
  /**
   * Lazily created shared holder whose list is cleared and refilled on every call, so a result
   * depends only on the current arguments and state.
   */
  private static HelpSteps instance;

  private final List<Step> steps;

  private HelpSteps() {
    this.steps = Lists.newArrayList();
  }

  /**
   * True only when help is enabled overall and also enabled for the configurator screen id above.
   */
  public static boolean isConfiguratorScreenActive() {
    return AppPreferences.isHelpShown() && AppPreferences.isScreenHelpShown(CONFIGURATOR_SCREEN_ID);
  }

  /**
   * step is a zero-based index into the rebuilt list and must not be negative: a value past the
   * end returns null, but a negative one reaches get and throws.
   */
  public static StepContent getHelpStep(
    Context context, int step, ListCallable<List<VisualizationAction>> shownButtonsGetter
  ) {
    if (instance == null) {
      instance = new HelpSteps();
    }

    HelpSteps currentHelpSteps = instance;
    // Clearing first matters because the list is shared; without it, steps from an earlier call
    // would pile up and shift every index.
    currentHelpSteps.steps.clear();

    // The typed array is recycled in the finally block, so it is released even when an unknown
    // entry throws or the getter fails.
    TypedArray ta = context.getResources().obtainTypedArray(R.array.fragment_visualization_help_steps);
    try {
      // VIEWER always starts with a GIF step, while AR starts with a CENTER_PHOTO step only when
      // the IS_AR_CORE_AVAILABLE preference is false. Other modes add no leading step.
      switch (Controller.configurator().state().getMode3d()) {
        case VIEWER:
          currentHelpSteps.steps.add(new Step(StepType.GIF, null));
          break;
        case AR:
          if (!AppPreferences.getBoolean(context, "IS_AR_CORE_AVAILABLE")) {
            currentHelpSteps.steps.add(new Step(StepType.CENTER_PHOTO, null));
          }
          break;
      }

      // Fetched once per call, before the array is read; a recursive call for a later step fetches
      // it again.
      List<VisualizationAction> shownButtons = shownButtonsGetter.call();
      // Number of leading mode steps (0 or 1), used below to tell whether any button step
      // survived.
      int amountSteps = currentHelpSteps.steps.size();

      if (ta.length() > 0) {
        TypedValue tv = new TypedValue();
        for (int i = 0; i < ta.length(); i++) {
          ta.getValue(i, tv);
          // Each array entry must be one of the ids listed here, or the call throws. The reset and
          // project entries each add two button steps, and the filter below keeps only the visible
          // ones.
          switch (tv.resourceId) {
            case R.id.fragment_visualization_help_step_catalog:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.ADD_FURNITURE));
              break;
            case R.id.fragment_visualization_help_step_screenshot:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.PHOTO));
              break;
            case R.id.fragment_visualization_help_step_cart:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.CART));
              break;
            case R.id.fragment_visualization_help_step_reset:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.RESET));
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.RESET_AR));
              break;
            case R.id.fragment_visualization_help_step_themes:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.THEMES));
              break;
            case R.id.fragment_visualization_help_step_project:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.PROJECT_CREATE_ROOM));
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.PROJECT_CREATE_CAPTURE));
              break;
            case R.id.fragment_visualization_help_step_direct_send:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.DIRECT_SEND));
              break;
            case R.id.fragment_visualization_help_step_switch360:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.SWITCH_360));
              break;
            case R.id.fragment_visualization_help_step_switchar:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.SWITCH_AR));
              break;
            case R.id.fragment_visualization_help_step_poii:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.POII));
              break;
            case R.id.fragment_visualization_help_step_poic:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, VisualizationAction.POIC));
              break;
            default:
              throw new IllegalArgumentException("Unknow target for step by step help");
          }
        }

        // We need to remove the steps not matching visible buttons.
        Iterator<Step> iterator = currentHelpSteps.steps.iterator();
        // Only BUTTON steps are filtered, so the leading GIF or CENTER_PHOTO step is always kept.
        // Removal goes through the iterator so the list can shrink while it is walked.
        while (iterator.hasNext()) {
          Step step_ = iterator.next();
          if (step_.type.equals(StepType.BUTTON) && !shownButtons.contains(step_.action)) {
            iterator.remove();
          }
        }
      }
      // When the resource array added no step, every shown button gets one.
      if (currentHelpSteps.steps.size() <= amountSteps) {
        for (VisualizationAction action : shownButtons) {
          switch (action) {
            // This action never gets its own step in the fallback.
            case CAMERA_MODES_OPENED:
              break;
            default:
              currentHelpSteps.steps.add(new Step(StepType.BUTTON, action));
              break;
          }
        }
      }
    } finally {
      ta.recycle();
    }

    // In VIEWER mode with array entries for catalog and cart and shown buttons [ADD_FURNITURE,
    // PHOTO], the list becomes [GIF, ADD_FURNITURE, CART] and filtering drops CART. Step 1 then
    // gives the ADD_FURNITURE text with count 2, and step 2 gives null.
    if (step > currentHelpSteps.steps.size() - 1) {
      return null;
    }
    Step currentStep = currentHelpSteps.steps.get(step);
    String title;
    String text;

    switch (currentStep.type) {
      case BUTTON:
        // Several actions share one title and text pair, such as RESET and RESET_AR or the two
        // project creation actions, so when both are shown the same content appears on consecutive
        // steps.
        switch (currentStep.action) {
          case MENU_GENERAL:
            title = context.getString(R.string.help_3d_general_title);
            text = context.getString(R.string.help_3d_general);
            break;
          case MENU_CONFIGURATOR:
            title = context.getString(R.string.help_3d_configure_title);
            text = context.getString(R.string.help_3d_configure);
            break;
          case MULTI_SELECTION:
            title = context.getString(R.string.multi_selection);
            text = context.getString(R.string.help_3d_multiselection);
            break;
          case REPLACE_FURNITURE:
            title = context.getString(R.string.replace);
            text = context.getString(R.string.help_3d_replace_product);
            break;
          case WEB:
            title = context.getString(R.string.website);
            text = context.getString(R.string.help_3d_weblink);
            break;
          case CAPTURE_EDIT:
            title = context.getString(R.string.help_3d_modify_project_title);
            text = context.getString(R.string.help_3d_modify_project);
            break;
          case PRICE_TOGGLE:
            title = context.getString(R.string.prices);
            text = context.getString(R.string.help_3d_price_toggle);
            break;
          case BOOKMARKS:
            title = context.getString(R.string.bookmarks);
            text = context.getString(R.string.help_3d_bookmarks);
            break;
          case DATASHEET:
            title = context.getString(R.string.datasheet);
            text = context.getString(R.string.help_3d_datasheet);
            break;
          case REMOVE_FURNITURE:
            title = context.getString(R.string.delete);
            text = context.getString(R.string.help_3d_remove_product);
            break;
          case NEXT_PRODUCT:
            title = context.getString(R.string.next);
            text = context.getString(R.string.help_3d_next_product);
            break;
          case PREVIOUS_PRODUCT:
            title = context.getString(R.string.previous);
            text = context.getString(R.string.help_3d_previous_product);
            break;
          case MENU_END_ACTIONS:
            title = context.getString(R.string.help_3d_end_actions_title);
            text = context.getString(R.string.help_3d_end_actions);
            break;
          case ADD_FURNITURE:
            title = context.getString(R.string.help_3d_add_product_title);
            text = context.getString(R.string.help_3d_add_product);
            break;
          case DIRECT_SEND:
            title = context.getString(R.string.help_3d_validate_send_title);
            text = context.getString(R.string.help_3d_validate_send);
            break;
          case PHOTO:
            title = context.getString(R.string.screenshot);
            text = context.getString(R.string.help_3d_screenshot);
            break;
          case CART:
            title = context.getString(R.string.help_3d_validate_project_title);
            text = context.getString(R.string.help_3d_validate_project);
            break;
          case RESET_AR:
          case RESET:
            title = context.getString(R.string.help_3d_center_product_title);
            text = context.getString(R.string.help_3d_center_product);
            break;
          case THEMES:
            title = context.getString(R.string.help_3d_change_shade_title);
            text = context.getString(R.string.help_3d_change_shade);
            break;
          case PROJECT_CREATE_ROOM:
          case PROJECT_CREATE_CAPTURE:
            title = context.getString(R.string.save_project);
            text = context.getString(R.string.help_3d_save_project);
            break;
          case CAMERA_MODES:
            title = context.getString(R.string.see_at_home);
            text = context.getString(R.string.help_3d_see_at_home);
            break;
          case WHITEPAGE_CANCEL:
            title = context.getString(android.R.string.cancel);
            text = context.getString(R.string.help_3d_cancel_whitepage);
            break;
          case PROJECT_SAVE:
            title = context.getString(R.string.save_project);
            text = context.getString(R.string.help_3d_save_project);
            break;
          case PROJECT_EDIT:
            title = context.getString(R.string.help_3d_modify_project_title);
            text = context.getString(R.string.help_3d_modify_project);
            break;
          case DRAWING_REDO:
            title = context.getString(R.string.redo);
            text = context.getString(R.string.help_3d_redo);
            break;
          case DRAWING_UNDO:
            title = context.getString(R.string.undo);
            text = context.getString(R.string.help_3d_undo);
            break;
          case DRAWING_CLEAR:
            title = context.getString(R.string.delete);
            text = context.getString(R.string.help_3d_delete_mask);
            break;
          case DRAWING_VALIDATE:
            title = context.getString(R.string.validate);
            text = context.getString(R.string.help_3d_mask_validate);
            break;
          case EXPOSURE_CORRECTION_APPLY:
            title = context.getString(R.string.validate);
            text = context.getString(R.string.help_3d_start_exposure);
            break;
          case ERASER_CORRECTION_VALIDATE:
          case VERTICALITY_VALIDATE:
          case EXPOSURE_CORRECTION_VALIDATE:
            title = context.getString(R.string.validate);
            text = context.getString(R.string.help_3d_validate_and_save);
            break;
          case ERASER_CORRECTION_APPLY:
            title = context.getString(R.string.apply);
            text = context.getString(R.string.help_3d_start_eraser);
            break;
          case EXPOSURE_CORRECTION_RESET:
          case ERASER_CORRECTION_RESET:
            title = context.getString(R.string.reset);
            text = context.getString(R.string.help_3d_reset_picture);
            break;
          case EXPOSURE_CORRECTION_CANCEL:
          case ERASER_CORRECTION_CANCEL:
            title = context.getString(android.R.string.cancel);
            text = context.getString(R.string.help_3d_cancel_changes);
            break;
          case WHITEPAGE_OPEN_CAMERA:
            title = context.getString(R.string.help_3d_open_whitepage_title);
            text = context.getString(R.string.help_3d_open_whitepage);
            break;
          case WHITEPAGE_TAKE_PHOTO:
            title = context.getString(R.string.help_3d_take_photo_whitepage_title);
            text = context.getString(R.string.help_3d_take_photo_whitepage);
            break;
          case LINE_EDITOR_VALIDATE_RESULT:
            title = context.getString(R.string.validate);
            text = context.getString(R.string.help_3d_validate_lines);
            break;
          case LINE_EDITOR_CLEAR:
            title = context.getString(R.string.help_3d_clear_lines_title);
            text = context.getString(R.string.help_3d_clear_lines);
            break;
          case SWITCH_360:
            title = context.getString(R.string.help_3d_switch_360_title);
            text = context.getString(R.string.help_3d_switch_360);
            break;
          case SWITCH_AR:
            title = context.getString(R.string.help_3d_switch_ar_title);
            text = context.getString(R.string.help_3d_switch_ar);
            break;
          case POII:
            title = context.getString(R.string.help_3d_poii_title);
            text = context.getString(R.string.help_3d_poii);
            break;
          case POIC:
            title = context.getString(R.string.help_3d_poic_title);
            text = context.getString(R.string.help_3d_poic);
            break;
          default:
            // An action without help text is reported through the error converter rather than
            // thrown, and the next index is returned instead. That call rebuilds the list and
            // fetches the shown buttons again. The result then carries step + 1 as its index, or
            // is null when the unsupported step was the last one.
            String message = "Unsupported help step : " + currentStep.action;
            ErrorConverter.convert(new IllegalArgumentException(message)).error.report();
            return getHelpStep(context, step + 1, shownButtonsGetter);
        }
        break;
      case CENTER_PHOTO:
      case GIF:
        // These step types get empty strings for both title and text.
        title = "";
        text = "";
        break;
      default:
        throw new IllegalArgumentException("Unsuported step type : " + currentStep.type);
    }

    // count is the size of the list after filtering and fallback, so it can change between calls
    // if the shown buttons change.
    int amountSteps = currentHelpSteps.steps.size();
    return new StepContent(currentStep, title, text, step, amountSteps);
  }

  /**
   * Result of one lookup: the step itself, its title and description strings, the index it sits at
   * and the total number of steps in the rebuilt list.
   */
  public static final class StepContent {
    public final Step step;
    public final String title;
    public final String description;
    public final int index;
    public final int count;

    private StepContent(Step step, String title, String description, int index, int count) {
      this.step = step;
      this.title = title;
      this.description = description;
      this.index = index;
      this.count = count;
    }
  }

  /**
   * action is null for CENTER_PHOTO and GIF steps and set for BUTTON steps.
   */
  public static final class Step implements Serializable {
    public final StepType type;
    public final VisualizationAction action;

    private Step(StepType type, VisualizationAction action) {
      this.type = type;
      this.action = action;
    }
  }

  /**
   * BUTTON steps point at a visualization action; the other two types are only added as the
   * mode-specific leading step and carry no action.
   */
  public enum StepType {
    BUTTON,
    CENTER_PHOTO,
    GIF
  }
}
