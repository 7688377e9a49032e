/*
 * Draws the covered text with a shadow layer built from ShadowParams. Only drawing changes, so
 * measurement and layout stay the same.
 */
package text.spans

import android.text.TextPaint
import android.text.style.CharacterStyle

class ShadowSpan(private val shadow: ShadowParams) : CharacterStyle() {
	override fun updateDrawState(tp: TextPaint?) {
		if (tp != null) {
			tp.setShadowLayer(shadow.radius, shadow.offsetX, shadow.offsetY, shadow.color)
		}
	}

	data class ShadowParams(val offsetX: Float, val offsetY: Float, val radius: Float, val color: Int)
}
