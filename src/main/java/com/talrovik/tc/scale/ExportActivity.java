/*
 * Exports weighing records to an Excel sheet and manages the list of exported files. The user
 * picks a start and finish time through two pickers and may fill in a goods name and serial
 * number. The export button queries AppDatabaseDao.searchWeights with these values, builds a file
 * name, writes an .xls workbook into a folder under the storage root, and stores an
 * ExportFileRecord. After a successful export it advances SequenceCounter. The records list backs
 * a ListView adapter whose rows can share a file through a FileProvider Uri or delete its record.
 * Both actions, and each export, refill the list from the database. Storage write permission is
 * requested on create, and refusal closes the screen.
 */
package com.talrovik.tc.scale;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.qmuiteam.qmui.widget.QMUITopBar;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jxl.Cell;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.VerticalAlignment;
import jxl.write.DateFormat;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.Number;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import unnamed.ActionDialog;
import unnamed.ActivityStyler;
import unnamed.AppDatabaseDao;
import unnamed.DateUtil;
import unnamed.DialogActions;
import unnamed.ExportFileRecord;
import unnamed.SequenceCounter;
import unnamed.StorageUtil;
import unnamed.StringChecks;
import unnamed.TimePicker;
import unnamed.ToastUtil;
import unnamed.ViewHolder;
import unnamed.WeightEntry;

public class ExportActivity extends BaseActivity {

    /**
     * Set to this in onCreate, so the anonymous listeners and the adapter can reach the activity
     * where this would mean the listener.
     */
    Context context = null;

    TextView startTimeView;
    TextView finishTimeView;
    EditText serialNoEdit;
    EditText goodsNameEdit;
    Button exportButton;
    /**
     * Tells the start picker's callback which view to fill: 1 for the start view, 2 for the finish
     * view, -1 before any click. Each time-view click sets it just before showing a picker.
     */
    Integer pickerTarget = -1;
    QMUITopBar topBar;
    TimePicker startTimePicker;
    TimePicker finishTimePicker;
    
    /**
     * Code for the storage request made in onCreate, matched in onStoragePermissionResult. It
     * differs from BaseActivity's tracked code, which stays at 1 here, so the base dispatch
     * ignores this answer.
     */
    int storageRequestCode = 100;
    /**
     * Backs the adapter. reloadRecords and the delete action empty and refill this same list, then
     * call notifyDataSetChanged to redraw.
     */
    List<ExportFileRecord> records = new ArrayList<>();

    ListView listView;
    BaseAdapter adapter = null;
    LayoutInflater inflater;

    /**
     * Becomes true once the storage permission is known to be held, either at start or after the
     * request answer.
     */
    private boolean storagePermissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set first, because setupTopBar and the findViewById calls look up
        // views inside it.
        setContentView(R.layout.activity_export);
        context = this;
        inflater = LayoutInflater.from(context);

        ActivityStyler.applyImmersiveStatusBar(this);
        ActivityStyler.showSystemBars(this);
        setupTopBar(context.getString(R.string.export));

        //全局变量
        startTimeView = findViewById(R.id.tvSt);
        finishTimeView = findViewById(R.id.tvEt);
        exportButton = findViewById(R.id.btnExport);
        goodsNameEdit = findViewById(R.id.etHName);
        serialNoEdit = findViewById(R.id.etHNo);
        listView = findViewById(R.id.listView);

        // The pickers are built before the click listeners that show them are attached.
        setupTimePickers();

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*转换date*/
                Calendar now = Calendar.getInstance();

