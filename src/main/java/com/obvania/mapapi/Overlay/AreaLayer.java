/*
 * Draws map areas onto a copy of a map bitmap and returns the copy, so the input bitmap is left as
 * it was. Each area whose ID is not -1 becomes a translucent red circle at its center and radius,
 * with its name written there in the shared black paint.
 */
package com.obvania.mapapi.Overlay;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvania.location.Model.Area;

import java.util.List;

public class AreaLayer extends OverlayBase {

    public Bitmap Create(Bitmap mapbitmap,List<Area> mapareas) {
        Bitmap _map= mapbitmap;
        try {

            _map=Bitmap.createBitmap(mapbitmap.getWidth(), mapbitmap.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas =new Canvas(_map);
            canvas.drawColor(Color.TRANSPARENT);
            _Paint.setColor(Color.BLACK);
            canvas.drawBitmap(mapbitmap, 0, 0, _Paint);

            if (mapareas!=null && mapareas.size() >0) {
                int count = mapareas.size();
                for (int i = 0; i < count; i++) {
                    Area _info = mapareas.get(i);
                    if(_info.getID()!=-1) {
                        float x = (float) _info.getCenterPoint().getX();
                        float y = (float) _info.getCenterPoint().getY();
                        float r = (float) _info.getRadius();
                        Paint paintC = new Paint();
                        paintC.setColor(Color.RED);
                        // Alpha 64 of 255 is about 25% opacity, so the map stays readable under
                        // the circle.
                        paintC.setAlpha(64);
                        canvas.drawCircle(x, y, r, paintC);
                        canvas.drawText(_info.getName(), x, y, _Paint);
                    }
                }
            }

        } catch (Exception e) {
            // On any exception the caller gets back the source bitmap without overlays; a null
            // source gives null.
            _map = mapbitmap;
        }
        return  _map;
    }

}
