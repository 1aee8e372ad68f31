package com.sydalia.javaperf.admin;

import com.sydalia.javaperf.trace.Trace;
import com.sydalia.javaperf.trace.TraceLevel;

import java.io.IOException;
import java.io.InputStream;

/**
 *	Class must be instantiated as a Runnable and the executeCommand
 * 	method called from within the run method.
 */
public class ProcExec
	implements Runnable {
	/**
	 * This is static and shared by every instance. Only failures set it, to -1, and nothing resets
	 * it.
	 */
	private static int state;
	private String _command;
	private String[] _commands;
	private boolean debug = CommandProcessor.debug;

	/**
	 * This method cannot be instantiated as an independently running Thread. Use the appropriate method instead.
	 * @param script String name of a script that can be executed.
	 * @param waitForIt boolean passed on to the script variant, which does not wait for the script.
	 * @throws ControllerException
	 */
	public void executeCommand(String script, boolean waitForIt) throws ControllerException {
		// Passes waitForIt along, but the overload it calls never waits.
		executeCommand(script, null, waitForIt);
	}

	public static int getProcessState(){
		return state;
	}

	public void setCommand(String s){
		_command = s;
	}

	public void setCommand(String[] s){
		_commands=s;
	}


	/**
	 * A non-null single command takes precedence over the array. Exceptions are only recorded in
	 * state.
	 */
	public void run(){
		try{

			if(_command == null)
				executeCommands(_commands,true);
			else
				executeCommand(_command,true);
		}
		catch(Exception e){
			state = -1;
			if(debug)
				e.printStackTrace();
		}
	}

	public void executeCommands(String[] commands,boolean waitForIt)
		throws ControllerException{
			Process process = null;
			Process childOne = null;
			int exitValue = 0;

			try{
				// The exit value from waitFor is not recorded, so a nonzero exit is not reported.
				childOne = Runtime.getRuntime().exec(commands);
				drain(childOne.getInputStream());
				drain(childOne.getErrorStream());

				if(waitForIt) {
					exitValue = childOne.waitFor();
				}
			}
			catch(IOException e) {
				Trace.getInstance(getClass()).log(TraceLevel.FATAL,this,"IOException: " + e.getMessage(), e);
				throw new ControllerException(e.getMessage());
			}
			catch(Exception e) {
				StringBuffer temp = new StringBuffer("[executeCommand] Unknown error during execution of '");
				temp.append("'");
				try {
					temp.append(" Exec Exited with error: " + process.exitValue());
				}
				catch(Exception ie) {
					temp.append("Exec process failed to start");
				}
				if (null != e.getMessage()) {
					temp.append(" Additional information: ");
					temp.append(e.getMessage());
				}
				Trace.getInstance(getClass()).log(TraceLevel.DEBUG,this,temp.toString());
				throw new ControllerException(e.getMessage());
			}

	}

	/**
	 * Runs the script with each argument passed as a separate element, so paths with spaces
	 * stay whole.
	 */
	public void executeCommand(String script, String[] arguments, boolean waitForIt)
		throws ControllerException {

		Process process = null;

		try {
			String[] cmd = new String[1 + (arguments == null ? 0 : arguments.length)];
			cmd[0] = script;
			if (arguments != null) {
				for (int i = 0; i < arguments.length; i++) {
					cmd[i + 1] = arguments[i];
				}
			}
			Runtime.getRuntime().exec(cmd);
		}
		catch (IOException e) {
			Trace.getInstance(getClass()).log(TraceLevel.FATAL,this,"IOException: " + e.getMessage(), e);
			throw new ControllerException(e.getMessage());
		}

		catch (Exception e) {
			StringBuffer temp = new StringBuffer("[executeCommand] Unknown error during execution of '");
			temp.append(script);
			temp.append("'");
			try {temp.append(" Exec Exited with error: " + process.exitValue());}
			catch(Exception ie) {temp.append("Exec process failed to start");}
			if (null != e.getMessage()){
				temp.append(" Additional information: ");
				temp.append(e.getMessage());
			}

			Trace.getInstance(getClass()).log(TraceLevel.DEBUG,this,temp.toString());
			throw new ControllerException(e.getMessage());
		}

	}

	private static void drain(final InputStream in) {
		Thread t = new Thread(new Runnable() {
			public void run() {
				byte[] buf = new byte[4096];
				try { while (in.read(buf) != -1) { } }
				catch (IOException e) { }
				finally { try { in.close(); } catch (IOException e) { } }
			}
		});
		t.setDaemon(true);
		t.start();
	}
}
