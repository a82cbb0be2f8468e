/*
 * Builds and reads the project edit form: setupFields adds a name row and, when the boolean
 * resource enable_project_customer_field is set, customer and login rows, recording each input in
 * the caller's field map. saveFields writes the map's text back into a Project, and collectChanges
 * copies a reference project into a ProjectCreationInfo and raises its changed flag for each edit.
 * Both tag paths go through buildTagChange, which compares an input's text with the project's
 * first tag of the matching category. loadSuggestions fetches all project tags off the main
 * thread, builds dropdown adapters per field, and attaches them on the main thread to the inputs
 * found in the same map. A field missing from the map is skipped by every reader.
 */
package com.talrerel.osmose.android.util;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;

import com.google.common.base.Optional;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.views.InputRows;
import com.talrerel.osmose.core.controller.error.ErrorConverter;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.datalayer.DataLayer;
import com.talrerel.osmose.core.model.interfaces.Taggable;
import com.talrerel.osmose.core.model.objects.runtime.LocalTag;
import com.talrerel.osmose.core.model.objects.runtime.Project;
import com.talrerel.osmose.core.tools.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public final class ProjectFormUtils {
    /**
     * Its single constant is the key handed to SubscriptionHelper.replaceSubscription for the tag
     * suggestion stream, so every loadSuggestions call uses the same key.
     */
    enum SuggestionKey {
        TAGS_SUGGESTIONS,
            ;
    }

    /**
     * Configure project fields.
     *
     * @param project representing the project currently edited.
     */
    public static void setupFields(
            @NonNull final Project project,
            @NonNull final Map<ProjectField, EditText> fields,
            @NonNull final ViewGroup parent,
            final boolean hasInternetConnection,
            final View.OnFocusChangeListener... listeners
    ) {
        // Read once from resources, this flag decides both the IME action of the name row and
        // whether the customer and login rows exist at all.
        final boolean hasCustomerField = parent.getResources().getBoolean(R.bool.enable_project_customer_field);
        addField(ProjectField.NAME, project, fields, parent, hasInternetConnection, listeners);
        if (hasCustomerField) {
            // The name row only asks the keyboard for a "next" action when another row follows it;
            // without the customer field it keeps its default action.
            fields.get(ProjectField.NAME).setImeOptions(EditorInfo.IME_ACTION_NEXT);
        }
        if (hasCustomerField) {
            // Rows are added in this order, so on screen the customer row comes after the name row
            // and before the login row.
            addField(ProjectField.CUSTOMER, project, fields, parent, hasInternetConnection, listeners);
            fields.get(ProjectField.CUSTOMER).setImeOptions(EditorInfo.IME_ACTION_NEXT);
            // The login row is last, so it is the one row that gets no IME_ACTION_NEXT.
            addField(ProjectField.LOGIN, project, fields, parent, hasInternetConnection, listeners);
        }
    }

    /**
     * Add a field to the form to edit/show some information.
     *
     * @param field field type.
     * @param parent parent {@link ViewGroup}.
     */
    private static void addField(
            final ProjectField field,
            final Project project,
            @NonNull final Map<ProjectField, EditText> fields,
            @NonNull final ViewGroup parent,
            final boolean hasNetwork,
            final View.OnFocusChangeListener... listeners
    ) {
        // Each switch branch must assign both finals, so every supported field has a label and an
        // initial text.
        final int labelId;
        final String defaultValue;
        switch (field) {
            case NAME:
                labelId = R.string.name;
                defaultValue = project.name();
                break;
            case CUSTOMER:
                labelId = R.string.customer;
                final Optional<LocalTag> customerNameTag
                        = project.firstTagOfCategory(LocalTag.ProjectTagCategory.CUSTOMER_NAME);
                // A project with no customer name tag starts with an empty customer field.
                defaultValue = customerNameTag.isPresent() ? customerNameTag.get().name() : "";
                break;
            case LOGIN:
                labelId = R.string.seller;
                final Optional<LocalTag> userLoginTag
                        = project.firstTagOfCategory(LocalTag.ProjectTagCategory.USER_LOGIN);
                // The login text is chosen in priority order: the project's first USER_LOGIN tag,
                // else the stored login from AppPreferences but only when there is a network, else
                // an empty string. For example, with no tag, hasNetwork true and a stored login
                // "ana", the field shows "ana"; with hasNetwork false it stays empty.
                defaultValue = userLoginTag.isPresent()
                        ? userLoginTag.get().name()
                        : hasNetwork
                            ? AppPreferences.getLogin().or("")
                            : "";
                break;
            default:
                // TAGS, and any field with no branch here, is rejected; setupFields only ever
                // passes NAME, CUSTOMER and LOGIN.
                throw new IllegalArgumentException("Unsuported input type : " + field);
        }
        final InputRows.InputRow row = InputRows.createRow(parent, parent.getContext().getString(labelId), null, listeners);
        if (field == ProjectField.LOGIN) {
            // The login row uses an email-address text variation for its keyboard.
            row.input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        }
        row.input.setText(defaultValue);
        // Every row, whatever its field, is limited to 50 characters.
        InputRows.setMaxLength(row.input, 50);
        // Map.put replaces an earlier input for the same field, so the map always points at the
        // newest row while the older view stays in parent.
        fields.put(field, row.input);
        parent.addView(row.root);
    }

    /**
     * Writes the form back into project: the name only when a name input is mapped, then the
     * customer and login tags through replaceTag.
     */
    public static void saveFields(
            @NonNull final Project project,
            @NonNull final Map<ProjectField, EditText> fields
    ) {
        final EditText name = fields.get(ProjectField.NAME);
        if (name != null) {
            project.setName(name.getText().toString());
        }
        // replaceTag only accepts CUSTOMER and LOGIN, which are exactly the two fields passed
        // here.
        replaceTag(fields, ProjectField.CUSTOMER, project);
        replaceTag(fields, ProjectField.LOGIN, project);
    }

    /**
     * Fills project from referenceProject, then compares each mapped input against it; changed is
     * only ever set to true or ORed here, never cleared.
     */
    public static void collectChanges(
            @NonNull final ProjectCreationInfo project,
            @NonNull final Project referenceProject,
            @NonNull final Map<ProjectField, EditText> fields
    ) {
        // initWith runs before any comparison so the checks below work against the reference
        // project's values copied into project.
        project.initWith(referenceProject);
        for (Map.Entry<ProjectField, EditText> entry : fields.entrySet()) {
            // Only NAME is handled in this loop; the tag fields are handled after it through
            // buildTagChange, and any other key is ignored.
            switch(entry.getKey()) {
                case NAME:
                    final String name = entry.getValue().getText().toString();
                    // The name is compared with the projectName already held in project after
                    // initWith, and only a differing text marks the project changed.
                    if (!project.projectName.equals(name)) {
                        project.setProjectName(name);
                        project.changed = true;
                    }
                    break;
                default:
                    break;
            }
        }
        // The customer result's tag becomes customerNameTag, or null when absent, and its flag is
        // ORed so an earlier change is never lost.
        final Pair<Boolean, Optional<LocalTag>> customerTagChange = buildTagChange(
                fields, ProjectField.CUSTOMER, LocalTag.ProjectTagCategory.CUSTOMER_NAME, referenceProject
        );
        project.customerNameTag = customerTagChange.second.orNull();
        project.changed |= customerTagChange.first;

        // The login tag follows the same steps with the USER_LOGIN category.
        final Pair<Boolean, Optional<LocalTag>> loginTagChange = buildTagChange(
                fields, ProjectField.LOGIN, LocalTag.ProjectTagCategory.USER_LOGIN, referenceProject
        );
        project.loginTag = loginTagChange.second.orNull();
        project.changed |= loginTagChange.first;
    }

    /**
     * Maps the field to its tag category and writes to project only when buildTagChange reports a
     * change, so an unchanged tag is left as it is.
     */
    private static void replaceTag(
            final Map<ProjectField, EditText> fields,
            final ProjectField field,
            final Project project
    ) {
        final LocalTag.ProjectTagCategory category;
        switch (field) {
            case CUSTOMER:
                category = LocalTag.ProjectTagCategory.CUSTOMER_NAME;
                break;
            case LOGIN:
                category = LocalTag.ProjectTagCategory.USER_LOGIN;
                break;
            default:
                throw new IllegalArgumentException("Unsuported project input : " + field);
        }
        final Pair<Boolean, Optional<LocalTag>> tagChange = buildTagChange(fields, field, category, project);
        if (tagChange.first) {
            // When the field's text is empty the Optional passed here is absent.
            project.replaceUniqueTagOfCategory(tagChange.second, category);
        }
    }

    /**
     * Returns a pair of (changed, tag for the category) for one field. For a previous tag "Smith":
     * text "Smith" keeps that same tag with changed false; text "Jones" builds a new LocalTag with
     * the category's dbValue; empty text gives absent with changed true. Empty text with no
     * previous tag gives absent and changed false.
     */
    private static Pair<Boolean, Optional<LocalTag>> buildTagChange(
            @NonNull final Map<ProjectField, EditText> fields,
            @NonNull final ProjectField field,
            @NonNull final LocalTag.ProjectTagCategory category,
            @NonNull final Project project
    ) {
        // The pair is created with defaults and then overwritten on both branches below.
        final Pair<Boolean, Optional<LocalTag>> tagChange = new Pair<>(false, Optional.<LocalTag>absent());
        final EditText input = fields.get(field);
        if (input != null) {
            final String name = input.getText().toString();
            final Optional<LocalTag> previousTag = project.firstTagOfCategory(category);
            final Optional<LocalTag> newTag;
            if (name.isEmpty()) {
                newTag = Optional.absent();
            } else if (!previousTag.isPresent() || !previousTag.get().name().equals(name)) {
                newTag = Optional.of(new LocalTag(name, category.dbValue));
            } else {
                newTag = previousTag;
            }
            // The flag comes from Optional.equals between the previous and new tag, so for a
            // freshly built tag it follows LocalTag's equality.
            tagChange.first = !previousTag.equals(newTag);
            tagChange.second = newTag;
        } else {
            // With no input mapped for the field, the result reports no change and carries the
            // project's current tag, so collectChanges keeps that tag.
            tagChange.first = false;
            tagChange.second = project.firstTagOfCategory(category);
        }
        return tagChange;
    }

    /**
     * Wraps the project in Optional.of and delegates to the Optional overload.
     */
    public static void loadSuggestions(
            @NonNull final SubscriptionHelper subscriptionHelper,
            @NonNull final Context context,
            @NonNull final Project project,
            @NonNull final Map<ProjectField, EditText> inputs,
            @NonNull final BaseActivityInterface errorHandler
    ) {
        loadSuggestions(subscriptionHelper, context, Optional.of(project), inputs, errorHandler);
    }

    /**
     * With Optional.absent() no tag is excluded from the TAGS suggestions, since there is no
     * project whose tags could be left out.
     */
    public static void loadSuggestions(
            @NonNull final SubscriptionHelper subscriptionHelper,
            @NonNull final Context context,
            @NonNull final Optional<Project> project,
            @NonNull final Map<ProjectField, EditText> inputs,
            @NonNull final BaseActivityInterface errorHandler
    ) {
        // The single project value is zipped with the fetched tags, the adapters are built on the
        // computation scheduler, and the result is delivered on the Android main thread, where
        // views may be touched.
        subscriptionHelper.replaceSubscription(
                SuggestionKey.TAGS_SUGGESTIONS,
                io.reactivex.Observable.just(project)
                        .zipWith(DataLayer.getLocalTagData().fetchTags(Taggable.TaggableType.PROJECT).toObservable(),
                                (selectedProject, tags) -> {
                                    // Adapters exist for CUSTOMER, LOGIN and TAGS only; NAME never
                                    // gets suggestions.
                                    final Map<ProjectField, ArrayAdapter<String>> adapters = Maps.newHashMapWithExpectedSize(ProjectField.values().length);
                                    adapters.put(
                                            ProjectField.CUSTOMER,
                                            new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, Lists.newArrayList())
                                    );
                                    adapters.put(
                                            ProjectField.LOGIN,
                                            new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, Lists.newArrayList())
                                    );
                                    adapters.put(
                                            ProjectField.TAGS,
                                            new ArrayAdapter<>(context, android.R.layout.simple_dropdown_item_1line, Lists.newArrayList())
                                    );
                                    // Names of the project's CUSTOM tags, collected so that tags
                                    // already on the project are not offered again as suggestions.
                                    final List<String> projectTagNames = new ArrayList<>();
                                    if (project.isPresent()) {
                                        for (LocalTag tag : selectedProject.get().tagsOfCategory(LocalTag.ProjectTagCategory.CUSTOM)) {
                                            projectTagNames.add(tag.name());
                                        }
                                    }
                                    // The stored login is suggested even when no tag holds it yet.
                                    final Optional<String> login = AppPreferences.getLogin();
                                    // With no stored login the flag starts true, so nothing is
                                    // appended at the end.
                                    boolean loginRegistered = !login.isPresent();
                                    for (LocalTag tag : tags) {
                                        // Categories are matched by comparing the tag's category
                                        // string with each category's dbValue. A CUSTOM tag
                                        // already on the project fails the first test and matches
                                        // none of the later ones, so it is dropped.
                                        if (tag.category().equals(LocalTag.ProjectTagCategory.CUSTOM.dbValue)
                                                && !projectTagNames.contains(tag.name())) {
                                            adapters.get(ProjectField.TAGS).add(tag.name());
                                        } else if (tag.category().equals(LocalTag.ProjectTagCategory.CUSTOMER_NAME.dbValue)) {
                                            adapters.get(ProjectField.CUSTOMER).add(tag.name());
                                        } else if (tag.category().equals(LocalTag.ProjectTagCategory.USER_LOGIN.dbValue)) {
                                            // Finding the stored login among the USER_LOGIN tags
                                            // prevents it from being added a second time below.
                                            if (!loginRegistered && tag.name().equals(login.get())) {
                                                loginRegistered = true;
                                            }
                                            adapters.get(ProjectField.LOGIN).add(tag.name());
                                        }
                                    }
                                    // Example: stored login "ana" and a single USER_LOGIN tag
                                    // "bob" give the login adapter the entries "bob" then "ana".
                                    if (!loginRegistered) {
                                        adapters.get(ProjectField.LOGIN).add(login.get());
                                    }
                                    return adapters;
                                }
                        )
                        .subscribeOn(Schedulers.computation())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(
                                adapters -> {
                                    // An empty input map means the form has no rows, so the
                                    // adapters are discarded.
                                    if (!inputs.isEmpty()) {
                                        for (Map.Entry<ProjectField, ArrayAdapter<String>> entry : adapters.entrySet()) {
                                            final EditText view = inputs.get(entry.getKey());
                                            // Only AutoCompleteTextView inputs can show
                                            // suggestions; a plain EditText, or a field with no
                                            // mapped input such as TAGS when absent, is skipped.
                                            if (view != null && view instanceof AutoCompleteTextView) {
                                                ((AutoCompleteTextView) view).setAdapter(entry.getValue());
                                            }
                                        }
                                    }
                                },
                                error -> errorHandler.displayError(ErrorConverter.convert(error).error)
                        )
        );
    }

    /** Allowed different kind of project properties. */
    public enum ProjectField {
        /**
         * TAGS has no row in addField, which throws for it; it appears only as a key for
         * suggestion adapters and inputs.
         */
        CUSTOMER,
        LOGIN,
        NAME,
        TAGS,
            ;
    }
}
