package com.sydalia.api.dataloader.infra.transaction;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Writes and reads the contents of lists and maps element by element as unshared objects, so each
 * element (typically a record) is saved as its own copy in the persistence stream rather than as
 * a back-reference to an object written earlier on the same stream.<br>
 * The collection itself is not written: the reader creates it and passes it to be filled.
 * The stream holds the element count followed by the elements (for a map, key then value).
 */
public class UnsharedObjectsSerializor {

	private UnsharedObjectsSerializor() {}

	/**
	 * Writes the size of the list and then each element, in list order.
	 * @param list the list to save
	 * @param out the stream to write to
	 * @throws IOException when writing to the stream fails
	 */
	public static void writeList(List<?> list, ObjectOutputStream out) throws IOException {
		out.writeInt(list.size());
		Iterator<?> iter = list.iterator();
		while (iter.hasNext()) {
			out.writeUnshared(iter.next());
		}
	}

	/**
	 * Reads elements written by writeList and appends them, in their saved order, to the given list.
	 * @param list the list to fill
	 * @param in the stream to read from
	 * @throws IOException when reading from the stream fails
	 * @throws ClassNotFoundException when an element's class is not found
	 */
	@SuppressWarnings("unchecked")
	public static <T> void readList(List<T> list, ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		for (int i = 0; i < size; i++) {
			list.add((T)in.readUnshared());
		}
	}

	/**
	 * Writes the size of the map and then each entry as key followed by value.
	 * @param map the map to save
	 * @param out the stream to write to
	 * @throws IOException when writing to the stream fails
	 */
	public static void writeMap(Map<?, ?> map, ObjectOutputStream out) throws IOException {
		out.writeInt(map.size());
		Iterator<? extends Map.Entry<?, ?>> iter = map.entrySet().iterator();
		Map.Entry<?, ?> entry;
		while (iter.hasNext()) {
			entry = iter.next();
			out.writeUnshared(entry.getKey());
			out.writeUnshared(entry.getValue());
		}
	}

	/**
	 * Reads the entries written by writeMap and puts them into the given map.
	 * @param map the map to fill
	 * @param in the stream to read from
	 * @throws IOException when reading from the stream fails
	 * @throws ClassNotFoundException when a key or value class is not found
	 */
	@SuppressWarnings("unchecked")
	public static <K, V> void readMap(Map<K, V> map, ObjectInputStream in) throws IOException, ClassNotFoundException {
		int size = in.readInt();
		K key;
		for (int i = 0; i < size; i++) {
			key = (K)in.readUnshared();
			map.put(key, (V)in.readUnshared());
		}
	}
}
