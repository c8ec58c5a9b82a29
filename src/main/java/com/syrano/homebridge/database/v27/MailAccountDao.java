/*
 * Maps MailAccount objects to rows of the "mailaccount" table and back. createTable and dropTable
 * manage the schema. bindValues writes an entity's 25 fields into statement parameters 1 to 25,
 * and the two readEntity methods read the same fields from cursor columns offset+0 to offset+24.
 * The column order in createTable, the first argument of each Properties entry, the bind index
 * minus one and the cursor offset must all name the same field, so adding or moving a column means
 * changing every one of them together. The session given to the two-argument constructor is handed
 * to each entity passed through attachEntity.
 */
package com.syrano.homebridge.database.v27;

import a.a.a.a_2;
import a.a.a.g;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "mailaccount".
*/
public class MailAccountDao extends a_2<MailAccount, Long> {

    /**
     * The same table name is also written out literally in createTable and dropTable, so renaming
     * the table means changing all three places.
     */
    public static final String TABLENAME = "mailaccount";

    /**
     * Assigned only by the two-argument constructor; when the one-argument constructor is used it
     * stays null, and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Properties of entity MailAccount.
     */
    public static class Properties {
        /**
         * The first argument is the field's position, equal to its column's place in createTable
         * and its cursor offset in readEntity, and the last string is the column name used there;
         * the boolean is true only on this entry, the INTEGER PRIMARY KEY column.
         */
        public final static g Id = new g(0, Long.class, "id", true, "mailaccount_id");
        public final static g EmailAddress = new g(1, String.class, "emailAddress", false, "email_address");
        public final static g Type = new g(2, Integer.class, "type", false, "type");
        public final static g InServerUsername = new g(3, String.class, "inServerUsername", false, "in_server_username");
        public final static g InServerPassword = new g(4, String.class, "inServerPassword", false, "in_server_password");
        public final static g InServerName = new g(5, String.class, "inServerName", false, "in_server_name");
        public final static g InServerPort = new g(6, Integer.class, "inServerPort", false, "in_server_port");
        public final static g InServerSecure = new g(7, Boolean.class, "inServerSecure", false, "in_server_secure");
        public final static g OutServerUsername = new g(8, String.class, "outServerUsername", false, "out_server_username");
        public final static g OutServerPassword = new g(9, String.class, "outServerPassword", false, "out_server_password");
        public final static g OutServerName = new g(10, String.class, "outServerName", false, "out_server_name");
        public final static g OutServerPort = new g(11, Integer.class, "outServerPort", false, "out_server_port");
        public final static g OutServerSecure = new g(12, Boolean.class, "outServerSecure", false, "out_server_secure");
        public final static g FirstName = new g(13, String.class, "firstName", false, "first_name");
        public final static g LastName = new g(14, String.class, "lastName", false, "last_name");
        /**
         * The property is named local but its column is is_local, so SQL written against the table
         * must use the column name.
         */
        public final static g Local = new g(15, Boolean.class, "local", false, "is_local");
        public final static g ToServerSync = new g(16, Boolean.class, "toServerSync", false, "to_server_sync");
        public final static g ToDeviceSync = new g(17, Boolean.class, "toDeviceSync", false, "to_device_sync");
        public final static g BypassTrash = new g(18, Boolean.class, "bypassTrash", false, "bypass_trash");
        public final static g CheckPeriod = new g(19, Integer.class, "checkPeriod", false, "check_period");
        public final static g Signature = new g(20, String.class, "signature", false, "signature");
        public final static g ProAccount = new g(21, Boolean.class, "proAccount", false, "pro_account");
        public final static g HipaaAccount = new g(22, Boolean.class, "hipaaAccount", false, "hipaa_account");
        public final static g Active = new g(23, Boolean.class, "active", false, "active");
        /**
         * The only entry with a primitive type, matching the only NOT NULL column; bindValues
         * binds it unconditionally and readEntity reads it without a null check.
         */
        public final static g LastAppVersionCode = new g(24, int.class, "lastAppVersionCode", false, "last_app_version_code");
    }


    public MailAccountDao(a.a.a.c.a_2 config) {
        super(config);
    }
    
