package com.obvania.location.Sensor;

/**
 * What DeviceSensorsService reports every 0.5 s, on its timer thread.
 */
public interface DeviceSensorsListener {
	/**
	 * @param directions	方向角：0 北，顺时针，每45度一档；无法计算时为-1
	 */
	void onDirections(double directions);

	/**
	 * @param isMove	是否移动
	 * @param totalStep	总步数
	 * @param speed	速度（步/秒）
	 */
	void onIsMove(boolean isMove, int totalStep, double speed);
}
