/*
 * Maps NativeAccount objects to rows of the "user" table. createTable and dropTable manage the
 * schema, bindValues writes eight fields to parameters 1 to 8, and the readEntity methods read
 * them back from cursor columns offset to offset+7. Column order, Properties positions, bind
 * indices minus one and cursor offsets must stay aligned. Unlike MailAccountDao, this DAO keeps no
 * session and does not override attachEntity, and every column, including the two booleans, may be
 * NULL.
 */
package com.syrano.homebridge.database.v27;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "user".
*/
public class NativeAccountDao extends a_2<NativeAccount, Long> {

    /**
     * The same name is also written literally in createTable and dropTable, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity NativeAccount.
     */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Username = new g(1, String.class, "username", false, "username");
        public final static g Password = new g(2, String.class, "password", false, "password");
        /**
         * The column names firstname and lastname drop the camel case of their properties, so SQL
         * against this table must use the lowercase forms.
         */
        public final static g FirstName = new g(3, String.class, "firstName", false, "firstname");
        public final static g LastName = new g(4, String.class, "lastName", false, "lastname");
        public final static g Email = new g(5, String.class, "email", false, "email");
        public final static g ExternalEmailAuth = new g(6, Boolean.class, "externalEmailAuth", false, "external_email_auth");
        public final static g Active = new g(7, Boolean.class, "active", false, "active");
    }


    public NativeAccountDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public NativeAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        // The session goes only to the base class; this DAO keeps no field for it.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is an INTEGER PRIMARY KEY, so it serves as SQLite's row id and a NULL id on insert
        // gets a new value; booleans are stored as INTEGER 0 or 1, and no column is NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"user\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"username\" TEXT," + // 1: username
                "\"password\" TEXT," + // 2: password
                "\"firstname\" TEXT," + // 3: firstName
                "\"lastname\" TEXT," + // 4: lastName
                "\"email\" TEXT," + // 5: email
                "\"external_email_auth\" INTEGER," + // 6: externalEmailAuth
                "\"active\" INTEGER);"); // 7: active
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"user\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, NativeAccount entity) {
        // Resets every parameter to NULL, so fields skipped below for being null are stored as
        // NULL rather than as a value from an earlier binding.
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
 
        Boolean externalEmailAuth = entity.getExternalEmailAuth();
        if (externalEmailAuth != null) {
            // Bound as 1 or 0, which readEntity turns back into a Boolean with getShort != 0.
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(8, active ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // A NULL in the first column yields a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public NativeAccount readEntity(Cursor cursor, int offset) {
        // Any nonzero value stored in a boolean column reads as true and NULL reads as null; the
        // argument order must match the NativeAccount constructor.
        NativeAccount entity = new NativeAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // username
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // password
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // email
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // externalEmailAuth
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // active
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, NativeAccount entity, int offset) {
        // Overwrites every field of an existing entity, id included, from the same columns as the
        // constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternalEmailAuth(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    @Override
    protected Long updateKeyAfterInsert(NativeAccount entity, long rowId) {
        // The rowId equals the id because id is the INTEGER PRIMARY KEY column, so a new entity
        // receives the key SQLite assigned.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(NativeAccount entity) {
        // Returns null for a null entity or for one not yet given an id.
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
    
}
