/*
 * Keeps a registry of loader and saver callbacks keyed by record id, and moves values between them
 * and the database for a named user. Saving asks each saver for a value and writes it through
 * DataStorage.addOrModify. Loading reads the user's records and hands each one to the loader
 * registered under its id. Each operation opens its own storage objects and closes them before
 * returning.
 */
package lennon.fingermaze.engine.session;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SessionManager {
	private Map<String, ISessionLoader> loaders = new HashMap<String, ISessionLoader>();
	private Map<String, ISessionSaver> savers = new HashMap<String, ISessionSaver>();
	private Context context = null;
	
	public SessionManager(Context ctx) {
		context = ctx;
	}
	
	/**
	 * Registering an id again replaces both its loader and its saver.
	 */
	public void registerRecord(String id, ISessionLoader loader, ISessionSaver saver) {
		loaders.put(id, loader);
		savers.put(id, saver);
	}
	
	/**
	 * Throws before touching the database when no loader is registered; if the user has no record
	 * with this id, the loader is not called.
	 */
	public void callLoader(String id, String szUserName) throws RecordNotRegisteredEception {
		ISessionLoader loader = loaders.get(id);
		if(loader == null) throw new RecordNotRegisteredEception(id);
		DataStorage data = null;
		try {
			data = new DataStorage(context, szUserName);
			// only the stored record with the requested id is loaded
			for(SessionRecord iter : data.getSessionRecors()) {
				if(iter.getId().equals(id)) {
					loader.load(iter.getValue(), iter.getType());
					break;
				}
			}
		
		} finally {
			// The finally block closes the connection even when the loader throws.
			if(data != null)data.close();
		}
	}
	
	public void callSaver(String id, String szUserName) throws RecordNotRegisteredEception {
		ISessionSaver saver = savers.get(id);
		if(saver == null) throw new RecordNotRegisteredEception(id);
		
		// A null value skips the write and leaves any stored value unchanged.
		ISessionSaver.Value value = saver.save();
		if(value != null) {
			DataStorage data = new DataStorage(context, szUserName);
			data.beginTransaction();
			data.addOrModify(new SessionRecord(id, value.getValue(), value.getType()));
			data.endTransaction();
			data.close();
		}
	}
	
	public void saveUser(String szUserName) {
		DataStorage data = new DataStorage(context, szUserName);
		
		// The user row must exist before records are written, because new storage rows take its
		// aa_id. The DataStorage is closed while UserStorage adds the user, then reopened.
		if(!data.isUserExist()) {
			data.close();
			
			UserStorage userData = new UserStorage(context);
			userData.beginTransaction();
			userData.addUser(szUserName);
			userData.endTransaction();
			userData.close();
			
			data = new DataStorage(context, szUserName);
		}
		
		// All savers write inside one transaction, which endTransaction commits.
		data.beginTransaction();
		
		for(Map.Entry<String, ISessionSaver> iter : savers.entrySet()) {
			ISessionSaver sessionSaver = iter.getValue();
			ISessionSaver.Value value = sessionSaver.save();
			if(value != null) {
				SessionRecord record = new SessionRecord(iter.getKey(), value.getValue(), value.getType());
				data.addOrModify(record);
			}
		}
		
		data.endTransaction();
		data.close();
	}
	
	public void deleteUser(String szUserName) {
		DataStorage data = new DataStorage(context, szUserName);
		// Records are deleted one by one before the user row, so no storage row is left pointing
		// at a removed user.
		for(SessionRecord iter : data.getSessionRecors()) {
			data.deleteRecord(iter);
		}
		data.close();
		
		UserStorage user = new UserStorage(context);
		user.deleteUser(szUserName);
		user.close();
	}
	
	public boolean isUserExist(String szUserName) {
		UserStorage users = new UserStorage(context);
		boolean bRet = users.isUserExist(szUserName);
		users.close();
		
		return bRet;
	}
	
	public void loadUser(String szUserName) {
		DataStorage data = new DataStorage(context, szUserName);
		
		for(SessionRecord iter : data.getSessionRecors()) {
			// Stored ids with no registered loader are skipped.
			ISessionLoader sessionLoader = loaders.get(iter.getId());			
			if(sessionLoader != null) {
				sessionLoader.load(iter.getValue(), iter.getType());
			}
		}
		
		data.close();
	}
}
