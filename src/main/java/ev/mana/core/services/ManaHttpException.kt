package ev.mana.core.services

/**
 * Thrown for a non-success HTTP status. Carries the status code and a
 * preview of the response body.
 */
class ManaHttpException(val statusCode: Int, val bodyPreview: String) :
    RuntimeException("HTTP $statusCode: $bodyPreview")
