/*
 * Stores logged-in accounts and their third-party credentials in SQLite, in three tables linked by
 * app UID. account_info is keyed by UID; third_party is keyed by UID, login type and auth type;
 * user_extra is keyed by UID and key. Table and column names are formatted into SQL templates,
 * while row values are passed as bound arguments. Writes go through insertThirdPartyInfo and the
 * two delete methods, and reads go through the query methods. The schema is rebuilt whenever the
 * version changes, and account rows survive only an upgrade from version 1 to 2.
 */
package com.galnotra.sdk.base.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.galnotra.sdk.base.model.ThirdPartyInfo;
import com.galnotra.sdk.base.model.User;
import com.galnotra.sdk.common.constant.LoginType;
import com.galnotra.sdk.common.util.LLog;

public class AccountSQLiteHelper extends SQLiteOpenHelper {

    private static final String TAG = "AccountSQLiteHelper";
    private static final String TABLE_ACCOUNT = "account_info";
    private static final String TABLE_THIRD_PARTY = "third_party";
    private static final String TABLE_USER_EXTRA = "user_extra";    //用户扩展信息，形式为关键字、键值对
    private static final String COLUMN_ACCOUNT_UID = "app_uid";
    private static final String COLUMN_ACCOUNT_SHOW_NAME = "show_name";
    private static final String COLUMN_ACCOUNT_TOKEN = "app_token";
    private static final String COLUMN_ACCOUNT_LOGIN_TYPE = "login_type";
    private static final String COLUMN_ACCOUNT_AUTH_TYPE = "auth_type";
    private static final String COLUMN_ACCOUNT_PLATFROM_ID = "platform_id";
    private static final String COLUMN_ACCOUNT_PLATFROM_TOKEN = "platform_token";
    private static final String COLUMN_ACCOUNT_MODIFY_TIMESTAMP = "modify_time";
    private static final String COLUMN_THIRD_PARTY_UID = "app_uid";
    private static final String COLUMN_THIRD_PARTY_AUTH_TYPE = "auth_type";
    private static final String COLUMN_THIRD_PARTY_LOGIN_TYPE = "login_type";
    private static final String COLUMN_THIRD_PARTY_OPEN_ID = "open_id";
    private static final String COLUMN_THIRD_PARTY_ACCESS_TOKEN = "access_token";
    private static final String COLUMN_USER_EXTRA_UID = "app_uid";
    private static final String COLUMN_USER_EXTRA_KEY = "key";
    private static final String COLUMN_USER_EXTRA_VALUE = "value";
    /**
     * The number of accounts executeClear keeps, ranked by modify_time.
     */
    private static final int MAX_ACCOUNT_SIZE = 6;
    /**
     * Placeholders in order: the table, then app_uid as primary key, show_name, app_token,
     * login_type, auth_type, platform_id, platform_token and modify_time. onCreate must pass its
     * arguments in exactly that order.
     */
    private static final String SQL_CREATE_ACCOUNT_TABLE = "CREATE TABLE IF NOT EXISTS %s(%s INTEGER PRIMARY KEY," +
            "%s VARCHAR,%s VARCHAR,%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s INTEGER)";
    /**
     * The composite key allows one credential row per UID and login/auth type pair. That key is
     * the conflict that insertThirdPartyInfo's abort-or-replace choice acts on.
     */
    private static final String SQL_CREATE_THIRD_PARTY_TABLE = "CREATE TABLE IF NOT EXISTS %s" +
            "(%s INTEGER,%s INTEGER,%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s,%s))";
    private static final String SQL_CREATE_USER_EXTRA_TABLE = "CREATE TABLE IF NOT EXISTS %s" +
            "(%s INTEGER,%s VARCHAR,%s VARCHAR,PRIMARY KEY(%s,%s))";
    private static final String SQL_DROP_TABLE = "DROP TABLE IF EXISTS %s";
    private static final String SQL_DELETE = "%s = ?";
    private static final String SQL_UPDATE_ACCOUNT = "%s = ?";
    /**
     * Selects show_name, app_token, login_type and auth_type at cursor indexes 0 to 3, which
     * queryAccountByAppUID reads by position.
     */
    private static final String SQL_QUERY_ACCOUNT = "SELECT DISTINCT %s,%s,%s,%s FROM %s WHERE %s = ?";
    private static final String SQL_QUERY_ACCOUNT_ALL = "SELECT %s,%s,%s,%s,%s FROM %s ORDER BY %s DESC LIMIT %s";
    private static final String SQL_QUERY_ACCOUNT_BY_TYPE = "SELECT %s,%s,%s,%s,%s FROM %s WHERE %s = ? AND %s = ? ORDER BY %s DESC LIMIT %s";
    private static final String SQL_QUERY_THIRD_PARTY_BY_TYPE = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ? AND %s = ? AND %s = ?";
    private static final String SQL_QUERY_USER_EXTRA = "SELECT DISTINCT %s,%s FROM %s WHERE %s = ?";
    private static final String SQL_DELETE_THIRD_PARTY_BY_UID_AND_TYPE = "%s = ? AND %s = ? AND %s = ?";
    /**
     * Keeps account rows whose modify_time is among the newest MAX_ACCOUNT_SIZE values; rows that
     * share one of those timestamps also survive.
     */
    private static final String SQL_DELETE_ACCOUNT_CLEAR_OLD = "DELETE FROM %s WHERE %s NOT IN" +
            "(SELECT %s FROM %s ORDER BY %s DESC LIMIT %s)";
    /**
     * Deletes rows in another table whose UID no longer appears in account_info.
     */
    private static final String SQL_DELETE_OTHER_CLEAR_OLD = "DELETE FROM %s WHERE %s NOT IN" +
            "(SELECT %s FROM %s)";

