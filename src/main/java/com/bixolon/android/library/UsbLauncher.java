/*
 * Drives one USB printer, picked by product id, through the Android USB host API: `connect` opens
 * the first matching device with a bidirectional printer interface, then starts this object as a
 * reader thread and sends the enable command. `setUsbInterface` holds the shared connection,
 * interface and endpoints, and `setDevice` fills in the endpoints. `sendCommand` writes to the
 * bulk OUT endpoint in chunks, while `run` keeps reading the bulk IN endpoint and passes new
 * status packets to `BxlService`. `disconnect` must send its disable command before it releases
 * the connection, and the broadcast receiver repeats the connect or teardown steps when a device
 * is attached or detached.
 */
package com.bixolon.android.library;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.hardware.usb.UsbRequest;
import android.os.Handler;

import java.nio.ByteBuffer;

public class UsbLauncher implements Runnable {

    private static final String TAG = "BXLSERVICE";
    // 1回のバルク転送の最大長は16384バイトです。
    static final int MAX_TRANSFER_LENGTH = 16384;
    /**
     * `connect` and the attach handler send `ENABLE_LSB` after they open the device, and
     * `disconnect` sends `DISABLE_LSB` before it closes the device.
     */
    private final byte[] ENABLE_LSB = { 0x1D, 'a', 15 };
    private final byte[] DISABLE_LSB = { 0x1D, 'a', 0x00 };

    private UsbManager mUsbManager;
    private Activity mActivity;
    private Thread mThread;
    private Handler mHandler;
    /**
     * The caller supplies this array, and `run` wraps it for every IN read, so its length sets the
     * largest packet that is read.
     */
    private byte[] mBuffer;
    private int mProductId;
    /**
     * Milliseconds `run` sleeps after each handled packet; it stays 0 until `setResponseWaitTime`
     * is called.
     */
    private int mResponseWaitTime;
    private UsbDeviceConnection mConnection;
    // インターフェースオブジェクトは、通信を行うために使用されます。
    private UsbInterface mInterface;
    private UsbEndpoint mEndpointIn, mEndpointOut;
    private UsbDevice mDevice;

    private static final int STATE_DONE    = 0;
    private static final int STATE_RUNNING = 1;
    /**
     * `run` sets RUNNING before it loops, and `disconnect` sets DONE, so the loop stops at its
     * next check.
     */
    private int mState;


    public UsbLauncher(UsbManager manager, Activity activity, Handler handler, byte[] buffer, int pid) {
        mUsbManager = manager;
        mActivity = activity;
        mHandler = handler;
        mBuffer = buffer;
        mProductId = pid;
    }


    // 通信先指定
    public boolean connect() {
        UsbInterface intf;
        boolean result = false;
        // Tries each device with the wanted product id and stops at the first one whose printer
        // interface opens and claims. If `findUsbInterface` returns null, `setUsbInterface`
        // returns false and the next device is tried.
        for (UsbDevice device : mUsbManager.getDeviceList().values()) {

            if (device.getProductId() != mProductId)
                continue;

            intf = findUsbInterface(device);

            // プリンター通信設定を行う
            if (setUsbInterface(device, intf)) {

                result = true;
                break;
            }
        }

        // The reader thread and the enable command only follow a successful claim; without one,
        // `sendCommand` would send nothing because `mConnection` is null.
        if (result) {
            mThread = new Thread(this);
            mThread.start();
            // LSB機能有効化コマンド送信
            sendCommand(ENABLE_LSB);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
        filter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);

        return result;
    }

    public void disconnect() {
        // LSB機能無効化コマンド送信
        sendCommand(DISABLE_LSB);
        setUsbInterface(null, null);
        mState = STATE_DONE;
        mThread = null;
    }

    // プリンター通信設定
    private boolean setUsbInterface(UsbDevice device, UsbInterface intf) {
        // Any existing connection is always released first, so calling this with nulls only tears
        // down. On success the fields are set before `setDevice`, which throws if the interface
        // lacks a bulk IN/OUT pair.
        boolean result = false;
        // 既存の接続を解放
        if (mConnection != null) {
            if (mInterface != null) {
                mConnection.releaseInterface(mInterface);
                mInterface = null;
            }
            mConnection.close();
            mDevice = null;
            mConnection = null;
        }
        // デバイスとインターフェースの接続生成処理
        if (device != null && intf != null) {
            // デバイス接続オブジェクト生成
            UsbDeviceConnection connection = mUsbManager.openDevice(device);
            if (connection != null) {
                TextLog.log.o(TAG, "open succeeded");
                // UsbInterfaceのclaimInterfaceメソッドで接続
                if (connection.claimInterface(intf, true)) {
                    TextLog.log.o(TAG, "claim interface succeeded");
                    // デバイス・インターフェース・コネクション設定
                    mDevice = device;
                    mConnection = connection;
                    mInterface = intf;

                    setDevice(mDevice);
                    TextLog.log.o(TAG, "call start");

                    result = true;
                }
                else {
                    TextLog.log.o(TAG, "claim interface failed");
                    connection.close();
                }
            }
            else {
                TextLog.log.o(TAG, "open failed");
            }
        }

        return result;
    }

