/*
 * Lets the user choose a .proj file under the app's external downloads directory and opens it as a
 * project. showProjectPicker first calls PermissionRequester. Only when that call returns true
 * does it configure and show a FilePickerDialog. The dialog's selection goes to importProjectFile
 * and then to ConfiguratorOpener, together with the caller's SubscriptionHelper.
 */
package com.talrerel.osmose.android.util;

import com.talrerel.osmose.android.activities.BaseActivity;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.utils.ConfiguratorOpener;
import com.talrerel.osmose.core.controller.utils.SubscriptionHelper;
import com.talrerel.osmose.core.model.application.Model;
import com.talrerel.osmose.core.model.enums.application.ExternalDirectoryType;

import java.io.File;

public final class ProjectFilePicker {

    /**
     * Run by the callback handed to the permission request; it shows a crouton built with the
     * crouton_message layout.
     */
    private static void showPermissionMessage(final BaseActivity activity) {
        activity.displayMessage(new CroutonBuilder()
            .withLayout(R.layout.crouton_message)
            .withText(activity.getString(R.string.permission_granted_read_project))
            .config);
    }

    public static void showProjectPicker(final BaseActivity activity, final SubscriptionHelper subscriptions) {
        if (PermissionRequester.requestReadProjectStorage(activity, () -> showPermissionMessage(activity))) {
            final com.github.angads25.filepicker.model.DialogProperties properties = new com.github.angads25.filepicker.model.DialogProperties();
            properties.extensions = new String[]{"proj"};
            properties.selection_mode = 0;
            properties.selection_type = 0;
            // The dialog starts at the path that Model returns for the DOWNLOADS external
            // directory.
            properties.root = new File(Model.files().externalDirectoryFor(ExternalDirectoryType.DOWNLOADS));

            final com.github.angads25.filepicker.view.FilePickerDialog dialog = new com.github.angads25.filepicker.view.FilePickerDialog(activity, properties);
            // The lambda set here passes the String[] it receives to importProjectFile.
            dialog.setDialogSelectionListener(paths -> importProjectFile(subscriptions, paths));
            dialog.show();
        }
    }

    private static void importProjectFile(SubscriptionHelper subscriptions, String[] files) {
        // Any selection other than exactly one path, including an empty one, imports nothing.
        if (files.length == 1) {
            ConfiguratorOpener.readAndDisplayProject(subscriptions, new File(files[0]));
        }
    }
}