    public AccountSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = String.format(SQL_CREATE_ACCOUNT_TABLE,
                TABLE_ACCOUNT,
                COLUMN_ACCOUNT_UID,
                COLUMN_ACCOUNT_SHOW_NAME,
                COLUMN_ACCOUNT_TOKEN,
                COLUMN_ACCOUNT_LOGIN_TYPE,
                COLUMN_ACCOUNT_AUTH_TYPE,
                COLUMN_ACCOUNT_PLATFROM_ID,
                COLUMN_ACCOUNT_PLATFROM_TOKEN,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP);
        db.execSQL(sql);
        sql = String.format(SQL_CREATE_THIRD_PARTY_TABLE,
                TABLE_THIRD_PARTY,
                COLUMN_THIRD_PARTY_UID,
                COLUMN_THIRD_PARTY_LOGIN_TYPE,
                COLUMN_THIRD_PARTY_AUTH_TYPE,
                COLUMN_THIRD_PARTY_OPEN_ID,
                COLUMN_THIRD_PARTY_ACCESS_TOKEN,
                COLUMN_THIRD_PARTY_UID,
                COLUMN_THIRD_PARTY_LOGIN_TYPE,
                COLUMN_THIRD_PARTY_AUTH_TYPE);
        db.execSQL(sql);
        sql = String.format(SQL_CREATE_USER_EXTRA_TABLE,
                TABLE_USER_EXTRA,
                COLUMN_USER_EXTRA_UID,
                COLUMN_USER_EXTRA_KEY,
                COLUMN_USER_EXTRA_VALUE,
                COLUMN_USER_EXTRA_UID,
                COLUMN_USER_EXTRA_KEY);
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only an upgrade from exactly 1 to 2 keeps account_info, because CREATE TABLE IF NOT
        // EXISTS in onCreate then leaves it alone. An upgrade from 1 to 3 or from 2 to 3 drops it
        // too.
        if(oldVersion != 1 || newVersion != 2) {
            String sql = String.format(SQL_DROP_TABLE, TABLE_ACCOUNT);
            db.execSQL(sql);
        }
        // The third-party and extra tables are dropped on every upgrade, so their rows never
        // survive one.
        String sql = String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY);
        db.execSQL(sql);
        sql = String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA);
        db.execSQL(sql);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A downgrade drops all three tables and recreates them empty, so every stored account is
        // lost.
        String sql = String.format(SQL_DROP_TABLE, TABLE_ACCOUNT);
        db.execSQL(sql);
        sql = String.format(SQL_DROP_TABLE, TABLE_THIRD_PARTY);
        db.execSQL(sql);
        sql = String.format(SQL_DROP_TABLE, TABLE_USER_EXTRA);
        db.execSQL(sql);
        onCreate(db);
    }

    private void executeClear(SQLiteDatabase db) {
        if(db == null) {
            return;
        }
        // Trims accounts first, so the two orphan deletes that follow see the reduced set. With
        // eight accounts at distinct times, the two oldest and their related rows are removed.
        String sql = String.format(SQL_DELETE_ACCOUNT_CLEAR_OLD,
                TABLE_ACCOUNT,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
                TABLE_ACCOUNT,
                COLUMN_ACCOUNT_MODIFY_TIMESTAMP,
                MAX_ACCOUNT_SIZE);
        db.execSQL(sql);
        sql = String.format(SQL_DELETE_OTHER_CLEAR_OLD,
                TABLE_THIRD_PARTY,
                COLUMN_THIRD_PARTY_UID,
                COLUMN_ACCOUNT_UID,
                TABLE_ACCOUNT);
        db.execSQL(sql);
        sql = String.format(SQL_DELETE_OTHER_CLEAR_OLD,
                TABLE_USER_EXTRA,
                COLUMN_USER_EXTRA_UID,
                COLUMN_ACCOUNT_UID,
                TABLE_ACCOUNT);
        db.execSQL(sql);
    }

    /**
     * Returns false without opening the database when openID, accessToken or loginType is missing.
     */
    public boolean insertThirdPartyInfo(long uid, LoginType loginType, String openID, String accessToken, boolean cover) {
        if(TextUtils.isEmpty(openID) || TextUtils.isEmpty(accessToken) || loginType == null) {
            return false;
        }
        // With cover false, an existing row for the same UID and type makes insertWithOnConflict
        // return -1, so the method returns false and the stored token stays. With cover true, the
        // row is replaced and the method returns true.
        int conflictAlgorithm = SQLiteDatabase.CONFLICT_ABORT;
        if(cover) {
            conflictAlgorithm = SQLiteDatabase.CONFLICT_REPLACE;
        }
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(COLUMN_THIRD_PARTY_UID, uid);
        values.put(COLUMN_THIRD_PARTY_LOGIN_TYPE, loginType.getLoginType());
        values.put(COLUMN_THIRD_PARTY_AUTH_TYPE, loginType.getAuthType());
        values.put(COLUMN_THIRD_PARTY_OPEN_ID, openID);
        values.put(COLUMN_THIRD_PARTY_ACCESS_TOKEN, accessToken);
        long id = db.insertWithOnConflict(TABLE_THIRD_PARTY, null, values, conflictAlgorithm);
        return id != -1;

    }

    public boolean insertThirdPartyInfo(ThirdPartyInfo thirdPartyInfo, boolean cover) {
        if(thirdPartyInfo == null) {
            return false;
        }
        // Delegates, so the same empty-field checks and conflict rule apply.
        return insertThirdPartyInfo(thirdPartyInfo.getUid(),
                thirdPartyInfo.getLoginType(),
                thirdPartyInfo.getOpenID(),
                thirdPartyInfo.getAccessToken(),
                cover);
    }

    /**
     * Returns null when no row matches or when anything throws, including a failure to open the
     * database.
     */
    public User queryAccountByAppUID(long uid) {
        User user = null;
        try {
            SQLiteDatabase db = getReadableDatabase();
            String sql = String.format(SQL_QUERY_ACCOUNT,
                    COLUMN_ACCOUNT_SHOW_NAME,
                    COLUMN_ACCOUNT_TOKEN,
                    COLUMN_ACCOUNT_LOGIN_TYPE,
                    COLUMN_ACCOUNT_AUTH_TYPE,
                    TABLE_ACCOUNT,
                    COLUMN_ACCOUNT_UID
            );
            Cursor cursor = db.rawQuery(sql, new String[]{uid + ""});
            if (cursor.moveToNext()) {
                // The token comes from index 1, and the login type is rebuilt from the login and
                // auth type columns at indexes 2 and 3. The name at index 0 is set afterwards.
                user = new User(uid,
                        cursor.getString(1),
                        LoginType.parseValue(cursor.getInt(2), cursor.getInt(3)));
                user.setName(cursor.getString(0));
            }
            cursor.close();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return user;
    }

    public ThirdPartyInfo queryThirdPartyInfo(long uid, LoginType loginType) {
        // Unlike queryAccountByAppUID, this method has no catch, so database errors reach the
        // caller.
        if(loginType == null) {
            return null;
        }
        SQLiteDatabase db = getReadableDatabase();
        ThirdPartyInfo thirdPartyInfo = null;
        String sql = String.format(SQL_QUERY_THIRD_PARTY_BY_TYPE,
                COLUMN_THIRD_PARTY_OPEN_ID,
                COLUMN_THIRD_PARTY_ACCESS_TOKEN,
                TABLE_THIRD_PARTY,
                COLUMN_THIRD_PARTY_UID,
                COLUMN_THIRD_PARTY_LOGIN_TYPE,
                COLUMN_THIRD_PARTY_AUTH_TYPE
        );

        // Values are bound as strings, and the INTEGER affinity of the columns makes SQLite
        // compare them as numbers. The composite key means at most one row matches.
        Cursor cursor = db.rawQuery(sql, new String[]{uid + "", loginType.getLoginType() + "", loginType.getAuthType() + ""});
        if (cursor.moveToNext()) {
            thirdPartyInfo = new ThirdPartyInfo(uid,
                    loginType,
                    cursor.getString(0),
                    cursor.getString(1));

        }
        cursor.close();
        return thirdPartyInfo;
    }

    public ThirdPartyInfo queryThirdPartyInfo(User curUser, LoginType loginType) {
        if(curUser == null) {
            return null;
        }
        return queryThirdPartyInfo(curUser.getAppUid(), loginType);
    }

    public boolean deleteAccountByAppUID(long appUid) {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        // The three deletes commit together; if any of them throws, endTransaction runs without
        // setTransactionSuccessful and rolls all of them back.
        db.beginTransaction();
        try {
            count = db.delete(TABLE_ACCOUNT,
                    String.format(SQL_DELETE, COLUMN_ACCOUNT_UID),
                    new String[]{String.valueOf(appUid)});
            //删除对应的三方信息
            db.delete(TABLE_THIRD_PARTY,
                    String.format(SQL_DELETE, COLUMN_THIRD_PARTY_UID),
                    new String[]{String.valueOf(appUid)});
            //删除对应的用户拓展信息
            db.delete(TABLE_USER_EXTRA,
                    String.format(SQL_DELETE, COLUMN_USER_EXTRA_UID),
                    new String[]{String.valueOf(appUid)});
            db.setTransactionSuccessful();
        }catch (Exception e) {
            LLog.w(TAG, "deleteAccountByAppUID:", e);
        }finally {
        db.endTransaction();
        }
        // The result counts only account rows, so a UID that has only third-party or extra rows
        // returns false even though those rows were removed.
        return count != 0;
    }

    public boolean deleteThirdPartyInfoByAppUIDAndType(long uid, LoginType loginType) {
        if(loginType == null) {
            return false;
        }
        SQLiteDatabase db = getWritableDatabase();
        // Matches UID, login type and auth type, so at most one row is removed, and true means it
        // existed.
        int count = db.delete(TABLE_THIRD_PARTY,
                String.format(SQL_DELETE_THIRD_PARTY_BY_UID_AND_TYPE,
                        COLUMN_THIRD_PARTY_UID,
                        COLUMN_THIRD_PARTY_LOGIN_TYPE,
                        COLUMN_THIRD_PARTY_AUTH_TYPE),
                new String[]{String.valueOf(uid), String.valueOf(loginType.getLoginType()), String.valueOf(loginType.getAuthType())});
        return count != 0;
    }
}
