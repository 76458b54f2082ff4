/*
 * Draws a blank map frame: a white square bitmap whose side is the larger of drawWidth and
 * drawHeight plus drawScale on each side. The drawWidth by drawHeight rectangle is outlined,
 * centred, with the stroke paint set up in the constructor. Failures yield null.
 */
package com.obvania.location.Utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.obvania.location.Model.BTS;

import java.util.List;

public class ImageBuilder {
	
	protected Paint _Paint = new Paint();
	
	public ImageBuilder() {
		_Paint.setAntiAlias(true);
		_Paint.setColor(Color.parseColor("#5B7B68"));//设置颜色
		_Paint.setStyle(Paint.Style.STROKE);//设置描边
		_Paint.setStrokeWidth(5);//设置画笔宽度
	}
	
	public Bitmap CreateMap(Bitmap icon, List<BTS> list, int drawWidth, int drawHeight, int drawScale) {
		Bitmap bmp = null;
		// Example: width 400, height 300 and scale 50 give a 500 square and a rectangle from
		// (50,100) to (450,400).
		int drawSquare = (drawWidth > drawHeight ? drawWidth : drawHeight) + drawScale * 2;
        try {
            bmp = Bitmap.createBitmap(drawSquare, drawSquare, Bitmap.Config.ARGB_8888);
            Canvas canvasTmp = new Canvas(bmp);
          canvasTmp.drawColor(Color.parseColor("#ffffff"));//设置背景颜色
            canvasTmp.drawRect(
            		(drawSquare - drawWidth)/2,
            		(drawSquare - drawHeight)/2, 
            		(drawSquare - drawWidth)/2 + drawWidth,
            		(drawSquare - drawHeight)/2 + drawHeight, _Paint);
        } catch (Exception ex) {
            bmp = null;
        }
        return bmp;
    }
}
