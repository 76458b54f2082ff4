/*
 * Reads and writes map packages kept as folders under the cache folder's map_package directory.
 * Each numeric subfolder is a map whose info.txt starts with its name. Each numeric level folder
 * inside holds info.txt (name, image file, width, height, scale), bs.txt (lines id|x,y) and
 * aear.txt (lines id|name|x,y|radius). Init fills the shared MAPS list and InitMapInfoList fills
 * one map's levels; lookups by ID or position see only what those calls loaded. Failures come back
 * as null, -1 or false instead of exceptions.
 */
package com.obvania.mapapi;

import android.util.Log;

import com.obvania.location.AppBase;
import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.FileUtil;
import com.obvania.mapapi.Model.MapInfo;
import com.obvania.mapapi.Model.Maps;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MapManager extends MapBase {
	private final String TAG = "MapManager";
	/**
	 * Ends with a separator, so callers append folders directly, e.g. map 5 level 0 is Path + 5 +
	 * separator + 0 + separator.
	 */
	private static final String Path = AppBase.Sys_CacheFolder + "map_package" + File.separator;
	
	public MapManager(){

	}

	public void Init(){
		try{
			// Clearing first makes the static MAPS list, seen by every instance, reflect only the
			// folders present now.
			MapBase.MAPS.clear();
			List<String> folderlist = FileUtil.GetFolderList(Path);
			if(folderlist.size()>0){
				for(int i = 0; i < folderlist.size(); i++){
					try{
						Maps map = new Maps();
						// A folder name that is not an integer throws here and is skipped by the
						// empty catch.
						map.ID = Integer.parseInt(folderlist.get(i));
						map.Name = "";
						// A missing or empty info.txt leaves the name as an empty string.
						List<String> list = ReadMap(map.ID);
						if(list != null && list.size() > 0){
							map.Name = list.get(0);
						}
						MapBase.MAPS.add(map);
					}catch(Exception ex){}
				}
			}
		}catch(Exception ex){
			Log.e(TAG,"Init:"+ex.toString());
		}
	}
	
	/**
	 * 添加地图Info
	 */
	public void InitMapInfoList(int mapid){
		try{
			Maps mappackage = GetMapByID(mapid);
			if(mappackage != null){
				// Cleared before reading, so repeated calls do not duplicate levels.
				mappackage.MapInfoList.clear();
				List<String> folderlist = FileUtil.GetFolderList(Path + mapid + File.separator);
				if(folderlist.size()>0){
					for(int i = 0; i < folderlist.size(); i++){
						// There is no per-folder catch here. A non-numeric folder or an info.txt
						// with fewer than five lines throws out of the loop, keeping only the
						// levels read so far.
						List<String> list = ReadMapInfo(mapid,Integer.parseInt(folderlist.get(i)));
						MapInfo map = new MapInfo();
						map.MapID = mapid;
						// ID is the listing position, not the folder number the file was read
						// from.
						map.ID = i;
						map.Name = list.get(0);
						map.ImagesUrl = list.get(1);
						map.ImagesWidth = Float.parseFloat(list.get(2));
						map.ImagesHeight = Float.parseFloat(list.get(3));
						map.ImagesScale = Float.parseFloat(list.get(4));
						mappackage.MapInfoList.add(map);
					}
				}
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapInfoList:"+ex.toString());
		}
	}
	
	/**
	 * 获取Map(位置索引)
	 * @param position
	 * @return
	 */
	public Maps GetMapByPosition(int position){
		Maps map = null;
		try{
			// An out-of-range position throws IndexOutOfBoundsException, which is logged, and null
			// is returned.
			map = MapBase.MAPS.get(position);
		}catch(Exception ex){
			Log.e(TAG,"GetMapByPosition:"+ex.toString());
		}
		return map;
	}
	
	/**
	 * 获取Map(对象ID)
	 * @param mapid
	 * @return
	 */
	public Maps GetMapByID(int mapid){
		try {
			// Linear scan returning the first match; null when no map has this ID, e.g. before
			// Init.
			for(int i = 0; i < MAPS.size(); i++){
				if(MAPS.get(i).ID == mapid){
					return MAPS.get(i);
				}
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapByID:"+ex.toString());
		}
		return null;
	}
	
	/**
	 * 获取MapID
	 * @param position
	 * @return
	 */
	public int GetMapIDByPosition(int position){
		int id = -1;
		try{
			// An out-of-range position leaves -1.
			id = MAPS.get(position).ID;
		}catch(Exception ex){
			Log.e(TAG,"GetMapID:"+ex.toString());
		}
		return id;
	}
	
	/**
	 * 获取MapPosition
	 * @param mapid
	 * @return
	 */
	public int GetMapPositionByID(int mapid){
		try {
			for(int i = 0; i < MAPS.size(); i++){
				if(MAPS.get(i).ID == mapid){
					return i;
				}
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapPositionByID:"+ex.toString());
		}
		return -1;
	}
	
	/**
	 * 获取MapInfo
	 * @param position
	 * @return
	 */
	public MapInfo GetMapInfoByPosition(int mapid, int position){
		try{
			Maps map = GetMapByID(mapid);
			if(map!=null){
				return map.MapInfoList.get(position);
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapInfoByPosition:"+ex.toString());
		}
		return null;
	}

	/**
	 * 读取Map
	 * @param mapid
	 * @return
	 */
	public List<String> ReadMap(int mapid){
		List<String> res = null;
		try{
			res = FileUtil.ReadFile(Path + mapid + File.separator + "info.txt");
		}catch(Exception ex){
			Log.e(TAG,"ReadMap:"+ex.toString());
		}
		return res;
	}
	
	/**
	 * 读取MapInfo
	 * @param mapid
	 * @param id
	 * @return
	 */
	public List<String> ReadMapInfo(int mapid, int id){
		List<String> res = null;
		try{
			res = FileUtil.ReadFile(Path + mapid + File.separator + id + File.separator + "info.txt");
		}catch(Exception ex){
			Log.e(TAG,"ReadMapInfo:"+ex.toString());
		}
		return res;
	}
	
	/**
	 * 获取地图底图路径
	 * @param mapid
	 * @param id
	 * @return
	 */
	public String GetMapBackground(int mapid, int id){
		try{
			List<String> res = FileUtil.ReadFile(Path + mapid + File.separator + id + File.separator + "info.txt");
			if(res != null && res.size()>0){
				return Path + mapid + File.separator + id + File.separator + res.get(1);
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapBackground:"+ex.toString());
		}
		return null;
	}
	
	/**
	 * 读取位点信息
	 * @param mapid
	 * @param id
	 * @return BSList
	 */
	public List<BTS> GetMapBSInfoList(int mapid, int id){
		try{
			List<BTS> btslist = new ArrayList<BTS>();
			List<String> res = FileUtil.ReadFile(Path + mapid + File.separator + id + File.separator + "bs.txt");
			// Null when the file is missing or empty; an empty list when lines exist but none
			// parse.
			if(res != null && res.size()>0){
				for(int i = 0; i < res.size(); i++){
					try{
						// Example: '7|12.5,30' gives a BTS with ID '7' at Point(12.5, 30.0). A
						// line lacking '|' or ',' throws and is skipped.
						String[] temp = res.get(i).split("\\|");
						Point point = new Point(Double.parseDouble(temp[1].split(",")[0]), Double.parseDouble(temp[1].split(",")[1]));
						BTS bs = new BTS(temp[0],point);
						btslist.add(bs);
					}catch(Exception ex){
						
					}
				}
				return btslist;
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapBSInfoList:"+ex.toString());
		}
		return null;
	}
	
	/**
	 * 添加BS
	 * @param mapid
	 * @param id
	 * @param bsinfo
	 * @return
	 */
	public boolean AddMapBSInfo(int mapid, int id, BTS bsinfo){
		boolean res = false;
		try{
			String path = Path + mapid + File.separator + id + File.separator;
			// The leading CRLF starts each record on its own line after the existing content, in
			// the id|x,y form GetMapBSInfoList parses.
			FileUtil.AppendWrite("\r\n" + bsinfo.getID() + "|" + bsinfo.getX() + "," + bsinfo.getY(), "bs", path);
			res = true;
		}catch(Exception ex){
			Log.e(TAG,"SetMapBSInfo:"+ex.toString());
		}
		return res;
	}
	
	/**
	 * 设置位点信息
	 * @param mapid
	 * @param id
	 * @param bsInfos
	 * @return
	 */
	public boolean SetMapBSInfos(int mapid, int id, List<BTS> bsInfos){
		boolean res = false;
		try{
			String path = Path + mapid + File.separator + id + File.separator;
			String textString = "";
			for(int i=0;i<bsInfos.size();i++){
				BTS bsinfo=bsInfos.get(i);
				// Builds the whole file text, so the list replaces all earlier records. An empty
				// list writes an empty string; a null list throws and false is returned.
				textString += "\r\n" + bsinfo.getID() + "|" + bsinfo.getX() + "," + bsinfo.getY();
			}
			FileUtil.Write(textString, "bs", path);
			res = true;
		}catch(Exception ex){
			Log.e(TAG,"SetMapBSInfo:"+ex.toString());
		}
		return res;
	}
	
	/**
	 * 移除位点信息
	 * @param mapid
	 * @param id
	 * @return
	 */
	public boolean RemoveMapBSInfo( int mapid, int id){
		boolean res = false;
		try{
			String path = Path + mapid + File.separator + id + File.separator;
			// Backs up the current bs.txt under a name from FileUtil.GetFileName before emptying
			// it. If the copy throws, the write is skipped and false is returned.
			FileUtil.Copy(new File(path+"bs.txt"), new File(path+"bs_"+FileUtil.GetFileName()+".txt"));
			FileUtil.Write("","bs", path);
			res = true;
		}catch(Exception ex){
			Log.e(TAG,"SetMapBSInfo:"+ex.toString());
		}
		return res;
	}
	
	/**
	 * 获取MapAear列表
	 * @param mapid
	 * @param id
	 * @return AearList
	 */
	public List<Area> GetMapAearList(int mapid, int id){
		List<Area> list = null;
		try{
			list = new ArrayList<Area>();
			List<String> res = FileUtil.ReadFile(Path + mapid + File.separator + id + File.separator + "aear.txt");
			// Null for a missing or empty file or any outer failure. A non-empty file whose lines
			// all fail to parse yields an empty list.
			if(res != null && res.size()>0){
				for(int i = 0; i < res.size(); i++){
					try{
						//0ID|1区域名|2中心坐标|3半径
						String[] temp = res.get(i).split("\\|");
						// Example: '3|Hall|10,20|5.5' gives Area(3, Hall, Point(10.0, 20.0), 5.5).
						// Short or non-numeric lines are skipped.
						Point point = new Point(Double.parseDouble(temp[2].split(",")[0]), Double.parseDouble(temp[2].split(",")[1]));
						Area areaInfo = new Area(Integer.parseInt(temp[0]),temp[1],point,Double.parseDouble(temp[3]));
						list.add(areaInfo);
					}catch(Exception ex){
						
					}
				}
			}else{
				list = null;
			}
		}catch(Exception ex){
			Log.e(TAG,"GetMapAearList:"+ex.toString());
			list = null;
		}
		return list;
	}
	
	/**
	 * 设置区域
	 * @param mapid
	 * @param id
	 * @param aears
	 * @return
	 */
	public boolean SetMapAears(int mapid, int id, List<Area> aears){
		boolean res = false;
		try{
			String path = Path + mapid + File.separator + id + File.separator;
			String textString = "";
			for(int i=0;i<aears.size();i++){
				Area areaInfo=aears.get(i);
				// Each record is preceded by CRLF in the column order GetMapAearList parses, and
				// the whole file is replaced.
				textString += "\r\n" + areaInfo.getID() + "|"+areaInfo.getName()+"|"+ areaInfo.getCenterPoint().getX() + "," + areaInfo.getCenterPoint().getY() + "|" + areaInfo.getRadius();
			}
			FileUtil.Write(textString, "aear", path);
			res = true;
		}catch(Exception ex){
			Log.e(TAG,"SetMapAears:"+ex.toString());
		}
		return res;
	}
}
