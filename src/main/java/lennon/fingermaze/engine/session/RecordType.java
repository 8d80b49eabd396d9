/*
 * Session value kinds, each with the code stored in storage.type.
 */
package lennon.fingermaze.engine.session;

public enum RecordType {
	INTEGER("I"),
	STRING("S"),
	LIST_OF_STRING("LS"),
	LIST_OF_INTEGER("LI");
	
	private String type;
	
	private RecordType(String szType) {
		type = szType;
	}
	
	public String getType() { return type; }
}
