package com.talrerel.osmose.core.model.enums.project;

/**
 * Orders of the project list; preferences store the ordinal.
 */
public enum ProjectSorting {
  DATE,
  NAME
}
