/*
 * Reads and writes the three SQLite tables that DatabaseHelper creates: weighings in weight, trade
 * names with their price and default flag in trade_name, and export records in export_file_list.
 * Each public method opens its own DatabaseHelper, runs one query, insert, update or delete, and
 * closes the database before returning, so no connection or state is shared between calls. Times
 * are stored as epoch milliseconds. parseDateTime turns minute-precision text into them on the way
 * in, and formatDateTime turns them back into text with seconds on the way out. Query methods map
 * each cursor row into an ExportFileRecord, WeightEntry or TradeName object, highest id first.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovik.tc.scale.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AppDatabaseDao {

    private static final String TAG = "DbUtils";

    /**
     * Returns every export record, highest id first. A start or end time of 0 or less, such as the
     * -1 that insertExportFile writes for missing or unparseable text, comes back as the
     * timeNotConfirmed string instead of a date.
     */
    public static List<ExportFileRecord> getExportFileList(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.query("export_file_list", null, null, null, null, null, "id desc");
        List<ExportFileRecord> returnList = new ArrayList<>();
        while(c.moveToNext()){
            Integer id = c.getInt(c.getColumnIndex("id"));
            String holderName=c.getString(c.getColumnIndex("hname"));
            String holderNo=c.getString( c.getColumnIndex("hno"));
            Long st = c.getLong(c.getColumnIndex("st"));
            Long et = c.getLong(c.getColumnIndex("et"));
            String fileName = c.getString(c.getColumnIndex("filename"));
            ExportFileRecord record = new ExportFileRecord();
            record.setId(id);
            if(st>0){
                record.setStartTime(formatDateTime(new Date(st)));
            }else {
                record.setStartTime(context.getString(R.string.timeNotConfirmed));
            }
            record.setFileName(fileName);
            record.setHolderName(holderName);
            record.setHolderNo(holderNo);
            if(et>0){
                record.setEndTime(formatDateTime(new Date(et)));
            }else{
                record.setEndTime(context.getString(R.string.timeNotConfirmed));
            }
            returnList.add(record);
        }
        db.close();
        c.close();
        return returnList ;
    }


    /**
     * Deletes the export record with this id. An unknown id deletes nothing, and the printed count
     * is then 0.
     */
    public static void deleteExportFile(int id, Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int f = db.delete("export_file_list", "id = ?", new String[]{Integer.toString(id)});
        System.out.println(f);
        db.close();
    }

    /**
     * Returns every weighing, highest id first. Unlike searchWeights and getWeightById, this
     * method does not read the price column, so each entry's price stays null.
     */
    public static List<WeightEntry> getWeightList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        Cursor c = db.query("weight", null, null, null, null, null, "id desc");
        List<WeightEntry> returnList = new ArrayList<>();
        while (c.moveToNext()) {
            Integer id = c.getInt(c.getColumnIndex("id"));
            String tradeName = c.getString(c.getColumnIndex("tname"));
            String tradeNo = c.getString(c.getColumnIndex("tno"));
            Long dt = c.getLong(c.getColumnIndex("dt"));
            String weight = c.getString(c.getColumnIndex("weight"));
            String dw = c.getString(c.getColumnIndex("dw"));
            String tw = c.getString(c.getColumnIndex("tareWeight"));
            WeightEntry entry = new WeightEntry();
            entry.setId(id);
            entry.setWeight(weight);
            entry.setTradeNo(tradeNo);
            entry.setTradeName(tradeName);
            // dt is shown with seconds. Rows written through insertWeight always show :00, because
            // parseDateTime keeps only minutes.
            entry.setDateText(formatDateTime(new Date(dt)));
            entry.setWeightUnit(dw);
            entry.setTareWeight(tw);
            returnList.add(entry);
        }
        db.close();
        c.close();
        return returnList;
    }

    /**
     * Returns the weighings that match all the given filters, highest id first. A trade name or
     * number for which StringChecks.isEmpty is true, and a null time bound, is left out of the
     * query, so with no filters every row comes back.
     */
    public static List<WeightEntry> searchWeights(Context context,String filterTradeName, String filterTradeNo, Long startTime, Long endTime) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<String> pList = new ArrayList<>();
        // The always-true 1=1 lets each filter below be appended with AND, whether or not an
        // earlier filter was added.
        String sql = "select * from weight where 1=1 ";

        if (!StringChecks.isEmpty(filterTradeName)) {
            sql += " AND tname = ? ";
            pList.add(filterTradeName);
        }
        if (!StringChecks.isEmpty(filterTradeNo)) {
            sql += " AND tno = ? ";
            pList.add(filterTradeNo);
        }
        // The bounds form a half-open range in epoch milliseconds: startTime is included and
        // endTime is excluded. Passing one midnight and the next selects exactly that day, and
        // consecutive days never overlap.
        if (startTime != null) {
            sql += " AND dt >= ? ";
            pList.add(String.valueOf(startTime));
        }
        if (endTime != null) {
            sql += " AND dt < ? ";
            pList.add(String.valueOf(endTime));
        }

        sql += " order by id desc";
        // pList receives its values in the same order the placeholders were appended, which is
        // what binds each ? to the right filter.
        Cursor c = db.rawQuery(sql, pList.toArray(new String[]{}));
        List<WeightEntry> returnList = new ArrayList<>();
        while (c.moveToNext()) {
            Integer id = c.getInt(c.getColumnIndex("id"));
            String tradeName = c.getString(c.getColumnIndex("tname"));
            String tradeNo = c.getString(c.getColumnIndex("tno"));
            Long dt = c.getLong(c.getColumnIndex("dt"));
            String weight = c.getString(c.getColumnIndex("weight"));
            String dw = c.getString(c.getColumnIndex("dw"));
            String tw = c.getString(c.getColumnIndex("tareWeight"));
            Double price = c.getDouble(c.getColumnIndex("price"));
            WeightEntry entry = new WeightEntry();
            entry.setId(id);
            entry.setWeight(weight);
            entry.setTradeNo(tradeNo);
            entry.setTradeName(tradeName);
            entry.setDateText(formatDateTime(new Date(dt)));
            entry.setWeightUnit(dw);
            entry.setTareWeight(tw);
            entry.setPrice(price);
            returnList.add(entry);
        }
        db.close();
        c.close();
        return returnList;
    }

    /**
     * Returns the weighing with this id, or null if none exists. Because id is the primary key,
     * the loop runs at most once, and the entry's id is taken from the argument rather than from
     * the row.
     */
    public static WeightEntry getWeightById(Context context, Integer weightId) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        List<String> pList = new ArrayList<>();
        String sql = "select * from weight where id = ? ";
        pList.add(weightId + "");

        Cursor c = db.rawQuery(sql, pList.toArray(new String[]{}));
        WeightEntry entry = null;
        while (c.moveToNext()) {
            String tradeName = c.getString(c.getColumnIndex("tname"));
            String tradeNo = c.getString(c.getColumnIndex("tno"));
            Long dt = c.getLong(c.getColumnIndex("dt"));
            String weight = c.getString(c.getColumnIndex("weight"));
            String dw = c.getString(c.getColumnIndex("dw"));
            String tareWeight = c.getString(c.getColumnIndex("tareWeight"));
            Double price = c.getDouble(c.getColumnIndex("price"));
            entry = new WeightEntry();
            entry.setId(weightId);
            entry.setWeight(weight);
            entry.setTradeNo(tradeNo);
            entry.setTradeName(tradeName);
            entry.setDateText(formatDateTime(new Date(dt)));
            entry.setWeightUnit(dw);
            entry.setTareWeight(tareWeight);
            entry.setPrice(price);
        }
        db.close();
        c.close();
        return entry;
    }

    /**
     * Returns every trade name, highest id first. A row counts as the default only when def equals
     * exactly 1.
     */
    public static List<TradeName> getTradeNameList(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select * from trade_name where 1=1 ";

        sql += " order by id desc";
        Cursor c = db.rawQuery(sql, null);
        List<TradeName> returnList = new ArrayList<>();
        while (c.moveToNext()) {
            Integer id = c.getInt(c.getColumnIndex("id"));
            String tno = c.getString(c.getColumnIndex("tno"));
            String tname = c.getString(c.getColumnIndex("tname"));
            Double price = c.getDouble(c.getColumnIndex("price"));
            Integer def = c.getInt(c.getColumnIndex("def"));
            TradeName item = new TradeName();
            item.setId(id);
            item.setName(tname);
            item.setNo(tno);
            item.setPrice(price);
            item.setDefault(def.equals(1));
            returnList.add(item);
        }
        db.close();
        c.close();
        return returnList;
    }


    /**
     * Returns the trade name with this id, or null if no row has it.
     */
    public static TradeName getTradeNameById(Context context, Integer id) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select * from trade_name " +
                "where id=? ";

        Cursor c = db.rawQuery(sql, new String[]{id + ""});
        TradeName tradeName = null;
        if (c.moveToNext()) {

            String tno = c.getString(c.getColumnIndex("tno"));
            String tname = c.getString(c.getColumnIndex("tname"));
            Double price = c.getDouble(c.getColumnIndex("price"));
            Integer def = c.getInt(c.getColumnIndex("def"));
            tradeName = new TradeName();
            tradeName.setId(id);
            tradeName.setName(tname);
            tradeName.setNo(tno);
            tradeName.setPrice(price);
            tradeName.setDefault(def.equals(1));
        }
        db.close();
        c.close();
        return tradeName;
    }


    /**
     * Sets def to 0 on every row where it is 1. insertTradeName and updateTradeName write the flag
     * exactly as given, so running this before marking another row as default leaves that row as
     * the only default.
     */
    public static void clearDefaultTradeName(Context context){
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        ContentValues data = new ContentValues();
        data.put("def", 0);
        db.update("trade_name", data, "def = ?", new String[]{"1"});
        db.close();
    }

    /**
     * Returns one trade name whose def equals 1, or null if there is none. The query uses limit 1
     * with no order by, so when several rows carry the flag, which one comes back is not fixed.
     */
    public static TradeName getDefaultTradeName(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        String sql = "select * from trade_name " +
                "where def=1 limit 1";

        Cursor c = db.rawQuery(sql, new String[]{});
        TradeName tradeName = null;
        if (c.moveToNext()) {
            Integer id = c.getInt(c.getColumnIndex("id"));
            String tno = c.getString(c.getColumnIndex("tno"));
            String tname = c.getString(c.getColumnIndex("tname"));
            Double price = c.getDouble(c.getColumnIndex("price"));
            Integer def = c.getInt(c.getColumnIndex("def"));
            tradeName = new TradeName();
            tradeName.setId(id);
            tradeName.setName(tname);
            tradeName.setNo(tno);
            tradeName.setPrice(price);
            tradeName.setDefault(def.equals(1));
        }
        db.close();
        c.close();
        return tradeName;
    }

    /**
     * Stores a WeightRecord with its Date kept to the millisecond. Returns the new row id, or -1
     * if SQLite rejects the insert.
     */
    public static long insertWeightRecord(WeightRecord weightRecord,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("tname", weightRecord.getTradeName());
        data.put("tno", weightRecord.getTradeNo());
        data.put("dt", weightRecord.getDateTime().getTime());
        data.put("weight",weightRecord.getWeight());
        data.put("dw",weightRecord.getWeightUnit());
        data.put("price",weightRecord.getPrice());
        data.put("tareWeight", "1");
        long insertId = db.insert("weight", null, data);
        db.close();
        return insertId;
    }
    /**
     * Stores a WeightEntry and returns the new row id, or -1 on failure. A null trade name or
     * number is stored as an empty string, and price is not written.
     */
    public static long insertWeight(WeightEntry weightEntry,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("tname", weightEntry.getTradeName() == null ? "" : weightEntry.getTradeName());
        data.put("tno", weightEntry.getTradeNo() == null ? "" : weightEntry.getTradeNo());
        // dateText is parsed to minute precision. Text with seconds, such as formatDateTime
        // produces, still parses because parse stops at the end of the pattern, and the seconds
        // are dropped. Text that does not parse makes parseDateTime return null, and getTime then
        // throws NullPointerException.
        data.put("dt", parseDateTime(weightEntry.getDateText()).getTime());
        data.put("weight",weightEntry.getWeight());
        data.put("dw",weightEntry.getWeightUnit());
        data.put("tareWeight", weightEntry.getTareWeight());
        long insertId = db.insert("weight", null, data);
        db.close();
        return insertId;
    }

    /**
     * The trade name, number and price come from tradeName. The other fields come from weightEntry,
     * whose id selects the row to update. The row keeps its time.
     */
    public static void updateWeight(WeightEntry weightEntry,TradeName tradeName,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        // A null name or number is stored as an empty string, as in insertWeight.
        data.put("tname", tradeName.getName() == null ? "" : tradeName.getName());
        data.put("tno", tradeName.getNo() == null ? "" : tradeName.getNo());
        data.put("price",tradeName.getPrice());
        data.put("weight",weightEntry.getWeight());
        data.put("dw",weightEntry.getWeightUnit());
        data.put("tareWeight", weightEntry.getTareWeight());
        db.update("weight", data,"id = ?", new String[]{""+weightEntry.getId()});
        db.close();
    }

    /**
     * Stores an export record and returns its row id. Start and end times are parsed from text
     * with minute precision. A null or unparseable time is stored as -1, which getExportFileList
     * later shows as not confirmed.
     */
    public static long insertExportFile(ExportFileRecord record,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("hname", record.getHolderName());
        data.put("hno", record.getHolderNo());
        Date st = parseDateTime(record.getStartTime());
        Date et = parseDateTime(record.getEndTime());
        if (st == null) {
            data.put("st", -1);
        } else {
            data.put("st", st.getTime());
        }
        if (et == null) {
            data.put("et",-1);
        }else{
            data.put("et", et.getTime());
        }
        data.put("filename", record.getFileName());
        long insertId = db.insert("export_file_list", null, data);
        db.close();
        return insertId;
    }


    /**
     * Stores a trade name and returns its row id, writing the boolean default flag as 1 or 0.
     */
    public static long insertTradeName(TradeName tradeName,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("tname", tradeName.getName());
        data.put("tno", tradeName.getNo());
        data.put("def", tradeName.isDefault() ? 1 : 0);
        data.put("price", tradeName.getPrice() );
        long insertId = db.insert("trade_name", null, data);
        db.close();
        return insertId;
    }

    /**
     * Overwrites the name, number, flag and price of the row whose id matches. The return value is
     * the number of rows changed, not a row id, and it is 0 when no row has that id.
     */
    public static long updateTradeName(TradeName tradeName,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues data = new ContentValues();
        data.put("tname", tradeName.getName());
        data.put("tno", tradeName.getNo());
        data.put("def", tradeName.isDefault() ? 1 : 0);
        data.put("price", tradeName.getPrice() );
        long id = db.update("trade_name", data,"id = ?", new String[]{""+tradeName.getId()});
        db.close();
        return id;
    }

    /**
     * Deletes one trade name by id. Weight rows hold their own copies of name, number and price,
     * so existing weighings keep those values.
     */
    public static void deleteTradeName(int id,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int f = db.delete("trade_name", "id = ?", new String[]{Integer.toString(id)});
        System.out.println(f);
        db.close();
    }


    /**
     * Parses yyyy-MM-dd HH:mm in the default time zone. Returns null for null input or for text
     * that does not start with that pattern; a parse failure is printed, not thrown.
     */
    private static  Date parseDateTime(String strTime){
        if(strTime!=null){
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                return format.parse(strTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
    /**
     * Formats epoch time as yyyy-MM-dd HH:mm:ss in the default time zone, the same zone
     * parseDateTime reads with. A new formatter is made on each call, so no SimpleDateFormat
     * instance, which is not thread-safe, is shared.
     */
    private static  String formatDateTime(Date date){
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(date);
    }
    /**
     * Deletes one weighing by id. With autoincrement, its id is not handed out again while the
     * sqlite_sequence entry for weight remains.
     */
    public static void deleteWeight(int id,Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int f = db.delete("weight", "id = ?", new String[]{Integer.toString(id)});
        System.out.println(f);
        db.close();
    }
    /**
     * Removes the weight entry from sqlite_sequence, so the next autoincrement id becomes one more
     * than the highest id still in the table. After every weighing has been deleted, the next
     * insert gets id 1.
     */
    public static void resetWeightSequence(Context context) {
        DatabaseHelper dbHelper = new DatabaseHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.execSQL("DELETE FROM sqlite_sequence WHERE name= 'weight'");
        db.close();
    }
}
