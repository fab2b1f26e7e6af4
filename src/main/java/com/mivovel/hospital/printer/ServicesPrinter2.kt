/*
 * Runs as an IntentService that holds one shared Bixolon printer wrapper and the Handler that
 * receives the printer library's callback messages. Constructing the service installs a new
 * Handler, disconnects any existing wrapper and clears the global connection flag. The first
 * handled intent then wraps that Handler in a BixolonPrinterApi2. Both objects live in the
 * companion, so later service instances and outside callers reach the same ones through
 * getBixolonPrinterApi. The Handler turns connection-state messages into the GlobalVar flag plus a
 * local "STATUS_PRINT" broadcast. It reconnects to the first stored address after a lost or failed
 * connection, and it gathers paired addresses, connecting when exactly one is known.
 */
package com.mivovel.hospital.printer

import android.app.IntentService
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.util.Log
import android.widget.Toast
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.bixolon.printer.BixolonPrinter
import com.pridatia.helper.GlobalVar
import timber.log.Timber

class ServicesPrinter2 : IntentService(ServicesPrinter2::class.java.name) {

    private val TAG = "ServicesPrinter"

    companion object {

        /**
         * Shared across service instances. Only onHandleIntent assigns it and nothing here clears
         * it, so once built it is reused for the life of the process.
         */
        private var bixolonPrinterApi: BixolonPrinterApi2? = null
        /**
         * The Handler given to every wrapper; each new service instance replaces it in init.
         */
        private var mHandler: Handler? = null

        /**
         * Returns the cached wrapper when there is one. Otherwise, if a Handler exists, it builds
         * a new BixolonPrinterApi2 that is not stored, so each such call returns a separate object
         * and changes to it are not kept. Returns null when neither exists.
         */
        fun getBixolonPrinterApi(context: Context): BixolonPrinterApi2? {
            return when {
                bixolonPrinterApi != null -> {
                    bixolonPrinterApi!!
                }
                mHandler != null -> {
                    BixolonPrinterApi2(mHandler!!, context)
                }
                else -> null
            }

        }

    }

