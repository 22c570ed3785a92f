/*
 * Drives a UHF RFID reader module through DeviceAPI calls and turns its raw char-array replies
 * into TagData. initDevice powers or initializes the module, opens its UART and reports each state
 * change to the state listener. inventorySingleEpcTidUser parses one framed reply. Continuous
 * inventory starts the module reading and, when a tag listener is set, a polling thread pulls tags
 * with getReceivedTag and posts them to a main-looper handler. That handler passes tags to the tag
 * listener and turns each RSSI into a 1 to 100 level that decays for the power listener.
 */
package app.uhf;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.rscja.team.mtk.deviceapi.DeviceAPI;

import java.text.DecimalFormat;
import java.util.Arrays;

import config.ReaderConfig;
import entity.TagData;
import exception.PowerException;
import reader.BaseReader;
import tools.HexUtil;
import tools.PowerMath;
import uhfapi.InventoryApi;
import uhfapi.PowerListener;
import uhfapi.ReaderApi;
import uhfapi.ReaderState;
import uhfapi.StateListener;
import uhfapi.TagApi;
import uhfapi.TagListener;

public class UhfReader extends BaseReader implements InventoryApi, TagApi, ReaderApi {
    private static final String TAG = HexUtil.TAG_PREFIX + "UHF";
    private static UhfReader instance = null;

    //region attribute
    private int epcWordCount = 6;
    private boolean autoParse = false;
    protected boolean connected;
    private boolean debug = HexUtil.DEBUG;
    /**
     * Reply buffer shared across calls to getReceivedTag, which zeroes and refills it under the
     * instance lock each time.
     */
    private char[] receiveBuffer = new char[512];

    private ReaderState state = ReaderState.DISCONNECTED;
    private StateListener<Object> stateListener = null;

    protected ReaderConfig config;


    /**
     * Chooses in powerOnAndInit between the broadcast power switch and the module's own UHFInit;
     * it starts false.
     */
    private boolean usePowerSwitch = false;
    Context context = null;
    private boolean inventoryRunning = false;

    private final int typeId;
    private final int flags;
    private EventHandler handler;

    private PowerListener powerListener;
    /**
     * Signal level last reported to the power listener: 1 to 100 right after a reading, then
     * lowered by 4 on each decay tick.
     */
    private int currentPower;
    /**
     * The live polling thread; a thread keeps looping only while it is the one stored here.
     */
    private InventoryThread inventoryThread;
    private TagListener tagListener;
    private final int maxRetry;
    int readMode;
    //endregion


    //region getter setter
    private void setState(ReaderState state) {
        if(stateListener != null){
            stateListener.onStateChanged(state, "UHF UART");
        }
        this.state = state;
    }

    private void setInventoryRunning(boolean inventoryRunning) {
        this.inventoryRunning = inventoryRunning;
    }

    public void setStateListener(StateListener<Object> stateListener) {
        this.stateListener = stateListener;
    }

    public void setTagListener(TagListener tagListener) {
        this.tagListener = tagListener;
    }

    public void setPowerListener(PowerListener powerListener) {
        this.powerListener = powerListener;
    }
    //endregion



    //region instance & constructor
    public static synchronized UhfReader getInstance() {
        if (null == instance) {
            synchronized (UhfReader.class) {
                if (null == instance) {
                    instance = new UhfReader();
                }
            }
        }
        return instance;
    }

    protected UhfReader() {
        typeId = 1;
        flags = 0;

        handler = null;
        powerListener = null;
        currentPower = 0;
        inventoryThread = null;
        tagListener = null;
        maxRetry = 2;

        readMode = 1;

        connected = false;
        config = ReaderConfig.createDefault();
    }
    //endregion


