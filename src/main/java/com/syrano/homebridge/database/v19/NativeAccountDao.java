/*
 * Maps NativeAccount objects to rows of the user table with the same scheme as MailAccountDao:
 * seven columns, with column i bound at statement index i + 1 and read at cursor column offset +
 * i. Unlike MailAccountDao it keeps no session and does not override attachEntity, so this class
 * hands no session to the entities it reads. NativeBox resolves its account through this DAO by
 * loading the row whose id equals its accountId.
 */
package com.syrano.homebridge.database.v19;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class NativeAccountDao extends a_2<NativeAccount, Long> {

    /**
     * The table is named user, not after the class; createTable and dropTable quote the same name.
     */
    public static final String TABLENAME = "user";

    public NativeAccountDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public NativeAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /**
     * Seven columns with indexes 0 to 6; external_email_auth holds a boolean as INTEGER 1 or 0.
     */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'user' (" +
            "'id' INTEGER PRIMARY KEY ," + // 0: id
            "'username' TEXT," + // 1: username
            "'password' TEXT," + // 2: password
            "'firstname' TEXT," + // 3: firstName
            "'lastname' TEXT," + // 4: lastName
            "'email' TEXT," + // 5: email
            "'external_email_auth' INTEGER);"); // 6: externalEmailAuth
    }

    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user'";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NativeAccount entity) {
        // Clearing first stops a reused statement from carrying a previous entity's value into a
        // parameter that is skipped below because its field is null.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String username = entity.getUsername();
        if (username != null) {
            stmt.bindString(2, username);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(3, password);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }
 
        String email = entity.getEmail();
        if (email != null) {
            stmt.bindString(6, email);
        }
 
        // Bind index 7 is column 6; true is stored as 1L and false as 0L.
        Boolean externalEmailAuth = entity.getExternalEmailAuth();
        if (externalEmailAuth != null) {
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
    }

    /**
     * Returns null both for a null entity and for one whose id has not been assigned.
     */
    @Override
    public Long getKey(NativeAccount entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /**
     * Reads seven columns from offset on; with offset 0 the id is column 0 and externalEmailAuth
     * is column 6. Any nonzero short becomes true, and SQL NULL becomes null.
     */
    @Override
    public NativeAccount readEntity(Cursor cursor, int offset) {
        NativeAccount entity = new NativeAccount(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0 // externalEmailAuth
        );
        return entity;
    }
     
    /**
     * Overwrites all seven fields of an existing entity, setting null for NULL columns, and must
     * use the same indexes as the constructor version above.
     */
    @Override
    public void readEntity(Cursor cursor, NativeAccount entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternalEmailAuth(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }
    
     /**
      * The id column is an INTEGER PRIMARY KEY, so the row id SQLite returns is the key; it is
      * written into the entity and returned.
      */
     @Override
     protected Long updateKeyAfterInsert(NativeAccount entity, long rowId) {
         entity.setId(rowId);
         return rowId;
     }

    /**
     * Entries follow the column order used above; only Id passes true, and FirstName and LastName
     * map to the columns firstname and lastname, which have no underscore.
     */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Username = new g(1, String.class, "username", false, "username");
        public final static g Password = new g(2, String.class, "password", false, "password");
        public final static g FirstName = new g(3, String.class, "firstName", false, "firstname");
        public final static g LastName = new g(4, String.class, "lastName", false, "lastname");
        public final static g Email = new g(5, String.class, "email", false, "email");
        public final static g ExternalEmailAuth = new g(6, Boolean.class, "externalEmailAuth", false, "external_email_auth");
    }
 
}
