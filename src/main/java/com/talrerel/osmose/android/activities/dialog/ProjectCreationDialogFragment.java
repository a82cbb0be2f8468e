/*
 * Asks the user to complete a Project's fields and passes the entered values on to a ProjectSaver.
 * The project travels in the arguments and is read back in onCreate. configureBuilder has
 * ProjectFormUtils build the inputs into fieldInputs and load suggestions into them. On the
 * positive button the same map is read back into a ProjectCreationInfo and saved.
 */
package com.talrerel.osmose.android.activities.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.common.collect.Maps;
import com.talrerel.osmose.android.interfaces.activities.BaseActivityInterface;
import com.talrerel.osmose.android.interfaces.listeners.ProjectSaver;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.ProjectFormUtils;
import com.talrerel.osmose.core.controller.states.ProjectCreationInfo;
import com.talrerel.osmose.core.model.objects.runtime.Project;

import java.util.Map;

public final class ProjectCreationDialogFragment extends BaseDialogFragment {

	private static final String PROJECT_CREATION_PROJECT_KEY = "PROJECT_CREATION_PROJECT_KEY";

	/**
	 * Filled by setupFields and read by collectChanges; this shared map is the only link between
	 * building the form and saving it.
	 */
	private final Map<ProjectFormUtils.ProjectField, EditText> fieldInputs = Maps.newHashMap();
	private Project project;
	private ProjectSaver projectSaver;

	public static ProjectCreationDialogFragment newInstance(Context context, Project p) {
		final ProjectCreationDialogFragment dialogFragment = new ProjectCreationDialogFragment();
		final Bundle arguments = new Bundle();
		arguments.putBoolean("DestructiveModeKey", false);
		// Only a positive text is supplied and cancel is disabled in configureBuilder, so OK is
		// the button offered.
		arguments.putString("TitleKey", context.getString(R.string.save_project_action_mandatory));
		arguments.putString("MessageKey", context.getString(R.string.save_project_action_message));
		arguments.putString("PositiveTextKey", context.getString(android.R.string.ok));
		arguments.putSerializable(PROJECT_CREATION_PROJECT_KEY, p);
		dialogFragment.setArguments(arguments);
		return dialogFragment;
	}

	public final void setProjectSaver(ProjectSaver projectSaver) {
		this.projectSaver = projectSaver;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		// Read from the arguments on every creation, so the project is available again after
		// recreation without saving it in onSaveInstanceState.
		project = (Project) getArguments().getSerializable(PROJECT_CREATION_PROJECT_KEY);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void configureBuilder(AlertDialog.Builder builder) {
		setCancelButtonEnabled(false);
		final ViewGroup view = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_project_creation, null, false);
		ProjectFormUtils.setupFields(project, fieldInputs, view, true);
		// The host activity is cast to BaseActivityInterface, so a host that does not implement it
		// fails here with a ClassCastException.
		ProjectFormUtils.loadSuggestions(subscriptions, getContext(), project, fieldInputs, (BaseActivityInterface) getActivity());
		builder.setView(view);
	}

	@Override
	protected final boolean shouldDismissOnPositive() {
		// The save happens before the base class decides on dismissal, so setProjectSaver must
		// have been called and clearListeners not yet run.
		final ProjectCreationInfo info = new ProjectCreationInfo();
		ProjectFormUtils.collectChanges(info, project, fieldInputs);
		projectSaver.saveProject(info);
		return super.shouldDismissOnPositive();
	}

	@Override
	public void clearListeners() {
		super.clearListeners();
		projectSaver = null;
	}

}