    protected void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Maps an RSSI in dBm to a 1 to 100 level by adding 80 and scaling by 2.25: -60 gives 20 ×
     * 2.25 = 45, -40 gives 90, -30 gives 112.5 clamped to 100 and -80 gives 0 clamped to 1.
     */
    private int powerToLevel(float power) {
        float powerDbm = power + 100 - 20;
        float powerLevel = PowerMath.round(2, (float) (powerDbm * 2.25));
        if (powerLevel > 100)powerLevel = 100;
        else if (powerLevel < 1)powerLevel = 1;
        return (int) powerLevel;
    }



    //region override init
    @Override
    public synchronized boolean init2(Context context) {
        // Stored first because powerOnAndInit hands it to the power manager, and the event handler
        // later takes its main looper.
        this.context = context;
        return initDevice();
    }

    /**
     * The reader ends connected and CONNECTED only after powerOnAndInit succeeds and
     * UHFOpenAndConnect returns a non-negative result; every failure path ends in DISCONNECTED.
     */
    public synchronized boolean initDevice() {
        if (powerOnAndInit()) {
            int ret = getDeviceApi().UHFOpenAndConnect(config.getUart());
            Log.i(TAG, "init() Uart = " + config.getUart());
            if (ret > -1) {
                setConnected(true);
                setState(ReaderState.CONNECTED);
                return true;
            }
            Log.e(TAG, "init() err UHFOpenAndConnect result:" + ret);
        } else
            Log.e(TAG, "init() err UHFInit result:" + -1);

        setState(ReaderState.DISCONNECTED);
        return false;
    }

    private boolean powerOnAndInit() {
        // CONNECTING is reported before any hardware call, so listeners see it even when powering
        // fails.
        setState(ReaderState.CONNECTING);
        int ret;
        if (usePowerSwitch) {
            try {
                if(UhfPowerManager.getInstance().powerOn(context, 3)){
                    ret = 0;
                }
                else {
                    Log.e(TAG, "uhf PowerOn fail!");
                    setState(ReaderState.DISCONNECTED);
                    return false;
                }

            } catch (PowerException e) {
                Log.e(TAG, "powerOn: exception !" + e);
                ret = 0;
            }
        } else {
            ret = getDeviceApi().UHFInit(config.getInitMode());
        }
        // Zero means the module is ready; any other UHFInit result makes initDevice fail.
        return (ret == 0);
    }
    //endregion

    //region override
    public boolean isConnected() {
        return connected;
    }

    public boolean isInventoryRunning() {
        return inventoryRunning;
    }

    protected DeviceAPI getDeviceApi() {
        return DeviceAPI.a();
    }

