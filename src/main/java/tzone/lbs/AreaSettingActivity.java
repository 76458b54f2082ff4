/*
 * Shows one level of a map as a pannable, pinch-zoomable image with its areas drawn on top as
 * circles, and lets the user add areas or clear them. onCreate reads "mapId|levelId" from the
 * intent, LoadMap builds the Map and its level list, and LoadMapInfo loads a level's background,
 * draws the areas through AreaLayer and recenters once the layout is measured. Every matrix
 * change, from buttons or gestures, passes through OnMapBackground_Matrix, which stores the
 * image's screen offset and zoom for SetZoom and SetArea to read. While the map is locked or still
 * loading, touches go to SetArea, which turns a tap into background-pixel coordinates and asks for
 * a name and radius to save.
 */
package tzone.lbs;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.text.InputType;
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
import com.obvania.location.Model.Point;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.StringUtil;
import com.obvania.location.Utils.WindowsUtil;
import com.obvania.mapapi.Map;
import com.obvania.mapapi.MapManager;
import com.obvania.mapapi.Overlay.AreaLayer;
import com.obvania.mapapi.Utils.CoordinateUtil;

import java.util.ArrayList;
import java.util.List;

import tzone.lbs.UIExtensions.ListActivityUtil;

public class AreaSettingActivity extends ListActivityUtil {

    private static final String TAG = "AreaSettingActivity";

    private ImageView btnBack;
    private LinearLayout btnDelete;
    private LinearLayout btnRefresh;
    private TextView txtActivityTitle;
    private ListView_MapLevel2Adapter _ListView_MapLevel2Adapter;

    public RelativeLayout layout_map;
    public ImageView img_map_background;
    public ImageView img_map_Control_Zoom_0;
    public ImageView img_map_Control_Zoom_1;
    public ImageView img_map_Control_Zoom_2;
    public ImageView img_map_Control_Lock;
    public TextView txtSize;
    public TextView txtScale;

    /**
     * Saves area lists per map and level through SetMapAears; created in Init and reused.
     */
    public MapManager _MapManager;
    public int CurrentMapID=0;
    public int CurrentMapID_LevelID=0;
    /**
     * False while a level loads; until the posted layout step sets it true, touches are handed to
     * SetArea instead of moving the map.
     */
    public boolean IsLoaded=false;
    /**
     * When true, zoom buttons do nothing and touches place areas instead of panning or zooming.
     */
    public boolean IsLock=false;
    /**
     * Screen offset and scale of the background image, copied from the image matrix in
     * OnMapBackground_Matrix; SetZoom builds on them and SetArea uses them to map taps back to
     * background pixels.
     */
    public float MapBackgroundLeft=0;
    public float MapBackgroundTop=0;
    public float MapBackgroundZoom=1;
    public Map MapObj=null;

