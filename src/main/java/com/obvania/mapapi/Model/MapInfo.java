package com.obvania.mapapi.Model;

public class MapInfo {
	/**
	 * Set to the position in MapInfoList, not to the folder number.
	 */
	public int ID;//Info号
	public String Name;//Info名
	public String ImagesUrl;//底图地址
	public float ImagesWidth;//底图宽度
	public float ImagesHeight;//底图高度
	/**
	 * Pixels per metre: for example, 100.0 means 100 px equal 1 m.
	 */
	public double ImagesScale;//底图尺寸（米，例图中1米表示100Px，则1米为100.0）
	public int MapID;//所属Map号
}
