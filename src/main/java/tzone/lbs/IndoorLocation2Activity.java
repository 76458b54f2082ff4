/*
 * Lets the user lay out beacons on an indoor map by holding the phone next to each beacon, then
 * saves their positions together with a fixed grid of sixteen areas. Scanning runs on a timer that
 * starts a broadcast scan every half second. Each scan result reaches Add through
 * LocalBluetoothCallBack, and Add places each new beacon in the next free grid slot and redraws
 * the map through LoadMap and GetMapImage. Init sets up the map and the areas, and it also clears
 * the beacon list. SaveMap scales the beacon positions from background-bitmap pixels to map image
 * units before storing them and the areas.
 */
package tzone.lbs;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.AppBase;
import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.mapapi.MapManager;
import com.obvania.mapapi.Model.MapInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tzone.lbs.UIExtensions.ActivityUtil;

/**
 * 室内定位部署2
 */
public class IndoorLocation2Activity extends ActivityUtil {
    private static final String TAG = "IndoorLocation2Activity";
    private ImageView btnBack;
    private TextView txtTitle;

    public LinearLayout btnSave;
    public LinearLayout btnDeploymentMethod;
    public LinearLayout btnScan;
    public ImageView imgScan;
    public TextView txtScan;

    public RelativeLayout layout_map;
    public ImageView img_map_background;
    public ImageView img_map_location;
    public LinearLayout img_map_background_location;
    public TextView txtSize;


    /**
     * Beacons found so far, in scan order, with positions in background-bitmap pixels (no margin);
     * the list index decides each beacon's grid slot.
     */
    private List<BTSExtensions> BSList=new ArrayList<BTSExtensions>();
    /**
     * The sixteen areas built by Init, with centers in map image units rather than bitmap pixels.
     */
    private List<Area> AreaList=new ArrayList<Area>();

    private BroadcastService _BroadcastService;
    private Timer _Timer;
    /**
     * True while the scan timer is running; the scan button uses it to decide whether to start or
     * stop.
     */
    private boolean IsScan=false;

