/*
 * Maps the emails_folders join table to and from EmailLabelJoin objects for the greenDAO base
 * class; each row links an email id to a folder id. Properties, createTable, bindValues and both
 * readEntity methods share one column order: ordinal n is bind index n+1 and cursor column
 * offset+n. On insert the entity's values are bound, SQLite fills in a missing id, and
 * updateKeyAfterInsert writes that id back. Entities the base class attaches also receive the
 * DaoSession through attachEntity.
 */
package com.syrano.homebridge.database;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

/**
 * DAO for table "emails_folders".
 */
public class EmailLabelJoinDao extends AbstractDao<EmailLabelJoin, Long> {

    public static final String TABLENAME = "emails_folders";

    /**
     * Properties of entity EmailLabelJoin.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "id");
        public final static Property EmailId = new Property(1, Long.class, "emailId", false, "email_id");
        public final static Property FolderId = new Property(2, Long.class, "folderId", false, "folder_id");
    }

    /**
     * Set only by the two-argument constructor; attachEntity passes it on to each entity it is
     * called with.
     */
    private DaoSession daoSession;

    public EmailLabelJoinDao(DaoConfig config) {
        super(config);
    }

    public EmailLabelJoinDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // The id column is INTEGER PRIMARY KEY, so it aliases the SQLite rowid and gets a fresh
        // value when a row is inserted with a NULL id.
        db.execSQL("CREATE TABLE " + constraint + "\"emails_folders\" (" + //
                "\"id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"email_id\" INTEGER," + // 1: emailId
                "\"folder_id\" INTEGER);"); // 2: folderId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"emails_folders\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(EmailLabelJoin entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EmailLabelJoin entity) {
        // The compiled statement is reused for each entity, so it is cleared first; a null field
        // below is then bound as NULL instead of keeping the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long emailId = entity.getEmailId();
        if (emailId != null) {
            stmt.bindLong(2, emailId);
        }

        Long folderId = entity.getFolderId();
        if (folderId != null) {
            stmt.bindLong(3, folderId);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns, and offset is where those columns start
        // in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public EmailLabelJoin readEntity(Cursor cursor, int offset) {
        EmailLabelJoin entity = new EmailLabelJoin( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // emailId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2) // folderId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EmailLabelJoin entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEmailId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setFolderId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
    }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EmailLabelJoin entity, long rowId) {
        // Example: inserting an entity with a null id leaves parameter 1 as NULL, SQLite assigns
        // rowId 12, and the entity's id becomes 12.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(EmailLabelJoin entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // True because the entity has setters, which lets readEntity(cursor, entity, offset)
        // refill an existing object.
        return true;
    }

}
