/*
 * Stores purchase-order records in a local SQLite database through one process-wide helper:
 * gg_order holds Google order ids, purchase tokens and a flag per CP order, and gg_error_order
 * holds an error count and time string per SDK order. Creation and upgrades share createTables,
 * which runs every schema step from the old version forward. Each constructor opens the writable
 * database immediately and keeps it in database, which every query method uses directly.
 */
package com.solmetor.eyu.solmetor.orderdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.database.ErrorRecordReader;
import com.solmetor.eyu.solmetor.product.OrderStatus;

public class OrderDbHelper extends SQLiteOpenHelper {
    public SQLiteDatabase database;
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version, so createTables
     * needs a matching new case.
     */
    public static int dbVersion = 2;
    /**
     * Shared instance created lazily by getSqlManager.
     */
    public static OrderDbHelper instance;

    public final void createTables(SQLiteDatabase db, int oldVersion) {
        // Version 0 runs both statements, version 1 only the error table, and version 2 or above
        // matches no case.
        switch (oldVersion) { // 不写break, 版本向后递增升级
        case 0:
            // "if not exists" keeps a step harmless when the table is already present.
            db.execSQL("create table if not exists gg_order(id INTEGER PRIMARY KEY,cp_order_id varchar(100),flag INTEGER DEFAULT 0,google_order_id varchar(100),google_purchase_token text)");
        case 1:
            db.execSQL("create table if not exists gg_error_order (id INTEGER PRIMARY KEY,sdk_order_id varchar(100),error_count int DEFAULT 0 ,error_can_time varchar(100))");
        }
    }

    @Override public void onCreate(SQLiteDatabase db) {
        createTables(db, 0);
    }

    @Override public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade from 1 to 2 enters at case 1 and adds only gg_error_order.
        createTables(db, oldVersion);
    }


    /**
     * synchronized stops two threads from creating two helpers; later calls get the first instance
     * whatever Context they pass.
     */
    public static synchronized OrderDbHelper getSqlManager(Context context) {
        if (instance == null) {
            instance = new OrderDbHelper(context, "eyupaylitedb");
        }

        return instance;
    }

    public OrderDbHelper(Context context, String name) {
        this(context, name, dbVersion);
    }

    public OrderDbHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
        // Opening here runs onCreate or onUpgrade during construction, so a failure to open
        // surfaces from the constructor.
        database = getWritableDatabase();
    }

    public OrderDbHelper(Context context, String databaseName, SQLiteDatabase.CursorFactory factory,
            int databaseVersion) {
        super(context, databaseName, factory, databaseVersion);
        database = getWritableDatabase();
    }

    //google订单

    /**
     * @param googleOrderId 订单号
     * @param cpOrderId CP 订单号
     */
    public void addGGorder(String cpOrderId, String googleOrderId, String purchaseToken, int flag) {

        ContentValues values = new ContentValues();
        values.put("cp_order_id", cpOrderId);
        values.put("google_order_id", googleOrderId);
        values.put("google_purchase_token", purchaseToken);
        values.put("flag", flag);

        // The row id returned by insert, -1 on failure, is discarded, and nothing deduplicates, so
        // repeated calls add more rows for the same cp_order_id.
        database.insert("gg_order", null, values);
    }

    public void deleteGGorder(String cpOrderId) {
        // Removes every row for that CP order, whatever its Google id or flag.
        database.delete("gg_order", "cp_order_id=?", new String[] { cpOrderId });
    }

    public boolean hasGGorder(String cpOrderId, String googleOrderId, int flag) {
        boolean hasRecord = false;
        Cursor cursor = null;
        try {
            // A row counts only when flag and both ids all match.
            cursor = database.rawQuery(
                    "select * from gg_order where flag=" + flag + " and cp_order_id=? and google_order_id=?",
                    new String[] { cpOrderId, googleOrderId });
            hasRecord = cursor.getCount() > 0;
        } catch (SQLException e) {
            // query failed: report no record
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasRecord;
    }

    public void updateGGorder(String cpOrderId, String googleOrderId, String googlePurchaseToken, int flag) {
        ContentValues values = new ContentValues();
        // Only flag is written; the purchase token argument is not stored, and rows are matched by
        // both ids.
        values.put("flag", flag);
        database.update("gg_order", values, "cp_order_id=? and google_order_id=?",
                new String[] { cpOrderId, googleOrderId });
    }

    public void addGGErrorOrder(String sdkOrderId, int errorCount, String canTime) {
        ContentValues values = new ContentValues();
        values.put("sdk_order_id", sdkOrderId);
        values.put("error_count", errorCount);
        values.put("error_can_time", canTime);
        database.insert("gg_error_order", null, values);
    }

    public void updateGGErrorOrder(String sdkOrderId, int errorCount, String canTime) {
        ContentValues values = new ContentValues();
        values.put("error_count", errorCount);
        // With a null or empty canTime the stored time is kept while the count is still
        // overwritten.
        if (!TextUtils.isEmpty(canTime)) values.put("error_can_time", canTime);
        database.update("gg_error_order", values, "sdk_order_id=? ", new String[] { sdkOrderId });
    }

    public void deleteGGErrorOrder(String sdkOrderId) {
        // Removes every error row for that SDK order id.
        database.delete("gg_error_order", "sdk_order_id=?", new String[] { sdkOrderId });
    }

    public OrderStatus getGGErrorOrder(String sdkOrderId) {
        // Newest id comes first, so a reader taking the first row sees the latest insert for that
        // order. The cursor is handed to ErrorRecordReader.getErrorRecord.
        Cursor cursor = database.query("gg_error_order", null, "sdk_order_id=?",
                new String[] { String.valueOf(sdkOrderId) }, null, null, "id DESC");
        return ErrorRecordReader.getErrorRecord(cursor);
    }
}
