/*
 * Runs one incoming message on the local JVM. The constructor wraps the request and response
 * streams, optionally copying them into a trace file. doWork either instantiates a server class by
 * reflection or runs a command line, then appends a trailer marker and closes the streams. Any
 * failure in doWork is logged and, if nothing has been written yet, sent to the client as a fail
 * header plus the exception messages. In synchronized mode a mutex and a prepareDone flag let
 * another thread block in getReturnedXmlLen until this worker releases it. An SDK record is filled
 * along the way and reported at the end of doWork when the SDK handler is in use.
 */
package com.sydalia.infra.communication.core.server;

import com.sydalia.infra.communication.CommunicationLogger;
import com.sydalia.infra.communication.core.CachedParameters;
import com.sydalia.infra.communication.core.CommunicationInternalConsts;
import com.sydalia.infra.communication.core.MessageParms;
import com.sydalia.infra.communication.core.streams.CommunicationInputStream;
import com.sydalia.infra.communication.core.streams.CommunicationOutputStream;
import com.sydalia.infra.communication.sdk.CommunicationSdk;
import com.sydalia.infra.communication.sdk.CommunicationSdkRecord;
import com.sydalia.infra.communication.sdk.FactoryCommunicationSdk;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.communication.CommandRunner;
import com.sydalia.shared.util.communication.CommunicationException;
import com.sydalia.shared.util.communication.CommunicationRootFolder;
import com.sydalia.shared.util.communication.ServerClassInterface;
import com.sydalia.shared.util.exception.ExceptionHandler;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.util.Random;

import org.jdom.Element;
import org.jdom.JDOMException;

public class MessageRunnerWorker {
	/**
	 * Name of the environment variable through which a command line receives the request's XML
	 * length.
	 */
	private static final String XML_LEN_ENV_VAR = "I3_XML_LEN";

	private static final String TRACE_FOLDER = CommunicationRootFolder.getFullPath("infra"+File.separator+"listener"+File.separator+"traces");


	/**
	 * Shared by all instances and built on the first writeTrailer call.
	 */
	private static byte[] m_trailerBuffer=null;

	/**
	 * Set only when the server class itself throws; handleException then logs and returns this
	 * exception instead of the wrapper it received.
	 */
	private Exception m_targetException = null;
	private boolean traceOn;
	private QueryStringParms m_queryString;
	private MessageParms msgParms;
	private FileOutputStream traceFile = null;
	private InputStream		threadWrappedInput;
	/**
	 * threadOutput sits directly on the raw response and writes the OK header on its first write.
	 * threadWrappedOutput wraps the CommunicationOutputStream built on top of threadOutput, so its
	 * bytes reach the client only through threadOutput.
	 */
	private OutputStreamChecker	threadOutput;
	private OutputStreamChecker	threadWrappedOutput;
	private String product;
	private ServerClassData classData=null;

	/**
	 * Allocated only when syncXmlLen is true; waitForMutex and releaseMutex return at once
	 * otherwise.
	 */
	private Object mutex;
	private boolean prepareDone;
	private boolean syncXmlLen;
	private Object neededInstance;	
	private String clientAddress;
	private String exceptionData="";
	private static Random m_random = new Random();
	private CommunicationSdkRecord m_sdkRecord = new CommunicationSdkRecord();
	private CommunicationSdk m_sdkHandler = new FactoryCommunicationSdk().produce();


