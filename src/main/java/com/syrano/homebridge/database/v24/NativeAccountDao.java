/*
 * Maps NativeAccount objects to rows of the user table, with eight fields in one fixed order
 * shared by the schema, bindValues and both readEntity forms. createTable and dropTable run their
 * DDL directly on the database. bindValues writes fields to 1-based statement parameters, and
 * readEntity reads them from cursor columns starting at a given offset. The id column is the key:
 * readKey and getKey read it, and updateKeyAfterInsert sets it from the inserted row id. Unlike
 * the mail account DAO, the session passed to the two-argument constructor goes only to the
 * superclass and is not kept, and attachEntity is not overridden.
 */
package com.syrano.homebridge.database.v24;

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
     * The table is named user rather than after the entity, and createTable and dropTable repeat
     * that name in quotes.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity NativeAccount.<br/>
     * Can be used for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal n is cursor column offset+n in readEntity and bind index n+1 in bindValues. The
         * column names firstname and lastname have no underscore, unlike external_email_auth.
         */
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Username = new g(1, String.class, "username", false, "username");
        public final static g Password = new g(2, String.class, "password", false, "password");
        public final static g FirstName = new g(3, String.class, "firstName", false, "firstname");
        public final static g LastName = new g(4, String.class, "lastName", false, "lastname");
        public final static g Email = new g(5, String.class, "email", false, "email");
        public final static g ExternalEmailAuth = new g(6, Boolean.class, "externalEmailAuth", false, "external_email_auth");
        public final static g Active = new g(7, Boolean.class, "active", false, "active");
    };


    public NativeAccountDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    public NativeAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The eight columns follow the Properties ordinals. id, as an INTEGER PRIMARY KEY, is the
        // SQLite rowid, so an insert with a null id lets SQLite pick one, which
        // updateKeyAfterInsert then copies back.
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

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, NativeAccount entity) {
        // Reset first so that fields which are null on this entity read as NULL, rather than
        // keeping a prior entity's value in a reused statement.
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
            // true becomes 1 and false becomes 0, and readEntity maps any nonzero short back to
            // true.
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(8, active ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is column offset+0, and NULL there gives a null Long.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public NativeAccount readEntity(Cursor cursor, int offset) {
        // With offset 3, for example, username comes from column 4 and active from column 10, and
        // NULL columns become null fields.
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
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, NativeAccount entity, int offset) {
        // Overwrites every field of the given instance, setting null for NULL columns rather than
        // skipping them.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setUsername(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPassword(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setEmail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setExternalEmailAuth(cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0);
        entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(NativeAccount entity, long rowId) {
        // Keeps the entity's id equal to the rowid SQLite assigned on insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(NativeAccount entity) {
        // A null entity gives a null key instead of throwing.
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
