/*
 * Checks ByokImagePrep.prepareForVision on generated PNGs. Large images come out as JPEG with the
 * longer side scaled to the cap and the aspect ratio kept. Smaller images keep their size, and
 * bytes that are not an image throw IllegalArgumentException.
 */
package ev.mana.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.ByteArrayOutputStream

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ByokImagePrepTest {
    /**
     * Encodes a blank ARGB bitmap of the given size as PNG.
     */
    private fun png(w: Int, h: Int): ByteArray = ByteArrayOutputStream().also {
        Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it)
    }.toByteArray()

    private fun size(bytes: ByteArray) =
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size).let { it.width to it.height }

    @Test
    fun largeImageBecomesJpegWithLongerSideCappedAndAspectKept() {
        val out = ByokImagePrep.prepareForVision(png(3200, 1000), 1600, 82)
        // FF D8 is the JPEG start-of-image marker.
        assertEquals(0xFF.toByte(), out[0])
        assertEquals(0xD8.toByte(), out[1])
        // 3200×1000 with a cap of 1600 scales by 0.5 to 1600×500.
        assertEquals(1600 to 500, size(out))
    }

    @Test
    fun smallImageIsNotUpscaledAndNonImageThrows() {
        // 300×200 is under the cap and comes back unscaled.
        assertEquals(300 to 200, size(ByokImagePrep.prepareForVision(png(300, 200), 1600, 82)))
        assertThrows(IllegalArgumentException::class.java) {
            ByokImagePrep.prepareForVision("kein Bild".toByteArray(), 1600, 82)
        }
    }
}
