/*
 * Sets a pixel text size for its range. Drawing always applies that size, while measurement either
 * applies it or, outside mode 0, stretches the text horizontally instead.
 */
package text.spans

import android.text.TextPaint
import android.text.style.MetricAffectingSpan
import android.text.style.ParagraphStyle

internal class TextSizeSpan(val textSize: Int, private val textScaleMode: Int): MetricAffectingSpan(), ParagraphStyle {
    override fun updateDrawState(paint: TextPaint) {
        paint.textSize = textSize.toFloat()
    }

    override fun updateMeasureState(paint: TextPaint) {
        // Mode 0 sets the text size; any other mode stretches the text horizontally instead.
        when (textScaleMode) {
            0 -> {
                paint.textSize = textSize.toFloat()
            }
            else -> {
                // Int divided by the paint's Float size gives a Float ratio; for example, 20 / 16f
                // gives 1.25.
                paint.textScaleX = textSize / paint.textSize
            }
        }
    }
}