    @Override
    public synchronized TagData inventorySingleEpcTidUser() {
        char[] ret = getDeviceApi().UHFInventorySingleEPCTIDUSER();
        // A null reply or a non-zero status char in ret[0] means no tag was read.
        if (ret != null && ret[0] == 0) {
            // Index just past the frame: the big-endian length in ret[1] and ret[2] plus the three
            // header chars, so a length of 36 gives 39.
            final int len = ((ret[1] << 8) | ret[2]) + 3;
            TagData tagData = new TagData();
            // layout: status, length(2), epc/pc length, pc, epc, data length(2), data, rssi(2), one trailing byte
            final int epcPcEnd = 4 + ret[3];
            final int dataStart = epcPcEnd + 2;
            // The two chars at epcPcEnd hold the big-endian data length; with dataStart 20 and a
            // length of 16, dataEnd is 36.
            final int dataEnd = ((ret[epcPcEnd] << 8) | ret[epcPcEnd + 1]) + dataStart;
            int rssiStart;
            if (dataEnd - dataStart > 0) {
                int epcWordLen = epcWordCount * 2;// data from module is wordCount
                char[] epcUserData = Arrays.copyOfRange(ret, dataStart, dataEnd);

                //UserData
                if (epcUserData.length > epcWordLen) {
                    char[] userBytes = Arrays.copyOfRange(epcUserData, epcWordLen, epcUserData.length);
                    tagData.setUser(HexUtil.toHex(userBytes, userBytes.length));
                }
                tagData.setEpc(HexUtil.toHex(epcUserData, epcWordLen));
                rssiStart = dataEnd;
            } else {
                tagData.setEpc("");//not epc data,except other area data
                rssiStart = dataStart;
            }

            int rssiEnd = rssiStart + 2;
            int tailStart = 0;
            int tailEnd = 0;
            // With rssiStart 36 the RSSI needs len of at least 38 and the trailing byte at least
            // 39. A shorter frame sets rssiEnd to 0, so the RSSI stays empty, and tailStart and
            // tailEnd stay 0.
            if (len >= rssiEnd) {
                if (len >= rssiEnd + 1) {
                    tailStart = rssiEnd;
                    tailEnd = rssiEnd + 1;
                }
            } else
                rssiEnd = 0;//len lack

            // With both bounds at 0 this copy is empty, and tailData is read only when tailEnd is
            // positive.
            char[] tailData = Arrays.copyOfRange(ret, tailStart, tailEnd);
            String RSSIStr = "";
            if (rssiEnd > 0) {
                char[] rssiBuffer = Arrays.copyOfRange(ret, rssiStart, rssiEnd);
                RSSIStr = HexUtil.toHex(rssiBuffer, rssiBuffer.length);
            }
            char[] pcBuffer = Arrays.copyOfRange(ret, 4, 6);
            char[] epcBuffer = Arrays.copyOfRange(ret, 6, epcPcEnd);

            // The trailing byte is stored in the PC field as a decimal string.
            if (tailEnd > 0)
                tagData.setPc("" + (int) tailData[0]);
            String PCStr = HexUtil.toHex(pcBuffer, pcBuffer.length);
            String EPCStr = HexUtil.toHex(epcBuffer, epcBuffer.length);


            String rssi = "N/A";
            if (RSSIStr != null && RSSIStr.length() > 0) {
                // The two RSSI chars form a 16-bit value counted down from 65535 in tenths: 0xFDA7
                // = 64935 gives (65535 − 64935) / 10 = 60.0, reported as -60.00. Results outside
                // the open range 0 to 200 stay N/A.
                float rssiDbm = (65535 - Integer.parseInt(RSSIStr, 16)) / 10.0f;
                if (rssiDbm < 200 && rssiDbm > 0) {// ok
                    rssi = "-" + new DecimalFormat("##0.00").format(rssiDbm);
                }
            }
            String ascii = HexUtil.toAscii(epcBuffer, epcBuffer.length);


            tagData.setAscii(ascii);
            tagData.setRssi(rssi);
            // The tid hex field gets the PC bytes from the header and the epc hex field the EPC
            // bytes, both apart from the EPC taken from the data area.
            tagData.setTidHex(PCStr);
            tagData.setEpcHex(EPCStr);

            if (autoParse) {// swap data
                tagData.setTid(tagData.getUser());
                tagData.setUser(tagData.getTid());
                tagData.setEpc(null);
            }

            return tagData;
        } else {
            return null;
        }
    }

