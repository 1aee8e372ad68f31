/*
 * A hash map that writes out only the entries that can actually be serialized. writeExternal
 * trial-writes each value and key to a stream that discards its bytes, and copies the entries that
 * succeed into a plain HashMap. It then writes that map as one object. readExternal reads such a
 * map back and adds its entries to this one.
 */
package com.sydalia.shared.util.collection;

import com.sydalia.shared.util.streams.NullOutputStream;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;

/** an hashmap that only the serializable elements are serialized */
public class SafeSerializedHashMap<MyKey,MyValue> extends HashMap<MyKey,MyValue> implements Externalizable { 

	/** serialize */
	@Override
	public void writeExternal(ObjectOutput out) throws IOException { 
		NullOutputStream				nullStream = new NullOutputStream(); 
		ObjectOutput					objectBuffer = new ObjectOutputStream(nullStream); 
		HashMap<MyKey,MyValue>	keysToSerialize = new HashMap<MyKey,MyValue>(); 
		MyKey								key; 
		MyValue							object; 

		Iterator<MyKey> iter = keySet().iterator(); 

		while(iter.hasNext()) { 
			key = iter.next(); 
			object = get(key); 

			try { 
				// An entry whose value or key fails to write is logged and left out rather than
				// aborting the whole write.
				objectBuffer.writeObject(object); 
				objectBuffer.writeObject(key); 

				//*-- ok. keep this key-object 
				keysToSerialize.put(key,object); 
			} catch(Exception e) { 
				CollectionLogger.getLogger().config("1002040", "serialize failed",null, e); 
				} 
		}

		objectBuffer.close(); 
		out.writeObject(keysToSerialize); 
	} 


	/** deserialize */ 
	@Override
	@SuppressWarnings("unchecked") 
	public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException { 
		HashMap<MyKey,MyValue>	map  = (HashMap<MyKey,MyValue>)in.readObject(); 

		putAll(map); 
	}

}
