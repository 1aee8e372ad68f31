/*
 * Converts objects to and from Java serialization bytes. Writing and reading both close the
 * streams they are given, and any failure is rethrown as InfraException.
 */
package com.sydalia.shared.util.streams;

import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

public class EnhancedObjectStream {
    public static void writeObjectToStream(Object object, OutputStream out) throws PssInternalException {
        try {
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(out);
            objectOutputStream.writeObject(object);
            // Closing the object stream flushes its buffered data into out before out itself is
            // closed.
            objectOutputStream.close();
            out.close();
        } catch (Exception e) {
            throw new InfraException(e, "failed serializing " + object.getClass().getName());
        }
    }

    /**
     * Serializes into an in-memory buffer and returns a stream over it. The buffer's close does
     * nothing, so the bytes remain readable.
     */
    public static InputStream getObjectAsStream(Object object) throws PssInternalException {
        DynamicBufferOutputStream out = new DynamicBufferOutputStream();
        writeObjectToStream(object, out);
        return out.getResultInputStream();
    }

    public static Object getObjectFromStream(InputStream in) throws PssInternalException {
        try {
            ObjectInputStream objectInputStream = new ObjectInputStream(in);
            Object object = objectInputStream.readObject();
            // Closing the object stream also closes in.
            objectInputStream.close();

            return object;
        } catch (Exception e) {
            throw new InfraException(e, "failed getting object from stream");
        }
    }
}
