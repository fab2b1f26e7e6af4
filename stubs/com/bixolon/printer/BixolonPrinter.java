/*
 * Stand-in for a device: the Bixolon printer SDK, which no registry serves. findBluetoothPrinters()
 * reports the default adapter's bonded devices (none: a null set), connect() reports CONNECTING then
 * CONNECTED through the handler, and each print call, while connected, writes what it prints to
 * standard output. The constants are numbered as ServicesPrinter.java numbers them.
 */
package com.bixolon.printer;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class BixolonPrinter {
    public static final int MESSAGE_STATE_CHANGE = 1;
    public static final int MESSAGE_READ = 2;
    public static final int MESSAGE_WRITE = 3;
    public static final int MESSAGE_DEVICE_NAME = 4;
    public static final int MESSAGE_TOAST = 5;
    public static final int MESSAGE_BLUETOOTH_DEVICE_SET = 7;
    public static final int MESSAGE_PRINT_COMPLETE = 8;
    public static final int MESSAGE_COMPLETE_PROCESS_BITMAP = 9;
    public static final int MESSAGE_USB_DEVICE_SET = 10;
    public static final int MESSAGE_NETWORK_DEVICE_SET = 12;

    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 1;
    public static final int STATE_CONNECTED = 2;

    public static final int PROCESS_SET_SINGLE_BYTE_FONT = 10;
    public static final int PROCESS_SET_DOUBLE_BYTE_FONT = 11;
    public static final int PROCESS_DEFINE_NV_IMAGE = 19;
    public static final int PROCESS_REMOVE_NV_IMAGE = 20;
    public static final int PROCESS_UPDATE_FIRMWARE = 21;

    public static final String DEVICE_NAME = "device_name";
    public static final String TOAST = "toast";

    private static boolean log;
    private final Handler handler;
    private int state = STATE_NONE;

    public BixolonPrinter(Context context, Handler handler, Looper looper) {
        this.handler = handler;
    }

    public static void printLog(boolean enabled) {
        log = enabled;
    }

    public void findBluetoothPrinters() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> bonded = adapter == null ? null : adapter.getBondedDevices();
        handler.obtainMessage(MESSAGE_BLUETOOTH_DEVICE_SET, bonded == null || bonded.isEmpty() ? null : bonded).sendToTarget();
    }

    /**
     * The address is ignored here, and CONNECTING and CONNECTED are sent one right after the
     * other. The SDK instead connects to the Bluetooth printer with that address and reports
     * CONNECTED only once that link is open.
     */
    public void connect(String address) {
        setState(STATE_CONNECTING);
        setState(STATE_CONNECTED);
    }

    public void disconnect() {
        if (state != STATE_NONE) setState(STATE_NONE);
    }

    private void setState(int newState) {
        state = newState;
        if (log) System.out.println("[Bixolon] state " + newState);
        handler.obtainMessage(MESSAGE_STATE_CHANGE, newState, -1).sendToTarget();
    }

    public void setSingleByteFont(int codePage) {
    }

    public void printText(String text, int alignment, int attribute, int size, boolean getResponse) {
        print(text);
    }

    public void printBitmap(Bitmap bitmap, int alignment, int width, int level, boolean getResponse) {
        print("[image " + bitmap.getWidth() + "x" + bitmap.getHeight() + "]");
    }

    public void lineFeed(int lines, boolean getResponse) {
    }

    public void cutPaper(boolean getResponse) {
        print("[cut]");
    }

    public void kickOutDrawer(int connector) {
    }

    private void print(String text) {
        if (state == STATE_CONNECTED) System.out.println("[Bixolon] " + text);
    }
}
