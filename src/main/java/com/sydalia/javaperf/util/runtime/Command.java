/*
 * Describes an external program with its arguments, working directory and environment, and
 * launches it with Runtime.exec. The launch returns a CommandHandle that pumps the process streams
 * through a CommandContext. The argument array is built by prepareCommandLine, which subclasses
 * override to reshape it. The environment is a private copy of the default environment, made on
 * the first get, set or start, and passed to the process as name=value strings.
 */
package com.sydalia.javaperf.util.runtime;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Command {

	public Command() {
	}

	/**
	 * The first element becomes the program and the rest its arguments; an empty array makes
	 * remove(0) throw.
	 */
	public Command(String[] command) {
		this.arguments = new ArrayList<String>(Arrays.asList(command));
		this.command = (String) this.arguments.remove(0);
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public File getWorkingDir() {
		return workingDir;
	}

	public void setWorkingDir(File value) {
		workingDir = value;
	}

	public String getEnvironment(String name) {
		if (environment == null)
			environment = new HashMap(getDefaultEnvironment());
		return (String) environment.get(name);
	}

	public void setEnvironment(String name, String value) {
		if (environment == null)
			environment = new HashMap(getDefaultEnvironment());
		environment.put(name, value);
	}

	public CommandHandle start(CommandContext commandContext)
			throws IOException {
		Runtime runtime = Runtime.getRuntime();
		String[] command = prepareCommand();
		Process process = runtime.exec(command, prepareEnvironment(),
				getWorkingDir());
		return new CommandHandle(this, process, commandContext);
	}

	/**
	 * Passes no environment or working directory, so the child inherits this process's
	 * environment, which is what the default-environment capture needs to read.
	 */
	private CommandHandle start0(CommandContext commandContext)
			throws IOException {
		Runtime runtime = Runtime.getRuntime();
		String[] command = prepareCommand();
		Process process = runtime.exec(command);
		return new CommandHandle(this, process, commandContext);
	}

	private String[] prepareCommand() {
		List narguments = new ArrayList();
		prepareCommandLine(command, arguments, narguments);
		return (String[]) narguments.toArray(new String[0]);
	}

	protected void prepareCommandLine(String command, List arguments,
			List commandLine) {
		commandLine.add(command);
		commandLine.addAll(arguments);
	}

	private String[] prepareEnvironment() {
		if (environment == null)
			environment = new HashMap(getDefaultEnvironment());
		String[] env = new String[environment.entrySet().size()];
		Iterator ientry = environment.entrySet().iterator();
		for (int i = 0; ientry.hasNext(); ++i) {
			Map.Entry entry = (Map.Entry) ientry.next();
			String name = (String) entry.getKey();
			String value = (String) entry.getValue();
			env[i] = name + "=" + value;
		}
		return env;
	}

	/**
	 * Filled once from the output of "cmd /c set" or "env" and shared by all callers; an
	 * IOException leaves it empty or only partly filled.
	 */
	public static Map getDefaultEnvironment() {
		synchronized (defaultEnvironmentLock) {
			if (defaultEnvironment != null)
				return defaultEnvironment;
			// The map is stored in the field before filling, because the parsing callback below
			// writes into this field.
			defaultEnvironment = new HashMap();
			try {
				Command command;
				if (Os.getInstance().isFamily("windows"))
					command = new Command(
							new String[]{"cmd", "/c", "set"});
				else
					command = new Command(new String[]{"env"});
				CommandHandle commandHandle = command.start0(new LogCommandContext(
						"set", null) {
					// Splits each line at its first '='; a line with no '=' maps the whole line to
					// an empty value. Example: "PATH=/bin" plus LF at offset 0 has length 10 and
					// terminator 1, so end is 9 and eq is 4, giving the name "PATH" and the 4-byte
					// value "/bin".
					public void out(byte[] bytes, int offset, int length,
							int endOfLineLength) {
						int eq;
						int end = offset + length - endOfLineLength;
						for (eq = offset; eq < end; ++eq)
							if (bytes[eq] == '=')
								break;
						String name = new String(bytes, offset, eq - offset);
						String value = "";
						if (eq < end)
							value = new String(bytes, eq + 1, end - (eq + 1));
						defaultEnvironment.put(name, value);
					}
				});
				// waitForExit returns only after the stdout pump has finished, so every line has
				// been parsed before the map is returned.
				commandHandle.waitForExit();
			} catch (IOException ignored) {
			}
			return defaultEnvironment;
		}
	}

	public List getArguments() {
		return arguments;
	}

	private String command;
	private List arguments = new ArrayList();
	private File workingDir;
	private Map environment;

	private InputStream in;
	private OutputStream out;
	private OutputStream err;

	private static Map defaultEnvironment;

	private static final Object defaultEnvironmentLock = new Object() {
	};
}
