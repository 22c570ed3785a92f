/*
 * Stand-in for the UHF module's device API: the module is a device, which can't be had here. It
 * answers each command with a status, keeps the output power and region it is given, and holds a
 * field of tags that a caller fills, encoded in the frames that UhfReader parses.
 */
package com.rscja.team.mtk.deviceapi;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceAPI {
    private static final DeviceAPI INSTANCE = new DeviceAPI();

    /** Each tag as: epc/pc length, pc(2), epc, data length(2), epc and user data, rssi(2). */
    private final List<char[]> tags = new ArrayList<>();
    /** The tags that the running continuous inventory has yet to report. */
    private final ArrayDeque<char[]> unreported = new ArrayDeque<>();
    private boolean answering = true;
    private String hardwareVersion = "UHF01";
    private int power = 30;
    private int region = 1;

    public static DeviceAPI a() {
        return INSTANCE;
    }

    /** Puts a tag in the field; rssiDbm is negative, as -45.5. */
    public synchronized void addTag(String epcHex, String userHex, float rssiDbm) {
        String dataHex = epcHex + userHex;
        int pc = (epcHex.length() / 4) << 11;
        int rssi = 65535 - Math.round(-rssiDbm * 10);
        tags.add(fromHex(String.format("%02X%04X%s%04X%s%04X",
                epcHex.length() / 2 + 2, pc, epcHex, dataHex.length() / 2, dataHex, rssi)));
    }

    public synchronized void clearTags() {
        tags.clear();
        unreported.clear();
    }

    /** false makes it answer like a module that is not there. */
    public synchronized void setAnswering(boolean answering) {
        this.answering = answering;
    }

    public synchronized void setHardwareVersion(String hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    public synchronized int UHFInit(int mode) {
        return status();
    }

    public synchronized int UHFOpenAndConnect(String uart) {
        return status();
    }

    public synchronized int UHFSetPower(char dbm) {
        if (!answering || dbm < 1 || dbm > 30) {
            return -1;
        }
        power = dbm;
        return 0;
    }

    public synchronized char[] UHFGetPower() {
        return answer(power);
    }

    public synchronized int UHFSetFrequency_EX(char region) {
        if (answering) {
            this.region = region;
        }
        return status();
    }

    public synchronized char[] UHFGetFrequency_Ex() {
        return answer(region);
    }

    public synchronized char[] UHFGetHardwareVersionType() {
        return versionAnswer();
    }

    public synchronized char[] UHFGetHwType() {
        return versionAnswer();
    }

    public synchronized int UHFSetEPCUserMode(char mode, int epcAddress, int userAddress, int userLength) {
        return status();
    }

    /** status, length(2), then the first tag with one trailing byte. */
    public synchronized char[] UHFInventorySingleEPCTIDUSER() {
        if (!answering || tags.isEmpty()) {
            return new char[]{1};
        }
        char[] tag = tags.get(0);
        int length = tag.length + 1;
        char[] frame = new char[3 + length];
        frame[1] = (char) (length >> 8);
        frame[2] = (char) (length & 0xFF);
        System.arraycopy(tag, 0, frame, 3, tag.length);
        return frame;
    }

    public synchronized int UHFInventory_EX_cnt(char antenna, char session, char flag) {
        if (answering) {
            unreported.clear();
            unreported.addAll(tags);
        }
        return status();
    }

    /** The next unreported tag with two trailing bytes, and its length; 0 when there is none. */
    public synchronized int UHFGetReceived_EX2(char[] buffer) {
        if (!answering || unreported.isEmpty()) {
            return 0;
        }
        char[] tag = unreported.poll();
        System.arraycopy(tag, 0, buffer, 0, tag.length);
        Arrays.fill(buffer, tag.length, tag.length + 2, (char) 0);
        return tag.length + 2;
    }

    public synchronized int UHFStopGet() {
        unreported.clear();
        return status();
    }

    private int status() {
        return answering ? 0 : -1;
    }

    private char[] answer(int value) {
        return answering ? new char[]{0, (char) value} : new char[]{1};
    }

    /** status, text length, then the text. */
    private char[] versionAnswer() {
        return answering ? ("\0" + (char) hardwareVersion.length() + hardwareVersion).toCharArray()
                : new char[]{1};
    }

    private static char[] fromHex(String hex) {
        char[] data = new char[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (char) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }
}
