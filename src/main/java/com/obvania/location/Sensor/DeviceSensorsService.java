/*
 * Turns accelerometer and magnetic field readings into a compass heading, a step count, a moving
 * flag and a pace, and reports them to a listener. The constructor registers the sensors on a
 * background thread. It also starts a timer that, after 1 s and then every 0.5 s, pushes the
 * latest Angle and motion values while IsRuning is true. Each sensor event stores the newest raw
 * values, then updates the heading and the step state. Destroy stops the timer and unregisters the
 * listener.
 */
package com.obvania.location.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.FileUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

//设备传感器 监听服务
public class DeviceSensorsService {
	private Context _Context;
	/**
	 * Set true only after both sensor registrations finish without an exception. It gates both the
	 * timer reports and the calculations in onSensorChanged.
	 */
	public boolean IsRuning = false;
	//接口 侦听
	private DeviceSensorsListener _DeviceSensorsListener ;
	private Timer _Timer;
	private SensorManager _SensorManager;
	private Sensor _Accelerometer;
	private Sensor _Magnetic;
	//注册与注销使用同一个监听实例
	private MoveSensorEventListener _MoveSensorEventListener = new MoveSensorEventListener();
	
	private static final String TAG = "DeviceSensorsService";
	/**
	 * Stays -1 until a heading is computed; after that it is one of 0, 45, 90, 135, 180, 225, 270
	 * or 315.
	 */
	public int Angle = -1;
	public boolean IsMoving =false;
	public double Speed = 0;
	public int TotalStep =0;
	
	//加速度
	private float[] _AccelerometerValues = new float[3];
	//地磁场            
    private float[] _MagneticFieldValues = new float[3];
    private float[] _MagneticFieldLastValues;
    /**
     * Holds headings gathered in the current one-second window. Only whether it is empty decides
     * if Angle is refreshed.
     */
    private List<Integer> AngleList = new ArrayList<Integer>();
    private Date _LastAngleUpdateTime = new Date();
    private Date _LastAccelerationUpdateTime = new Date();
    /**
     * Counts steps since motion last reset; IsMoving turns true from the third step.
     */
    private int IsMoveCount =0;
	
	public DeviceSensorsService(Context context,final DeviceSensorsListener deviceSensorsListener)
	{
		Log.i(TAG, "Service Init--->");  
		_Context = context;
        _DeviceSensorsListener =deviceSensorsListener;	   
          
		// Init runs off the calling thread, so the sensors may not be registered yet when the
		// constructor returns. Until they are, IsRuning stays false and the timer reports nothing.
		new Thread(new Runnable() {	
			@Override
			public void run() {
				Init();				
			}
		}).start(); 
		
		_Timer = new Timer();
		TimerTask timertask=new TimerTask(){
			@Override
			public void run() {				
				if(IsRuning && _DeviceSensorsListener!=null)
				{
					_DeviceSensorsListener.onDirections(Angle);
					_DeviceSensorsListener.onIsMove(IsMoving, TotalStep, Speed);
				}
			}
		};
		
		_Timer.schedule(timertask, 1000, 500);//延迟1.0秒，之后每0.5秒一次
	}
	
