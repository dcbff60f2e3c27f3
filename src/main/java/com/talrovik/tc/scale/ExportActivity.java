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

import unnamed.ActivityStyler;
import unnamed.AppDatabaseDao;
import unnamed.BorderColour;
import unnamed.DateFormatter;
import unnamed.DateTimeCell;
import unnamed.DateUtil;
import unnamed.DialogActions;
import unnamed.ExcelCell;
import unnamed.ExportFileRecord;
import unnamed.LabelCell;
import unnamed.NumberCell;
import unnamed.SequenceCounter;
import unnamed.StorageUtil;
import unnamed.StringChecks;
import unnamed.ToastUtil;
import unnamed.ViewHolder;
import unnamed.WeightEntry;
import unnamed.aga;
import unnamed.agc;
import unnamed.agq;
import unnamed.aku;
import unnamed.akv;
import unnamed.aky;
import unnamed.akz;
import unnamed.ala;
import unnamed.pw;
import unnamed.vu;
import unnamed.yz;

/**
 * Exports weight entries filtered by goods name, serial number and time range to an .xls file, and
 * lists earlier exports so they can be shared or deleted.
 */
public class ExportActivity extends BaseActivity {

    Context context = null;

    TextView startTimeView;
    TextView finishTimeView;
    EditText serialNoEdit;
    EditText goodsNameEdit;
    Button exportButton;
    /**
     * 1 means the start field opened the picker, 2 the finish field, and -1 that neither has yet.
     */
    Integer pickerTarget = -1;
    QMUITopBar topBar;
    pw startTimePicker;
    pw finishTimePicker;
    
    int storageRequestCode = 100;
    List<ExportFileRecord> records = new ArrayList<>();

    ListView listView;
    BaseAdapter adapter = null;
    LayoutInflater inflater;

