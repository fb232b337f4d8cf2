/*
 * Shared building blocks for the screens: buttons, card surfaces, load-state boxes, a text field,
 * catalogue cards, chips and price text. They use the common colours and cardShape. Loadable ties
 * a Load value to the loading, error and content views, so a screen only keeps a Load in state and
 * passes a retry lambda. ProductImage fetches and decodes network images itself with
 * HttpURLConnection and BitmapFactory on the IO dispatcher, and ProductCard and CategoryThumb draw
 * through it. A null price is shown as a verify hint in ProductCard and as nothing at all in
 * PriceLine.
 */
package com.zalveren.app.ui

import android.graphics.BitmapFactory
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.rounded.ArrowBack
import androidx.compose.material.icons.rounded.CloudOff
import androidx.compose.material.icons.rounded.ShoppingBag
import androidx.compose.material3.Badge
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.input.VisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Category
import com.zalveren.app.data.Fmt
import com.zalveren.app.data.Product
import java.net.HttpURLConnection
import java.net.URL
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/* ===== Buttons ===== */

/** Filled green button; while loading it shows a small spinner and ignores taps. */
@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, enabled: Boolean = true, loading: Boolean = false, icon: ImageVector? = null) {
    // The loading guard is in onClick rather than in enabled, so the button keeps its enabled
    // colours while the spinner shows.
    Button(
        onClick = { if (!loading) onClick() },
        modifier = modifier.height(52.dp),
        enabled = enabled,
        shape = RoundedCornerShape(14.dp),
        colors = ButtonDefaults.buttonColors(containerColor = Green, contentColor = Color.White),
    ) {
        // Loading takes precedence over the icon: a busy button shows only the spinner and the
        // text.
        if (loading) {
            CircularProgressIndicator(Modifier.size(18.dp), color = Color.White, strokeWidth = 2.dp)
            Spacer(Modifier.width(10.dp))
        } else if (icon != null) {
            Icon(icon, null, Modifier.size(20.dp))
            Spacer(Modifier.width(8.dp))
        }
        Text(text, fontWeight = FontWeight.Bold, fontSize = 15.sp)
    }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier) {
    OutlinedButton(
        onClick = onClick,
        modifier = modifier.height(50.dp),
        shape = RoundedCornerShape(14.dp),
        border = BorderStroke(1.dp, Green),
        colors = ButtonDefaults.outlinedButtonColors(contentColor = Green),
    ) {
        Text(text, fontWeight = FontWeight.SemiBold)
    }
}

/* ===== Surfaces ===== */

/** White card with a thin border; [padding] is in dp. */
@Composable
fun Panel(modifier: Modifier = Modifier, padding: Int = 16, content: @Composable ColumnScope.() -> Unit) {
    // Clipping comes before the background and border, so the white fill follows cardShape.
    // Padding comes last, so the content sits inside the border. The Int padding is turned into dp
    // here.
    Column(
        modifier.fillMaxWidth().clip(cardShape).background(Color.White).border(1.dp, Line, cardShape).padding(padding.dp),
        content = content,
    )
}

@Composable
fun Pill(text: String, bg: Color, fg: Color) {
    // Held to one line, so a long label is cut off rather than growing the pill.
    Text(
        text,
        Modifier.background(bg, RoundedCornerShape(50)).padding(horizontal = 10.dp, vertical = 4.dp),
        color = fg, fontSize = 12.sp, fontWeight = FontWeight.SemiBold, maxLines = 1,
    )
}

