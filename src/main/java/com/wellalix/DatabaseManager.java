/*
 * Keeps call records in one SQLite table, mobile_cdr, and moves each row through numeric
 * is_cdr_synced states that separate queries pick up. Methods open the database through the inner
 * DatabaseHelper, which creates or upgrades the schema, and close it again before they return.
 * Readers copy row columns into CallData objects. Writers change rows and then send a broadcast to
 * NetworkReceiver, so that component can look at the table again. A retry counter with a limit of
 * five bounds how long a status-2 row keeps being returned by getRow.
 */
package com.wellalix;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

public class DatabaseManager {
    /**
     * File name handed to SQLiteOpenHelper; changing it makes the helper open a new, empty
     * database instead of the existing one.
     */
    private static String DATABASE_NAME = "cyvezo_db";
    private static String TABLE_NAME = "mobile_cdr";

    /**
     * SQLiteOpenHelper compares this with the version stored on the device. A missing database
     * runs onCreate with CREATE_QUERY, and a lower stored version runs DatabaseHelper.onUpgrade.
     */
    private static int DATABASE_VERSION = 3;
    /**
     * Full current schema for fresh installs. callid is the primary key, so a second row with the
     * same callid is rejected. A column added here must also be added in onUpgrade, or upgraded
     * devices will lack it while fresh ones have it.
     */
    private static String CREATE_QUERY =
            "create table if not exists " + TABLE_NAME + " ("
                    + "callid varchar(50) primary key not null, "
                    + "user_id integer, "
                    + "callerph varchar(20), "
                    + "agent_number varchar(20), "
                    + "start_time varchar(20), "
                    + "duration integer, "
                    + "is_outgoing integer, "
                    + "ring_duration integer, "
                    + "latitude double(20,10), "
                    + "longitude double(20,10), "
                    + "accuracy double(20,10),"
                    + "ftype varchar(20), "
                    + "num_of_retry integer default 0, "
                    + "last_retry_time varchar(20) default '' , "
                    + "is_cdr_synced int(0) default 0 , "
                    + "is_call_recorded int(0) default 0 , "
                    + "message_code int(0) default 0 , "
                    + "message_response varchar(150) default '' , "
                    + "api_key varchar(50)" + ");";

    /**
     * Rows with num_of_retry below this are still picked by rowCount and getRow. A row starting at
     * 0 stays eligible through five incRetryCount calls, because 5 < 5 fails.
     */
    private static final int DEFINED_NUM_OF_RETRY = 5;

    private static final String TAG = "db_ka_kalesh";
    /**
     * Used both to build the helper and to send broadcasts.
     */
    public Context context;
    public DatabaseHelper helper;

    /**
     * Builds the helper but opens nothing; the database file is created or upgraded on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    public DatabaseManager(Context c) {
        context = c;
        helper = new DatabaseHelper(context);
    }


    /**
     * Adds one new row from a ContentValues whose keys must be column names; callid is read out
     * only for logging.
     */
    public void insertCallLogData(ContentValues content) {
        String callId = content.getAsString("callid");
        SQLiteDatabase db = helper.getWritableDatabase();
        Timber.d("inserting content into db = " + content.toString());
        try {
            // SQLiteDatabase.insert reports a failed insert, such as a duplicate callid, by
            // returning -1 instead of throwing. That case therefore lands in the success log with
            // result -1.
            long result = db.insert(TABLE_NAME, null, content);
            Timber.d("successfully inserted result = " + result + " callId=" + callId);
        } catch (Exception e) {
            Timber.d("failed to insert call_id = " + callId);
            e.printStackTrace();
            Timber.e(e);
        } finally {
            // Closing in finally and broadcasting afterwards means NetworkReceiver is notified
            // whether or not the insert worked.
            db.close();
            Timber.d("broadcast to network service from databaseManager");
            broadcastMessageToNetworkReceiver();
        }

    }

