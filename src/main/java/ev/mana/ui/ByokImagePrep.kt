package ev.mana.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Build
import java.io.ByteArrayOutputStream

/** Shrinks and re-encodes images before they are sent along. */
internal object ByokImagePrep {
    /**
     * Decodes [bytes], scales the image so its longer side is at most [maxSide] (never up) and
     * returns it as JPEG with [quality]. Throws [IllegalArgumentException] when [bytes] is no image.
     */
    fun prepareForVision(bytes: ByteArray, maxSide: Int, quality: Int): ByteArray {
        // decodeByteArray returns null for data it cannot decode, which becomes the exception.
        val source = BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            ?: throw IllegalArgumentException("Kein Bild")
        val longer = maxOf(source.width, source.height)
        // Example: 4000×3000 with maxSide 1600 gives a factor of 0.4, so the result is 1600×1200.
        val scaled = if (longer > maxSide) {
            val factor = maxSide.toFloat() / longer
            // coerceAtLeast(1) keeps a very thin image from scaling to a zero dimension.
            Bitmap.createScaledBitmap(
                source,
                (source.width * factor).toInt().coerceAtLeast(1),
                (source.height * factor).toInt().coerceAtLeast(1),
                true,
            )
        } else {
            // Images already small enough are not scaled, but they are still re-encoded as JPEG
            // below.
            source
        }
        val out = ByteArrayOutputStream()
        // JPEG keeps no alpha channel. Quality is read by Bitmap.compress on its 0–100 scale.
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out)
        return out.toByteArray()
    }
}

/** Device and OS context sent along with a feedback submission. */
internal fun autoContext(): Map<String, String> = mapOf(
    "device" to "${Build.MANUFACTURER} ${Build.MODEL}",
    "android" to Build.VERSION.RELEASE,
    "sdk" to Build.VERSION.SDK_INT.toString(),
)
