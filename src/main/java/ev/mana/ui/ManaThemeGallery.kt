/*
 * Shows the available themes as a horizontal snapping carousel of orbs and selects whichever
 * unlocked theme comes to rest in the middle. ManaThemeGallery sorts the themes and works out the
 * centered index from the row's layout info. Once scrolling stops, it reports that theme through
 * onSelect. Below the row it shows text for the centered theme and a button that opens its
 * signature app's homepage. ThemeOrb draws each orb from stacked circular layers, and desaturate
 * greys out locked ones. Selection is a round trip: the caller must feed the new id back in as
 * selectedId.
 */
package ev.mana.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.snapping.rememberSnapFlingBehavior
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.OpenInNew
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.blur
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.lerp
import androidx.compose.ui.graphics.luminance
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import ev.mana.tokens.ManaTheme
import kotlin.math.abs
import kotlinx.coroutines.launch

/** Palette-Galerie mit Swipe-Karussell (mittige Orb springt ein). */
@Composable
fun ManaThemeGallery(
    selectedId: String,
    triedApps:  Set<String>,
    onSelect:   (String) -> Unit,
) {
    val ctx   = LocalContext.current
    val scope = rememberCoroutineScope()

    // A theme counts as unlocked only when triedApps contains its signatureApp; the sort below
    // repeats the same test inline.
    fun unlocked(theme: ManaTheme): Boolean = triedApps.contains(theme.signatureApp)

    // Freigeschaltete zuerst (zum Selektieren), gesperrte danach.
    val sorted = remember(triedApps) {
        // sortedWith is stable, so within the unlocked (key 0) and locked (key 1) groups the
        // entries keep their declaration order. The list is rebuilt only when triedApps changes.
        ManaTheme.entries.sortedWith(
            compareBy<ManaTheme> { if (triedApps.contains(it.signatureApp)) 0 else 1 }
        )
    }

    // Snap-Karussell mit echtem Drehen: beim Auslaufen zentriert sich immer
    // eine Orb und springt ein (SnapFlingBehavior).
    val listState     = rememberLazyListState()
    val flingBehavior = rememberSnapFlingBehavior(lazyListState = listState)

    // Die Orb, die gerade am nächsten zur Mitte liegt = "ausgewählt".
    val centeredIndex by remember {
        // derivedStateOf re-reads layoutInfo on every scroll frame but notifies readers only when
        // the index changes. Example: viewport 0..400 gives center 200; an orb at offset 150, size
        // 56 has midpoint 178 (distance 22) and beats one at 226 (midpoint 254, distance 54). With
        // no visible items the index falls back to 0.
        derivedStateOf {
            val info   = listState.layoutInfo
            val center = (info.viewportStartOffset + info.viewportEndOffset) / 2f
            info.visibleItemsInfo.minByOrNull {
                abs((it.offset + it.size / 2f) - center)
            }?.index ?: 0
        }
    }
    // The fallback chain covers an index outside the sorted list, for example when there are no
    // entries.
    val centered = sorted.getOrNull(centeredIndex) ?: ManaTheme.fromId(selectedId) ?: ManaTheme.MANA
    val unlocked = unlocked(centered)

    // Beim ersten Einblenden auf das aktuelle Theme springen.
    LaunchedEffect(Unit) {
        // The effect is keyed on Unit, so it runs once on entry and does not follow later
        // selectedId changes. An unknown id leaves the row at item 0.
        val idx = sorted.indexOfFirst { it.id == selectedId }
        if (idx >= 0) listState.scrollToItem(idx)
    }
    // Nach jedem Einrasten die zentrierte Orb aktivieren (springt quasi ein).
    LaunchedEffect(centeredIndex, listState.isScrollInProgress) {
        // Waiting until scrolling stops keeps themes from being applied mid-fling. A locked theme
        // in the center is never reported, so the previous selection stays, and the id check
        // avoids calling onSelect again for the current theme.
        if (!listState.isScrollInProgress) {
            val c = sorted.getOrNull(centeredIndex) ?: return@LaunchedEffect
            if (unlocked(c) && c.id != selectedId) onSelect(c.id)
        }
    }

    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            LazyRow(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ORB + 16.dp),
                state = listState,
                flingBehavior = flingBehavior,
                contentPadding = PaddingValues(horizontal = (maxWidth - ORB) / 2),
                horizontalArrangement = Arrangement.spacedBy(20.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // Keying by id keeps each orb's identity when the order changes after triedApps
                // changes.
                itemsIndexed(sorted, key = { _, t -> t.id }) { index, theme ->
                    ThemeOrb(
                        theme     = theme,
                        selected  = theme.id == selectedId,
                        centered  = index == centeredIndex,
                        unlocked  = unlocked(theme),
                        // Tippen dreht die Orb einfach in die Mitte.
                        onClick   = { scope.launch { listState.animateScrollToItem(index) } },
                    )
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // The name takes the theme's own primary color only when the theme is unlocked.
        Text(centered.displayName, color = if (unlocked) centered.palette.light.primary else MaterialTheme.colorScheme.onSurfaceVariant,
            fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center,
            style = MaterialTheme.typography.titleSmall)
        Spacer(Modifier.height(2.dp))
        if (unlocked) {
            Text(centered.characterDescription, color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            // Kleiner, dezenter Hinweis auf die Herkunft.
            Text("Signatur-Theme von ${centered.signatureAppName}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, style = MaterialTheme.typography.labelSmall)
        } else {
            Text("Probier ${centered.signatureAppName} aus, um „${centered.displayName}“ freizuschalten",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
        }
        // The button appears for locked and unlocked themes alike. runCatching swallows a failed
        // start, such as no activity handling the URI, so the tap then does nothing.
        TextButton(onClick = {
            runCatching {
                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(centered.signatureAppHomepage)))
            }
        }) {
            Icon(Icons.Filled.OpenInNew, contentDescription = null)
            // The leading spaces act as the gap after the icon.
            Text("  ${centered.signatureAppName} öffnen")
        }
    }
}

/**
 * Glas-Orb: satte Farbe (heller Primärton), darüber die typische Glasfläche
 * (Spekulat links-oben, heller Verlauf oben, transparente Mitte + Boden-Schatten).
 * Zentrierte Orb skaliert groß, seitliche klein; gesperrte bleiben in Orb-Form,
 * aber ausgegraut + Schloss (auch so antippbar — die Erklärung unter dem Swiper
 * führt zur Signatur-App).
 */
@Composable
private fun ThemeOrb(
    theme: ManaTheme,
    selected: Boolean,
    centered: Boolean,
    unlocked: Boolean,
    onClick: () -> Unit,
) {
    // Basis = heller Primärton der Palette; gesperrte werden entsättigt.
    val base = theme.palette.light.primary
    val core = if (unlocked) base else base.desaturate()
    // Alpha tints the base and also scales every overlay layer, so a side orb fades as a whole.
    // Its top highlight, for example, becomes 0.62 × 0.42 ≈ 0.26.
    val alpha = when {
        !unlocked -> 0.5f
        centered  -> 1f
        else      -> 0.62f         // Seitenorbs transluzent
    }
    // A locked orb stays at 0.78 even when centered, so only unlocked orbs grow in the middle.
    val scale = when {
        !unlocked -> 0.78f
        centered  -> 1f
        else      -> 0.78f
    }

    // scale changes only drawing, not layout. Every slot stays ORB wide, so the spacing and the
    // center math above are unaffected.
    Box(
        modifier = Modifier
            .size(ORB)
            .scale(scale)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center,
    ) {
        // 1) Basis: satte Farbe
        Box(Modifier.fillMaxSize().clip(CircleShape).background(core.copy(alpha = alpha)))
        // 2) Vertikaler Glanz-Verlauf: heller oben, transparente Mitte, dunkler Rand unten.
        Box(
            Modifier.fillMaxSize().clip(CircleShape).background(
                Brush.verticalGradient(listOf(
                    Color.White.copy(alpha = alpha * 0.42f),
                    Color.White.copy(alpha = alpha * 0.05f),
                    Color.Transparent,
                    Color.Black.copy(alpha = alpha * 0.14f),
                ))
            )
        )
        // 3) Weicher Spekulat-Punkt links-oben
        Box(
            Modifier.size(ORB * 0.26f)
                .offset(x = -(ORB * 0.16f), y = -(ORB * 0.16f))
                .blur(3.dp).clip(CircleShape)
                .background(Color.White.copy(alpha = alpha * 0.30f))
        )
        // Auswahl-Ring am ausgewählten Theme
        if (selected && unlocked) {
            // The ring uses the undesaturated base at full opacity, so it stays crisp on a
            // translucent orb.
            Box(Modifier.fillMaxSize().border(2.5.dp, base, CircleShape))
        }
        if (!unlocked) {
            Icon(Icons.Filled.Lock, contentDescription = "gesperrt",
                modifier = Modifier.size(ORB * 0.32f), tint = Color.White)
        }
    }
}

/** Entsättigt für den gesperrten Orb-Look (Mischung mit Grau der eigenen Helligkeit). */
private fun Color.desaturate(): Color {
    // Clamping the luminance keeps the grey between mid-dark and mid-light. A color with luminance
    // 0.9 mixes toward grey 0.7, and the result is 15 % original color and 85 % grey.
    val l = this.luminance().coerceIn(0.25f, 0.7f)
    return lerp(this, Color(l, l, l), 0.85f)
}

/**
 * This size drives the row height (56 + 16 = 72dp), the side padding and every overlay's size and
 * offset.
 */
private val ORB = 56.dp
