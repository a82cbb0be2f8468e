package com.talrerel.osmose.android.api;

import android.content.Context;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.talrerel.osmose.android.TalrerelApplication;
import com.talrerel.osmose.android.exceptions.CartConnectorException;
import com.talrerel.osmose.android.exceptions.DownloadEventException;
import com.talrerel.osmose.android.util.AppPreferences;
import com.talrerel.osmose.core.api.download.ApiInfo;
import com.talrerel.osmose.core.api.download.DiffSync;
import com.talrerel.osmose.core.controller.utils.RetryObservable;
import com.talrerel.osmose.core.controller.utils.RxUtils;
import com.talrerel.osmose.core.data.cache.CacheResult;
import com.talrerel.osmose.core.tools.Pair;
import com.talrerel.osmose.core.util.functions.CallFunction;
import com.talrerel.osmose.core.model.enums.api.APIEndpoint;
import com.talrerel.osmose.core.model.enums.api.APIHeader;
import com.talrerel.osmose.core.model.enums.api.ApiType;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;
import com.talrerel.osmose.core.model.objects.server.Date;

import f.f.b.j;

import io.b.ad;
import io.b.f_2;
import io.b.q;
import io.b.v;
import io.b.z;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Response;

/**
 * Turns each ApiInfo into server requests and wraps the raw maps they return as CacheResult
 * values. The diff, removal, download-complete and cart calls always use the DIRECT service.
 */
public final class ObjectsApi {

