package com.talrerel.osmose.core.model.enums.api;

/**
 * Kinds of header value a POST call sends; each is resolved when the call is built.
 */
public enum APIHeader {
  /** The current time, formatted in GMT. */
  TIMESTAMP_UNIX_GMT,
  /** The json content type. */
  APPLICATION_JSON
}
