/*
 * Turns Bluetooth beacon ranging and phone motion sensors into a stream of indoor positions on a
 * map, reported once per second to a listener. Scan callbacks feed per-beacon readings into a
 * shared buffer, a timer triggers a scan every second, and a worker thread picks the recently
 * heard beacons each cycle. It places the user from them once per configured interval and
 * otherwise moves the last position along the sensor heading at walking speed. A second thread
 * hands the latest result to the listener. The buffer and the computed state are shared across
 * these threads, and the work steps and scan updates lock on the server instance; Start must run
 * before any of this happens and Stop ends it.
 */
package com.obvania.location;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.renlato.sdk.beacon.BroadcastService;
import com.renlato.sdk.bluetooth_framework.base.BLE;
import com.renlato.sdk.bluetooth_framework.base.ILocalBluetoothCallBack;
import com.obvania.location.Model.Area;
import com.obvania.location.Model.BTS;
import com.obvania.location.Model.BTSExtensions;
import com.obvania.location.Model.Ibeacon;
import com.obvania.location.Model.Location;
import com.obvania.location.Model.Point;
import com.obvania.location.Sensor.DeviceSensorsListener;
import com.obvania.location.Sensor.DeviceSensorsService;
import com.obvania.location.Utils.ArrayUtil;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ConvertUtil;
import com.obvania.location.Utils.FileUtil;
import com.obvania.location.Utils.WindowsUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class LocationServer  {
    private static final String TAG = "LocationServer";

    /**
     * Reset by each successful path through Start to the moment the threads are launched.
     */
    private Date StartTime = new Date();
    protected final boolean IsInertia = true;//是否启用惯性计算

    /**
     * Volatile because both background loops poll it while Stop clears it from another thread;
     * each loop finishes its current one-second sleep before noticing.
     */
    protected volatile boolean IsRuning = false;
    /**
     * Written by the sensor callback and read by the worker; the worker only dead-reckons while
     * this is true.
     */
    protected boolean Sensor_IsMove = false;
    protected double Sensor_Speed = 0.0;
    protected int TotalStep = 0;
    /**
     * Whole-degree compass heading from the sensor listener; negative readings never reach it, so
     * it stays at its last valid value or 0.
     */
    protected int Sensor_Direction = 0;

    /**
     * Set only by the default mode after a beacon fix; once non-null, a lone beacon farther than 1
     * m no longer produces a fix.
     */
    protected List<BTS> LastNearBTS = null;
    /**
     * Last position obtained from beacons, not from dead reckoning; dead-reckoned steps are
     * measured against it.
     */
    protected Location LastLoaction = null;
    /**
     * Starts at construction time, so the first beacon fix can happen only after at least
     * Options.Interval milliseconds have passed.
     */
    protected Date LastLoactionTime = new Date();

    private LocationOptions Options;
    private LocationListener LoactionCallBack;

    private BroadcastService _BroadcastService;
    private DeviceSensorsService _SensorService;

    /**
     * Latest position handed to the listener; it stays null until the first fix, so the listener
     * receives null until then.
     */
    private Location _LoactionResult = null;

    private Timer _Timer;//定时器

    /**
     * One entry per configured beacon, in Options.BTSList order; scan updates write into it and
     * the worker reads it, both while holding the instance lock.
     */
    private List<BTSExtensions> Buffer_BTS = new ArrayList<BTSExtensions>();
    /**
     * Entering and updating both route the scan result into the buffer; exits and scan completion
     * are ignored, so a beacon that goes silent simply ages out through the Interval check.
     */
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(BLE d) {
            BSDevicesUpdate(d);
        }

        @Override
        public void OnUpdate(BLE d) {
            BSDevicesUpdate(d);
        }

        @Override
        public void OnExited(BLE d) {

        }

        @Override
        public void OnScanComplete() {
        }
    };

    /**
     * Rejects an empty or missing beacon list by throwing; every configured beacon gets a buffer
     * entry carrying only its ID and map point, and its readings are filled in later by scans.
     */
    public LocationServer(LocationOptions opt, LocationListener locCallBack) throws Exception {
        Options = opt;
        LoactionCallBack = locCallBack;
        //关键参数
        if (Options.BTSList == null || Options.BTSList.size() == 0) {
            throw new Exception("无基站数据");
        }

        for (int i = 0; i < Options.BTSList.size(); i++) {
            BTS bs = Options.BTSList.get(i);
            Buffer_BTS.add(new BTSExtensions(bs.getID(), bs.getPoint()));
        }
    }


    /**
     * Returns false without starting sensors or threads if the broadcast service fails to
     * initialise, and also returns false if any step throws; threads already started before a
     * later failure keep running.
     */
    public boolean Start() {
        try {
            Log.i(TAG, "Start ---> ");
            _BroadcastService = new BroadcastService();
            BluetoothManager bluetoothManager = (BluetoothManager) Options.TheContext.getSystemService(Context.BLUETOOTH_SERVICE);
            BluetoothAdapter bluetooth_Adapter = bluetoothManager.getAdapter();
            boolean result = _BroadcastService.Init(bluetooth_Adapter, _LocalBluetoothCallBack);
            if (!result) {
                return false;
            }

            _SensorService = new DeviceSensorsService(Options.TheContext, new DeviceSensorsListener() {
                @Override
                public void onDirections(double directions) {
                    // 0 is north and is forwarded; -1 (no heading) is ignored. Only a change in the
                    // whole-degree value is forwarded, so 90.2 followed by 90.7 gives a single callback.
                    if (directions >= 0 && (int) directions != Sensor_Direction) {
                        Sensor_Direction = (int) directions;
                        if (LoactionCallBack != null) {
                            LoactionCallBack.onReceiveSensorDirection((int) directions);
                        }
                    }
                }

                @Override
                public void onIsMove(boolean isMove, int totalStep, double speed) {
                    Sensor_IsMove = isMove;
                    Sensor_Speed = speed;
                    TotalStep = totalStep;
                    if (LoactionCallBack != null) {
                        LoactionCallBack.onReceiveSensorIsMove(isMove);
                    }
                }
            });


            IsRuning = true;
            StartTime = new Date();

            // The first scan starts after one second and repeats every second, matching the
            // worker's one-second cycle.
            _Timer = new Timer();
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    _BroadcastService.StartScan();
                }
            };
            _Timer.schedule(timerTask, 1000, 1000);
            //返回消息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Reporter loop: sends whatever result is current, even if unchanged or
                        // null, then sleeps one second.
                        while (IsRuning) {
                            if (LoactionCallBack != null) {
                                LoactionCallBack.onReceiveLocation(_LoactionResult);
                            }
                            Thread.sleep(1000);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
            //计算消息
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Worker loop: one location step per second; any exception from the step
                        // itself is caught inside it, so only an interrupted sleep ends this loop
                        // early.
                        while (IsRuning) {
                            LoactionWorkItem();
                            Thread.sleep(1000);
                        }
                    } catch (Exception ex) {
                    }
                }
            }).start();
            Log.i(TAG, "Start ---> true");
            return true;
        } catch (Exception ex) {
            Log.i(TAG, "Start ---> false");
        }
        return false;
    }

    /**
     * Stops scanning and sensors before clearing the running flag; the two threads exit after
     * their next sleep, so one more report can still arrive after Stop returns.
     */
    public void Stop() {
        Log.i(TAG, "Stop ---> ");
        if (_Timer != null) {
            _Timer.cancel();
        }
        if (_SensorService != null) {
            _SensorService.Destroy();
        }

        if (_BroadcastService != null) {
            _BroadcastService.StopScan();
        }
        IsRuning = false;
    }

    /**
     * Picks the algorithm from Options; a mode other than these two makes every cycle a no-op.
     */
    private void LoactionWorkItem() {
        if (Options.TheLocationMode == LocationOptions.LocationMode.Default) {
            LoactionWorkItem_Default();
        } else if (Options.TheLocationMode == LocationOptions.LocationMode.Hight) {
            LoactionWorkItem_Hight();
        }
    }

    /**
     * Line-based mode: uses at most two beacons, placing the user on the segment between the
     * nearest two, and dead-reckons between fixes.
     */
    private void LoactionWorkItem_Default() {
        synchronized (this) {
            Log.i(TAG, "LoactionWorkItem_Default ---> ");
            try {
                Date NowTime = new Date();
                Location lo = null;

                // Beacon fix only once per Interval; e.g. with Interval 3000 and steps every
                // second, two of every three cycles take the inertial branch.
                if ((NowTime.getTime() - LastLoactionTime.getTime()) >= Options.Interval) {
                    //周期处理
                    List<BTS> nearbs = new ArrayList<>();
                    for (int i = 0; i < Buffer_BTS.size(); i++) {
                        long times = NowTime.getTime() - Buffer_BTS.get(i).getLastUpdateTime().getTime();//ms
                        // A beacon counts only if it was heard within the last Interval and has a
                        // non-negative distance; older readings are dropped without being cleared
                        // from the buffer.
                        if (times < Options.Interval && Buffer_BTS.get(i).getDistance() >= 0.0) {
                            BTS bs = new BTS(Buffer_BTS.get(i).getID(), Buffer_BTS.get(i).getPoint());
                            bs.setDistance(Buffer_BTS.get(i).getDistance());
                            bs.setProximityRange(Buffer_BTS.get(i).getProximityRange());
                            nearbs.add(bs);
                        }
                    }
                    if (nearbs.size() == 0) {
                        Log.i(TAG, "未能搜索到附近基站");
                        return;
                    }
                    //1.基站剔除
                    nearbs = GetNearBS(nearbs, true);
                    // Returning here leaves both the previous result and LastLoactionTime
                    // unchanged, so the next cycle tries a beacon fix again.
                    if (nearbs == null || nearbs.size() == 0) {
                        return;
                    }

                    //已有上次定位时，仅剩一个且距离超过1米的基站不做校正
                    if (LastNearBTS != null) {
                        int radarCount = nearbs.size();
                        // With a previous fix present, a single remaining beacon more than 1 m
                        // away is not trusted to move the position.
                        if (radarCount == 1) {
                            if (nearbs.get(0).getDistance() > 1.0) {
                                return;
                            }
                        }
                    }

                    //2.直线式牵引
                    lo = GetLineLoaction(nearbs);
                    // Only a successful fix restarts the interval timer; a failed one leaves the
                    // next cycle to retry at once.
                    if (lo != null) {
                        LastLoactionTime = NowTime;
                        LastLoaction = lo.clone();
                        LastNearBTS = nearbs;
                    }
                } else {//使用惯性补点计算
                    // Dead reckoning starts from the last reported result, which may itself be
                    // dead-reckoned, so steps accumulate until the next beacon fix.
                    if (Sensor_IsMove && LastLoaction != null) {
                        int direction = WindowsUtil.ToWindowAngle(Sensor_Direction);
                        lo = GetLoactionInertial(_LoactionResult, direction);
                        // GetLineDistance works in map units, so fromScale turns the drift back
                        // into metres before comparing with the metre limit; drifting too far
                        // keeps the old result.
                        double d = fromScale(CalculateHelper.GetLineDistance(LastLoaction, lo));
                        if (d > AppBase.Sys_MaxDistance) {
                            return;
                        }
                    }
                }

                // A clone is stored so later changes to the working object do not alter what the
                // reporter sends.
                if (lo != null) {
                    _LoactionResult = lo.clone();
                }

            } catch (Exception ex) {
                Log.e(TAG, "LoactionWorkItem_Default ex:" + ex.toString());
            }
        }
    }

    /**
     * High-precision mode: uses up to three beacons with trilateration and keeps no beacon
     * history, so no single-beacon rule or drift check applies here.
     */
    private void LoactionWorkItem_Hight() {
        synchronized (this) {

            Log.i(TAG, "LoactionWorkItem_Hight ---> ");
            try {

                Date NowTime = new Date();
                Location lo = null;
                // Same freshness rule as the default mode, but GetNearBS is called without
                // inserting in-between beacons, and dead-reckoned steps are not limited by
                // distance.
                if ((NowTime.getTime() - LastLoactionTime.getTime()) >= Options.Interval) {
                    //周期处理
                    List<BTS> nearbs = new ArrayList<>();
                    for (int i = 0; i < Buffer_BTS.size(); i++) {
                        long times = NowTime.getTime() - Buffer_BTS.get(i).getLastUpdateTime().getTime();//ms
                        if (times < Options.Interval && Buffer_BTS.get(i).getDistance() >= 0.0) {
                            BTS bs = new BTS(Buffer_BTS.get(i).getID(), Buffer_BTS.get(i).getPoint());
                            bs.setDistance(Buffer_BTS.get(i).getDistance());
                            bs.setProximityRange(Buffer_BTS.get(i).getProximityRange());
                            nearbs.add(bs);
                        }
                    }
                    if (nearbs.size() == 0) {
                        Log.i(TAG, "未能搜索到附近基站");
                        return;
                    }
                    //1.基站剔除
                    nearbs = GetNearBS(nearbs, false);
                    //2.高精度定位
                    lo = GetLoactionHight(nearbs);
                    // A null fix keeps the old result and leaves the interval timer unchanged, so
                    // the next cycle retries.
                    if (lo != null) {
                        LastLoactionTime = NowTime;
                        LastLoaction = lo.clone();
                    }
                } else {//使用惯性补点计算
                    if (Sensor_IsMove && LastLoaction != null) {
                        int direction = WindowsUtil.ToWindowAngle(Sensor_Direction);
                        lo = GetLoactionInertial(_LoactionResult, direction);
                    }
                }

                if (lo != null) {
                    _LoactionResult = lo.clone();
                }
            } catch (Exception ex) {
                Log.e(TAG, "LoactionWorkItem_Hight ex:" + ex.toString());
            }
        }
    }

    /**
     * Counts how many of the given beacons each configured area contains and returns the area
     * whose key comes first after ArrayUtil.sortMapByValue; with no areas it returns null.
     */
    private Area GetLocationArea(List<BTS> bsList) {
        Log.i(TAG, "GetLocationArea ---> ");
        try {
            if (Options.AreaList == null || Options.AreaList.size() == 0) {
                return null;
            }
            Map<String, Double> counts = new HashMap<>();


            for (int i = 0; i < Options.AreaList.size(); i++) {
                Area area = Options.AreaList.get(i);
                List<BTS> area_bslist = area.GetAreaInBTS(bsList);
                if (area_bslist != null && area_bslist.size() > 0) {
                    counts.put("" + area.getID(), (double) area_bslist.size());
                }
            }

            Map<String, Double> countdic = ArrayUtil.sortMapByValue(counts, true);
            List<Map.Entry<String, Double>> countlist = new ArrayList<Map.Entry<String, Double>>(countdic.entrySet());
            // Area IDs are stored as strings keys and parsed back; if no area holds any beacon the
            // list is empty, get(0) throws, and the catch returns null.
            int areaID = Integer.parseInt(countlist.get(0).getKey());
            for (int i = 0; i < Options.AreaList.size(); i++) {
                Area area = Options.AreaList.get(i);
                if (area.getID() == areaID) {
                    return area;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "GetLocationArea:" + ex.toString());
        }
        return null;
    }

    /**
     * Keeps beacons under the system maximum distance and returns up to three of them, nearest
     * first; an empty list comes back when none qualify or on any exception.
     */
    private List<BTS> GetNearBS(List<BTS> bsList, boolean isPoints) {
        Log.i(TAG, "GetNearBS ---> ");
        List<BTS> nearBSList = new ArrayList<>();
        try {
            List<BTS> temp = new ArrayList<>();

            for (int i = 0; i < bsList.size(); i++) {
                BTS bs = bsList.get(i);
                if (bs.getDistance() < AppBase.Sys_MaxDistance) {
                    temp.add(bs);
                }
            }

            if (temp.size() == 0) {
                return nearBSList;
            }

            if (isPoints) {
                //按照距离排序
                Collections.sort(temp, new Comparator<BTS>() {
                    @Override
                    public int compare(BTS _left, BTS _right) {
                        return Double.compare(_left.getDistance(), _right.getDistance());//升序
                    }
                });
                // With isPoints, configured beacons lying between the two nearest get distances
                // derived from the map rather than from their own scans.
                if (temp.size() >= 2) {
                    //获得两点中间的基站
                    List<BTS> pointList = getBetweenTwoLine(temp.get(0), temp.get(1));
                    if (pointList.size() > 0) {
                        List<BTS> tempN = new ArrayList<>();
                        tempN.add(temp.get(0).clone());
                        // The second-nearest beacon joins the in-between list so its distance is
                        // also recomputed from the map instead of its scan.
                        pointList.add(temp.get(1).clone());
                        for (int i = 0; i < pointList.size(); i++) {
                            BTS bts = pointList.get(i).clone();
                            double d = fromScale(CalculateHelper.GetLineDistance(temp.get(0), bts));
                            // Estimated distance = map distance from the nearest beacon minus the
                            // measured distance to it; e.g. nearest read at 1.5 m and a beacon 4 m
                            // away on the map gives 2.5 m.
                            bts.setDistance(Math.abs(d - temp.get(0).getDistance()));
                            tempN.add(bts);
                        }
                        temp = tempN;
                    }
                }
            }
            //按照距离排序
            Collections.sort(temp, new Comparator<BTS>() {
                @Override
                public int compare(BTS _left, BTS _right) {
                    return Double.compare(_left.getDistance(), _right.getDistance());//升序
                }
            });

            //获得距离最近，前三个基站
            for (int i = 0; i < temp.size(); i++) {
                // After sorting ascending, only the first three entries are kept.
                if (i >= 3) {
                    break;
                }
                nearBSList.add(temp.get(i));
            }

        } catch (Exception ex) {
            Log.e(TAG, "GetNearBS:" + ex.toString());
        }
        return nearBSList;
    }

    /**
     * Places the user exactly on the nearest beacon, with accuracy equal to its measured distance
     * in map units; the area is the first configured area that contains that beacon, or -1.
     */
    private Location GetNearLoaction(List<BTS> nearBSList) {
        Log.i(TAG, "GetNearLoaction ---> ");
        Location lo = null;
        if (nearBSList != null) {
            try {
                if (nearBSList.size() != 0 && nearBSList.size() >= 1) {
                    BTS bs1 = nearBSList.get(0);
                    List<Area> areas = getArea(bs1.getID());
                    int areaID = -1;
                    if (areas != null && areas.size() > 0) {
                        areaID = areas.get(0).getID();
                    }
                    lo = new Location(bs1.getX(), bs1.getY(), areaID, (int) toScale(bs1.getDistance()));
                    lo.setMsg("距离基站“" + bs1.getID() + "”为" + ConvertUtil.Round(bs1.getDistance(), 3) + "米");
                    Log.i(TAG, lo.getMsg());
                }
            } catch (Exception ex) {
                Log.e(TAG, "GetNearLoaction:" + ex.toString());
                lo = null;
            }
        }
        return lo;
    }

    /**
     * Returns a point on the segment from the nearest beacon toward the second one, or the nearest
     * beacon's own position when only one is given or the two are too far apart; returns null on
     * exception.
     */
    private Location GetLineLoaction(List<BTS> nearBSList) {
        Log.i(TAG, "GetLineLoaction ---> ");
        Location lo = null;
        try {
            if (nearBSList != null && nearBSList.size() != 0) {
                if (nearBSList.size() >= 1) {
                    BTS bs1 = nearBSList.get(0);
                    List<Area> areas = getArea(bs1.getID());
                    int areaID = -1;
                    if (areas != null && areas.size() > 0) {
                        areaID = areas.get(0).getID();
                    }
                    lo = new Location(bs1.getX(), bs1.getY(), areaID, (int) toScale(bs1.getDistance()));
                    lo.setMsg("距离邻近基站“" + bs1.getID() + "”为" + ConvertUtil.Round(bs1.getDistance(), 3) + "米");
                    if (nearBSList.size() >= 2) {
                        BTS bs2 = nearBSList.get(1);
                        double lineDistance = CalculateHelper.GetLineDistance(bs1, bs2);
                        double D = toScale(bs1.getDistance());
                        double D2 = toScale(bs2.getDistance());

                        // If the nearest beacon reads farther than the spacing between the two
                        // beacons, the readings do not fit between them and no fix is produced.
                        if (D > lineDistance) {
                            return null;
                        }
                        // Beacons spaced at least the maximum distance apart skip the segment
                        // step, so the single-beacon location built above is returned.
                        if (lineDistance < toScale(AppBase.Sys_MaxDistance)) {
                            Point temp = null;
                            if (AppBase.Sys_AlgorithmScale) {
                                // 显示定位点坐标的时候，距离离哪个基站近，定位点就在哪个基站附近
                                // 这里的算法是经过权重计算
                                double r = D * (lineDistance / (D + D2));
                                // Weighted example: D = 2, D2 = 6, spacing 10 gives r = 2 × 10 / 8
                                // = 2.5 map units from the nearest beacon toward the second.
                                temp = CalculateHelper.GetCircularCoordinate(bs1, r, CalculateHelper.GetLineAngle(bs1, bs2));
                            } else {
                                // 这里未加权重计算
                                temp = CalculateHelper.GetCircularCoordinate(bs1, D, CalculateHelper.GetLineAngle(bs1, bs2));
                            }

                            if (temp != null) {
                                // Accuracy is the nearest beacon's measured distance in map units,
                                // truncated to an int.
                                lo = new Location(temp.getX(), temp.getY(), areaID, (int) D);
                                lo.setMsg("距离邻近基站“" + bs1.getID() + "," + bs2.getID() + "”分别为" + ConvertUtil.Round(bs1.getDistance(), 3) + "," + ConvertUtil.Round(bs2.getDistance(), 3) + "米");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "GetLineLoaction:" + ex.toString());
            return null;
        }
        return lo;
    }

    /**
     * Chooses the method by how many beacons are given: one beacon only if under 1 m, two for a
     * point on their segment, three or more for trilateration of the first three; other cases
     * return null.
     */
    private Location GetLoactionHight(List<BTS> nearBSList) {
        Log.i(TAG, "GetHightLoaction ---> ");
        Location lo = null;
        if (nearBSList != null) {
            try {
                if (nearBSList.size() != 0) {
                    if (nearBSList.size() == 1) {
                        BTS bs1 = nearBSList.get(0);
                        // A single beacon 1 m or farther away falls through the later size checks
                        // and yields null.
                        if (bs1.getDistance() < 1) {
                            List<Area> areas = getArea(bs1.getID());
                            int areaID = -1;
                            if (areas != null && areas.size() > 0) {
                                areaID = areas.get(0).getID();
                            }
                            lo = new Location(bs1.getX(), bs1.getY(), areaID, (int) toScale(bs1.getDistance()));
                            lo.setMsg("距离基站“" + bs1.getID() + "”为" + ConvertUtil.Round(bs1.getDistance(), 3) + "米");
                            return lo;
                        }
                    }
                    // Same segment placement as the default mode but without rejecting a nearest
                    // reading longer than the spacing; a spacing beyond the maximum yields null
                    // here.
                    if (nearBSList.size() == 2) {
                        BTS bs1 = nearBSList.get(0);
                        BTS bs2 = nearBSList.get(1);
                        double lineDistance = CalculateHelper.GetLineDistance(bs1, bs2);
                        double D = toScale(bs1.getDistance());
                        double D2 = toScale(bs2.getDistance());

                        if (lineDistance < toScale(AppBase.Sys_MaxDistance)) {
                            Point temp = null;
                            if (AppBase.Sys_AlgorithmScale) {
                                // 显示定位点坐标的时候，距离离哪个基站近，定位点就在哪个基站附近
                                // 这里的算法是经过权重计算
                                double r = D * (lineDistance / (D + D2));
                                temp = CalculateHelper.GetCircularCoordinate(bs1, r, CalculateHelper.GetLineAngle(bs1, bs2));
                            } else {
                                // 这里未加权重计算
                                temp = CalculateHelper.GetCircularCoordinate(bs1, D, CalculateHelper.GetLineAngle(bs1, bs2));
                            }

                            if (temp != null) {
                                List<Area> areas = getArea(bs1.getID());
                                int areaID = -1;
                                if (areas != null && areas.size() > 0) {
                                    areaID = areas.get(0).getID();
                                }
                                lo = new Location(temp.getX(), temp.getY(), areaID, (int) D);
                                lo.setMsg("距离基站“" + bs1.getID() + "," + bs2.getID() + "”分别为" + ConvertUtil.Round(bs1.getDistance(), 3) + "," + ConvertUtil.Round(bs2.getDistance(), 3) + "米");
                            }
                        }
                        return lo;
                    }
                    if (nearBSList.size() >= 3) {
                        // Hashtable keys are the beacons themselves used as points, each mapped to
                        // its distance in map units; Hashtable rejects null keys and values.
                        Map<Point, Double> alreadyKnowPointsAndLengthMap = new Hashtable<Point, Double>();
                        for (int i = 0; i < 3; i++) {
                            BTS bs = nearBSList.get(i);
                            //转换为比例后的距离
                            double d = toScale(bs.getDistance());
                            alreadyKnowPointsAndLengthMap.put(bs, d);
                        }
                        // Trilateration is delegated entirely to CalculateHelper, with the system
                        // scale flag passed through.
                        Point temp = CalculateHelper.CalculateCoordinate(alreadyKnowPointsAndLengthMap, AppBase.Sys_AlgorithmScale, true);
                        if (temp != null) {
                            List<Area> areas = getArea(nearBSList.get(0).getID());
                            int areaID = -1;
                            if (areas != null && areas.size() > 0) {
                                areaID = areas.get(0).getID();
                            }
                            // Accuracy comes from the third beacon, the farthest of the three
                            // after GetNearBS sorting.
                            lo = new Location(temp.getX(), temp.getY(), areaID, (int) toScale(nearBSList.get(2).getDistance()));
                            lo.setMsg("使用三点定位");
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e(TAG, "GetHightLoaction:" + ex.toString());
                lo = null;
            }
        }
        return lo;
    }

    //惯性补点：按步速沿方向角推算新位置
    private Location GetLoactionInertial(Location lastLocation, int angle) {
        Log.i(TAG, "GetLoactionInertial ---> ");
        Location lo = null;
        try {
            // No movement is produced while the reported speed is zero or below, so the result
            // stays where it was.
            if (Sensor_Speed > 0.0) {
                double max = 2.0;
                double D = 0;
                // Speed is capped at 2 and halved into metres per step; e.g. 1.4 gives 0.7 m and
                // 3.0 gives 1.0 m, then converted to map units.
                if (Sensor_Speed >= max) {
                    D = 1 * max * 0.5;
                    D = toScale(D);
                } else {
                    D = 1 * Sensor_Speed * 0.5;
                    D = toScale(D);
                }

                // Moves from the previous location by D along the window-converted heading; area
                // and accuracy are carried over unchanged.
                Point temp = CalculateHelper.GetCircularCoordinate(lastLocation, D, angle);
                if (temp != null) {
                    lo = new Location(temp.getX(), temp.getY(), lastLocation.getAreaID(), (int) lastLocation.getAccuracy());
                    lo.setMsg("使用惯性补点定位,速度:" + Sensor_Speed + "步/秒");
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "GetLoactionInertial:" + ex.toString());
            return null;
        }
        return lo;
    }

    /**
     * Decodes the scan into an Ibeacon and passes it to the first buffered beacon whose ID
     * matches; unknown beacons are dropped and nothing else in the buffer changes.
     */
    private void BSDevicesUpdate(BLE d) {
        synchronized (this) {
            try {
                Log.i(TAG, "BSDevicesUpdate --->");
                Ibeacon device = new Ibeacon();

                device.fromScanData(d);

                Log.i(TAG, "BSDevicesUpdate ---> " + device.SN);

                for (int i = 0; i < Buffer_BTS.size(); i++) {
                    String id = device.MacAddress;
                    // The system flag chooses whether beacons are matched by MAC address or by the
                    // decoded SN; configured IDs must use the same form.
                    if (!AppBase.Sys_IsMacAddress) {
                        id = device.SN;
                    }

                    // An empty or null ID ends the search at once, so such a scan updates no
                    // beacon.
                    if (id != null && !id.equals("")) {
                        if (id.equals(Buffer_BTS.get(i).getID())) {
                            Buffer_BTS.get(i).ScanAdd(device);
                            break;
                        }
                    } else {
                        break;
                    }
                }
                Log.i(TAG, "BSDevicesUpdate ---> end");
            } catch (Exception ex) {
                Log.e(TAG, "BSDevicesUpdate ex:" + ex.toString());
            }
        }
    }

    //记录步骤
    private void DebugLog(String logmsg) {
        // Appends a timestamped line to a file under the cache folder's log directory; any write
        // failure is silently ignored.
        try {
            String fileName = "LocationServer";
            SimpleDateFormat TimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String strData = TimeFormat.format(new Date());
            FileUtil.AppendWrite(strData + " ： " + logmsg + "\r\n", "log_" + fileName, AppBase.Sys_CacheFolder + "log" + File.separator);
        } catch (Exception ex) {

        }
    }

    public int getTotalStep() {
        return TotalStep;
    }

    /**
     * Lists every configured area that contains the given beacon, in AreaList order; callers use
     * the first one. A null area list throws inside and the catch returns an empty list.
     */
    public List<Area> getArea(String bsID) {
        List<Area> oList = new ArrayList<Area>();
        try {
            for (int i = 0; i < Options.AreaList.size(); i++) {
                List<BTS> item = Options.AreaList.get(i).GetAreaInBTS(Options.BTSList);

                boolean isReturn = false;
                for (int a = 0; a < item.size(); a++) {
                    if (item.get(a).getID().equals(bsID)) {
                        isReturn = true;
                    }
                }
                if (isReturn) {
                    oList.add(Options.AreaList.get(i));
                }
            }
            return oList;
        } catch (Exception ex) {
            return oList;
        }
    }

    //获取附近基站的距离排序
    public List<BTS> getNearBTSSort(BTS bs) {
        // Returns every other configured beacon as a copy whose distance is its map distance from
        // bs in metres, sorted nearest first.
        List<BTS> oList = new ArrayList<>();
        try {
            for (int i = 0; i < Options.BTSList.size(); i++) {
                BTS item = Options.BTSList.get(i).clone();
                if (item.getID() == bs.getID()) {
                    continue;
                }
                item.setDistance(fromScale(CalculateHelper.GetLineDistance(bs, item)));
                oList.add(item);
            }
            Collections.sort(oList, new Comparator<BTS>() {
                @Override
                public int compare(BTS _left, BTS _right) {
                    return Double.compare(_left.getDistance(), _right.getDistance());//升序
                }
            });

            return oList;
        } catch (Exception ex) {
            return oList;
        }
    }

    //获取两基站中间的点
    public List<BTS> getBetweenTwoLine(BTS bs1, BTS bs2) {
        // Collects configured beacons that are closer to each of the two given beacons than those
        // two are to each other, each with its map distance from bs1 in metres, nearest first.
        List<BTS> oList = new ArrayList<>();
        try {
            double lineDistance = CalculateHelper.GetLineDistance(bs1, bs2);
            for (int i = 0; i < Options.BTSList.size(); i++) {
                BTS item = Options.BTSList.get(i).clone();
                if (item.getID() == bs1.getID()) {
                    continue;
                }
                if (item.getID() == bs2.getID()) {
                    continue;
                }
                double mybs1 = CalculateHelper.GetLineDistance(bs1, item);
                double mybs2 = CalculateHelper.GetLineDistance(bs2, item);
                // Both conditions must hold; e.g. with the pair 10 units apart, a beacon 6 and 7
                // units from them qualifies, while one 6 and 11 units away does not.
                if (lineDistance > mybs1 && lineDistance > mybs2) {
                    item.setDistance(fromScale(mybs1));
                    oList.add(item);
                }

            }
            Collections.sort(oList, new Comparator<BTS>() {
                @Override
                public int compare(BTS _left, BTS _right) {
                    return Double.compare(_left.getDistance(), _right.getDistance());//升序
                }
            });

            return oList;
        } catch (Exception ex) {
            return oList;
        }
    }

    //单位换算（比例尺）
    public double fromScale(double d) {
        // Map units to metres: e.g. Scale 0.05 turns 60 units into 3 m.
        return Options.Scale * d;
    }

    public double toScale(double d) {
        // Metres to map units, the inverse of fromScale: with Scale 0.05, 3 m becomes 60 units; a
        // zero Scale gives infinite or NaN results.
        return d / Options.Scale;
    }


}
