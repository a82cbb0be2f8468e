/*
 * Builds reactive network streams that download server objects and turn each response map into a
 * CacheResult. createCalls walks every API type of an ApiInfo and picks a cached or direct service
 * for each. It pairs each ApiCall with a Flowable that fetches a version, a single object or a
 * list, or posts JSON with computed headers, depending on the endpoint and the call mode. List
 * responses pass through OptimizedListTransformer, so one map is emitted per object. The
 * object-fetching streams subscribe on the io scheduler and are retried through RetryObservable.
 * Separate helpers fetch diffs, removal lists and server time, and send the download-complete and
 * cart-connector requests, which fail with a domain exception on a non-success status.
 */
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

import kotlin.jvm.internal.Intrinsics;

import io.reactivex.SingleSource;
import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Single;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Response;

public final class ObjectsApi {

  /**
   * Formats the value of the TIMESTAMP_UNIX_GMT header, with the literal T and Z around the date
   * and time digits; Locale.US keeps the digits ASCII whatever the device locale.
   */
  private static final DateFormat dateFormat =
      new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);

  static {
    // Without this line the formatter uses the device's default zone, so the literal Z suffix
    // would sit on local time.
    dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
  }

  /**
   * Returns one pair per ApiCall, in API-type order. No request is sent until a pair's Flowable is
   * subscribed. An unknown call mode or header type throws IllegalArgumentException here, while
   * the list is still being built. fetchServerTime relies on the first pair.
   */
  static List<Pair<ApiCall, Flowable<CacheResult>>>
  createCalls(final Context context, final ApiInfo apiInfo) {
    final List<Pair<ApiCall, Flowable<CacheResult>>> result = Lists.newArrayList();
    // Both services are resolved once here and shared by every call built in the loop.
    final Single<ApiService> directService =
        ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT);
    final Single<ApiService> cachedService =
        ApiClientProvider.getService(ApiClientProvider.ServiceMode.CACHED);
    // Each type picks its service below. Because && binds tighter than ||, any non-TALREREL type
    // uses the cached service even when caching is off.
    for (final ApiType apiType : apiInfo.apiTypes) {
      final List<ApiCall> apiCalls = apiInfo.getCalls(apiType);
      // Kotlin intrinsic that throws if apiType is null, before it is compared below.
      Intrinsics.checkExpressionValueIsNotNull(apiType, "apiType");
      // Cached service when caching applies or for non-Talrerel APIs
      final Single<ApiService> service =
          (apiInfo.cacheEnabled
                  && apiInfo.endpoint.isCachedJsonCompatible()
                  || apiType != ApiType.TALREREL)
              ? cachedService
              : directService;
      // For the VERSION endpoint the call mode is ignored, and every call becomes a version
      // request.
      if (apiInfo.endpoint == APIEndpoint.VERSION) {
        for (final ApiCall apiCall : apiCalls) {
          result.add(
              new Pair<>(
                  apiCall,
                  wrapObjectsResult(
                      apiInfo,
                      service
                          .flatMapPublisher(
                              apiService ->
                                  callVersion(apiCall,
                                      context, apiService)))));
        }
      } else {
        // Decides, per type and endpoint, whether the server answers with a JSON array; this picks
        // both the request method and whether the result is flattened.
        final boolean isList = apiType.isList(apiInfo.endpoint);
        for (final ApiCall apiCall : apiCalls) {
          switch (apiCall.mode) {
            case FAKE:
              // FAKE calls still get a pair, but their stream completes at once with no items.
              result.add(new Pair<>(apiCall, Flowable.empty()));
              break;
            case GET:
              if (isList) {
                // The service yields a list of maps; OptimizedListTransformer turns it into
                // individual maps, which is what wrapObjectsResult accepts.
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service
                                .flatMapPublisher(apiService ->
                                    callObjects(
                                        apiCall, apiService))
                                .compose(new RxUtils.OptimizedListTransformer<>()))));
              } else {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service.flatMapPublisher(
                                apiService ->
                                    callObject(apiCall,
                                        apiService)))));
              }
              break;
            case POST:
              // Header values are computed while createCalls runs, not at subscription. The
              // timestamp therefore reflects build time, and a retry resends the same value.
              final Map<String, String> headers = Maps.newHashMap();
              for (final Map
                  .Entry<String, APIHeader> entry : apiCall.headers.entrySet()) {
                final String headerValue;
                // Only two header kinds are handled; any other value aborts the whole createCalls
                // call.
                switch (entry.getValue()) {
                  case TIMESTAMP_UNIX_GMT:
                    headerValue =
                        dateFormat.format(System.currentTimeMillis());
                    break;
                  case APPLICATION_JSON:
                    headerValue = "application/json";
                    break;
                  default:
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
                                .flatMapPublisher(apiService ->
                                    callObjectsPost(
                                        apiCall, headers, apiService))
                                .compose(new RxUtils.OptimizedListTransformer<>()))));
              } else {
                result.add(
                    new Pair<>(
                        apiCall,
                        wrapObjectsResult(
                            apiInfo,
                            service.flatMapPublisher(
                                apiService ->
                                    callObjectPost(apiCall,
                                        headers, apiService)))));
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

  /**
   * The flag sent is the inverse of the FULL_DOWNLOAD preference, so it is true unless that
   * preference reads true.
   */
  private static org.reactivestreams.Publisher<Map<String, Object>> callVersion(final ApiCall apiCall,
      final Context context, final ApiService apiService) {
    return apiService.version(apiCall.url,
        !AppPreferences.getBoolean(
            context,
            "FULL_DOWNLOAD"),
        TalrerelApplication.getApplicationIdValue());
  }

  private static org.reactivestreams.Publisher<List<Map<String, Object>>> callObjects(final ApiCall apiCall, final ApiService apiService) {
    return apiService.objects(apiCall.url,
        TalrerelApplication.getApplicationIdValue());
  }

  private static org.reactivestreams.Publisher<Map<String, Object>> callObject(final ApiCall apiCall, final ApiService apiService) {
    return apiService.object(apiCall.url,
        TalrerelApplication.getApplicationIdValue());
  }

  /**
   * apiCall.postParameters is sent as the request body, labelled application/json.
   */
  private static org.reactivestreams.Publisher<List<Map<String, Object>>> callObjectsPost(final ApiCall apiCall, final Map<String, String> headers, final ApiService apiService) {
    return apiService.objectsPost(apiCall.url,
        headers, RequestBody.create(MediaType.parse("application/json"),
            apiCall.postParameters));
  }

  private static org.reactivestreams.Publisher<Map<String, Object>> callObjectPost(final ApiCall apiCall, final Map<String, String> headers, final ApiService apiService) {
    return apiService.objectPost(apiCall.url,
        headers, RequestBody.create(MediaType.parse("application/json"),
            apiCall.postParameters));
  }

  /**
   * Maps each response map to a CacheResult flagged true and subscribes on the io scheduler. On
   * error RetryObservable resubscribes the whole chain, so the service lookup and the request both
   * run again.
   */
  private static Flowable<CacheResult>
  wrapObjectsResult(final ApiInfo apiInfo,
      final Flowable<Map<String,
          Object>> apiObjectsResult) {
    return apiObjectsResult
        .map(map -> toObject(map))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .retryWhen(new RetryObservable(
            "Getting objects list for " + apiInfo.name));
  }

  private static CacheResult toObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  /**
   * Always uses the direct service, whatever the cache settings. Diff entries arrive as one list
   * and are emitted one at a time.
   */
  static Flowable<CacheResult>
  getObjectsDiff(final ApiInfo apiInfo, final long version) {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .flatMapPublisher(service -> callDiff(
                apiInfo,
                version,
                service))
        .compose(
            new RxUtils.OptimizedListTransformer<>())
        .map(map -> toDiffObject(map))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .retryWhen(new RetryObservable(
            "Getting objects diff for " + apiInfo.name));
  }

  private static org.reactivestreams.Publisher<List<Map<String, Object>>> callDiff(final ApiInfo apiInfo,
      final long version, final ApiService service) {
    return service.diff(apiInfo.diffUrl,
        version,
        TalrerelApplication.getApplicationIdValue());
  }

  private static CacheResult toDiffObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  /**
   * The ids and version go to the toRemove URL. The answer is a single map, so this stream yields
   * one CacheResult and needs no list flattening.
   */
  static Flowable<CacheResult>
  getObjectsToRemove(
      final ApiInfo apiInfo, final List<Long> ids, final long version) {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .flatMapPublisher(service -> callToRemove(
                apiInfo,
                ids,
                version,
                service))
        .map(map -> toRemoveObject(map))
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .retryWhen(new RetryObservable(
            "Getting objects to remove for " + apiInfo.name));
  }

  private static org.reactivestreams.Publisher<Map<String, Object>> callToRemove(final ApiInfo apiInfo,
      final List<Long> ids, final long version, final ApiService service) {
    return service.toRemove(apiInfo.toRemoveUrl,
        ids,
        version,
        TalrerelApplication.getApplicationIdValue());
  }

  private static CacheResult toRemoveObject(final Map<String, Object> map) {
    return new CacheResult(map, true);
  }

  /**
   * Lets callers supply their own service mode and request. The result list is flattened into
   * individual items, and requestIdentifier only labels the retry.
   */
  public static <T>
  Flowable<T>
  getObjectsListWithRequest(
      final ApiClientProvider.ServiceMode mode,
      final String requestIdentifier,
      final CallFunction<ApiService, org.reactivestreams.Publisher<List<T>>>
          request) {
    return ApiClientProvider.getService(mode)
        .flatMapPublisher(
            request::call)
        .compose(new RxUtils.OptimizedListTransformer<>())
        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
        .retryWhen(new RetryObservable(
            "Getting objects list with custom request for "
                + requestIdentifier));
  }

  private static SingleSource<Response<ResponseBody>> callDownloadComplete(
      final ApiService service) {
    // The download-complete event is sent to the URL of the SECURITY endpoint's basic call.
    final ApiCall call = DiffSync.forEndpoint(APIEndpoint.SECURITY).basicCall;
    return service.downloadCompleteEvent(call.url,
        TalrerelApplication.getApplicationIdValue());
  }

  /**
   * Completes when the server answers with a success status. Any other status fails with a
   * DownloadEventException carrying the code. The "Success" string only gives map a value, which
   * ignoreElement then drops. This stream has no retry.
   */
  public static io.reactivex.Completable downloadComplete() {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .flatMap(
            ObjectsApi::callDownloadComplete)
        .map(response -> {
          if (!response.isSuccessful()) {
            throw new DownloadEventException(
                "Bad response from server : " + response.code());
          } else {
            return "Success";
          }
        })
        .ignoreElement()
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  /**
   * defer makes createCalls run at subscription time, so each subscriber gets freshly built calls.
   */
  static Observable<Date>
  getServerTime(final Context context) {
    return Observable
        .defer(() -> fetchServerTime(context))
        .map(
            ObjectsApi::toDate);
  }

  private static ObservableSource<CacheResult>
  fetchServerTime(final Context context) {
    // Uses only the first call of the TIME endpoint. If that endpoint has no calls, get(0) throws
    // IndexOutOfBoundsException.
    return createCalls(context, DiffSync.forEndpoint(APIEndpoint.TIME))
        .get(0).second
        .toObservable();
  }

  private static Date toDate(CacheResult result) {
    // The server's response must contain a numeric "date" field.
    return new Date(result.getLong("date"));
  }

  /**
   * Has no retry, unlike the object fetches. Emits the server's "result" header on success, or
   * fails with CartConnectorException.
   */
  public static Single<String> postToCartConnector(
      final Map<String, Object> parameters) {
    return ApiClientProvider.getService(ApiClientProvider.ServiceMode.DIRECT)
        .flatMap(
            service -> callCartConnector(
                    parameters,
                    service))
        .map(ObjectsApi::readResultHeader)
        .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static SingleSource<Response<ResponseBody>> callCartConnector(
      final Map<String, Object> parameters,
      final ApiService service) {
    // The cart connector is posted to the URL of the QUOTE_CONNECTOR endpoint's basic call.
    final ApiCall call =
        DiffSync.forEndpoint(APIEndpoint.QUOTE_CONNECTOR)
            .basicCall;
    return service.cartConnector(call.url,
            parameters);
  }

  /**
   * Returns the "result" header value on a success status, or null when that header is absent; any
   * other status throws with the code.
   */
  private static String readResultHeader(final Response response) {
    if (!response.isSuccessful()) {
      throw new CartConnectorException(
          "Bad response from server : " + response.code());
    } else {
      return response.headers().get("result");
    }
  }
}
