/*
 * Retrofit endpoints that return either the latest comic or the comic with a given number, each
 * parsed into a Comic.
 */
package com.malinskiy.android.xkcd.network;

import com.malinskiy.android.xkcd.model.Comic;

import retrofit.http.GET;
import retrofit.http.Path;

public interface XkcdService {

    @GET("/info.0.json ")
    Comic getLastComic();

    @GET("/{num}/info.0.json ")
    Comic getComic(@Path("num") int num);

}
