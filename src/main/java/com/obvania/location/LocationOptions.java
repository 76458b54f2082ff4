/*
 * Bundles the inputs for one positioning session. The constructor stores empty lists as null, so
 * callers need only a null check. It also raises any interval below 1000 to 1000; for example, 300
 * becomes 1000.
 */
package com.obvania.location;

import android.content.Context;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;

import java.util.List;

	public  class LocationOptions {
		public Context TheContext;
		public LocationMode TheLocationMode;	   
		public List<Area> AreaList ;
		public List<BTS>  BTSList; 
		public double Scale;
		public long Interval;
		 	   
		   public  enum LocationMode
			{		    
		        Default,
				Hight
			}
		   
		   public LocationOptions(Context context,LocationMode locationMode,List<Area> areaList,List<BTS> btsList,double scale,long interval)
			{
				TheContext = context;
			    TheLocationMode = locationMode;
			    AreaList = null;
			    if(areaList!=null && areaList.size()>0)
			    {
			    	AreaList = areaList;
			    }
			    BTSList =null;
			    if(btsList!=null && btsList.size()>0)
			    {
			    	BTSList = btsList;
			    }
			    Scale = scale;
			    Interval = interval;
			    if(Interval <1000)
				{
					Interval =1000;
				}
			}
	}
