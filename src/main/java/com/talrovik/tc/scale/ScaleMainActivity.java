/*
 * Main scale screen. Its BLE scan hands a selected device to DeviceScanCallback and
 * DeviceConnectCallback, and those callbacks feed notification bytes into receiveQueue. A
 * background thread cuts the byte stream into fixed frames, turns each frame into a ScaleReading
 * and posts it to uiHandler. On the UI thread, uiHandler updates the status labels, applies peak
 * and hold, and keeps the reading as lastReading, which the Save button stores with the default
 * trade name. The other buttons write short bracketed ASCII commands to the scale, open the trade
 * name and record screens, or pick a bonded printer whose MAC is stored.
 */
package com.talrovik.tc.scale;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatDelegate;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.clj.fastble.data.BleDevice;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import unnamed.ActionDialog;
import unnamed.ActivityStyler;
import unnamed.AppDatabaseDao;
import unnamed.BleClient;
import unnamed.BleError;
import unnamed.PrinterConfig;
import unnamed.ProgressDialog;
import unnamed.ScaleReading;
import unnamed.ScanRuleConfig;
import unnamed.ToastUtil;
import unnamed.TradeName;
import unnamed.Vibration;
import unnamed.WeightRecord;
import unnamed.WriteListener;

public class ScaleMainActivity extends BaseActivity {
    /**
     * Request code passed with the location permission request; onPermissionGranted starts a scan
     * without checking it.
     */
    private static final int REQUEST_LOCATION_PERMISSION = 100;
    ImageButton bluetoothButton;
    Context activityContext;
    ProgressDialog loadingDialog;
    /**
     * DeviceScanCallback fills this list during a scan and replaces it with the deduplicated list
     * when the scan finishes, so a dialog index maps straight to a device. startScan clears it
     * before each scan.
     */
    List<BleDevice> scannedDevices = new ArrayList<>();
    /**
     * Set by DeviceConnectCallback on connect and cleared on disconnect.
     */
    public BleDevice connectedDevice;
    /**
     * The service UUID also filters the scan. Readings arrive on the notify characteristic, and
     * commands go to the write characteristic.
     */
    String serviceUuid = "0000FFB0-0000-1000-8000-00805F9B34FB";
    String notifyCharUuid = "0000FFB2-0000-1000-8000-00805F9B34FB";
    String writeCharUuid = "0000FFB1-0000-1000-8000-00805F9B34FB";
    /**
     * Holds single bytes in arrival order. It is a concurrent queue because WeightNotifyCallback
     * adds to it from the BLE callback while parseReceivedFrames polls it from its own thread.
     */
    Queue<Byte> receiveQueue = new ConcurrentLinkedQueue<>();
    TextView weightView;
    TextView unitView;
    private TextView stableView;
    private TextView zeroView;
    private TextView peakView;
    private TextView holdView;
    private TextView tareView;
    /**
     * Weight frozen while the hold flag stays on. null means hold is off, so the next hold reading
     * captures a fresh value.
     */
    private String holdWeight = null;
    /**
     * Largest weight seen while the peak flag stays on, kept as the scale's own text. null
     * restarts the tracking.
     */
    private String peakWeight = null;
    private static final int MSG_WEIGHT_UPDATE = 20000;
    /**
     * The last reading given to the UI, with any peak or hold weight already written into it. Only
     * the UI thread sets it.
     */
    ScaleReading lastReading = null;


