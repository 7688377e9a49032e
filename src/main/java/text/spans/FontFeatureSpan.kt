/*
 * Applies an OpenType font-feature settings string to the paint for both measuring and drawing, so
 * measured widths match the drawn glyphs.
 */
package text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan

class FontFeatureSpan(private val settings: String): MetricAffectingSpan() {

    override fun updateMeasureState(textPaint: TextPaint) {
        textPaint.fontFeatureSettings = settings
    }

    override fun updateDrawState(textPaint: TextPaint) {
        textPaint.fontFeatureSettings = settings
    }
}
