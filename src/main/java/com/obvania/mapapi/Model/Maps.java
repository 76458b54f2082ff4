/*
 * Holds one map package: its numeric ID, its name and its level list, which starts empty until
 * MapManager.InitMapInfoList fills it.
 */
package com.obvania.mapapi.Model;

import java.util.ArrayList;
import java.util.List;

public class Maps {
	public int ID;
	public String Name;
	public List<MapInfo> MapInfoList;
	
	public Maps(){
		this.MapInfoList=new ArrayList<MapInfo>();
	}
	
	/**
	 * Returns level names in MapInfoList order; empty when no levels are loaded.
	 */
	public List<String> GetMapInfoStringList(){
		List<String> list = new ArrayList<String>();
		for(int i = 0; i < this.MapInfoList.size(); i++){
			list.add(this.MapInfoList.get(i).Name);
		}
		return list;
	}
}
