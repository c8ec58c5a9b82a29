/*
 * Maps MailAccount entities to rows of the mailaccount SQLite table for greenDAO's AbstractDao,
 * which calls these hooks when it inserts, updates, loads and deletes. The Properties ordinals 0
 * to 24 fix the column order in four places: createTable, the statement parameters 1 to 25 in
 * bindValues, and cursor columns offset+0 to offset+24 in both readEntity methods. A new column
 * must go in at the same position in all four. Booleans are stored as INTEGER 1 or 0, and every
 * column except lastAppVersionCode may be NULL. Loaded entities receive the session given at
 * construction.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/** 
 * DAO for table "mailaccount".
*/
public class MailAccountDao extends AbstractDao<MailAccount, Long> {

    /**
     * Must match the quoted table literal that createTable and dropTable write out themselves,
     * since neither uses this constant.
     */
    public static final String TABLENAME = "mailaccount";

    /**
     * Properties of entity MailAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property gives ordinal, Java type, field name, primary-key flag and column name.
         * The ordinal is the column's position in createTable and its cursor offset, and
         * bindValues uses ordinal plus one as the parameter index. Id is the only key property and
         * is stored in mailaccount_id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "mailaccount_id");
        public final static Property EmailAddress = new Property(1, String.class, "emailAddress", false, "email_address");
        public final static Property Type = new Property(2, Integer.class, "type", false, "type");
        public final static Property InServerUsername = new Property(3, String.class, "inServerUsername", false, "in_server_username");
        public final static Property InServerPassword = new Property(4, String.class, "inServerPassword", false, "in_server_password");
        public final static Property InServerName = new Property(5, String.class, "inServerName", false, "in_server_name");
        public final static Property InServerPort = new Property(6, Integer.class, "inServerPort", false, "in_server_port");
        public final static Property InServerSecure = new Property(7, Boolean.class, "inServerSecure", false, "in_server_secure");
        public final static Property OutServerUsername = new Property(8, String.class, "outServerUsername", false, "out_server_username");
        public final static Property OutServerPassword = new Property(9, String.class, "outServerPassword", false, "out_server_password");
        public final static Property OutServerName = new Property(10, String.class, "outServerName", false, "out_server_name");
        public final static Property OutServerPort = new Property(11, Integer.class, "outServerPort", false, "out_server_port");
        public final static Property OutServerSecure = new Property(12, Boolean.class, "outServerSecure", false, "out_server_secure");
        public final static Property FirstName = new Property(13, String.class, "firstName", false, "first_name");
        public final static Property LastName = new Property(14, String.class, "lastName", false, "last_name");
        /**
         * The field is local but the column is is_local, so raw SQL must use the column name held
         * here rather than the field name.
         */
        public final static Property Local = new Property(15, Boolean.class, "local", false, "is_local");
        public final static Property ToServerSync = new Property(16, Boolean.class, "toServerSync", false, "to_server_sync");
        public final static Property ToDeviceSync = new Property(17, Boolean.class, "toDeviceSync", false, "to_device_sync");
        public final static Property BypassTrash = new Property(18, Boolean.class, "bypassTrash", false, "bypass_trash");
        public final static Property CheckPeriod = new Property(19, Integer.class, "checkPeriod", false, "check_period");
        public final static Property Signature = new Property(20, String.class, "signature", false, "signature");
        public final static Property ProAccount = new Property(21, Boolean.class, "proAccount", false, "pro_account");
        public final static Property HipaaAccount = new Property(22, Boolean.class, "hipaaAccount", false, "hipaa_account");
        public final static Property Active = new Property(23, Boolean.class, "active", false, "active");
        /**
         * Only property with a primitive type, matching the NOT NULL column: bindValues binds it
         * with no null check and both readEntity methods read it with no isNull test.
         */
        public final static Property LastAppVersionCode = new Property(24, int.class, "lastAppVersionCode", false, "last_app_version_code");
    }

    /**
     * Session handed to each loaded entity by attachEntity; stays null when the one-argument
     * constructor is used.
     */
    private DaoSession daoSession;


    /**
     * Leaves daoSession null, so attachEntity then gives every entity a null session.
     */
    public MailAccountDao(de.greenrobot.dao.internal.DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session both in AbstractDao and in the field that attachEntity reads.
     */
    public MailAccountDao(de.greenrobot.dao.internal.DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, creating an existing table does nothing; with false, execSQL
        // throws if the table is already there.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Identifiers are double-quoted so SQLite takes names such as type and active literally.
        // mailaccount_id is INTEGER PRIMARY KEY and so is the table's rowid, which means an insert
        // that binds NULL for it gets a fresh key from SQLite.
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
        // With ifExists false, dropping a table that does not exist makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"mailaccount\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(MailAccount entity) {
        // The base attach runs first. The entity then gets daoSession through __setDaoSession,
        // which is null when this DAO was built without a session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, MailAccount entity) {
        // Statements are reused between entities, so all parameters are reset to NULL first. A
        // null field below is then skipped and its column is written as NULL, instead of keeping a
        // value bound for an earlier entity.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 NULL so SQLite assigns the key on insert;
        // updateKeyAfterInsert then copies that key back into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String emailAddress = entity.getEmailAddress();
        if (emailAddress != null) {
            stmt.bindString(2, emailAddress);
        }
 
        // Integer values widen to long for bindLong, so type 3 binds as 3L and reads back through
        // getInt as 3.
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
 
        // Booleans become 1 or 0, so inServerSecure true binds 1L. readEntity turns any nonzero
        // back into true, and the same conversion applies to every Boolean below.
        Boolean inServerSecure = entity.getInServerSecure();
        if (inServerSecure != null) {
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
 
        // checkPeriod is stored as a plain INTEGER with no range check here; whatever the entity
        // holds is written.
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
        // Parameter 25 belongs to ordinal 24. It is bound unconditionally, matching the NOT NULL
        // column, so this column is never left NULL by clearBindings.
        stmt.bindLong(25, entity.getLastAppVersionCode());
    }

    /** @inheritdoc */
    @Override
    public Long getKey(MailAccount entity) {
        // Returns null both for a null entity and for an entity that has no id yet, for example
        // one that was never inserted.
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
    public MailAccount readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the row starting at column offset, so the cursor may hold other
        // columns before this table's. Each nullable column is tested with isNull first, because
        // getInt, getLong and getShort would not yield null for a NULL cell. Booleans are read as
        // getShort(...) != 0, so a stored 1 gives true and 0 gives false. lastAppVersionCode has
        // no isNull test because its column is NOT NULL. The argument order must match
        // MailAccount's constructor.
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
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, MailAccount entity, int offset) {
        // Refills an existing instance in place, using the same column layout as the
        // constructor-based readEntity; keep both in step when columns change. For example, with
        // offset 0 a row whose is_local holds 0 sets local to false, and a NULL there sets it to
        // null.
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
        // Read without isNull because the column is NOT NULL.
        entity.setLastAppVersionCode(cursor.getInt(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(MailAccount entity, long rowId) {
        // rowId comes from the insert, and because mailaccount_id is the rowid it equals the key.
        // An entity inserted with a null id that SQLite stores as rowid 7 ends up with id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's range, at offset+0; a NULL there gives null
        // rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

}
