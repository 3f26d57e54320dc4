/*
 * Wraps a Ktor HttpClient to call one REST API under a single base URL. Public marketplace
 * endpoints send only a JSON Accept header. The reader's own characters and stories also carry a
 * bearer token taken from AuthClient on each call. Every response passes through then(), which
 * throws on a non-2xx status before turning the body into the type the caller asks for. List
 * methods then return only the list field of that wrapper.
 */
package ev.mana.comicello.android.data

import ev.mana.core.auth.AuthClient
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.HttpRequestBuilder
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

/**
 * Client for the Comicello-API.
 * We expose two halves:
 *  - Public browse (no auth): `marketplace/explore`, `marketplace/stories`,
 *    `marketplace/characters`.
 *  - Mine (authed): `characters`, `stories`, `stories/{id}`.
 */
class ComicelloClient(
    apiBaseUrl: String = "https://api.comics.example",
    private val http: HttpClient,
    private val auth: AuthClient,
) {
    private val base = apiBaseUrl.trimEnd('/')

    // ── Public marketplace browse (no auth — open for everyone) ─────────

    suspend fun explore(): MarketplaceExploreResponse =
        http.get("$base/api/v1/marketplace/explore") { json() }.then()

    suspend fun browseCharacters(limit: Int = 40): List<MarketplaceCharacterSummary> {
        val r = http.get("$base/api/v1/marketplace/characters") {
            // The limit goes out unchanged as a query parameter, e.g. ?limit=40 by default.
            json(); parameter("limit", limit)
        }.then<MarketplaceCharactersResponse>()
        return r.characters
    }

    suspend fun browseStories(limit: Int = 40): List<MarketplaceStorySummary> {
        val r = http.get("$base/api/v1/marketplace/stories") {
            json(); parameter("limit", limit)
        }.then<MarketplaceStoriesResponse>()
        return r.stories
    }

    // ── Mine (authed reader) ────────────────────────────────────────────

    suspend fun listCharacters(): List<ComicCharacter> {
        val r = http.get("$base/api/v1/characters") {
            authed()
        }.then<ComicCharactersListResponse>()
        return r.characters
    }

    suspend fun listStories(): List<ComicStory> {
        val r = http.get("$base/api/v1/stories") {
            authed()
        }.then<ComicStoriesListResponse>()
        return r.stories
    }

    suspend fun storyDetail(id: String): ComicStoryDetailResponse =
        http.get("$base/api/v1/stories/$id") {
            authed()
        }.then()

    // ── Helpers ─────────────────────────────────────────────────────────

    private fun HttpRequestBuilder.json() {
        header(HttpHeaders.Accept, "application/json")
    }

    private suspend fun HttpRequestBuilder.authed() {
        json()
        // The token is fetched inside the suspending builder, once per request, before the request
        // is sent.
        header(HttpHeaders.Authorization, "Bearer ${auth.freshAccessToken()}")
    }

    /**
     * Being inline and reified keeps T known at runtime, so body() can pick the target type.
     */
    private suspend inline fun <reified T> HttpResponse.then(): T {
        ensureOk(this)
        return body()
    }

    private suspend fun ensureOk(resp: HttpResponse) {
        // Any status from 200 to 299 passes, and every other status throws.
        if (resp.status.value in 200..299) return
        val code = resp.status.value
        val body = resp.bodyAsText()
        // Only the first 160 characters of the error body go into the message.
        throw RuntimeException("Comicello-API HTTP $code: ${body.take(160)}")
    }
}
