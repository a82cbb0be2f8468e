package com.talrerel.osmose.android.api;

import android.content.Context;

import com.talrerel.osmose.core.api.download.ApiInfo;
import com.talrerel.osmose.core.data.cache.CacheResult;
import com.talrerel.osmose.core.model.objects.runtime.api.ApiCall;
import com.talrerel.osmose.core.tools.Pair;

import java.util.List;
import java.util.Map;

import io.reactivex.Flowable;
import io.reactivex.Observable;

/**
 * The server calls the rest of the app makes, on top of ObjectsApi.
 */
public final class ApiCalls {

  private ApiCalls() {
  }

  /** Sends quote data to the quote connector; emits the quote id the server answered with. */
  public static Observable<String> wrap(final Map<String, Object> quoteData) {
    return ObjectsApi.postToCartConnector(quoteData).toObservable();
  }

  /** One result stream per call of the endpoint. */
  public static List<Pair<ApiCall, Flowable<CacheResult>>> calls(final Context context,
      final ApiInfo apiInfo) {
    return ObjectsApi.createCalls(context, apiInfo);
  }

  /** Objects of the endpoint changed since the version. */
  public static Flowable<CacheResult> diff(final ApiInfo apiInfo, final long version) {
    return ObjectsApi.getObjectsDiff(apiInfo, version);
  }

  /** Of the given ids, those the server no longer holds. */
  public static Flowable<CacheResult> toRemove(final ApiInfo apiInfo, final List<Long> ids,
      final long version) {
    return ObjectsApi.getObjectsToRemove(apiInfo, ids, version);
  }
}
