/*
 * Builds the shared JSON settings and a Ktor client that uses them to encode and decode bodies.
 */
package ev.mana.core.net

import io.ktor.client.HttpClient
import io.ktor.client.engine.HttpClientEngine
import io.ktor.client.plugins.contentnegotiation.ContentNegotiation
import io.ktor.serialization.kotlinx.json.json
import kotlinx.serialization.json.Json

/**
 * Unknown response fields are skipped, null properties are left out when encoding, and default
 * values are always written.
 */
val manaJson: Json = Json {
    ignoreUnknownKeys = true
    explicitNulls = false
    encodeDefaults = true
}

/** Non-2xx responses are returned to callers instead of throwing. */
fun manaHttpClient(engine: HttpClientEngine, json: Json = manaJson): HttpClient = HttpClient(engine) {
    expectSuccess = false
    install(ContentNegotiation) {
        json(json)
    }
}