	public MessageRunnerWorker(
		String theProduct,
		boolean doTrace,
		QueryStringParms query, 
		MessageParms parms,
		InputStream request,
		OutputStream response,
		String theClientAddress,
		boolean useSynchronized,
		boolean threadMode
	) throws CommunicationException {
		syncXmlLen = useSynchronized;
		clientAddress = theClientAddress;
		product = theProduct;
		traceOn = doTrace;
		m_queryString = query;
		msgParms = parms;
		// The mutex and the trace file must exist before the streams are prepared, because
		// prepareInput and prepareOutput hand traceFile to the streams. Both streams share one
		// traceId, so request and response trace lines can be matched.
		createMutex();	
		getTrace();


		threadOutput=new OutputStreamChecker(response,true);
		String traceId = randomId();
		threadWrappedInput = prepareInput(request, traceId);
		threadWrappedOutput = prepareOutput(threadOutput, traceId);
		new CommunicationLogger(product).logFine(m_queryString.getMsgCode(),clientAddress,"running on local JVM message ");
		if(m_sdkHandler.use()) {
			m_sdkRecord.setServerProduct(theProduct);
			m_sdkRecord.setServiceId(m_queryString.getMsgCode());
			m_sdkRecord.setClientHost(m_queryString.getClientHost());
			m_sdkRecord.setClientProduct(m_queryString.getClientProduct());
		}
	}

	/**
	 * Combines the current millis with a non-negative random long. For example, millis 5000 and
	 * random -42 give ".time_5000_.random_42_.".
	 */
	private String randomId() {
		String result = Long.toString(Math.abs(m_random.nextLong()));
		return ".time_"+System.currentTimeMillis()+"_.random_"+result+"_.";
	}

	/**
	 * An explicit trace setting in the message parameters overrides the constructor flag. The
	 * trace file is opened in append mode. Unless separate-trace-files is set, the first attempt
	 * uses "<msgCode>.trace", shared across messages. Each failed attempt retries with a new
	 * random infix, up to 10 attempts. If all attempts fail, tracing is switched off and the
	 * message still runs.
	 */
	private void getTrace() throws CommunicationException  {
		if ( msgParms.isTraceSet()  )
			traceOn = msgParms.isTraceOn();
		if  ( !traceOn )
			return;

		IOException saveException = null;
		CachedParameters cacheParms = new CachedParameters(product);
		boolean seperateTraces = cacheParms.getParmAsBoolean("seperate-trace-files", false);
		String infix ="";
		if ( seperateTraces )
			infix = randomId();
		int i=0;
		// retry opening the trace file, each further attempt with a new random infix
		while ( i<10 ) {
			try {
				String fileName = TRACE_FOLDER+File.separator+m_queryString.getMsgCode()+infix+".trace";
				// The infix is renewed only after fileName is built, so the next loop pass tries a
				// different name.
				infix = randomId();
				// Rejects names whose canonical path leaves the trace folder, for example a
				// msgCode containing ".." segments. Such a name counts as a failed attempt.
				if ( !isInsideFolder(new File(TRACE_FOLDER), new File(fileName)) )
					throw new IOException("trace file name is outside the trace folder: "+fileName);
				traceFile = new FileOutputStream(fileName, true);
				saveException = null;
				break;
			}  catch (IOException ie ) {
				saveException = ie;
			}
			i++;
		}

		if ( saveException != null ) {
			traceOn = false;	// turn off tracing	
			new CommunicationLogger(product)
					.logFine("cannot open trace file for client ("+clientAddress+") msgCode("+m_queryString.getMsgCode()+"). Continue without tracing",saveException);
		}
	}


	/**
	 * Canonical paths resolve ".." and links. The appended separator stops a sibling such as
	 * "/x/traces2/a" from matching the base "/x/traces".
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException {
		String base = folder.getCanonicalPath();
		if ( !base.endsWith(File.separator) )
			base = base + File.separator;
		return file.getCanonicalPath().startsWith(base);
	}

	/**
	 * The wrapper adds no header, because the OK header is written by threadOutput underneath it.
	 */
	private OutputStreamChecker prepareOutput(OutputStream response, String traceId) throws CommunicationException {
		CommunicationOutputStream out = new CommunicationOutputStream(response, m_queryString, this);
		if ( traceOn && msgParms.isTraceResponse() ) 
			out.setTrace(traceFile, clientAddress+","+traceId);
		return new OutputStreamChecker(out,false);
	}

