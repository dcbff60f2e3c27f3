/*
 * Shows saved weighing entries in a list filtered by name, number and a minute-precision time
 * window, and lets the user act on them. Each query reads the filter views, passes them to
 * AppDatabaseDao.searchWeights and refills the shared records list that the anonymous adapter
 * renders. A long press switches the list into a multi-select mode in which checkedMap, keyed by
 * entry id, drives bulk delete and a partial spreadsheet export. Per-row buttons delete, copy to
 * the clipboard, reassign the trade name or print over a bonded Bluetooth printer, and
 * PrinterStatusHandler turns the printer connection's messages into toasts and closes the progress
 * dialog.
 */
package com.talrovik.tc.scale;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import unnamed.ActionDialog;
import unnamed.ActivityStyler;
import unnamed.AppDatabaseDao;
import unnamed.DateUtil;
import unnamed.DialogActions;
import unnamed.ExportFileRecord;
import unnamed.PrinterCallback;
import unnamed.PrinterConfig;
import unnamed.PrinterConnection;
import unnamed.ProgressDialog;
import unnamed.RecordViewHolder;
import unnamed.StorageUtil;
import unnamed.TimePicker;
import unnamed.ToastUtil;
import unnamed.TradeName;
import unnamed.WeightEntry;

public class RecordQueryActivity extends BaseActivity {

    private static final String TAG = "RecordQueryActivity";
    private static final String WIFI_LABEL = "WiFi";
    private static final String BLUETOOTH_LABEL = "Bluetooth";

    Context context;
    QMUITopBar topBar;
    LayoutInflater inflater;
    // progress dialog
    ProgressDialog progressDialog;
    private boolean hasPendingFlag = false;
    private String pendingText = "";
    // status
    private final String statusUnconnected = "STATUS_UNCONNECT";
    private final String statusConnected = "STATUS_CONNECTED";
    private final String statusReceived = "STATUS_RECEIVED";
    private final String statusStabled = "STATUS_STABLED";
    private final String statusFengZhi = "STATUS_FENG_ZHI";
    private String currentStatus = statusUnconnected;
    // permission
    int permissionRequestCode = 100;
    // bluetooth
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Bonded devices, captured fresh each time the printer list is built; the list dialog's chosen
     * index is read back against this same snapshot, so both must come from one pass.
     */
    List<BluetoothDevice> bondedDevices;
    // query panel
    ConstraintLayout queryLayout;
    ConstraintLayout deleteLayout;
    // delete
    Button selectAllButton;
    Button cancelButton;
    Button deleteButton;
    Button exportSelectButton;
    // time
    TextView startTimeView;
    TextView endTimeView;
    TimePicker startPicker;
    TimePicker endPicker;
    int lastPickerIndex = -1;
    /**
     * Set to 1 when the start picker is opened and to 2 when the end picker is opened.
     */
    Integer pickerType = -1;

    Button queryButton;
    Button exportButton;

    EditText nameEdit;
    EditText numberEdit;

    ListView listView;
    /**
     * Backing list of the adapter; reloadRecords clears and refills this same instance rather than
     * replacing it, so the adapter built in onCreate keeps seeing the current rows.
     */
    List<WeightEntry> records = new ArrayList<>();

    BaseAdapter recordAdapter = null;

    TextView expandTextView;

    // delete
    private boolean deleteMode = false;

    /**
     * Set true when write-storage permission is already held in onCreate or is granted later; a
     * refusal finishes the activity instead.
     */
    private boolean storagePermitted = false;

    /**
     * Cleared when multi-select starts; the selection itself is kept in checkedMap.
     */
    private List<Integer> selectedPositions = new ArrayList<>();

    /**
     * Selection keyed by entry id rather than list position, so a mark survives a reload that
     * reorders or shrinks the list. A key mapped to false counts as unchecked, which is why the
     * bulk actions test for Boolean.TRUE rather than for key presence.
     */
    private Map<Integer, Boolean> checkedMap = new HashMap<>();

    /**
     * The single current printer link; connectPrinterAndPrint closes and replaces it, and
     * onDestroy closes it.
     */
    PrinterConnection printer;

    PrinterCallback listener = null;

