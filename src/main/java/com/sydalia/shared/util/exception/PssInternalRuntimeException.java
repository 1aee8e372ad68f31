package com.sydalia.shared.util.exception;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.shared.util.requests.progress.user.notify.NotifyRequestIcon;
import com.sydalia.shared.util.streams.DynamicBufferPrintStream;
import com.sydalia.shared.util.ui.UiMessage;

import java.io.BufferedReader;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringReader;
import java.util.HashMap;

public class PssInternalRuntimeException extends RuntimeException
{

  /** for internal usage. */
  private Throwable m_cause = null;

  /** message required to present in GUI. */
  private UiMessage m_uiMessage;

  /**
   * close the gui. default false
   */
  protected boolean m_closeGui = false;

  /**
   * whether to log the error. default true
   */
  protected boolean m_doLog = true;

  /**
   * whether log data was set.
   */
  private boolean m_logDataExists = false;

  /**
   * resource number.
   */
  private String m_logResource = "-1";

  /**
   * array of strings to substitute the resource values.
   */
  private Object[] m_logResourceParms = null;

  /**
   * array of additional parameters that must be logged.
   */
  private Object[] m_logAdditionalParameters = null;

  /**
   * general data structure. intended to hold data within the class lifetime and according to needs.
   */
  private HashMap<String, Object> m_internalData = new HashMap<String, Object>();

  private NotifyRequestIcon m_icon = NotifyRequestIcon.WARNING;

  // ----------------------------------------- constructors -------------------------------------------------
  /**
   * creates a default instance, with no message or root cause.
   */
  public PssInternalRuntimeException()
  {
    this(-1, null, null);
  }

  /**
   * creates a message, as a root cause.
   * 
   * @param message
   *          text that is output on the stack trace, and can be fetched using getMessage().
   */
  public PssInternalRuntimeException(String message)
  {
    this(-1, message, null);
  }

  /**
   * creates an exception, with a message and a root cause exception given.
   * 
   * @param message
   *          text that is output on the stack trace, and can be fetched using getMessage().
   * @param exception
   *          a root cause exception for this one.
   */
  public PssInternalRuntimeException(String message, Throwable exception)
  {
    this(-1, message, exception);
  }

  public PssInternalRuntimeException(Throwable exception, String message)
  {
    this(-1, message, exception);
  }

  /**
   * creates an exception with a message number, as a root cause.
   * 
   * @param errNumber
   *          error number.
   */
  public PssInternalRuntimeException(int errNumber)
  {
    this(errNumber, null, null);
  }

  /**
   * creates an exception with a message number and a root cause. if root cause is recognized as
   * PssInternalRuntimeException or PssInternalException holding data, that data will be copied to this exception. the
   * copied data in this case is: * flag for close gui * flag for logging errors * message * log resource data * log
   * resource number * log resource parameters
   * 
   * @param errNumber
   *          error number.
   * @param exception
   *          a root cause exception for this one.
   */
  public PssInternalRuntimeException(int errNumber, Throwable exception)
  {
    this(errNumber, null, exception);
  }

  /**
   * creates an exception with a message number and a message text, as a root cause.
   * 
   * @param errNumber
   *          error number.
   * @param msg
   *          text that is output on the stack trace, and can be fetched using getMessage().
   */
  public PssInternalRuntimeException(int errNumber, String msg)
  {
    this(errNumber, msg, null);
  }

  /**
   * creates an exception with root cause. the data held by the root cause will be copied to this exception. the copied
   * data in this case is: * flag for close gui * flag for logging errors * message * log resource data * log resource
   * number * log resource parameters
   * 
   * @param rootCause
   *          data will be copied from this exception.
   */
  public PssInternalRuntimeException(PssInternalRuntimeException rootCause)
  {
    this(-1, null, rootCause);
  }

  /**
   * creates the exception. if exception is recognized as PssInternalRuntimeException or PssInternalException holding
   * data, that data will be copied to this exception, including its message data. the copied data in this case is: *
   * flag for close gui * flag for logging errors * message * log resource data * log resource number * log resource
   * parameters
   * 
   * @param errorNumber
   *          number of resource that holds text for exception.
   * @param msg
   *          text that is output on the stack trace, and can be fetched using getMessage().
   * @param exception
   *          root cause for this exception. the cause may have additional needed data, that will be copied.
   */
  public PssInternalRuntimeException(int errorNumber, String msg, Throwable exception)
  {
    // Passes only msg to the superclass; the cause is kept in m_cause and returned by the
    // overridden getCause(), so Throwable's own cause is never set here.
    super(msg);

    m_cause = exception;
    m_uiMessage = new UiMessage(errorNumber, msg);

    // Runs after m_uiMessage is built from errorNumber and msg, so a recognized cause overwrites
    // that message and every flag set above; errorNumber and msg then survive only in
    // getMessage().
    checkCopyData(exception);
  }

