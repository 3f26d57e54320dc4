package ev.mana.ui

import ev.mana.core.auth.AuthClient
import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaJson
import io.ktor.client.HttpClient
import io.ktor.client.statement.bodyAsText
import io.ktor.http.isSuccess
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonArray
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

/**
 * Client for the auth service's theme-pass endpoints: `GET /api/v1/settings` and
 * `POST /api/v1/settings/visited/{app}`. Requests go through [AuthenticatedApi] over the
 * given [AuthClient], so authentication is handled the same way as for other API calls.
 * Only the top-level `triedApps` field of the responses is read.
 */
class ThemePassClient(
    http: HttpClient,
    auth: AuthClient,
    private val authBaseUrl: String = "https://auth.sample-host.example",
) {
    private val api = AuthenticatedApi(http, auth)

    /** Apps the signed-in user has visited at least once (`GET /settings` → `triedApps`).
     *  A non-2xx reply maps to `emptyList()`; a transport failure from the request is not
     *  caught here and propagates to the caller. */
    suspend fun fetchTriedApps(): List<String> {
        val res = api.get("$authBaseUrl/api/v1/settings")
        // Failure and "no apps visited" both come back as an empty list and cannot be told apart.
        if (!res.status.isSuccess()) return emptyList()
        return parseTriedApps(res.bodyAsText())
    }

    /** Marks `app` as visited with a body-less POST; returns the updated `triedApps`
     *  (empty on a non-2xx reply). */
    suspend fun markVisited(app: String): List<String> {
        // `app` is interpolated into the path unencoded, so a value containing `/` or `?` changes
        // the requested URL.
        val res = api.post("$authBaseUrl/api/v1/settings/visited/$app")
        if (!res.status.isSuccess()) return emptyList()
        return parseTriedApps(res.bodyAsText())
    }

    /** `{ "triedApps": [...] }` → the list. A missing/non-array key or an unparsable body
     *  → empty, so a partial payload never crashes a read. */
    private fun parseTriedApps(body: String): List<String> =
        runCatching {
            val obj = manaJson.parseToJsonElement(body).jsonObject
            // The `return` exits parseTriedApps itself, not just the runCatching lambda, since the
            // lambda is inlined; a missing or null key yields an empty list.
            val arr = obj["triedApps"]?.jsonArray ?: return emptyList()
            // Non-string elements such as nested objects throw inside runCatching and empty the
            // whole list, while JSON nulls are dropped one by one.
            arr.mapNotNull { it.jsonPrimitive.contentOrNull }
        }.getOrDefault(emptyList())
}
