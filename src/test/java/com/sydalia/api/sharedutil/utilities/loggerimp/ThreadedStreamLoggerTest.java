package com.sydalia.api.sharedutil.utilities.loggerimp;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import com.sydalia.api.sharedutil.utilities.Logger;
import com.sydalia.shared.util.logger.Level;

public class ThreadedStreamLoggerTest {

    @Test
    public void loggedMessagesNameTheirThread() throws Exception {
        Logger.init("test", new ThreadedStreamLogger(Level.FINE.intValue(), null));
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream old = System.err;
        System.setErr(new PrintStream(err, true));
        try {
            Thread t = new Thread(() -> Logger.info("9010600", new Object[] {"loaded"}), "loader-7");
            t.start();
            t.join();
        } finally {
            System.setErr(old);
        }
        assertTrue(err.toString(), err.toString().contains("ID=9010600, Thread=loader-7 ]"));
    }
}