    /**
     * Adds one to num_of_retry for the given call and stamps last_retry_time with the current
     * time, as a read followed by a separate update. Example: a row at 4 becomes 5 and drops out
     * of rowCount and getRow.
     */
    public void incRetryCount(String callId) {
        Timber.d("incRetryCount( " + callId + ")");
        String countQuery;
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor cursor = null;
        try {

            countQuery = "SELECT  " + "num_of_retry" + " FROM " + TABLE_NAME + " WHERE callid = ?;";
            cursor = db.rawQuery(countQuery, new String[]{callId});
            if (cursor != null) {
                // With no matching callid, moveToFirst returns false and the following getInt
                // throws. The catch logs it and nothing is updated, but the broadcast in finally
                // still runs.
                cursor.moveToFirst();
                int count = cursor.getInt(cursor.getColumnIndex("num_of_retry"));
                String formattedStartTime = Utility.formattedTimeStamp(System.currentTimeMillis());
                ContentValues cv = new ContentValues();
                cv.put("num_of_retry", ++count);
                cv.put("last_retry_time", formattedStartTime);

                db.update(TABLE_NAME, cv, "callid=?", new String[]{callId});
            } else {
                Timber.d("inc retry failed bec. of callId = " + callId);
                markedSynced(callId, 3);
            }
        } catch (Exception e) {
            Timber.d("failed to inc retry number");
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
            Timber.d("broadcast to network service from databaseManager: retry");
            broadcastMessageToNetworkReceiver();
        }

    }