    /**
     * Unlike the one-argument form, this keeps the session so that attachEntity can hand it on.
     */
    public MailAccountDao(a.a.a.c.a_2 config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing when the table already exists; without it,
        // SQLite reports an error for an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Booleans are stored in INTEGER columns as 1 or 0. mailaccount_id is an INTEGER PRIMARY
        // KEY, which SQLite treats as the row id, so inserting a NULL id lets SQLite choose a new
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"mailaccount\" (" + //
                "\"mailaccount_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"email_address\" TEXT," + // 1: emailAddress
                "\"type\" INTEGER," + // 2: type
                "\"in_server_username\" TEXT," + // 3: inServerUsername
                "\"in_server_password\" TEXT," + // 4: inServerPassword
                "\"in_server_name\" TEXT," + // 5: inServerName
                "\"in_server_port\" INTEGER," + // 6: inServerPort
                "\"in_server_secure\" INTEGER," + // 7: inServerSecure
                "\"out_server_username\" TEXT," + // 8: outServerUsername
                "\"out_server_password\" TEXT," + // 9: outServerPassword
                "\"out_server_name\" TEXT," + // 10: outServerName
                "\"out_server_port\" INTEGER," + // 11: outServerPort
                "\"out_server_secure\" INTEGER," + // 12: outServerSecure
                "\"first_name\" TEXT," + // 13: firstName
                "\"last_name\" TEXT," + // 14: lastName
                "\"is_local\" INTEGER," + // 15: local
                "\"to_server_sync\" INTEGER," + // 16: toServerSync
                "\"to_device_sync\" INTEGER," + // 17: toDeviceSync
                "\"bypass_trash\" INTEGER," + // 18: bypassTrash
                "\"check_period\" INTEGER," + // 19: checkPeriod
                "\"signature\" TEXT," + // 20: signature
                "\"pro_account\" INTEGER," + // 21: proAccount
                "\"hipaa_account\" INTEGER," + // 22: hipaaAccount
                "\"active\" INTEGER," + // 23: active
                "\"last_app_version_code\" INTEGER NOT NULL );"); // 24: lastAppVersionCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a table that is not there is an error in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mailaccount\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, MailAccount entity) {
        // Clearing resets every parameter to NULL, so each field skipped below for being null is
        // written as NULL instead of whatever was bound on this statement before.
        stmt.clearBindings();
 
        // A null id is left unbound and so stays NULL, which lets SQLite assign the primary key on
        // insert; updateKeyAfterInsert then copies it back into the entity.
        Long id = entity.getId();
        if (id != null) {
            // SQLite parameters are 1-based, so each field's index is its Properties position plus
            // one: id at position 0 binds to 1, and lastAppVersionCode at 24 binds to 25.
            stmt.bindLong(1, id);
        }
 
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(2, emailAddress);
        }
 
        Integer type = entity.getType();
        if (type != null) {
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
            // Booleans become 1 or 0, the form that readEntity turns back with getShort != 0; for
            // example, true binds 1 and reads back as true.
            stmt.bindLong(8, inServerSecure ? 1L: 0L);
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
            stmt.bindLong(20, checkPeriod);
        }
 
        String signature = entity.getSignature();
        if (signature != null) {
            stmt.bindString(21, signature);
        }
 
        Boolean proAccount = entity.getProAccount();
        if (proAccount != null) {
            stmt.bindLong(22, proAccount ? 1L: 0L);
        }
 
        Boolean hipaaAccount = entity.getHipaaAccount();
        if (hipaaAccount != null) {
            stmt.bindLong(23, hipaaAccount ? 1L: 0L);
        }
 
        Boolean active = entity.getActive();
        if (active != null) {
            stmt.bindLong(24, active ? 1L: 0L);
        }
        // Always bound, because the Properties entry declares this field as primitive int and its
        // column is NOT NULL.
        stmt.bindLong(25, entity.getLastAppVersionCode());
    }

    @Override
    protected void attachEntity(MailAccount entity) {
        // The base behaviour runs first, and then the entity receives this DAO's session, which is
        // null if the one-argument constructor was used.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the row's first column, so offset points at mailaccount_id; a NULL there
        // yields a null key rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public MailAccount readEntity(Cursor cursor, int offset) {
        // Builds a new entity from columns offset to offset+24 in Properties order, and the
        // argument order must match the MailAccount constructor. Each nullable column is checked
        // with isNull first, so that NULL becomes null instead of a number. Boolean columns are
        // read with getShort != 0, so any nonzero stored value counts as true: 1 gives true, 0
        // gives false and NULL gives null.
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
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // checkPeriod
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // signature
            cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0, // proAccount
            cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0, // hipaaAccount
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // active
            cursor.getInt(offset + 24) // lastAppVersionCode
        );
        return entity;
    }
     
    @Override
    public void readEntity(Cursor cursor, MailAccount entity, int offset) {
        // Refills an existing entity in place, including its id, from the same columns as the
        // constructor form; when a column is added, both readers have to change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmailAddress(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setInServerUsername(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setInServerPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setInServerName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setInServerPort(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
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
        entity.setCheckPeriod(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setSignature(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setProAccount(cursor.isNull(offset + 21) ? null : cursor.getShort(offset + 21) != 0);
        entity.setHipaaAccount(cursor.isNull(offset + 22) ? null : cursor.getShort(offset + 22) != 0);
        entity.setActive(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        // Read with no isNull check, matching the NOT NULL column.
        entity.setLastAppVersionCode(cursor.getInt(offset + 24));
     }
    
    @Override
    protected Long updateKeyAfterInsert(MailAccount entity, long rowId) {
        // Because mailaccount_id is an INTEGER PRIMARY KEY, the rowId of the inserted row equals
        // its id, so storing it here gives a newly inserted entity the key SQLite chose. For
        // example, inserting with a null id into a table whose largest id is 41 normally yields
        // rowId 42.
        entity.setId(rowId);
        return rowId;
    }
    
    @Override
    public Long getKey(MailAccount entity) {
        // Returns null both for a null entity and for one whose id has not been set, such as an
        // entity that has not yet been inserted.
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
