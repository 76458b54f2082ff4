/*
 * Base for a configuration session with one device. The constructor stores the MAC address, token
 * and caller callback, then opens a CharacteristicConfigurationService with an inner callback.
 * That inner callback passes each connection, service, read and write event on to the caller's
 * IConfigurationCallBack, and drops the event when that callback is null. Subclasses carry out the
 * session steps through the protected _Service, _Token and _ConfigurationCallBack fields.
 */
package com.renlato.sdk.beacon;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.renlato.sdk.bluetooth_framework.base.BLEGattService;
import com.renlato.sdk.bluetooth_framework.base.ICharacteristicConfigurationCallBack;
import com.renlato.sdk.bluetooth_framework.engine.CharacteristicConfigurationService;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public abstract class ConfigurationServiceBase {

    protected CharacteristicConfigurationService _Service;
    private String _MacAddress = "";
    protected String _Token = "000000";
    protected IConfigurationCallBack _ConfigurationCallBack;

    /**
     * The fields are assigned before _Service is built, and the inner callback reads
     * _ConfigurationCallBack only when an event arrives. Any exception from the service
     * constructor reaches the caller.
     */
    public ConfigurationServiceBase(BluetoothAdapter bluetoothAdapter,Context context, String macAddress,String token, IConfigurationCallBack dataCallBack) throws Exception {
        this._MacAddress=macAddress;
        this._Token = token;
        this._ConfigurationCallBack=dataCallBack;
        _Service = new CharacteristicConfigurationService(bluetoothAdapter,context, _MacAddress,
                new ICharacteristicConfigurationCallBack() {

                    @Override
                    public void OnConnected() {
                        // Each forward checks for null, so a session created without a callback
                        // still runs and its events are simply dropped.
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnConnected();
                        }
                    }

                    @Override
                    public void OnDisConnected() {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnDisConnected();
                        }
                    }

                    @Override
                    public void OnServicesed(List<BLEGattService> Services)
                    {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnServicesed(Services);
                        }
                    }

                    @Override
                    public void OnReadCallBack(UUID CharacteristicUUID, byte[] value) {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnReadCallBack(CharacteristicUUID, value);
                        }
                    }

                    @Override
                    public void OnWriteCallBack(UUID CharacteristicUUID) {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnWriteCallBack(CharacteristicUUID);
                        }
                    }

                    @Override
                    public void OnReadConfigCallBack(boolean status, HashMap<String, byte[]> value) {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnReadConfigCallBack(status, value);
                        }
                    }

                    @Override
                    public void OnWriteConfigCallBack(boolean status) {
                        if (_ConfigurationCallBack != null) {
                            _ConfigurationCallBack.OnWriteConfigCallBack(status);
                        }
                    }
                });
    }
    /**
     * The session steps are left to subclasses. IbeaconMultipleConfigurationService calls
     * CheckToken() after services are discovered, WriteConfig with a configuration record, and
     * Complete to end a session.
     */
    public abstract void CheckToken();
    public abstract void CheckToken(String newToken);

    public abstract void ReadConfig();

    /**
     * The parameter is typed Object so each subclass can accept its own device model; the
     * multi-device service passes an IbeaconConfig.
     */
    public abstract void WriteConfig(Object device);

    public abstract void Complete();

}
