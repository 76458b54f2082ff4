/*
 * Lets the user place four beacons around a floor area in three steps shown one at a time: add
 * them, place them by measured distance, then save their positions to the map. Each step's button
 * opens a sub-screen whose result string comes back through onActivityResult. That method rebuilds
 * BSList, redraws the map through LoadMap and changes which single button is visible. GetMapImage
 * draws the background and beacon icons into one bitmap and records its pixel size, which the
 * distance step and SaveMap both use as their coordinate base. BSList is read as top, right,
 * bottom, left throughout.
 */
package tzone.lbs;

import android.content.Intent;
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

import com.obvania.location.Model.BTS;
import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.mapapi.MapManager;
import com.obvania.mapapi.Model.MapInfo;

import java.util.ArrayList;
import java.util.List;

import tzone.lbs.UIExtensions.ActivityUtil;

public class IndoorLocationActivity extends ActivityUtil {

    private static final String TAG = "IndoorLocationActivity";
    private ImageView btnBack;
    private TextView txtTitle;
    public LinearLayout btnAdd;
    public LinearLayout btnCalibration;
    public LinearLayout btnSave;
    public RelativeLayout layout_map;//地图区域
    public ImageView img_map_background;//地图背景图
    public LinearLayout img_map_background_location;
    public ImageView img_map_location;//地图定位图
    public TextView txtSize;
    /**
     * Filled in only after layout by the runnable posted in LoadMap, so it is zero until then.
     */
    public float MapWidth;//地图区域的宽
    public float MapHeight;//地图区域的高

    /**
     * Pixel size of the decoded background bitmap, overwritten by each GetMapImage call; beacon
     * points in BSList are in this pixel space.
     */
    public float MapBackgroundWidth;//地图背景图的宽
    public float MapBackgroundHeight;//地图背景图的高

    /**
     * Offsets of the drawn image inside its view, taken from the translation entries of the image
     * matrix after layout.
     */
    public float MapBackgroundTop;//需要显示区域的顶部
    public float MapBackgroundLeft;//需要显示区域的左边

