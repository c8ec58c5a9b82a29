/*
 * Maps NativeAccount objects to rows of the user table in SQLite with the same structure as the
 * mail account mapping: schema SQL, statement binding and cursor reading that share one column
 * order. The eight columns run from id at position 0 to active at 7; bind indices are those
 * positions plus one, and cursor reads use offset plus the position. The two Boolean fields are
 * stored as INTEGER 1 or 0, and a null field is left as SQL NULL. Unlike MailAccountDao, it keeps
 * no session of its own and does not override attachEntity.
 */
package com.syrano.homebridge.database.v23;

import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "user".
*/
public class NativeAccountDao extends a.a.a.a_2<NativeAccount, Long> {

    /**
     * The same name is repeated literally in the createTable and dropTable SQL, so a rename must
     * change all three.
     */
    public static final String TABLENAME = "user";

    /**
     * Properties of entity NativeAccount.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        public final static g Id = new g(0, Long.class, "id", true, "id");
        public final static g Username = new g(1, String.class, "username", false, "username");
        public final static g Password = new g(2, String.class, "password", false, "password");
        /**
         * Property firstName maps to column firstname without an underscore, while
         * externalEmailAuth maps to external_email_auth, so column names cannot be derived from
         * property names.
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
    
    /**
     * The session only reaches the base class; no field here keeps it, so no code in this class
     * hands it to entities.
     */
    public NativeAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // id is INTEGER PRIMARY KEY, so leaving it NULL on insert lets SQLite assign the rowid
        // that updateKeyAfterInsert copies back.
        db.execSQL("CREATE TABLE " + constraint + "\"user\" (" +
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
        // Clears earlier bindings so fields skipped because they are null are written as NULL
        // instead of a value from the previous entity.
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
            // Stored as 1 or 0; readEntity reads any nonzero value back as true.
            stmt.bindLong(7, externalEmailAuth ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(8, active ? 1L: 0L);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /**
     * Reads eight columns from offset through offset plus 7; with offset 0, email comes from
     * column 5 and active from column 7. A NULL column becomes a null field rather than zero,
     * empty or false.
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
            cursor.isNull(offset + 6) ? null : cursor.getShort(offset + 6) != 0, // externalEmailAuth
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // active
        );
        return entity;
    }
     
    /**
     * Refills an existing entity in place with the same column order and rules as the
     * constructor-based readEntity, so both must change together.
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
        entity.setActive(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /**
     * Copies the inserted row's rowid into the entity, which equals its id because id is the
     * INTEGER PRIMARY KEY.
     */
    @Override
    protected Long updateKeyAfterInsert(NativeAccount entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /**
     * Returns null for a null entity or for one not yet given an id.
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
    
}