    /**
     * Runs at construction, before onHandleIntent. It resets the handler, disconnects a previously
     * built wrapper and marks the printer disconnected in GlobalVar before installing the new
     * Handler.
     */
    init {
        try {
            mHandler = null
            if (bixolonPrinterApi != null) {
                bixolonPrinterApi!!.disconnect();
            }
            if (mHandler == null) {
                GlobalVar.isConnectPrinter = false;

                // A Handler built with only a callback binds to the looper of the thread that
                // constructs the service.
                mHandler = Handler(object : Handler.Callback {
                    override fun handleMessage(msg: Message): Boolean {

                        when (msg.what) {

                            // Bluetooth
                            BixolonPrinter.MESSAGE_STATE_CHANGE -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_STATE_CHANGE")

                                // STATE_CONNECTED marks the printer connected and reports ready.
                                // CONNECTING and NONE both mark it disconnected and report
                                // loading.
                                when (msg.arg1) {
                                    BixolonPrinter.STATE_CONNECTED -> {
                                        Log.i("Handler", "BixolonPrinter.STATE_CONNECTED")
                                        updateStatusPrinter(true)
                                        // Among the statuses passed here, setStatusPrinter acts
                                        // only on STASUS_PRINTERREADY, so the STASUS_LOADING calls
                                        // below match none of its branches.
                                        setStatusPrinter(BixolonPrinterApi2.STASUS_PRINTERREADY)
                                    }
                                    BixolonPrinter.STATE_CONNECTING -> {
                                        Log.i("Handler", "BixolonPrinter.STATE_CONNECTING")
                                        updateStatusPrinter(false)
                                        setStatusPrinter(BixolonPrinterApi2.STASUS_LOADING)
                                    }
                                    BixolonPrinter.STATE_NONE -> {
                                        Log.i("Handler", "BixolonPrinter.STATE_NONE")
                                        updateStatusPrinter(false)
                                        setStatusPrinter(BixolonPrinterApi2.STASUS_LOADING)
                                    }
                                }
                            }
                            // Process
                            BixolonPrinter.MESSAGE_WRITE -> {
                                when (msg.arg1) {
                                    BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT -> {
                                        Log.i("Handler", "BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT")
                                    }
                                    BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT -> {
                                        Log.i("Handler", "BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT")
                                    }
                                    BixolonPrinter.PROCESS_DEFINE_NV_IMAGE -> {
                                        Log.i("Handler", "BixolonPrinter.PROCESS_DEFINE_NV_IMAGE")
                                    }
                                    BixolonPrinter.PROCESS_REMOVE_NV_IMAGE -> {
                                        Log.i("Handler", "BixolonPrinter.PROCESS_REMOVE_NV_IMAGE")
                                    }
                                    BixolonPrinter.PROCESS_UPDATE_FIRMWARE -> {
                                        Log.i("Handler", "BixolonPrinter.PROCESS_UPDATE_FIRMWARE")
                                    }
                                }
                            }
                            BixolonPrinter.MESSAGE_READ -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_READ")
                            }
                            BixolonPrinter.MESSAGE_DEVICE_NAME -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_DEVICE_NAME - " + msg.data.getString(BixolonPrinter.DEVICE_NAME)!!)
                            }
                            BixolonPrinter.MESSAGE_TOAST -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_TOAST - " + msg.data.getString(BixolonPrinter.TOAST)!!)
                                // Toast texts are compared after trimming and upper-casing both
                                // sides, so " device connection was lost" matches the second
                                // branch. A request to enable Bluetooth starts Bluetooth, while a
                                // lost or failed connection sets loading and reconnects.
                                if (msg.data.getString(BixolonPrinter.TOAST)!!.trim().toUpperCase() == "Requested that Bluetooth be enabled".trim().toUpperCase()) {
                                    Log.d("MESSAGE_TOAST", "handleMessage() returned: in")
                                    BluetoothUtil.startBluetooth()
                                } else if (msg.data.getString(BixolonPrinter.TOAST)!!.trim().toUpperCase() == "Device connection was lost".trim().toUpperCase()) {
                                    setStatusPrinter(BixolonPrinterApi2.STASUS_LOADING)
                                    // Reconnects to the first address in pairedPrinters. Each
                                    // getBixolonPrinterApi call is a separate lookup, which
                                    // returns a new object whenever no wrapper is cached.
                                    getBixolonPrinterApi(applicationContext)?.getBixolonPrinterApi()?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                } else if (msg.data.getString(BixolonPrinter.TOAST)!!.trim().toUpperCase() == "Unable to connect device".trim().toUpperCase()) {
                                    setStatusPrinter(BixolonPrinterApi2.STASUS_LOADING)
                                    getBixolonPrinterApi(applicationContext)?.getBixolonPrinterApi()?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                }
                            }
                            BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET -> {
                                // These messages are ignored while GlobalVar already reports a
                                // connection. A null obj means no paired devices were reported.
                                if (!GlobalVar.isConnectPrinter) {
                                    Log.i("Handler", "BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET")
                                    if (msg.obj == null) {
                                        Log.e("Handler", "BixolonPrinterApi.STASUS_THEREARENTPAIREDPRINTERS")
                                        updateStatusPrinter(false)
                                        setStatusPrinter(BixolonPrinterApi2.STASUS_THEREARENTPAIREDPRINTERS)
                                    } else {
                                        if (!getBixolonPrinterApi(applicationContext)!!.isConnectedPrinter){
                                            Log.e("Handler", "else")
                                            // msg.obj is cast to a set of BluetoothDevice. Each
                                            // address is added only if absent, so a repeated
                                            // message does not duplicate entries.
                                            for (device in msg.obj as Set<BluetoothDevice>) {
                                                if (getBixolonPrinterApi(applicationContext) != null) {
                                                    if (!getBixolonPrinterApi(applicationContext)?.pairedPrinters!!.contains(device.address)) {
                                                        getBixolonPrinterApi(applicationContext)?.pairedPrinters?.add(device.address)
                                                        Log.e("Handler", "else2")
                                                    }
                                                    // Connects only while exactly one address is stored.
                                                    // With two new devices and an empty list, the first
                                                    // pass (size 1) connects to the first address and
                                                    // the second pass (size 2) does nothing.
                                                    if (getBixolonPrinterApi(applicationContext)!!.pairedPrinters.size == 1) {
                                                        getBixolonPrinterApi(applicationContext)?.getBixolonPrinterApi()?.connect(getBixolonPrinterApi(applicationContext)?.pairedPrinters?.get(0))
                                                        Log.e("Handler", "else3")
                                                    }
                                                }
                                            }
                                        }

                                    }
                                }
                            }


                            BixolonPrinter.MESSAGE_PRINT_COMPLETE -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_PRINT_COMPLETE")
                            }
                            BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP")
                            }

                            // Page mode
                            BixolonPrinterApi2.MESSAGE_START_WORK -> {
                                Log.i("Handler", "MESSAGE_START_WORK")
                            }
                            BixolonPrinterApi2.MESSAGE_END_WORK -> {
                                Log.i("Handler", "MESSAGE_END_WORK")
                            }

                            // USB
                            BixolonPrinter.MESSAGE_USB_DEVICE_SET -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_USB_DEVICE_SET")
                            }

