/*
 * Configures a batch of iBeacon devices from one template, one device at a time. The constructor
 * turns the input into a deduplicated list of IbeaconConfig entries filled from the template.
 * Start runs a scheduler thread that hands the next idle entry to a new IbeaconConfigService. Each
 * service runs its own thread: it connects, waits for the token write to be acknowledged, writes
 * the entry and marks it completed. The scheduler and the workers share only the entry flags.
 * Failed entries are reset and retried until all succeed, and then OnAllComplete fires.
 */
package com.renlato.sdk.beacon.MultipleConfiguration;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.util.Log;

import com.renlato.sdk.beacon.IConfigurationCallBack;
import com.renlato.sdk.beacon.IbeaconConfigurationService;
import com.renlato.sdk.beacon.MultipleConfiguration.Temp.IbeaconTemp;
import com.renlato.sdk.beacon.model.IBeacon.CharacteristicHandle;
import com.renlato.sdk.beacon.model.IBeacon.CharacteristicType;
import com.renlato.sdk.beacon.model.IBeacon.Device;
import com.renlato.sdk.beacon.model.ProductType;
import com.renlato.sdk.bluetooth_framework.base.BLEGattService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public class IbeaconMultipleConfigurationService {
    public final String TAG = "MultConfigService";
    protected BluetoothAdapter _BluetoothAdapter;
    protected Context _Context;
    protected IbeaconTemp _IbeaconTemp;
    protected IMultipleConfigurationCallBack _MultipleConfigurationCallBack;
    /**
     * Holds one entry per distinct MAC address, in input order. An entry's index is the ID a
     * worker uses to find it, and the template uses it to offset Major, Minor and serial numbers.
     */
    protected List<IbeaconConfig> _ConfigList = new ArrayList<IbeaconConfig>();

    /**
     * Only MacAddress is taken from each input Device, and any later device with the same address
     * is dropped. deviceList is read outside any try block, so a null list throws to the caller.
     */
    public IbeaconMultipleConfigurationService(BluetoothAdapter bluetoothAdapter, Context context, List<Device> deviceList, IbeaconTemp ibeaconTemp, IMultipleConfigurationCallBack multipleConfigurationCallBack) throws Exception {
        this._BluetoothAdapter = bluetoothAdapter;
        this._Context = context;
        this._IbeaconTemp = ibeaconTemp;
        this._MultipleConfigurationCallBack = multipleConfigurationCallBack;
        for (int i = 0; i < deviceList.size(); i++) {
            boolean IsExist = false;
            for (int j = 0; j < _ConfigList.size(); j++) {
                if (deviceList.get(i).MacAddress.equals(_ConfigList.get(j).MacAddress)) {
                    IsExist = true;
                    break;
                }
            }
            if (!IsExist) {
                String MacAddress = deviceList.get(i).MacAddress;
                IbeaconConfig config = new IbeaconConfig(MacAddress);
                this._ConfigList.add(config);
            }
        }
        // GetConfigDevice edits the list entry in place and returns it, and the copy from a second
        // call then replaces it. With a null template both calls return null, so entries keep only
        // their MAC address.
        for (int i = 0; i < _ConfigList.size(); i++) {
            Device newDevice = GetConfigDevice(i);
            if (newDevice != null) {
                this._ConfigList.set(i, new IbeaconConfig(GetConfigDevice(i)));
            }
        }
    }

    /**
     * Applies the template to the entry at position and returns that same entry, or null on a null
     * template or any exception, such as an out-of-range position. With Major 100 and Major_Type
     * 1, position 2 gets Major 102; with any other Major_Type every entry gets 100. An empty
     * template UUID or a Major or Minor of -1 leaves the entry's value unchanged.
     */
    public Device GetConfigDevice(int position) {
        try {
            if (this._IbeaconTemp == null) {
                return null;
            }
            Device newDevice = this._ConfigList.get(position);
            if (!this._IbeaconTemp.UUID.isEmpty()) {
                newDevice.UUID = this._IbeaconTemp.UUID;
            }
            if (this._IbeaconTemp.Major != -1) {
                newDevice.Major = this._IbeaconTemp.Major;
                if (this._IbeaconTemp.Major_Type == 1) {
                    newDevice.Major = this._IbeaconTemp.Major + position;
                }
            }
            if (this._IbeaconTemp.Minor != -1) {
                newDevice.Minor = this._IbeaconTemp.Minor;
                if (this._IbeaconTemp.Minor_Type == 1) {
                    newDevice.Minor = this._IbeaconTemp.Minor + position;
                }
            }
            // MeasuredPower is touched only when IsMeasuredPower is 0. It then takes the
            // template's value, which gives -1000 when the template also holds -1000.
            if (this._IbeaconTemp.IsMeasuredPower == 0) {
                newDevice.MeasuredPower = -1000;
                if (this._IbeaconTemp.MeasuredPower != -1000) {
                    newDevice.MeasuredPower = this._IbeaconTemp.MeasuredPower;
                }
            }
            // Interval, TransmitPower, Token and SN are first reset and then replaced from the
            // template. A template without these values therefore still overwrites what the entry
            // held.
            newDevice.Interval = -1;
            if (this._IbeaconTemp.Interval > -1) {
                newDevice.Interval = this._IbeaconTemp.Interval;
            }
            newDevice.TransmitPower = -1000;
            if (this._IbeaconTemp.TransmitPower != -1000) {
                newDevice.TransmitPower = this._IbeaconTemp.TransmitPower;
            }
            // Token falls back to a fixed default unless the template supplies a non-empty
            // Password.
            newDevice.Token = "000000";
            if (this._IbeaconTemp.Password != null && !this._IbeaconTemp.Password.equals("")) {
                newDevice.Token = this._IbeaconTemp.Password;
            }
            newDevice.SN = "";
            if (this._IbeaconTemp.SN_Body != null && !this._IbeaconTemp.SN_Body.equals("")) {
                newDevice.SN = this._IbeaconTemp.SN_Header + this._IbeaconTemp.SN_Body + this._IbeaconTemp.SN_Footer;
                // With SN_Body_Type 1 the body is read as a decimal integer and offset by
                // position. For example, header "B", body "007", footer "X" at position 3 gives
                // "B10X", losing the leading zeros. A body that does not parse keeps the plain
                // concatenation set above.
                if (this._IbeaconTemp.SN_Body_Type == 1) {
                    try {
                        newDevice.SN = this._IbeaconTemp.SN_Header + (Integer.parseInt(this._IbeaconTemp.SN_Body) + position) + this._IbeaconTemp.SN_Footer;
                    } catch (Exception ex1) {
                    }
                }
            }
            return newDevice;
        } catch (Exception ex) {
            Log.e(TAG, "GetNewDevice:" + ex.toString());
        }
        return null;
    }

    /**
     * Counts the entries a worker currently holds; the scheduler compares this count with
     * MaxWorkItem.
     */
    public int GetWorkItemCount() {
        int WorkItemCount = 0;
        try {
            for (int i = 0; i < _ConfigList.size(); i++) {
                if (_ConfigList.get(i).IsConfiguring) {
                    WorkItemCount++;
                }
            }
            return WorkItemCount;
        } catch (Exception ex) {
            Log.e(TAG, "GetWorkItemCount:" + ex.toString());
        }
        return -1;
    }

    /**
     * Picks the lowest index that is not successful, not completed and not being configured.
     * Entries are therefore handed out in list order, and re-queued failures are retried from the
     * front. Returns -1 when no entry is idle.
     */
    public int GetWorkItemNextID() {
        try {
            for (int i = 0; i < _ConfigList.size(); i++) {
                if (!_ConfigList.get(i).IsSuccessful && !_ConfigList.get(i).IsCompleted && !_ConfigList.get(i).IsConfiguring) {
                    return i;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "GetWorkItemCount:" + ex.toString());
        }
        return -1;
    }

    /**
     * An empty list counts as complete, so Start with no devices ends its run and calls
     * OnAllComplete after its pause.
     */
    public boolean IsAllComplete() {
        try {
            for (int i = 0; i < _ConfigList.size(); i++) {
                if (!_ConfigList.get(i).IsCompleted) {
                    return false;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "IsAllComplete:" + ex.toString());
        }
        return true;
    }

    /**
     * Also re-queues failures: once every entry is completed, each unsuccessful one has
     * IsCompleted and IsConfiguring cleared, so GetWorkItemNextID hands it out again. Returns
     * false while any entry is still unfinished.
     */
    public boolean IsExistError() {
        try {
            if (IsAllComplete()) {
                int ErrorCount = 0;
                for (int i = 0; i < _ConfigList.size(); i++) {
                    if (!_ConfigList.get(i).IsSuccessful) {
                        _ConfigList.get(i).IsCompleted = false;
                        _ConfigList.get(i).IsConfiguring = false;
                        ErrorCount++;
                    }
                }
                if (ErrorCount > 0) {
                    return true;
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "IsExistError:" + ex.toString());
        }
        return false;
    }

    /**
     * Volatile because the scheduler thread, every worker thread and Stop all read or write it.
     * MaxWorkItem below caps how many workers may hold an entry at once; at 1, devices are
     * configured one after another.
     */
    public volatile boolean IsRunning = false;
    protected int MaxWorkItem = 1;

    /**
     * Returns at once. The loop runs on a new thread until every entry succeeds or Stop is called.
     */
    public void Start() {
        try {
            Log.e(TAG, "Start =>");
            IsRunning = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (IsRunning) {
                        try {
                            // The lock is this Runnable, an object no other thread locks, so the
                            // block does not exclude the worker threads.
                            synchronized (this) {
                                if (!IsAllComplete()) {
                                    // The worker's constructor sets IsConfiguring before
                                    // returning, so the next pass already counts it and no second
                                    // worker takes the slot. Meanwhile the scheduler polls once a
                                    // second.
                                    if (GetWorkItemCount() >= MaxWorkItem) {
                                        Thread.sleep(1 * 1000);
                                    } else {
                                        int ID = GetWorkItemNextID();
                                        if (ID != -1) {
                                            new IbeaconConfigService(ID);
                                        }
                                    }
                                } else if (!IsExistError()) {
                                    IsRunning = false;
                                    Thread.sleep(3 * 1000);

                                    if (_MultipleConfigurationCallBack != null) {
                                        _MultipleConfigurationCallBack.OnAllComplete();
                                    }
                                    break;
                                }
                            }
                        } catch (Exception ex) {
                            Log.e(TAG, "Start => run " + ex.toString());
                        }
                    }
                }
            }).start();
        } catch (Exception ex) {
            Log.e(TAG, "Start:" + ex.toString());
        }
    }

    /**
     * Ends the scheduler and every worker at their next IsRunning check. Each worker still runs
     * Complete, so an entry in progress is marked completed without success.
     */
    public void Stop() {
        IsRunning = false;
    }

    /**
     * Returns the live list, so callers see flag changes as the workers make them.
     */
    public List<IbeaconConfig> GetConfigInfo() {
        return _ConfigList;
    }

    /**
     * The three flags below give the entry's state. All false means it is waiting, IsConfiguring
     * means a worker holds it, and IsCompleted means the worker has ended, with IsSuccessful
     * telling whether it worked.
     */
    public class IbeaconConfig extends Device {

        public boolean IsConfiguring = false;
        public boolean IsSuccessful = false;
        public boolean IsCompleted = false;

        public IbeaconConfig(Device device) {
            this.MacAddress = device.MacAddress;
            this.UUID = device.UUID;
            this.Major = device.Major;
            this.Minor = device.Minor;
            this.MeasuredPower = device.MeasuredPower;
            this.Interval = device.Interval;
            this.TransmitPower = device.TransmitPower;
            this.Token = device.Token;
            this.SN = device.SN;
        }

        public IbeaconConfig(String MacAddress) {
            this.MacAddress = MacAddress;
        }
    }

    /**
     * Runs one device's session. The flags below are set by ConfigurationCallBack and read by the
     * worker loop, which is why most of them are volatile.
     */
    public class IbeaconConfigService {

        protected int _ConfigID = -1;
        protected IbeaconConfigurationService configurationService = null;
        protected volatile boolean _IsConnected = false;
        protected volatile boolean _IsAllowWrite = false;
        protected boolean _IsReaded = false;
        protected volatile boolean _IsWrited = false;
        protected Date StartTime = new Date();

        /**
         * IsConfiguring is set before the thread starts, so the scheduler sees the slot taken as
         * soon as this constructor returns. An out-of-range ConfigID is caught and logged, and no
         * thread starts.
         */
        public IbeaconConfigService(int ConfigID) {
            try {
                StartTime = new Date();
                this._ConfigID = ConfigID;
                _ConfigList.get(_ConfigID).IsConfiguring = true;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The loop ends when the run stops, the entry is no longer
                            // configuring, it has succeeded, or more than 30 seconds have passed
                            // since StartTime. Complete runs afterwards in every case. A device
                            // that never acknowledges is given up after about 30 to 33 seconds,
                            // counting the last sleep.
                            while (IsRunning) {
                                if (!_ConfigList.get(_ConfigID).IsConfiguring) {
                                    break;
                                }
                                synchronized (this) {
                                    if (_ConfigList.get(_ConfigID).IsSuccessful) {
                                        break;
                                    }
                                    Date now = new Date();
                                    if (now.getTime() - StartTime.getTime() > 30 * 1000) {
                                        break;
                                    }
                                    //成功标准
                                    if (_IsConnected) {
                                        // With IsOnlyConnect 1, a connection alone counts as
                                        // success. The continue returns to the top, where the
                                        // IsSuccessful check breaks out.
                                        if (_IbeaconTemp != null && _IbeaconTemp.IsOnlyConnect == 1) {
                                            _ConfigList.get(_ConfigID).IsSuccessful = true;
                                            continue;
                                        }
                                    }
                                    // _IsWrited is set when OnWriteConfigCallBack reports the
                                    // device took the configuration.
                                    if (_IsWrited) {
                                        _ConfigList.get(_ConfigID).IsSuccessful = true;
                                        continue;
                                    }
                                    //Connect_1
                                    if (!_IsConnected) {
                                        Connect();
                                        Thread.sleep(3 * 1000);
                                        continue;
                                    }
                                    //WriteConfig_3
                                    if (_IsAllowWrite) {
                                        WirteConfig();
                                        Thread.sleep(3 * 1000);
                                        continue;
                                    }
                                    Thread.sleep(1 * 1000);
                                }
                            }
                            Complete();
                        } catch (Exception ex) {
                            Log.e(TAG, "IbeaconConfigService run:" + ex.toString());
                        }
                    }
                }).start();
            } catch (Exception ex) {
                Log.e(TAG, "IbeaconConfigService:" + ex.toString());
            }
        }

        /**
         * Opens the session with the template's Token, not the entry's. A null template throws
         * here and is logged, so the worker keeps retrying until its 30 seconds run out.
         */
        protected void Connect() {
            try {
                if (this.configurationService != null) {
                    this.configurationService.Complete();
                }
                this.configurationService = new IbeaconConfigurationService(_BluetoothAdapter, _Context, _ConfigList.get(_ConfigID).MacAddress, _IbeaconTemp.Token, ConfigurationCallBack);
            } catch (Exception ex) {
                Log.e(TAG, "Connect:" + ex.toString());
            }
        }

        protected void ReadConfig() {
            try {
                if (this.configurationService != null) {
                    this.configurationService.ReadConfig();
                    _IsReaded = true;
                }
            } catch (Exception ex) {
                Log.e(TAG, "ReadConfig:" + ex.toString());
            }
        }

        protected void WirteConfig() {
            try {
                if (this.configurationService != null) {
                    this.configurationService.WriteConfig(_ConfigList.get(_ConfigID));
                    // One write a session; OnWriteConfigCallBack tells whether it took.
                    _IsAllowWrite = false;
                }
            } catch (Exception ex) {
                Log.e(TAG, "WirteConfig:" + ex.toString());
            }
        }

        /**
         * Marks the entry completed whether or not it succeeded; IsExistError later tells failures
         * apart by IsSuccessful.
         */
        protected void Complete() {
            try {
                if (this.configurationService != null) {
                    this.configurationService.Complete();
                }
                _ConfigList.get(_ConfigID).IsConfiguring = false;
                _ConfigList.get(_ConfigID).IsCompleted = true;
            } catch (Exception ex) {
                Log.e(TAG, "Complete:" + ex.toString());
            }
        }

        public IConfigurationCallBack ConfigurationCallBack = new IConfigurationCallBack() {
            @Override
            public void OnConnected() {
                Log.i(TAG, "ConfigurationCallBack:OnConnected");
                // A new connection clears the progress flags, so the token step and the write are
                // redone in this session.
                _IsConnected = true;
                _IsAllowWrite = false;
                _IsReaded = false;
                _IsWrited = false;
            }

            @Override
            public void OnDisConnected() {
                Log.i(TAG, "ConfigurationCallBack:OnDisConnected");
                // Only the connection flag drops, and the worker loop then calls Connect again.
                _IsConnected = false;
            }

            @Override
            public void OnServicesed(List<BLEGattService> Services) {
                Log.i(TAG, "ConfigurationCallBack:OnServicesed");
                try {
                    // Starts the token check once services are known. The write step then waits
                    // for OnWriteCallBack to report the Token characteristic.
                    configurationService.CheckToken();
                } catch (Exception ex) {
                    Log.e(TAG, "ConfigurationCallBack OnServicesed:" + ex.toString());
                }
            }

            @Override
            public void OnReadCallBack(UUID CharacteristicUUID, byte[] value) {

            }

            @Override
            public void OnWriteCallBack(java.util.UUID CharacteristicUUID) {
                try {
                    // Only a write to the Token characteristic, as mapped for product type
                    // TZ_BC01, unlocks the configuration write. Writes to other characteristics
                    // are ignored.
                    CharacteristicHandle characteristicHandle = new CharacteristicHandle(ProductType.TZ_BC01);
                    if (CharacteristicUUID.toString().toLowerCase().equals(characteristicHandle.GetCharacteristicUUID(CharacteristicType.Token).toString())) {
                        _IsAllowWrite = true;
                    }
                } catch (Exception ex) {
                    Log.e(TAG, "ConfigurationCallBack OnWriteCallBack: " + ex.toString());
                }
            }

            @Override
            public void OnReadConfigCallBack(boolean status, HashMap<String, byte[]> Value) {
                Log.i(TAG, "ConfigurationCallBack:OnReadConfigCallBack");
            }

            @Override
            public void OnWriteConfigCallBack(boolean status) {
                // A false status leaves _IsWrited false. Since _IsAllowWrite was cleared after the
                // write, the worker then waits until a reconnect or its timeout.
                _IsWrited = status;
            }
        };
    }
}
