/*
 * Maps MailAccount objects to rows of the SQLite mailaccount table and back. createTable and
 * dropTable manage the table, and bindValues copies an entity's 20 fields into a prepared
 * statement. The two readEntity methods copy cursor columns, starting at an offset, into a new or
 * an existing entity, and all of these use the same column order. Boolean fields travel as INTEGER
 * 1 or 0, and a null field becomes SQL NULL and returns as null. FolderDao's joined select places
 * these columns after the folder columns.
 */
package com.syrano.homebridge.database.v13;

import a.a.a.a_2;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table mailaccount.
*/
public class MailAccountDao extends a_2<MailAccount, Long> {

    /**
     * The same name is hard-coded in the SQL of createTable, dropTable and FolderDao's join, so a
     * rename must change all of them.
     */
    public static final String TABLENAME = "mailaccount";

    /**
     * Properties of entity MailAccount.<br/>
     * Can be used for referencing column names.
    */
    public static class Properties {
        /**
         * The leading numbers 0 to 19 match the column order in createTable and the cursor offsets
         * in readEntity, and plus one they give the parameter index in bindValues; the last string
         * is the column name.
         */
        public final static a.a.a.g Id = new a.a.a.g(0, Long.class, "id", true, "mailaccount_id");
        public final static a.a.a.g EmailAddress = new a.a.a.g(1, String.class, "emailAddress", false, "email_address");
        public final static a.a.a.g Type = new a.a.a.g(2, Integer.class, "type", false, "type");
        public final static a.a.a.g InServerUsername = new a.a.a.g(3, String.class, "inServerUsername", false, "in_server_username");
        public final static a.a.a.g InServerPassword = new a.a.a.g(4, String.class, "inServerPassword", false, "in_server_password");
        public final static a.a.a.g InServerName = new a.a.a.g(5, String.class, "inServerName", false, "in_server_name");
        public final static a.a.a.g InServerPort = new a.a.a.g(6, Integer.class, "inServerPort", false, "in_server_port");
        public final static a.a.a.g InServerSecure = new a.a.a.g(7, Boolean.class, "inServerSecure", false, "in_server_secure");
        public final static a.a.a.g OutServerUsername = new a.a.a.g(8, String.class, "outServerUsername", false, "out_server_username");
        public final static a.a.a.g OutServerPassword = new a.a.a.g(9, String.class, "outServerPassword", false, "out_server_password");
        public final static a.a.a.g OutServerName = new a.a.a.g(10, String.class, "outServerName", false, "out_server_name");
        public final static a.a.a.g OutServerPort = new a.a.a.g(11, Integer.class, "outServerPort", false, "out_server_port");
        public final static a.a.a.g OutServerSecure = new a.a.a.g(12, Boolean.class, "outServerSecure", false, "out_server_secure");
        public final static a.a.a.g FirstName = new a.a.a.g(13, String.class, "firstName", false, "first_name");
        public final static a.a.a.g LastName = new a.a.a.g(14, String.class, "lastName", false, "last_name");
        /**
         * The column is is_local, not local, so SQL written against this property must use that
         * name.
         */
        public final static a.a.a.g Local = new a.a.a.g(15, Boolean.class, "local", false, "is_local");
        public final static a.a.a.g ToServerSync = new a.a.a.g(16, Boolean.class, "toServerSync", false, "to_server_sync");
        public final static a.a.a.g ToDeviceSync = new a.a.a.g(17, Boolean.class, "toDeviceSync", false, "to_device_sync");
        public final static a.a.a.g BypassTrash = new a.a.a.g(18, Boolean.class, "bypassTrash", false, "bypass_trash");
        public final static a.a.a.g CheckPeriod = new a.a.a.g(19, Integer.class, "checkPeriod", false, "check_period");
    };


    public MailAccountDao(a.a.a.c.a_2 config) {
        // With this constructor no session is handed to the superclass.
        super(config);
    }
    
