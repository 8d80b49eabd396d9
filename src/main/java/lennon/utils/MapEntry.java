/*
 * Mutable key-value pair that implements Map.Entry. The key is fixed at construction; only the
 * value can be replaced.
 */
package lennon.utils;

import java.util.Map;

/**
 * A key and value pair kept in lists.
 */
public class MapEntry<K, V> implements Map.Entry<K, V> {
	private final K key;
	private V value;
	
	public MapEntry(K key, V value) {
		this.key = key;
		this.value = value;
	}
	
	@Override
	public K getKey() { return key; }
	
	@Override
	public V getValue() { return value; }
	
	@Override
	public V setValue(V value) {
		// Following the Map.Entry contract, setValue returns the value it replaced.
		V old = this.value;
		this.value = value;
		return old;
	}
}
