package com.talrerel.osmose.android.api.oauth;

/**
 * An OAuth2 token as the server returned it; expiresIn is in seconds from the time it was issued.
 */
public final class OAuthToken {
  public final long expiresIn;
  public final String tokenType;
  public final String refreshToken;
  public final String accessToken;
  private final long issuedAt = System.currentTimeMillis();

  public OAuthToken(final long expiresIn, final String tokenType, final String refreshToken,
      final String accessToken) {
    this.expiresIn = expiresIn;
    this.tokenType = tokenType;
    this.refreshToken = refreshToken;
    this.accessToken = accessToken;
  }

  public boolean isExpired() {
    return System.currentTimeMillis() >= issuedAt + expiresIn * 1000L;
  }
}
