package com.drabenex.xmediator.core.infrastructure.api.interceptors

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import org.junit.Assert.assertEquals
import org.junit.Test

class CompositeInterceptorTest {

    @Test
    fun addedInterceptorsRunInOrderAndPassTheirRequestOn() {
        val seen = mutableListOf<String?>()
        CompositeInterceptor.add(Interceptor { chain ->
            chain.proceed(chain.request().newBuilder().header("X-Step", "first").build())
        })
        CompositeInterceptor.add(Interceptor { chain ->
            seen.add(chain.request().header("X-Step"))
            chain.proceed(chain.request().newBuilder().header("X-Step", "second").build())
        })
        // Answers in place of the network, with the header the request reached it with.
        val network = Interceptor { chain ->
            seen.add(chain.request().header("X-Step"))
            Response.Builder()
                .request(chain.request())
                .protocol(Protocol.HTTP_1_1)
                .code(200)
                .message("OK")
                .body("".toResponseBody())
                .build()
        }
        val client = OkHttpClient.Builder()
            .addInterceptor(CompositeInterceptor)
            .addInterceptor(network)
            .build()

        client.newCall(Request.Builder().url("http://127.0.0.1/").build()).execute().close()

        assertEquals(listOf("first", "second"), seen)
    }
}
