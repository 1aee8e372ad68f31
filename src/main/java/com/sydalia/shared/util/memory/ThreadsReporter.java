/*
 * Produces text reports of the JVM's threads, either locally or as a remote service whose reply
 * another process fetches. The "short print" walks the thread-group tree from the root and writes
 * one padded line per thread, indented by group depth. The "full print" lists each live thread
 * with its stack trace, taken from Thread.getAllStackTraces. serverClassFunction answers a request
 * by writing a time stamp and both prints inside an XML root with a CDATA section, and
 * getAgentThreads sends such a request and returns that root's text. run, dump(String) and
 * dumpToString write a time stamp and one or both prints to stdout, a file or a string.
 */
package com.sydalia.shared.util.memory;

import com.sydalia.shared.util.communication.ClientData;
import com.sydalia.shared.util.communication.ClientRequestor;
import com.sydalia.shared.util.communication.ServerClassDataInterface;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.jre.JreVersion;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.streams.EnhancedOutputStream;
import com.sydalia.shared.util.time.EnhancedTime;
import com.sydalia.shared.util.xml.XmlBuilder;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;

public class ThreadsReporter implements ServerClassInterface, Runnable
{
    public static final String SERVICE_ID = "in-list-threads";

    public void serverClassFunction(ServerClassDataInterface data)
    throws Exception
    {
        // drain the request input before writing the reply
        InputStream in = data.getInputStream();
        while (in.read() != -1)
            ;

        // The reply is written through a UTF-8 print stream over the service's output stream.
        doWork(new EnhancedOutputStream(data.getOutputStream())
               .getUtf8PrintStream());
    }

    public void run()
    {
        try
        {
            System.out.println(new EnhancedTime().getTimeForTextMessage(true));
            dump(System.out);
        }
        catch (Exception e)
        {
            PssInternalException.printMessageStackTrace(e);
        }
    }

    private void doWork(PrintStream out)
    {
        // Putting all the text in one CDATA section lets the caller parse the reply as XML and
        // read the report as the root's text, with no escaping of characters such as < in thread
        // names or stack frames.
        out.print("<root><![CDATA[");
        out.println(new EnhancedTime().getTimeForTextMessage(true));
        threadsPrint(out);
        // The full stack print is added only when JreVersion reports 1.5 or later; the short print
        // is written on any version.
        if (new JreVersion().is15OrHigher())
            dump(out);
        out.print("]]></root>");
    }

    /**
     * Writes a time stamp, the short print and the full print to the named file, replacing any
     * content it already had.
     */
    public void dump(String fileName) throws Exception
    {
        FileOutputStream out = new FileOutputStream(fileName);
        PrintStream print = new PrintStream(out);
        print.println(new EnhancedTime().getTimeForTextMessage(true));
        threadsPrint(print);
        dump(print);
        // The print stream is flushed before the file stream so buffered text passes through both
        // layers before they close.
        print.flush();
        out.flush();
        print.close();
        out.close();
    }

    /**
     * Returns only the full stack print, collected in an in-memory buffer, with no time stamp and
     * no short print.
     */
    public static String dumpToString() throws PssInternalException
    {
        DynamicBufferPrintStream print = new DynamicBufferPrintStream();
        dump(print.getPrint());
        return print.getResultString();
    }

    /**
     * Works only on 1.5 - printing stack of all the threads
     */
    public static void dump(PrintStream out)
    {
        out.println("===========");
        out.println("full print");
        out.println("===========");
        // The map is a single snapshot, so threads started afterwards are not listed; a thread
        // with a zero-length stack array gets its header line and no frames.
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        for (Thread thread : threads.keySet())
            stackPrint(out, thread, threads.get(thread));
    }

    /**
     * Sends a placeholder request to the thread reporter of another process, with no alias when
     * alias is null. It returns the reply root's text, which holds the time stamp and thread
     * prints that doWork wrote.
     */
    public static String getAgentThreads(String alias)
    throws PssInternalException
    {
        ClientRequestor requestor;
        if (alias == null)
            requestor = new ClientRequestor(SERVICE_ID);
        else
            requestor = new ClientRequestor(SERVICE_ID, alias);

        // The request body is a document with a single empty element; serverClassFunction reads it
        // to the end and ignores it.
        ClientData data = new ClientData(new Document(new Element("a")));

        data = requestor.sendAndReceive(data);
        
        String text = new XmlBuilder(
            data.getReturnedInputStream()).getRoot().getText();
        return text;
    }

