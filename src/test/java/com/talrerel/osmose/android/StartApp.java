package com.talrerel.osmose.android;

import com.talrerel.osmose.stubs.server.CatalogServer;

import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * Starts the program: the stub catalogue server, then the app under Robolectric (its host here)
 * through {@link AppTour}, which prints what each screen shows.
 */
public final class StartApp {
  private StartApp() {
  }

  public static void main(final String[] args) throws Exception {
    System.setProperty("robolectric.usePreinstrumentedJars", "false");
    final CatalogServer server = CatalogServer.fromSettings().start();
    System.setProperty("osmose.stub.baseUrl", server.baseUrl());
    System.out.println("Catalogue stub server on " + server.baseUrl());
    final Result result;
    try {
      result = new JUnitCore().run(Request.method(AppTour.class, "tour"));
    } finally {
      server.stop();
    }
    for (final Failure failure : result.getFailures()) {
      System.out.println(failure.getTrace());
    }
    System.exit(result.wasSuccessful() ? 0 : 1);
  }
}
