/*
 * Keeps a single Div2View in an internal holder with no behavior of its own.
 */
package div.holder

import div.view.Div2View

internal class Div2ViewHolder(
    private val div2View: Div2View
)
