/*
 * Maps ConsumerMultipleTokenInfoTable objects to and from the CONSUMER_MULTIPLE_TOKEN_INFO_TABLE
 * SQLite table through greenDAO. createTable and dropTable manage the schema, and bindValues
 * writes an entity's five fields into statement parameters 1 to 5. Both readEntity forms read
 * cursor columns offset+0 to offset+4 back in the same order as the Properties ordinals. The table
 * has no primary key, so the key methods return null or false, and only the unique index on
 * transaction number and token keeps rows apart.
 */
package com.ixrinia.sahajdatabase.DBModel.Consumer;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrinia.sahajdatabase.DBModel.DaoSession;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

public class ConsumerMultipleTokenInfoTableDao extends
		AbstractDao<ConsumerMultipleTokenInfoTable, Void> {

	public static final String TABLENAME = "CONSUMER_MULTIPLE_TOKEN_INFO_TABLE";

	/**
	 * Properties of entity ConsumerMultipleTokenInfoTable.<br/>
	 * Can be used for QueryBuilder and for referencing column names.
	 */
	public static class Properties {
		/**
		 * Ordinals 0 to 4 must match the column order in createTable, the bind indexes minus one
		 * and the cursor offsets; changing one means changing all four places.
		 */
		public final static Property AppRegistrationId = new Property(0,
				long.class, "AppRegistrationId", false, "APP_REGISTRATION_ID");
		public final static Property TransactionNo = new Property(1,
				long.class, "TransactionNo", false, "TRANSACTION_NO");
		public final static Property SingleToken = new Property(2, String.class,
				"SingleToken", false, "SINGLE_TOKEN");
		public final static Property TransactionStatus = new Property(3,
				int.class, "TransactionStatus", false, "TRANSACTION_STATUS");
		public final static Property SequenceNumber = new Property(4,
				int.class, "SequenceNumber", false, "SEQUENCE_NUMBER");
	};

	public ConsumerMultipleTokenInfoTableDao(DaoConfig config) {
		super(config);
	}

	public ConsumerMultipleTokenInfoTableDao(DaoConfig config,
			DaoSession daoSession) {
		super(config, daoSession);
	}

	/** Creates the underlying database table. */
	public static void createTable(Database db, boolean ifNotExists) {
		// The same prefix is reused for the index, so calling this again with ifNotExists true
		// fails on neither statement.
		String constraint = ifNotExists ? "IF NOT EXISTS " : "";
		db.execSQL("CREATE TABLE "
				+ constraint
				+ "\"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\" ("
				+ // 
				"\"APP_REGISTRATION_ID\" INTEGER NOT NULL ," + // 0:
																// AppRegistrationId
				"\"TRANSACTION_NO\" INTEGER NOT NULL ," + // 1: TransactionNo
				"\"SINGLE_TOKEN\" TEXT," + // 2: SingleToken
				"\"TRANSACTION_STATUS\" INTEGER NOT NULL ," + // 3:
																// TransactionStatus
				"\"SEQUENCE_NUMBER\" INTEGER NOT NULL );"); // 4: SequenceNumber
		// A second insert with the same TRANSACTION_NO and SINGLE_TOKEN violates this index and
		// fails. SQLite treats NULLs as distinct in unique indexes, so several rows with the same
		// transaction number and a null token are still allowed.
		db.execSQL("CREATE UNIQUE INDEX "
				+ constraint
				+ "IDX_CONSUMER_MULTIPLE_TOKEN_INFO_TABLE_TRANSACTION_NO_SINGLE_TOKEN "
				+ "ON \"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\""
				+ " (\"TRANSACTION_NO\" ASC,\"SINGLE_TOKEN\" ASC);");
	}

	/** Drops the underlying database table. */
	public static void dropTable(Database db, boolean ifExists) {
		String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "")
				+ "\"CONSUMER_MULTIPLE_TOKEN_INFO_TABLE\"";
		db.execSQL(sql);
	}

	@Override
	protected final void bindValues(DatabaseStatement stmt,
			ConsumerMultipleTokenInfoTable entity) {
		// Statements are reused, so old bindings are cleared first; a null token is then left
		// unbound and is written as NULL.
		stmt.clearBindings();
		stmt.bindLong(1, entity.getAppRegistrationId());
		stmt.bindLong(2, entity.getTransactionNo());

		String SingleToken = entity.getSingleToken();
		if (SingleToken != null) {
			stmt.bindString(3, SingleToken);
		}
		stmt.bindLong(4, entity.getTransactionStatus());
		stmt.bindLong(5, entity.getSequenceNumber());
	}

	/**
	 * Binds exactly like the DatabaseStatement overload, but for the raw Android statement; the
	 * two must stay in step.
	 */
	@Override
	protected final void bindValues(SQLiteStatement stmt,
			ConsumerMultipleTokenInfoTable entity) {
		stmt.clearBindings();
		stmt.bindLong(1, entity.getAppRegistrationId());
		stmt.bindLong(2, entity.getTransactionNo());

		String SingleToken = entity.getSingleToken();
		if (SingleToken != null) {
			stmt.bindString(3, SingleToken);
		}
		stmt.bindLong(4, entity.getTransactionStatus());
		stmt.bindLong(5, entity.getSequenceNumber());
	}

	/**
	 * With a Void key type there is nothing to read, so null is returned for every row.
	 */
	@Override
	public Void readKey(Cursor cursor, int offset) {
		return null;
	}

	@Override
	public ConsumerMultipleTokenInfoTable readEntity(Cursor cursor, int offset) {
		// Passes the columns positionally into the five-argument constructor. Only the token
		// column is null-checked, because the other four are declared NOT NULL.
		ConsumerMultipleTokenInfoTable entity = new ConsumerMultipleTokenInfoTable( //
				cursor.getLong(offset + 0), // AppRegistrationId
				cursor.getLong(offset + 1), // TransactionNo
				cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // SingleToken
				cursor.getInt(offset + 3), // TransactionStatus
				cursor.getInt(offset + 4) // SequenceNumber
		);
		return entity;
	}

	@Override
	public void readEntity(Cursor cursor, ConsumerMultipleTokenInfoTable entity,
			int offset) {
		// Overwrites every field of an existing instance, reading the same columns as the
		// constructor form.
		entity.setAppRegistrationId(cursor.getLong(offset + 0));
		entity.setTransactionNo(cursor.getLong(offset + 1));
		entity.setSingleToken(cursor.isNull(offset + 2) ? null : cursor
				.getString(offset + 2));
		entity.setTransactionStatus(cursor.getInt(offset + 3));
		entity.setSequenceNumber(cursor.getInt(offset + 4));
	}

	/**
	 * The rowId is discarded because the entity has no field to receive a generated key.
	 */
	@Override
	protected final Void updateKeyAfterInsert(
			ConsumerMultipleTokenInfoTable entity, long rowId) {
		// Unsupported or missing PK type
		return null;
	}

	@Override
	public Void getKey(ConsumerMultipleTokenInfoTable entity) {
		return null;
	}

	/**
	 * No entity reports a key, which matches getKey returning null.
	 */
	@Override
	public boolean hasKey(ConsumerMultipleTokenInfoTable entity) {
		return false;
	}

	@Override
	protected final boolean isEntityUpdateable() {
		return true;
	}

}