    /**
     * A reading is saved only when it is flagged hold or stable and its weight parses above zero.
     * For example, a stable "  12.50" is saved, while a stable "0.00" gets the
     * stbOrHoldAndValueGtZero toast. If there is no default trade name, the record is saved
     * without price, name or number.
     */
    private void saveReading(ScaleReading reading) {
        if (null != reading) {//最后读取的体重信息不为空
            if ((reading.isHold() || reading.isStable()) && (Double.parseDouble(reading.getWeight()) > 0)) {//必须有STB或HOLD,且重量要大于0才可以
                TradeName tradeName = AppDatabaseDao.getDefaultTradeName(this);
                WeightRecord weightRecord = new WeightRecord();//保存到weightRecord中
                weightRecord.setDateTime(new Date());
                if (null != tradeName) {
                    weightRecord.setPrice(tradeName.getPrice());
                    weightRecord.setTradeName(tradeName.getName());
                    weightRecord.setTradeNo(tradeName.getNo());
                }

                weightRecord.setWeightUnit(reading.getUnit());
                weightRecord.setWeight(reading.getWeight());
                //更新数据库
                long insertId = AppDatabaseDao.insertWeightRecord(weightRecord, this);
                // Only a positive insert id counts as saved.
                if (insertId > 0) {
                    //成功提示
                    ToastUtil.success(this, getString(R.string.saved), Toast.LENGTH_SHORT).show();
                } else {
                    //失败提示
                    ToastUtil.error(this, getString(R.string.fail), Toast.LENGTH_SHORT).show();
                }
            } else ToastUtil.error(this, getString(R.string.stbOrHoldAndValueGtZero), Toast.LENGTH_SHORT).show();
        } else {//失败提示
            ToastUtil.error(this, getString(R.string.noData), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Created while the activity is being constructed on the main thread, so handleMessage runs
     * there and may touch views. The parse thread only posts messages to it.
     */
    Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_WEIGHT_UPDATE) {//更新体重
                ScaleReading reading = (ScaleReading) msg.obj;//获取消息
                // lastReading is the same object whose weight is replaced below, so a save stores
                // the peak or held value that is shown, not the raw weight.
                lastReading = reading;//lastReading套用
                if (reading.isTare()) {//切换tare状态
                    tareView.setTextColor(getResources().getColor(R.color.tvStatusEnabled));
                } else {
                    tareView.setTextColor(getResources().getColor(R.color.tvStatusDisable));
                }
                if (reading.isZero()) {//切换zero状态
                    zeroView.setTextColor(getResources().getColor(R.color.tvStatusEnabled));
                } else {
                    zeroView.setTextColor(getResources().getColor(R.color.tvStatusDisable));
                }
                if (reading.isPeak()) {//切换peak状态
                    peakView.setTextColor(getResources().getColor(R.color.tvStatusEnabled));
                    // Trace with peak on: weights "1.2", "3.4", "2.0" display 1.2, 3.4, 3.4. The
                    // comparison is numeric on the trimmed text, while the kept value is the
                    // untrimmed string.
                    if (null == peakWeight) {//peak为空
                        peakWeight = reading.getWeight();//peak初始值为当前读取到的电子秤体重值
                    } else {//peak非空
                        Double currentValue = Double.valueOf(reading.getWeight().trim());//当前读取的数值
                        Double peakValue = Double.valueOf(peakWeight.trim());//目前的最大体重
                        if (currentValue > peakValue) peakWeight = reading.getWeight();//设置更大的peak，peak不断取大
                    }
                    reading.setWeight(peakWeight);
                } else {
                    peakView.setTextColor(getResources().getColor(R.color.tvStatusDisable));
                    // Turning peak off drops the maximum, so the next peak session starts from its
                    // first reading.
                    peakWeight = null;
                }
                if (reading.isHold()) {//切换hold状态
                    holdView.setTextColor(getResources().getColor(R.color.tvStatusEnabled));
                    if (null == holdWeight) holdWeight = reading.getWeight();
                    reading.setWeight(holdWeight);//保持HOLD的读数与开启时一致
                } else {
                    holdView.setTextColor(getResources().getColor(R.color.tvStatusDisable));
                    // Cleared so that a later hold captures the weight at that moment.
                    holdWeight = null;
                }
                if (reading.isStable()) {//切换STB状态
                    stableView.setTextColor(getResources().getColor(R.color.tvStatusEnabled));
                } else {
                    stableView.setTextColor(getResources().getColor(R.color.tvStatusDisable));
                }
                weightView.setText(reading.getWeight());//显示秤体重数字
                unitView.setText(reading.getUnit());//显示秤单位
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the delegate already has day mode when the activity is
        // created.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        super.onCreate(savedInstanceState);
        //加载布局
        setContentView(R.layout.activity_scale_main_2);
        ActivityStyler.applyImmersiveStatusBar(this);

        //内部类访问
        activityContext = this;

        //初始化蓝牙客户端
        BleClient.getInstance().init(this.getApplication());

        //配置扫描参数
        ScanRuleConfig scanConfig = new ScanRuleConfig.Builder()
                .setServiceUuids(new UUID[]{UUID.fromString(serviceUuid)})
                .setScanTimeout(1000L)
                .build();
        // Scans only find devices advertising the scale's service and stop after 1000 ms, after
        // which DeviceScanCallback.onScanFinished shows the device list.
        BleClient.getInstance().initScanRule(scanConfig);

        //蓝牙秤连接按钮
        bluetoothButton = findViewById(R.id.btnBlueTooth);

        //往交易名称页面按钮
        ImageButton tradeNameManageBtn = findViewById(R.id.btnTradeNameManage);

        //往交易记录页面按钮
        ImageButton recordListBtn = findViewById(R.id.btnRecordList);

        //设置打印机
        ImageButton printerSetBtn = findViewById(R.id.btnPrinterSet);

        //体重数字显示
        weightView = findViewById(R.id.tvWeight);
        //体重保持文字显示
        holdView = findViewById(R.id.tvHold);
        //体重稳定文字显示
        stableView = findViewById(R.id.tvStb);
        //单位文字显示
        unitView = findViewById(R.id.tvUnit);
        //皮重
        tareView = findViewById(R.id.tvTare);
        //零点
        zeroView = findViewById(R.id.tvZero);
        //峰值
        peakView = findViewById(R.id.tvPeak);

        //皮重
        Button tareBtn = findViewById(R.id.btnTare);
        //零点
        Button zeroBtn = findViewById(R.id.btnZero);
        //保持
        Button holdBtn = findViewById(R.id.btnHold);
        //单位
        Button unitBtn = findViewById(R.id.btnUnit);
        //保存
        Button saveBtn = findViewById(R.id.btnSave);
        //关机
        Button poffBtn = findViewById(R.id.btnOff);


        // startScan only checks Bluetooth and asks for permission; the scan itself starts in
        // onPermissionGranted.
        bluetoothButton.setOnClickListener(this::startScan);
        tradeNameManageBtn.setOnClickListener(this::openTradeNameManage);
        recordListBtn.setOnClickListener(this::openRecordQuery);
        printerSetBtn.setOnClickListener(this::showPrinterSelect);
        zeroBtn.setOnClickListener(this::sendZeroCommand);
        tareBtn.setOnClickListener(this::sendTareCommand);

        //长按超过2秒发送PEAK，否则发送HOLD
        holdBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // DOWN records the press time and UP chooses the command. For example, holding for
                // 2500 ms vibrates for 300 ms and sends [+PEAK], while 800 ms sends [+HOLD].
                // Exactly 2000 ms still counts as short.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    v.setPressed(true);
                    lastPressTime = System.currentTimeMillis();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.setPressed(false);
                    long now = System.currentTimeMillis();
                    if (now - lastPressTime > 2000) {
                        Vibration.vibrate(activityContext, 300L);
                        sendCommand("[+PEAK]");
                        return true;
                    } else {
                        sendCommand("[+HOLD]");
                        return true;
                    }
                }
                // Returning false for DOWN and any other action leaves those events to the
                // button's own touch handling.
                return false;
            }
        });

        poffBtn.setOnClickListener(this::sendPowerOffCommand);
        unitBtn.setOnClickListener(this::sendUnitCommand);
        saveBtn.setOnClickListener(this::saveLastReading);

        //解析接收数据
        Runnable mainTask = this::parseReceivedFrames;
        // Runs until this activity is destroyed; the parse loop then exits.
        new Thread(mainTask).start();

    }

    /**
     * Start time of the current press on the hold button, written on DOWN and read on UP.
     */
    long lastPressTime = 0;

    private void startScan(View view) {
        // Cleared so that the dialog lists only this scan's devices.
        scannedDevices.clear();

        if (BleClient.getInstance().isSupportBle()) {
            if (BleClient.getInstance().isBluetoothEnabled()) {
                // On grant, onPermissionGranted creates the loading dialog and starts the scan.
                checkAndRequestPermissions(new String[]{
                        android.Manifest.permission.ACCESS_COARSE_LOCATION
                }, REQUEST_LOCATION_PERMISSION);
            } else {
                ToastUtil.error(activityContext, activityContext.getString(R.string.bluetoothNotSwitchedOn), Toast.LENGTH_LONG).show();
            }
        } else {
            ToastUtil.error(activityContext, getString(R.string.bleNotSupported), Toast.LENGTH_LONG).show();
        }
    }

    private void openTradeNameManage(View view) {
        Intent intent = new Intent(getApplicationContext(), TradeNameManageActivity.class);
        startActivity(intent);
    }

    private void openRecordQuery(View view) {
        Intent intent = new Intent(getApplicationContext(), RecordQueryActivity.class);
        startActivity(intent);
    }


    private void showPrinterSelect(View view) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        List<String> stringList = new ArrayList<>();
        // The set is copied into a list so that savePrinter can index it by the dialog position.
        // Labels and devices are added in the same loop, which keeps their indexes aligned.
        List<BluetoothDevice> bluetoothDevices = new ArrayList<>(pairedDevices);
        int printerSelectedIndex = -1;
        int itemIndex = 0;
        Properties properties = PrinterConfig.load(activityContext);
        for (BluetoothDevice bluetoothDevice : bluetoothDevices) {
            stringList.add(bluetoothDevice.getName() + ":" + bluetoothDevice.getAddress());
            // The saved MAC, if any, pre-checks its row. With no match the index stays -1 and no
            // row is checked.
            if (properties != null) {
                String selectedPmac = properties.getProperty("mac");
                if (bluetoothDevice.getAddress().equals(selectedPmac)) {
                    printerSelectedIndex = itemIndex;
                }
            }
            itemIndex++;
        }
        if (stringList.size() > 0) {
            ActionDialog.ListDialogBuilder builder = new ActionDialog.ListDialogBuilder(activityContext)
                    .setTitle(R.string.printerSelect);
            if (printerSelectedIndex >= 0) builder.setCheckedIndex(printerSelectedIndex);
            builder.setItems(stringList.toArray(new String[]{}), (dialog, which) -> savePrinter(bluetoothDevices, dialog, which))
                    .show();
        } else {
            // With no bonded devices there is nothing to list, so the Bluetooth-off toast is shown
            // instead.
            ToastUtil.error(activityContext, activityContext.getString(R.string.bluetoothNotSwitchedOn), Toast.LENGTH_SHORT).show();
        }
    }

    private void savePrinter(List<BluetoothDevice> bluetoothDevices, DialogInterface dialog, int which) {
        BluetoothDevice device = bluetoothDevices.get(which);
        // Only the MAC is stored; the label shown in the dialog is not.
        PrinterConfig.saveMac(activityContext, device.getAddress());
        dialog.dismiss();
    }

    private void sendZeroCommand(View view) {
        sendCommand("[+ZERO]");
    }

    private void sendTareCommand(View view) {
        sendCommand("[+TARE]");
    }

    private void sendPowerOffCommand(View view) {
        sendCommand("[+POFF]");
    }

    private void sendUnitCommand(View view) {
        sendCommand("[+F2IR]");
    }

    private void saveLastReading(View view) {
        saveReading(lastReading);
    }

    //以'='(0x3d)分帧，完整帧长14字节：标志位1-4，重量5-11，单位12-13
    private void parseReceivedFrames() {
        List<Byte> frame = new ArrayList<>();
        // Polls until the activity is destroyed, and an empty queue simply loops again. Because
        // the frame list is local, any partial frame is lost when the loop ends.
        while (!isDestroyed()) {
            if (!receiveQueue.isEmpty()) {
                Byte aByte = receiveQueue.poll();
                // poll can still return null if the queue empties between the isEmpty check and
                // the poll.
                if (aByte == null) continue;
                // An '=' closes the bytes gathered since the previous '='. They are parsed only if
                // there are exactly 14 of them and the first is '=': the '=', 4 flag bytes, 7
                // weight chars and 2 unit chars. Any other length, such as bytes received before
                // the first '=', is dropped.
                if (aByte == 0x3d) {
                    if (frame.size() == 14 && frame.get(0) == 0x3d) {
                        Byte tare = frame.get(1);
                        Byte zero = frame.get(2);
                        Byte peakOrHold = frame.get(3);
                        Byte stable = frame.get(4);
                        StringBuilder weight = new StringBuilder();
                        for (int i = 5; i < 12; i++) {
                            // Each byte becomes one char, so the weight keeps the scale's padding,
                            // e.g. the 7 bytes of "  12.50".
                            weight.append((char) (byte) frame.get(i));
                        }
                        StringBuilder unit = new StringBuilder();
                        for (int i = 12; i < 14; i++) {
                            unit.append((char) (byte) frame.get(i));
                        }
                        ScaleReading reading = new ScaleReading();
                        // A flag is set only when its byte equals the expected marker; any other
                        // value leaves it false. Byte 3 carries either peak or hold, so one frame
                        // never sets both.
                        if (tare == 0x54) {
                            reading.setTare(true);
                        }
                        if (zero == 0x5a) {
                            reading.setZero(true);
                        }
                        if (peakOrHold == 0x50) {
                            reading.setPeak(true);
                        }
                        if (peakOrHold == 0x48) {
                            reading.setHold(true);
                        }
                        if (stable == 0x53) {
                            reading.setStable(true);
                        }
                        reading.setWeight(weight.toString());
                        reading.setUnit(unit.toString());
                        // The reading reaches the UI thread through uiHandler; this thread never
                        // touches views.
                        Message msg = uiHandler.obtainMessage(MSG_WEIGHT_UPDATE);
                        msg.obj = reading;
                        msg.sendToTarget();
                    }
                    // A new list is started, and the '=' is added just below as byte 0 of the next
                    // frame.
                    frame = new ArrayList<>();
                }
                frame.add(aByte);
            }
        }
    }

    private void sendCommand(String command) {
        // Each char is narrowed to its low byte, so these ASCII commands map one byte per char;
        // "[+ZERO]" becomes 7 bytes.
        char[] bytes = command.toCharArray();
        byte[] commandBytes = new byte[bytes.length];
        for (int i = 0; i < commandBytes.length; i++) {
            commandBytes[i] = (byte) bytes[i];
        }
        // Each write callback shows a toast, whether it reports success or failure.
        BleClient.getInstance().write(connectedDevice, serviceUuid, writeCharUuid, commandBytes, new WriteListener() {
            @Override
            public void onWriteSuccess(int current, int total, byte[] justWrite) {
                ToastUtil.success(activityContext, getString(R.string.success), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onWriteFailure(BleError exception) {
                ToastUtil.error(activityContext, getString(R.string.fail), Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onPermissionGranted(int requestCode) {
        // A new progress dialog is made for each scan, and the scan and connect callbacks hide the
        // current one through this field.
        loadingDialog = new ProgressDialog.Builder(this).create();
        loadingDialog.show();
        BleClient.getInstance().scan(new DeviceScanCallback(this));
    }

    @Override
    protected void onPermissionDenied(int requestCode) {
        // Denial only shows a toast; no scan starts.
        ToastUtil.error(activityContext, "PermissionFail", Toast.LENGTH_LONG).show();
    }

    /**
     * Static entry points let listener and runnable classes outside this class reach the private
     * handlers.
     */
    public static void invokeOpenRecordQuery(ScaleMainActivity activity, View view) {
        activity.openRecordQuery(view);
    }

    public static void invokeShowPrinterSelect(ScaleMainActivity activity, View view) {
        activity.showPrinterSelect(view);
    }

    public static void invokeSendZeroCommand(ScaleMainActivity activity, View view) {
        activity.sendZeroCommand(view);
    }

    public static void invokeSendTareCommand(ScaleMainActivity activity, View view) {
        activity.sendTareCommand(view);
    }

    public static void invokeSendPowerOffCommand(ScaleMainActivity activity, View view) {
        activity.sendPowerOffCommand(view);
    }

    /**
     * This calls sendUnitCommand, which writes [+F2IR].
     */
    public static void invokeSendF2IrCommand(ScaleMainActivity activity, View view) {
        activity.sendUnitCommand(view);
    }

    public static void invokeOnSaveClicked(ScaleMainActivity activity, View view) {
        activity.saveLastReading(view);
    }

    public static void invokeParseReceivedFrames(ScaleMainActivity activity) {
        activity.parseReceivedFrames();
    }

    public static void invokeSavePrinter(ScaleMainActivity activity, List bluetoothDevices, DialogInterface dialog, int which) {
        activity.savePrinter(bluetoothDevices, dialog, which);
    }

}
