/*
 * Validates the instance-name parameter as a SYNTAX priority entry. execute reads the name and
 * passes it, with a subclass-overridable error message and set of allowed special characters, to
 * validateInstanceName, which applies basic rules, a character whitelist and a 255 length limit.
 * validateClusterName reuses the same basic and character checks with its own whitelist, a
 * 100-character limit, a no-leading-dash rule and error 17735.
 */
package com.sydalia.infra.setup.core.collection.entries.predefined.apptier;

import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.setup.core.collection.entries.CollectionEntryPriority;
import com.sydalia.infra.setup.core.collection.entries.predefined.CollectionEntryNoResponse;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.ui.UiMessage;

import java.util.ArrayList;
import java.util.List;

public abstract class EntryInstanceNameValidate extends CollectionEntryNoResponse {

	/**
	 * Error number behind the default UI message when an instance name fails.
	 */
	public static final int ERROR_INVALID_INSTANCE_NAME = 17659;

	public EntryInstanceNameValidate(SetupProcess setupProcess) throws PssInternalException {
		super(setupProcess);
		addScope("instance-name");
	}

	@Override
	protected CollectionEntryPriority getPriority() throws PssInternalException {
		return CollectionEntryPriority.SYNTAX;
	}

	@Override
	protected void execute() throws PssInternalException {
		String instanceName = getParameters().getParameterValue("instance-name", true);
		validateInstanceName(instanceName, getUiValidationErrorMessage(), getValidSpecialChars());
	}

	public static void validateClusterName(String instanceName) throws PssInternalException {
		List<Character> validSpecialChar = new ArrayList<Character>();
		validSpecialChar.add('_');
		validSpecialChar.add('-');
		validSpecialChar.add('.');
		
		// Examples: 'db_01' passes; '-db' fails the leading-dash rule; 'a\b' fails because
		// backslash is not in this whitelist; a 101-character name fails on length.
		if (!isValidBasic(instanceName) || !isValidChars(instanceName, validSpecialChar) || instanceName.length() > 100 || instanceName.startsWith("-")) {
			InfraException expcetion = new InfraException(null, "invalid cluster name");
			expcetion.setErrorNumber(17735);
			throw expcetion;
		}
	}

	public static void validateInstanceName(String instanceName, UiMessage uiMessage, List<Character> validSpecialChars) throws PssInternalException {

		// Failures here report through the supplied UiMessage rather than through a numbered
		// InfraException.
		if (!isValidBasic(instanceName) || !isValidChars(instanceName, validSpecialChars))
			throw new InfraException(uiMessage);

		// enforce the maximum length of the instance name
		Parameters tempParameters = new Parameters();
		// Wrapping the name in a throwaway Parameters lets the shared validateLength rule enforce
		// the limit.
		tempParameters.setParameter("instance-name", instanceName);
		tempParameters.validateLength("instance-name", true, 255);
	}

	private static boolean isValidBasic(String instanceName) {
		// Rejects empty names, a trailing dot, any apostrophe and consecutive dots; 'a.b' passes,
		// while 'a..b' and 'a.' do not.
		if (instanceName.length() == 0)
			return false;
		if (instanceName.endsWith("."))
			return false;

		if (instanceName.indexOf("'") != -1)
			return false;

		if (instanceName.indexOf("..") != -1)
			return false;

		return true;
	}

	protected UiMessage getUiValidationErrorMessage() {
		return new UiMessage(ERROR_INVALID_INSTANCE_NAME);
	}

	/**
	 * Only ASCII letters count; accented letters are rejected unless they are listed as special
	 * characters.
	 */
	public static boolean isLetter(char c) {
		return (((c <= 'z') && (c >= 'a')) || ((c <= 'Z') && (c >= 'A')));
	}

	public static boolean isDigit(char c) {
		return ((c <= '9') && (c >= '0'));
	}

	private static boolean isSpecial(char c, List<Character> validSpecialChars) {
		return validSpecialChars.indexOf(c) != -1;
	}

	/**
	 * Stops at the first invalid character; an empty string passes here, but isValidBasic already
	 * rejects it.
	 */
	private static boolean isValidChars(String instanceName, List<Character> validSpecialChars) throws PssInternalException {

		for (int i = 0; i < instanceName.length(); i++) {
			char currentChar = instanceName.charAt(i);
			if (!validChar(currentChar, validSpecialChars))
				return false;
		}

		return true;
	}

	private static boolean validChar(char currentChar, List<Character> validSpecialChars) {
		if (isLetter(currentChar))
			return true;

		if (isDigit(currentChar))
			return true;

		// A null whitelist accepts every character that is not a letter or digit.
		if (validSpecialChars == null)
			return true;

		return isSpecial(currentChar, validSpecialChars);
	}

	/**
	 * The default whitelist is the cluster-name set plus backslash, and a new list is built on
	 * each call; subclasses override it to change the allowed characters.
	 */
	protected List<Character> getValidSpecialChars() {
		List<Character> validSpecialChar = new ArrayList<Character>();
		validSpecialChar.add('_');
		validSpecialChar.add('-');
		validSpecialChar.add('.');
		validSpecialChar.add('\\');
		return validSpecialChar;
	}
}
