/*
 * Maps NativeAccount objects to the user SQLite table, which has seven columns: id, username,
 * password, first and last name, email and an external email auth flag. The same order holds
 * across createTable, the Properties ordinals, bind indexes 1 to 7 and cursor offsets 0 to 6.
 * Unlike MailAccountDao, it keeps no session field and has no attachEntity override. The flag is
 * stored as INTEGER 1 or 0, and a null field maps to SQL NULL in both directions.
 */
package com.syrano.homebridge.database.v17;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "user".
*/
public class NativeAccountDao extends a_2<NativeAccount, Long> {

    public static final String TABLENAME = "user";

    /**
     * Properties of entity NativeAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The ordinal equals the cursor offset and the bind index minus one, and the flag is true
         * only for Id, the primary key column. The column names drop the underscore for firstname
         * and lastname but keep it for external_email_auth, so raw SQL must use these exact names.
         */
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Username = new g(1, String.class, "username", false, "username");
        public final static g Password = new g(2, String.class, "password", false, "password");
        public final static g FirstName = new g(3, String.class, "firstName", false, "firstname");
        public final static g LastName = new g(4, String.class, "lastName", false, "lastname");
        public final static g Email = new g(5, String.class, "email", false, "email");
        public final static g ExternalEmailAuth = new g(6, Boolean.class, "externalEmailAuth", false, "external_email_auth");
    }


    public NativeAccountDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    /**
     * The session is passed to the superclass only and is not stored here.
     */
    public NativeAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with a NULL id gets a new
        // row id, which updateKeyAfterInsert copies into the entity. Without IF NOT EXISTS,
        // creating the table when it already exists makes execSQL throw.
        db.execSQL("CREATE TABLE " + constraint + "'user' (" + //
                "'id' INTEGER PRIMARY KEY ," + // 0: id
                "'username' TEXT," + // 1: username
                "'password' TEXT," + // 2: password
                "'firstname' TEXT," + // 3: firstName
                "'lastname' TEXT," + // 4: lastName
                "'email' TEXT," + // 5: email
                "'external_email_auth' INTEGER);"); // 6: externalEmailAuth
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing user table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'user'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NativeAccount entity) {
        // Resets every parameter to NULL, so a null field left unbound below is stored as SQL NULL
        // rather than a value left over from a previous binding.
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
            // For example, an externalEmailAuth of true binds 1 at parameter 7, and readEntity
            // reads it back from offset+6 as 1 != 0, which gives true.
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id at offset+0, and a NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NativeAccount readEntity(Cursor cursor, int offset) {
        // The constructor arguments follow column order 0 to 6; with offset 2, for example, the id
        // comes from column 2 and the flag from column 8. Any non-zero flag value reads as true.
        NativeAccount entity = new NativeAccount( //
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
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NativeAccount entity, int offset) {
        // Overwrites all seven fields of an existing instance in place, setting a field to null
        // where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternalEmailAuth(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NativeAccount entity, long rowId) {
        // Copies the inserted row id into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NativeAccount entity) {
        // A null entity yields null instead of throwing, as does an entity whose id has not been
        // set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
