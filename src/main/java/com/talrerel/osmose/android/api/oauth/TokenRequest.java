/*
 * Holds an OAuth2 password-grant request: the token url, the fixed grant type "password", the
 * username and password form-encoded in UTF-8 when built, and the client id, secret and scope kept
 * as given.
 */
package com.talrerel.osmose.android.api.oauth;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * An OAuth2 password-grant request. OAuthClient sends grant type, username and password as given,
 * so they are held form-encoded.
 */
public final class TokenRequest {
  private final String url;
  final String grantType;
  final String username;
  final String password;
  final String clientId;
  final String clientSecret;
  final String scope;

  public TokenRequest(final String url, final String username, final String password) {
    // Client id, secret and scope stay null in this form.
    this(url, username, password, null, null, null);
  }

  public TokenRequest(final String url, final String username, final String password,
      final String clientId, final String clientSecret, final String scope) {
    this.url = url;
    this.grantType = "password";
    // Form encoding changes the value: "a b@c" is stored as "a+b%40c", so the field does not hold
    // what the user typed.
    this.username = encode(username);
    this.password = encode(password);
    this.clientId = clientId;
    this.clientSecret = clientSecret;
    this.scope = scope;
  }

  public String getUrl() {
    return url;
  }

  private static String encode(final String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (final UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
