/*
 * Reads and writes rows of the "user" table in the app's SQLite file under DATA_PATH through plain
 * Android SQLite calls, turning each row into an Account. One lazily created instance holds the
 * open database handle that every method shares, so callers get it through getInstance first.
 * Usernames are stored with their dots removed, and the lookup by username applies the same
 * stripping. saveOrUpdateAccount relies on that lookup to choose between an insert and an update.
 */
package com.syrano.homebridge.database.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.syrano.homebridge.constants.ContextConstants;
import com.syrano.homebridge.database.model.Account;

import java.util.ArrayList;
import java.util.List;

public class AccountsDAO {

	/**
	 * Shared instance; its database handle is opened once, on the first getInstance call, and
	 * reused afterwards.
	 */
	private static AccountsDAO instance;
	private static final String TABLE_NAME = "user";
	private static final String ID_COLUMN = "id";
	private static final String USERNAME_COLUMN = "username";
	private static final String PASSWORD_COLUMN = "password";
	private static final String FIRSTNAME_COLUMN = "firstname";
	private static final String LASTNAME_COLUMN = "lastname";
	private static final String EMAIL_COLUMN = "email";
	private static final String HOMEBRIDGE_COLUMN = "homebridge";
	private static final String HOMEBRIDGE_ID_COLUMN = "homebridge_id";

	private SQLiteDatabase database;

	private AccountsDAO() {
	}

	public static AccountsDAO getInstance(Context ctx) {
		if (instance == null) {
			instance = new AccountsDAO();
			instance.database = SQLiteDatabase.openDatabase(ContextConstants.DATA_PATH + "/database.db", null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		}
		return instance;
	}

	public Account getAccount(int id) {
		Account a = null;
		Cursor c = database.query(TABLE_NAME, new String[] { ID_COLUMN, USERNAME_COLUMN, PASSWORD_COLUMN, FIRSTNAME_COLUMN, LASTNAME_COLUMN,
				EMAIL_COLUMN }, "id=?", new String[] { Integer.toString(id) }, null, null, null);
		// Only the first matching row is read; with no match the method returns null.
		if (c.moveToNext()) {
			a = new Account(c.getString(c.getColumnIndex(USERNAME_COLUMN)), c.getString(c.getColumnIndex(PASSWORD_COLUMN)), c.getString(c
					.getColumnIndex(FIRSTNAME_COLUMN)), c.getString(c.getColumnIndex(LASTNAME_COLUMN)), c.getString(c.getColumnIndex(EMAIL_COLUMN)));
			a.setId(c.getInt(c.getColumnIndex(ID_COLUMN)));
		}
		c.close();
		return a;
	}

	/**
	 * For example "john.doe" is looked up as "johndoe", but the returned Account keeps the
	 * username as passed, "john.doe", since that column is not read back.
	 */
	public Account getAccount(String username) {
		Account a = null;
		Cursor c = database.query(TABLE_NAME, new String[] { ID_COLUMN, PASSWORD_COLUMN, FIRSTNAME_COLUMN, LASTNAME_COLUMN, EMAIL_COLUMN }, "username=?",
				new String[] { username.replaceAll("\\.", "") }, null, null, null);
		if (c.moveToNext()) {
			a = new Account(username, c.getString(c.getColumnIndex(PASSWORD_COLUMN)), c.getString(c.getColumnIndex(FIRSTNAME_COLUMN)), c.getString(c
					.getColumnIndex(LASTNAME_COLUMN)), c.getString(c.getColumnIndex(EMAIL_COLUMN)));
			a.setId(c.getInt(c.getColumnIndex(ID_COLUMN)));
		}
		c.close();
		return a;
	}

	public List<Account> getAllAccounts() {
		List<Account> accounts = new ArrayList<Account>();
		Cursor c = database.query(TABLE_NAME, null, null, null, null, null, null);
		// An empty table skips the loop and yields an empty, non-null list.
		if (c.getCount() > 0) {
			while (c.moveToNext()) {
				Account a = new Account(c.getString(c.getColumnIndex(USERNAME_COLUMN)), c.getString(c.getColumnIndex(PASSWORD_COLUMN)),
						c.getString(c.getColumnIndex(FIRSTNAME_COLUMN)), c.getString(c.getColumnIndex(LASTNAME_COLUMN)),
						c.getString(c.getColumnIndex(EMAIL_COLUMN)));
				a.setId(c.getInt(c.getColumnIndex(ID_COLUMN)));
				accounts.add(a);
			}
		}
		c.close();
		return accounts;
	}

	public void removeAccount(String username) {
		database.delete(TABLE_NAME, USERNAME_COLUMN + "=?", new String[] { username });
	}

	public void saveOrUpdateAccount(Account account) {
		ContentValues values = new ContentValues();
		values.put(PASSWORD_COLUMN, account.getPassword());
		values.put(FIRSTNAME_COLUMN, account.getFirstname());
		values.put(LASTNAME_COLUMN, account.getLastname());
		values.put(EMAIL_COLUMN, account.getEmail());
		// Because the lookup strips dots, "a.b" and "ab" resolve to the same row and both take the
		// update path.
		if (getAccount(account.getUsername()) == null) {
			values.put(USERNAME_COLUMN, account.getUsername().replaceAll("\\.", ""));
			// Only new rows get homebridge set to true and homebridge_id set to NULL; an update
			// changes just the password, name and email columns and leaves these and the username
			// as they are.
			values.put(HOMEBRIDGE_COLUMN, true);
			values.putNull(HOMEBRIDGE_ID_COLUMN);
			database.insert(TABLE_NAME, null, values);
		} else
			// usernames are stored without dots
			database.update(TABLE_NAME, values, USERNAME_COLUMN + "=?", new String[] { account.getUsername().replaceAll("\\.", "") });
	}
}
