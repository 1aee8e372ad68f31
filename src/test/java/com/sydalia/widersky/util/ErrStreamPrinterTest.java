package com.sydalia.widersky.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import com.sydalia.shared.util.logger.wrapper.LogServices;

public class ErrStreamPrinterTest {

    /** Records finest(msg) and log(priority, id, args) calls; the other logger methods do nothing. */
    static class RecordingLogger implements InvocationHandler {
        final List<String> records = new ArrayList<String>();
        final LogServices proxy = (LogServices) Proxy.newProxyInstance(LogServices.class.getClassLoader(),
                new Class<?>[] { LogServices.class }, this);

        @Override
        public Object invoke(Object p, Method m, Object[] a) {
            if (m.getName().equals("finest") && a.length == 1) {
                records.add("FINEST " + a[0]);
            } else if (m.getName().equals("log") && a.length == 3 && a[2] instanceof Object[]) {
                records.add(a[0] + " " + a[1] + " " + ((Object[]) a[2])[0]);
            }
            return null;
        }
    }

    @Test
    public void errorLinesOfTheApiAreLoggedAsErrorsOtherLinesAtFinest() {
        final boolean[] closed = new boolean[1];
        ByteArrayInputStream err = new ByteArrayInputStream("starting\nERROR symapi failed\n\nerror lower case\n".getBytes()) {
            @Override
            public void close() throws IOException {
                closed[0] = true;
            }
        };
        RecordingLogger logger = new RecordingLogger();
        new ErrStreamPrinter(err, logger.proxy).run();

        assertEquals(4, logger.records.size());
        assertEquals("FINEST starting", logger.records.get(0));
        assertEquals("1 7900015 ERROR symapi failed", logger.records.get(1));
        assertEquals("FINEST ", logger.records.get(2));
        assertEquals("FINEST error lower case", logger.records.get(3));
        assertTrue("the process error stream is closed at its end", closed[0]);
    }

    @Test
    public void commandBuffersPrintErrorStreamOnADaemonThread() throws Exception {
        RecordingLogger logger = new RecordingLogger();
        CommandBuffers buffers = new CommandBuffers();
        buffers.setBufferedReaderStreamErr(new ByteArrayInputStream("ERROR x\n".getBytes()), logger.proxy);
        assertTrue(buffers.errorThread.isDaemon());
        buffers.errorThread.join(2000);
        assertEquals("1 7900015 ERROR x", logger.records.get(0));
    }
}
