/*
 * Maps NativeAccount entities to the user SQLite table for greenDAO's AbstractDao. The Properties
 * ordinals 0 to 7 fix the column order in createTable, the statement parameters 1 to 8 in
 * bindValues, and cursor columns offset+0 to offset+7 in both readEntity methods. Every column,
 * the key included, may be NULL, and the two Boolean fields are stored as INTEGER 1 or 0. Unlike
 * MailAccountDao, it keeps no session field and does not override attachEntity.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "user".
*/
public class NativeAccountDao extends AbstractDao<NativeAccount, Long> {

    /**
     * Must match the quoted literal that createTable and dropTable write out themselves.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity NativeAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Id is both the field and column name here; NativeBox.getNativeAccount loads accounts
         * through this key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property Username = new Property(1, String.class, "username", false, "username");
        public final static Property Password = new Property(2, String.class, "password", false, "password");
        /**
         * Column names drop the underscore (firstname, lastname), unlike the camel-case field
         * names, so raw SQL must use the names held here.
         */
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "firstname");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "lastname");
        public final static Property Email = new Property(5, String.class, "email", false, "email");
        public final static Property ExternalEmailAuth = new Property(6, Boolean.class, "externalEmailAuth", false, "external_email_auth");
        public final static Property Active = new Property(7, Boolean.class, "active", false, "active");
    }


    /**
     * The session, when given in the other constructor, goes only to AbstractDao; this class keeps
     * no reference of its own.
     */
    public NativeAccountDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    public NativeAccountDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeated create do nothing; without it, execSQL throws when the
        // table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY, so it is the rowid and SQLite fills it when an insert binds
        // NULL. Table and column names are double-quoted, so user is taken as a plain identifier.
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
        // Resets every parameter to NULL first, so skipped null fields do not keep values bound
        // for an earlier entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL and lets SQLite choose the key.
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
 
        // true binds 1L and false binds 0L; readEntity maps any nonzero value back to true.
        Boolean externalEmailAuth = entity.getExternalEmailAuth();
        if (externalEmailAuth != null) {
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(8, active ? 1L: 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long getKey(NativeAccount entity) {
        // A null entity gives null instead of throwing.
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
    
    /** @inheritdoc */
    @Override
    public NativeAccount readEntity(Cursor cursor, int offset) {
        // Reads one row starting at column offset. Every column is guarded by isNull, so a NULL
        // boolean becomes null rather than false, and the argument order must match
        // NativeAccount's constructor.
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
        // Overwrites all eight fields of an existing instance, using the same offsets as the
        // constructor-based readEntity.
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
        // Copies the SQLite-assigned rowid into the entity; for example, an insert with a null id
        // that SQLite stores as row 12 leaves id 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of this entity's range; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
