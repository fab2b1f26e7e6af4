/*
 * Keeps one shared printer API object and a static Handler that turns the printer's status
 * messages into app state. The constructor builds the Handler, and the first intent handled
 * creates the API object with that Handler, so messages can only arrive after construction.
 * Connection-state messages update a connected flag on the API object and in GlobalVar, then send
 * a local "STATUS_PRINT" broadcast. Paired-device messages collect printer addresses, and lost or
 * failed connections reconnect to the first stored address.
 */
package com.mivovel.hospital.printer;

import android.app.IntentService;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.widget.Toast;

import com.pridatia.helper.GlobalVar;

import java.util.Set;

public class ServicesPrinter extends IntentService {
  /**
   * Static so that the Handler made in the constructor is the one passed to every
   * BixolonPrinterApi created in onHandleIntent or getBixolonPrinterApi.
   */
  private static Handler     mHandler;
  /**
   * Shared by all instances: it is created on the first handled intent and reused after that.
   */
  private static BixolonPrinterApi bixolonPrinterApi ;
    private String TAG = "ServicesPrinter";


  public ServicesPrinter() {
    super(ServicesPrinter.class.getName());
    try {
      mHandler = null;
      // Any API object left from an earlier instance is disconnected before the Handler is
      // replaced.
      if (bixolonPrinterApi != null) {
        bixolonPrinterApi.disconnect();
      }
      if (mHandler == null) {
        mHandler = new Handler(new Handler.Callback() {
          @Override
          public boolean handleMessage(Message msg) {
            switch (msg.what) {

              case 1: // message: state change
                Log.i("Handler", "BixolonPrinter.MESSAGE_STATE_CHANGE");
                // Only arg1 2 marks the printer as connected and passes 1200; arg1 0 and 1 both
                // mark it disconnected and pass 1000.
                switch (msg.arg1) {
                  case 0: // state: none
                    Log.i("Handler", "BixolonPrinter.STATE_NONE");
                    updateStatusPrinter(false);
                    setStatusPrinter(1000);
                    break;
                  case 1: // state: connecting
                    Log.i("Handler", "BixolonPrinter.STATE_CONNECTING");
                    updateStatusPrinter(false);
                    setStatusPrinter(1000);
                    break;
                  case 2: // state: connected
                    Log.i("Handler", "BixolonPrinter.STATE_CONNECTED");
                    updateStatusPrinter(true);
                    setStatusPrinter(1200);
                    break;
                }
                break;

              case 2: // message: read
                Log.i("Handler", "BixolonPrinter.MESSAGE_READ");
                break;

              case 8: // message: print complete
                Log.i("Handler", "BixolonPrinter.MESSAGE_PRINT_COMPLETE");

                break;

              case 4: // message: device name
                Log.i("Handler", "BixolonPrinter.MESSAGE_DEVICE_NAME" + " - " + msg.getData().getString("device_name"));
                break;

              case 5: // message: toast
                Log.i("Handler", "BixolonPrinter.MESSAGE_TOAST" + " - " + msg.getData().getString("toast"));

                // The toast text is the only signal used here, so a reconnect happens only when
                // the text matches one of these strings exactly.
                if (msg.getData().getString("toast").equals("Requested that Bluetooth be enabled")) {
                  Log.d("MESSAGE_TOAST", "handleMessage() returned: in");

                  BluetoothUtil.startBluetooth();

                }
                else if (msg.getData().getString("toast").equals("Device connection was lost")){
                  setStatusPrinter(1000);
                  // Reconnects to the address at index 0 of the paired list, which is the first
                  // address added in case 7.
                  getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getBixolonPrinterApi().connect(getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().get(0));
                }
                else if (msg.getData().getString("toast").equals("Unable to connect device")){
                  setStatusPrinter(1000);
                  getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getBixolonPrinterApi().connect(getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().get(0));
                }

                break;

              case 7: // message: bluetooth device set
                Log.i("Handler", "BixolonPrinter.MESSAGE_BLUETOOTH_DEVICE_SET");
                // A null object means there are no paired printers, so the status is set to
                // disconnected and 1100 is passed.
                if (msg.obj == null) {
                  Log.e("Handler", "BixolonPrinterApi.STASUS_THEREARENTPAIREDPRINTERS");
                  updateStatusPrinter(false);
                  setStatusPrinter(1100);
                } else {
                  Log.e("Handler", "else");
                  Set<BluetoothDevice> pairedDevices = (Set<BluetoothDevice>) msg.obj;
                  // Example with an empty list and devices A then B: A is added and the size
                  // becomes 1, so A is connected; B is added and the size becomes 2, so no second
                  // connect is made.
                  for (BluetoothDevice device : pairedDevices) {
                    if (getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()) != null) {
                      if (!getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().contains(device.getAddress())) {
                        getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().add(device.getAddress());
                        Log.e("Handler", "else2");
                      }
                      // If the list already holds its single address, each device that adds
                      // nothing keeps the size at 1, so connect is called again.
                      if (getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().size() == 1) {
                        getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getBixolonPrinterApi().connect(getBixolonPrinterApi(ServicesPrinter.this.getApplicationContext()).getPairedPrinters().get(0));
                        Log.e("Handler", "else3");
                      }
                    }
                  }
                }
                break;

              case 10: // message: USB device set
                Log.i("Handler", "BixolonPrinter.MESSAGE_USB_DEVICE_SET");
                Object usbDevice = msg.obj;
                break;

              case 12: // message: network device set
                Log.i("Handler", "BixolonPrinter.MESSAGE_NETWORK_DEVICE_SET");

                // Reports by toast when the network search gives no device object.
                if (msg.obj == null) {
                  Toast.makeText(ServicesPrinter.this.getApplicationContext(), "No connectable device", Toast.LENGTH_SHORT).show();
                }
                break;


              case 2147483644: // message: end work
                Log.i("Handler", "MESSAGE_END_WORK");
                break;
              case 2147483645: // message: start work
                Log.i("Handler", "MESSAGE_START_WORK");
                break;

              case 9: // message: complete process bitmap
                Log.i("Handler", "BixolonPrinter.MESSAGE_COMPLETE_PROCESS_BITMAP");
                break;

                  case 3: // message: process status
	                  // Process-status messages are only logged, keyed by arg1.
	                  switch (msg.arg1) {
                          case 10:
                              Log.i("Handler", "BixolonPrinter.PROCESS_SET_SINGLE_BYTE_FONT");
                              break;
                          case 11:
                              Log.i("Handler", "BixolonPrinter.PROCESS_SET_DOUBLE_BYTE_FONT");
                              break;
                          case 19:
                              Log.i("Handler", "BixolonPrinter.PROCESS_DEFINE_NV_IMAGE");
                              break;
                          case 20:
                              Log.i("Handler", "BixolonPrinter.PROCESS_REMOVE_NV_IMAGE");
                              break;
                          case 21:
                              Log.i("Handler", "BixolonPrinter.PROCESS_UPDATE_FIRMWARE");
                              break;
                      }

	                  break;
            }
            // Returning false lets the Handler's own handleMessage run after this callback.
            return false;
          }
        });
      }


    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override protected void onHandleIntent(Intent intent) {
    // GlobalVar is read before the API object is created.
    GlobalVar.Companion.getInstance();
    // The null check keeps later intents from replacing the shared API object and its paired list.
    if (bixolonPrinterApi==null){
      bixolonPrinterApi = new BixolonPrinterApi(mHandler,getApplicationContext());
    }
  }

  public static BixolonPrinterApi getBixolonPrinterApi(Context context) {

    // When the shared object exists, every caller gets that same object.
    if (bixolonPrinterApi !=null) {

      return bixolonPrinterApi;

    } else {

      // Until onHandleIntent has run, each call builds a new object that is not stored, so changes
      // made through one call are not seen by the next.
      return new BixolonPrinterApi(mHandler, context);
    }

  }

  public void setStatusPrinter(int statusPrinter){
    if (bixolonPrinterApi != null){

      // Only 1200 re-sets the API object on itself and logs "ON"; any other value only logs "OFF".
      if (statusPrinter == 1200) {
        bixolonPrinterApi.setBixolonPrinterApi(bixolonPrinterApi.getBixolonPrinterApi());
        Log.e(TAG,"ON");
      } else {
        Log.e(TAG,"OFF");
      }
    } else {
      Log.e(TAG,"NOT CONNECT");
    }
  }

  private void updateStatusPrinter(boolean connect){

    // The connected flag is written to both the API object and GlobalVar before the broadcast, so
    // receivers of "STATUS_PRINT" can read the new value.
    if (getBixolonPrinterApi(getApplicationContext()) != null) {
      getBixolonPrinterApi(getApplicationContext()).setConnectedPrinter(connect);

      GlobalVar.Companion.setConnectPrinter(connect);

      // The broadcast carries no extras; it only tells local receivers that the printer status
      // changed.
      Intent intent = new Intent("STATUS_PRINT");
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }
  }

  @Override public void onDestroy() {
    // Nothing is released here; the static API object and Handler outlive the service instance.
    super.onDestroy();
  }

}
