/*
 * Notifies a listener once a batch configuration run ends with every device configured
 * successfully.
 */
package com.renlato.sdk.beacon.MultipleConfiguration;

public abstract class IMultipleConfigurationCallBack {

    public abstract void OnAllComplete();

}