/** Screen title row; the back arrow shows only when [onBack] is given. */
@Composable
fun TopBar(title: String, onBack: (() -> Unit)? = null) {
    // The row has a fixed 56 dp height. Without a back arrow, a 12 dp spacer keeps the title off
    // the edge.
    Row(Modifier.fillMaxWidth().height(56.dp).padding(horizontal = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        if (onBack != null) IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Rounded.ArrowBack, "পিছনে", tint = Ink) }
        else Spacer(Modifier.width(12.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, color = Ink, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

/* ===== Load states ===== */

@Composable
fun <T> Loadable(state: Load<T>, onRetry: () -> Unit, content: @Composable (T) -> Unit) {
    // Loading is matched by equality and the other two states by type. Only Ready reaches the
    // content lambda, with its value.
    when (state) {
        Load.Loading -> LoadingBox()
        is Load.Failed -> ErrorBox(state.message, onRetry)
        is Load.Ready -> content(state.value)
    }
}

@Composable
fun LoadingBox() {
    // The box fills the space it is given and centres the spinner with 32 dp of padding.
    Box(Modifier.fillMaxSize().padding(32.dp), contentAlignment = Alignment.Center) {
        CircularProgressIndicator(color = Green)
    }
}

@Composable
fun ErrorBox(message: String, onRetry: () -> Unit) {
    // The message is centred under an offline icon. The retry button calls the screen's lambda,
    // and the screen is expected to restart its own load.
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Icon(Icons.Rounded.CloudOff, null, Modifier.size(48.dp), tint = Muted)
        Spacer(Modifier.height(12.dp))
        Text(message, color = Ink, textAlign = TextAlign.Center)
        Spacer(Modifier.height(16.dp))
        GhostButton("আবার চেষ্টা করুন", onRetry)
    }
}

/**
 * The optional content runs inside this Column with its scope, so callers can add buttons under
 * the text.
 */
@Composable
fun EmptyBox(icon: ImageVector, title: String, text: String, content: (@Composable ColumnScope.() -> Unit)? = null) {
    Column(Modifier.fillMaxWidth().padding(32.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        Box(Modifier.size(88.dp).background(GreenSoft, CircleShape), contentAlignment = Alignment.Center) {
            Icon(icon, null, Modifier.size(40.dp), tint = Green)
        }
        Spacer(Modifier.height(16.dp))
        Text(title, style = MaterialTheme.typography.titleMedium, color = Ink, textAlign = TextAlign.Center)
        Spacer(Modifier.height(6.dp))
        Text(text, color = Muted, fontSize = 14.sp, textAlign = TextAlign.Center)
        if (content != null) {
            Spacer(Modifier.height(20.dp))
            // content is called with this Column's scope, so its children are centred like the
            // title and text.
            content(this)
        }
    }
}

/* ===== Input ===== */

/** Outlined text field; the hint is its label, and a password field gets a show/hide eye. */
@Composable
fun Field(value: String, onChange: (String) -> Unit, hint: String, icon: ImageVector? = null, keyboard: KeyboardType = KeyboardType.Text, singleLine: Boolean = true, autofocus: Boolean = false, password: Boolean = false, modifier: Modifier = Modifier) {
    // The FocusRequester and the show flag are remembered per field. show starts false, so a
    // password field opens masked.
    val focus = remember { FocusRequester() }
    val show = remember { mutableStateOf(false) }
    // Requested once, after the field has joined the layout.
    if (autofocus) LaunchedEffect(Unit) { focus.requestFocus() }
    // Text is masked only when password is set and show is false. The eye button flips show, and
    // non-password fields get no trailing icon.
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        modifier = modifier.fillMaxWidth().focusRequester(focus),
        label = { Text(hint) },
        leadingIcon = icon?.let { { Icon(it, null, tint = Muted) } },
        trailingIcon = if (password) { { IconButton(onClick = { show.value = !show.value }) { PasswordVisibilityIcon(show) } } } else null,
        visualTransformation = if (password && !show.value) PasswordVisualTransformation() else VisualTransformation.None,
        keyboardOptions = KeyboardOptions(keyboardType = keyboard),
        singleLine = singleLine,
        shape = RoundedCornerShape(14.dp),
        colors = OutlinedTextFieldDefaults.colors(
            focusedBorderColor = Green, unfocusedBorderColor = Line, focusedLabelColor = Green, cursorColor = Green,
            focusedContainerColor = Color.White, unfocusedContainerColor = Color.White,
        ),
    )
}

/* ===== Catalogue ===== */

/** Grid card: image, name, pack, price (or the hint to verify when prices are hidden), stock. */
@Composable
fun ProductCard(p: Product, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // Surface with onClick makes the whole card tappable. The border is drawn by a modifier with
    // the same cardShape, so it lines up with the clipped surface.
    Surface(onClick = onClick, modifier = modifier.border(1.dp, Line, cardShape), shape = cardShape, color = Color.White) {
        Column {
            Box {
                ProductImage(p.image, Modifier.fillMaxWidth().aspectRatio(1f))
                // The out-of-stock pill is stacked over the image's top-left corner by the Box,
                // inset 8 dp.
                if (!p.inStock) Box(Modifier.padding(8.dp)) { Pill("স্টকে নেই", Danger.copy(alpha = .1f), Danger) }
            }
            Column(Modifier.padding(12.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
                // Setting minLines and maxLines both to 2 gives every name the same height, so
                // cards in a grid row line up.
                Text(p.name, color = Ink, fontWeight = FontWeight.SemiBold, fontSize = 14.sp, minLines = 2, maxLines = 2, overflow = TextOverflow.Ellipsis)
                Text("কমপক্ষে ${Fmt.qty(p.minQty, p.packUnit, p.packSize)}", color = Muted, fontSize = 12.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                // A null price means this customer is not yet verified to see prices.
                if (p.price != null) Text(Fmt.tk(p.price), color = GreenDeep, fontWeight = FontWeight.ExtraBold, fontSize = 16.sp)
                else Text("দাম দেখতে ভেরিফাই করুন", color = Color(0xFF9A6200), fontWeight = FontWeight.SemiBold, fontSize = 12.sp)
            }
        }
    }
}

/** Image from an http address, fetched off the main thread once per address; a placeholder until then or on failure. */
@Composable
fun ProductImage(url: String?, modifier: Modifier = Modifier, scale: ContentScale = ContentScale.Crop) {
    // produceState restarts only when url changes, and starts from null each time. The code keeps
    // no cache, so the bitmap lives only as long as this composition.
    val bitmap by produceState<ImageBitmap?>(null, url) {
        // A null url gives null at once, without touching the network.
        value = url?.let {
            withContext(Dispatchers.IO) {
                // runCatching turns any failure, such as a bad URL, a network error or an I/O
                // error, into null. decodeStream returning null for undecodable data also ends as
                // null, so the placeholder stays.
                runCatching {
                    val conn = URL(it).openConnection() as HttpURLConnection
                    // use closes the stream, and the finally block disconnects even when decoding
                    // throws.
                    try { conn.inputStream.use { s -> BitmapFactory.decodeStream(s)?.asImageBitmap() } } finally { conn.disconnect() }
                }.getOrNull()
            }
        }
    }
    // A local copy is needed for the smart cast, because bitmap is a delegated property.
    val b = bitmap
    if (b != null) Image(b, null, modifier, contentScale = scale)
    else Box(modifier.background(GreenSoft), contentAlignment = Alignment.Center) {
        Icon(Icons.Rounded.ShoppingBag, null, tint = Green.copy(alpha = .4f))
    }
}

/** The category's image, or its initial letter when it has none. */
@Composable
fun CategoryThumb(c: Category, modifier: Modifier = Modifier) {
    // A category with an image goes through ProductImage. If that fetch fails, the placeholder bag
    // shows rather than the initial letter.
    if (c.image != null) ProductImage(c.image, modifier)
    else Box(modifier.background(GreenSoft), contentAlignment = Alignment.Center) {
        // take(1) gives the first UTF-16 character, and an empty name shows nothing.
        Text(c.name.take(1), color = GreenDeep, fontSize = 22.sp, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun CategoryTile(c: Category, onClick: () -> Unit) {
    // clickable sits after the clip and before the padding, so the ripple stays inside the rounded
    // card and the padding area is tappable too.
    Column(
        Modifier.fillMaxWidth().clip(cardShape).background(Color.White).border(1.dp, Line, cardShape).clickable(onClick = onClick).padding(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        CategoryThumb(c, Modifier.fillMaxWidth().aspectRatio(1f).clip(RoundedCornerShape(14.dp)))
        Spacer(Modifier.height(8.dp))
        Text(c.name, color = Ink, fontSize = 13.sp, fontWeight = FontWeight.SemiBold, textAlign = TextAlign.Center, maxLines = 2, overflow = TextOverflow.Ellipsis)
        // The count is formatted by Fmt.bn and followed by a fixed suffix.
        Text("${Fmt.bn(c.count)}টি", color = Muted, fontSize = 12.sp)
    }
}

/** Section heading; the action text shows only with [onSeeAll]. */
@Composable
fun SectionTitle(title: String, action: String? = null, onSeeAll: (() -> Unit)? = null) {
    // The title takes the remaining width. The action button shows only when both action and
    // onSeeAll are given.
    Row(Modifier.fillMaxWidth().height(48.dp).padding(start = 20.dp, end = 8.dp), verticalAlignment = Alignment.CenterVertically) {
        Text(title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium, color = Ink)
        if (action != null && onSeeAll != null) TextButton(onClick = onSeeAll) { Text(action, color = Green, fontWeight = FontWeight.SemiBold) }
    }
}

/** Round chip, filled green when selected. Clipping comes first so the fill and click ripple stay inside the pill. */
@Composable
fun SubChip(text: String, selected: Boolean, onClick: () -> Unit) {
    Text(
        text = text,
        modifier = Modifier
            .clip(RoundedCornerShape(50))
            .background(if (selected) Green else Color.White)
            .border(1.dp, if (selected) Green else Line, RoundedCornerShape(50))
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 8.dp),
        color = if (selected) Color.White else Ink,
        fontWeight = FontWeight.SemiBold,
        fontSize = 13.sp
    )
}

/** White round icon button; a positive [badge] shows as a count. */
@Composable
fun RoundIcon(icon: ImageVector, badge: Int = 0, onClick: () -> Unit) {
    // A badge of zero or below draws no Badge, so callers can always pass a raw count.
    BadgedBox(badge = { if (badge > 0) Badge(containerColor = Gold, contentColor = Ink) { Text(Fmt.bn(badge)) } }) {
        // shadowElevation lifts the white circle off a white background.
        Surface(onClick = onClick, modifier = Modifier.size(42.dp), shape = CircleShape, color = Color.White, shadowElevation = 2.dp) {
            Box(contentAlignment = Alignment.Center) { Icon(icon, null, tint = Ink) }
        }
    }
}

/** Unit price with an optional struck-through price and savings line; nothing when [unit] is null. */
@Composable
fun PriceLine(unit: Double?, strip: Double? = null, big: Boolean = false, savings: String? = null) {
    // A null unit price returns before any layout, so the caller's space stays empty.
    if (unit == null) return
    Column {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // big switches all three text sizes together, for example 26 sp instead of 16 sp for
            // the price.
            Text(Fmt.tk(unit), color = GreenDeep, fontWeight = FontWeight.ExtraBold, fontSize = if (big) 26.sp else 16.sp)
            // The struck-through price shows only when strip is given. Nothing here compares it
            // with unit.
            if (strip != null) {
                Spacer(Modifier.width(8.dp))
                Text(Fmt.tk(strip), color = Muted, fontSize = if (big) 15.sp else 12.sp, textDecoration = TextDecoration.LineThrough)
            }
        }
        // savings is printed as given, under the prices.
        if (savings != null) Text(savings, color = Green, fontSize = 13.sp, fontWeight = FontWeight.SemiBold)
    }
}