    @Override
    public synchronized TagData getReceivedTag() {

        // Zeroed first so chars left over from a longer earlier reply cannot be parsed as part of
        // this one.
        for (int i = 0; i < receiveBuffer.length; i++) receiveBuffer[i] = 0;

        int ret = getDeviceApi().UHFGetReceived_EX2(receiveBuffer);
        // A result of zero or less means no tag was waiting.
        if (ret <= 0) {
            return null;
        }
        TagData tagData = new TagData();
        // layout: epc/pc length, pc, epc, data length(2), data, rssi(2), two trailing bytes
        final int epcPcEnd = receiveBuffer[0] + 1;
        final int dataStart = epcPcEnd + 2;
        int dataEnd = ((receiveBuffer[epcPcEnd] << 8) | receiveBuffer[epcPcEnd + 1]) + dataStart;

        if (dataEnd - dataStart > 0) {

            int epcWordLen = epcWordCount * 2;// data from module is wordCount
            char[] epcUserData = Arrays.copyOfRange(receiveBuffer, dataStart, dataEnd);

            //UserData
            if (epcUserData.length > epcWordLen) {
                char[] userBytes = Arrays.copyOfRange(epcUserData, epcWordLen, epcUserData.length);
                tagData.setUser(HexUtil.toHex(userBytes, userBytes.length));
            }
            tagData.setEpc(HexUtil.toHex(epcUserData, epcWordLen));
        } else {
            tagData.setEpc("");//not epc data,except other area data
            // With no data area the RSSI follows straight after the length pair.
            dataEnd = dataStart;
        }
        // The RSSI takes the two chars after the data, and two more trailing chars follow it.
        int rssiEnd = dataEnd + 2;
        int tailEnd = rssiEnd + 2;

        // A start index beyond the 512-char buffer, or RSSI text that parseInt rejects, throws;
        // the error is logged with the first ret chars of the buffer and null is returned.
        try {
            char[] tailData = Arrays.copyOfRange(receiveBuffer, rssiEnd, tailEnd);
            char[] rssiBuffer = Arrays.copyOfRange(receiveBuffer, dataEnd, rssiEnd);
            char[] pcBuffer = Arrays.copyOfRange(receiveBuffer, 1, 3);
            char[] epcBuffer = Arrays.copyOfRange(receiveBuffer, 3, epcPcEnd);

            // The two trailing chars are read little-endian from their low bytes: 0x34 then 0x12
            // gives 0x1234 = 4660, stored as the text 4660.
            String tailStr = "" + ((tailData[0] & 0xFF) | ((tailData[1] & 0xFF) << 8));
            String RSSIStr = HexUtil.toHex(rssiBuffer, rssiBuffer.length);
            String PCStr = HexUtil.toHex(pcBuffer, pcBuffer.length);
            String EPCStr = HexUtil.toHex(epcBuffer, epcBuffer.length);

            String rssi = "N/A";
            float rssiDbm = (65535 - Integer.parseInt(RSSIStr, 16)) / 10.0f;
            if (rssiDbm < 200 && rssiDbm > 0) {// ok
                rssi = "-" + new DecimalFormat("##0.00").format(rssiDbm);
            }

            tagData.setPc(tailStr);
            tagData.setRssi(rssi);
            tagData.setTidHex(PCStr);
            tagData.setEpcHex(EPCStr);
            tagData.setAscii(HexUtil.toAscii(epcBuffer, epcBuffer.length));

            if (autoParse) {// swap data
                tagData.setTid(tagData.getUser());
                tagData.setUser(tagData.getTid());
                tagData.setEpc(null);
            }
            return tagData;
        } catch (Exception e) {
            Log.e("CW_ERR", "exception=" + e.toString() + "  data=" + HexUtil.toHex(receiveBuffer, ret));
            return null;
        }
    }

    @Override
    public synchronized boolean startInventoryDefault() {
        return startInventory2(0, 0, 6);
    }

    @Override
    public synchronized boolean setPower2(int dbm) {
        int ret = getDeviceApi().UHFSetPower((char) dbm);
        if (ret == 0) {
            return true;
        }
        Log.e(TAG, "setPower() err :" + ret);
        return false;
    }

    public synchronized boolean startInventory2(int antenna, int session, int inventoryFlag) {
        // A second start while running is refused, leaving the existing poll thread alone.
        if (isInventoryRunning()) {
            Log.e(TAG, "startInventoryTag() already start!");
            return false;
        }

        int ret = getDeviceApi().UHFInventory_EX_cnt((char) antenna, (char) session, (char) inventoryFlag);
        if (ret == 0) {
            // Set before the thread starts, since the thread's loop tests this flag first and
            // would otherwise end at once.
            setInventoryRunning(true);

            // Polling happens only if a tag listener is set at start time; without one the module
            // reads but nothing here collects tags.
            if (tagListener != null) {
                // stopInventory2 clears this field, so each new start creates a fresh thread. The
                // old thread exits on its next check, as it is no longer this field's thread.
                if (inventoryThread == null) {
                    inventoryThread = new InventoryThread();
                    inventoryThread.start();
                }

                if (handler == null) {
                    // Created once and reused; it needs the context stored by init2, whose main
                    // looper it runs on.
                    handler = new EventHandler(this.context);
                }
            }
            return true;
        }

        Log.e(TAG, "startInventory() err :" + ret);
        return false;
    }

