/*
 * Renders a rounded, clickable pill that shows a category's product count and passes each tap to
 * the caller's callback.
 */
package com.zalveren.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.zalveren.app.data.Category
import com.zalveren.app.data.Fmt

/** "সব প্রোডাক্ট দেখুন (Nটি)" pill showing the category's product count.
 *  Tapping it calls [onAll].
 */
@Composable
internal fun CategoryGroupAllLabel(category: Category, onAll: () -> Unit) {
    // Fmt.bn formats the count before it is joined into the Bengali text. The modifier order
    // matters: clip comes before background, so the GreenSoft fill follows the 12dp corners, and
    // clickable comes before padding, so taps register on the whole padded pill and not only on
    // the text.
    Text(
        "সব প্রোডাক্ট দেখুন (${Fmt.bn(category.count)}টি) →",
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(GreenSoft)
            .clickable(onClick = onAll)
            .padding(horizontal = 16.dp, vertical = 12.dp),
        color = GreenDeep, fontSize = 14.sp, fontWeight = FontWeight.SemiBold
    )
}