	private InputStream prepareInput(InputStream request, String traceId)  throws CommunicationException {
		CommunicationInputStream in =  new CommunicationInputStream(request, m_queryString, this);
		if ( traceOn && msgParms.isTraceRequest() )
			in.setTrace(traceFile,clientAddress+","+traceId);
		return in;
	}

	/**
	 * simulateWrite marks threadOutput as already written, so these writes skip the lazy OK header
	 * and any assumed headers; the fail header goes out instead. An InvocationTargetException is
	 * reported as its target when that target is an Exception.
	 */
	private void returnErrorToClient(Throwable e, String msg) throws PssInternalException, IOException {
		threadOutput.simulateWrite();
		HeadersHandler.writeFailHeader(threadOutput);
		msg = msg+"\n";
		threadOutput.write(msg.getBytes("UTF-8"));
		if  ( e instanceof InvocationTargetException ) {
			InvocationTargetException ie = (InvocationTargetException)e;
			if ( ie.getTargetException() instanceof Exception )
				e = ie.getTargetException();
		}
		// Only the messages go to the client, which shows them; the stack frames stay in the log.
		threadOutput.write(ExceptionHandler.getMessageStack(e, true).getBytes("UTF-8"));
		String end = "\nend of server response\n\n             \n";
		threadOutput.write(end.getBytes("UTF-8"));
	}

	/**
	 * The mutexes are released first, so a thread blocked in getReturnedXmlLen wakes up. Each
	 * cleanup step swallows its own exception, so later steps still run. The error response is
	 * sent only when nothing was written yet, since a started response already carries its header.
	 */
	private void handleException(Throwable e) {
		String errMsg;
		Throwable theException;
		String logResource;

		if (   m_targetException != null ) {
			errMsg =  "ServerClass exception occured"+exceptionData;
			theException = m_targetException;
			logResource = "1000006";
		} else {
			errMsg = "Communication Server error";
			theException = e;
			logResource = "1000007";
		}

		Object[] parms = {
			m_queryString.getMsgCode(),
			product,
			m_queryString.getClientHost(),
			m_queryString.getClientProduct(),
			m_queryString.getClientProcess()
		};
		new CommunicationLogger(product).logWarning(logResource,errMsg, parms, theException);
		releaseMutex();
		if (  classData != null )
			classData.releaseMutex();
		if(m_sdkHandler.use()) {
			m_sdkRecord.setError(errMsg + theException.getMessage());
		}
		try {
			if (traceOn)
				traceFile.close();

		} catch (Exception e2) {
		}
	
		try {
		if ( !threadOutput.outputDone() )
			returnErrorToClient(theException,errMsg);
		} catch (Exception e2) {
		}

		try {
		threadOutput.close();
		} catch (Exception e2) {
		}
		try {
		threadWrappedOutput.close();
		} catch (Exception e2) {
		}

	}

	/**
	 * Marks the current thread as main when either the query's target server or the message's
	 * lookup server equals "/main".
	 */
	private void setMainIndication()  throws CommunicationException {
			boolean main = false;
			if ( m_queryString.getTargetServer() != null &&
			m_queryString.getTargetServer().equals("/main") ) 
				main = true;
			if ( msgParms.getLookupServer() != null &&
				 msgParms.getLookupServer().equals("/main") )
				main = true;

		MainThread.setMainThread(main);
	}	
	
	/**
	 * DoWork MUST BE put in try-catch(Throwable) !!!
	 */

	public void doWork() {
		try {
			setMainIndication();
			realDoWork();
		} catch  (  Throwable e ) {
			handleException(e);
		}
		if (m_sdkHandler.use()) {
			m_sdkHandler.report(m_sdkRecord);
		}
	}

