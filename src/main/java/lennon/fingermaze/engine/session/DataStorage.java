/*
 * Stores and reads one user's session records, each a typed value under a string id, across the
 * storage and data_storage tables. A record's header row in storage holds its id, type code and
 * owning user. Its value goes into data_storage as text: one row for a scalar, and one row per
 * element for a list. addOrModify tries an insert and falls back to an update when the id already
 * exists for this user, and getSessionRecors rebuilds records by grouping joined rows by id. Every
 * query selects the user by the name given at construction.
 */
package lennon.fingermaze.engine.session;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class DataStorage extends SessionStorage {
	private static final String ADD_DATA_RECORD = "INSERT INTO data_storage(value, storage_aa_id) VALUES(?, ?);";	
	private static final String MODIFY_DATA_RECORD = "UPDATE data_storage SET value = ? WHERE storage_aa_id = ?;";
	private static final String ADD_RECORD = "INSERT INTO storage(type, id, user_aa_id) VALUES(?, ?, ?);";
	private static final String MODIFY_RECORD = "UPDATE storage SET type = ? WHERE id=? AND user_aa_id = (SELECT aa_id FROM users WHERE name = ?);";
	private static final String GET_ALL_RECORDS = "SELECT storage.type, storage.id, data_storage.value FROM data_storage " +
			                                    "JOIN storage ON storage.aa_id = data_storage.storage_aa_id "+
			                                    "JOIN users ON users.aa_id = storage.user_aa_id "+
			                                    "WHERE users.name = ?";
	private static final String DELETE_RECORD = "DELETE FROM storage WHERE id = ? AND user_aa_id = (SELECT aa_id FROM users WHERE name = ?);";
	private static final String IS_VALUE_EXIST = "SELECT COUNT(*) FROM storage JOIN users ON users.aa_id = storage.user_aa_id WHERE users.name = ? AND storage.id = ?;";
	private static final String GET_USER_ID = "SELECT aa_id FROM users WHERE name = ?;";
	private static final String IS_USER_EXIST = "SELECT COUNT(*) FROM users WHERE name = ?;";
	
	
	private String userName;
	
	public DataStorage(Context context, String szUserName) {
		super(context);
		this.userName = szUserName;
	}
	
	/**
	 * addRecord returns false only when the id already exists for this user, so exactly one of
	 * insert or modify runs.
	 */
	public void addOrModify(SessionRecord record) {
		if(!addRecord(record)) {
			modifyRecord(record);
		}
	}
	
	public boolean addRecord(SessionRecord record) {
		boolean bRet = true;
		if(!isValueExist(record.getId())) {
			execute(ADD_RECORD, record.getType().getType(), record.getId(), getUserId());
			// Reads the largest storage key as the header just inserted, which the data rows
			// written next then reference.
			Cursor cursor = fetch("SELECT MAX(aa_id) FROM storage");
			cursor.moveToFirst();
			int nLastRecordId = cursor.getInt(0);
			cursor.close();
			
			insertDataRecord(record, nLastRecordId);
		} else {
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Integers are stored as decimal text. List types write one row per element in list order, so
	 * an empty list writes none and the joins in GET_ALL_RECORDS then return nothing for that
	 * record.
	 */
	private void insertDataRecord(SessionRecord record, int lastRecordId) {
		if(record.getType() == RecordType.INTEGER) {
			String szValue = ((Integer)record.getValue()).toString();
			execute(ADD_DATA_RECORD, szValue, lastRecordId);
		} else if(record.getType() == RecordType.STRING) {
			execute(ADD_DATA_RECORD, (String)record.getValue(), lastRecordId);
		} else if(record.getType() == RecordType.LIST_OF_INTEGER) {
			List<Integer> list = (List<Integer>)record.getValue();
			for(Integer iter : list) {
				execute(ADD_DATA_RECORD, iter.toString(), lastRecordId);
			}
		} else if(record.getType() == RecordType.LIST_OF_STRING) {
			List<String> list = (List<String>)record.getValue();
			for(String iter : list) {
				execute(ADD_DATA_RECORD, iter, lastRecordId);
			}
		}
	}
	
	/**
	 * Scalars are updated in place. Lists are replaced by deleting all their data rows and
	 * inserting again, since the element count can change.
	 */
	private void modifyDataRecord(SessionRecord record, int recordId) {
		if(record.getType() == RecordType.INTEGER) {
			String szValue = ((Integer)record.getValue()).toString();
			execute(MODIFY_DATA_RECORD, szValue, recordId);
		} else if(record.getType() == RecordType.STRING) {
			execute(MODIFY_DATA_RECORD, (String)record.getValue(), recordId);
		} else {
			execute("DELETE FROM data_storage WHERE storage_aa_id = ?", recordId);
			insertDataRecord(record, recordId);
		}
	}
	
	public boolean modifyRecord(SessionRecord record) {
		boolean bRet = true;
		if(isValueExist(record.getId())) {
		
			execute(MODIFY_RECORD, record.getType().getType(), record.getId(), userName);
			
			// Finds the header key by type, id and user after the update above, so the new type
			// code must already be written for this lookup to match.
			Cursor cursor = fetch("SELECT aa_id FROM storage WHERE type = ? AND id=? AND user_aa_id = ( SELECT aa_id FROM users WHERE name = ?)", 
					               record.getType().getType(), record.getId(), userName);
			cursor.moveToFirst();
			int recordId = cursor.getInt(0);
			cursor.close();
		
			modifyDataRecord(record, recordId);
		} else {
			bRet = false;
		}
		
		return bRet;
	}
	
	/**
	 * Data rows go first because their delete finds the header through a subquery on storage;
	 * deleting the header first would leave them unmatched.
	 */
	public void deleteRecord(SessionRecord record) {
		execute("DELETE FROM data_storage WHERE storage_aa_id = (SELECT aa_id FROM storage WHERE id = ? AND user_aa_id = (SELECT aa_id FROM users WHERE name = ?))", record.getId(), userName);
		execute(DELETE_RECORD, record.getId(), userName);
	}
	
	public boolean isUserExist() {
		Cursor cursor = fetch(IS_USER_EXIST, userName);
		cursor.moveToFirst();
		int nCount = cursor.getInt(0);
		cursor.close();
		
		return nCount > 0;
	}
		
	/**
	 * Each joined row is matched by id against the records already built, using a linear scan. The
	 * first row for an id creates the record, and later rows append to its list. Example: rows
	 * (LI, scores, 3) and (LI, scores, 7) give one record scores = [3, 7]. Extra rows for a scalar
	 * id are ignored by addToRecordList.
	 */
	public List<SessionRecord> getSessionRecors() {
		List<SessionRecord> holder = new ArrayList<SessionRecord>();
		Cursor cursor = fetch(GET_ALL_RECORDS, userName);
		
		while(cursor.moveToNext()) {
			SessionRecord record = null;
			for(SessionRecord iter : holder) {
				if(iter.getId().equals(cursor.getString(1))) {
					record = iter; 
					break;
				}
			}
			
			if(record != null) {
				addToRecordList(record, cursor);
			} else {
				record = getCursorRecord(cursor);
				holder.add(record);
			}
		}
		
		cursor.close();
		
		return holder;
	}
	
	private void addToRecordList(SessionRecord record, Cursor cursor) {
		if(record.getType() == RecordType.LIST_OF_INTEGER) {
			List<Integer> list = (List<Integer>)record.getValue();
			// Values come back as text, so integer elements are parsed again; a non-numeric value
			// throws NumberFormatException.
			list.add(new Integer(cursor.getString(2)));
		} else if(record.getType() == RecordType.LIST_OF_STRING) {
			List<String> list = (List<String>)record.getValue();
			list.add(cursor.getString(2));
		}
	}
	
	/**
	 * Maps the stored type code to a RecordType; an unrecognized code returns null.
	 */
	private SessionRecord getCursorRecord(Cursor cursor) {
		SessionRecord result = null;
		
		String szType = cursor.getString(0);
		if(szType.equals("I")) {
			result = new SessionRecord(cursor.getString(1), new Integer(cursor.getString(2)), RecordType.INTEGER);
		} else if(szType.equals("S")) {
			result = new SessionRecord(cursor.getString(1), cursor.getString(2), RecordType.STRING);
		} else if(szType.equals("LS")) {
			List<String> list = new ArrayList<String>();
			list.add(cursor.getString(2));
			result = new SessionRecord(cursor.getString(1), list, RecordType.LIST_OF_STRING);
		} else if(szType.equals("LI")) {
			List<Integer> list = new ArrayList<Integer>();
			list.add(new Integer(cursor.getString(2)));
			result = new SessionRecord(cursor.getString(1), list, RecordType.LIST_OF_INTEGER);
		}
		
		return result;
	}
	
	/**
	 * True when this user already has a storage row with the id, whatever its type.
	 */
	private boolean isValueExist(String id) {
		Cursor cursor = fetch(IS_VALUE_EXIST, userName, id);
		cursor.moveToFirst();
		int nCount = cursor.getInt(0);
		cursor.close();
		return nCount > 0;
	}
	
	/**
	 * Supplies the foreign key for new storage rows, so the user row must exist beforehand.
	 */
	private int getUserId() {
		Cursor cursor = fetch(GET_USER_ID, userName);
		cursor.moveToFirst();
		int id = cursor.getInt(0);
		cursor.close();
		
		return id;
	}
}
