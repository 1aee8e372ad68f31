/*
 * Builds a java launch for a child JVM. The executable comes from the bin folder under java.home,
 * and the class path starts as java.class.path from BootstrapProperties. prepareCommandLine lays
 * out system properties, JVM options, the class path and the main class ahead of the program
 * arguments.
 */
package com.sydalia.javaperf.util.runtime;

import com.sydalia.javaperf.bootstrap.BootstrapProperties;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class JavaCommand extends Command {

	public JavaCommand() {
		classPath = new Path(BootstrapProperties.getInstance().getProperty(
				"java.class.path"));
		String javaHome = BootstrapProperties.getInstance().getProperty(
				"java.home");
		File bin = new File(javaHome + File.separator + "bin");
		setCommand(OsOperations.getInstance()
				.findCommand(bin, "java")
				.getAbsolutePath());
	}

	public String getMainClass() {
		return mainClass;
	}

	public void setMainClass(String mainClass) {
		this.mainClass = mainClass;
	}

	public List getJVMArguments() {
		return jvmArguments;
	}

	public Path getClassPath() {
		return classPath;
	}

	/**
	 * Order matters: options must come before the main class, since the java launcher passes
	 * everything after it to the program.
	 */
	protected void prepareCommandLine(String command, List arguments,
			List commandLine) {

		commandLine.add(command);

		for (Iterator isystemProperty = systemProperties.iterator(); isystemProperty
				.hasNext();) {

			String name = (String) isystemProperty.next();
			String value = (String) systemPropertiesMap.get(name);
			commandLine.add("-D" + name + "=" + value);
		}

		for (Iterator ijvmArgument = jvmArguments.iterator(); ijvmArgument
				.hasNext();) {
			commandLine.add((String) ijvmArgument.next());
		}

		commandLine.add("-classpath");
		commandLine.add(classPath.toPath());
		commandLine.add(mainClass);

		commandLine.addAll(arguments);
	}

	/**
	 * Setting an existing name keeps its first position and replaces the value, so setting a, b,
	 * then a again yields -Da with the new value before -Db.
	 */
	public void setSystemProperty(String name, String value) {
		if (!systemPropertiesMap.containsKey(name))
			systemProperties.add(name);
		systemPropertiesMap.put(name, value);
	}

	public void setJvmArguments(String arg) {
		jvmArguments.add(arg);
	}

	private String mainClass;
	private List systemProperties = new LinkedList();
	private Map systemPropertiesMap = new HashMap();
	private Path classPath;
	private List jvmArguments = new LinkedList();
}