    private boolean storagePermissionGranted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_export);
        context = this;
        inflater = LayoutInflater.from(context);

        ActivityStyler.applyWindowStyle(this);
        ActivityStyler.applyBarStyle(this);
        setupTopBar(context.getString(R.string.export));

        //全局变量
        startTimeView = (TextView) findViewById(R.id.tvSt);
        finishTimeView = (TextView) findViewById(R.id.tvEt);
        exportButton = (Button) findViewById(R.id.btnExport);
        goodsNameEdit = (EditText) findViewById(R.id.etHName);
        serialNoEdit = (EditText) findViewById(R.id.etHNo);
        listView = (ListView) findViewById(R.id.listView);

        setupTimePickers();

        startTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                /*转换date*/
                Calendar now = Calendar.getInstance();

                // The picker opens at the field's current value, or at the current time when the
                // text does not parse.
                Date date = parseDate(startTimeView.getText().toString());
                if (date != null) {
                    now.setTime(date);
                }
                startTimePicker.a(now);
                pickerTarget = 1;
                startTimePicker.f();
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
                finishTimePicker.a(now);
                pickerTarget = 2;
                finishTimePicker.f();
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
                startTime = startDate != null ? startDate.getTime() : null;
                finishTime = finishDate != null ? finishDate.getTime() : null;
                // A time field whose text does not parse as yyyy-MM-dd HH:mm is passed as null
                // instead of a timestamp.
                List<WeightEntry> searchResult = AppDatabaseDao.searchWeights(context, goodsName, serialNo, startTime, finishTime);
                if(searchResult.size() > 0) {
                    long now = new Date().getTime();
                    // Only the bare file name is stored in the record. shareFile rebuilds this
                    // same root + "/_MyApp/" prefix, so the two paths must change together.
                    String filePath = StorageUtil.getRootPath() + "/_MyApp/";
                    File fileDir = new File(filePath);
                    if(!fileDir.exists()) {
                        // mkdir creates only the last directory, and its result is not checked; a
                        // failure shows up later when the file is opened.
                        fileDir.mkdir();
                    }

                    String timestamp = DateUtil.format(new Date(), "yyyyMMdd");
                    // %03d pads but never truncates: count 7 gives "007" and 1234 stays "1234".
                    // The number looks like yyyyMMdd-007.
                    String counter = String.format("%03d", SequenceCounter.getCount());
                    String number = timestamp + "-" + counter;

                    String name = "";
                    if(StringChecks.isEmpty((CharSequence) goodsName)) {
                        name = getString(R.string.goodsNotConfirmed);
                    } else {
                        name = goodsName;
                    }
                    // Each part falls back to a resource string when it is empty or unparsed.
                    // Example: goods "Rice", serial "A12", both times set gives
                    // Rice_A12_yyyyMMddHHmmss_yyyyMMddHHmmss_yyyyMMdd-007.xls.
                    String fileName = name;
                    fileName += "_";
                    if(StringChecks.isEmpty((CharSequence) serialNo)) {
                        fileName += getString(R.string.serialNoNotConfirmed);
                    } else {
                        fileName += serialNo;
                    }
                    fileName += "_";
                    if(startTime == null) {
                        fileName += getString(R.string.noStartTime);
                    } else {
                        // Field times carry no seconds, so this part always ends in "00".
                        fileName += DateUtil.format(startDate, "yyyyMMddHHmmss");
                    }
                    fileName += "_";
                    if(finishTime == null) {
                        fileName += getString(R.string.noFinishTime);
                    } else {
                        fileName += DateUtil.format(finishDate, "yyyyMMddHHmmss");
                    }
                    fileName += "_" + number + ".xls";

                    try{
                        String fullFileName = filePath + fileName;
                        writeExcelFile(context, fullFileName, searchResult);
                        // 把导出文件存进数据库
                        {
                            ExportFileRecord record = new ExportFileRecord();
                            // The raw field text is stored, not the parsed time, so the list shows
                            // the fields exactly as they were when exported.
                            record.setStartTime(strStartTime);
                            record.setEndTime(strFinishTime);
                            record.setHolderNo(serialNo);
                            record.setHolderName(goodsName);
                            record.setFileName(fileName);
                            AppDatabaseDao.insertExportFile(record, context);
                        }

                        ToastUtil
                                .showSuccess(getApplicationContext(),  getString(R.string.saved) + "," + fileName, Toast.LENGTH_SHORT).show();

                        // The counter advances only after the file was written and the record
                        // inserted. A failed export reuses the same number.
                        SequenceCounter.setCount(SequenceCounter.getCount()+1);
                        reloadRecords();
                    } catch (Exception e) {
                        Log.e("", "", e);
                        ToastUtil.showError(getApplicationContext(), e.getMessage() + "," + fileName, Toast.LENGTH_LONG).show();
                    }
                } else {
                    ToastUtil.showError(getApplicationContext(),  getString(R.string.noData), Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Storage access is checked on every create. A denial closes the activity in
        // onStoragePermissionResult.
        if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ) {
            ActivityCompat.requestPermissions(this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storageRequestCode);
        } else {
            storagePermissionGranted = true;
        }

        // The adapter reads this same list object. Reloads must clear and refill it, because
        // assigning a new list would leave the adapter on the old one.
        records = AppDatabaseDao.getExportFileList(this);
        int recordCount = records.size();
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

                // Listeners are set again on every bind because rows are recycled. Each listener
                // captures the record for this position at bind time.
                final ExportFileRecord record = records.get(position);

                ViewHolder holder = null;
                // A new row stores its ViewHolder in the tag; a recycled row takes it back from
                // there.
                if (convertView == null) {
                    convertView = inflater
                            .inflate(R.layout.export_list_item, null);

                    holder = new ViewHolder();
                    holder.endTimeView = (TextView) convertView
                            .findViewById(R.id.tvEt);
                    holder.holderNameView = (TextView) convertView
                            .findViewById(R.id.tvHName);
                    holder.holderNoView = (TextView) convertView
                            .findViewById(R.id.tvHNo);
                    holder.startTimeView = (TextView) convertView
                            .findViewById(R.id.tvSt);
                    holder.fileNameView = (TextView) convertView
                            .findViewById(R.id.tvFileName);
                    holder.shareButton = (Button) convertView
                            .findViewById(R.id.btnShare);
                    holder.deleteButton = (Button) convertView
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


                holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new vu.h(context)
                                .d(R.string.notice)
                                .a(R.string.sureToDelete)
                                .a(R.string.cancel, new DialogActions.DialogActionListener(){

                                    @Override
                                    public void onClick(vu qmuiDialog, int i) {
                                        qmuiDialog.dismiss();
                                    }
                                })
                                .a(0, R.string.delete, 2, new DialogActions.DialogActionListener(){

                                    @Override
                                    public void onClick(vu qmuiDialog, int i) {
                                        qmuiDialog.dismiss();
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
                                .h();

                    }
                });

                holder.shareButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String fileSharePath = StorageUtil.getRootPath() + "/_MyApp/";
                        String fullFileSharePath = fileSharePath + record.getFileName();
                        try {
                            shareFile(context, fullFileSharePath);
                        } catch (Exception e) {
                            ToastUtil.showError(getApplicationContext(), e.getMessage() + "|" + fullFileSharePath, Toast.LENGTH_LONG).show();
                        }
                    }
                });

                return convertView;
            }
        };

        listView.setAdapter(adapter);
    }

    private void reloadRecords() {
        records.clear();
        List<ExportFileRecord> list = AppDatabaseDao.getExportFileList(getApplicationContext());
        records.addAll(list);
        adapter.notifyDataSetChanged();
    }

    public static void shareFile(Context context, String fullFileSharePath) {
        // 1.创建文件的Uri
        File file = new File(fullFileSharePath);
        // A missing file makes sharing do nothing, with no message.
        if(file.exists()) {
            // The authority must match the FileProvider declared for the app. A file outside its
            // configured paths makes getUriForFile throw, and the caller's catch shows that as a
            // toast.
            Uri imageUri = FileProvider.getUriForFile(context,
                    "com.talrovik.tc.scale.provider", file);

            String mimeType = getMimeType(fullFileSharePath);
            // 2.创建分享的Intent
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, imageUri);
            // NEW_TASK lets startActivity work when the given Context is not an Activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(getMimeType(fullFileSharePath));

            List<ResolveInfo> resInfoList = context.getPackageManager()
                    .queryIntentActivities(intent, 0);

            // The chooser opens only when at least one activity resolves the send intent.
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
                // extractMetadata returns null when the file has no MIME type entry, and that null
                // is passed on unchanged.
                type = retriever
                        .extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
            } catch (IllegalStateException e) {
                return "*/*";
            } catch (IllegalArgumentException e) {
                return "*/*";
            } catch (RuntimeException e) {
                return "*/*";
            }
        }
        return type;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        onStoragePermissionResult(requestCode, grantResults);
    }

    private void onStoragePermissionResult(int requestCode, int[] grantResults) {
        if(requestCode == storageRequestCode) {
            // An empty results array, as when the prompt is dismissed, is treated as a denial and
            // finishes the activity.
            if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                storagePermissionGranted = true;
            } else {
                ToastUtil.showErrorDefault(ExportActivity.this, context.getString(R.string.noStoragePermission)).show();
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
        akz workbook = null;
        try {
            OutputStream outputStream = new FileOutputStream(fileName);
            workbook = yz.a(outputStream);
            String sheetName = "Sheet1";
            aky worksheet = workbook.a(sheetName, 0);

            //生成excel的title
            String name = context.getString(R.string.name);
            String number = context.getString(R.string.No);
            String time = context.getString(R.string.dateAndTime);
            String weightStr = context.getString(R.string.weight);
            String unit = context.getString(R.string.unit);
            String price = context.getString(R.string.price);
            String amount = context.getString(R.string.amount);


            aku contentCellFormat = createContentFormat();
            worksheet.a(new LabelCell(0, 0, name, contentCellFormat));
            worksheet.a(new LabelCell(1, 0, number, contentCellFormat));
            worksheet.a(new LabelCell(2, 0, time, contentCellFormat));
            worksheet.a(new LabelCell(3, 0, weightStr, contentCellFormat));
            worksheet.a(new LabelCell(4, 0, unit, contentCellFormat));
            worksheet.a(new LabelCell(5, 0, price, contentCellFormat));
            worksheet.a(new LabelCell(6, 0, amount, contentCellFormat));

            // The sums use BigDecimal.valueOf, which takes each double's shortest decimal form.
            // Weights 0.1 and 0.2 total 0.3, not 0.30000000000000004.
            BigDecimal sumWeight = new BigDecimal(0.0);
            BigDecimal sumAmount = new BigDecimal(0.0);

            // Row 0 holds the headers, and entry k goes to row k. With n entries the total row is
            // n+1, filling only columns 0, 3 and 6.
            int row = 1;
            for(WeightEntry item: weights) {
                Date dateTime = DateUtil.parse(item.getDateText(), "yyyy-MM-dd HH:mm:ss");
                String tradeNumber = item.getTradeNo();
                String tradeName = item.getTradeName();
                Double tradeWeight = Double.valueOf(item.getWeight());
                // Each amount is computed per row in double, e.g. price 2.5 × weight 4.0 = 10.0.
                Double amount2 = item.getPrice() * tradeWeight;
                sumWeight = sumWeight.add(BigDecimal.valueOf(tradeWeight));
                sumAmount = sumAmount.add(BigDecimal.valueOf(amount2));

                worksheet.a(new LabelCell(0, row, tradeName, contentCellFormat));
                worksheet.a(new LabelCell(1, row, tradeNumber, contentCellFormat));
                DateFormatter dateFormatter = new DateFormatter("yyyy-MM-dd HH:mm:ss");
                aku dateCellFormat = new aku(dateFormatter);
                worksheet.a(new DateTimeCell(2, row, dateTime, dateCellFormat));
                worksheet.a(new NumberCell(3, row, tradeWeight, contentCellFormat));
                worksheet.a(new LabelCell(4, row, item.getWeightUnit(), contentCellFormat));
                worksheet.a(new NumberCell(5, row, item.getPrice(), contentCellFormat));
                worksheet.a(new NumberCell(6, row, amount2, contentCellFormat));
                row++;
            }

            worksheet.a(new LabelCell(0, row, context.getString(R.string.total), contentCellFormat));
            worksheet.a(new NumberCell(3, row, sumWeight.doubleValue(), contentCellFormat));
            worksheet.a(new NumberCell(6, row, sumAmount.doubleValue(), contentCellFormat));

            autoFitColumns(worksheet);

            workbook.f();
        } catch (Exception e) {
            throw e;
        } finally {
            // Runs on both success and failure. Errors while closing are swallowed, so they never
            // replace the exception being thrown.
            closeWorkbook(workbook);
        }
    }

    /**
     * Sets the width of all columns in a sheet to be autosized automatically
     *
     * @param sheet
     */
    private static void autoFitColumns(aky sheet) {
        int numberOfColumns = sheet.b();
        for (int i = 0; i < numberOfColumns; i++) {
            ExcelCell[] cells = sheet.b(i);
            if (cells.length == 0) {
                continue;
            }

            int autosize = -1;
            for (ExcelCell cell : cells) {
                String value = cell.getContents().trim();
                // Width is the length plus 2 for padding, plus 1 more per Chinese character
                // because those display about twice as wide. "重量" gives 2+2+2 = 6 and "12.5" gives
                // 4+2 = 6.
                int currentLength = value.length() + 2 + countChineseChars(value);
                autosize = currentLength > autosize ? currentLength : autosize;
            }

            if (autosize != -1) {
                // Capped at 255, the largest column width Excel allows.
                autosize = autosize > 255 ? 255 : autosize;
                sheet.b(i, autosize);
            }
        }
    }

    private static int countChineseChars(String value) {
        // Only U+4E00 to U+9FA5 is counted. Full-width punctuation and other CJK ranges add no
        // extra width.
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
     * @throws ala
     */
    private static aku createContentFormat() throws ala {
        akv font = createFontFormat();

        aku format = new aku(font);
        format.a(agc.b, BorderColour.CELL_BORDER);
        format.b(agq.b);
        format.b(aga.b);
        format.d(false);

        return format;
    }

    /**
     * @return Font format with font size 10
     */
    private static akv createFontFormat() {
        return new akv(akv.o, 10);
    }

    private static void closeWorkbook(akz workbook) {
        if (null != workbook) {
            try {
                workbook.e();
            } catch (ala | IOException ex) {
            }
        }
    }

    private void setupTimePickers() {
        Calendar now = Calendar.getInstance();
        Calendar min = Calendar.getInstance();
        Calendar max = Calendar.getInstance();
        // Calendar months start at 0, so 0 is January and 11 is December. Only the date is set;
        // hour, minute and second keep the current time.
        min.set(2013, 0, 1); // 2013-01-01
        max.set(2100, 11, 31); // 2100-12-31
        // 开始时间
        startTimePicker = new pw.a(context, new pw.b() {
            @Override
            public void a(Date date, View view) {//选中事件回调
                // The start picker writes into whichever field pickerTarget names. The finish
                // picker always writes the finish field.
                if(pickerTarget == 1) startTimeView.setText(formatDate(date));
                if(pickerTarget == 2) finishTimeView.setText(formatDate(date));
            }
        })
                .a(new boolean[]{true, true, true, true, true, false})
                .b(getString(R.string.cancel))
                .a(getString(R.string.ok))
                .i(18)
                .h(20)
                .c(getString(R.string.startTime))
                .c(false)
                .b(true)
                .a(now)// 当前时间
                .a(min, max)
                .a(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .e(false)
                .a(true)
                .a();

        // 结束时间
        finishTimePicker = new pw.a(context, new pw.b() {
            @Override
            public void a(Date date, View view) {//选中事件回调
                finishTimeView.setText(formatDate(date));
            }
        })
                .a(new boolean[]{true, true, true, true, true, false})
                .b(getString(R.string.cancel))
                .a(getString(R.string.ok))
                .i(18)
                .h(20)
                .c(getString(R.string.finishTime))
                .c(false)
                .b(true)
                .a(now)// 当前时间
                .a(min, max)
                .a(getString(R.string.nian), getString(R.string.yue), getString(R.string.ri), getString(R.string.shi), getString(R.string.feng), getString(R.string.miao))
                .e(false)
                .a(true)
                .a();

    }

    /**
     * Must use the same pattern as parseDate, since the fields are written here and read back
     * there. Seconds are dropped.
     */
    private String formatDate(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return format.format(date);
    }

    /**
     * Returns null for text that does not match, such as an empty field. Parsing is lenient, so an
     * out-of-range month rolls into the next year, and text after the matched part is ignored.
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

    @Override
    protected void onPermissionGranted(int requestCode) {

    }

    @Override
    protected void onPermissionDenied(int requestCode) {

    }

}
