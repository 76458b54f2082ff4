/*
 * Shares one static MAPS list across every Map and MapManager instance.
 */
package com.obvania.mapapi;

import com.obvania.mapapi.Model.Maps;

import java.util.ArrayList;
import java.util.List;

public class MapBase {

	public String MapApiVersion = APIVersion.Version;//API版本号
	public static List<Maps> MAPS = new ArrayList<Maps>();//地图组列表
	
}
