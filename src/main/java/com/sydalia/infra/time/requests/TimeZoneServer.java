/*
 * Answers a time-zone request by writing the JVM's default time zone, taken from a fresh Calendar,
 * to the reply stream as a serialized Java object; the request XML is fetched but its value is not
 * used.
 */
package com.sydalia.infra.time.requests;

import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.TimeZone;

public class TimeZoneServer implements ServerClassInterface
{
    public static final String SERVICE_ID = "in-get-tz";

    @Override
    public void serverClassFunction(ServerClassDataInterface serverClassData) throws CommunicationException, IOException
    {
        serverClassData.getXml();
        doWork(serverClassData.getOutputStream());
    }

    private void doWork(OutputStream outStream) throws IOException
    {
        TimeZone tz = Calendar.getInstance().getTimeZone();

        // The client reads this with an ObjectInputStream; flush sends the bytes and leaves the
        // underlying stream open.
        ObjectOutputStream out = new ObjectOutputStream(outStream);
        out.writeObject(tz);
        out.flush();
    }
}
