// Stand-in for PhotoView 2's OnScaleChangedListener (library not served by any registry): told each
// zoom step as a factor relative to the scale before, with the focus point in view coordinates.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {

    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
