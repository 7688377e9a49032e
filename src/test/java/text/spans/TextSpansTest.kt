/*
 * These tests apply custom spans to Robolectric paints and font metrics. They check that
 * CustomLineHeightSpan rewrites line metrics to a fixed height, and that the paint spans set font
 * feature settings, a shadow layer, and text size or horizontal scale.
 */
package text.spans

import android.graphics.Paint
import android.text.SpannableString
import android.text.TextPaint
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TextSpansTest {

    /**
     * With the defaults this gives top -24, ascent -20, descent 5 and bottom 7.
     */
    private fun metrics(ascent: Int = -20, descent: Int = 5) =
        Paint.FontMetricsInt().apply { top = ascent - 4; this.ascent = ascent; this.descent = descent; bottom = descent + 2 }

    private val Paint.FontMetricsInt.values get() = listOf(top, ascent, descent, bottom)

    @Test
    fun lineHeightScalesEachLineAndRaisesOnlyTheLineHoldingTheSpanStart() {
        val span = CustomLineHeightSpan(extraAscent = 4, lineHeight = 30, maxTextSize = 20)
        val text = SpannableString("ab\ncdef").apply { setSpan(span, 0, length, 0) }
        val first = metrics().also { span.chooseHeight(text, 0, 3, 0, 0, it) }
        // The line holding the span start spans 30 from ascent -28 to descent 6 once the 4 of
        // extraAscent is excluded, and is raised by that 4 at both top and ascent.
        assertEquals(listOf(-32, -28, 6, 8), first.values)
        val following = metrics().also { span.chooseHeight(text, 3, 5, 0, 0, it) }
        assertEquals(listOf(-28, -24, 6, 8), following.values)
        // Smaller incoming metrics give the same result as the line before, so here the output
        // does not follow the incoming ascent and descent.
        val wrapped = metrics(ascent = -10, descent = 3).also { span.chooseHeight(text, 5, 7, 0, 0, it) }
        assertEquals(listOf(-28, -24, 6, 8), wrapped.values)
    }

    @Test
    fun paintSpansSetFeaturesShadowAndSize() {
        val paint = TextPaint()
        FontFeatureSpan("smcp").updateMeasureState(paint)
        assertEquals("smcp", paint.fontFeatureSettings)
        FontFeatureSpan("onum").updateDrawState(paint)
        assertEquals("onum", paint.fontFeatureSettings)

        ShadowSpan(ShadowSpan.ShadowParams(1f, 2f, 3f, 0x55000000)).updateDrawState(paint)
        // Robolectric's shadow exposes the values passed to setShadowLayer.
        val shadow = shadowOf(paint)
        assertEquals(listOf(1f, 2f, 3f), listOf(shadow.shadowDx, shadow.shadowDy, shadow.shadowRadius))
        assertEquals(0x55000000, shadow.shadowColor)

        paint.textSize = 16f
        TextSizeSpan(24, 1).updateMeasureState(paint)
        // With second argument 1, the measure state keeps the size at 16 and scales horizontally
        // by 24 / 16 = 1.5, while the draw state sets the size to 24; with 0, the measure state
        // sets the size directly.
        assertEquals(listOf(16f, 1.5f), listOf(paint.textSize, paint.textScaleX))
        TextSizeSpan(24, 1).updateDrawState(paint)
        assertEquals(24f, paint.textSize)
        TextSizeSpan(12, 0).updateMeasureState(paint)
        assertEquals(12f, paint.textSize)
    }
}