    // プリンター検索
    private static UsbInterface findUsbInterface(UsbDevice device) {

        TextLog.log.o(TAG, "findUsbInterface " + device);
        int count = device.getInterfaceCount();
        UsbInterface result = null;

        for (int i = 0; i < count; i++) {

            UsbInterface intf = device.getInterface(i);
            TextLog.log.o("intf.getInterfaceClass(): " + intf.getInterfaceClass()
                + "\nintf.getInterfaceSubclass(): " + intf.getInterfaceSubclass()
                + "\nintf.getInterfaceProtocol(): " + intf.getInterfaceProtocol());

            // UsbInterface検出
            if (intf.getInterfaceClass() == UsbConstants.USB_CLASS_PRINTER &&
                intf.getInterfaceSubclass() == 1 /* Printer */ &&
                intf.getInterfaceProtocol() == 2 /* Bidirectional */) {
                    result = intf;
                    break;
            }
        }

        return result;
    }

    // エンドポイント設定
    private void setDevice(UsbDevice device) {
        TextLog.log.o(TAG, "setDevice " + device);
        UsbEndpoint epOut = null;
        UsbEndpoint epIn = null;
        // Bulk転送の入力エンドポイントと出力エンドポイントを見つける
        for (int i = 0; i < mInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = mInterface.getEndpoint(i);
            if (ep.getType() == UsbConstants.USB_ENDPOINT_XFER_BULK) {
                // 入出力エンドポイントの選択
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    epOut = ep;
                }
                else {
                    epIn = ep;
                }
            }
        }

        if (epOut == null || epIn == null ) {
            throw new IllegalArgumentException("not all endpoints found");
        }