    // stack print for 1.5
    private static void stackPrint(
        PrintStream out, Thread thread, StackTraceElement[] stacks)
    {
        // The thread header is printed at indentation 0, then one line per frame indented by three
        // spaces.
        printThreadData(thread, 0, out);

        for (StackTraceElement stack : stacks)
            out.println("   " + stack.toString());
    }

    public int threadsAmount()
    {
        return Thread.getAllStackTraces().size();
    }

    /**
     * Works on all JVMs - pure threads short print
     */
    private int threadsPrint(PrintStream out)
    {
        out.println("===========");
        out.println("short print");
        out.println("===========");

        // Get the root ThreadGroup by accessing the parent of our current
        // ThreadGroup and then continuing up the parent chain until the root is
        // found.
        //
        ThreadGroup tg, tgp;

        // The walk starts at the current group's parent and stops at the group whose parent is
        // null, so tg ends on the root and visit covers every group below it.
        for (tg = Thread.currentThread().getThreadGroup().getParent(); (tgp =
            tg.getParent()) != null; tg = tgp)
            ;

        int res = visit(tg, 0, out);

        return res;
    }

    /**
     * Short print to all JVMs
     */
    private int visit(ThreadGroup tg, int ilevel, PrintStream out)
    {
        int nt;

        // Get all the Threads that are direct subordinates of the current
        // ThreadGroup and print the descriptive information about them.
        //
        Thread[] tarray;
        nt = tg.activeCount();
        // activeCount is only an estimate, and threads may start before enumerate runs, so the
        // array is doubled for headroom; enumerate drops any threads that do not fit. Passing
        // false lists direct members only, and subgroups are reached by the recursion below.
        tarray = new Thread[2 * nt];
        nt = tg.enumerate(tarray, false);

        int total = nt;

        // With a null stream the walk still counts threads but prints nothing.
        if (out != null)
            for (int i = 0; i < nt; i++)
            {
                Thread at = tarray[i];
                printThreadData(at, ilevel, out);
            }

        // Get all the ThreadGroups that are direct subordinates of the current
        // ThreadGroup and visit each one of them.
        //
        ThreadGroup[] tgarray;
        // Subgroups get the same doubled headroom; each one is visited one indentation level
        // deeper and its thread count is added to total.
        nt = tg.activeGroupCount();
        tgarray = new ThreadGroup[2 * nt];
        nt = tg.enumerate(tgarray, false);

        for (int i = 0; i < nt; i++)
            total += visit(tgarray[i], ilevel + 1, out);

        return total;
    }

    /**
     * Print info
     */
    private static void printThreadData(Thread at, int ilevel, PrintStream out)
    {
        // Builds a fixed-width row: the thread's toString in 70 columns, "daemon" or "worker" in
        // 10, the class name in 70 and the hash code in 100.
        String type = "worker";
        if (at.isDaemon())
            type = "daemon";

        String data = strFormat(at.toString(), 70) +
            strFormat(type, 10) +
            strFormat(at.getClass().getName(), 70) +
            strFormat(at.hashCode(), 100);
        tabbedPrint(ilevel, data, out);
    }

    // tabbed print
    private static void tabbedPrint(int tabs, String data, PrintStream out)
    {
        for (int i = 0; i < tabs; ++i)
            out.print("\t");

        out.println(data);
    }

    private static String strFormat(int i, int len)
    {
        return strFormat(new Integer(i).toString(), len);
    }

    /**
     * Pads with trailing spaces or truncates to exactly len characters, and null becomes one space
     * before padding. Example: ("daemon", 10) gives "daemon" plus four spaces, and a 75-character
     * thread name at len 70 keeps its first 70 characters.
     */
    private static String strFormat(String data, int len)
    {
        if (data == null)
            data = " ";

        int l = data.length();

        if (l < len)
        {
            for (int i = 0; i < len - l; ++i)
                data += " ";
        }
        else
            if (data.length() > len)
                data = data.substring(0, len);

        return data;
    }
}
