package lennon.fingermaze.engine.session;

/**
 * One stored value of a profile: its id, the value and how it is stored. The value is kept as
 * given, so a list can still be appended to.
 */
public class SessionRecord {
	private String id;
	private Object value;
	private RecordType type;
	
	public SessionRecord(String id, Object value, RecordType type) {
		this.id = id;
		this.value = value;
		this.type = type;
	}
	
	public String getId() { return id; }
	
	public Object getValue() { return value; }
	
	public RecordType getType() { return type; }
}
