/*
 * Holds the logged-in user's id, login and language code as public final fields, with getters for
 * the id and the language. Equality and hashing cover all three fields, and any of them may be
 * null.
 */
package com.talrerel.osmose.core.model.objects.server;

import com.google.common.base.Objects;
import java.io.Serializable;

/**
 * The user the app is logged in as: id, login and language.
 */
public class UserInfo implements Serializable {
  private static final long serialVersionUID = 1L;

  public final String userId;
  public final String login;
  public final String languageCode;

  public UserInfo(String userId, String login, String languageCode) {
    this.userId = userId;
    this.login = login;
    this.languageCode = languageCode;
  }

  public String getUserId() {
    return userId;
  }

  public String getLanguageCode() {
    return languageCode;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof UserInfo)) return false;
    UserInfo other = (UserInfo) o;
    // Guava's Objects.equal treats two nulls as equal, so users whose fields are all null compare
    // equal.
    return Objects.equal(userId, other.userId)
        && Objects.equal(login, other.login)
        && Objects.equal(languageCode, other.languageCode);
  }

  @Override
  public int hashCode() {
    return Objects.hashCode(userId, login, languageCode);
  }
}
