package ev.mana.comicello.android

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onRoot
import ev.mana.stubs.StubBackend
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start command of the README, not a test of the ordinary run: starts the backend stand-in,
 * launches the launcher activity in Robolectric, lets the UI settle, prints the texts on screen and
 * writes a screenshot to target/comicello-start.png.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartApp {
    /**
     * Runs before the rule is created, so the launched activity finds the backend already running.
     */
    init { StubBackend.start() }

    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun start() {
        // Gives the UI about three seconds to settle (30 rounds of idle plus 100 ms) so
        // asynchronous loads land before the screen is read.
        repeat(30) { rule.waitForIdle(); Thread.sleep(100) }
        val texts = mutableListOf<String>()
        // Walks the unmerged tree depth first, so texts that merge into a parent are still listed,
        // in tree order.
        fun walk(node: androidx.compose.ui.semantics.SemanticsNode) {
            node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts += it.text }
            node.children.forEach(::walk)
        }
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        println("── Comicello, erster Bildschirm ──")
        texts.forEach(::println)
        val view = rule.activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        rule.runOnUiThread { view.draw(Canvas(bitmap)) }
        // The path is relative to the working directory of the test run. If target/ does not exist
        // there, opening the stream throws.
        File("target/comicello-start.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Bildschirmfoto: target/comicello-start.png")
    }
}
