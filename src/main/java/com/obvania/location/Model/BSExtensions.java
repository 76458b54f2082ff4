/*
 * Tracks one base station's recent iBeacon readings and a smoothed distance to it. Each Add call
 * trims the buffer, appends the reading and recomputes Distance from RSSI values averaged over the
 * configured buffer time, capped at 80 meters. GetDistance converts only the newest reading.
 */
package com.obvania.location.Model;

import com.obvania.location.AppBase;
import com.obvania.location.Utils.CalculateHelper;
import com.obvania.location.Utils.ConvertUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BSExtensions extends BS {

    /**
     * Add appends here, so the last element is the newest reading that the distance methods read.
     */
    public List<Ibeacon> Devices = new ArrayList<>();
    public double Distance = -1.0;
    public Date LastUpdateTime = new Date();

    public BSExtensions(final BS bsinfo)
    {
        this.DeviceID = bsinfo.DeviceID;
        this.X = bsinfo.X;
        this.Y = bsinfo.Y;
        Devices.clear();
    }

    /**
     * 添加iBeacon基站數據
     */
    public void Add(final Ibeacon ibeacon) {
        try {
                // Locking makes trimming, appending and recomputing Distance one step across
                // concurrent Add calls.
                synchronized (this) {
                    // 緩衝區不要超過100筆數據
                    int oversize = Devices.size() - 100 + 1;
                    // Dropping size-99 oldest entries leaves room for the new one: with 100
                    // buffered, one is removed and the add restores 100.
                    if (oversize > 0)
                    {
                        for (int i = 0; i < oversize; i++)
                        {
                            Devices.remove(0);
                        }
                    }
                    Devices.add(ibeacon);
                    this.Distance = this.GetAverageDistance(AppBase.Sys_LocationBufferTime);
                    // 距離最長80公尺
                    if (this.Distance > 80)
                        this.Distance = 80;
                    this.LastUpdateTime = new Date();
                }
            } catch (Exception ex) {
            }
    }

    /**
     * 取得目前的距離
     */
    public double GetDistance() {
        if (Devices.size() > 0) {
            // Converts the newest reading's RSSI with its own measured power, and reports a
            // negative result as -1.
            double d = CalculateHelper.RssiToDistance(Devices.get(Devices.size() - 1).RSSI, Devices.get(Devices.size() -1).MeasuredPower);
            if (d >= 0)
                return d;
        }
        return -1;
    }

    /**
     * 取得平均距離
     */
    public double GetAverageDistance(long ts)
    {
        // A positive window averages recent readings; zero or negative uses only the newest
        // reading.
        if (ts > 0) {
            Date now = new Date();
            List<Ibeacon> Ibeacons = new ArrayList<>();
            List<Integer> RSSIs = new ArrayList<>();
            long TimeDifference;
            for (int i = 0; i < Devices.size(); i++) {
                TimeDifference = now.getTime() - Devices.get(i).LastScanTime.getTime();
                // Keeps readings younger than ts milliseconds; with ts 3000, one scanned 2500 ms
                // ago stays and one from 3000 ms ago is dropped.
                if (TimeDifference < ts) {
                    RSSIs.add(Devices.get(i).RSSI);
                    Ibeacons.add(Devices.get(i));
                }
            }
            // Measured power comes from the newest reading even if it lies outside the window, or
            // -70.0 when the buffer is empty.
            double MeasuredPower = -70.0;
            if (Devices.size() > 0)
                MeasuredPower = Devices.get(Devices.size() -1).MeasuredPower;
            double average_rssi = GetAverage(RSSIs);
            if (average_rssi != -1000) {
                double d = ConvertUtil.Round(CalculateHelper.RssiToDistance(average_rssi, MeasuredPower), 2);
                if (d >= 0)
                    return d;
            }
        }
        else
        {
            if (Devices.size() > 0) {
                double MeasuredPower = Devices.get(Devices.size() -1).MeasuredPower;
                double average_rssi = Devices.get(Devices.size() -1).RSSI;
                return ConvertUtil.Round(CalculateHelper.RssiToDistance(average_rssi, MeasuredPower), 2);
            }
        }
        return -1.0;
    }

    /**
     * 取得平均值
     */
    private double GetAverage(List<Integer> rssiList)
    {
        // Returned unchanged if summing throws; the caller checks for -1000.
        double average = -1000;
        try
        {
            double sum = 0.0D;
            for (int i = 0; i < rssiList.size(); i++) {
                sum += rssiList.get(i);
            }
            average = sum / rssiList.size();
        }
        catch (Exception ex) {}
        return average;
    }

}