	/**
	 * An action other than CLASS or CMD runs nothing and then fails the output check below. For
	 * CMD the mutex is released immediately and RETURNED_XML_LEN is fixed at 0, before any output
	 * is written.
	 */
	private void realDoWork() throws Throwable {
			if ( msgParms.getAction().equals("CLASS") ) {
				exceptionData = " class ("+msgParms.getClassName()+") ";
				runServerClass(msgParms.getClassName(), threadWrappedInput,m_queryString.getXmlLen(), threadOutput, threadWrappedOutput);
			} else 	if ( msgParms.getAction().equals("CMD") ) {
				releaseMutex(); // for commands, there is no returned xml size...
				threadOutput.assumeHeader("RETURNED_XML_LEN","0\r\n");
				runCommand(msgParms.getCmdParms(), threadWrappedInput, m_queryString.getXmlLen(), threadWrappedOutput);
			}
			// A handler that wrote nothing at all fails the whole message.
			if ( !threadWrappedOutput.outputDone() ) 
				throw new CommunicationException("no output was written by server class");

			// The trailer is written only after the handler finishes, so it always follows the
			// handler's output.
			writeTrailer(threadWrappedOutput);
		// if we arrived here it must mean that all went well so close streams properly
			threadWrappedOutput.flush();

			threadWrappedOutput.close();
			threadWrappedInput.close();
			threadOutput=null;
			threadWrappedInput = null;
			threadWrappedOutput = null;
			if (traceOn )
				traceFile.close();
			m_sdkRecord.setError("success");

	}

	// the trailer marks where the output response of the server class has terminated
	private void writeTrailer(OutputStream out) throws Throwable {  
		if ( m_trailerBuffer == null ) // create on first use
			m_trailerBuffer = "LiStEnEr".getBytes("UTF-8");

		out.write(m_trailerBuffer);
	}

	/**
	 * The output is wrapped in a non-closing checker, so the server class cannot close the
	 * response before the worker writes the trailer. The class must have an accessible no-arg
	 * constructor and implement ServerClassInterface. A failure there leaves m_targetException
	 * null and is reported as a server error. The mutex is released only once classData exists, so
	 * getReturnedXmlLen can delegate to it.
	 */
	private void runServerClass( 
		String className, 
		InputStream input, 
		int xmlLen, 
		OutputStream resp,
		OutputStream output
	) 
		throws Exception 
	{
		output = new OutputStreamCheckerNoClose(output,false);
		if(m_sdkHandler.use()) {
			m_sdkRecord.setHandlerType("class");
			m_sdkRecord.setClassName(className);
		}
		Class<?> neededClass = Class.forName(className);
		neededInstance = neededClass.newInstance();
		ServerClassInterface serverClass = (ServerClassInterface)neededInstance;
		classData = new ServerClassData(input, xmlLen,resp,output,m_queryString.getMsgCode(),m_queryString.getVersion());
		releaseMutex();
		try {
			serverClass.serverClassFunction(classData);
		} catch ( Exception e ) { // redirect the exception to the function caller
			// The server class's exception is kept and replaced by a bare CommunicationException.
			// handleException then logs the stored exception under resource 1000006.
			m_targetException =  e;
			throw new CommunicationException();
		}
	}

	/**
	 * Works on a clone, so the caller's element is unchanged, and creates the env child if it is
	 * missing. For xmlLen 120 it appends a var element with name I3_XML_LEN and value "120".
	 */
	private Element addXmlLenElement(Element parms, int xmlLen) {
			Element xmlLenElement = new Element("var");
			xmlLenElement.addContent ( new Element("name").setText(XML_LEN_ENV_VAR) );
			xmlLenElement.addContent ( new Element("value").setText(new Integer(xmlLen).toString()) );

			Element newparms = (Element)parms.clone();
			Element vars = newparms.getChild("env");
			if ( vars == null ) {
				vars =  new Element("env");
				newparms.addContent( vars );
			}
			vars.addContent(xmlLenElement);
			return newparms;
	}

	/**
	 * Protected hook that subclasses may override; here commands run in the current directory.
	 */
	protected String getCommandWorkingFolder() throws CommunicationException {
		return ".";
	}

