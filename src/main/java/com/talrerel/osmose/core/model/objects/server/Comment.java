/*
 * Holds one review of a furniture as a value set once by the constructor: the furniture's id, the
 * author, the text and a float rating.
 */
package com.talrerel.osmose.core.model.objects.server;

import java.io.Serializable;

/**
 * A review of a furniture: its author, text and rating.
 */
public class Comment implements Serializable {
  private static final long serialVersionUID = 1L;

  private final long id;
  /**
   * Points to the reviewed furniture by its id alone, not by a Furniture object.
   */
  private final long furnitureId;
  private final String author;
  private final String text;
  private final float rating;

  public Comment(long id, long furnitureId, String author, String text, float rating) {
    this.id = id;
    this.furnitureId = furnitureId;
    this.author = author;
    this.text = text;
    this.rating = rating;
  }

  public long id() {
    return id;
  }

  public long furnitureId() {
    return furnitureId;
  }

  public String author() {
    return author;
  }

  public String text() {
    return text;
  }

  public float rating() {
    return rating;
  }
}