    @Override
    public synchronized boolean stopInventory2() {
        // The running flag and the thread field are cleared whatever the module returns, so the
        // poll thread stops on its next check even when UHFStopGet fails.
        int ret = getDeviceApi().UHFStopGet();
        setInventoryRunning(false);
        if (inventoryThread != null) {
            inventoryThread = null;
        }
        if (ret == 0) {
            return true;
        }
        Log.e(TAG, "stopInventory() err :" + ret);
        return false;
    }

    @Override
    public synchronized boolean setFrequencyMode2(int mode) {

        // convert the mode value into the module's region code
        switch (mode) {
            // Values missing from this table are sent unchanged, and mode 4, for example, is sent
            // as code 2. getFrequencyMode2 holds the reverse table, so a new entry belongs in
            // both.
            case 1:
                mode = 1;
                break;
            case 2:
                mode = 0;
                break;
            case 4:
                mode = 2;
                break;
            case 8:
                mode = 4;
                break;
            case 22:
                mode = 5;
                break;
            case 50:
                mode = 6;
                break;
            case 51:
                mode = 8;
                break;
            case 52:
                mode = 9;
                break;
            case 128:
                mode = 7;
                break;
        }

        int ret = getDeviceApi().UHFSetFrequency_EX((char) mode);
        if (ret == 0) {
            return true;
        }
        Log.e(TAG, "setFrequencyMode() err :" + ret);
        return false;
    }

    @Override
    public synchronized int getPower2() {
        char[] ret = getDeviceApi().UHFGetPower();
        if (ret != null && ret[0] == 0) {
            // The power is the second char of the reply, returned as its numeric value; -1 signals
            // a failed read.
            return ret[1];
        }
        Log.e(TAG, "getPower() err :" + (ret == null ? "null" : (int) ret[0]));
        return -1;
    }

    @Override
    public synchronized int getFrequencyMode2() {
        int frequencyMode;
        char[] ret = getDeviceApi().UHFGetFrequency_Ex();
        if (ret != null && ret[0] == 0) {
            // convert the module's region code back into the mode value
            switch (ret[1]) {
                case 0:
                    frequencyMode = 2;
                    break;
                case 1:
                    frequencyMode = 1;
                    break;
                case 2:
                    frequencyMode = 4;
                    break;
                case 4:
                    frequencyMode = 8;
                    break;
                case 5:
                    frequencyMode = 22;
                    break;
                case 6:
                    frequencyMode = 50;
                    break;

                case 7:
                    frequencyMode = 128;
                    break;
                case 8:
                    frequencyMode = 51;
                    break;
                case 9:
                    frequencyMode = 52;
                    break;
                default:
                    // An unknown region code is returned as the raw code.
                    frequencyMode = ret[1];
                    break;
            }
            return frequencyMode;
        }

        Log.e(TAG, "getFrequencyMode() err :" + (ret == null ? "null" : (int) ret[0]));
        return -1;
    }

    @Override
    public synchronized String getHardwareType2() {
        // connected is set only by a successful initDevice.
        if (!isConnected()) {
            return null;
        }
        // 获取硬件版本类型
        char[] ret = getDeviceApi().UHFGetHardwareVersionType();
        String hwInfo = null;
        String hwType = null;
        if (ret == null || ret[0] != 0) {
            Log.e(TAG, "getHardwareType() err:" + (ret == null ? "null" : ret[0]));
            return hwInfo;
        }

        // ret[1] is the length of the text starting at ret[2], so index points at its last char; a
        // length of 4 gives index 5.
        int index = ret[1] + 1;

        // A last char above '9' is split off and appended as its distance from '0': for M10K, K is
        // 75 − 48 = 27, giving M1027. Otherwise the whole text is returned.
        if (ret[index] > '9') {
            hwType = new String(Arrays.copyOfRange(ret, 2, index));
            hwInfo = hwType + (ret[index] - '0');
        } else {
            hwType = new String(Arrays.copyOfRange(ret, 2, 2 + ret[1]));
            hwInfo = hwType;
        }

        return hwInfo;
    }

