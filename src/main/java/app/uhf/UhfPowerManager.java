/*
 * Switches the UHF module's power with a system broadcast and confirms it by reading a status
 * value. powerOn sends the power-on intent to a fixed package and waits one second. It then reads
 * the status from the system settings table, falling back to a persistent system property read by
 * reflection. Only the text "1" counts as powered. getInstance lazily creates the one shared
 * instance.
 */
package app.uhf;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.lang.reflect.Method;

import config.ReaderConfig;
import uhfapi.PowerApi;

public class UhfPowerManager implements PowerApi {
    private static UhfPowerManager instance = null;
    private ReaderConfig config = null;

    private UhfPowerManager(){
    }

    public static synchronized UhfPowerManager getInstance(){
        if(instance == null){
            synchronized (UhfPowerManager.class){
                if(instance == null) {
                    instance = new UhfPowerManager();
                }
            }
        }
        return instance;
    }

    private String readPowerState(Context context) {
        String powerState = Settings.System.getString(context.getContentResolver(), "com.rscja.uhf_power_status");
        Log.i("DeviceAPI_Module", "readLUhfPowerState ====> " + powerState);
        // A null or empty setting falls back to the hidden SystemProperties.get, reached by
        // reflection because it is not part of the public SDK; any failure is logged and leaves
        // the result null.
        if (powerState == null || powerState.isEmpty()) {
            powerState = null;
            Method method = null;
            try {
                method = Class.forName("android.os.SystemProperties")
                        .getDeclaredMethod("get", new Class[]{String.class});
                if(method != null)
                powerState = (String) method.invoke(null, new Object[]{"persist.sys.com.rscja.p80.customized.uhf_power_status"});
            } catch (Exception e) {
                Log.i("DeviceAPI_Module", "readLUhfPowerState===>  Exception=" + e.toString());
            }
            Log.i("DeviceAPI_Module", "readLUhfPowerState===>  state=" + powerState);
        }
        return powerState;
    }

    @Override
    public boolean powerOn(Context context, int type) {
        if(context == null)
            return false;
        // Only type 3 is handled; any other type returns false without broadcasting.
        if(type == 3) {
            Intent intent = new Intent("com.rscja.action.UHF_POWER_ON");
            intent.setPackage("com.rscja.p80.customized");
            context.sendBroadcast(intent);
            try {
                // Gives the receiver a fixed second to act before the status is read; an interrupt
                // is printed and the read still happens.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Comparing from the literal side makes a null status count as not powered.
            return "1".equals(readPowerState(context));
        }
        return false;
    }
}
