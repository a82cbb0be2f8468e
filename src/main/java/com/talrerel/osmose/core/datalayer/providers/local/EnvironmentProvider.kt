package com.talrerel.osmose.core.datalayer.providers.local

/**
 * Type for the objects that give the environments (rooms, photos) of projects. The environment
 * of a project is stored with the project (see [ProjectProvider.resultsFor], columns 3 and 4).
 */
interface EnvironmentProvider
