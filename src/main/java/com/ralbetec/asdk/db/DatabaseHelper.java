/*
 * Caches SMS payment options in one SQLite table: addSMSSyntax writes one row per option of an
 * SMSPayment, checkSMSSaved tells whether any row exists, and the two readers return either all
 * options or the syntax, number and transaction id for one amount. Rows are only ever added, and
 * they are removed only when an upgrade drops the table.
 */
package com.ralbetec.asdk.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ralbetec.asdk.model.SMSOption;
import com.ralbetec.asdk.model.SMSPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * Cache of the SMS payment syntaxes the server sent with the first in-app SMS payment.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "ralbetec_sdk.db";
	private static final String TABLE_SMS = "sms_syntax";

	public DatabaseHelper(Context context) {
		// Version 1; raising it runs onUpgrade, which throws away every cached row.
		super(context, DATABASE_NAME, null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE_SMS + " (syntax TEXT, send_number TEXT, amount REAL, currency TEXT, transaction_id TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_SMS);
		onCreate(db);
	}

	public boolean checkSMSSaved() {
		// COUNT(*) always yields exactly one row, so moveToFirst cannot fail, and an empty table
		// gives 0, which means false.
		Cursor cursor = getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + TABLE_SMS, null);
		cursor.moveToFirst();
		boolean saved = cursor.getInt(0) > 0;
		cursor.close();
		return saved;
	}

	public void addSMSSyntax(SMSPayment payment) {
		SQLiteDatabase db = getWritableDatabase();
		// Each option becomes its own row carrying the payment's transaction id; calling this
		// twice for the same payment stores every option twice.
		for (SMSOption option : payment.getSmsOptions()) {
			ContentValues values = new ContentValues();
			values.put("syntax", option.getSyntax());
			values.put("send_number", option.getSendNumber());
			values.put("amount", option.getAmount());
			values.put("currency", option.getCurrency());
			values.put("transaction_id", payment.getTransactionID());
			db.insert(TABLE_SMS, null, values);
		}
	}

	public List<SMSOption> getAllSavedSMS() {
		List<SMSOption> options = new ArrayList<SMSOption>();
		// There is no ORDER BY, so the list comes back in whatever order SQLite returns; the
		// transaction id column is not read.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT syntax, send_number, amount, currency FROM " + TABLE_SMS, null);
		while (cursor.moveToNext()) {
			SMSOption option = new SMSOption();
			option.setSyntax(cursor.getString(0));
			option.setSendNumber(cursor.getString(1));
			option.setAmount(cursor.getDouble(2));
			option.setCurrency(cursor.getString(3));
			options.add(option);
		}
		cursor.close();
		return options;
	}

	/**
	 * Returns {syntax, send number, transaction id} of the option for this amount.
	 */
	public String[] getSMSSyntaxByAmount(int amount) {
		// The array stays all null when no row matches; when several rows match, the first one
		// returned is used.
		String[] params = new String[3];
		// The amount is bound as text, and SQLite applies the column's REAL affinity before
		// comparing, so 5000 matches a stored 5000.0.
		Cursor cursor = getReadableDatabase().rawQuery(
				"SELECT syntax, send_number, transaction_id FROM " + TABLE_SMS + " WHERE amount = ?",
				new String[] { String.valueOf(amount) });
		if (cursor.moveToFirst()) {
			params[0] = cursor.getString(0);
			params[1] = cursor.getString(1);
			params[2] = cursor.getString(2);
		}
		cursor.close();
		return params;
	}
}
