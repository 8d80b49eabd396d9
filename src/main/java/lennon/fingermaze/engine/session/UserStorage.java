/*
 * Manages the users table over the shared database: adding names without duplicates, deleting by
 * name, listing all names and checking whether a name exists.
 */
package lennon.fingermaze.engine.session;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public class UserStorage extends SessionStorage {
	private static final String ADD_USER = "INSERT INTO users(name) VALUES(?)";
	private static final String DELETE_USER = "DELETE FROM users WHERE name = ?";
	private static final String IS_USER_EXIST = "SELECT COUNT(*) FROM users WHERE users.name = ?";
	private static final String GET_ALL_USERS = "SELECT name FROM users";
	
	public UserStorage(Context context) {
		super(context);
	}
	
	/**
	 * Checks first, so adding a name that already exists does nothing.
	 */
	public void addUser(String szName) {
		if(!isUserExist(szName))
			execute(ADD_USER, szName);
	}
	
	public void deleteUser(String szName) {
		execute(DELETE_USER, szName);
	}
	
	public List<String> getUsers() {
		List<String> holder = new ArrayList<String>();
		Cursor cursor = fetch(GET_ALL_USERS);
		
		while(cursor.moveToNext()) {
			holder.add(cursor.getString(0));
		}
		
		cursor.close();
		
		return holder;
	}
	
	/**
	 * COUNT(*) always yields exactly one row, so moveToFirst succeeds; the result is true for one
	 * or more matching names.
	 */
	public boolean isUserExist(String szName) {
		Cursor cursor = fetch(IS_USER_EXIST, szName);
		cursor.moveToFirst();
		int nCount = cursor.getInt(0);
		cursor.close();
		
		return nCount > 0;
	}
}
