package com.sydalia.javaperf.lib.io;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowInputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void aWrappedWindowIsReadOnceFromTailOnward() throws Exception {
        File file = new File(tmp.getRoot(), "window.dat");
        WindowOutputStream out = new WindowOutputStream(file, 4);
        for (char c = 'a'; c <= 'h'; c++) {
            out.write(c);   // wraps after "e": the file holds "fghde", tail 3, end 5
        }
        out.close();

        WindowInputStream in = new WindowInputStream(file);
        byte[] buffer = new byte[100];
        int n = in.read(buffer);
        in.close();
        assertEquals("defgh", new String(buffer, 0, n, "US-ASCII"));
    }
}