	private void runCommand(
		Element parms, 
		InputStream request, 
		int xmlLen, 
		OutputStream response
	)
		throws IOException, JDOMException, PssInternalException
	{
		// Becomes a prefix for each command, so "run.sh" turns into "./run.sh".
		String i3fpDir = "."+File.separator;
		Element newparms = addXmlLenElement(parms, xmlLen);
		setCmdDir(newparms, i3fpDir);

		CommandRunner runner = new CommandRunner(newparms, product, m_queryString.getMsgCode(), clientAddress, getCommandWorkingFolder());	
		realRunCommand(runner, request, response);	


	}

	/**
	 * Copies the command's output to the response in BUFFER_SIZE chunks until end of stream. With
	 * auto-flush set, each chunk is flushed, so the client sees output as it is produced.
	 */
	private void realRunCommand(
		CommandRunner runner, 
		InputStream request, 
		OutputStream response
	)
		throws IOException, JDOMException, PssInternalException
	{
		if(m_sdkHandler.use()) {
			m_sdkRecord.setHandlerType("cmdline");
			m_sdkRecord.setCmdLine(runner.getCommand());
		}
		InputStream cmdResult = runner.runCommand(request);
		byte[] buffer = new byte[CommunicationInternalConsts.BUFFER_SIZE];
		int n;
		while ( (n = cmdResult.read(buffer)) != -1 ) {
			response.write(buffer,0,n);
			if ( msgParms.isAutoFlush() )
				response.flush();
		}
		cmdResult.close();
	}

	/**
	 * Only the variants that exist are changed. Each existing variant needs a command child.
	 */
	private void setCmdDir( Element element, String dir ) {
		setCmdDirHelper(element.getChild("cmdline"),dir);
		setCmdDirHelper(element.getChild("win-cmdline"),dir);
		setCmdDirHelper(element.getChild("unix-cmdline"),dir);
	}

	private void setCmdDirHelper(Element element, String dir) {
		if ( element != null ) {
			String cmdline = element.getChild("command").getText();
			// Both parts are trimmed, so dir "./" and command " run.sh " give "./run.sh".
			cmdline = dir.trim()+cmdline.trim();
			element.getChild("command").setText(cmdline);
		}
	}
	/**
	 * Blocks until the worker releases the mutex, or for at most timeout ms, where 0 means without
	 * limit. Returns 0 when no server class data exists, as for commands or failures before
	 * classData was set.
	 */
	int getReturnedXmlLen(int timeout) throws CommunicationException {
		waitForMutex(timeout);
		if ( classData == null )
			return 0;
		else
			return classData.getXmlLen(timeout);
	}

	private void createMutex() { if ( !syncXmlLen ) return; mutex = new Object(); prepareDone=false; }

	/**
	 * The deadline is fixed once, so the total wait stays bounded across wakeups. For example,
	 * with timeout 500, after 300 ms of waiting left is 200. The loop also covers spurious
	 * wakeups, and wait(0) waits without limit. On expiry the exception is flagged as a timeout.
	 */
	private void waitForMutex(int timeout) throws CommunicationException { 
		if ( !syncXmlLen) return;
		try {
			synchronized(mutex) {
				long deadline = System.currentTimeMillis() + timeout;
				while ( prepareDone==false ) {
					long left = ( timeout == 0 ) ? 0 : deadline - System.currentTimeMillis();
					if ( timeout != 0 && left <= 0 ) {
						CommunicationException e = new CommunicationException("timeout of "+timeout+" expired in waiting for mutex");
						e.setIsTimeout();
						throw e;
					}
					mutex.wait(left);
				}
			}
		} catch ( InterruptedException e ) {
			throw new CommunicationException("error in waiting for mutex",e);
		}
	}
	/**
	 * Calling this more than once does no harm; notifyAll wakes every waiting caller.
	 */
	private void releaseMutex() { 
		if ( !syncXmlLen) return;
		synchronized(mutex) {  prepareDone =  true; mutex.notifyAll();  }
	}

	public CommunicationSdk getSdkHandler() { return m_sdkHandler; }
	public CommunicationSdkRecord getSdkRecord() { return m_sdkRecord; }


}