    @Override
    public synchronized String getHwType() {
        if (!isConnected()) {
            return null;
        }
        // 获取硬件版本类型
        char[] ret = getDeviceApi().UHFGetHwType();
        String hwInfo = null;
        String hwType = null;
        if (ret == null || ret[0] != 0) {
            Log.e(TAG, "getHardwareType() err:" + (ret == null ? "null" : ret[0]));
            return hwInfo;
        }

        // Same layout and parsing as getHardwareType2, applied to the UHFGetHwType reply.
        int index = ret[1] + 1;

        if (ret[index] > '9') {
            hwType = new String(Arrays.copyOfRange(ret, 2, index));
            hwInfo = hwType + (ret[index] - '0');
        } else {
            hwType = new String(Arrays.copyOfRange(ret, 2, 2 + ret[1]));
            hwInfo = hwType;
        }

        return hwInfo;
    }

    @Override
    public synchronized boolean setEpcUserMode() {
        int ret = getDeviceApi().UHFSetEPCUserMode((char) 0, 0, 0, 0);
        if (ret == 0) {
            return true;
        }
        Log.e(TAG, "setEPCUSERMode() err :" + ret);
        return false;
    }

    //endregion


    class InventoryThread extends Thread {
        /**
         * Each poll takes the reader lock. Only tags with a non-empty EPC are posted, as message
         * 2, then its RSSI, where it is a number, as message 0. Between polls that yield nothing
         * the thread sleeps 1 ms.
         */
        @Override
        public void run() {
            Log.d(TAG, "start InventoryThread!");
            // The loop ends at its next check when stopInventory2 clears the flag or when a newer
            // thread replaces this one.
            while (isInventoryRunning() && inventoryThread == this) {
                TagData tagData = getReceivedTag();
                if (tagData != null && !TextUtils.isEmpty(tagData.getEpc())) {
                    Message msg = handler.obtainMessage(2, tagData);
                    handler.sendMessage(msg);
                    if (!"N/A".equals(tagData.getRssi())) {
                        // RSSI text such as -60.00 becomes the Float -60.0, which the handler
                        // turns into level 45.
                        handler.obtainMessage(0, Float.valueOf(tagData.getRssi())).sendToTarget();
                    }
                } else {
                    try {
                        Thread.sleep(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            Log.d(TAG, "end InventoryThread!");
        }
    }

    private class EventHandler extends Handler {
        public EventHandler(Context context) {
            // Bound to the main looper, so every listener callback below runs on the main thread.
            super(context.getMainLooper());
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                // A fresh reading cancels any pending decay, reports the new level with true, and
                // restarts decay after one second without readings.
                handler.removeMessages(1);
                currentPower = powerToLevel((Float) msg.obj);
                if (powerListener != null) {
                    powerListener.onPowerChanged(currentPower, true);
                }
                handler.sendEmptyMessageDelayed(1, 1000);
            } else if (msg.what == 1) {
                // Decay lowers the level by 4 every 20 ms and reports it with false. From 45 the
                // listener sees 41, 37 and so on down to 1, then -3, after which no tick is
                // scheduled.
                currentPower = currentPower - 4;
                if (powerListener != null) {
                    powerListener.onPowerChanged(currentPower, false);
                }
                if (currentPower > 0) {
                    handler.sendEmptyMessageDelayed(1, 20);
                }
            } else if (msg.what == 2) {
                // Tags posted by the poll thread reach the tag listener here, on the main thread.
                if (tagListener != null) {
                    tagListener.onTag((TagData) msg.obj);
                }
            }
        }
    }
}
