/*
 * Creates a command object for an XML element. The element name, with its first character
 * upper-cased, is used as a class name in the generic package, and the class is instantiated
 * through its (parent, element, index) constructor. Example: element "scanFile" maps to class
 * ScanFile in that package.
 */
package com.sydalia.autodiscovery.detectors.generic;

import com.sydalia.autodiscovery.shared.util.ReflectionUtils;
import com.sydalia.shared.util.string.EnhancedString;

import org.jdom.Element;

public abstract class AbstractCommandFactory {
	public static AbstractCommand getCommand(AbstractCommand parentCommand, Element commandElement, int commandChildIndex) throws GenericDetectorException {
		String xmlCommandName = commandElement.getName();
		String commandName = getCommandName(xmlCommandName);
		String genericPackageName = "com.sydalia.autodiscovery.detectors.generic";
		String commandClassName = genericPackageName + "." + commandName;
		try {
			AbstractCommand command = (AbstractCommand) ReflectionUtils.createObject(commandClassName,
			new Class[]{AbstractCommand.class, Element.class, int.class},
			new Object[]{parentCommand, commandElement, new Integer(commandChildIndex)});

			return command;
		}
		catch (Exception e) {
			// Any exception from lookup or construction is wrapped in a
			// GenericDetectorRuntimeException naming the command, so the caller does not see it as
			// a checked GenericDetectorException.
			throw new GenericDetectorRuntimeException(GenericDetectorRuntimeException.INVALID_COMMAND, "Failed to create command " + commandName + ". Make sure this command is valid", e);
		}
	}

	public static AbstractCommand getCommand(AbstractCommand parentCommand, Element commandElement) throws GenericDetectorException {
		// Index -1 means the new command's ID has no "[n]" suffix.
		return getCommand(parentCommand, commandElement, -1);
	}

	private static String getCommandName(String xmlCommandName) {
		String commandNameFirstCharStr = EnhancedString.upper(xmlCommandName.substring(0, 1));
		String restOfCommandName = xmlCommandName.substring(1);
		return commandNameFirstCharStr + restOfCommandName;
	}
}