    /**
     * Selects the layout: 0 puts beacons on grid-line crossings five to a row and gives areas a
     * radius of 150; 1 puts both beacons and areas at the centers of a 4x4 grid and gives areas a
     * radius of 100.
     */
    private int deploymentMethod=1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_indoor_location2);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        btnSave = (LinearLayout) findViewById(R.id.btnSave);
        btnDeploymentMethod = (LinearLayout) findViewById(R.id.btnDeploymentMethod);
        btnScan = (LinearLayout) findViewById(R.id.btnScan);
        imgScan = (ImageView) findViewById(R.id.imgScan);
        txtScan = (TextView) findViewById(R.id.txtScan);

        txtTitle.setText("室内定位部署");

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveMap();
            }
        });

        btnDeploymentMethod.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switching the layout stops scanning, and the next start calls Init again, which
                // rebuilds the areas with the new radius and clears the beacons already placed.
                if(deploymentMethod==0)
                {
                    deploymentMethod=1;
                }else{
                    deploymentMethod=0;
                }
                Toast.makeText(IndoorLocation2Activity.this,"用户更改了部署方式",Toast.LENGTH_SHORT).show();
                Run(false);
            }
        });

        imgScan.setImageResource(R.mipmap.run);
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IsScan) Run(false);
                else Run(true);
            }
        });

        layout_map = (RelativeLayout) findViewById(R.id.layout_map);
        img_map_background = (ImageView) findViewById(R.id.img_map_background);
        img_map_background_location = (LinearLayout) findViewById(R.id.img_map_background_location);
        img_map_location = (ImageView) findViewById(R.id.img_map_location);
        txtSize = (TextView) findViewById(R.id.txtSize);


        /**
         * 初始化
         */
        try {
            // If the scanner cannot be set up, or setup throws, the lan_3 message is shown and the
            // activity is closed.
            _BroadcastService = new BroadcastService();
            //初始化
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetooth_Adapter = bluetoothManager.getAdapter();
            if (!_BroadcastService.Init(bluetooth_Adapter, LocalBluetoothCallBack)) {
                Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
                finish();
            }
        } catch (Exception ex) {
            Log.e(TAG, "onCreate:" + ex.toString());
            Toast.makeText(this, R.string.lan_3, Toast.LENGTH_SHORT).show();
            finish();
        }

        // Init has to run before LoadMap and SaveMap, because they use the map info and the area
        // list it builds.
        Init();
        LoadMap();

        alertDialogShow("请将手机靠近beacon.");
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indoor_location2, menu);
        return true;
    }

    /**
     * The settings item is consumed here and does nothing else.
     */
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
    protected void onPause() {
        super.onPause();
        // Scanning stops when the activity leaves the foreground, so scan callbacks cannot keep
        // running in the background.
        Run(false);
    }

    /**
     * Starts or stops the periodic scan and updates the scan button's icon and text to match; any
     * exception is only logged.
     */
    public void Run(boolean isEnable) {
        try {
            if (isEnable) {
                if (!IsScan) {
                    IsScan = true;
                    // Restarting a scan calls Init, which clears BSList, so every scan session
                    // places beacons again from the first slot.
                    Init();
                    //开始扫描频率
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            _Timer = new Timer();
                            TimerTask timerTask = new TimerTask() {
                                @Override
                                public void run() {
                                    //开始扫描
                                    _BroadcastService.StartScan();
                                }
                            };
                            // The first scan starts after 1000 ms and then repeats every 500 ms
                            // until the timer is cancelled.
                            _Timer.schedule(timerTask, 1000, 500);
                        }
                    }).start();
                    imgScan.setImageResource(R.mipmap.stop);
                    txtScan.setText("停止扫描");
                }
            } else {
                _Timer.cancel();
                _BroadcastService.StopScan();
                IsScan = false;
                imgScan.setImageResource(R.mipmap.run);
                txtScan.setText("开启扫描");
            }
        } catch (Exception ex) {
            Log.e(TAG, "Run:" + ex.toString());
        }
    }

    /**************************设置区域*********************************/

    MapManager _MapManager = null;//地图相关
    MapInfo _MapInfo = null;//当前地图信息
    /**
     * Loads map 1, position 0, and builds areas A1 to A16 in row-major order on a 4x4 grid of the
     * map image. For example, i=6 gives r=2 and c=2; with ImagesWidth 800, x = 200*2 - 100 = 300,
     * which is the center of the second column.
     */
    public void Init() {
        try {
            _MapManager = new MapManager();
            _MapManager.InitMapInfoList(1);
            _MapInfo = _MapManager.GetMapInfoByPosition(1, 0);
            BSList.clear();
            AreaList.clear();
            Area area;
            for (int i = 1; i <= 16; i++) {
                int r=((i-1)/4)+1;
                int c=i-((r-1)*4);
                double x=(_MapInfo.ImagesWidth/4.0F*c)-((_MapInfo.ImagesWidth/4.0F)/2.0F);
                double y=(_MapInfo.ImagesHeight/4.0F*r)-((_MapInfo.ImagesHeight/4.0F)/2.0F);
                Point centerPoint=new Point(x,y);
                if(deploymentMethod==0)
                {
                    area = new Area(i, "A" + i, centerPoint, 150);
                }else{
                    area = new Area(i, "A" + i, centerPoint, 100);
                }
                AreaList.add(area);
            }
        } catch (Exception ex) {
            Log.e(TAG, "Init:" + ex.toString());
        }
    }

    /**
     * 初始化地图
     */
    public void LoadMap() {
        try {
            img_map_background.setImageBitmap(GetMapImage());
            // post runs after the layout pass, so getWidth and getHeight return the measured size
            // instead of zero.
            layout_map.post(new Runnable() {//等待UI生成
                @Override
                public void run() {
                    MapWidth = layout_map.getWidth();
                    MapHeight = layout_map.getHeight();
                    OnMapBackground_Matrix(img_map_background.getImageMatrix());
                }
            });
        } catch (Exception ex) {
            Log.e(TAG, "LoadMap:" + ex.toString());
        }
    }

    /**
     * 设置画布 大小
     *
     * @return
     */
    public Bitmap GetMapImage() {
        try {
            Bitmap bitmapBG = BitmapFactory.decodeResource(getResources(), R.mipmap.map_background2);//背景
            // These sizes are the pixel space used for beacon positions in Add and for the scale
            // factors in SaveMap.
            MapBackgroundWidth = bitmapBG.getWidth();
            MapBackgroundHeight = bitmapBG.getHeight();
            double margin=50;

            Bitmap bitmap = Bitmap.createBitmap((int) MapBackgroundWidth + 100, (int) MapBackgroundHeight + 100, Bitmap.Config.ARGB_8888);
            Canvas canvasTmp = new Canvas(bitmap);
            canvasTmp.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setColor(Color.parseColor("#62755A"));
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(10);

            canvasTmp.drawBitmap(bitmapBG, (float) margin, (float) margin, paint);
            Bitmap bitmapIbeacon = BitmapFactory.decodeResource(getResources(), R.mipmap.ibeacon);

            if (BSList != null && BSList.size() >= 0) {
                paint.setStrokeWidth(1);
                BTSExtensions b;
                float x, y;
                for (int i = 0; i < BSList.size(); i++) {
                    b = BSList.get(i);
                    x = (float)b.getX()+(float)margin;
                    y = (float)b.getY()+(float)margin;
                    canvasTmp.drawBitmap(bitmapIbeacon, x - (bitmapIbeacon.getWidth() / 2), y - (bitmapIbeacon.getHeight() / 2), paint);
                    canvasTmp.drawText(b.getID().toString(), x - (bitmapIbeacon.getWidth() / 2), (y - (bitmapIbeacon.getHeight() / 2)) + bitmapIbeacon.getHeight(),paint);
                }
            }

            return bitmap;
        } catch (Exception ex) {
            Log.e(TAG, "GetMapImage:" + ex.toString());
            return null;
        }
    }

    public float MapWidth;
    public float MapHeight;
    public float MapBackgroundWidth;
    public float MapBackgroundHeight;
    public float MapBackgroundLeft;
    public float MapBackgroundTop;

    /**
     * Reads where the background image starts inside its view from the view's image matrix, then
     * blanks txtSize.
     */
    public void OnMapBackground_Matrix(Matrix matrix) {
        try {
            float[] values = new float[9];
            matrix.getValues(values);
            // The X and Y translation is where the drawn background begins inside the view.
            MapBackgroundLeft = values[Matrix.MTRANS_X];
            MapBackgroundTop = values[Matrix.MTRANS_Y];
            txtSize.setText(" ");
        } catch (Exception ex) {
            Log.e(TAG, "OnMapBackground_Matrix:" + ex.toString());
        }
    }

    /**
     * Changes the margins only when the view's layout params support margins, and requests a new
     * layout. Otherwise, or on any exception, nothing happens.
     */
    public void SetMargins(View view, int left, int top, int right, int bottom) {
        try {
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                p.setMargins(left, top, right, bottom);
                view.requestLayout();
            }
        } catch (Exception ex) {
        }
    }

    //实体转换
    public void Add(BLE data) {
        // Locking on the activity means two callbacks cannot check for a duplicate and add to
        // BSList at the same time.
        synchronized (this) {
            try {
                Ibeacon item = new Ibeacon();
                item.fromScanData(data);
                //验证SN号规则
                if (AppBase.Sys_IsMacAddress || (item.SN != null && item.SN.length() == 12)) {//是MAC地址 或者 SN号有12位

                    //验证距离
                    if (CalculateHelper.RssiToDistance(item.RSSI, item.MeasuredPower) > 0.3) {
                        return;
                    }
                } else {
                    return;
                }

                boolean isExist = false;
                for (int i = 0; i < BSList.size(); i++) {
                    BTSExtensions m = BSList.get(i);
                    // The ID is the MAC address when Sys_IsMacAddress is set and the SN otherwise,
                    // which is the same rule used when a new entry is stored below.
                    String Id = ((AppBase.Sys_IsMacAddress) ? item.MacAddress : item.SN);
                    if (m.getID().equals(Id)) {
                        isExist = true;
                        break;
                    }
                }
                if (!isExist) {
                    double x=0.0;
                    double y=0.0;
                    // count is the 1-based slot for the new beacon.
                    int count=BSList.size()+1;

                    if(deploymentMethod==0)
                    {
                        // Method 0 uses 5 slots per row on quarter-spaced lines starting at 0, so
                        // count=7 gives r=2, c=2, at one quarter step along each axis: x from the
                        // width and y from the height.
                        int r=((count-1)/5)+1;
                        int c=count-((r-1)*5);
                        y=(MapBackgroundHeight/4)*(r-1);
                        x=(MapBackgroundWidth/4)*(c-1);
                    }else{
                        // Method 1 fills 4x4 cell centers row by row. For example, count=5 gives
                        // r=2 and c=1; with a 400x400 background, x = 100 - 50 = 50 and y = 200 -
                        // 50 = 150.
                        int r=((count-1)/4)+1;
                        int c=count-((r-1)*4);
                        y=(MapBackgroundHeight/4*r)-((MapBackgroundHeight/4)/2);
                        x=(MapBackgroundWidth/4*c)-((MapBackgroundWidth/4)/2);
                    }
                    String Id = (!AppBase.Sys_IsMacAddress ? item.SN : item.MacAddress);
                    // Coordinates are rounded to two decimals before storing.
                    BTSExtensions m = new BTSExtensions(Id,new Point(ConvertUtil.Round(x,2), ConvertUtil.Round(y,2)));
                    BSList.add(m);
                    //初始化地图
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            LoadMap();
                        }
                    });
                }
            } catch (Exception ex) {
                Log.e(TAG, "AddOrUpdate:" + ex.toString());
            }
        }
    }

    //扫描
    public ILocalBluetoothCallBack LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnUpdate(BLE data) {
            Add(data);
        }

        @Override
        public void OnEntered(BLE data) {
            Add(data);
        }

        // A beacon leaving range does not remove it from the map.
        @Override
        public void OnExited(BLE data) {//离开
        }

        @Override
        public void OnScanComplete() {
        }
    };

    //保存地图
    public void SaveMap() {
        try
        {
            // For example, ImagesWidth 800 over a 400 px background gives sW=2, so a beacon at
            // x=50 is saved as x=100.
            double sW=_MapInfo.ImagesWidth/MapBackgroundWidth;
            double sH=_MapInfo.ImagesHeight/MapBackgroundHeight;

            List<BTS> temp=new ArrayList<BTS>();
            BTS bs;
            for(int i=0;i<BSList.size();i++)
            {
                bs=new BTS(BSList.get(i).getID(),new Point(
                        ConvertUtil.Round(BSList.get(i).getX()*sW,2),
                        ConvertUtil.Round(BSList.get(i).getY()*sH,2)
                        ));
                temp.add(bs);
            }

            // The areas are stored only if the beacons were stored. Either failure, or any
            // exception, shows the same failure message.
            if(!_MapManager.SetMapBSInfos(1,0,temp))
            {
                alertDialogShow("保存失败");
            }else if(!_MapManager.SetMapAears(1,0,AreaList))
            {
                alertDialogShow("保存失败");
            }else
            {
                alertDialogShow("保存成功");
            }
        }catch(Exception ex)
        {
            alertDialogShow("保存失败");
        }

    }
}
