/*
 * Retrofit definition of one suspend POST call that sends a prepared log body to a Papertrail URL
 * given per call. The Authorization header is passed in, and the response is returned as
 * Response<Unit> so the HTTP status can be checked.
 */
package com.drabenex.xmediator.core.utils.logging.loggers;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

import okhttp3.RequestBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface PapertrailApi {
    @POST
    Object postLogs(
            @Url @NotNull String url,
            @Header("Authorization") @NotNull String auth,
            @Body @NotNull RequestBody body,
            @NotNull Continuation<? super Response<Unit>> continuation
    );
}