  /**
   * Renders instants in compact form, so epoch 0 becomes "19700101T000000Z". This single instance
   * is shared by every POST call built here.
   */
  private static final DateFormat dateFormat =
      new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.getDefault());

  static {
    // The 'Z' in the pattern is a literal, not a zone. Without the GMT zone, the device's local
    // time would be printed but still labelled Z.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Returns one pair per ApiCall, ordered by apiInfo.apiTypes and then by each type's calls. An
   * unknown call mode or header type throws, and no list is returned.
   */
  static List<Pair<ApiCall, f_2<CacheResult>>>
  createCalls(final Context context, final ApiInfo apiInfo) {
    final List<Pair<ApiCall, f_2<CacheResult>>> result = Lists.a();
    final z<ApiService> directService =
        ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT);
    final z<ApiService> cachedService =
        ApiClientProvider.getService(ApiClientProvider.ServiceMode.CACHED);
    // Each type picks its service below. Because && binds tighter than ||, any non-TALREREL type
    // uses the cached service even when caching is off.
    for (final ApiType apiType : apiInfo.apiTypes) {
      final List<ApiCall> apiCalls = apiInfo.getCalls(apiType);
      j.b(apiType, "apiType");
      // Cached service when caching applies or for non-Talrerel APIs
      final z<ApiService> service =
          (apiInfo.cacheEnabled
                  && apiInfo.endpoint.isCachedJsonCompatible()
                  || apiType != ApiType.TALREREL)
              ? cachedService
              : directService;
      // For the VERSION endpoint every call goes through callVersion whatever its mode, so FAKE
      // and POST have no effect there.
      if (apiInfo.endpoint == APIEndpoint.VERSION) {
        for (final ApiCall apiCall : apiCalls) {
          result.add(
              new Pair<>(
                  apiCall,
                  wrapObjectsResult(
                      apiInfo,
                      service
                          .c(
                              service2 ->
                                  callVersion(apiCall,
                                      context, service2)))));
        }
      } else {
        j.b(apiType, "apiType");
        // Computed once per type. It decides which path serves every GET or POST call of that
        // type.
        final boolean isList = apiType.isList(apiInfo.endpoint);
        for (final ApiCall apiCall : apiCalls) {
          switch (apiCall.mode) {
            case FAKE:
              // FAKE calls still get an entry, so the list keeps one pair per call.
              result.add(new Pair<>(apiCall, f_2.b()));
              break;
            case GET:
              if (isList) {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service
                                .c(service2 ->
                                    callObjects(
                                        apiCall, service2))
                                .a(new RxUtils.OptimizedListTransformer<>()))));
              } else {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service.c(
                                service2 ->
                                    callObject(apiCall,
                                        service2)))));
              }
              break;
            case POST:
              // Headers are resolved here, while the calls are built, and the lambdas below
              // capture this map. A TIMESTAMP_UNIX_GMT value is therefore the build time, and
              // every request made from this call reuses it.
              final Map<String, String> headers = Maps.c();
              for (final Map
                  .Entry<String, APIHeader> entry : apiCall.headers.entrySet()) {
                final String headerValue;
                switch (entry.getValue()) {
                  case TIMESTAMP_UNIX_GMT:
                    headerValue =
                        dateFormat.format(System.currentTimeMillis());
                    break;
                  case APPLICATION_JSON:
                    headerValue = "application/json";
                    break;
                  default:
                    // Any other header type aborts the whole createCalls.
                    throw new IllegalArgumentException(
                        "Unsuported header : " + entry.getValue());
                }
                headers.put(entry.getKey(), headerValue);
              }
              if (isList) {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service
                                .c(service2 ->
                                    callObjectsPost(
                                        apiCall, headers, service2))
                                .a(new RxUtils.OptimizedListTransformer<>()))));
              } else {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service.c(
                                service2 ->
                                    callObjectPost(apiCall,
                                        headers, service2)))));
              }
              break;
            default:
              throw new IllegalArgumentException(
                  "Unsuported call mode : " + apiCall.mode);
          }
        }
      }
    }
    return result;
  }

  private static org.c.b_2 callVersion(final ApiCall apiCall,
      final Context context, final ApiService service2) {
    return service2.version(apiCall.url,
        !AppPreferences.getBoolean(
            context,
            "FULL_DOWNLOAD"),
        TalrerelApplication.getApplicationIdValue());
  }

  private static org.c.b_2 callObjects(final ApiCall apiCall, final ApiService service2) {
    return service2.objects(apiCall.url,
        TalrerelApplication.getApplicationIdValue());
  }

  private static org.c.b_2 callObject(final ApiCall apiCall, final ApiService service2) {
    return service2.object(apiCall.url,
        TalrerelApplication.getApplicationIdValue());
  }

  private static org.c.b_2 callObjectsPost(final ApiCall apiCall, final Map<String, String> headers, final ApiService service2) {
    // The body is built from postParameters on each invocation and is typed application/json,
    // whatever the header map holds.
    return service2.objectsPost(apiCall.url,
        headers, RequestBody.create(MediaType.parse("application/json"),
            apiCall.postParameters));
  }

  private static org.c.b_2 callObjectPost(final ApiCall apiCall, final Map<String, String> headers, final ApiService service2) {
    return service2.objectPost(apiCall.url,
        headers, RequestBody.create(MediaType.parse("application/json"),
            apiCall.postParameters));
  }

  private static f_2<CacheResult>
  wrapObjectsResult(final ApiInfo apiInfo,
      final f_2<Map<String,
          Object>> apiObjectsResult) {
    // Every server map becomes a CacheResult built with true. The retry label carries
    // apiInfo.name.
    return apiObjectsResult
        .c(map -> toObject(map))
        .b(io.b.j.a_2.b())
        .d(new RetryObservable(
            "Getting objects list for " + apiInfo.name));
  }

  private static CacheResult toObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  static f_2<CacheResult>
  getObjectsDiff(final ApiInfo apiInfo, final long version) {
    // Always DIRECT, even when apiInfo.cacheEnabled is set.
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .c(service -> callDiff(
                apiInfo,
                version,
                service))
        .a(
            new RxUtils.OptimizedListTransformer<>())
        .c(map -> toDiffObject(map))
        .b(io.b.j.a_2.b())
        .d(new RetryObservable(
            "Getting objects diff for " + apiInfo.name));
  }

  private static org.c.b_2 callDiff(final ApiInfo apiInfo,
      final long version, final ApiService service) {
    return service.diff(apiInfo.diffUrl,
        version,
        TalrerelApplication.getApplicationIdValue());
  }

  private static CacheResult toDiffObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  static f_2<CacheResult>
  getObjectsToRemove(
      final ApiInfo apiInfo, final List<Long> ids, final long version) {
    // Always DIRECT. The ids go to the server as given, together with the version.
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .c(service -> callToRemove(
                apiInfo,
                ids,
                version,
                service))
        .c(map -> toRemoveObject(map))
        .b(io.b.j.a_2.b())
        .d(new RetryObservable(
            "Getting objects to remove for " + apiInfo.name));
  }

  private static org.c.b_2 callToRemove(final ApiInfo apiInfo,
      final List<Long> ids, final long version, final ApiService service) {
    return service.toRemove(apiInfo.toRemoveUrl,
        ids,
        version,
        TalrerelApplication.getApplicationIdValue());
  }

  private static CacheResult toRemoveObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  public static <T>
  f_2<T>
  getObjectsListWithRequest(
      final ApiClientProvider.ServiceMode mode,
      final String requestIdentifier,
      final CallFunction<ApiService, org.c.b_2<List<T>>>
          request) {
    // The caller picks the service mode. requestIdentifier appears only in the retry label.
    return ApiClientProvider.getService(mode)
        .c(
            request::call)
        .a(new RxUtils.OptimizedListTransformer<>())
        .b(io.b.j.a_2.b())
        .d(new RetryObservable(
            "Getting objects list with custom request for "
                + requestIdentifier));
  }

  private static ad callDownloadComplete(
      final ApiService service) {
    // The completion event goes to the SECURITY endpoint's basic call URL.
    final ApiCall call = DiffSync.forEndpoint(APIEndpoint.SECURITY).basicCall;
    return service.downloadCompleteEvent(call.url,
        TalrerelApplication.getApplicationIdValue());
  }

  public static io.b.b_2 downloadComplete() {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .a(
            ObjectsApi::callDownloadComplete)
        .d(response -> {
          // Any status outside 200–299 throws DownloadEventException carrying the status code.
          if (!response.isSuccessful()) {
            throw new DownloadEventException(
                "Bad response from server : " + response.code());
          } else {
            return "Success";
          }
        })
        .b()
        .b(io.b.j.a_2.b());
  }

  static q<Date>
  getServerTime(final Context context) {
    return q
        .defer(() -> fetchServerTime(context))
        .map(
            ObjectsApi::toDate);
  }

  private static v
  fetchServerTime(final Context context) {
    // Takes the first call built for the TIME endpoint. If that ApiInfo yields no call, get(0)
    // throws IndexOutOfBoundsException.
    return createCalls(context, DiffSync.forEndpoint(APIEndpoint.TIME))
        .get(0).second
        .h();
  }

  private static Date toDate(CacheResult result) {
    // The server answer must carry a numeric "date" entry.
    return new Date(result.getLong("date"));
  }

  public static z<String> postToCartConnector(
      final Map<String, Object> parameters) {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .a(
            service -> callCartConnector(
                    parameters,
                    service))
        .d(ObjectsApi::readResultHeader)
        .b(io.b.j.a_2.b());
  }

  private static ad callCartConnector(
      final Map<String, Object> parameters,
      final ApiService service) {
    // Cart posts go to the QUOTE_CONNECTOR endpoint's basic call URL.
    final ApiCall call =
        DiffSync.forEndpoint(APIEndpoint.QUOTE_CONNECTOR)
            .basicCall;
    return service.cartConnector(call.url,
            parameters);
  }

  private static String readResultHeader(final Response response) {
    if (!response.isSuccessful()) {
      throw new CartConnectorException(
          "Bad response from server : " + response.code());
    } else {
      // Returns the "result" header, or null when the server omits it.
      return response.headers().get("result");
    }
  }
}