    // reports the printer connection state
    Handler handler = new PrinterStatusHandler(this);

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_record_query_2);
        context = this;

        inflater = LayoutInflater.from(context);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        ActivityStyler.applyImmersiveStatusBar(this);
        ActivityStyler.showSystemBars(this);

        setupTopBar(context.getString(R.string.record));

        // query panel
        queryLayout = findViewById(R.id.constraintLayoutQuery);

        // delete panel
        deleteLayout = findViewById(R.id.clDelOp);
        selectAllButton = findViewById(R.id.btnSelectAll);
        cancelButton = findViewById(R.id.btnCancel);
        deleteButton = findViewById(R.id.btnDel);
        exportSelectButton = findViewById(R.id.btnExportSelect);

        startTimeView = findViewById(R.id.tvSt);
        endTimeView = findViewById(R.id.tvEt);

        queryButton = findViewById(R.id.btnQuery);
        exportButton = findViewById(R.id.btnExport);

        nameEdit = findViewById(R.id.etTName);
        numberEdit = findViewById(R.id.etTNo);

        listView = findViewById(R.id.listView);

        expandTextView = findViewById(R.id.tvExpand);

        String dateText;
        try {
            // Default window runs from today's midnight to the next midnight, 24 hours, in the
            // same pattern parseDateTime reads back. If DateUtil throws ParseException, both views
            // keep whatever text they already had.
            Date startDate = DateUtil.getDayStart(new Date());
            Date endDate = DateUtil.addDays(startDate, 1);
            dateText = DateUtil.formatDate(startDate, "yyyy-MM-dd HH:mm");
            startTimeView.setText(dateText);
            dateText = DateUtil.formatDate(endDate, "yyyy-MM-dd HH:mm");
            endTimeView.setText(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // Pickers are built before the click listeners below, so startPicker and endPicker exist
        // by the time a time view is tapped.
        setupDatePickers();

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the picker on the time currently shown; if that text does not parse,
                // parseDateTime returns null and the picker starts at the current time.
                Calendar calendar = Calendar.getInstance();
                Date datetime = parseDateTime(startTimeView.getText().toString());
                if (datetime != null) {
                    calendar.setTime(datetime);
                }
                startPicker.setDate(calendar);
                pickerType = 1;
                startPicker.show();
            }
        });

        endTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                Date datetime = parseDateTime(endTimeView.getText().toString());
                if (datetime != null) {
                    calendar.setTime(datetime);
                }
                endPicker.setDate(calendar);
                pickerType = 2;
                endPicker.show();
            }
        });

        queryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Re-reads all four filter fields on each press, so edits made since the last
                // query take effect only here.
                reloadRecords();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The full export runs on a separate screen; only the partial export of checked
                // rows happens in this activity.
                Intent exportIntent = new Intent(getApplicationContext(), ExportActivity.class);
                startActivity(exportIntent);
            }
        });

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks every loaded entry, visible or not, because checkedMap is keyed by id;
                // entries loaded by a later query start unmarked.
                for (WeightEntry record : records) {
                    checkedMap.put(record.getId(), true);
                }
                recordAdapter.notifyDataSetChanged();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaving multi-select drops every mark, so reopening it starts from an empty
                // selection.
                deleteLayout.setVisibility(View.GONE);
                deleteMode = false;
                checkedMap.clear();
                recordAdapter.notifyDataSetChanged();
            }
        });

        exportSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This local list shadows the records field, so the displayed rows are untouched;
                // each checked id is re-read from the database, and ids no longer found are
                // skipped.
                List<WeightEntry> records = new ArrayList<>();
                Set<Integer> ids = checkedMap.keySet();
                for (Integer id : ids) {
                    // only entries that are still checked
                    if (!Boolean.TRUE.equals(checkedMap.get(id))) {
                        continue;
                    }
                    WeightEntry entry = AppDatabaseDao.getWeightById(getApplicationContext(), id);
                    if (entry != null) {
                        records.add(entry);
                    }
                }
                if (records.size() > 0) {
                    // mkdir creates only the final folder under the storage root.
                    String prefix = StorageUtil.getRootPath() + "/" + "_MyApp/";
                    File saveDir = new File(prefix);
                    if (!saveDir.exists()) {
                        saveDir.mkdir();
                    }
                    // File name is the localized partial-export label, an underscore, a 14-digit
                    // yyyyMMddHHmmss stamp and .xls, so exports made in different seconds get
                    // distinct names.
                    String dateText = DateUtil.formatDate(new Date(), "yyyyMMddHHmmss");
                    String bodyFileName = context.getString(R.string.partialExported) + "_";
                    String fileName = bodyFileName + dateText + ".xls";
                    try {
                        String filePath = prefix + fileName;
                        ExportActivity.writeExcelFile(context, filePath, records);
                        // The history row carries only the file name; start time and holder fields
                        // are set to empty strings for a hand-picked selection.
                        ExportFileRecord exportFileRecord = new ExportFileRecord();
                        exportFileRecord.setStartTime("");
                        exportFileRecord.setHolderNo("");
                        exportFileRecord.setHolderName("");
                        exportFileRecord.setFileName(fileName);
                        AppDatabaseDao.insertExportFile(exportFileRecord, context);
                        ToastUtil.success(getApplicationContext(), getString(R.string.saved) + "," + fileName, Toast.LENGTH_SHORT).show();
                    } catch (Exception ex) {
                        Log.e("", "", ex);
                        ToastUtil.error(getApplicationContext(), ex.getMessage() + "," + fileName, Toast.LENGTH_LONG).show();
                    }
                } else {
                    // Reached when nothing is checked or when none of the checked ids still exists
                    // in the database.
                    ToastUtil.error(getApplicationContext(), context.getString(R.string.noData), Toast.LENGTH_SHORT).show();
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Bulk delete asks for confirmation; the cancel action only closes the dialog.
                new ActionDialog.DialogBuilder(context)
                        .setTitle(R.string.notice)
                        .setMessage(R.string.sureToDelete)
                        .addAction(R.string.cancel, new DialogActions.ActionListener() {
                            @Override
                            public void onClick(ActionDialog dialog, int index) {
                                dialog.dismiss();
                            }
                        })
                        .addAction(0, R.string.delete, 2, new DialogActions.ActionListener() {
                            @Override
                            public void onClick(ActionDialog dialog, int index) {
                                dialog.dismiss();
                                // Only ids still mapped to true are deleted. checkedMap is not
                                // cleared and deleteMode stays on, so after the reload the panel
                                // remains open and the deleted ids remain as keys in the map.
                                Set<Integer> ids = checkedMap.keySet();
                                for (Integer id : ids) {
                                    // only entries that are still checked
                                    if (Boolean.TRUE.equals(checkedMap.get(id))) {
                                        AppDatabaseDao.deleteWeight(id, getApplicationContext());
                                    }
                                }
                                reloadRecords();
                            }
                        })
                        .show();
            }
        });

        expandTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String expand = context.getString(R.string.unfold);
                String fold = context.getString(R.string.fold);
                CharSequence text = expandTextView.getText();
                // The toggle is driven by the label text: while it reads the fold string the query
                // panel is hidden and the label becomes unfold, otherwise the panel is shown and
                // the label becomes fold.
                if (text.equals(fold)) {
                    queryLayout.setVisibility(View.GONE);
                    expandTextView.setText(expand);
                } else {
                    queryLayout.setVisibility(View.VISIBLE);
                    expandTextView.setText(fold);
                }
            }
        });

        // Without write-storage permission a request is raised; the answer comes back through
        // onRequestPermissionsResult, and a refusal closes the screen.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
        } else {
            storagePermitted = true;
        }

        // The adapter reads records directly, so every change to that list or to checkedMap must
        // be followed by notifyDataSetChanged, as reloadRecords and the selection handlers do.
        recordAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public final Object getItem(int position) {
                return records.get(position);
            }

            @Override
            public long getItemId(int position) {
                // Row ids are entry ids, the same values used as keys in checkedMap.
                return records.get(position).getId();
            }

            @Override
            public final View getView(final int position, View view, ViewGroup parent) {
                final WeightEntry record = records.get(position);
                RecordViewHolder holder;
                // Views are recycled: a new row gets a holder stored as its tag, a reused row
                // reads it back, and everything below is rebound for the current position.
                if (view == null) {
                    view = inflater.inflate(R.layout.record_list_item_2, null);
                    holder = new RecordViewHolder();

                    holder.tradeNameView = view.findViewById(R.id.tvTname);
                    holder.tradeNoView = view.findViewById(R.id.tvTno);
                    holder.weightView = view.findViewById(R.id.tvWeight);
                    holder.dateView = view.findViewById(R.id.tvDt);
                    holder.priceView = view.findViewById(R.id.tvPrice);
                    holder.amountView = view.findViewById(R.id.tvAmount);
                    holder.deleteButton = view.findViewById(R.id.btnDel);
                    holder.copyButton = view.findViewById(R.id.btnCopy);
                    holder.printButton = view.findViewById(R.id.btnPrint);
                    holder.editTradeNameButton = view.findViewById(R.id.btnEditTradeName);
                    holder.checkBox = view.findViewById(R.id.cbDel);
                    view.setTag(holder);
                    // Attached once per inflated view because it does not depend on the row; it
                    // enters multi-select with an empty selection and shows the bulk action panel.
                    view.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View view) {
                            deleteMode = true;
                            selectedPositions.clear();
                            checkedMap.clear();
                            deleteLayout.setVisibility(View.VISIBLE);
                            recordAdapter.notifyDataSetChanged();
                            return true;
                        }
                    });
                } else {
                    holder = (RecordViewHolder) view.getTag();
                }

                // Replaced on each bind so it writes the id of the entry now shown, not one the
                // recycled view showed before; since it is set before setChecked below, restoring
                // the box state also passes through it into checkedMap.
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                        checkedMap.put(record.getId(), checked);
                        recordAdapter.notifyDataSetChanged();
                    }
                });
                if (deleteMode) {
                    holder.checkBox.setVisibility(View.VISIBLE);
                    // A missing key and a false value both leave the box unchecked.
                    if (checkedMap.get(record.getId()) != null && checkedMap.get(record.getId())) {
                        holder.checkBox.setChecked(true);
                    } else {
                        holder.checkBox.setChecked(false);
                    }
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                holder.tradeNoView.setText(record.getTradeNo());
                holder.tradeNameView.setText(record.getTradeName());
                holder.weightView.setText(record.getWeightWithUnit());
                // Concatenation with an empty string renders the price in Java's default numeric
                // text.
                holder.priceView.setText("" + record.getPrice());
                holder.dateView.setText(record.getDateText());
                holder.amountView.setText(record.getFormattedTotal());

                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new ActionDialog.DialogBuilder(context)
                                .setTitle(R.string.notice)
                                .setMessage(R.string.sureToDelete)
                                .addAction(R.string.cancel, new DialogActions.ActionListener() {
                                    @Override
                                    public void onClick(ActionDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, R.string.delete, 2, new DialogActions.ActionListener() {
                                    @Override
                                    public void onClick(ActionDialog dialog, int index) {
                                        dialog.dismiss();
                                        // Deletes only this row's entry, regardless of any
                                        // multi-select marks, then reloads with the current
                                        // filters.
                                        AppDatabaseDao.deleteWeight(record.getId(), getApplicationContext());
                                        reloadRecords();
                                    }
                                })
                                .show();
                    }
                });
                holder.copyButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Null name or number becomes empty, since string concatenation would
                        // otherwise print the word null.
                        String name = record.getTradeName() != null ? record.getTradeName() : "";
                        String number = record.getTradeNo() != null ? record.getTradeNo() : "";

                        // Six labelled lines joined by CRLF, with no break after the last one.
                        String clipboardText = context.getString(R.string.nameWithColon) + " " + name + "\r\n"
                                + context.getString(R.string.NoWithColon) + " " + number + "\r\n"
                                + context.getString(R.string.priceWithColon) + " " + record.getPrice() + "\r\n"
                                + context.getString(R.string.weightWithColon) + " " + record.getWeightWithUnit() + "\r\n"
                                + context.getString(R.string.amountWithColon) + " " + record.getFormattedTotal() + "\r\n"
                                + context.getString(R.string.dateAndTimeWithColon) + " " + record.getDateText();

                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Creates a new text clip to put on the clipboard
                        ClipData clip = ClipData.newPlainText("", clipboardText);
                        clipboard.setPrimaryClip(clip);

                        ToastUtil.success(getApplicationContext(), context.getString(R.string.copySuccess), Toast.LENGTH_SHORT).show();

                    }
                });
                holder.editTradeNameButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Each choice is listed as name:number in the same order as
                        // tradeNameItems, so the chosen index picks the matching TradeName.
                        final List<TradeName> tradeNameItems = AppDatabaseDao.getTradeNameList(getApplicationContext());
                        List<String> tradeNameList = new ArrayList();
                        for (TradeName item : tradeNameItems) {
                            tradeNameList.add(item.getName() + ":" + item.getNo());
                        }
                        new ActionDialog.ListDialogBuilder(RecordQueryActivity.this)
                                .setTitle("选择")
                                .setItems(tradeNameList.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        TradeName item = tradeNameItems.get(which);
                                        // Stores the chosen trade name on this entry, then reloads
                                        // so the row shows the new value.
                                        AppDatabaseDao.updateWeight(record, item, getApplicationContext());
                                        reloadRecords();
                                        dialog.dismiss();
                                    }
                                })
                                .show();
                    }
                });
                holder.printButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The progress dialog stays up until a direct print finishes below, a
                        // failure branch closes it, or the handler closes it on a connection
                        // message.
                        showProgress();
                        if (printer != null && printer.isConnected()) {
                            // A short command is written first; if write returns -1 the connection
                            // is closed, so the second isConnected check falls through to
                            // reconnecting instead of printing.
                            byte[] buf = {27, 64};
                            if(printer.write(buf) == -1) {
                                printer.disconnect();
                            }
                        }
                        if (printer != null && printer.isConnected()) {
                            printRecord(record);
                            dismissProgressDialog();
                        } else {
                            // Device labels and bondedDevices are built in the same order. The
                            // loop stops at the device whose address equals the saved mac
                            // property; when none matches, every bonded device is listed, so the
                            // dialog's index lines up with bondedDevices.
                            bondedDevices = new ArrayList<>(bluetoothAdapter.getBondedDevices());
                            List<String> items = new ArrayList<>();
                            BluetoothDevice bluetoothDevice = null;
                            for (BluetoothDevice device : bondedDevices) {
                                items.add(device.getName() + ":" + device.getAddress());
                                if (PrinterConfig.load(context) != null && PrinterConfig.load(context).getProperty("mac").equals(device.getAddress())) {
                                    bluetoothDevice = device;
                                    break;
                                }
                            }
                            // A remembered printer is reconnected without asking; the progress
                            // dialog stays shown until a handler message or a later print closes
                            // it.
                            if (bluetoothDevice != null) {
                                connectPrinterAndPrint(bluetoothDevice, record);
                            } else {
                                if (items.size() > 0) {
                                    dismissProgressDialog();
                                    new ActionDialog.ListDialogBuilder(context)
                                            .setTitle(R.string.printerSelect)
                                            .setItems(items.toArray(new String[0]), new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The old dialog was dismissed before the list
                                                    // opened, so a fresh one is shown here. The picked
                                                    // address is saved right after connecting starts,
                                                    // without waiting for success, so later prints go
                                                    // straight to this device.
                                                    dialog.dismiss();
                                                    showProgress();
                                                    BluetoothDevice bluetoothDevice = bondedDevices.get(which);
                                                    connectPrinterAndPrint(bluetoothDevice, record);
                                                    PrinterConfig.saveMac(context, bluetoothDevice.getAddress());
                                                }
                                            })
                                            .show();
                                } else {
                                    // An empty bonded list lands here and is reported with the
                                    // Bluetooth-off message.
                                    ToastUtil.error(context, context.getString(R.string.bluetoothNotSwitchedOn), Toast.LENGTH_LONG).show();
                                    dismissProgressDialog();
                                }
                            }
                        }
                    }
                });
                return view;
            }
        };
        listView.setAdapter(recordAdapter);
        reloadRecords();
    }

    @Override
    public void onDestroy() {
        // Closes the printer link before the activity is torn down.
        if (printer != null) {
            printer.disconnect();
        }
        super.onDestroy();
    }

    /**
     * Disconnects and replaces any earlier connection and prints once it is up. The connection is
     * checked about 500, 1000 and 1500 ms after connect(); if it is still down after the third
     * check, nothing is printed. The checks are posted, so the main thread never waits.
     */
    private void connectPrinterAndPrint(BluetoothDevice bluetoothDevice, WeightEntry record) {
        // The old link is closed first so only one connection is open; the new one reports its
        // state to handler.
        if (printer != null) printer.disconnect();
        printer = new PrinterConnection(context, bluetoothDevice, handler);
        printer.connect();
        handler.postDelayed(new Runnable() {
            // Counter lives in the runnable, which reposts itself, so it carries across attempts:
            // a failed check at 500 ms makes it 1, at 1000 ms 2, at 1500 ms 3, and 3 is not below
            // 3, so no repost follows.
            int checks = 0;

            @Override
            public void run() {
                // Reads the printer field on each check, so if another connect replaces it
                // meanwhile, the pending checks follow the newer connection.
                if (printer.isConnected()) {
                    // print
                    printRecord(record);
                } else if (++checks < 3) {
                    handler.postDelayed(this, 500);
                }
            }
        }, 500);
    }

    private void printRecord(WeightEntry record) {
        // Does nothing without a live connection, so callers may call it without checking first.
        if (printer != null && printer.isConnected()) {
            String name = record.getTradeName() != null ? record.getTradeName() : "";
            String number = record.getTradeNo() != null ? record.getTradeNo() : "";

            List<String> texts = new ArrayList<>();
            texts.add(context.getString(R.string.nameWithColon) + " " + name);
            texts.add(context.getString(R.string.NoWithColon) + " " + number);
            texts.add(context.getString(R.string.priceWithColon) + " " + String.valueOf(record.getPrice()));
            // Weight text is trimmed here, unlike in the list row and the clipboard text.
            texts.add(context.getString(R.string.weightWithColon) + " " + record.getWeightWithUnit().trim());
            texts.add(context.getString(R.string.amountWithColon) + " " + record.getFormattedTotal());
            texts.add(context.getString(R.string.dateAndTimeWithColon) + " " + record.getDateText());
            // Printer state is reset before the lines, each line is followed by lineFeed(1, 1),
            // and a final lineFeed(1, 2) ends the slip.
            printer.reset();
            for (String text : texts) {
                printer.printText(text);
                printer.lineFeed(1, 1);
            }
            printer.lineFeed(1, 2);
        }
    }

    private void reloadRecords() {
        // Filters pass through as typed: an empty name or number stays an empty string, and a time
        // text that fails to parse becomes a null bound for searchWeights.
        String name = nameEdit.getText().toString();
        String number = numberEdit.getText().toString();
        String startTimeText = startTimeView.getText().toString();
        String endTimeText = endTimeView.getText().toString();

        Date startTime = parseDateTime(startTimeText);
        Date endTime = parseDateTime(endTimeText);

        Long st = startTime != null ? startTime.getTime() : null;
        Long et = endTime != null ? endTime.getTime() : null;

        List<WeightEntry> list = AppDatabaseDao.searchWeights(context, name, number, st, et);
        // Cleared and refilled in place so the adapter's list reference stays valid; checkedMap is
        // left as it is, so marks by id persist across reloads.
        records.clear();
        records.addAll(list);
        recordAdapter.notifyDataSetChanged();
    }

    public static String getMimeType(String url) {
        String parsedType = "*/*";
        MediaMetadataRetriever metadataRetriever = new MediaMetadataRetriever();
        if (url != null) {
            try {
                metadataRetriever.setDataSource(url);
                parsedType = metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (RuntimeException e) {
                return "*/*";
            } finally {
                try {
                    metadataRetriever.release();
                } catch (IOException e) {
                    // the retriever is dropped either way
                }
            }
        }
        return parsedType;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        handlePermissionResult(requestCode, grantResults);
    }

    private void handlePermissionResult(int requestCode, int[] grantResults) {
        // Only this screen's request code is handled; results for other codes are ignored.
        if (requestCode == permissionRequestCode) {
            // an empty result means the request was cancelled
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermitted = true;
            } else {
                // A refusal, or a cancelled request with an empty result, closes the screen.
                finish();
            }
        }
    }

    /**
     * Calendar months are zero-based, so the 0 and 11 passed to set are the first and last month
     * of the year; only the date fields are set, so both range bounds keep the current time of
     * day.
     */
    private void setupDatePickers() {
        Calendar now = Calendar.getInstance();
        Calendar startDate = Calendar.getInstance();
        Calendar endDate = Calendar.getInstance();
        startDate.set(2013, 0, 1);
        endDate.set(2100, 11, 31);
        // Choosing a time writes it to the start view at minute precision; the query reads it only
        // on the next reload.
        startPicker = new TimePicker.TimePickerBuilder(context, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                startTimeView.setText(formatDateTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setSubmitTextSize(18)//确定按钮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(getString(R.string.startTime))//标题文字
                .setCyclic(false)//是否循环滚动
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setDate(now)
                .setRangeDate(startDate, endDate)//起始终止年月日设定
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .setCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setHighlightEnabled(true)
                .build();
        // Mirrors the start picker but fills the end view and uses the finish-time title.
        endPicker = new TimePicker.TimePickerBuilder(context, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View v) {//选中事件回调
                endTimeView.setText(formatDateTime(date));
            }
        }).setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(getString(R.string.cancel))//取消按钮文字
                .setSubmitText(getString(R.string.ok))//确认按钮文字
                .setSubmitTextSize(18)//确定按钮文字大小
                .setTitleSize(20)//标题文字大小
                .setTitleText(getString(R.string.finishTime))//标题文字
                .setCyclic(false)//是否循环滚动
                .setOutSideCancelable(true)//点击屏幕，点在控件外部范围时，是否取消显示
                .setDate(now)
                .setRangeDate(startDate, endDate)//起始终止年月日设定
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .setCenterLabel(false) //是否只显示中间选中项的label文字，false则每项item全部都带有label。
                .setHighlightEnabled(true)
                .build();
    }

    private String formatDateTime(Date dateTime) {
        // A new formatter per call, because SimpleDateFormat holds mutable parsing state and is
        // not thread-safe.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return sdf.format(dateTime);
    }

    /**
     * Returns null instead of throwing when the text does not match yyyy-MM-dd HH:mm; callers
     * treat null as no time bound or fall back to the current time.
     */
    private Date parseDateTime(String dateText) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date dateTime = null;
        try {
            dateTime = sdf.parse(dateText);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateTime;
    }

    /**
     * Closes only the dialog last created by showProgress, and only while it is showing, so a
     * second call does nothing.
     */
    final void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    private void showProgress() {
        // Each call builds a new dialog and overwrites the field; the print flow dismisses before
        // showing the device list and shows a fresh one after a choice, so one dialog is
        // referenced at a time there.
        progressDialog = new ProgressDialog.Builder(this)
                .setType(1)
                .setMessage(context.getString(R.string.operationInProgress))
                .create();
        progressDialog.show();
    }

    /**
     * The storage request made in onCreate is answered through handlePermissionResult; these hooks
     * do nothing on this screen.
     */
    @Override
    protected void onPermissionGranted(int requestCode) {

    }

    @Override
    protected void onPermissionDenied(int requestCode) {

    }

    /**
     * Static nested handler that keeps its own reference to the activity and turns connection
     * message codes into toasts and dialog dismissal.
     */
    static class PrinterStatusHandler extends Handler {
        final RecordQueryActivity activity;

        PrinterStatusHandler(RecordQueryActivity activity) {
            super();
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message message) {
            // Code 101 shows the success toast, 102 the failure toast and 103 the disconnect
            // toast; 102 and 103 close the progress dialog at once, and any other code is ignored.
            switch (message.what) {
                case 101:
                    ToastUtil.success(activity.context, activity.context.getString(R.string.connectionSuccessful), Toast.LENGTH_LONG).show();
                    // Closing is posted 1000 ms later on this same handler, so the success toast
                    // shows before the dialog goes away.
                    postDelayed(() -> activity.dismissProgressDialog(), 1000L);
                    break;
                case 102:
                    ToastUtil.error(activity.context, activity.context.getString(R.string.connectionFailed), Toast.LENGTH_LONG).show();
                    activity.dismissProgressDialog();
                    break;
                case 103:
                    ToastUtil.error(activity.context, activity.context.getString(R.string.disconnect), Toast.LENGTH_LONG).show();
                    activity.dismissProgressDialog();
                    break;
                default:
                    break;
            }
        }
    }
}
