/*
 * Holds one Paint that overlay subclasses share for bitmaps and text.
 */
package com.obvania.mapapi.Overlay;

import android.graphics.Paint;

public class OverlayBase {

    protected Paint _Paint = new Paint();


}