  /**
   * creates the exception from the given message. the message's default text is used as the exception message.
   * 
   * @param message
   *          UiMessage object that holds message parameters.
   */
  public PssInternalRuntimeException(UiMessage message)
  {
    // Unlike the other constructors, no cause is set and nothing is copied; m_cause stays null, so
    // printStackTrace prints the "complicated error" header.
    super(message.getDefaultText());
    this.m_uiMessage = message;
  }

  /**
   * sets whether to log in the log repository or not. default is true (perform log).
   * 
   * @param perform
   *          flag
   */
  public void setPerformLog(boolean perform)
  {
    m_doLog = perform;
  }

  /**
   * sets a parameter that will be substituted into the error message displayed in GUI.
   * 
   * @param name
   *          parameter's substitution name.
   * @param value
   *          substitution value.
   */
  public void setParameter(String name, String value)
  {
    // Fails with NullPointerException if m_uiMessage is null, which happens when the UiMessage
    // constructor was given null after getDefaultText succeeded, or when copying set a null
    // message.
    m_uiMessage.setParameterSafe(name, value);
  }

  /**
   * returns data structure holding message properties.
   * 
   * @return parameters and template
   */
  public UiMessage getUiMessage()
  {
    return m_uiMessage;
  }

  private void checkCopyData(Throwable e)
  {
    // A null cause matches neither instanceof test, so nothing is copied and the defaults stay.
    if (e instanceof PssInternalRuntimeException)
    {
      PssInternalRuntimeException pe = (PssInternalRuntimeException) e;
      copyData(pe);
    }
    if (e instanceof PssInternalException)
    {
      PssInternalException pe = (PssInternalException) e;
      copyData(pe);
    }
  }

  /**
   * Log parameter arrays and the internal map are shared with the other exception, not copied;
   * only the UiMessage is deep-cloned. A change made through either exception shows in both.
   */
  private void copyData(PssInternalException other)
  {
    m_closeGui = other.getCloseGui();
    m_doLog = other.logError();
    m_logDataExists = other.logDataExists();
    m_logResource = other.getLogResource();
    // May be null when no parameters were set on the source exception.
    m_logResourceParms = other.getLogResourceParms();
    m_logAdditionalParameters = other.getLogAdditionalParameters();
    m_internalData = other.getInternalAll();

    try
    {
      // If cloning throws, the original UiMessage is shared instead, so later setParameter calls
      // would also change the cause's message.
      m_uiMessage = other.getUiMessage().deepClone();
    }
    catch (Exception exception)
    {
      m_uiMessage = other.getUiMessage(); // clone data structure failed.
    }
  }

  /**
   * copies an existing exception, and inherits all params required behaviours. the copied data in this case is: * flag
   * for close gui * flag for logging errors * message number * message text * log resource data * log resource number *
   * log resource parameters
   * 
   * @param other
   *          object to be copied.
   */
  private void copyData(PssInternalRuntimeException other)
  {
    m_closeGui = other.getCloseGui();
    // Sets the cause to the wrapped exception itself; the constructor already did the same, so
    // this is repeated rather than new.
    this.m_cause = other;
    m_doLog = other.m_doLog;
    // Shares the same UiMessage object, so setParameter or setErrorNumber on the wrapper also
    // changes the wrapped exception.
    m_uiMessage = other.m_uiMessage;
    m_logDataExists = other.m_logDataExists;
    m_logResource = other.m_logResource;
    m_logResourceParms = other.m_logResourceParms;
    // Shares the map: setInternalData on either exception is seen by both.
    m_internalData = other.m_internalData;
    m_logAdditionalParameters = other.m_logAdditionalParameters;
  }

  /**
   * sets whether to close gui upon the exception occurrence. default: false.
   * 
   * @param close
   *          flag.
   */
  public void setCloseGui(boolean close)
  {
    m_closeGui = close;
  }

  /**
   * returns whether to close gui upon the exception occurrence. default: false.
   * 
   * @return flag.
   */
  public boolean getCloseGui()
  {
    return m_closeGui;
  }

  /**
   * sets an error number that will be automatically displayed in GUI.
   * 
   * @param number
   *          error number.
   */
  public void setErrorNumber(int number)
  {
    m_uiMessage.setCode(number);
  }

  /**
   * returns current error number that is about to be displayed in GUI.
   * 
   * @return error number that is about to be displayed in GUI.
   */
  public int getErrorNumber()
  {
    return m_uiMessage.getCode();
  }

