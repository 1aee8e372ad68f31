package com.sydalia.javaperf.lib.io;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WindowOutputStreamTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theDumpPrintsExactlyTheLinesWrittenToANewWindowFile() throws Exception {
        File file = new File(tmp.getRoot(), "window.dat");
        StringBuilder lines = new StringBuilder();
        WindowOutputStream out = new WindowOutputStream(file, 1 << 20);
        for (int i = 1; i <= 12; i++) {
            String line = "line " + i + " of the window\n";
            out.write(line.getBytes(StandardCharsets.US_ASCII));
            lines.append(line);
        }
        out.close();

        PrintStream err = System.err;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setErr(new PrintStream(printed, true, "US-ASCII"));
        try {
            WindowOutputStream.main(new String[] { file.getPath() });
        } finally {
            System.setErr(err);
        }
        // the dump's first line gives tail and end of the data
        int length = lines.length();
        assertEquals(length + " " + length + "\n" + lines, printed.toString("US-ASCII"));
    }
}
