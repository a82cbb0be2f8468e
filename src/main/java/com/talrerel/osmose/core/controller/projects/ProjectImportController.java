package com.talrerel.osmose.core.controller.projects;

import com.talrerel.osmose.core.app.wiring.Controller;

/**
 * Tells whether projects can be imported from .proj files (the drawer's import entry): an
 * imported project lands in the projects, so import is offered only where projects are.
 */
public final class ProjectImportController {
    private static final ProjectImportController INSTANCE = new ProjectImportController();

    private ProjectImportController() {
    }

    public static ProjectImportController getInstance() {
        return INSTANCE;
    }

    public boolean isImportAvailable() {
        return Controller.get().isProjectsEnabled();
    }
}
