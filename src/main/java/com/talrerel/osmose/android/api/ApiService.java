package com.talrerel.osmose.android.api;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Single;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.HeaderMap;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface of the catalogue server. Every url is a full url built by ApiInfo; every GET
 * carries the application id.
 */
public interface ApiService {

  @GET
  Flowable<Map<String, Object>> version(@Url String url,
      @Query("overwrite") boolean overwrite,
      @Query("application_id") String applicationId);

  @GET
  Flowable<List<Map<String, Object>>> objects(@Url String url,
      @Query("application_id") String applicationId);

  @GET
  Flowable<Map<String, Object>> object(@Url String url,
      @Query("application_id") String applicationId);

  @POST
  Flowable<List<Map<String, Object>>> objectsPost(@Url String url,
      @HeaderMap Map<String, String> headers, @Body RequestBody body);

  @POST
  Flowable<Map<String, Object>> objectPost(@Url String url,
      @HeaderMap Map<String, String> headers, @Body RequestBody body);

  /** Objects changed since the given catalogue version. */
  @GET
  Flowable<List<Map<String, Object>>> diff(@Url String url,
      @Query("version") long version,
      @Query("application_id") String applicationId);

  /** Of the given ids, those the server no longer holds (under "ids"). */
  @GET
  Flowable<Map<String, Object>> toRemove(@Url String url,
      @Query("ids") List<Long> ids,
      @Query("version") long version,
      @Query("application_id") String applicationId);

  @GET
  Single<Response<ResponseBody>> downloadCompleteEvent(@Url String url,
      @Query("application_id") String applicationId);

  /** The quote id comes back in the "result" header. */
  @POST
  Single<Response<ResponseBody>> cartConnector(@Url String url,
      @Body Map<String, Object> parameters);
}
