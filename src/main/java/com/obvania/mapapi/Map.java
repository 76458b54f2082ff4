/*
 * Wraps one map package and one of its levels. The constructor finds the package in the shared
 * MAPS list and reloads its level list from disk. LoadBackground picks a level and loads that
 * level's image size, scale and bitmap. GetAreas and GetBSInfos then read that level's area and
 * station files. MAPS must already be filled, as MapManager.Init does, or the map keeps an empty
 * Name and a null TheMaps. Each method logs and swallows its exceptions.
 */
package com.obvania.mapapi;

import android.graphics.Bitmap;
import android.util.Log;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Utils.FileUtil;
import com.obvania.mapapi.Model.MapInfo;
import com.obvania.mapapi.Model.Maps;

import java.util.List;

public class Map extends MapBase {
	private final String TAG = "Map";
	public int ID;
	public int LevelID;
	private MapManager _MapManager;
	public Maps TheMaps=null;
	
	public String Name = "";//名称
	public float BackgroundWidth;//底图宽度
	public float BackgroundHeight;//底图高度
	public double BackgroundScale;//底图尺寸(米，Px与真实比例，例图中1米表示100Px，则距离100为1米)
	public String BackgroundUrl = "";//底图地址
	public Bitmap BackgroundImage;//底图
	
	public Map(int mapid){
		try{
			this.ID = mapid;
			if(_MapManager == null){
				_MapManager = new MapManager();
			}
			// Runs before the lookup, so TheMaps gets a level list read fresh from the package
			// folder.
			_MapManager.InitMapInfoList(this.ID);
			Maps mappackage = _MapManager.GetMapByID(mapid);
			if(mappackage != null){
				this.Name = mappackage.Name;
				this.TheMaps = mappackage;
			}
		}catch(Exception ex){
			Log.e(TAG,"构造方法："+ex.toString());
		}
	}
	
	/**
	 * 加载图层
	 * @param level
	 */
	public void LoadBackground(int level){
		try{	
			// Set before any lookup, so GetAreas and GetBSInfos use this level even if loading
			// below fails.
			LevelID=level;
			// The level is an index into MapInfoList here but a folder name in GetMapBackground.
			// The two agree only when level folders are numbered from 0 in the order GetFolderList
			// returns them. A missing entry gives null, which throws here and leaves the
			// background fields unchanged.
			MapInfo mappackage = _MapManager.GetMapInfoByPosition(this.ID, LevelID);
			this.BackgroundWidth=mappackage.ImagesWidth;
			this.BackgroundHeight=mappackage.ImagesHeight;
			this.BackgroundScale=mappackage.ImagesScale;
			this.BackgroundUrl=_MapManager.GetMapBackground(this.ID, LevelID);
			this.BackgroundImage = FileUtil.GetLoacalBitmap(BackgroundUrl);
		}catch(Exception ex){
			Log.e(TAG,"Load："+ex.toString());
		}
	}
	
	/**
	 * 获取地图区域信息
	 */
	public List<Area> GetAreas(){		
		List<Area> list = null;
		try{
			list = _MapManager.GetMapAearList(this.ID, LevelID);
		}catch(Exception ex){
			Log.e(TAG,"GetAreas："+ex.toString());
		}
		return list;
	}
	
	/**
	 * 获取BS
	 */
	public List<BTS> GetBSInfos(){		
		List<BTS> list = null;
		try{
			list = _MapManager.GetMapBSInfoList(this.ID, LevelID);
		}catch(Exception ex){
			Log.e(TAG,"GetAreas："+ex.toString());
		}
		return list;
	}
}
