/*
 * Holds process-wide settings in static fields and saves them to a line-based settings file in a
 * cache folder on external storage. InitSys first resets every setting to its built-in value. It
 * then overrides each setting from the matching line of the file, if that line exists, and finally
 * makes sure the folder exists. SetSys writes the current values back in the same line order, so a
 * later InitSys reads them again. Other classes read the fields directly; for example,
 * BTSExtensions uses the buffer time to decide when to recompute a distance.
 */
package com.obvania.location;

import android.os.Environment;

import com.obvania.location.Utils.FileUtil;
import com.obvania.mapapi.APIVersion;

import java.io.File;
import java.util.List;

public class AppBase {
	public static final boolean IsDebug = true;
	public static final boolean IsBeta = false;
	public static final String Product = "TZONE LBS SDK";
	public static final String Copyright = "Copyright © Tzone 2016";
	
	public static APIVersion Version = new APIVersion();		
	/**
	 * Empty until InitSys sets it. Paths under it are built by plain string concatenation, so the
	 * value ends with a separator.
	 */
	public static String Sys_CacheFolder = "";
	public static boolean Sys_IsMacAddress = false;
	public static String  Sys_ServerUrl = "";
	public static int  Sys_MaxDistance = 6;
	public static LocationOptions.LocationMode Sys_LocationMode = LocationOptions.LocationMode.Default;
	public static long Sys_LocationInterval = 3000;
	public static long Sys_LocationBufferTime = 3000;
	public static boolean Sys_AlgorithmScale = false;
	public static boolean Sys_AlgorithmProximity = false;
	

	/**
	 * Throws when external storage is unavailable or the folder cannot be created. It also throws
	 * when a numeric line of the settings file is not a valid integer, because the
	 * NumberFormatException from parseInt is not caught.
	 */
	public    void InitSys() throws Exception
	{		
		if (!FileUtil.isExistSDCard())
		{
			throw new Exception("手机无存储空间,或App 无权访问！");
		}
				
		/****************初始化系统变量******************/							
		Sys_CacheFolder = Environment.getExternalStorageDirectory() + File.separator + "TZONELBS" + File.separator;	
		Sys_ServerUrl = "http://lbs-server.example/android/";
		Sys_MaxDistance = 10;
		Sys_LocationMode = LocationOptions.LocationMode.Default;
		Sys_LocationInterval = 3000;
		Sys_LocationBufferTime = 3000;
		Sys_AlgorithmScale = false;
		Sys_AlgorithmProximity = false;
			
		// Missing lines keep their defaults, so a two-line file changes only the server URL and
		// the max distance. When ReadFile returns null, every default stays.
		List<String> sysList = FileUtil.ReadFile(Sys_CacheFolder + "sys.txt");
		if(sysList !=null)
		{
			if(sysList.size()>0)
			{
				Sys_ServerUrl = sysList.get(0).toString();
			}
			if(sysList.size()>1)
			{
				Sys_MaxDistance = Integer.parseInt(sysList.get(1).toString());
			}
			if(sysList.size()>2)
			{
				String locationMode = sysList.get(2).toString();
				// Only the exact name of the Hight constant switches the mode; any other text
				// keeps Default.
				if(locationMode.equals(LocationOptions.LocationMode.Hight.name()))
				{
					Sys_LocationMode = LocationOptions.LocationMode.Hight;
				}
			}
			if(sysList.size()>3)
			{
				Sys_LocationInterval = Integer.parseInt(sysList.get(3).toString());
			}
			if(sysList.size()>4)
			{
				Sys_LocationBufferTime = Integer.parseInt(sysList.get(4).toString());
			}
			if(sysList.size()>5)
			{
				// Only the value 1 turns the flag on; 0 or any other integer turns it off.
				if(Integer.parseInt(sysList.get(5).toString()) ==1)
				{
					Sys_AlgorithmScale = true;
				}
				else
				{
					Sys_AlgorithmScale = false;
				}
			}
			if(sysList.size()>6)
			{
				if(Integer.parseInt(sysList.get(6).toString())==1)
				{
					Sys_AlgorithmProximity = true;
				}
				else
				{
					Sys_AlgorithmProximity = false;
				}
			}
		}
	
		// This runs after the settings read, so the file is read before the folder is checked or
		// created.
		if(!FileUtil.IsExistOrCreateFolder(Sys_CacheFolder))
		{
			throw new Exception("App 无读、写权限！");
		}
	}
	
	
	/**
	 * @return 设置文件是否已写入
	 */
	public boolean SetSys()
	{
		// Lines are joined with CRLF in the order InitSys reads them, with booleans written as 1
		// or 0, for example: URL, 10, Default, 3000, 3000, 0, 0. Any exception gives false, and so
		// does an empty string from FileUtil.Write.
		try {
			String res = "";
			res+=Sys_ServerUrl;
			res+="\r\n" + Sys_MaxDistance  ;
			res+="\r\n" + Sys_LocationMode.name()  ;
			res+="\r\n" + Sys_LocationInterval  ;
			res+="\r\n" + Sys_LocationBufferTime  ;
			if(Sys_AlgorithmScale)
			{
				res+="\r\n1";
			}
			else
			{
				res+="\r\n0";
			}
			if(Sys_AlgorithmProximity)
			{
				res+="\r\n1";
			}
			else
			{
				res+="\r\n0";
			}
			return !FileUtil.Write( res,"sys",Sys_CacheFolder).equals("");
		} catch (Exception e) {}
		return false;
	}

}