        mEndpointOut = epOut;
        mEndpointIn = epIn;
    }

    // コマンド送信
    public int sendCommand(byte[] command) {
        int result = 0;
        try {
            int total;
            int start, length;

            TextLog.log.o("sendCommand(" + command.length + ")");
            synchronized (this) {
                total = 0;
                start = 0;
                length = 0;

                if (mConnection != null) {
                    while (length >= 0 && total < command.length) {
                        // Chunks are capped at 16384 bytes; for example, 40000 bytes go as 16384,
                        // 16384 and then 7232.
                        length = command.length - total;
                        if (length >= MAX_TRANSFER_LENGTH)
                            length = MAX_TRANSFER_LENGTH;

                        byte[] buff = new byte[length];
                        for (int i = 0; i < buff.length; i++) {
                            // `start` stays 0, so this copies from offset `total`; after a short
                            // write the next chunk resends from the first unaccepted byte.
                            buff[i] = command[start + total + i];
                        }

                        // ここでコマンドデータの出力エンドポイントにデータを送信
                        TextLog.log.o("BXLSERVICE", "start bulkTransfer");
                        length = mConnection.bulkTransfer(mEndpointOut, buff, buff.length, 0);

                        if (length >= 0)
                            total += length;
                        result = total;
                        TextLog.log.o(TAG, "bulkTransfer(mEndpointOut): " + length +
                                           "(total: " + total + ")");
                    }
                }
            }
        }
        catch (Exception e) {
            TextLog.log.o(TAG, e.toString());
            result = 0;
        }

         return result;
    }

    private String toHexString(byte[] bytearr) {
        if (bytearr != null) {
            StringBuffer sb = new StringBuffer();
            for (int i=0; i<bytearr.length; i++) {
                // `Integer.toHexString` sign-extends a byte, so (byte)0x80 prints as "ffffff80",
                // while 0x0f prints as "f".
                sb.append(Integer.toHexString(bytearr[i]));
                if (i < bytearr.length-1) sb.append(" ");
            }
            return sb.toString();
        }
        else {
            return null;
        }
    }

    // 応答待ち間隔設定
    void setResponseWaitTime(int responseWaitTime) {
        mResponseWaitTime = responseWaitTime;
    }


    /**
     * The last status forwarded to `BxlService`. Bytes 1 and 2 start at 0, so a first status whose
     * first three bytes equal this initial array is treated as a repeat and not forwarded.
     */
    byte[] storebuffer;

    {
        storebuffer = new byte[4];
        storebuffer[0] = 0x14;
        storebuffer[3] = 15;
    }

    /**
     * プリンターからの応答を待つスレッド
     */
    public void run() {
        final UsbRequest request;
        ByteBuffer buffer = ByteBuffer.wrap(mBuffer);
        request = new UsbRequest();
        // The request is bound to the connection and IN endpoint that exist when the thread
        // starts, so `run` must start only after `setUsbInterface` succeeds.
        request.initialize(mConnection, mEndpointIn);

        mState = STATE_RUNNING;

        while(mState == STATE_RUNNING) {
            // Each pass asks for a read of up to the full capacity of `mBuffer`.
            request.queue(buffer, buffer.capacity());

            // The loop ends when the connection is gone or `requestWait` returns anything other
            // than this request, for example after the connection is closed.
            if (mConnection != null && mConnection.requestWait() == request) {

                TextLog.log.o(TAG, "got status " + toHexString(buffer.array()));
                TextLog.log.o(TAG, "test storebuffer " + toHexString(storebuffer));
                TextLog.log.o(TAG, "length" + storebuffer.length);

                // A packet counts as a status when bit 0x10 of byte 0 is set and byte 3 is 0x0f.
                // It is forwarded only when bytes 0 to 2 differ from `storebuffer`.
                if ((buffer.get(0) & 0x10) == 0x10 && buffer.get(3) == 0x0f) {

                    if (!(storebuffer[0] == buffer.get(0)
                            && storebuffer[1] == buffer.get(1)
                            && storebuffer[2] == buffer.get(2))) {

                        storebuffer[0] = buffer.get(0);
                        storebuffer[1] = buffer.get(1);
                        storebuffer[2] = buffer.get(2);
                        storebuffer[3] = buffer.get(3);
                        BxlService.transmitLastStatusBack(storebuffer, mHandler, mActivity);
                        buffer.clear();
                    } else {
                        // A repeated status skips both sleeps and the zeroing below, so the next
                        // read is queued at once over the same buffer.
                        continue;
                    }
                } else {
                    // Any packet that is not a status only raises the shared flag in `BxlService`.
                    BxlService.recievedState = true;
                }

                TextLog.log.o(TAG, "mResponseWaitTime: " + mResponseWaitTime);
                try {
                    Thread.sleep(mResponseWaitTime);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                TextLog.log.o(TAG, "UsbLauncher: clear buffer");
                // The buffer is zeroed so that bytes from a longer earlier packet cannot satisfy
                // the byte 0 and byte 3 status check on a shorter later one.
                for (int i = 0; i < buffer.capacity(); i++) {
                    buffer.put(i, (byte) 0);
                }
            } else {
                TextLog.log.o(TAG, "requestWait failed, exiting");
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                TextLog.log.o(TAG, e.toString());
            }
        }
        request.close();
    }

    // ブロードキャストレシーバー
    BroadcastReceiver mUsbReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            UsbDevice device;
            String action = intent.getAction();

            // USBが接続された場合
            if (UsbManager.ACTION_USB_DEVICE_ATTACHED.equals(action)) {
                TextLog.log.o(TAG, "ACTION_USB_DEVICE_ATTACHED");
                device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                if (device.getProductId() == mProductId) {
                    UsbInterface intf = findUsbInterface(device);
                    if (intf != null) {
                        TextLog.log.o(TAG, "Found USB interface " + intf);
                        if (setUsbInterface(device, intf)) {
                            mThread = new Thread(UsbLauncher.this);
                            mThread.start();
                            // LSB機能有効化コマンド送信
                            sendCommand(ENABLE_LSB);
                        }
                    }
                }
            }
            // USBの接続が切断された場合
            else if (UsbManager.ACTION_USB_DEVICE_DETACHED.equals(action)) {
                TextLog.log.o(TAG, "ACTION_USB_DEVICE_DETACHED");
                device = (UsbDevice)intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
                String DeviceName = device.getDeviceName();
                if (mDevice != null && mDevice.equals(DeviceName)) {
                    TextLog.log.o(TAG, "USB interface removed");
                    setUsbInterface(null, null);
                }
            }
        }
    };
}
