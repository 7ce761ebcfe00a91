package com.home.qori;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Url;

/**
 * The Retrofit interface that UpdateBuilder creates: a plain GET of a full URL.
 */
public interface RequestInteface {
	@GET
	Call<ResponseBody> getResultAppDataAsJSON(@Url String url);
}
