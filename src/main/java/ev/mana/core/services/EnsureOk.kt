package ev.mana.core.services

import io.ktor.client.statement.HttpResponse
import io.ktor.client.statement.bodyAsText

/** Returns on a 2xx status, otherwise throws [ManaHttpException] with a preview of the body. */
suspend fun ensureOk(response: HttpResponse) {
    // Only 200..299 passes; any 1xx or 3xx that reaches here throws as well.
    if (response.status.value in 200..299) return
    // Only the first 200 characters of the body go into the exception.
    throw ManaHttpException(response.status.value, response.bodyAsText().take(200))
}
