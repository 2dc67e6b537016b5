/*
 * Keeps payment-order records in a local SQLite table keyed by the sdk order string, and maps each
 * row to and from OrderDbInfo. getInstance hands out one lazily created helper, and the database
 * file it opens is named after the table. The field initializer opens a writable database during
 * construction, so onCreate builds the table on first open. Each of getOrderInfo, update, insert
 * and delete reopens the database if the field was cleared. Writes store all ten columns, with
 * price kept as text, and SQL errors are logged rather than passed to the caller.
 */
package com.solmetor.eyu.solmetor.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.solmetor.eyu.solmetor.product.OrderDbInfo;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ClientLog;

public class OrderDbHelper extends SQLiteOpenHelper {

    /**
     * Also passed to the super constructor as the database file name, so the file and the table
     * share this name.
     */
    static public String tableName = "gyoo_order_info";

    static public String sdkOrderColumn = "sdk_order";
    static public String channelOrderColumn = "channel_order";
    static public String payStateColumn = "pay_state";
    static public String retryColumn = "retry";
    static public String signatureColumn = "signature";
    static public String useridColumn = "userid";
    static public String extColumn = "ext";
    static public String currencyColumn = "currency";
    static public String priceColumn = "price";
    static public String reportColumn = "report";

    /**
     * Field initializers run after super(...) returns, so opening the database here triggers
     * onCreate during construction, before getInstance returns.
     */
    public SQLiteDatabase database = getWritableDatabase();

    /**
     * SQLiteOpenHelper compares this with the version stored in the file and calls onUpgrade when
     * this is higher.
     */
    static public int dbVersion = 1;
    public static OrderDbHelper instance;

    public OrderDbHelper(Context context) {
        super(context, tableName, null, dbVersion);
    }

