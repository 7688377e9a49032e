// Stand-in for DivKit's Div2View, a renderer that is not served: an empty class that Div2ViewHolder holds.
package div.view

class Div2View
