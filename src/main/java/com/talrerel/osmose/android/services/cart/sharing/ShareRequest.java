package com.talrerel.osmose.android.services.cart.sharing;

/** A request to share what the user made: one configuration, or a whole project. */
public final class ShareRequest {

  public enum Type {
    CONFIG,
    PROJECT
  }

  public final Type type;
  public final long id;

  public ShareRequest(Type type, long id) {
    this.type = type;
    this.id = id;
  }
}
