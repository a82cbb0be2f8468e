/*
 * Starts the stub catalog server on a free port and points the API client at it. It then signs in
 * and calls the direct service to check two server behaviours: version-based updates, and refusal
 * of an unknown application id. The server's URL is written to the default preferences before the
 * provider is initialized, and the credentials are set on the session afterwards.
 */
package com.talrerel.osmose.android.api;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.preference.PreferenceManager;

import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.core.controller.exceptions.ForbiddenAccessException;
import com.talrerel.osmose.stubs.server.CatalogServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ApiClientProviderTest {
  private CatalogServer server;

  @Before
  public void signIn() throws Exception {
    server = new CatalogServer(new File("stubs/catalog-server"), 0).start();
    final Application application = RuntimeEnvironment.getApplication();
    // commit() writes synchronously, so the URL is already stored when initialize runs on the next
    // line.
    PreferenceManager.getDefaultSharedPreferences(application).edit()
        .putString(ApiClientProvider.BASE_URL_KEY, server.baseUrl()).commit();
    ApiClientProvider.initialize(application);
    ApiClientProvider.getSession().setCredentials("demo.shop", "Oslo-2026-sample");
  }

  @After
  public void stopServer() {
    server.stop();
  }

  /**
   * Each object's "id" is read through Number, so it works whether the JSON parser produced an
   * Integer, a Long or a Double (100.0 gives 100L); an object without "id" throws a
   * NullPointerException.
   */
  private static List<Long> ids(final List<Map<String, Object>> objects) {
    final List<Long> ids = new ArrayList<>();
    for (final Map<String, Object> object : objects) {
      ids.add(((Number) object.get("id")).longValue());
    }
    return ids;
  }

  @Test
  public void updateFetchesOnlyWhatChangedSinceTheStoredVersion() {
    final ApiService service =
        ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT).blockingGet();
    final String appId = TalrerelApplication.getApplicationIdValue();
    // Asked for changes since version 1, the server reports only furniture 100.
    final List<Map<String, Object>> changed =
        service.diff(ApiClientProvider.apiUrl("furnitures/diff"), 1L, appId).blockingFirst();
    assertEquals(Arrays.asList(100L), ids(changed));
    // Of the three ids sent, only 102 comes back as to be removed.
    final Map<String, Object> removed = service.toRemove(
        ApiClientProvider.apiUrl("furnitures/to_remove"), Arrays.asList(100L, 101L, 102L), 1L, appId)
        .blockingFirst();
    final List<?> removedIds = (List<?>) removed.get("ids");
    assertEquals(1, removedIds.size());
    assertEquals(102L, ((Number) removedIds.get(0)).longValue());
  }

  @Test(expected = ForbiddenAccessException.class)
  public void unknownApplicationIsForbidden() {
    // Asking for catalogs with a different application id is expected to surface as
    // ForbiddenAccessException out of blockingFirst.
    ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT).blockingGet()
        .objects(ApiClientProvider.apiUrl("catalogs"), "com.example.other").blockingFirst();
  }
}