	private void Init()
	{
		try {
		 Log.i(TAG, "Service Init --->"); 	
		
		 _SensorManager = (SensorManager) _Context.getSystemService(Context.SENSOR_SERVICE);
		 //加速度传感器
		  _Accelerometer = _SensorManager
	              .getDefaultSensor(Sensor.TYPE_ACCELEROMETER);	
		  //地磁场传感器
		  _Magnetic = _SensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);	

		  _SensorManager.registerListener(_MoveSensorEventListener,
				    _Accelerometer, SensorManager.SENSOR_DELAY_GAME);
		  
		  _SensorManager.registerListener(_MoveSensorEventListener,
				  _Magnetic, SensorManager.SENSOR_DELAY_UI);
		  
		  IsRuning = true; 
		}
		catch(Exception ex)
		{}
	}
	
	public void Destroy()
	{
		 Log.i(TAG, "Service Destroy--->");  
		_Timer.cancel();
		if (_SensorManager!= null) {
			// Unregistering this one listener instance removes it from both sensors at once.
			_SensorManager.unregisterListener(_MoveSensorEventListener);
			IsRuning = false; 
		}
	}
	
	/**
	 * Within a one-second window, each heading is only added to AngleList. The first event after
	 * the window ends sets Angle to the current heading if the window collected any, then starts a
	 * new window. As a result, Angle changes at most about once a second.
	 */
	private void CalculateAngle() {		
		synchronized (this) 
		{
			Log.i(TAG, "Calculate --->"); 	
			Date date = new Date();
			if ((date.getTime() - _LastAngleUpdateTime.getTime()) < 1000) {
				AngleList.add(GetDirection());
			} else {
				if (AngleList.size() > 0) {
					Angle = GetDirection();
				}
				AngleList.clear();
				_LastAngleUpdateTime = date;
			}
		}
	}
	
	/**
	 * A step is a reading whose magnitude is at least 1.5 below 9.8 (at most 8.3) and that comes
	 * 200 ms or more after the previous step; closer low readings are ignored. If no low reading
	 * arrives for over 2000 ms, the moving state and Speed reset, but TotalStep keeps its count.
	 * For example, steps 500 ms apart give a Speed of 2.0.
	 */
	private void CalculateAcceleration()
	{
		synchronized (this) 
		{
			Log.i(TAG, "Calculate --->"); 	
			Date date = new Date();
			long Totaltime = date.getTime() - _LastAccelerationUpdateTime.getTime();
			if (GetAccelerometer() - 9.8 <= -1.5) {
				if (Totaltime >= 200) {
					TotalStep++;					
					IsMoveCount++;
					if (IsMoveCount > 2) {
						IsMoving = true;
						// Steps a second at the pace of this step: one step over the time since the last.
						Speed = ConvertUtil.Round(1 / (Totaltime / 1000.0),1);
					}
					_LastAccelerationUpdateTime = date;
				}
			} else if (Totaltime > 2000) {
				IsMoveCount = 0;
				IsMoving = false;
				Speed = 0;
				_LastAccelerationUpdateTime = date;
			}
		}
	}
	
	 /**
	  * Builds the rotation matrix from the latest accelerometer and magnetic values and takes the
	  * azimuth in degrees, from -180 to 180. It snaps the azimuth to one of eight headings: narrow
	  * bands around 0, 90, 180 and -90 (reported as 270), and wide bands in between for the
	  * diagonals. For example, -100 gives 225. The result stays -1 if anything throws.
	  */
	 private  int GetDirection () 
	 {
	      int direction = -1;
	      try 
	      {
	                Log.i(TAG, "CalculateDirection --->"); 	
	                float[] values = new float[3];
	                float[] R = new float[9];
	              
	                SensorManager.getRotationMatrix(R, null, _AccelerometerValues,_MagneticFieldValues);
	                SensorManager.getOrientation(R, values);
	                values[0] = (float)Math.toDegrees(values[0]);	               

	                if (values[0] >= -5 && values[0] < 5)
	                    direction = 0;
	                else if (values[0] >= 5 && values[0] < 85)
	                    direction = 45;
	                else if (values[0] >= 85 && values[0] <= 95)
	                    direction = 90;
	                else if (values[0] >= 95 && values[0] < 175)
	                    direction = 135;
	                else if ((values[0] >= 175 && values[0] <= 180) || (values[0] >= -180 && values[0] < -175))
	                    direction = 180;
	                else if (values[0] >= -175 && values[0] < -95)
	                    direction = 225;
	                else if (values[0] >= -95 && values[0] < -85)
	                    direction = 270;
	                else if (values[0] >= -85 && values[0] < -5)
	                    direction = 315;
	      }
	      catch (Exception ex) { } 
	      
	      return direction;
	  }
	 /**
	  * Returns the magnitude of the acceleration vector, which is about 9.8 when the device is at
	  * rest.
	  */
	 private  double GetAccelerometer() {
	        return Math.abs(Math.sqrt(Math.pow(_AccelerometerValues[0], 2) + Math.pow(_AccelerometerValues[1], 2) + Math.pow(_AccelerometerValues[2], 2)));
	    }
	//根据角度获取 方向
	 public String GetDirection(float i)
	 {
		 String s ="";
	    	 if(i>=315 || i<45)
	    	 {
	    		 s ="北";
	    	 }
	    	 else if(i>=45 && i<135)
	    	 {
	    		 s ="东";
	    	 }
	    	 else if(i>=135 && i<225)
	    	 {
	    		 s ="南";
	    	 }
	    	 else if(i>=225 && i<315)
	    	 {
	    		 s ="西";
	    	 }
	    return s;
	 }
	
	class MoveSensorEventListener implements SensorEventListener
	{
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) 
		{
			 
		}

		@Override
		public void onSensorChanged(SensorEvent event) 
		{
			// Locks the listener object, not the service, so this block does not share a lock with
			// the synchronized blocks in the calculations.
			synchronized (this) {
				Log.i(TAG, "MoveSensorEventListener onSensorChanged --->"); 	
				if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) 
				{
			          // Keeps a reference to the event's array rather than a copy.
			          _AccelerometerValues = event.values;
		        }
				if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) 
				{
			          _MagneticFieldValues = event.values;
		        }	
				
				// No heading or step calculation runs before Init has finished registering.
				if(IsRuning)
				{
					CalculateAngle();
					CalculateAcceleration();
				}
			}
		}
	}
	
	private void DebugLog(String msg)
	{
		try {
			String fileName = "DeviceSensorsService";
	    	SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	    	String strData = sdf.format(new Date());
			FileUtil.AppendWrite(strData + " ： " + msg + "\r\n","log_"+fileName, AppBase.Sys_CacheFolder+"log" + File.separator);
		} catch (Exception e) 
		{
		}
	}
}
