/*
 * Builds and tracks SQLite helpers for the SDK by database type. Each type maps to a file name and
 * a schema version, createComponent builds the matching helper, and onDestroy closes every stored
 * helper. Only ACCOUNT_DB is registered.
 */
package com.galnotra.sdk.base.database;

import android.database.sqlite.SQLiteOpenHelper;

import com.galnotra.sdk.base.ComponentCenter;
import com.galnotra.sdk.base.SDKRuntime;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DBCenter extends ComponentCenter<SQLiteOpenHelper> {

        public static final int ACCOUNT_DB = 0;
        private static final Map<Integer, Integer> DB_VERSION_MAP = new HashMap<>();
        private static final Map<Integer, String> DB_NAME_MAP = new HashMap<>();

        static {
                // This version is the newVersion that AccountSQLiteHelper receives. Changing it
                // from 2 decides which tables onUpgrade or onDowngrade drop.
                DB_VERSION_MAP.put(ACCOUNT_DB, 2);
                DB_NAME_MAP.put(ACCOUNT_DB, "lilith_sdk_db");
        }

        @Override
        protected SQLiteOpenHelper createComponent(int type) {
                SQLiteOpenHelper sqLiteOpenHelper = null;
                // A type must be registered in both maps before it can be created.
                int version = DB_VERSION_MAP.get(type);
                String dbName = DB_NAME_MAP.get(type);
                switch (type) {
                        case ACCOUNT_DB:
                        sqLiteOpenHelper = new AccountSQLiteHelper(SDKRuntime.getInstance().getApplicationContext(), dbName, null, version);
                        break;
                        default:
                        break;
                }
                return sqLiteOpenHelper;
        }

        @Override
        public void onDestroy() {
                // mComponentMap is inherited. Each helper is closed before the map is cleared, so
                // no closed helper is left in it.
                Set<Integer> keySet = mComponentMap.keySet();
                if (keySet != null) {
                        Iterator<Integer> iterator = keySet.iterator();
                        while (iterator.hasNext()) {
                                int type = iterator.next();
                                SQLiteOpenHelper sqLiteOpenHelper = mComponentMap.get(type);
                                if (sqLiteOpenHelper != null) {
                                        sqLiteOpenHelper.close();
                                }
                        }
                }
                mComponentMap.clear();
        }
}