  /**
   * returns the exception that was the root cause (= reason) for this exception to be thrown.
   * 
   * @return root cause Throwable.
   */
  @Override
  public Throwable getCause()
  {
    return m_cause;
  }

  /**
   * returns whether to create a log or not. default is true.
   * 
   * @return flag
   */
  public boolean logError()
  {
    return m_doLog;
  }

  /**
   * outputs the error to print stream, as a regular stack trace of an exception, except begins with prompt for
   * complicated error.
   */
  @Override
  public void printStackTrace()
  {
    printStackTrace(System.err);
  }

  /**
   * outputs the error to print stream, as a regular stack trace of an exception, except begins with prompt for
   * complicated error.
   */
  @Override
  public void printStackTrace(PrintStream stream)
  {
    // Locks the stream so the cause's trace and this trace are not interleaved with other threads
    // writing to the same stream.
    synchronized(stream)
    {
      if (m_cause == null)
      {
        stream.println("Begin of complicated error:");
      }
      else
      {
        // The cause is printed first and this exception last, the reverse of the usual Throwable
        // order, and Throwable's own "Caused by" section does not repeat it.
        m_cause.printStackTrace(stream);
      }
      super.printStackTrace(stream);
    }
  }

  /**
   * outputs messages only, in a nested hierarchy, using custom message space:
   * "caused by: message number1:PE1-1" "; caused by: message number2:PE2-2" "; caused by: message number3:PE3-3" "; :
   * : : ; root cause: message o:e..." stack trace output.
   * 
   * custom messages must be unique to message stack trace, or irrelevant in order to be readable.
   */
  public void printMessageStackTrace()
  {
    printMessageStackTrace(System.err);
  }

  public void printMessageStackTrace(PrintStream print)
  {
    // The writer wraps the stream and is flushed but never closed, so the caller's stream stays
    // open.
    PrintWriter writer = new PrintWriter(print);

    printMessageStackTrace(writer);
  }

  public void printMessageStackTrace(PrintWriter writer)
  {
    synchronized(writer)
    {
      // Each level prints "caused by: <message>" and recurses; only the deepest level prints a
      // full stack trace, prefixed by "root cause: ". Example: A wrapping B wrapping an
      // IOException prints "caused by: A-msg", "caused by: B-msg", then "root cause: " and the
      // IOException trace.
      final String ROOT = "root cause: ";
  
      if (m_cause == null)
      {
        writer.print(ROOT);
        super.printStackTrace(writer);
        writer.flush();
        return;
      }
  
      // not-root:
      writer.println("caused by: " + getMessage());
      if (m_cause instanceof PssInternalRuntimeException)
      {
        // uses its own hierarchy print:
        PssInternalRuntimeException th1 = (PssInternalRuntimeException) m_cause;
        // Recursing on the same writer takes the same lock again, which Java allows because
        // monitors are re-entrant.
        th1.printMessageStackTrace(writer);
      }
      else
      {
        // uses Throwable print:
        writer.print(ROOT);
        m_cause.printStackTrace(writer);
      }
      writer.flush();
    }
  }

  /**
   * static method, strips the "at" parts of a stack trace text, leaving only the message lines.
   * 
   * @param messageMixedText
   *          mixed text as input - appears as stack trace including "at" parts.
   * @return string that has only messages.
   */
  public static String toMsgString(String messageMixedText)
  {
    StringBuffer strTmp = new StringBuffer();
    try
    {
      if (messageMixedText != null)
      {
        BufferedReader reader = new BufferedReader(new StringReader(messageMixedText));
        String line = null;
        String str = null;
        while ((line = reader.readLine()) != null)
        {
          // Treats a line as a frame when "at " starts within its first three characters, so tab-
          // or space-indented "at" frames are cut. A message line that has "at " near its start is
          // cut the same way, and a message that starts with "at " is dropped.
          int atPosition = line.indexOf("at ");
          if (atPosition >= 0 && atPosition <= 2)
          {
            // Keeps only the text before "at"; for frame lines this is whitespace, which the next
            // check drops.
            str = line.substring(0, atPosition);
            // get rid of " at "
            if (!str.trim().equals(""))
            {
              strTmp.append(str + "\n");
            }
          }
          else
          {
            strTmp.append(line + "\n");
          }
        }
      }
    }
    catch (Exception exception)
    {
      // StringReader-based reading is not expected to throw; any failure is printed, and the lines
      // gathered so far are still returned.
      exception.printStackTrace();
    }

    // Null input gives an empty string; every kept line ends with "\n", including the last one.
    return strTmp.toString();
  }

