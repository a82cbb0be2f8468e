package com.talrerel.osmose.core.model.enums.api;

/**
 * API families an endpoint can be served by.
 */
public enum ApiType {
  TALREREL;

  /** @return true when this API answers the endpoint with a list of objects */
  public boolean isList(APIEndpoint endpoint) {
    return endpoint.isList();
  }
}
