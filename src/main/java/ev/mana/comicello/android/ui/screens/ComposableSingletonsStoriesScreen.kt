/*
 * Holds one lazy list item content lambda as an object value, created once and shared; the cast
 * exposes it as a plain function of item scope, Composer and Int.
 */
package ev.mana.comicello.android.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

internal object `ComposableSingletons$StoriesScreenKt` {
    // Wraps the item content that is compiled separately as ComposableSingletons$StoriesScreenKt$1
    @Suppress("UNCHECKED_CAST")
    internal val lambda_1: Function3<LazyItemScope, Composer, Int, Unit> =
        composableLambdaInstance(1833817449, false, `ComposableSingletons$StoriesScreenKt$1`.INSTANCE)
            as Function3<LazyItemScope, Composer, Int, Unit>
}
