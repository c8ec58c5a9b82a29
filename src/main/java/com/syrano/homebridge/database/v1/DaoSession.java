/*
 * Session for schema version 1 that passes only the database to c_2; it keeps no DAOs, and clear
 * does nothing.
 */
package com.syrano.homebridge.database.v1;

import a.a.a.a_2;
import a.a.a.b.d_2;
import a.a.a.c_2;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

public class DaoSession extends c_2 {

    public DaoSession(SQLiteDatabase db, d_2 type, Map<Class<? extends a_2<?, ?>>, a.a.a.c.a_2> daoConfigMap) {
        super(db);
    }
    
    public void clear() {
    }

}