                // Seeds the picker with the time already shown. It falls back to the current time
                // when the text is empty or not in yyyy-MM-dd HH:mm form, since parseDate then
                // returns null.
                Date date = parseDate(startTimeView.getText().toString());
                if (date != null) {
                    now.setTime(date);
                }
                startTimePicker.setDate(now);
                // Makes the start picker's shared callback write into the start view.
                pickerTarget = 1;
                startTimePicker.show();
            }
        });

        finishTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar now = Calendar.getInstance();
                /*转换date*/
                Date finishTime = parseDate(finishTimeView.getText().toString());
                if (finishTime != null) {
                    now.setTime(finishTime);
                }
                finishTimePicker.setDate(now);
                // The finish picker's own callback always writes the finish view. This value is
                // read only by the start picker's callback.
                pickerTarget = 2;
                finishTimePicker.show();
            }
        });

        exportButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goodsName = goodsNameEdit.getText().toString();
                String serialNo = serialNoEdit.getText().toString();
                Long startTime, finishTime;
                String strStartTime, strFinishTime;
                strStartTime = startTimeView.getText().toString();
                strFinishTime = finishTimeView.getText().toString();
                Date startDate = parseDate(startTimeView.getText().toString());
                Date finishDate = parseDate(finishTimeView.getText().toString());
                // An empty or unparseable time field becomes null. That null goes to the search as
                // is and is replaced by a placeholder string in the file name.
                startTime = startDate != null ? startDate.getTime() : null;
                finishTime = finishDate != null ? finishDate.getTime() : null;
                // Name and serial number are passed as the raw field text, even when empty.
                List<WeightEntry> searchResult = AppDatabaseDao.searchWeights(context, goodsName, serialNo, startTime, finishTime);
                // When the search finds no rows, nothing is written or recorded and only a no-data
                // toast appears.
                if(searchResult.size() > 0) {
                    String filePath = StorageUtil.getRootPath() + "/_MyApp/";
                    File fileDir = new File(filePath);
                    if(!fileDir.exists()) {
                        // If the folder cannot be created, the FileOutputStream in writeExcelFile
                        // throws and the catch below shows that message.
                        fileDir.mkdir();
                    }

                    String timestamp = DateUtil.formatDate(new Date(), "yyyyMMdd");
                    // Zero-pads the counter to at least three digits: a count of 7 gives 007, so
                    // number becomes the yyyyMMdd timestamp followed by -007. Counts of 1000 or
                    // more print all their digits.
                    String counter = String.format("%03d", SequenceCounter.getCount());
                    String number = timestamp + "-" + counter;

                    // The file name joins goods name, serial number, start, finish and number with
                    // underscores, and each missing field becomes a localized placeholder. For
                    // example, goods Rice with an empty serial number and both times set gives
                    // Rice_<serial placeholder>_<start yyyyMMddHHmmss>_<finish
                    // yyyyMMddHHmmss>_<number>.xls.
                    String name = "";
                    if(StringChecks.isEmpty(goodsName)) {
                        name = getString(R.string.goodsNotConfirmed);
                    } else {
                        name = goodsName;
                    }
                    String fileName = name;
                    fileName += "_";
                    if(StringChecks.isEmpty(serialNo)) {
                        fileName += getString(R.string.serialNoNotConfirmed);
                    } else {
                        fileName += serialNo;
                    }
                    fileName += "_";
                    // Tests the parsed value, not the text, so a field that failed to parse also
                    // gets the placeholder.
                    if(startTime == null) {
                        fileName += getString(R.string.noStartTime);
                    } else {
                        fileName += DateUtil.formatDate(startDate, "yyyyMMddHHmmss");
                    }
                    fileName += "_";
                    if(finishTime == null) {
                        fileName += getString(R.string.noFinishTime);
                    } else {
                        fileName += DateUtil.formatDate(finishDate, "yyyyMMddHHmmss");
                    }
                    fileName += "_" + number + ".xls";

                    try{
                        String fullFileName = filePath + fileName;
                        // The workbook is written first. If writing throws, no record is stored,
                        // the counter is not advanced, and the error toast shows instead.
                        writeExcelFile(context, fullFileName, searchResult);
                        // 把导出文件存进数据库
                        {
                            ExportFileRecord record = new ExportFileRecord();
                            // The record keeps the time fields as typed and only the bare file
                            // name. The share action rebuilds the full path from the same root
                            // folder.
                            record.setStartTime(strStartTime);
                            record.setEndTime(strFinishTime);
                            record.setHolderNo(serialNo);
                            record.setHolderName(goodsName);
                            record.setFileName(fileName);
                            AppDatabaseDao.insertExportFile(record, context);
                        }

                        ToastUtil
                                .success(getApplicationContext(),  getString(R.string.saved) + "," + fileName, Toast.LENGTH_SHORT).show();

                        // The counter moves on only after the file and its record are saved, so a
                        // failed export does not use up a number.
                        SequenceCounter.setCount(SequenceCounter.getCount()+1);
                        reloadRecords();
                    } catch (Exception e) {
                        Log.e("", "", e);
                        ToastUtil.error(getApplicationContext(), e.getMessage() + "," + fileName, Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastUtil.error(getApplicationContext(),  getString(R.string.noData), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Requests write permission directly instead of through checkAndRequestPermissions, so the
        // answer is handled in onStoragePermissionResult rather than the base callbacks.
        if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
        } else {
            storagePermissionGranted = true;
        }

        // Initial load, done before the adapter is built. Later loads refill this same list.
        records = AppDatabaseDao.getExportFileList(this);
        adapter = new BaseAdapter() {

            @Override
            public int getCount() {
                return records.size();
            }

            @Override
            public Object getItem(int position) {
                return records.get(position);
            }

            @Override
            public long getItemId(int position) {
                return records.get(position).getId();
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Log.v("MyListViewBase", "getView " + position + " " + convertView);

                final ExportFileRecord record = records.get(position);

                ViewHolder holder = null;
                // A row is inflated only when no recycled view is offered, and its child views are
                // cached in a ViewHolder tag. A recycled row reuses that tag, and both branches
                // then bind the current record's text.
                if (convertView == null) {
                    convertView = inflater
                            .inflate(R.layout.export_list_item, null);

                    holder = new ViewHolder();
                    holder.endTimeView = convertView
                            .findViewById(R.id.tvEt);
                    holder.holderNameView = convertView
                            .findViewById(R.id.tvHName);
                    holder.holderNoView = convertView
                            .findViewById(R.id.tvHNo);
                    holder.startTimeView = convertView
                            .findViewById(R.id.tvSt);
                    holder.fileNameView = convertView
                            .findViewById(R.id.tvFileName);
                    holder.shareButton = convertView
                            .findViewById(R.id.btnShare);
                    holder.deleteButton = convertView
                            .findViewById(R.id.btnDel);

                    convertView.setTag(holder);


                    holder.endTimeView.setText(record.getEndTime());
                    holder.holderNameView.setText(record.getHolderName());
                    holder.holderNoView.setText(record.getHolderNo());
                    holder.startTimeView.setText(record.getStartTime());
                    holder.fileNameView.setText(record.getFileName());
                } else {
                    holder = (ViewHolder) convertView.getTag();
                    holder.endTimeView.setText(record.getEndTime());
                    holder.holderNameView.setText(record.getHolderName());
                    holder.holderNoView.setText(record.getHolderNo());
                    holder.startTimeView.setText(record.getStartTime());
                    holder.fileNameView.setText(record.getFileName());
                }


                // Listeners are attached again on every getView call, so a recycled row's buttons
                // act on the record now shown at this position, captured as the final record.
                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new ActionDialog.DialogBuilder(context)
                                .setTitle(R.string.notice)
                                .setMessage(R.string.sureToDelete)
                                .addAction(R.string.cancel, new DialogActions.ActionListener(){

                                    @Override
                                    public void onClick(ActionDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, R.string.delete, 2, new DialogActions.ActionListener(){

                                    @Override
                                    public void onClick(ActionDialog dialog, int index) {
                                        // Deletes the database row by the record's id, then
                                        // empties records, reloads it from the database and
                                        // redraws the list.
                                        dialog.dismiss();
                                        Log.v("MyListViewBase", "你点击了按钮");
                                        // 删除导出文件列表
                                        AppDatabaseDao.deleteExportFile(record.getId(), getApplicationContext());
                                        // 更新导出文件列表
                                        records.clear();
                                        List<ExportFileRecord> list = AppDatabaseDao.getExportFileList(getApplicationContext());
                                        records.addAll(list);
                                        adapter.notifyDataSetChanged();
                                    }
                                })
                                .show();

                    }
                });

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Rebuilds the path from the same root folder used at export time plus the
                        // stored file name.
                        String fileSharePath = StorageUtil.getRootPath() + "/_MyApp/";
                        String fullFileSharePath = fileSharePath + record.getFileName();
                        try {
                            shareFile(context, fullFileSharePath);
                        } catch (Exception e) {
                            ToastUtil.error(getApplicationContext(), e.getMessage() + "|" + fullFileSharePath, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return convertView;
            }
        };

        listView.setAdapter(adapter);
    }

    /**
     * The same refill as the delete action, run after each successful export so the new file
     * appears in the list.
     */
    private void reloadRecords() {
        records.clear();
        List<ExportFileRecord> list = AppDatabaseDao.getExportFileList(getApplicationContext());
        records.addAll(list);
        adapter.notifyDataSetChanged();
    }

    /**
     * Does nothing when the file is missing. Otherwise it wraps the file in a content Uri from
     * FileProvider, whose authority string must match a provider the app declares. It opens a
     * system chooser for an ACTION_SEND intent carrying that Uri, but only when at least one
     * activity accepts the intent.
     */
    public static void shareFile(Context context, String fullFileSharePath) {
        // 1.创建文件的Uri
        File file = new File(fullFileSharePath);
        if(file.exists()) {
            Uri imageUri = FileProvider.getUriForFile(context,
                    "com.talrovik.tc.scale.provider", file);

            // 2.创建分享的Intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The read grant lets the receiving app open the content Uri handed over in
            // EXTRA_STREAM.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(getMimeType(fullFileSharePath));

            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);

            if (!resInfoList.isEmpty()) {
                // 把要分享的文件发送给选定的应用程序.
                List<Intent> targetedShareIntents = new ArrayList<Intent>();

                for (ResolveInfo resolveInfo : resInfoList) {
                    ActivityInfo activityInfo = resolveInfo.activityInfo;
                    Intent targeted = new Intent(Intent.ACTION_SEND);
                    targeted.setPackage(activityInfo.packageName);
                    targeted.putExtra(Intent.EXTRA_STREAM, imageUri);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.setType(getMimeType(fullFileSharePath));
                    targeted.setClassName(activityInfo.packageName,
                            activityInfo.name);
                    targetedShareIntents.add(targeted);
                }

                // Create a chooser
                if(targetedShareIntents.size() > 0) {
                    context.startActivity(Intent.createChooser(intent, context.getString(R.string.share)));

                }

            }
        }
    }

    // 读取文件的媒体元数据获得MIME类型，失败时返回*/*
    public static String getMimeType(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String type = "*/*";
        if (path != null) {
            try {
                retriever.setDataSource(path);
                type = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return "*/*";
            } catch (IllegalArgumentException e) {
                return "*/*";
            } catch (RuntimeException e) {
                return "*/*";
            } finally {
                try {
                    retriever.release();
                } catch (IOException e) {
                    // the retriever is dropped either way
                }
            }
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Calls super first so BaseActivity's code-matched dispatch still runs, then handles the
        // storage request this class made itself.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onStoragePermissionResult(requestCode, grantResults);
    }

    private void onStoragePermissionResult(int requestCode, int[] grantResults) {
        if(requestCode == storageRequestCode) {
            // An empty results array, as from an interrupted request, counts as refusal and also
            // closes the screen.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            } else {
                ToastUtil.error(ExportActivity.this, context.getString(R.string.noStoragePermission), Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /*
    *导出报表
    * 1. 名称，编号，时间，重量，单位，单价，金额
    * 2. 汇总的总重量，总金额
    * */
    public static void writeExcelFile(Context context, String fileName, List<WeightEntry> weights)
            throws Exception {
        // Declared outside the try so the finally block can close it whether writing succeeds or
        // throws. A null workbook, left when creation failed, is skipped there.
        WritableWorkbook workbook = null;
        try {
            OutputStream outputStream = new FileOutputStream(fileName);
            workbook = Workbook.createWorkbook(outputStream);
            String sheetName = "Sheet1";
            // Row 0 holds seven headers: name, number, date-time, weight, unit, price and amount.
            // Data starts at row 1, and a totals row follows the last item.
            WritableSheet worksheet = workbook.createSheet(sheetName, 0);

            //生成excel的title
            String name = context.getString(R.string.name);
            String number = context.getString(R.string.No);
            String time = context.getString(R.string.dateAndTime);
            String weightStr = context.getString(R.string.weight);
            String unit = context.getString(R.string.unit);
            String price = context.getString(R.string.price);
            String amount = context.getString(R.string.amount);


            // One shared format styles every header, text and number cell: thin borders, centered,
            // Arial 10. Only the date column uses its own format.
            WritableCellFormat contentCellFormat = createContentFormat();
            worksheet.addCell(new Label(0, 0, name, contentCellFormat));
            worksheet.addCell(new Label(1, 0, number, contentCellFormat));
            worksheet.addCell(new Label(2, 0, time, contentCellFormat));
            worksheet.addCell(new Label(3, 0, weightStr, contentCellFormat));
            worksheet.addCell(new Label(4, 0, unit, contentCellFormat));
            worksheet.addCell(new Label(5, 0, price, contentCellFormat));
            worksheet.addCell(new Label(6, 0, amount, contentCellFormat));

            // Totals add each double through BigDecimal.valueOf, so the running sums do not pick
            // up extra binary rounding. Each added value is still a double product.
            BigDecimal sumWeight = new BigDecimal(0.0);
            BigDecimal sumAmount = new BigDecimal(0.0);

            int row = 1;
            for(WeightEntry item: weights) {
                // Each item's date text must match yyyy-MM-dd HH:mm:ss for DateUtil.parse. The
                // result goes straight into the DateTime cell in column 2.
                Date dateTime = DateUtil.parse(item.getDateText(), "yyyy-MM-dd HH:mm:ss");
                String tradeNumber = item.getTradeNo();
                String tradeName = item.getTradeName();
                Double tradeWeight = Double.valueOf(item.getWeight());
                // Amount is price times weight. For example, price 3.5 and weight 2.0 give 7.0,
                // which is added to the amount total, while 2.0 is added to the weight total.
                Double amount2 = item.getPrice() * tradeWeight;
                sumWeight = sumWeight.add(BigDecimal.valueOf(tradeWeight));
                sumAmount = sumAmount.add(BigDecimal.valueOf(amount2));

                worksheet.addCell(new Label(0, row, tradeName, contentCellFormat));
                worksheet.addCell(new Label(1, row, tradeNumber, contentCellFormat));
                // A date format is built for each row, and the cell shows the time in the same
                // pattern it was read with.
                DateFormat dateFormatter = new DateFormat("yyyy-MM-dd HH:mm:ss");
                WritableCellFormat dateCellFormat = new WritableCellFormat(dateFormatter);
                worksheet.addCell(new DateTime(2, row, dateTime, dateCellFormat));
                worksheet.addCell(new Number(3, row, tradeWeight, contentCellFormat));
                worksheet.addCell(new Label(4, row, item.getWeightUnit(), contentCellFormat));
                worksheet.addCell(new Number(5, row, item.getPrice(), contentCellFormat));
                worksheet.addCell(new Number(6, row, amount2, contentCellFormat));
                row++;
            }

            // The totals row sits one below the last item, labelled in column 0 with sums under
            // weight and amount. With an empty list it lands at row 1 with zero sums.
            worksheet.addCell(new Label(0, row, context.getString(R.string.total), contentCellFormat));
            worksheet.addCell(new Number(3, row, sumWeight.doubleValue(), contentCellFormat));
            worksheet.addCell(new Number(6, row, sumAmount.doubleValue(), contentCellFormat));

            // Widths are set after all cells exist, because autoFitColumns measures each column's
            // current contents.
            autoFitColumns(worksheet);

            // Serializes the workbook to the stream. closeWorkbook in the finally block then
            // closes it.
            workbook.write();
        } catch (Exception e) {
            throw e;
        } finally {
            closeWorkbook(workbook);
        }
    }

    /**
     * Sets the width of all columns in a sheet to be autosized automatically
     *
     * @param sheet
     */
    private static void autoFitColumns(WritableSheet sheet) {
        // A column's width is the longest trimmed cell text plus 2, plus 1 for each character
        // counted by countChineseChars, capped at 255. For example, a two-character header whose
        // characters both fall in that range measures 2+2+2=6, and a cell reading 12.5 measures
        // 4+2=6.
        int numberOfColumns = sheet.getColumns();
        for (int i = 0; i < numberOfColumns; i++) {
            Cell[] cells = sheet.getColumn(i);
            // A column with no cells keeps its default width, since setColumnView is never called
            // for it.
            if (cells.length == 0) {
                continue;
            }

            int autosize = -1;
            for (Cell cell : cells) {
                String value = cell.getContents().trim();
                int currentLength = value.length() + 2 + countChineseChars(value);
                autosize = currentLength > autosize ? currentLength : autosize;
            }

            if (autosize != -1) {
                autosize = autosize > 255 ? 255 : autosize;
                sheet.setColumnView(i, autosize);
            }
        }
    }

    /**
     * Counts matches of the single-character class one at a time, so the result is the number of
     * characters in value that fall inside that range. An empty string gives 0.
     */
    private static int countChineseChars(String value) {
        String regex = "[\\u4e00-\\u9fa5]";

        Pattern pat = Pattern.compile(regex);
        Matcher mat = pat.matcher(value);
        int result = 0;
        while (mat.find()) {
            result++;
        }

        return result;
    }

    /**
     * Create a cell format for content
     *
     * @return Format of the cell which can be used by content cell
     * @throws WriteException
     */
    private static WritableCellFormat createContentFormat() throws WriteException {
        WritableFont font = createFontFormat();

        WritableCellFormat format = new WritableCellFormat(font);
        format.setBorder(Border.ALL, BorderLineStyle.THIN);
        format.setVerticalAlignment(VerticalAlignment.CENTRE);
        format.setAlignment(Alignment.CENTRE);
        format.setWrap(false);

        return format;
    }

    /**
     * @return Font format with font size 10
     */
    private static WritableFont createFontFormat() {
        return new WritableFont(WritableFont.ARIAL, 10);
    }

    private static void closeWorkbook(WritableWorkbook workbook) {
        if (null != workbook) {
            try {
                // Close errors are swallowed, so an exception from writing, which writeExcelFile
                // rethrows, is not replaced by one from closing.
                workbook.close();
            } catch (WriteException | IOException ex) {
            }
        }
    }

    /**
     * Builds both pickers once, showing year through minute with the seconds column off, and
     * bounds them by min and max. The start picker's callback fills whichever view pickerTarget
     * names, while the finish picker's callback always fills the finish view.
     */
    private void setupTimePickers() {
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        // Calendar months are zero-based, so 0 and 11 mean the first and last month. The time of
        // day is left as the current one.
        min.set(2013, 0, 1); // 2013-01-01
        max.set(2100, 11, 31); // 2100-12-31
        // 开始时间
        startTimePicker = new TimePicker.TimePickerBuilder(context, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {//选中事件回调
                if(pickerTarget == 1) startTimeView.setText(formatDate(date));
                if(pickerTarget == 2) finishTimeView.setText(formatDate(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.ok))
                .setSubmitTextSize(18)
                .setTitleSize(20)
                .setTitleText(getString(R.string.startTime))
                .setCyclic(false)
                .setOutSideCancelable(true)
                .setDate(now)// 当前时间
                .setRangeDate(min, max)
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .setCenterLabel(false)
                .setHighlightEnabled(true)
                .build();

        // 结束时间
        finishTimePicker = new TimePicker.TimePickerBuilder(context, new TimePicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date, View view) {//选中事件回调
                finishTimeView.setText(formatDate(date));
            }
        })
                .setType(new boolean[]{true, true, true, true, true, false})
                .setCancelText(getString(R.string.cancel))
                .setSubmitText(getString(R.string.ok))
                .setSubmitTextSize(18)
                .setTitleSize(20)
                .setTitleText(getString(R.string.finishTime))
                .setCyclic(false)
                .setOutSideCancelable(true)
                .setDate(now)// 当前时间
                .setRangeDate(min, max)
                .setLabel(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .setCenterLabel(false)
                .setHighlightEnabled(true)
                .build();

    }

    /**
     * Produces the yyyy-MM-dd HH:mm text shown in the time views. parseDate reads the same
     * pattern, so a picked time survives the trip through the field.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Returns null for empty or malformed text instead of throwing. Callers treat that null as a
     * time that is not set.
     */
    private Date parseDate(String value) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = null;
        try {
            date = format.parse(value);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Empty overrides, because this screen does not use BaseActivity's permission flow. Its
     * storage request is handled in onStoragePermissionResult.
     */
    @Override
    protected void onPermissionGranted(int requestCode) {

    }

    @Override
    protected void onPermissionDenied(int requestCode) {

    }

}
