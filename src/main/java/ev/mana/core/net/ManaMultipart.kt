package ev.mana.core.net

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.util.UUID

/**
 * Hand-rolled multipart/form-data body for file uploads.
 *
 * The entire body is built as a `ByteArray`, so binary file content is kept intact.
 */
object ManaMultipart {
    /**
     * The result is the prefix plus a UUID's 32 hex digits without dashes; with the default prefix
     * that is 40 characters.
     */
    fun randomBoundary(prefix: String = "----mana"): String =
        prefix + UUID.randomUUID().toString().replace("-", "")

    fun contentType(boundary: String): String = "multipart/form-data; boundary=$boundary"

    /**
     * Build a multipart body with one file part named [fileFieldName] and any
     * number of plain string [fields]. Headers, boundary and string fields are
     * encoded as ISO-8859-1; file bytes are written as-is.
     */
    @Throws(IOException::class)
    fun build(
        boundary: String,
        fileFieldName: String = "file",
        fileName: String,
        fileContentType: String,
        fileBytes: ByteArray,
        fields: Map<String, String> = emptyMap(),
    ): ByteArray {
        val out = ByteArrayOutputStream()
        fun write(s: String) = out.write(s.toByteArray(Charsets.ISO_8859_1))
        val crlf = "\r\n".toByteArray(Charsets.ISO_8859_1)

        // File part.
        write("--$boundary\r\n")
        write("Content-Disposition: form-data; name=\"$fileFieldName\"; filename=\"$fileName\"\r\n")
        write("Content-Type: $fileContentType\r\n\r\n")
        out.write(fileBytes)
        // This CRLF belongs to the next delimiter, not to the file content. The random boundary
        // makes it unlikely that fileBytes contains the delimiter.
        out.write(crlf)

        // Plain string fields.
        for ((name, value) in fields) {
            write("--$boundary\r\n")
            write("Content-Disposition: form-data; name=\"$name\"\r\n\r\n")
            write("$value\r\n")
        }

        // Closing boundary.
        write("--$boundary--\r\n")
        return out.toByteArray()
    }
}
