/*
 * Opens one SQLite database and creates the users, storage and data_storage tables and their
 * indexes if they are absent. Subclasses get helpers to run statements, queries and transactions
 * on it. A users row owns storage rows, and each storage row owns data_storage rows that hold
 * values as text. The constructor first tries a file under external storage. If that open throws
 * SQLException, it falls back to an application database of the same name opened through
 * SQLiteOpenHelper. Each instance holds its own connection until close is called.
 */
package lennon.fingermaze.engine.session;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;

public class SessionStorage {
	private static final String STORAGE_FILE_NAME = "storage.db";
	private static final String TABLE_USERS = 
	"CREATE TABLE IF NOT EXISTS  [users] (\n" +
	"  [aa_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
	"  [name] TEXT);\n";
	private static final String TABLE_NAME_IDX = "CREATE INDEX IF NOT EXISTS [name_idx] ON [users] ([name]);\n";
	private static final String TABLE_STORAGE = 
	"CREATE TABLE IF NOT EXISTS [storage] (\n" +
	"  [aa_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
	"  [type] CHAR(2), \n" +
	"  [id] TEXT, \n" +
	"  [user_aa_id] INTEGER CONSTRAINT [storage_to_users] REFERENCES [users]([aa_id]));\n";
	private static final String TABLE_USER_AA_ID_IDX = "CREATE INDEX IF NOT EXISTS [user_aa_id_idx] ON [storage] ([user_aa_id]);\n";
	private static final String TABLE_DATA_STORAGE = 
	"CREATE TABLE IF NOT EXISTS [data_storage] (\n" +
	"  [aa_id] INTEGER PRIMARY KEY AUTOINCREMENT, \n" +
	"  [value] TEXT, \n" +
	"  [storage_aa_id] INTEGER CONSTRAINT [data_to_storage] REFERENCES [storage]([aa_id]));\n";
	private static final String TABLE_STORAGE_AA_ID_IDX = "CREATE INDEX IF NOT EXISTS [storage_aa_id_idx] ON [data_storage] ([storage_aa_id]);";
	
	protected SQLiteDatabase db;

	public SessionStorage(Context context) {
		try {
			db = SQLiteDatabase.openOrCreateDatabase(getDBFile(STORAGE_FILE_NAME), null);
		}
		catch(SQLException ex) {
			SQLiteOpenHelper helper = new SQLiteOpenHelper(context, STORAGE_FILE_NAME, null, 1) {
				
				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {}
				
				@Override
				public void onCreate(SQLiteDatabase base) {
					// Here db is the outer field, so a database created through the helper is
					// stored before getWritableDatabase returns.
					db = base;
				}
			};
			
			db = helper.getWritableDatabase();
		}
		
		// The loop is left only once db is non-null, whether it was set by the branches above or
		// by onCreate.
		while(db == null) {
			try {
				Thread.sleep(1);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		
		createDataBase();
	}
	
	protected final void beginTransaction() {
		db.beginTransaction();
	}
	
	/**
	 * Marks the transaction successful before ending it, so every transaction opened through
	 * beginTransaction commits.
	 */
	protected final void endTransaction() {
		db.setTransactionSuccessful();
		db.endTransaction();
	}
	
	protected final void execute(String szSql, Object... params) {
		// Values are bound to the statement's ? parameters, never written into the SQL text.
		db.execSQL(szSql, params);
	}
	
	/**
	 * rawQuery takes only string arguments, so each param becomes text through String.valueOf; a
	 * null param becomes the string "null".
	 */
	protected final Cursor fetch(String szSql, Object... params) {
		String[] args = new String[params.length];
		for(int i = 0; i < params.length; i++) {
			args[i] = String.valueOf(params[i]);
		}
		return db.rawQuery(szSql, args);
	}
	
	protected final boolean isTableExists(String szTable) {
		boolean bRet = false;
		if(szTable != null && db != null && db.isOpen()) {			
			Cursor cursor = fetch("SELECT COUNT(*) FROM sqlite_master WHERE type = 'table' AND name = ?", szTable);
			if(cursor.moveToFirst()) {
				int nCount = cursor.getInt(0);
				cursor.close();
				bRet = nCount > 0;
			}
		}
		
		return bRet;
	}
	
	/**
	 * Every statement uses IF NOT EXISTS, so running them on each construction leaves an existing
	 * database unchanged.
	 */
	private final void createDataBase() {
		execute(TABLE_USERS);
		execute(TABLE_NAME_IDX);
		execute(TABLE_STORAGE);
		execute(TABLE_USER_AA_ID_IDX);
		execute(TABLE_DATA_STORAGE);
		execute(TABLE_STORAGE_AA_ID_IDX);
	}
	
	/**
	 * Builds the path external storage/fingermaze/Storage/dbName, creating the directory chain
	 * first.
	 */
	private final String getDBFile(String dbName) {
		final String STORAGE_DIR = "/fingermaze/Storage";
		
		File file = Environment.getExternalStorageDirectory();
		File dir = new File(file.getAbsolutePath() + STORAGE_DIR);
		dir.mkdirs();
		return dir.getAbsolutePath() + "/" + dbName;
	}
	
	public final void close() {
		db.close();
	}
}
