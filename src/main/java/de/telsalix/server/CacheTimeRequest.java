package de.telsalix.server;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * StringRequest with a custom cache time. Overgiven time is interpreted as millis.
 */
public class CacheTimeRequest extends StringRequest {

	/**
	 * This is added to the current time to set the entry's ttl.
	 */
	private long mCacheTimeMillis;

	public CacheTimeRequest(String url, long cacheTimeMillis, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(url, listener, errorListener);
		mCacheTimeMillis = cacheTimeMillis;
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		Response<String> parsedResponse = super.parseNetworkResponse(response);

		// do nothing, if response is not a success
		if (!parsedResponse.isSuccess()) {
			return parsedResponse;
		}

		// adjust ttl of cache info
		final long now = System.currentTimeMillis();
		Cache.Entry cacheEntry = parsedResponse.cacheEntry;
		// If the parsed response has no cache entry, one is built from the raw data and headers,
		// so the response is still cached.
		if (cacheEntry == null) {
			cacheEntry = new Cache.Entry();
			cacheEntry.data = response.data;
			cacheEntry.responseHeaders = response.headers;
		}

		// For example, 60000 at time T gives ttl T+60000, so the entry stays fresh for one minute.
		cacheEntry.ttl = now + mCacheTimeMillis;

		return Response.success(parsedResponse.result, cacheEntry);
	}
}
