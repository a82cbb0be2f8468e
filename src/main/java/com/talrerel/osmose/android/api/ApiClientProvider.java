package com.talrerel.osmose.android.api;

import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;

import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.api.oauth.OAuthClient;
import com.talrerel.osmose.android.api.oauth.OAuthToken;
import com.talrerel.osmose.android.api.oauth.TokenRequest;
import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.core.controller.exceptions.BadCredentialsException;
import com.talrerel.osmose.core.controller.exceptions.ForbiddenAccessException;
import com.talrerel.osmose.core.controller.exceptions.HttpException;
import com.talrerel.osmose.core.controller.exceptions.ServerException;
import com.talrerel.osmose.core.controller.exceptions.SessionExpiredException;
import com.talrerel.osmose.core.model.exceptions.BadVersionException;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;

import io.reactivex.Single;
import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services of the catalogue server and holds the signed-in session. The base
 * URL is a setting: the API_BASE_URL preference, else the api_base_url resource.
 */
public final class ApiClientProvider {

  /** Preference key that overrides the api_base_url resource. */
  public static final String BASE_URL_KEY = "API_BASE_URL";

  /** DIRECT always asks the server; CACHED goes through an HTTP cache on disk. */
  public enum ServiceMode {
    DIRECT,
    CACHED
  }

  private static final long CACHE_SIZE = 50L * 1024 * 1024;

  private static final Session session = new Session();
  private static String baseUrl;
  private static int appVersion;
  private static File cacheDirectory;
  private static ApiService directService;
  private static ApiService cachedService;

  private ApiClientProvider() {
  }

  /** Reads the settings; must run before any call (the application does it on creation). */
  public static synchronized void initialize(final Context context) {
    final String url = PreferenceManager.getDefaultSharedPreferences(context)
        .getString(BASE_URL_KEY, context.getString(R.string.api_base_url));
    baseUrl = url.endsWith("/") ? url : url + "/";
    try {
      appVersion = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (final PackageManager.NameNotFoundException e) {
      appVersion = 0;
    }
    cacheDirectory = new File(context.getCacheDir(), "api");
    directService = null;
    cachedService = null;
    session.clear();
  }

  public static synchronized String getBaseUrl() {
    if (baseUrl == null) {
      throw new IllegalStateException("ApiClientProvider is not initialized");
    }
    return baseUrl;
  }

  /** URL of the OAuth2 token endpoint. */
  public static String getTokenUrl() {
    return getBaseUrl() + "oauth/token";
  }

  /** URL of an API path such as "version" or "furnitures/diff". */
  public static String apiUrl(final String path) {
    return getBaseUrl() + "api/" + path;
  }

  public static Session getSession() {
    return session;
  }

  public static Single<ApiService> getService(final ServiceMode mode) {
    return Single.fromCallable(() -> service(mode));
  }

  private static synchronized ApiService service(final ServiceMode mode) {
    if (mode == ServiceMode.CACHED) {
      if (cachedService == null) {
        cachedService = create(TalrerelApplication.httpClient.newBuilder()
            .cache(new Cache(cacheDirectory, CACHE_SIZE)));
      }
      return cachedService;
    }
    if (directService == null) {
      directService = create(TalrerelApplication.httpClient.newBuilder());
    }
    return directService;
  }

  private static ApiService create(final OkHttpClient.Builder builder) {
    return new Retrofit.Builder()
        .baseUrl(getBaseUrl())
        .client(builder.addInterceptor(new SessionInterceptor()).build())
        .addConverterFactory(GsonConverterFactory.create())
        .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
        .build()
        .create(ApiService.class);
  }

  /**
   * Signs every API request with the session's token and the app version. A 401 is tried once more
   * with a fresh token, then ends the session; other error statuses become the app's exceptions.
   */
  private static final class SessionInterceptor implements Interceptor {
    @Override
    public Response intercept(final Chain chain) throws IOException {
      Response response = chain.proceed(sign(chain.request()));
      if (response.code() == 401) {
        response.close();
        session.invalidateAccess();
        response = chain.proceed(sign(chain.request()));
        if (response.code() == 401) {
          response.close();
          session.clear();
          throw new SessionExpiredException("Session expired for " + chain.request().url());
        }
      }
      final int code = response.code();
      if (code < 400) {
        return response;
      }
      response.close();
      final String message = "Bad response from server : " + code + " (" + chain.request().url() + ")";
      if (code == 403) {
        throw new ForbiddenAccessException(message);
      } else if (code == 426) {
        throw new BadVersionException(message);
      } else if (code >= 500) {
        throw new ServerException(code, message);
      }
      throw new HttpException(code, message);
    }

    private Request sign(final Request request) throws IOException {
      return request.newBuilder()
          .header("Authorization", "Bearer " + session.accessToken())
          .header("App-Version", String.valueOf(appVersion))
          .build();
    }
  }

  /**
   * The signed-in user's OAuth2 session. The token is asked for with the credentials on first use,
   * refreshed when it expires, and asked for again if the refresh is refused.
   */
  public static final class Session {
    private String login;
    private String password;
    private OAuthToken token;

    /** Credentials used for the next token request; the current token is dropped. */
    public synchronized void setCredentials(final String login, final String password) {
      this.login = login;
      this.password = password;
      this.token = null;
    }

    /** Signs in at once: a BadCredentialsException tells that the server refused them. */
    public synchronized void open(final String login, final String password) throws IOException {
      setCredentials(login, password);
      accessToken();
    }

    public synchronized boolean isOpen() {
      return token != null;
    }

    public synchronized String accessToken() throws IOException {
      try {
        if (token != null && token.isExpired() && token.refreshToken != null) {
          try {
            token = OAuthClient.refreshToken(token, tokenRequest());
          } catch (final BadCredentialsException refused) {
            token = null;
          }
        }
        if (token == null || token.isExpired()) {
          token = OAuthClient.requestToken(tokenRequest());
        }
        return token.accessToken;
      } catch (final JSONException e) {
        throw new IOException("Invalid token response", e);
      }
    }

    synchronized void invalidateAccess() {
      token = null;
    }

    /** Forgets the token and the credentials. */
    public synchronized void clear() {
      token = null;
      login = null;
      password = null;
    }

    private TokenRequest tokenRequest() {
      if (login == null || password == null) {
        throw new SessionExpiredException("No signed-in user");
      }
      return new TokenRequest(getTokenUrl(), login, password);
    }
  }
}
