/*
 * Shows one map's background image with base-station markers, and lets the user pan, zoom and lock
 * it and place or delete stations. onCreate wires the buttons and builds the MapManager through
 * Init, then reads an "ID" extra to load the map and a level. LoadMapInfo draws the level, and a
 * runnable it posts measures the layout, centres the image and sets IsLoaded. Pan and zoom go
 * through one ImageView matrix, and OnMapBackground_Matrix copies its zoom and offset into fields
 * that SetBS reads to turn a touch into map coordinates. A station is saved through MapManager
 * from either a typed serial or a scanner activity's result, and then the overlay is redrawn.
 */
package tzone.lbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.StringUtil;
import com.obvania.location.Utils.WindowsUtil;
import com.obvania.mapapi.Map;
import com.obvania.mapapi.MapManager;
import com.obvania.mapapi.Overlay.BSIcon;
import com.obvania.mapapi.Utils.CoordinateUtil;

import java.util.List;

import tzone.lbs.UIExtensions.ListActivityUtil;

/**
 * The list rows of this list activity are the current map's level names, filled in LoadMap;
 * tapping a row loads that level.
 */
public class BSSetttingActivity extends ListActivityUtil {

	/**
	 * Size in pixels of layout_map, measured in the runnable that LoadMapInfo posts; both stay 0
	 * until then, and SetZoom(0) centres the image against them.
	 */
	public float MapWidth;//地图宽度
	public float MapHeight;//地图高度
	
	private ImageView btnBack;
	private TextView txtActivityTitle;
	private LinearLayout btnRefresh;
	private LinearLayout btnDelete;
	private LinearLayout btnSave;

	public RelativeLayout layout_map;
	public ImageView img_map_background;//地图背景
	public ImageView img_map_Control_Zoom_0;//还原
	public ImageView img_map_Control_Zoom_1;//放大
	public ImageView img_map_Control_Zoom_2;//缩小
	public TextView txtSize;//地图背景：位置、比例
	public TextView txtScale;//地图比例
	public ImageView img_map_Control_Lock;//锁定

	private ListView_MapLevel2Adapter _ListView_MapLevel2Adapter;
	
	public int CurrentMapID = 0;
	public int CurrentMapID_LevelID = 0;
	/**
	 * Set from the last part of the ID extra; when true, a tap on the map opens the scanner
	 * activity instead of the serial-number dialog.
	 */
	public boolean IsScan = false;//是否Scan
	/**
	 * False while a level loads; the touch listener pans or zooms only once this is true, and
	 * sends touches to SetBS otherwise.
	 */
	public boolean IsLoaded = false;//地图是否加载完毕
	/**
	 * While true, SetZoom does nothing and touches go to SetBS instead of panning, so the map
	 * holds still while stations are placed.
	 */
	public boolean IsLock = false;//地图是否锁定
	/**
	 * Offset and zoom copied from the image matrix by OnMapBackground_Matrix; SetBS hit-tests
	 * touches against them and SetZoom builds on them.
	 */
	public float MapBackgroundLeft = 0.0f;//地图背景：新、旧位置
	public float MapBackgroundTop = 0.0f;//地图背景：新、旧位置
	public float MapBackgroundZoom = 1.0f;//地图比例
	public Map MapObj = null;
	public MapManager _MapManager;
			