    /**
     * Unlike FolderDao, no field keeps the session here; no method in this class uses one.
     */
    public MailAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS 'mailaccount'
        // (...), so a second call does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS " : "";
        // mailaccount_id is an INTEGER PRIMARY KEY and so aliases the SQLite rowid; the Boolean
        // columns are declared INTEGER because SQLite has no separate boolean type.
        db.execSQL("CREATE TABLE " + constraint + "'mailaccount' (" + //
                "'mailaccount_id' INTEGER PRIMARY KEY ," + // 0: id
                "'email_address' TEXT," + // 1: emailAddress
                "'type' INTEGER," + // 2: type
                "'in_server_username' TEXT," + // 3: inServerUsername
                "'in_server_password' TEXT," + // 4: inServerPassword
                "'in_server_name' TEXT," + // 5: inServerName
                "'in_server_port' INTEGER," + // 6: inServerPort
                "'in_server_secure' INTEGER," + // 7: inServerSecure
                "'out_server_username' TEXT," + // 8: outServerUsername
                "'out_server_password' TEXT," + // 9: outServerPassword
                "'out_server_name' TEXT," + // 10: outServerName
                "'out_server_port' INTEGER," + // 11: outServerPort
                "'out_server_secure' INTEGER," + // 12: outServerSecure
                "'first_name' TEXT," + // 13: firstName
                "'last_name' TEXT," + // 14: lastName
                "'is_local' INTEGER," + // 15: local
                "'to_server_sync' INTEGER," + // 16: toServerSync
                "'to_device_sync' INTEGER," + // 17: toDeviceSync
                "'bypass_trash' INTEGER," + // 18: bypassTrash
                "'check_period' INTEGER);"); // 19: checkPeriod
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table fails with an SQLite error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'mailaccount'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MailAccount entity) {
        // Clearing all bindings first keeps every null field below unbound, which SQLite stores as
        // NULL, instead of keeping a value bound for a previous entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(2, emailAddress);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // Integer fields widen to long for bindLong; the parameter index is the property
            // position plus one, so type at position 2 binds to 3.
            stmt.bindLong(3, type);
        }
 
        String inServerUsername = entity.getInServerUsername();
        if (inServerUsername != null) {
            stmt.bindString(4, inServerUsername);
        }
 
        String inServerPassword = entity.getInServerPassword();
        if (inServerPassword != null) {
            stmt.bindString(5, inServerPassword);
        }
 
        String inServerName = entity.getInServerName();
        if (inServerName != null) {
            stmt.bindString(6, inServerName);
        }
 
        Integer inServerPort = entity.getInServerPort();
        if (inServerPort != null) {
            stmt.bindLong(7, inServerPort);
        }
 
        Boolean inServerSecure = entity.getInServerSecure();
        if (inServerSecure != null) {
            // true binds 1 and false binds 0; a null Boolean leaves parameter 8 unbound, so
            // in_server_secure is stored as NULL rather than 0.
            stmt.bindLong(8, inServerSecure ? 1L : 0L);
        }
 
        String outServerUsername = entity.getOutServerUsername();
        if (outServerUsername != null) {
            stmt.bindString(9, outServerUsername);
        }
 
        String outServerPassword = entity.getOutServerPassword();
        if (outServerPassword != null) {
            stmt.bindString(10, outServerPassword);
        }
 
        String outServerName = entity.getOutServerName();
        if (outServerName != null) {
            stmt.bindString(11, outServerName);
        }
 
        Integer outServerPort = entity.getOutServerPort();
        if (outServerPort != null) {
            stmt.bindLong(12, outServerPort);
        }
 
        Boolean outServerSecure = entity.getOutServerSecure();
        if (outServerSecure != null) {
            stmt.bindLong(13, outServerSecure ? 1L: 0L);
        }
 
        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(14, firstName);
        }
 
        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(15, lastName);
        }
 
        Boolean local = entity.getLocal();
        if (local != null) {
            // Same 1 or 0 encoding as the other flags; the property is local but the column is
            // is_local.
            stmt.bindLong(16, local ? 1L: 0L);
        }
 
        Boolean toServerSync = entity.getToServerSync();
        if (toServerSync != null) {
            stmt.bindLong(17, toServerSync ? 1L: 0L);
        }
 
        Boolean toDeviceSync = entity.getToDeviceSync();
        if (toDeviceSync != null) {
            stmt.bindLong(18, toDeviceSync ? 1L: 0L);
        }
 
        Boolean bypassTrash = entity.getBypassTrash();
        if (bypassTrash != null) {
            stmt.bindLong(19, bypassTrash ? 1L: 0L);
        }
 
        Integer checkPeriod = entity.getCheckPeriod();
        if (checkPeriod != null) {
            // checkPeriod is the last parameter, 20, matching column position 19.
            stmt.bindLong(20, checkPeriod);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the id column at the given offset; the isNull check keeps a NULL id as null
        // instead of passing it through getLong.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public MailAccount readEntity(Cursor cursor, int offset) {
        // Each column is read at offset plus its position, so with offset 3 the email address
        // comes from cursor column 4. The flags use getShort(...) != 0: a stored 1 gives true, 0
        // gives false, and NULL gives null.
        MailAccount entity = new MailAccount( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // emailAddress
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // inServerUsername
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // inServerPassword
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // inServerName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // inServerPort
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // inServerSecure
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // outServerUsername
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // outServerPassword
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // outServerName
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // outServerPort
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // outServerSecure
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // firstName
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // lastName
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // local
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // toServerSync
            cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0, // toDeviceSync
            cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0, // bypassTrash
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) // checkPeriod
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MailAccount entity, int offset) {
        // Overwrites every field of the given object and sets null where a column is NULL, so none
        // of the object's earlier values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmailAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setInServerUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInServerPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInServerName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInServerPort(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Any nonzero stored value reads as true, so a 2 written by other SQL also becomes true.
        entity.setInServerSecure(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setOutServerUsername(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setOutServerPassword(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOutServerName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOutServerPort(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setOutServerSecure(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setFirstName(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLastName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setLocal(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setToServerSync(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setToDeviceSync(cursor.isNull(offset + 17) ? null : cursor.getShort(offset + 17) != 0);
        entity.setBypassTrash(cursor.isNull(offset + 18) ? null : cursor.getShort(offset + 18) != 0);
        // This is the last column, position 19; a schema change must keep this method, the full
        // constructor and bindValues in the same order.
        entity.setCheckPeriod(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MailAccount entity, long rowId) {
        // Because mailaccount_id aliases the rowid, the row id from the insert is the new key; it
        // is stored on the entity and returned.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(MailAccount entity) {
        // A null entity yields a null key instead of throwing, and an entity whose id is still
        // unset yields null too.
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
