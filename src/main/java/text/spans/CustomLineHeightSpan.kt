/*
 * Rewrites the per-line font metrics that Android layout passes to a LineHeightSpan. Lines covered
 * by the span have their ascent and descent scaled to a fixed height, and the line holding the
 * span start gains extra room above. The span keeps state between chooseHeight calls: the first
 * line of a paragraph saves its metrics, and later lines restore them before adjusting. A line
 * whose text contains a newline ends that state. Because of this state, each instance must serve
 * only one text.
 */
package text.spans

import android.graphics.Paint
import android.text.Spanned
import android.text.style.LineHeightSpan
import kotlin.math.roundToInt

class CustomLineHeightSpan(private val extraAscent: Int, private val lineHeight: Int, private val maxTextSize: Int): LineHeightSpan {

    /**
     * True from the first line at or after the span start until a line containing a newline.
     */
    private var inSpan = false

    private var savedTop = -1
    private var savedAscent = -1
    private var savedDescent = -1
    private var savedBottom = -1

    /**
     * The lineHeight parameter is the layout's value; the code uses only the constructor's
     * this.lineHeight.
     */
    override fun chooseHeight(
        text: CharSequence?,
        lineStart: Int,
        lineEnd: Int,
        v: Int,
        lineHeight: Int,
        fm: Paint.FontMetricsInt) {
        if (text is Spanned) {
            val decorationStart = text.getSpanStart(this)
            val decorationEnd = text.getSpanEnd(this)
            // Following lines of the same paragraph start from the metrics saved on its first line.
            if (inSpan) {
                restoreMetrics(fm)
            } else if (lineStart >= decorationStart) {
                inSpan = true
                saveMetrics(fm)
            }
            // Inclusive overlap test, so a line that only touches either end of the span still
            // counts.
            if ((lineStart <= decorationEnd) && (decorationStart <= lineEnd)) {
                if (lineStart >= decorationStart && lineEnd <= decorationEnd) {
                    applyScaledMetrics(fm)
                } else if (this.lineHeight > this.maxTextSize) {
                    applyScaledMetrics(fm)
                }
            }
            // Only the line that contains the span start gets the extra ascent.
            if (lineStart <= decorationStart && decorationStart <= lineEnd) {
                applyExtraAscent(fm)
            }
            // The newline marks the paragraph's last line, so the next line saves fresh metrics.
            if (text.subSequence(lineStart, lineEnd).toString().contains("\n")) {
                inSpan = false
            }
        }
    }

    private fun saveMetrics(fm: Paint.FontMetricsInt) {
        savedTop = fm.top
        savedAscent = fm.ascent
        savedDescent = fm.descent
        savedBottom = fm.bottom
    }

    private fun restoreMetrics(fm: Paint.FontMetricsInt) {
        fm.top = savedTop
        fm.ascent = savedAscent
        fm.descent = savedDescent
        fm.bottom = savedBottom
    }

    // Scales ascent and descent so that their distance equals lineHeight, keeping top and bottom offsets.
    private fun applyScaledMetrics(fm: Paint.FontMetricsInt) {
        if (this.lineHeight <= 0) {
            return
        }
        val originTextHeight: Int = fm.descent - fm.ascent
        // Example: ascent -20, descent 5, top -24, bottom 7 and lineHeight 30 give height 25 and
        // ratio 1.2. The result is descent 6, ascent -24, top -28 and bottom 8.
        val ratio: Float = lineHeight * 1.0f / originTextHeight
        val top = fm.top - fm.ascent
        val bottom = fm.bottom - fm.descent

        if (originTextHeight >= 0) {
            fm.descent = (fm.descent * ratio).roundToInt()
            fm.ascent = fm.descent - lineHeight
            fm.top = fm.ascent + top
            fm.bottom = fm.descent + bottom
        }
    }

    /**
     * Moves top and ascent up by extraAscent pixels, which adds space above the line; zero or
     * negative values change nothing.
     */
    private fun applyExtraAscent(fm: Paint.FontMetricsInt) {
        if (extraAscent <= 0) {
            return
        }
        fm.top = fm.top - extraAscent
        fm.ascent = fm.ascent - extraAscent
    }
}