  /**
   * sets resource code that will be added to the log as the message, and marks log data as existing.
   * 
   * @param logResourceNumber
   *          <code>resource</code> number.
   * @param resourceParms
   *          optional array of parameters, to be substituted within the resource.
   */
  public void setLogData(String logResourceNumber, Object[] resourceParms)
  {
    m_logDataExists = true;
    m_logResource = logResourceNumber;
    m_logResourceParms = resourceParms;
  }

  /**
   * returns whether the log data is set or not. only if it is set, a log entry will be made.
   * 
   * @return true if log data is set and false otherwise.
   */
  public boolean logDataExists()
  {
    return m_logDataExists;
  }

  /**
   * returns the resource number to be logged as the message in the problem log. returns valid value only if log exists.
   * 
   * @return the resource number to be logged as the message in the problem log.
   */
  public String getLogResource()
  {
    return m_logResource;
  }

  /**
   * returns the optional array of parameters, to be substituted within the resource to be logged as the message.
   * returns valid value only if log exists.
   * 
   * @return array of parameters
   */
  public Object[] getLogResourceParms()
  {
    return m_logResourceParms;
  }

  /**
   * analyzes stack trace as messages, and check whether a class with given complete name exists in it. for example,
   * <code>X.stackContainsClass("com.url.tiger.locks.GeneralDeadlockException")</code> will return true only if
   * such an exception is thrown somewhere in the stack trace. good for fast check of error type.
   * 
   * @param className
   *          complete name including packages.
   * @return true if such <code>class</code> exists in stack.
   */
  public boolean stackContainsClass(String className) throws PssInternalException
  {
    DynamicBufferPrintStream print = new DynamicBufferPrintStream();

    this.printMessageStackTrace(print.getPrint());
    String stack = print.getResultString();
    // Searches the whole message trace text, including messages and frames at every level, so a
    // class name that only appears inside a message also counts as a match.
    if (stack.indexOf(className) != -1)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  /**
   * returns parameters object that contains the substitutions for this exception template.
   * 
   * @return parameters and template
   */
  public Parameters getParameters()
  {
    return m_uiMessage.getParameters();
  }

  /**
   * sets parameters object that will be used to substitute text in templates. replaces all existing parameters.
   * 
   * @param parameters
   *          parameters and template
   */
  public void setParameters(Parameters parameters)
  {
    m_uiMessage.setParameters(parameters);
  }

  /**
   * inserts the given data into the internal storage.
   * 
   * @param name
   *          name to be associated with the given data.
   * @param value
   *          the data that will be saved in the internal storage.
   */
  public void setInternalData(String name, Object value)
  {
    m_internalData.put(name, value);
  }

  /**
   * returns a value for the given name, or null if no such exists.
   * 
   * @param name
   *          the name that must match the given object.
   * @return a value for the given name, or null if no such exists.
   */
  public Object getInternalData(String name)
  {
    return m_internalData.get(name);
  }

  /**
   * returns the entire internal data structure.
   * 
   * @return the entire internal data structure.
   */
  public HashMap<String, Object> getInternalAll()
  {
    return m_internalData;
  }

  /**
   * adds additional object to parameters which are used during log creation. an object can be added more than once.
   * 
   * @param o
   *          log additional parameter.
   */
  public void addLogAdditionalParameter(Object o)
  {
    if (m_logAdditionalParameters == null)
    {
      // Grows by one slot per call (copy and append), keeping insertion order and duplicates; cost
      // is linear per add.
      m_logAdditionalParameters = new Object[] { o };
    }
    else
    {
      Object[] temp = m_logAdditionalParameters;
      m_logAdditionalParameters = new Object[temp.length + 1];
      for (int parameter = 0; parameter < temp.length; parameter++)
      {
        m_logAdditionalParameters[parameter] = temp[parameter];
      }
      m_logAdditionalParameters[temp.length] = o;
    }
  }

  /**
   * returns array of additional parameters which are used during log creation. a parameter can appear more than once.
   * 
   * @return array of objects (values), or null if none.
   */
  public Object[] getLogAdditionalParameters()
  {
    return m_logAdditionalParameters;
  }

  /**
   * returns icon to be shown in notify. default is <code>NotifyRequestIcon.WARNING</code>.
   * @return icon
   */
  public NotifyRequestIcon getNotifyIcon()
  {
    return m_icon;
  }

  /**
   * sets icon to be shown in notify. default is <code>NotifyRequestIcon.WARNING</code>.
   * @param icon icon
   */
  public void setNotifyIcon(NotifyRequestIcon icon)
  {
    m_icon = icon;
  }
}
