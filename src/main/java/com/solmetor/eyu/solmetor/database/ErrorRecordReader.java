/*
 * Reads the first row of an error-record cursor into an OrderStatus, taking error_count as code
 * and error_can_time as message; the cursor is closed on every path.
 */
package com.solmetor.eyu.solmetor.database;

import android.database.Cursor;

import com.solmetor.eyu.solmetor.product.OrderStatus;

public class ErrorRecordReader {

    public static OrderStatus getErrorRecord(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            // An empty cursor, a missing column or any read error returns null.
            if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
                cursor.close();
                return null;
            }
            OrderStatus errorRecordEntity = new OrderStatus();
            errorRecordEntity.code = cursor.getInt(cursor.getColumnIndex("error_count"));
            errorRecordEntity.message = cursor.getString(cursor.getColumnIndex("error_can_time"));
            return errorRecordEntity;
        } catch (Exception e) {
        } finally {
            cursor.close();
        }
        return null;
    }
}