    /**
     * Size of the map layout in pixels, measured in LoadMapInfo's posted step; 0 until then.
     */
    public float MapWidth;
    public float MapHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_setting);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtActivityTitle = (TextView) findViewById(R.id.txtActivityTitle);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnRefresh=(LinearLayout) findViewById(R.id.btnRefresh);
        btnDelete=(LinearLayout) findViewById(R.id.btnDelete);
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

        layout_map = (RelativeLayout)findViewById(R.id.layout_map);
        img_map_background = (ImageView)findViewById(R.id.img_map_background);
        img_map_background.setOnTouchListener(new TouchListener());

        img_map_Control_Zoom_0 = (ImageView)findViewById(R.id.img_map_Control_Zoom_0);
        img_map_Control_Zoom_1 = (ImageView)findViewById(R.id.img_map_Control_Zoom_1);
        img_map_Control_Zoom_2 = (ImageView)findViewById(R.id.img_map_Control_Zoom_2);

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

        txtSize=(TextView)findViewById(R.id.txtSize);
        txtScale=(TextView)findViewById(R.id.txtScale);
        img_map_Control_Lock=(ImageView)findViewById(R.id.img_map_Control_Lock);

        img_map_Control_Lock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Locking also switches touches on the map from panning to placing areas, see
                // TouchListener.
                if(IsLock)
                {
                    IsLock=false;
                    img_map_Control_Lock.setImageResource(R.mipmap.unlock);
                    Toast.makeText(AreaSettingActivity.this, "地图已解锁！", Toast.LENGTH_SHORT).show();
                }
                else
                {
                    IsLock=true;
                    img_map_Control_Lock.setImageResource(R.mipmap.lock);
                    Toast.makeText(AreaSettingActivity.this, "地图已被锁定！", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Runs before the map loads because saving and deleting areas go through _MapManager.
        Init();

        //设置基本信息
        try {
            // The extra holds "mapId|levelId": "3|2" loads map 3 and then shows its level 2. A
            // missing extra, a missing level part or a non-number lands in the catch, which closes
            // the screen.
            String tmp = getIntent().getExtras().getString("ID");
            int id = Integer.parseInt(tmp.split("\\|")[0]);
            // LoadMap must come first: it creates MapObj, which LoadMapInfo needs, and it already
            // shows level 0 before the requested level replaces it.
            LoadMap(id);
            int bid = Integer.parseInt(tmp.split("\\|")[1]);
            LoadMapInfo(bid);
        }
        catch (Exception ex){
            Log.e(TAG,ex.toString());
            Toast.makeText(this, "参数不正确！", Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_area_setting, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * 初始化
     */
    public void Init()
    {
        try {
            // The manager is created only once, but Init is called on it every time.
            if (_MapManager == null) {
                _MapManager = new MapManager();
            }
            _MapManager.Init();
        }
        catch (Exception ex){
            Log.e(TAG,"Init:"+ex.toString());
        }
    }

    /**
     * 加载地图
     * @param mapid
     */
    public void LoadMap(int mapid) {
        // Negative map IDs are ignored and MapObj stays as it was.
        if(mapid>=0) {
            try {
                MapObj = new Map(mapid);
                if (MapObj != null) {
                    txtActivityTitle.setText(StringUtil.SubString(MapObj.Name, 5, "..."));
                    if (_ListView_MapLevel2Adapter == null) {
                        // Built once per activity; tapping a row loads the level at that row's
                        // position, so row positions serve as level IDs.
                        _ListView_MapLevel2Adapter = new ListView_MapLevel2Adapter(this, new ListView_MapLevel2Adapter.MyClickListener() {
                            @Override
                            public void myOnClick(int position, View v) {
                                LoadMapInfo(position);
                            }
                        });
                        setListAdapter(_ListView_MapLevel2Adapter);
                    }
                    _ListView_MapLevel2Adapter.Set(MapObj.TheMaps.GetMapInfoStringList());

                    LoadMapInfo(0);
                }
            } catch (Exception ex) {
                Log.e(TAG,ex.toString());
            }
        }
    }

    /**
     * 加载地图信息
     * @param levelID 地图状态ID
     */
    public void LoadMapInfo(int levelID)  {

        try {
            // Cleared first so touches during loading go to SetArea; the posted step sets it true
            // again.
            IsLoaded=false;

            if (MapObj != null) {

                DialogShow("加载中，请稍等...");

                MapObj.LoadBackground(levelID);

                // The bare background shows first; LoadMapOverlay then replaces it with a copy
                // that has the areas drawn.
                img_map_background.setImageBitmap(MapObj.BackgroundImage);

                LoadMapOverlay(MapObj.BackgroundImage);

                if(_ListView_MapLevel2Adapter!=null) {
                    _ListView_MapLevel2Adapter.SetLevel2(levelID);
                    // levelID is also the adapter index, so the title gets that level's list item
                    // after the truncated map name.
                    txtActivityTitle.setText(StringUtil.SubString(MapObj.Name, 5, "...") + " " + _ListView_MapLevel2Adapter.getItem(levelID));
                }

                CurrentMapID_LevelID=levelID;

                // Posted so it runs after the layout pass, when layout_map has its real size;
                // SetZoom(0) centers the image with that size, and only then is the map marked
                // loaded and the dialog closed.
                layout_map.post(new Runnable() {
                    @Override
                    public void run() {
                        MapWidth = layout_map.getWidth();
                        MapHeight = layout_map.getHeight();
                        SetZoom(0);
                        IsLoaded=true;
                        DialogShutdown();
                    }
                });
            }
        }
        catch (Exception ex){
            Log.e(TAG,"LoadMapLevel2:"+ex.toString());
            // The posted step never runs after a failure here, so the dialog is closed in this
            // catch and IsLoaded stays false.
            DialogShutdown();
        }
    }

    /**
     * 设置地图位置信息
     * @param matrix 矩阵
     */
    public void OnMapBackground_Matrix(Matrix matrix)
    {
        try
        {
            if(MapObj!=null) {
                final float numbers[] = new float[9];
                matrix.getValues(numbers);
                // MSCALE_X equals the zoom only while the matrix has no rotation or skew; the
                // translation entries are where the image's top-left corner sits on screen.
                MapBackgroundZoom = numbers[Matrix.MSCALE_X];
                MapBackgroundLeft = numbers[Matrix.MTRANS_X];
                MapBackgroundTop = numbers[Matrix.MTRANS_Y];

                // Shows the metres covered by 100dp at the current zoom (BackgroundScale is pixels a
                // metre). For example, BackgroundScale 20, 100dp = 300px and zoom 1.5 give 300 / 1.5 / 20 = 10.
                txtScale.setText(" "+ConvertUtil.Round( WindowsUtil.Dp2Px(this,100) / MapBackgroundZoom / MapObj.BackgroundScale,3)+"米");
                txtSize.setText( " X="+ ConvertUtil.Round(MapBackgroundLeft,2) +" Y="+ ConvertUtil.Round(MapBackgroundTop,2)+" Scale="+ConvertUtil.Round(MapBackgroundZoom,2) );
            }
        }
        catch (Exception ex){
            Log.e(TAG,"OnMapBackground_Matrix:"+ex.toString());
        }
    }

    /**
     * 设置View边距
     * @param view
     * @param leftDp
     * @param topDp
     * @param rightDp
     * @param bottomDp
     */
    public void SetMargins(View view, int leftDp, int topDp, int rightDp, int bottomDp) {
        try {
            // Views whose layout params carry no margins are left alone; the values go to
            // setMargins as given.
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                p.setMargins(leftDp, topDp, rightDp, bottomDp);
                view.requestLayout();
            }
        }
        catch (Exception ex){}
    }

    /**
     * 加载区域
     * @param bitmap
     */
    public  void LoadMapOverlay(Bitmap bitmap)
    {
        try
        {
            // Areas are drawn onto a fresh copy of the given bitmap, and both callers pass the
            // stored background, so each redraw starts from a bare map and removed areas
            // disappear.
            List<Area> list= MapObj.GetAreas();
            AreaLayer layer=new AreaLayer();
            Bitmap bitmapN=layer.Create(bitmap,list);
            img_map_background.setImageBitmap(bitmapN);
        }
        catch (Exception ex){
            Log.e(TAG,"LoadMapOverlay:"+ex.toString());
        }
    }

    /**
     * 重新加载区域
     */
    public void ReloadMapOverlay()
    {
        try
        {
            // The dialog is closed inside the runnable after the redraw; with no MapObj it just
            // opens and closes.
            DialogShow("重新加载，请稍等...");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MapObj != null) {
                        LoadMapOverlay(MapObj.BackgroundImage);
                    }
                    DialogShutdown();
                }
            });
        }
        catch (Exception ex){
            Log.e(TAG,"ReloadMapOverlay:"+ex.toString());
        }
    }

    public void DeleteMapOverlay()
    {
        try
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (MapObj != null) {
                        List<Area> areaList=new ArrayList<Area>();
                        // Deleting saves an empty area list for this map and level; on success the
                        // overlay is redrawn.
                        boolean b= _MapManager.SetMapAears(MapObj.ID,MapObj.LevelID,areaList);
                        if (b) {
                            ReloadMapOverlay();
                            alertDialogShow("删除成功");
                        } else {
                            alertDialogShow("删除失败");
                        }
                    }
                }
            });
        }
        catch (Exception ex){
            Log.e(TAG,"DeleteMapOverlay:"+ex.toString());
        }
    }

    /**
     * 设置地图标记点
     * @param event
     */
    public void SetArea(MotionEvent event)
    {
        try
        {
            if ( MapObj != null ) {
                // Event coordinates are view pixels; the check keeps only taps that fall on the
                // image as it is currently scaled and placed.
                double x = event.getX();
                double y = event.getY();
                // For example, left 50, top 100, zoom 2 and a 400 by 300 background accept x from
                // 50 to 850 and y from 100 to 700; a tap at (250, 300) becomes (200, 200) and then
                // background pixel (100, 100).
                if (x >= MapBackgroundLeft
                        && y >= MapBackgroundTop
                        && x <= MapBackgroundLeft + MapObj.BackgroundWidth * MapBackgroundZoom
                        && y <= MapBackgroundTop + MapObj.BackgroundHeight * MapBackgroundZoom) {
                    x -= MapBackgroundLeft;
                    y -= MapBackgroundTop;
                    // Dividing by the zoom stores the center in unscaled background pixels, the
                    // units AreaLayer draws in.
                    InputSettingArea(CoordinateUtil.Restore(new Point(x, y),MapBackgroundZoom));
                } else {
                    Toast.makeText(this, "坐标超出地图范围!", Toast.LENGTH_SHORT).show();
                }
            }
        }
        catch (Exception ex){
            Log.e(TAG,"SetArea:"+ex.toString());
        }
    }

    /**
     * 输入区域名称与半径（图片像素），保存到当前层
     * @param coordinate 区域中心
     */
    public  void InputSettingArea(final Point coordinate)
    {
        // Both fields are read only when Save is pressed; the center is fixed by the tap for this
        // dialog.
        final EditText txtName = new EditText(this);
        txtName.setHint("区域名称");
        final EditText txtRadius = new EditText(this);
        txtRadius.setHint("半径（像素）");
        txtRadius.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(txtName);
        layout.addView(txtRadius);

        new AlertDialog.Builder(this)
                .setTitle("请填写["+coordinate.getX() + "," + coordinate.getY()+"]对应区域名称与半径")
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(layout)
                .setPositiveButton("保存", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // An empty or non-numeric radius throws here and is reported as a
                            // failed save, with nothing stored.
                            double radius = Double.parseDouble(txtRadius.getText().toString());
                            List<Area> list = MapObj.GetAreas();
                            if (list == null) {
                                list = new ArrayList<Area>();
                            }
                            // The new area takes the next ID after the highest one on this level.
                            int id = 1;
                            // For example, existing IDs 1, 4 and 2 give 5; with no areas the new
                            // ID is 1.
                            for (int i = 0; i < list.size(); i++) {
                                if (list.get(i).getID() >= id) {
                                    id = list.get(i).getID() + 1;
                                }
                            }
                            // The new area is added to the level's list and the whole list is then
                            // saved for MapObj's current level.
                            list.add(new Area(id, txtName.getText().toString(), new Point(coordinate.getX(), coordinate.getY()), radius));
                            if (_MapManager.SetMapAears(MapObj.ID, MapObj.LevelID, list)) {
                                // The redraw starts from the stored background, so the new circle
                                // appears with the others.
                                ReloadMapOverlay();
                                alertDialogShow("保存成功");
                            } else {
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

    /**
     * 设置地图旋转角度
     * @param rotate 旋转角度值
     */
    public void SetRotate(int rotate)
    {
        try {
            img_map_background.getImageMatrix().setRotate(rotate);
        }
        catch (Exception ex){
        }
    }

    /**
     * 设置地图缩放级别
     * @param zoom  0 默认缩放  1 放大   2 缩小
     */
    public void SetZoom(int zoom)
    {
        try {
            // A locked map ignores all three zoom actions.
            if(!IsLock) {
                if (MapObj != null) {
                    float scale=0;
                    float x=0;
                    float y=0;
                    Matrix matrix = new Matrix();
                    if(zoom==0)
                    {
                        // Zoom 0 resets to scale 1 and centers: a 1080 by 1500 layout and an 800
                        // by 600 background give an offset of (140, 450). Before the layout is
                        // measured, MapWidth and MapHeight are 0 and the offset comes out
                        // negative.
                        x = (MapWidth - MapObj.BackgroundWidth) / 2;
                        y = (MapHeight - MapObj.BackgroundHeight) / 2;
                        matrix.reset();
                        matrix.postTranslate(x,y);
                    }
                    else if(zoom==1)
                    {
                        // The matrix here is new: it scales about its own origin and then moves
                        // the image back to its left and top, so the map keeps its place. The
                        // stored zoom is updated afterwards, so repeated taps compound: 1, 1.5, 2.25.
                        scale=1.5f * MapBackgroundZoom;
                        matrix.postScale(scale, scale, x, y);
                        matrix.postTranslate(MapBackgroundLeft, MapBackgroundTop);
                    }
                    else if(zoom==2)
                    {
                        // Each tap halves the current zoom, so 2 becomes 1, then 0.5.
                        scale=0.5f * MapBackgroundZoom;
                        matrix.postScale(scale, scale, x, y);
                        matrix.postTranslate(MapBackgroundLeft, MapBackgroundTop);
                    }
                    // Applying and then recording the matrix keeps MapBackgroundZoom, Left and Top
                    // in step with the screen, which the next zoom tap and SetArea depend on.
                    img_map_background.setImageMatrix(matrix);
                    OnMapBackground_Matrix(matrix);
                }
            }
        }catch(Exception ex){}
    }

    /**
     * Pans with one finger and pinch-zooms with two, rebuilding the image matrix on each move from
     * a snapshot taken when the drag or pinch began.
     */
    private final class TouchListener implements View.OnTouchListener {

        private static final int MODE_DRAG = 1;
        private static final int MODE_ZOOM = 2;

        /**
         * 0 means no gesture is active: moves leave the matrix unchanged until the next
         * first-finger down.
         */
        private int mode = 0;
        private float startDis;
        private PointF startPoint = new PointF();
        private PointF midPoint;
        private Matrix matrix = new Matrix();
        private Matrix currentMatrix = new Matrix();

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // While loading or locked, each touch event is handed to SetArea and left unconsumed,
            // and the map does not move.
            if(!IsLoaded || IsLock)
            {
                SetArea(event);
                return false;
            }

            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    mode = MODE_DRAG;
                    // Snapshot at gesture start. Each move rebuilds from this snapshot, so deltas
                    // are not applied twice. The applied matrix starts from it too, so a zoom
                    // button's or a reload's matrix is not replaced by the last gesture's.
                    currentMatrix.set(img_map_background.getImageMatrix());
                    matrix.set(currentMatrix);
                    startPoint.set(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_POINTER_DOWN:
                    startDis = distance(event);
                    // Fingers within 10px are ignored, because dividing by a near-zero start
                    // distance would make the scale jump; the gesture stays a drag.
                    if (startDis > 10f) {
                        mode = MODE_ZOOM;
                        midPoint = mid(event);
                        // Retaking the snapshot here lets the pinch build on any drag already
                        // applied; scaling stays around the point midway between where the fingers
                        // started.
                        currentMatrix.set(img_map_background.getImageMatrix());
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (mode == MODE_DRAG) {
                        float dx = event.getX() - startPoint.x;
                        float dy = event.getY() - startPoint.y;
                        matrix.set(currentMatrix);
                        matrix.postTranslate(dx, dy);
                    } else if (mode == MODE_ZOOM) {
                        float endDis = distance(event);
                        if (endDis > 10f) {
                            // Scale is relative to the starting distance: fingers 200px apart
                            // spreading to 300px give 1.5 times the snapshot, about the starting
                            // midpoint.
                            float scale = endDis / startDis;
                            matrix.set(currentMatrix);
                            matrix.postScale(scale, scale, midPoint.x, midPoint.y);
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    // Lifting any finger ends the gesture; a finger still down does not resume
                    // dragging.
                    mode = 0;
                    break;
            }
            // Runs for every event, down and up included, so the displayed matrix and the stored
            // offset and zoom match this listener's matrix.
            img_map_background.setImageMatrix(matrix);
            OnMapBackground_Matrix(matrix);
            return true;
        }

        private float distance(MotionEvent event) {
            // Needs two pointers; called only on a second finger down or while zooming. Fingers at
            // (100, 100) and (400, 500) are 500 apart.
            float x = event.getX(1) - event.getX(0);
            float y = event.getY(1) - event.getY(0);
            return FloatMath.sqrt(x * x + y * y);
        }

        private PointF mid(MotionEvent event) {
            // The same two fingers give a midpoint of (250, 300).
            float x = event.getX(1) + event.getX(0);
            float y = event.getY(1) + event.getY(0);
            return new PointF(x / 2, y / 2);
        }
    }

}