    /**
     * Double-checked lazy creation that locks on OrderDbInfo.class. Once an instance exists, the
     * context passed on later calls is ignored.
     */
    public static OrderDbHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (OrderDbInfo.class) {
                if (instance == null) {
                    instance = new OrderDbHelper(context);
                }
            }
        }
        return instance;
    }

    public OrderDbHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    /**
     * "if not exists" makes a second call on an existing table do nothing. Because sdk_order is
     * the primary key, at most one row exists per order id. Price is a varchar, so the helper
     * writes it as text and parses it back.
     */
    public final void createTable(SQLiteDatabase db) {

        db.execSQL("create table if not exists " + tableName + "("
                + sdkOrderColumn + " varchar(1024) PRIMARY KEY ,"
                + channelOrderColumn + " varchar(1024),"
                + payStateColumn + " int DEFAULT 0,"
                + signatureColumn + " varchar(1024),"
                + retryColumn + " int DEFAULT 0,"
                + useridColumn + " varchar(512),"
                + extColumn + " varchar(1024),"
                + priceColumn + " varchar(255),"
                + currencyColumn + " varchar(255),"
                + reportColumn + " varchar(255)"
                + ");");
    }

    /**
     * Returns null for an empty id, when no row matches, or when the query raises an SQLException.
     * Otherwise it returns a fresh OrderDbInfo built from the single matching row.
     */
    public OrderDbInfo getOrderInfo(String sdkOrderId) {
        OrderDbInfo info = null;
        Cursor cursor = null;
        if (TextUtils.isEmpty(sdkOrderId)) {
            return null;
        }
        if (database == null) {
            database = getWritableDatabase();
        }
        try {
            cursor = database.rawQuery("select * from " + tableName + " where " + sdkOrderColumn + "=?", new String[]{sdkOrderId});
            // The primary key allows at most one row, so only the first row is read.
            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                OrderDbInfo found = new OrderDbInfo();
                // getColumnIndex returns -1 for a column the cursor lacks, and each setter below
                // is guarded by a check for that value.
                int sdk_order_index = cursor.getColumnIndex(sdkOrderColumn);
                int channel_order_index = cursor.getColumnIndex(channelOrderColumn);
                int signature_index = cursor.getColumnIndex(signatureColumn);
                int retry_index = cursor.getColumnIndex(retryColumn);
                int pay_status_index = cursor.getColumnIndex(payStateColumn);
                int ext_index = cursor.getColumnIndex(extColumn);
                int user_id_index = cursor.getColumnIndex(useridColumn);
                int price_index = cursor.getColumnIndex(priceColumn);
                int currency_index = cursor.getColumnIndex(currencyColumn);
                int report_index = cursor.getColumnIndex(reportColumn);

                if (sdk_order_index >= 0) {
                    found.setSdkOrder(cursor.getString(sdk_order_index));
                }
                if (channel_order_index >= 0) {
                    found.setChannelOrder(cursor.getString(channel_order_index));
                }
                if (signature_index >= 0) {
                    found.setSignature(cursor.getString(signature_index));
                }
                if (ext_index >= 0) {
                    found.setExt(cursor.getString(ext_index));
                }
                if (user_id_index >= 0) {
                    found.setUserid(cursor.getString(user_id_index));
                }
                if (retry_index >= 0) {
                    found.setRetry(cursor.getInt(retry_index));
                }
                if (pay_status_index >= 0) {
                    found.setPayState(cursor.getInt(pay_status_index));
                }
                // Reverses the String.valueOf write in update and insert. For example, a price of
                // 10 is stored as "10.0" and read back as 10.0.
                if (price_index >= 0) {
                    found.setPrice(Double.parseDouble(cursor.getString(price_index)));
                }
                if (currency_index >= 0) {
                    found.setCurrency(cursor.getString(currency_index));
                }
                if (report_index >= 0) {
                    found.setReport(cursor.getString(report_index));
                }
                info = found;
            }
        } catch (SQLException e) {
            e.printStackTrace();
            ClientLog.showLogE(e.toString());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return info;
    }

    /**
     * Overwrites all ten columns of the row whose sdk_order matches. If no row matches, nothing is
     * written, because update does not insert.
     */
    public void update(OrderDbInfo order) {
        if (order == null)
            return;
        if (database == null) {
            database = getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(sdkOrderColumn, order.getSdk_order());
            values.put(channelOrderColumn, order.getChannel_order());
            values.put(payStateColumn, order.getPay_state());
            values.put(signatureColumn, order.getSignature());
            values.put(retryColumn, order.getRetry());
            values.put(useridColumn, order.getUserid());
            values.put(extColumn, order.getExt());
            values.put(priceColumn, String.valueOf(order.getPrice()));
            values.put(currencyColumn, order.getCurrency());
            values.put(reportColumn, order.getReport());
            // SQLiteDatabase.update returns the number of rows changed, here 0 or 1, so the logged
            // "id" is that count.
            long id = database.update(tableName, values, sdkOrderColumn + "=?", new String[]{order.getSdk_order()});
            ClientLog.showLogE("update  id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
            ClientLog.showLogE(e.toString());
        }
    }

    /**
     * Adds a new row for the order. A second insert with the same sdk_order breaks the primary
     * key, and SQLiteDatabase.insert then returns -1 instead of throwing.
     */
    public void insert(OrderDbInfo order) {
        if (order == null)
            return;
        if (database == null) {
            database = getWritableDatabase();
        }
        try {
            ContentValues values = new ContentValues();
            values.put(sdkOrderColumn, order.getSdk_order());
            values.put(channelOrderColumn, order.getChannel_order());
            values.put(payStateColumn, order.getPay_state());
            values.put(signatureColumn, order.getSignature());
            values.put(retryColumn, order.getRetry());
            values.put(useridColumn, order.getUserid());
            values.put(extColumn, order.getExt());
            values.put(priceColumn, String.valueOf(order.getPrice()));
            values.put(currencyColumn, order.getCurrency());
            values.put(reportColumn, order.getReport());
            long id = database.insert(tableName, null, values);
            ClientLog.showLogE("inser  id:" + id);
        } catch (Exception e) {
            ClientLog.showLogE(e.toString());
        }
    }

    /**
     * Removes the row for this order id. An empty id does nothing.
     */
    public void delete(String sdkOrderId) {
        if (TextUtils.isEmpty(sdkOrderId)) {
            return;
        }
        if (database == null) {
            database = getWritableDatabase();
        }
        try {
            // The logged value is the number of rows deleted, 0 or 1, not a row id.
            long id = database.delete(tableName, sdkOrderColumn + "=?", new String[]{sdkOrderId});
            ClientLog.showLogE("delete  id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
            ClientLog.showLogE(e.toString());
        }
    }
}