    /**
     * Empty until the first successful step, then refilled with four entries each time. A point of
     * (0, 0) marks a beacon not yet placed, which GetMapImage draws at a default edge position.
     */
    private List<BTSExtensions> BSList = new ArrayList<>();//设备列表
    /**
     * Pipe-separated beacon IDs as returned by the add screen, passed unchanged to the calibration
     * screen so it can match scanned beacons against them.
     */
    private String BeaconStrList = "";//设备列表字符串

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The custom title feature has to be requested before setContentView, because requesting
        // it after content is added throws. Its layout is then set afterwards with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.activity_indoor_location);
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.title_options);

        //获取按钮
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtTitle = (TextView) findViewById(R.id.txtTitle);
        txtTitle.setText("区域内定位部署");
        //事件
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        btnAdd = (LinearLayout) findViewById(R.id.btnAdd);
        btnCalibration = (LinearLayout) findViewById(R.id.btnCalibration);
        btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndoorLocationActivity.this, IndoorLoactionAddActivity.class);
                startActivityForResult(intent, 1000);//添加完成后回调
            }
        });
        btnCalibration.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(IndoorLocationActivity.this, IndoorLocationCalibratedActivity.class);
                intent.putExtra("beacons", BeaconStrList);
                // Request code 1001 selects the placement branch of onActivityResult, which checks
                // only the request code and never the result code.
                startActivityForResult(intent, 1001);
            }
        });

        btnSave = (LinearLayout) findViewById(R.id.btnSave);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SaveMap();//保存图片
            }
        });

        layout_map = (RelativeLayout) findViewById(R.id.layout_map);
        img_map_background = (ImageView) findViewById(R.id.img_map_background);
        img_map_background_location = (LinearLayout) findViewById(R.id.img_map_background_location);
        img_map_location = (ImageView) findViewById(R.id.img_map_location);

        txtSize = (TextView) findViewById(R.id.txtSize);

        // Init shows the first step's button; LoadMap then draws the bare background, since BSList
        // is still empty.
        Init();//初始化

        LoadMap();//加载图片

        alertDialogShow("请先添加beacon");
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_indoor_location, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 窗口关闭时回调
     *
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Add step: the extra holds four beacon IDs separated by '|'. Any other count leaves the
        // list and the screen as they were.
        if (requestCode == 1000) {
            try {
                // If the sub-screen finished without a result intent, this line throws and the
                // empty catch leaves the current step unchanged.
                String result_value = intent.getStringExtra("result");
                // The bar is escaped because split takes a regular expression, where a bare '|'
                // would match the empty string between every character.
                String[] beacons = result_value.split("\\|");
                if (beacons.length == 4) {
                    BSList.clear();
                    BeaconStrList = result_value;
                    for (int i = 0; i < beacons.length; i++) {
                        // Points start at (0, 0), the value GetMapImage treats as not yet placed,
                        // so each icon is drawn at the middle of its edge.
                        BTSExtensions device = new BTSExtensions(beacons[i], new Point(0, 0));
                        this.BSList.add(device);
                    }

                    //重载地图标识物
                    LoadMap();

                    btnAdd.setVisibility(View.GONE);
                    btnSave.setVisibility(View.GONE);
                    btnCalibration.setVisibility(View.VISIBLE);

                    alertDialogShow("请将手机放到区域中心位置，安装过程中不要移动手机。如图所示，请将beacon依次放到指定位置！然后点击“安装设备”开始");
                }
            } catch (Exception ex) {

            }
        } else if (requestCode == 1001) {
            try {
                String result_value = intent.getStringExtra("result");
                String[] beacons = result_value.split("\\|");
                // Placement step: each entry is "ID_distance" in top, right, bottom, left order.
                // The distance moves that beacon from the centre of the background along its
                // side's axis.
                if (beacons.length == 4) {
                    BSList.clear();

                    //按照上、右、下、左的顺序
                    double centerX = MapBackgroundWidth / 2;
                    double centerY = MapBackgroundHeight / 2;
                    // Converts metres to background pixels: the picture spans 20 m. MapBackgroundWidth
                    // must already be set by GetMapImage. For example, a width of 1000 gives bl = 50,
                    // so a distance of 5 m lands 250 px from the centre.
                    double bl = MapBackgroundWidth / 20;
                    // Top beacon example: a 1000 by 800 background gives bl = 50, and a distance
                    // of 4 gives (500, 400 - 200) = (500, 200). Screen y grows downwards, so top
                    // subtracts from centerY and bottom adds to it.
                    BTSExtensions device = new BTSExtensions(beacons[0].split("_")[0], new Point(centerX, centerY - (Double.parseDouble(beacons[0].split("_")[1]) * bl)));
                    BSList.add(device);

                    // Right and left beacons keep centerY and move along x only.
                    device = new BTSExtensions(beacons[1].split("_")[0], new Point(centerX + (Double.parseDouble(beacons[1].split("_")[1]) * bl), centerY));
                    BSList.add(device);

                    device = new BTSExtensions(beacons[2].split("_")[0], new Point(centerX, centerY + (Double.parseDouble(beacons[2].split("_")[1]) * bl)));
                    BSList.add(device);

                    device = new BTSExtensions(beacons[3].split("_")[0], new Point(centerX - (Double.parseDouble(beacons[3].split("_")[1]) * bl), centerY));
                    BSList.add(device);


                    //重载地图标识物
                    LoadMap();

                    // Only the save button stays visible, so saving can be reached only after
                    // placement.
                    btnAdd.setVisibility(View.GONE);
                    btnSave.setVisibility(View.VISIBLE);
                    btnCalibration.setVisibility(View.GONE);

                    alertDialogShow("请对照图上beacon位置与实际位置，是否相同。确认无误点击“保存设置”");
                }
            } catch (Exception ex) {

            }
        }
    }

    /**
     * 保存beacon位置信息
     */
    public void SaveMap() {
        try {
            MapManager mapManager=new MapManager();
            mapManager.InitMapInfoList(0);
            //获取地图信息
            MapInfo mapInfo =mapManager.GetMapInfoByPosition(0, 0);
            // Positions are stored in the map image's own pixel space, so each axis is scaled by
            // the ratio of the map image size to the background size. For example, a 2000-wide map
            // image over a 1000-wide background gives sX = 2, turning x = 500 into 1000.
            double sX = mapInfo.ImagesWidth / MapBackgroundWidth;
            double sY = mapInfo.ImagesHeight / MapBackgroundHeight;

            // SetMapBSInfos takes a list of BTS, so each entry is copied into one with its scaled
            // position rounded to two decimals.
            List<BTS> temp = new ArrayList<>();
            for (int i = 0; i < BSList.size(); i++) {
                BTS item = new BTS(BSList.get(i).getID(), new Point(ConvertUtil.Round(BSList.get(i).getX() * sX, 2), ConvertUtil.Round(BSList.get(i).getY() * sY, 2)));
                temp.add(item);
            }
            // The same (0, 0) pair is used here as for the lookup above, so the positions go to
            // the map whose size they were scaled by.
            if (mapManager.SetMapBSInfos(0,0,temp)) {
                alertDialogShow("保存成功");
            } else {
                alertDialogShow("保存失败");
            }
        } catch (Exception ex) {
            // Any exception, such as a missing map entry, reports the same failure as a rejected
            // save.
            alertDialogShow("保存失败");
        }
    }

    /**
     * 初始化
     */
    public void Init() {
        try {
            // The three buttons act as a step indicator, and onActivityResult moves it forward by
            // switching which single one is visible.
            btnAdd.setVisibility(View.VISIBLE);
            btnSave.setVisibility(View.GONE);
            btnCalibration.setVisibility(View.GONE);
        } catch (Exception ex) {
            Log.e(TAG, "Init:" + ex.toString());
        }
    }


    /**
     * 加载图片
     */
    public void LoadMap() {
        try {
            //加载背景
            img_map_background.setImageBitmap(GetMapImage());
            /**
             * 布局完成后再读取地图区域尺寸和背景图矩阵
             */
            layout_map.post(new Runnable() {
                @Override
                public void run() {
                    // Posting defers these reads until the view has been laid out; read directly
                    // in onCreate, the sizes would still be 0.
                    MapWidth = layout_map.getWidth();
                    MapHeight = layout_map.getHeight();

                    // The ImageView's scaling of the new bitmap is reflected in the matrix only
                    // after layout, so the matrix is read here and not right after setImageBitmap.
                    OnMapBackground_Matrix(img_map_background.getImageMatrix());
                }
            });



        } catch (Exception ex) {
            Log.e(TAG, "LoadMap:" + ex.toString());
        }
    }

    /**
     * 获取图片，背景，ibeacon，信号值
     *
     * @return
     */
    public Bitmap GetMapImage() {
        try {
            // The background is decoded on every call. Its size overwrites MapBackgroundWidth and
            // MapBackgroundHeight, which the placement step and SaveMap then use.
            Bitmap bitmapBG = BitmapFactory.decodeResource(getResources(), R.mipmap.map_background);
            MapBackgroundWidth = bitmapBG.getWidth();
            MapBackgroundHeight = bitmapBG.getHeight();
            // Drawing goes onto a fresh bitmap of the same size, so icons from an earlier call
            // never remain.
            Bitmap bitmapN = Bitmap.createBitmap((int) MapBackgroundWidth, (int) MapBackgroundHeight,
                    Bitmap.Config.ARGB_8888);
            Canvas canvasTmp = new Canvas(bitmapN);
            canvasTmp.drawColor(Color.TRANSPARENT);
            Paint paint = new Paint();
            paint.setAntiAlias(true);//抗锯齿
            paint.setColor(Color.parseColor("#62755A"));//绿色
            paint.setStyle(Paint.Style.STROKE);
            // Stroke settings do not affect drawBitmap. The width is reset to 1 before the labels,
            // which the STROKE style draws as outlines.
            paint.setStrokeWidth(10);// 设置线宽

            //绘制背景
            canvasTmp.drawBitmap(bitmapBG, 0f, 0f, paint);

            //ibeacon图标
            Bitmap bitmapIbeacon = BitmapFactory.decodeResource(getResources(), R.mipmap.ibeacon);
            // Icons are drawn only once four beacons are known. For each side, a (0, 0) point puts
            // the icon at the middle of that edge. Otherwise the icon is anchored on the centre
            // side of the computed point.
            if (BSList != null && BSList.size() >= 4) {
                paint.setStrokeWidth(1);
                //顶
                if (BSList.get(0).getX() == 0 && BSList.get(0).getY() == 0) {
                    // Top default: centred on the top edge, with the ID label's baseline at the
                    // icon's bottom.
                    canvasTmp.drawBitmap(bitmapIbeacon, (MapBackgroundWidth - bitmapIbeacon.getWidth()) / 2, 0, paint);
                    canvasTmp.drawText(BSList.get(0).getID().toString(), (MapBackgroundWidth - bitmapIbeacon.getWidth()) / 2, bitmapIbeacon.getHeight(), paint);
                } else {
                    // Placed top: the icon's top edge and horizontal middle sit on the point. For
                    // example, point (500, 200) with a 40-pixel-wide icon draws it from (480,
                    // 200).
                    canvasTmp.drawBitmap(bitmapIbeacon, (float) (BSList.get(0).getX()) - bitmapIbeacon.getWidth() / 2, (float) (BSList.get(0).getY()), paint);
                    canvasTmp.drawText(BSList.get(0).getID().toString(), (float) (BSList.get(0).getX()) - bitmapIbeacon.getWidth() / 2, (float) (BSList.get(0).getY()) + bitmapIbeacon.getHeight(), paint);
                }

                //右
                if (BSList.get(1).getX() == 0 && BSList.get(1).getY() == 0) {
                    canvasTmp.drawBitmap(bitmapIbeacon, MapBackgroundWidth - bitmapIbeacon.getWidth(), (MapBackgroundHeight - bitmapIbeacon.getHeight()) / 2, paint);
                    canvasTmp.drawText(BSList.get(1).getID().toString(), MapBackgroundWidth - bitmapIbeacon.getWidth(), (MapBackgroundHeight - bitmapIbeacon.getHeight()) / 2 + bitmapIbeacon.getHeight(), paint);
                } else {
                    // Placed right: the icon's right edge and vertical middle sit on the point.
                    canvasTmp.drawBitmap(bitmapIbeacon, (float) (BSList.get(1).getX()) - bitmapIbeacon.getWidth(), (float) (BSList.get(1).getY()) - bitmapIbeacon.getHeight() / 2, paint);
                    canvasTmp.drawText(BSList.get(1).getID().toString(), (float) (BSList.get(1).getX()) - bitmapIbeacon.getWidth(), (float) (BSList.get(1).getY()) + bitmapIbeacon.getHeight(), paint);
                }

                //底
                if (BSList.get(2).getX() == 0 && BSList.get(2).getY() == 0) {
                    canvasTmp.drawBitmap(bitmapIbeacon, (MapBackgroundWidth - bitmapIbeacon.getWidth()) / 2, MapBackgroundHeight - bitmapIbeacon.getHeight(), paint);
                    canvasTmp.drawText(BSList.get(2).getID().toString(), (MapBackgroundWidth - bitmapIbeacon.getWidth()) / 2, MapBackgroundHeight - bitmapIbeacon.getHeight(), paint);
                } else {
                    // Placed bottom: the icon's bottom edge sits on the point, and the label
                    // baseline lies on the icon's top edge.
                    canvasTmp.drawBitmap(bitmapIbeacon, (float) (BSList.get(2).getX()) - bitmapIbeacon.getWidth() / 2, (float) (BSList.get(2).getY()) - bitmapIbeacon.getHeight(), paint);
                    canvasTmp.drawText(BSList.get(2).getID().toString(), (float) (BSList.get(2).getX()) - bitmapIbeacon.getWidth() / 2, (float) (BSList.get(2).getY()) - bitmapIbeacon.getHeight(), paint);
                }

                //左
                if (BSList.get(3).getX() == 0 && BSList.get(3).getY() == 0) {
                    canvasTmp.drawBitmap(bitmapIbeacon, 0, (MapBackgroundHeight - bitmapIbeacon.getHeight()) / 2, paint);
                    canvasTmp.drawText(BSList.get(3).getID().toString(), 0, (MapBackgroundHeight - bitmapIbeacon.getHeight()) / 2 + bitmapIbeacon.getHeight(), paint);
                } else {
                    // Placed left: the icon's left edge and vertical middle sit on the point.
                    canvasTmp.drawBitmap(bitmapIbeacon, (float) (BSList.get(3).getX()), (float) (BSList.get(3).getY()) - bitmapIbeacon.getHeight() / 2, paint);
                    canvasTmp.drawText(BSList.get(3).getID().toString(), (float) (BSList.get(3).getX()), (float) (BSList.get(3).getY()) + bitmapIbeacon.getHeight(), paint);
                }
            }

            return bitmapN;
        } catch (Exception ex) {
            Log.e(TAG, "GetMapImage:" + ex.toString());
        }
        // Reached only after a logged error; LoadMap passes this null straight to the ImageView.
        return null;
    }

    /**
     * 根据背景缩放变换更新定位图以及相关UI
     *
     * @param matrix
     */
    public void OnMapBackground_Matrix(Matrix matrix) {
        try {
            //获取9个值
            float[] matrixValues = new float[9];
            // The 3x3 matrix is copied row by row; MTRANS_X and MTRANS_Y select its translation
            // entries, which are the image's pixel offsets inside the view.
            matrix.getValues(matrixValues);

            //保存背景图相对于视图的左边距和顶边距
            MapBackgroundLeft = matrixValues[Matrix.MTRANS_X];
            MapBackgroundTop = matrixValues[Matrix.MTRANS_Y];

            txtSize.setText(" ");
        } catch (Exception ex) {
            Log.e(TAG, "OnMapBackground_Matrix:" + ex.toString());
        }
    }


    public void SetMargins(View view, int left, int top, int right, int bottom) {
        try {
            // Only views whose layout params carry margins are changed, and requestLayout makes
            // the new margins take effect.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                p.setMargins(left, top, right, bottom);
                view.requestLayout();
            }
        } catch (Exception ex) {

        }
    }

}
