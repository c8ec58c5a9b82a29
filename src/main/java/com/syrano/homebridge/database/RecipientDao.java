/*
 * Converts Recipient objects to and from rows of the recipient table for the greenDAO base class,
 * covering id, personal name, address, send time and account id. Properties, createTable,
 * bindValues and both readEntity methods share one column order: ordinal n is bind index n+1 and
 * cursor column offset+n. The send time is stored as an INTEGER of milliseconds and turned back
 * into a Date on read. fantom and contactId have no column and are neither written nor read.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

/**
 * DAO for table "recipient".
 */
public class RecipientDao extends AbstractDao<Recipient, Long> {

    public static final String TABLENAME = "recipient";

    /**
     * Properties of entity Recipient.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "recipient_id");
        public final static Property Personal = new Property(1, String.class, "personal", false, "personal");
        public final static Property Address = new Property(2, String.class, "address", false, "address");
        /**
         * Declared as a Date but stored in the INTEGER column sent_timestamp as milliseconds since
         * the epoch.
         */
        public final static Property SentAt = new Property(3, Date.class, "sentAt", false, "sent_timestamp");
        public final static Property AccountId = new Property(4, Long.class, "accountId", false, "account_id");
    }

    public RecipientDao(DaoConfig config) {
        super(config);
    }

    public RecipientDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // recipient_id is INTEGER PRIMARY KEY, the SQLite rowid alias, so inserting a row with a
        // NULL id gives it a new one.
        db.execSQL("CREATE TABLE " + constraint + "\"recipient\" (" + //
                "\"recipient_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"personal\" TEXT," + // 1: personal
                "\"address\" TEXT," + // 2: address
                "\"sent_timestamp\" INTEGER," + // 3: sentAt
                "\"account_id\" INTEGER);"); // 4: accountId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"recipient\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Recipient entity) {
        // The compiled statement is reused, so it is cleared first; every skipped null field then
        // becomes NULL instead of the prior entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String personal = entity.getPersonal();
        if (personal != null) {
            stmt.bindString(2, personal);
        }

        String address = entity.getAddress();
        if (address != null) {
            stmt.bindString(3, address);
        }

        Date sentAt = entity.getSentAt();
        if (sentAt != null) {
            // Date.getTime gives epoch milliseconds; for example, a Date 1.5 seconds after the
            // epoch is stored as 1500.
            stmt.bindLong(4, sentAt.getTime());
        }

        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(5, accountId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Recipient readEntity(Cursor cursor, int offset) {
        // A NULL sent_timestamp stays null rather than becoming a Date at the epoch; other
        // timestamps are rebuilt with new Date(millis).
        Recipient entity = new Recipient( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // personal
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // address
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // sentAt
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // accountId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Recipient entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPersonal(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddress(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        // Uses the same conversion as the constructor path, applied to an existing object.
        entity.setSentAt(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setAccountId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Recipient entity, long rowId) {
        // Copies the new rowid (for example 42) into the recipient, so it carries its key after
        // the insert.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Recipient entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because Recipient has setters, which the in-place readEntity relies on.
        return true;
    }

}
