/*
 * Passes typed argument lists between activities through Intent extras and hands them to the
 * started activity through a method it names. createExtras writes "paramsCount", then for each
 * index i a key "iType" holding the ParameterType ordinal and a key "i" holding the value;
 * readExtras reverses this. launchActivity adds a "readMethod" name, and the started activity
 * calls readActivityParams, which looks that method up by reflection and calls it with the decoded
 * array. setActivityResult uses the same encoding for result intents.
 */
package lennon.fingermaze.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.lang.reflect.Method;

public class ActivityLauncher {
	private Activity context;
	

	
	/**
	 * Ordinals are what the extras store, so writer and reader must share this order; reordering
	 * the constants would decode values under the wrong type.
	 */
	protected static enum ParameterType {
		STRING,
		INT,
		LONG,
		DOUBLE,
		FLOAT,
		BOOLEAN
	};

	public ActivityLauncher(Activity context) {
		this.context = context;
	}

	/**
	 * Picks the type by the suffix of the runtime class name, so java.lang.Integer maps to INT; a
	 * null argument fails in getClass, and any other class throws ActivityLaunchException.
	 */
	private ParameterType getObjectType(Object obj){
		ParameterType type = ParameterType.STRING;
	
		if(obj.getClass().getName().endsWith("String")){
			type = ParameterType.STRING;
		} else if(obj.getClass().getName().endsWith("Integer")){
			type = ParameterType.INT;
		} else if(obj.getClass().getName().endsWith("Long")){
			type = ParameterType.LONG;
		} else if(obj.getClass().getName().endsWith("Double")){
			type = ParameterType.DOUBLE;
		} else if(obj.getClass().getName().endsWith("Float")){
			type = ParameterType.FLOAT;
		} else if(obj.getClass().getName().endsWith("Boolean")){
			type = ParameterType.BOOLEAN;
		} else {
			throw new ActivityLaunchException(String.format("'%s' is invalid object type", obj.getClass().getName()));
		}
		return type;
	}
	
	public static Object[] readExtras(Bundle b) {
		// A bundle without "paramsCount" yields 0 and therefore an empty array.
		Object[] params = new Object[b.getInt("paramsCount")];
		for(int i = 0; i < params.length; i++) {
			//read type of object
			String id = String.valueOf(i);
			
			ParameterType type = ParameterType.values()[b.getInt(id+"Type")];
			
			switch(type){
			case STRING:
				params[i] = b.getString(id);
				break;
			case INT:
				params[i] = b.getInt(id);
				break;
			case LONG:
				params[i] = b.getLong(id);
				break;
			case DOUBLE:
				params[i] = b.getDouble(id);
				break;
			case FLOAT:
				params[i] = b.getFloat(id);
				break;
			case BOOLEAN:
				params[i] = b.getBoolean(id);
				break;
			}
		}
		return params;
	}
	

	

	/**
	 * Does nothing unless the launching intent carried "readMethod". The method is looked up on
	 * the context's class as public and taking Object[], then invoked on reciever, so reciever
	 * must be an instance of that class.
	 */
	public void readActivityParams(Object reciever) {
		Intent info = context.getIntent();
		Bundle b = info.getExtras();

		String szMethod = b.getString("readMethod");
	
		if(szMethod != null) {
		
			Method method;
			try {
				method = context.getClass().getMethod(szMethod, Object[].class);
			} catch (Exception e) {
				throw new ActivityLaunchException("Can't find method to execute reading");
			}
			
			Object[] params  = readExtras(b);
			
			try {
				// The array is wrapped so the decoded parameters arrive as the single Object[]
				// argument instead of being spread as varargs.
				method.invoke(reciever, new Object[]{params});
			} catch (Exception e) {
				throw new ActivityLaunchException("Can't execute read function");
			}

		}
	}
	
	public void launchActivity(Class<?> cl, String readMethod, Object... args) throws ActivityLaunchException {
		// The request code of -1 is only carried along; a plain start ignores it.
		launchActivity(cl, false, -1, readMethod, args);
	}
	
	public void launchActivityForResult(Class<?> cl, int requestCode, String readMethod,  Object... args) throws ActivityLaunchException{
		launchActivity(cl, true, requestCode, readMethod, args);
	}
	
	/**
	 * Encodes the result values the same way as launch arguments but without a read method; the
	 * receiving side decodes them with readExtras.
	 */
	public void setActivityResult(int result, Object... args) {
		Intent intent = new Intent();
		intent.putExtras(createExtras(args));
		context.setResult(result, intent);
	}
	
	private Bundle createExtras(Object... args) {
		Bundle bun = new Bundle();
		
		//write number of parameters
		bun.putInt("paramsCount", args.length);
		
		// Example: args ("bob", 5) give paramsCount 2, "0Type" 0 with "0" = "bob", and "1Type" 1
		// with "1" = 5.
		for(int i = 0; i < args.length; i++) {
			Object obj = args[i];
		
			String id = String.valueOf(i);
			ParameterType type = getObjectType(obj);
			
			bun.putInt(id+"Type", type.ordinal());
			switch(type){
			case STRING:
				bun.putString(id, (String)obj);
				break;
			case INT:
				bun.putInt(id, (Integer)obj);
				break;
			case LONG:
				bun.putLong(id, (Long)obj);
				break;
			case DOUBLE:
				bun.putDouble(id, (Double)obj);
				break;
			case FLOAT:
				bun.putFloat(id, (Float)obj);
				break;
			case BOOLEAN:
				bun.putBoolean(id, (Boolean)obj);
				break;
			}
			
		}
	
		return bun;
	}
	
	private void launchActivity(Class<?> cl, boolean bForResult, int requestCode, String readMethod, Object...args) {

		Bundle bun = createExtras(args);
		
		// Without a read method, the started activity's readActivityParams finds no name and skips
		// decoding.
		if(readMethod != null)
			bun.putString("readMethod", readMethod);
		
		Intent myIntent = new Intent();

		myIntent.setClass(context, cl);
		myIntent.putExtras(bun);

		if(bForResult) {
			context.startActivityForResult( myIntent, requestCode);
		} else {
			context.startActivity(myIntent);
		
		}
	}
}
