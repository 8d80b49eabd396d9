/*
 * Callback that produces a value to store; a null result makes SessionManager skip writing that
 * record.
 */
package lennon.fingermaze.engine.session;

public interface ISessionSaver {
	class Value {
		private Object value;
		private RecordType type;
				
		public Value(Object value, RecordType type) {
			this.value = value;
			this.type = type;
		}
		
		public Object getValue() { return value; }
		public RecordType getType() { return type; }
	}
	
	Value save();
}
