/*
 * Fetches a mana balance and a transaction list from the credits service through the authenticated
 * API. Each call asks for JSON, passes the response to ensureOk, then decodes the body text with
 * manaJson.
 */
package ev.mana.core.services

import ev.mana.core.net.AuthenticatedApi
import ev.mana.core.net.manaJson
import io.ktor.client.request.header
import io.ktor.client.request.parameter
import io.ktor.client.statement.bodyAsText
import io.ktor.http.HttpHeaders

/**
 * Client for the credits service.
 *
 * Covers the read-only [balance] and [transactions] endpoints.
 */
public class CreditsClient(
    private val api: AuthenticatedApi,
    private val baseUrl: String = DEFAULT_BASE_URL,
) {
    public suspend fun balance(): ManaBalance {
        val response = api.get("$baseUrl/api/v1/credits/balance") {
            header(HttpHeaders.Accept, "application/json")
        }
        ensureOk(response)
        return manaJson.decodeFromString<ManaBalance>(response.bodyAsText())
    }

    public suspend fun transactions(limit: Int = 25): List<ManaTransaction> {
        val response = api.get("$baseUrl/api/v1/credits/transactions") {
            header(HttpHeaders.Accept, "application/json")
            // The limit goes out as a query parameter unchecked, so the default sends ?limit=25
            // and zero or negative values pass through as they are.
            parameter("limit", limit)
        }
        ensureOk(response)
        // The body is decoded as a JSON array into ManaTransaction items.
        return manaJson.decodeFromString<List<ManaTransaction>>(response.bodyAsText())
    }

    public companion object {
        public const val DEFAULT_BASE_URL: String = "https://credits.service.example"
    }
}
