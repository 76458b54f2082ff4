/*
 * Converts points between background pixels and zoomed screen scale: Zoom multiplies both
 * coordinates by the factor and Restore divides by it, each result passed through
 * ConvertUtil.Round with 2. For example, (10, 20) at zoom 1.5 becomes (15, 30), and Restore gives
 * (10, 20) back. On an exception either method logs it and returns the input point.
 */
package com.obvania.mapapi.Utils;

import android.util.Log;

import com.obvania.location.Model.Point;
import com.obvania.location.Utils.ConvertUtil;

/**
 * Point使用工具集
 */
public class CoordinateUtil {

    private static final String TAG = "PointUtil";


    /**
     * 放大缩小坐标点
     * @param coordinate 点
     * @param zoom
     * @return
     */
    public static Point Zoom(Point coordinate,float zoom){
        try {
            coordinate=new Point(ConvertUtil.Round(coordinate.getX()*zoom,2),ConvertUtil.Round(coordinate.getY()*zoom,2));
        }
        catch (Exception ex){
            Log.e(TAG,"Zoom:"+ex.toString());
        }
        return  coordinate;
    }

    /**
     * 还原放大缩小坐标点
     * @param coordinate
     * @param zoom
     * @return
     */
    public static Point Restore(Point coordinate,float zoom){
        try {
            coordinate=new Point(ConvertUtil.Round(coordinate.getX()/zoom,2),ConvertUtil.Round(coordinate.getY()/zoom,2));
        }
        catch (Exception ex){
            Log.e(TAG,"Restore:"+ex.toString());
        }
        return  coordinate;
    }
}
