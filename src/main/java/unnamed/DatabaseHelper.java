/*
 * Opens the app's SQLite file and, when that file is first created, builds the weight,
 * export_file_list and trade_name tables that AppDatabaseDao reads and writes.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "mydata.db";
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Times are stored as INTEGER epoch milliseconds, weights as text, and price as a nullable
        // REAL.
        db.execSQL("create table weight( id integer PRIMARY KEY autoincrement, tname varchar(60), tno varchar(60),price REAL,dt INTEGER not null,weight varchar(60) not null,dw varchar(60) not null,tareWeight varchar(60) not null);");
        db.execSQL("create table export_file_list( id integer PRIMARY KEY autoincrement, hname varchar(60) , hno varchar(60),st INTEGER,et INTEGER ,filename varchar(300));");
        db.execSQL("create table trade_name( id integer PRIMARY KEY autoincrement, tno varchar(60) , tname varchar(60),price REAL,def INTEGER );");
    }

    /**
     * Left empty, so raising DATABASE_VERSION would call this and keep the existing tables
     * unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
