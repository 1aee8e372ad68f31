/*
 * Reads an input stream to its end in 4096-byte blocks and returns every byte read as one array.
 */
package com.sydalia.javaperf.util.io;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public final class StreamUtils {
    private static final int BLOCK_SIZE=4096;

	public static byte[] readEntireStream(InputStream is) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        BufferedInputStream bis = new BufferedInputStream(is);
        byte[] bytes = new byte[BLOCK_SIZE];

        for (;;) {
            // Only -1 ends the loop, so a zero-byte read just loops again; the stream is left open
            // for the caller.
            int bytesRead = is.read(bytes);
            if (bytesRead == -1) {
                break;
            }
            baos.write(bytes, 0, bytesRead);
        }
        return baos.toByteArray();
    }
}
