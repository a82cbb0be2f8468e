/*
 * Requests OAuth tokens from the stub catalog server, which is started on a free port before each
 * test and stopped after it.
 */
package com.talrerel.osmose.android.api.oauth;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException;
import com.talrerel.osmose.stubs.server.CatalogServer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OAuthClientTest {
  private CatalogServer server;

  @Before
  public void startServer() throws Exception {
    server = new CatalogServer(new File("stubs/catalog-server"), 0).start();
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Each request targets the server's oauth/token path with the same user and the given password.
   */
  private TokenRequest request(final String password) {
    return new TokenRequest(server.baseUrl() + "oauth/token", "demo.shop", password);
  }

  @Test(expected = BadCredentialsException.class)
  public void wrongPasswordIsRefused() throws Exception {
    OAuthClient.requestToken(request("wrong-password"));
  }

  /**
   * The refreshed token must carry an access token that differs from the one the password grant
   * returned.
   */
  @Test
  public void refreshGrantReplacesThePasswordGrantToken() throws Exception {
    final OAuthToken token = OAuthClient.requestToken(request("Oslo-2026-sample"));
    final OAuthToken refreshed = OAuthClient.refreshToken(token, request("Oslo-2026-sample"));
    assertNotNull(refreshed.accessToken);
    assertNotEquals(token.accessToken, refreshed.accessToken);
  }
}
