package com.obvania.location.Utils;

import android.content.Context;

public class WindowsUtil {

	/**
	 * dp转为当前屏幕的像素
	 * @param context	上下文
	 * @param dp	dp值
	 * @return	像素值
	 */
	public static int Dp2Px(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		return (int) (dp * density + 0.5f);
	}

	/**
	 * 罗盘方向转为 CalculateHelper.GetCircularCoordinate 的角度
	 * On the map image north is up (-y) and east is right (+x). The heading turns into the screen
	 * angle from +x towards +y, which GetCircularCoordinate takes as is in [0,90) and [180,270)
	 * and shifted by 180 in the two other quadrants.
	 * @param heading	方向：0 北，顺时针
	 * @return	角度 0-360
	 */
	public static int ToWindowAngle(int heading) {
		int angle = ((heading - 90) % 360 + 360) % 360;
		if (angle >= 90 && angle < 180) {
			return angle + 180;
		}
		if (angle >= 270) {
			return angle - 180;
		}
		return angle;
	}
}