                            // Network
                            BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET -> {
                                Log.i("Handler", "BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET")
                                // When a network device-set message carries no device, a short
                                // toast is shown.
                                if (msg.obj == null) {
                                    Toast.makeText(applicationContext, "No connectable device", Toast.LENGTH_SHORT).show()
                                }
                            }
                            else -> {
                                // Codes with no branch are logged with their numeric what value.
                                Log.i("Handler", "BixolonPrinter. " + msg.what)

                            }
                        }
                        // Returning false lets the Handler continue to its own handleMessage after
                        // this callback.
                        return false
                    }

                })


            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the shared wrapper on the first intent once the Handler exists. Later intents find
     * the wrapper cached and do nothing, and the intent itself is never read.
     */
    override fun onHandleIntent(intent: Intent?) {
        if (bixolonPrinterApi == null) {
            bixolonPrinterApi = if (mHandler != null) {
                BixolonPrinterApi2(mHandler!!, applicationContext)
            } else {
                null
            }

        }
    }

    /**
     * Only STASUS_PRINTERREADY has an effect: it takes the underlying printer from the wrapper and
     * stores it back when non-null. Other statuses do nothing, and a call before the wrapper
     * exists only logs an error.
     */
    fun setStatusPrinter(statusPrinter: Int) {
        if (bixolonPrinterApi == null) {
            Log.e(TAG, "NOT CONNECT")
        } else {


            when (statusPrinter) {
                BixolonPrinterApi2.STASUS_PRINTERREADY -> {

                    val printer = bixolonPrinterApi!!.getBixolonPrinterApi()
                    if (printer != null) {
                        bixolonPrinterApi!!.setBixolonPrinterApi(printer)
                    }
                }
            }
        }
    }

    /**
     * Records the connection state on the wrapper and in GlobalVar, then sends the local
     * "STATUS_PRINT" broadcast. It is skipped entirely when getBixolonPrinterApi returns null.
     * When no wrapper is cached, the flag is set on a new, unstored object while GlobalVar still
     * changes.
     */
    private fun updateStatusPrinter(isConnect: Boolean) {
        if (getBixolonPrinterApi(applicationContext) != null) {
            getBixolonPrinterApi(applicationContext)!!.isConnectedPrinter = isConnect
            GlobalVar.isConnectPrinter = isConnect
            // The intent carries no extras, so receivers have to read the state from
            // GlobalVar.isConnectPrinter.
            var intent = Intent("STATUS_PRINT")
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
            LocalBroadcastManager.getInstance(applicationContext).sendBroadcast(intent)
            Timber.d("Handler : $isConnect")

        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }
}
