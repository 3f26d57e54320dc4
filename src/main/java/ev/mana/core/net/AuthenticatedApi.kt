/*
 * Sends GET, POST and DELETE requests with a bearer token from the auth client and retries once
 * after a 401. Each verb passes its method to send, which runs the request with the current token
 * and returns any non-401 response; on a 401 it gets a refreshed token, rebuilds the request and
 * returns that second response.
 */
package ev.mana.core.net

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.header
import io.ktor.client.request.prepareRequest
import io.ktor.client.request.url
import io.ktor.client.statement.HttpResponse
import io.ktor.http.HttpHeaders
import io.ktor.http.HttpMethod
import io.ktor.http.HttpStatusCode

/**
 * Thin authenticated HTTP layer.
 *
 * It attaches the current access token, and on a 401 refreshes the session once
 * and retries.
 */
class AuthenticatedApi(
    private val http: HttpClient,
    private val auth: AuthClient,
) {
    suspend fun get(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        send(url, HttpMethod.Get, block)

    suspend fun post(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        send(url, HttpMethod.Post, block)

    suspend fun delete(url: String, block: HttpRequestBuilder.() -> Unit = {}): HttpResponse =
        send(url, HttpMethod.Delete, block)

    /**
     * The caller's block runs after the defaults, so it can replace the URL or method. It runs
     * again on the retry, so it must be safe to apply twice.
     */
    private suspend fun send(
        url: String,
        method: HttpMethod,
        block: HttpRequestBuilder.() -> Unit,
    ): HttpResponse {
        val first = auth.freshAccessToken()
        http.prepareRequest {
            this.url(url)
            this.method = method
            header(HttpHeaders.Authorization, "Bearer $first")
            block()
        }.execute().let { res ->
            if (res.status != HttpStatusCode.Unauthorized) return res
        }
        // One refresh + retry on 401.
        val second = auth.refreshAccessToken()
        // The retry's response is returned as-is, so a second 401 reaches the caller.
        return http.prepareRequest {
            this.url(url)
            this.method = method
            header(HttpHeaders.Authorization, "Bearer $second")
            block()
        }.execute()
    }
}