    /**
     * Counts the rows getRow chooses from: status 2, is_call_recorded 1, and fewer retries than
     * DEFINED_NUM_OF_RETRY. It selects every matching row and returns the cursor size rather than
     * using COUNT.
     */
    public int rowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME
                + " WHERE " + "num_of_retry" + "<" + DEFINED_NUM_OF_RETRY
                + " AND " + "is_call_recorded" + "=1"
                + " AND " + "is_cdr_synced" + "=2" + ";";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);
        int cnt = cursor.getCount();
        cursor.close();
        db.close();
        return cnt;
    }

    /**
     * Stores a reply text and numeric code on one row. It returns true once execSQL completes and
     * false when it throws, and nothing is broadcast.
     */
    public boolean updateMessage(String callId, int msgCode, String msg) {
        boolean response = false;
        // msgCode is an int and goes straight into the SQL text, while msg and callId are bound as
        // the two ? arguments, in that order.
        String updateQuery = "UPDATE " + TABLE_NAME +
                " SET "
                + "message_response" + "=?"
                + "," + "message_code" + "=" + msgCode
                + " WHERE " + "callid" + "=?";
        SQLiteDatabase db = helper.getReadableDatabase();
        try {

            db.execSQL(updateQuery, new Object[]{msg, callId});
            response = true;
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);
        } finally {
            db.close();
            return response;
        }
    }


    /**
     * Sets is_cdr_synced to value for one call and returns whether the statement ran. Value 3
     * first deletes the call's recording file, and value -1 is the one case that sends no
     * broadcast.
     */
    public boolean markedSynced(String callId, int value) {
        String updateQuery = "UPDATE " + TABLE_NAME +
                " SET " + "is_cdr_synced" + "=" + value + " WHERE "
                + "callid" + " = ?" + ";";

        boolean response = false;
        SQLiteDatabase db = helper.getReadableDatabase();
        try {
            if (value == 3) {
                File sdCard = Environment.getExternalStorageDirectory();
                // The file is looked up under external storage by callid. A false result from
                // File.delete only shows up in the log and does not stop the status update.
                File file = new File(sdCard, "/Android/data/com.wellalix/recording/" + callId + ".mp25");
                boolean deletion = file.delete();
                Timber.d("file : " + callId + " is deleted =" + deletion);
            }
            db.execSQL(updateQuery, new Object[]{callId});
            response = true;
        } catch (Exception e) {
            e.printStackTrace();
            Timber.e(e);

        } finally {
            db.close();
            // Callers passing -1 get the change written without waking NetworkReceiver.
            if (value != -1) {
                broadcastMessageToNetworkReceiver();
            }
            return response;
        }
    }

    /**
     * Counts rows still at status 0, the same set getUnSyncedRow reads from. When the first count
     * is zero, the same query runs once more and that second count is returned.
     */
    public int unSyncedRowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + "is_cdr_synced" + "=0";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int cnt = cursor.getCount();
        if (cnt == 0) {
            cursor.close();
            cursor = db.rawQuery(countQuery, null);
            cnt = cursor.getCount();
        }
        cursor.close();
        db.close();

        return cnt;

    }

    /**
     * Returns the newest status-0 row by start_time as CallData. With no match or an unparsable
     * column the read throws partway, and the caller gets a CallData that is empty or only partly
     * filled, never null.
     */
    public CallData getUnSyncedRow() {
        CallData callData = new CallData();
        SQLiteDatabase database = helper.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + "is_cdr_synced" + "=0"
                + " ORDER BY " + "start_time" + " DESC"
                + " LIMIT 1;";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            // An empty result is detected only through the exception that the first column read
            // throws after moveToFirst returns false.
            if (cursor != null) {
                cursor.moveToFirst();
                callData.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
                callData.setCustomerNumber(cursor.getString(cursor.getColumnIndex("callerph")));
                callData.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                // duration, ring_duration and user_id are read as text and parsed. A null value
                // makes Integer.parseInt throw, leaving every later field unset.
                callData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                callData.setIsOutgoing(cursor.getString(cursor.getColumnIndex("is_outgoing")));
                callData.setRingDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ring_duration"))));
                // Latitude, longitude and accuracy go through Double.valueOf, which throws on a
                // null column string.
                callData.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
                callData.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
                callData.setAccuracy(Double.valueOf(cursor.getString(cursor.getColumnIndex("accuracy"))));
                callData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                callData.setFtype(cursor.getString(cursor.getColumnIndex("ftype")));
                callData.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
            }
        } catch (Exception e) {
            Timber.d("failed to fetch the un-synced row");
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
            // Because the return sits in finally, callData is handed back whatever happened in the
            // try.
            return callData;
        }


    }

    /**
     * Same mapping as getUnSyncedRow, but picks the newest row with status 1 and is_call_recorded
     * 1; unUpdatedRowCount counts the same set.
     */
    public CallData getUnUpdatedRow() {
        CallData callData = new CallData();
        SQLiteDatabase database = helper.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + "is_cdr_synced" + "=1"
                + " AND " + "is_call_recorded" + " =1"
                + " ORDER BY " + "start_time" + " DESC"
                + " LIMIT 1;";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            if (cursor != null) {
                cursor.moveToFirst();
                callData.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
                callData.setCustomerNumber(cursor.getString(cursor.getColumnIndex("callerph")));
                callData.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                callData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                callData.setIsOutgoing(cursor.getString(cursor.getColumnIndex("is_outgoing")));
                callData.setRingDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ring_duration"))));
                callData.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
                callData.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
                callData.setAccuracy(Double.valueOf(cursor.getString(cursor.getColumnIndex("accuracy"))));
                callData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                callData.setFtype(cursor.getString(cursor.getColumnIndex("ftype")));
                callData.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
            }
        } catch (Exception e) {
            Timber.d("failed to fetch the un-synced row");
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
            return callData;
        }


    }

    /**
     * Picks the newest row eligible for another attempt: status 2, recorded, and retries under
     * DEFINED_NUM_OF_RETRY. Unlike the other single-row readers it returns null when nothing
     * qualifies, because CallData is created only after getCount shows a row.
     */
    public CallData getRow() {
        CallData callData = null;
        SQLiteDatabase database = helper.getReadableDatabase();

        String selectQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + "num_of_retry" + "<" + DEFINED_NUM_OF_RETRY
                + " AND " + "is_call_recorded" + "=1"
                + " AND " + "is_cdr_synced" + "=2"
                + " ORDER BY " + "start_time" + " DESC"
                + " LIMIT 1;";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, null);
            // Checking getCount first keeps an empty result from throwing. A parse failure after
            // creation still returns a partly filled object.
            if (cursor != null && cursor.getCount() != 0) {
                cursor.moveToFirst();
                callData = new CallData();
                callData.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
                callData.setCustomerNumber(cursor.getString(cursor.getColumnIndex("callerph")));
                callData.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                callData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                callData.setIsOutgoing(cursor.getString(cursor.getColumnIndex("is_outgoing")));
                callData.setRingDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ring_duration"))));
                callData.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
                callData.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
                callData.setAccuracy(Double.valueOf(cursor.getString(cursor.getColumnIndex("accuracy"))));
                callData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                callData.setFtype(cursor.getString(cursor.getColumnIndex("ftype")));
                callData.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
            }
        } catch (Exception e) {
            Timber.d("failed to fetch the row");
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
            return callData;
        }

    }

    /**
     * Looks up one call by callid; because callid is the primary key, at most one row matches. A
     * missing callid yields an empty CallData, not null.
     */
    public CallData getRow(String callId) {
        CallData callData = new CallData();
        SQLiteDatabase database = helper.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + "callid" + "= ?"
                + " ORDER BY " + "start_time" + " DESC"
                + " LIMIT 1;";

        Cursor cursor = null;
        try {
            cursor = database.rawQuery(selectQuery, new String[]{callId});
            if (cursor != null) {
                cursor.moveToFirst();
                callData.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
                callData.setCustomerNumber(cursor.getString(cursor.getColumnIndex("callerph")));
                callData.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                callData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                callData.setIsOutgoing(cursor.getString(cursor.getColumnIndex("is_outgoing")));
                callData.setRingDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ring_duration"))));
                callData.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
                callData.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
                callData.setAccuracy(Double.valueOf(cursor.getString(cursor.getColumnIndex("accuracy"))));
                callData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                callData.setFtype(cursor.getString(cursor.getColumnIndex("ftype")));
                callData.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
            }
        } catch (Exception e) {
            Timber.d("failed to fetch from DB info for call_id : " + callId);
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
            return callData;
        }

    }

    /**
     * Removes status-3 rows whose start_time is earlier than timestamp. No broadcast follows.
     */
    public void deleteRowBasedOnTime(String timestamp) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            // Datetime(?) turns the argument into SQLite's YYYY-MM-DD HH:MM:SS text, and the
            // comparison with start_time is textual. Rows therefore order correctly only if
            // start_time uses that same layout. A timestamp that Datetime cannot parse gives NULL,
            // which matches no row.
            db.delete(TABLE_NAME, "start_time" + " < "
                            + "Datetime(?)"
                            + " AND " + "is_cdr_synced" + "=3"
                    , new String[]{timestamp});
            Timber.d("deleted row for whose start time is less than : " + timestamp);
        } catch (Exception e) {
            Timber.d("failed to delete row for whose start time is less than : " + timestamp);
            e.printStackTrace();
            Timber.e(e);
        } finally {
            db.close();
        }

    }

    /**
     * Deletes one call's row by primary key and then notifies NetworkReceiver, even when the
     * delete failed. Unlike markedSynced with 3, it leaves the recording file in place.
     */
    public void deleteRow(String callId) {
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.delete(TABLE_NAME, "callid" + " = ?", new String[]{callId});
            Timber.d("deleted row for call_id : " + callId);
        } catch (Exception e) {
            Timber.d("failed to delete row for call_id : " + callId);
            e.printStackTrace();
            Timber.e(e);
        } finally {
            db.close();
            broadcastMessageToNetworkReceiver();
        }

    }

    /**
     * Overwrites the columns present in content for the row whose callid matches the callid inside
     * content. Columns not named in content keep their values.
     */
    public void updateCallLogData(ContentValues content) {
        String callId = content.getAsString("callid");
        SQLiteDatabase db = helper.getWritableDatabase();
        Timber.d("inserting content into db = " + content.toString());
        try {
            // update returns the number of rows changed, which is 0 when the callid is absent, and
            // that count is logged as the result.
            long result = db.update(TABLE_NAME, content, "callid" + "=?", new String[]{callId});
            Timber.d("successfully inserted result = " + result + " callId=" + callId);
        } catch (Exception e) {
            Timber.d("failed to insert call_id = " + callId);
            e.printStackTrace();
            Timber.e(e);
        } finally {
            db.close();
            broadcastMessageToNetworkReceiver();
        }

    }

    /**
     * Opens the database under DATABASE_NAME. It runs onCreate on a fresh install and onUpgrade
     * when the stored version is lower than DATABASE_VERSION.
     */
    class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // The if not exists clause lets this run without error even when the table is already
            // there.
            db.execSQL(CREATE_QUERY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // These are separate if statements, not else-if, so an old database passes through
            // every block whose bound exceeds its version. Example: oldVersion 1 runs all three
            // blocks and adds six columns, while oldVersion 2 runs the first two and adds four.
            // With DATABASE_VERSION 3, oldVersion is at most 2 here, so this first block runs on
            // every upgrade.
            if (4 > oldVersion) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "message_code" + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "message_response" + " VARCHAR(150) DEFAULT ''");
            }
            // is_cdr_synced and is_call_recorded default to 0. Rows kept from before the upgrade
            // therefore start at status 0 and become visible to getUnSyncedRow.
            if (3 > oldVersion) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "is_cdr_synced" + " INTEGER DEFAULT 0");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "is_call_recorded" + " INTEGER DEFAULT 0");
            }
            // Existing rows get num_of_retry 0 and an empty last_retry_time, so each of them
            // becomes eligible for retries.
            if (2 > oldVersion) {
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "last_retry_time" + " VARCHAR(20) DEFAULT ''");
                db.execSQL("ALTER TABLE " + TABLE_NAME
                        + " ADD COLUMN " + "num_of_retry" + " INTEGER DEFAULT 0");
            }
        }
    }

    /**
     * Sends an explicit broadcast addressed to the NetworkReceiver class through the stored
     * context. Every caller reaches it from a finally block, so it fires after failed writes too.
     */
    private void broadcastMessageToNetworkReceiver() {
        Timber.d("broadcast to network service from databaseManager");
        Intent intent = new Intent(context, NetworkReceiver.class);
        context.sendBroadcast(intent);
    }

    /**
     * Counts rows with status 1 and is_call_recorded 1, the set getUnUpdatedRow reads from. A zero
     * count leads to one more identical query, whose result is returned.
     */
    public int unUpdatedRowCount() {
        String countQuery = "SELECT  * FROM " + TABLE_NAME + " WHERE " + "is_cdr_synced" + "=1"
                + " AND " + "is_call_recorded" + " = 1;";
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = db.rawQuery(countQuery, null);

        int cnt = cursor.getCount();
        if (cnt == 0) {
            cursor.close();
            cursor = db.rawQuery(countQuery, null);
            cnt = cursor.getCount();
        }
        cursor.close();
        db.close();

        return cnt;

    }


    //returns the rows based on the range start time and stopTime.
    public List<CallData> getRows(String lastSyncTime, String currentTime) {
        // Returns every call whose start_time lies strictly between the two bounds, each compared
        // as text against Datetime output. An empty result gives an empty list, and a failed parse
        // stops the loop and returns the rows built so far.
        Timber.d("fetching row from " + lastSyncTime + " to" + currentTime);
        List<CallData> logs = new ArrayList<>();

        SQLiteDatabase database = helper.getReadableDatabase();
        String selectQuery = "SELECT * FROM " + TABLE_NAME
                + " WHERE " + "start_time" + "<Datetime(?)"
                + " AND " + "start_time" + ">Datetime(?)" + ";";
        Cursor cursor = null;
        try {
            // Arguments follow the placeholders: currentTime binds the upper bound and
            // lastSyncTime the lower.
            cursor = database.rawQuery(selectQuery, new String[]{currentTime, lastSyncTime});
            Timber.d("MDB Call log Count : " + cursor.getCount());
            if (cursor != null) {
                cursor.moveToFirst();
                // On an empty cursor, moveToFirst leaves it after the last row, so the loop body
                // never runs.
                while (!cursor.isAfterLast()) {
                    CallData callData = new CallData();
                    callData.setCallId(cursor.getString(cursor.getColumnIndex("callid")));
                    callData.setCustomerNumber(cursor.getString(cursor.getColumnIndex("callerph")));
                    callData.setStartTime(cursor.getString(cursor.getColumnIndex("start_time")));
                    callData.setDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("duration"))));
                    callData.setIsOutgoing(cursor.getString(cursor.getColumnIndex("is_outgoing")));
                    callData.setRingDuration(Integer.parseInt(cursor.getString(cursor.getColumnIndex("ring_duration"))));
                    callData.setLatitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("latitude"))));
                    callData.setLongitude(Double.valueOf(cursor.getString(cursor.getColumnIndex("longitude"))));
                    callData.setAccuracy(Double.valueOf(cursor.getString(cursor.getColumnIndex("accuracy"))));
                    callData.setApiKey(cursor.getString(cursor.getColumnIndex("api_key")));
                    callData.setFtype(cursor.getString(cursor.getColumnIndex("ftype")));
                    callData.setUserId(Integer.parseInt(cursor.getString(cursor.getColumnIndex("user_id"))));
                    logs.add(callData);
                    cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            Timber.d("failed to fetch the row");
            e.printStackTrace();
            Timber.e(e);
        } finally {
            if (cursor != null)
                cursor.close();
            database.close();
            Timber.d("MDB returning " + logs.toString());
            // The list is returned from finally, so callers receive it whatever happened in the
            // try.
            return logs;
        }

    }

}
