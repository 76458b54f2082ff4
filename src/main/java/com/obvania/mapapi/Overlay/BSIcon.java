/*
 * Draws base stations onto a copy of a map bitmap and returns the copy. With an icon, each
 * station's icon is centered on its X and Y and its ID is written below it; without one, only the
 * ID is drawn at the point. Any exception returns the source bitmap instead.
 */
package com.obvania.mapapi.Overlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import com.obvania.location.Model.BTS;

import java.util.List;

public class BSIcon extends OverlayBase {

    Bitmap Icon=null;
    public BSIcon(Context context,Bitmap icon)
    {
        try {
            context.getResources();
            Icon = icon;
        } catch (Exception ex) {
        }
    }

    public Bitmap Create(Bitmap mapbitmap,List<BTS> bsobjs) {
        Bitmap _map= mapbitmap;
        try {

            _map=Bitmap.createBitmap(mapbitmap.getWidth(), mapbitmap.getHeight(),Bitmap.Config.ARGB_8888);
            Canvas canvas =new Canvas(_map);
            canvas.drawColor(Color.TRANSPARENT);
            _Paint.setColor(Color.BLACK);
            canvas.drawBitmap(mapbitmap, 0, 0, _Paint);

            if (bsobjs!=null && bsobjs.size() >0) {
                int count = bsobjs.size();
                for (int i = 0; i < count; i++) {
                    BTS _info = bsobjs.get(i);
                    if(Icon!=null) {
                        // Halving uses integer division: a 32 by 32 icon at (100, 80) is drawn
                        // from (84, 64), and its ID text has its baseline starting at (84, 112).
                        canvas.drawBitmap(this.Icon, (float)_info.getX() - Icon.getWidth() / 2, (float)_info.getY() - Icon.getHeight() / 2, _Paint);
                        canvas.drawText(_info.getID(), (float) _info.getX()-Icon.getWidth()/2, (float) _info.getY()+Icon.getHeight(), _Paint);

                    }else{
                        canvas.drawText(_info.getID(),(float) _info.getX(),(float) _info.getY(),_Paint);
                    }
                }
            }

        } catch (Exception e) {
            _map = mapbitmap;
        }
        return  _map;
    }


}