	private static final String TAG = "BSSetttingActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bssettting);
				
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		
		btnBack = (ImageView) findViewById(R.id.btnBack);
		txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		btnRefresh = (LinearLayout) findViewById(R.id.btnRefresh);
		btnDelete = (LinearLayout) findViewById(R.id.btnDelete);
		btnSave = (LinearLayout) findViewById(R.id.btnSave);
		btnSave.setVisibility(View.GONE);
		
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ReloadMapOverlay();
			}
		});
		
		btnDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DeleteMapOverlay();
			}
		});
		
		layout_map = (RelativeLayout) findViewById(R.id.layout_map);
		
		img_map_background = (ImageView)findViewById(R.id.img_map_background);//地图背景
		// Depending on IsLoaded and IsLock, a touch here either moves the map or places a station;
		// see TouchListener.
		img_map_background.setOnTouchListener(new TouchListener());

		img_map_Control_Zoom_0 = (ImageView)findViewById(R.id.img_map_Control_Zoom_0);//还原
		img_map_Control_Zoom_1 = (ImageView)findViewById(R.id.img_map_Control_Zoom_1);//放大
		img_map_Control_Zoom_2 = (ImageView)findViewById(R.id.img_map_Control_Zoom_2);//缩小
		
		img_map_Control_Zoom_0.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetZoom(0);
			}
		});
		
		img_map_Control_Zoom_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetZoom(1);
			}
		});
		
		img_map_Control_Zoom_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetZoom(2);
			}
		});
		
		txtSize = (TextView) findViewById(R.id.txtSize);//地图背景：位置、比例
		txtScale = (TextView) findViewById(R.id.txtScale);//地图比例
		
		img_map_Control_Lock = (ImageView)findViewById(R.id.img_map_Control_Lock);//锁定
		img_map_Control_Lock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (IsLock)
				{
					IsLock = false;
					img_map_Control_Lock.setImageResource(R.mipmap.unlock);
					
					Toast.makeText(BSSetttingActivity.this, "地图已解锁！", Toast.LENGTH_SHORT).show();
				}
				else
				{
					IsLock = true;
					img_map_Control_Lock.setImageResource(R.mipmap.lock);
					
					Toast.makeText(BSSetttingActivity.this, "地图已被锁定！", Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		Init();
		
		try {
			// The extra has the form "map|level_scan": "3|2_1" loads map 3, then level 2, and
			// turns scan mode on. A missing extra, a missing part or a non-number throws, and the
			// catch closes the activity.
			String val = this.getIntent().getExtras().getString("ID");
			// LoadMap itself shows level 0 first, so the next line replaces it with the level that
			// was asked for.
			LoadMap(Integer.parseInt(val.split("\\|")[0]));
			LoadMapInfo(Integer.parseInt(val.split("\\|")[1].split("_")[0]));
			if (Integer.parseInt(val.split("\\|")[1].split("_")[1]) == 1)
			{
				IsScan = true;
			}
		}
		catch(Exception ex)
		{
			Log.e(TAG, ex.toString());
			Toast.makeText(BSSetttingActivity.this, "参数不正确！", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_bssettting, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override 
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) { 
        super.onActivityResult(requestCode, resultCode, data); 
        switch(requestCode){     
	        // 1000 is the request code SetBS uses for the scanner. The station goes at
	        // Click_X/Click_Y, which SetBS stored before starting the scanner, and the scanner's
	        // "result" extra is taken as the device ID.
	        case 1000:
	        	try {
	        		// Called from the UI thread, runOnUiThread runs the body at once, so an
	        		// exception inside it lands in the empty catch below.
	        		runOnUiThread(new Runnable()
			    	{
			    		public void run() 
			    		{ 
			    			String deviceID = data.getStringExtra("result");
			    			Point point = new Point(Click_X, Click_Y);
			    			BTS bsInfo = new BTS(deviceID, point);
			    			boolean result = _MapManager.AddMapBSInfo(MapObj.ID, MapObj.LevelID, bsInfo);
			    			if (result)
			    			{
				        		ReloadMapOverlay();
				        		alertDialogShow("保存成功");
			    			}
			    			else {
			    				alertDialogShow("保存失败");
							}
			    		}
			    	});
			    } catch (Exception ex) { 
			    } 
	        	break; 
        }
    }
	
	public void Init()
	{
		try {
			// The manager is created only once, but its Init runs on every call; a failure is only
			// logged.
			if (_MapManager == null)
	    	{
				_MapManager = new MapManager();
	    	}
			_MapManager.Init();
		}
		catch(Exception ex)
		{
			Log.e(TAG, "Init:" + ex.toString());
		}
	}
	
	public void LoadMap(int mapid)
	{
		// Negative IDs are ignored and leave the current map in place.
		if (mapid >= 0)
		{
			try {
				MapObj = new Map(mapid);
				if (MapObj != null)
				{
					txtActivityTitle.setText(StringUtil.SubString(MapObj.Name, 5, "..."));
					
					// The adapter is made once and reused. Its click callback passes the tapped
					// row position as the level ID, so row order must match level IDs.
					if (_ListView_MapLevel2Adapter == null)
			        {
						_ListView_MapLevel2Adapter = new ListView_MapLevel2Adapter(BSSetttingActivity.this, 
			        			new ListView_MapLevel2Adapter.MyClickListener() {   
			                        @Override   
			                        public void myOnClick(int position, View v) 
			                        {
			                        	LoadMapInfo(position);
			                        }   
			                    });
						setListAdapter(_ListView_MapLevel2Adapter);
			        }
					_ListView_MapLevel2Adapter.Set(MapObj.TheMaps.GetMapInfoStringList());
			        LoadMapInfo(0);
				}
			}
			 catch (Exception e) { Log.e(TAG, e.toString()); }
		}
	}
	
	public void LoadMapInfo(int levelID)
	{
		try {
			// Cleared first so that pan and zoom stop until the posted runnable below has measured
			// and centred the new level.
			IsLoaded = false;
	        if (MapObj != null)
	        {
	        	DialogShow("加载中，请稍等...");
	        	MapObj.LoadBackground(levelID);
	        	// The plain background is shown first; LoadMapOverlay then replaces it with the
	        	// bitmap that carries the station markers.
	        	img_map_background.setImageBitmap(MapObj.BackgroundImage);
	        	LoadMapOverlay(MapObj.BackgroundImage);
	        	if (_ListView_MapLevel2Adapter != null)
	        	{
	        		_ListView_MapLevel2Adapter.SetLevel2(levelID);
			        txtActivityTitle.setText(StringUtil.SubString(MapObj.Name, 5, "...") + " " + _ListView_MapLevel2Adapter.getItem(levelID));
	        	}
	        	CurrentMapID_LevelID = levelID;
	        	
				// post runs after the layout pass, so getWidth and getHeight return the measured
				// size rather than 0; SetZoom(0) needs that size to centre the image.
				layout_map.post(new Runnable() {
				    @Override
				    public void run() {
		        		MapWidth = layout_map.getWidth();
		        		MapHeight = layout_map.getHeight();
				    	SetZoom(0);
				    	
				    	IsLoaded = true;
				    	
				    	DialogShutdown();
				    }
				});
	        }
		}
        catch(Exception ex)
        {
        	Log.e(TAG, "LoadMapLevel2:" + ex.toString());
        	DialogShutdown();
        }
	}
	
	public void OnMapBackground_Matrix(Matrix matrix)//地图背景：地图比例
    {
		try {
			if (MapObj != null)
			{
				// Only the x scale and the translation are read, which holds for the
				// scale-and-translate matrices that SetZoom and the touch listener build.
				float[] matrixValues = new float[9];
				matrix.getValues(matrixValues);
				MapBackgroundZoom = matrixValues[Matrix.MSCALE_X];//地图比例
				MapBackgroundLeft = matrixValues[Matrix.MTRANS_X];//地图背景：左
				MapBackgroundTop = matrixValues[Matrix.MTRANS_Y];//地图背景：上
				
				// The metres that 100 dp cover: BackgroundScale is pixels a metre. With BackgroundScale 20,
				// 100 dp = 300 px and zoom 1.5, it shows 10 米.
				txtScale.setText(" " + ConvertUtil.Round(WindowsUtil.Dp2Px(this, 100)/MapBackgroundZoom/MapObj.BackgroundScale, 3) + "米");
				txtSize.setText(" X=" + ConvertUtil.Round(MapBackgroundLeft, 2) + " Y=" + ConvertUtil.Round(MapBackgroundTop, 2) + " Scale=" + ConvertUtil.Round(MapBackgroundZoom, 2));
			}
		}
        catch(Exception ex)
        {
        	Log.e(TAG, "OnMapBackground_Matrix:" + ex.toString());
        }
    }
	
	public void SetMargins(View view, int left, int top, int right, int bottom)
	{
		try {
			// Margins change only when the view's layout params support them; otherwise nothing
			// happens. requestLayout makes the new margins take effect.
			if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)
			{ 
				ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams(); 
				p.setMargins(left, top, right, bottom); 
				view.requestLayout(); 
			}
		} catch (Exception e) {
		}
	}
	
	public void LoadMapOverlay(Bitmap bitmap)
	{
		try {
			// The station list from MapObj.GetBSInfos is drawn by BSIcon.Create onto the bitmap
			// passed in, and the returned bitmap replaces the displayed image.
			List<BTS> list = MapObj.GetBSInfos();

            Resources res = getResources();
            Bitmap bitmapIcon = BitmapFactory.decodeResource(res, R.mipmap.markers2_red);
            Bitmap bitmapBS = new BSIcon(this, bitmapIcon).Create(bitmap, list);
            
            img_map_background.setImageBitmap(bitmapBS);
		}
		catch(Exception ex)
        {
        	Log.e(TAG, "LoadMapOverlay:" + ex.toString());
        }
	}
	
	public void ReloadMapOverlay()
	{
		try {
			DialogShow("重新加载，请稍等...");
			// On the UI thread the runnable runs at once, so the wait dialog opened above is
			// closed before this method returns.
			runOnUiThread(new Runnable()
	    	{
	    		public void run() 
	    		{ 
	    			if (MapObj != null)
	    			{
	    	        	// MapObj.BackgroundImage, the bitmap loaded without markers, is the base
	    	        	// the markers are drawn on.
	    	        	LoadMapOverlay(MapObj.BackgroundImage);
	    			}
	    			DialogShutdown();
	    		} 
	      });
		}
		catch(Exception ex)
        {
        	Log.e(TAG, "ReloadMapOverlay:" + ex.toString());
        }
	}
	
	public void DeleteMapOverlay()
	{
		try {
			runOnUiThread(new Runnable()
	    	{
	    		public void run() 
	    		{ 
	    			if (MapObj != null)
	    			{
		    			// The removal is keyed only by map ID and level ID, with no station
		    			// chosen; on success the overlay is redrawn.
		    			boolean result = _MapManager.RemoveMapBSInfo(MapObj.ID, MapObj.LevelID);
		    			if (result)
		    			{
		    				ReloadMapOverlay();
		    				alertDialogShow("删除成功");
		    			}
		    			else
		    			{
		    				alertDialogShow("删除失败");
		    			}
	    			}
	    		} 
	      });
		}
		catch(Exception ex)
        {
        	Log.e(TAG, "DeleteMapOverlay:" + ex.toString());
        }
	}

    /**
     * Map coordinates of the last accepted tap. They are kept across the scanner activity so that
     * onActivityResult can place the station there.
     */
    double Click_X = 0;
    double Click_Y = 0;
	public void SetBS(MotionEvent event)//事件
	{
		try {
			if (MapObj != null)
			{
				double x = event.getX();
	        	double y = event.getY();
	        	// Hit test in view pixels, where the image covers left to left + width × zoom.
	        	// With left 140, top 200, width 800 and zoom 1.5, x runs from 140 to 1340. A tap
	        	// at (440, 500) passes and becomes (300, 300) relative to the image before Restore
	        	// gets it with zoom 1.5.
	        	if (x >= MapBackgroundLeft && y >= MapBackgroundTop
	        		&& x <= MapBackgroundLeft + MapObj.BackgroundWidth * MapBackgroundZoom
	        		&& y <= MapBackgroundTop + MapObj.BackgroundHeight * MapBackgroundZoom)
	        	{
	        		x = x - MapBackgroundLeft;
	        		y = y - MapBackgroundTop;
	        		
	        		x = ConvertUtil.Round(x, 2);
	        		y = ConvertUtil.Round(y, 2);
					
					Point c = CoordinateUtil.Restore(new Point(x, y), MapBackgroundZoom);
					Click_X = c.getX();
					Click_Y = c.getY();
					
					// Scan mode starts the scanner with request code 1000 and finishes in
					// onActivityResult; otherwise a dialog asks for the number by hand.
					if (IsScan)
					{
						try {
			                Intent intent = new Intent(BSSetttingActivity.this, BSSetttingScanActivity.class);
			                startActivityForResult(intent, 1000);
			            } catch (Exception e) {}
					}
					else
					{
						InputSettingBS(c);
					}
	        	}
	        	else
	        	{
	        		Toast.makeText(BSSetttingActivity.this, "坐标超出地图范围!", Toast.LENGTH_SHORT).show();
	        	}
			}
		}
        catch(Exception ex)
        {
        	Log.e(TAG, "SetBS:" + ex.toString());
        }
	}
	
	public void InputSettingBS(final Point coordinate)
	{
		// The dialog's title shows the restored coordinates. Save builds a BTS from whatever text
		// was typed, empty included, stores it at those coordinates for MapObj's ID and level, and
		// redraws on success; any exception reports failure. Cancel only closes the dialog.
		final EditText txtSN = new EditText(this);//输入框设置

		new AlertDialog.Builder(this)
				.setTitle("请填写["+coordinate.getX() + "," + coordinate.getY()+"]对应设备编号（序列号/Mac）")
				.setIcon(android.R.drawable.ic_dialog_info)
				.setView(txtSN)
				.setPositiveButton("保存", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
	                		String sn = txtSN.getText().toString();
	                		Point point = new Point(coordinate.getX(), coordinate.getY());
	                		BTS bsInfo = new BTS(sn, point);
	                		boolean result = _MapManager.AddMapBSInfo(MapObj.ID, MapObj.LevelID, bsInfo);
	                		if (result)
	                		{
	                			ReloadMapOverlay();
	                    		alertDialogShow("保存成功");
	                		}
	                		else {
	                			alertDialogShow("保存失败");
							}
						} catch (Exception e) {
							alertDialogShow("保存失败");
						}
					}
				})
				.setNegativeButton("取消", null)
				.show();
	}

	public void SaveArea()
	{
		try {
			List<Area> _AreaList = _MapManager.GetMapAearList(MapObj.ID, MapObj.LevelID);
			if (_AreaList.size() > 0)
			{
				
			}
		} catch (Exception e) {
		}
	}
	
	public void SetRotate(int degree)//旋转
	{
		try {
			Matrix matrix = img_map_background.getImageMatrix();
			
			matrix.setRotate(degree);
		} catch (Exception e) {
		}
	}
	
	public void SetZoom(int zoomLevel)//缩放：还原、放大、缩小
	{
		try {
			// A locked map ignores the zoom buttons and also the centring that LoadMapInfo asks
			// for.
			if (!IsLock && MapObj != null)//判断是否锁定
			{
				Matrix matrix = new Matrix();
				// Level 0 rebuilds the matrix with no scale, so zoom returns to 1, and centres the
				// image: a 1080-px-wide area and an 800-px image give left = 140.
				if (zoomLevel == 0)
				{
					float left = (MapWidth - MapObj.BackgroundWidth) / 2;//居中：左
					float top = (MapHeight - MapObj.BackgroundHeight) / 2;//居中：上
					
					matrix.reset();//重置矩阵
					matrix.postTranslate(left, top);
				}
				else if (zoomLevel == 1)
				{
					// The new matrix holds the scale with pivot (0,0), then the earlier left and
					// top, so the image stays where it was.
					float scale = MapBackgroundZoom * 1.5f;
					float tx = 0.0f;
					float ty = 0.0f;
					matrix.postScale(scale, scale, tx, ty);
					matrix.postTranslate(MapBackgroundLeft, MapBackgroundTop);
				}
				else if (zoomLevel == 2)
				{
					// Zoom out halves the current scale, so 1.5 becomes 0.75, keeping the image's
					// top-left corner where it was.
					float scale = MapBackgroundZoom * 0.5f;
					float tx = 0.0f;
					float ty = 0.0f;
					matrix.postScale(scale, scale, tx, ty);
					matrix.postTranslate(MapBackgroundLeft, MapBackgroundTop);
				}
				// Any other level applies an identity matrix. OnMapBackground_Matrix has to follow
				// each setImageMatrix, or SetBS would hit-test against stale offsets and zoom.
				img_map_background.setImageMatrix(matrix);
				OnMapBackground_Matrix(matrix);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Pans with one finger and pinch-zooms with two by rebuilding matrix from currentMatrix, a
	 * snapshot taken when the gesture or pinch starts. Each move therefore applies the whole
	 * change since then rather than adding to the last step.
	 */
	private final class TouchListener implements View.OnTouchListener 
    {
    	/** 拖动 */  
        private static final int MODE_DRAG = 1;  
        /** 缩放 */  
        private static final int MODE_ZOOM = 2;
        
    	/**
    	 * 0 means no gesture. ACTION_UP and ACTION_POINTER_UP both reset to it, so after one
    	 * finger of a pinch lifts, the other finger neither pans nor zooms until a new
    	 * ACTION_DOWN.
    	 */
    	private int mode = 0;		//初始状态  
        private PointF startPoint = new PointF();//拖动的开始位置  
        private Matrix matrix = new Matrix();//当前的矩阵  
        private Matrix currentMatrix = new Matrix();//当前的矩阵  
          
        private float startDis;  
        private PointF midPoint;//定义焦点  
        
		@Override
		public boolean onTouch(View v, MotionEvent event) 
		{
			if (IsLoaded && !IsLock)//判断是否加载完毕、是否锁定
			{
				switch (event.getAction() & MotionEvent.ACTION_MASK) 
				{  
		            case MotionEvent.ACTION_DOWN:  
		                mode = MODE_DRAG;  
		                currentMatrix.set(img_map_background.getImageMatrix());//记录ImageView当前的移动位置  
		                matrix.set(currentMatrix);
		                startPoint.set(event.getX(), event.getY());//开始点  
		                break;  
		            case MotionEvent.ACTION_POINTER_DOWN://多点触摸  
		                startDis = distance(event);  
		                // A pinch needs the fingers more than 10 px apart at its start; if they
		                // are closer, the mode stays drag.
		                if(startDis > 10f)//如果两个手指之间的距离小于10，不执行缩放  
		                {  
		                    midPoint = mid(event);//两个手指的中间点坐标  
		                    currentMatrix.set(img_map_background.getImageMatrix()); //记录当前的缩放  
		                    mode = MODE_ZOOM;  
		                }  
		                break;  
		            case MotionEvent.ACTION_UP:
		            case MotionEvent.ACTION_POINTER_UP:  
		                mode = 0;  
		                break;  
		            case MotionEvent.ACTION_MOVE:  
		            if(mode == MODE_DRAG)//拖动  
		            {  
		                float dX = event.getX() - startPoint.x;// 得到X轴的变长  
		                float dY = event.getY() - startPoint.y;// 得到Y轴的变长  
		                matrix.set(currentMatrix);//在当前的位置基础上移动  
		                matrix.postTranslate(dX, dY);  
		            }  
		            else if(mode==MODE_ZOOM)//图片的缩放效果  
		            {  
		                float endDistance = distance(event);// 结束距离  
		                if(endDistance > 10f) //两个手指之间的距离大于10，缩放之  
		                {  
		                    // Scale is the ratio of the current finger distance to the starting
		                    // one, applied about the starting midpoint: fingers 200 px apart that
		                    // spread to 300 px give 1.5.
		                    float scale = endDistance / startDis;// 与X和Y无关，因为我们总是希望保证图片缩放的事件保持原来的水平和垂直大小  
		                    matrix.set(currentMatrix);  
		                    matrix.postScale(scale, scale, midPoint.x, midPoint.y);  
		                }  
		            }  
		            break;  
		        }
		        
		        // The matrix is applied on every event, including DOWN and UP. DOWN sets it to the
		        // image's own matrix, so a zoom button's or a reload's result stays.
		        img_map_background.setImageMatrix(matrix);
		        OnMapBackground_Matrix(matrix);
			}
			else
			{
				// When the map is not loaded or is locked, the touch is treated as a station
				// placement, and returning false leaves the event unconsumed.
				SetBS(event);
				return false;
			}
            return true;
		}
		
	    /** 
         * 两个手指之间的距离 
         */  
        private float distance(MotionEvent event)
        {  
            // Pointer indices 0 and 1 are read, so this is called only once a second finger is
            // down: on ACTION_POINTER_DOWN and in zoom mode. Fingers at (0,0) and (30,40) give 50.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return FloatMath.sqrt(x * x + y * y);
        }  
        
        /** 
         * 两个手指的中间点 
         */  
        private PointF mid(MotionEvent event)
        {  
            // Fingers at (100,200) and (300,400) give (200,300).
            float midX = (event.getX(1) + event.getX(0)) / 2;
            float midY = (event.getY(1) + event.getY(0)) / 2;
            return new PointF(midX, midY);
        } 
	}
}
