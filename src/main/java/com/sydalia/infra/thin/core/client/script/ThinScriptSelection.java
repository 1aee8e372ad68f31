package com.sydalia.infra.thin.core.client.script;

import com.sydalia.infra.cli.core.Arguments;
import com.sydalia.shared.util.collection.EnhancedList;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.LinkedList;

/**
 * provides a means for a script to automatically choose 
 * one of the scripts available, when the user provides 
 * the value via command line - or to query the user interactively 
 * to provide his choice and show the options that are available.
 *
 */

public class ThinScriptSelection {
	/**
	 * Use per choice: prepareSelection, then add for each option, then querySelection, then
	 * queryArgument as needed.
	 */
	private Arguments m_arguments;
	private LineNumberReader m_reader;
	private String m_argument;
	private String m_message;
	private LinkedList<String> m_options;
	private LinkedList<String> m_descriptions;
	
	/**
	 * create the selection object.
	 * @param args arguments for the script
	 * @throws PssInternalException internal error
	 */
	public ThinScriptSelection(final String[] args) throws PssInternalException {
		// Whether any arguments were given decides interactive mode for every later query.
		m_arguments = new Arguments(args);
		try {
		// prepare reader
		m_reader = new LineNumberReader(new InputStreamReader(System.in,"UTF-8"));
		}
		catch(Exception e) {
			throw new InfraException(e,"failed creating reader");
		}
	}
	
	/**
	 * prepare selection. After this call, options should be added via add() - and the selection can then be made via querySelection()
	 * @param argument expected argument
	 * @param message message presented to the user
	 */
	public void prepareSelection(final String argument,final String message) {
		m_argument = argument;
		m_message = message;
		m_options = new LinkedList<String>();
		m_descriptions = new LinkedList<String>();
	}
	
	/**
	 * add an option. To be called after prepareSelection().
	 * @param option option code
	 * @param description description for user
	 */
	public void add(final String option,final String description) {
		// Options and descriptions are parallel lists; the same index links an option to its
		// description.
		m_options.add(option);
		m_descriptions.add(description);
	}
	
	/**
	 * make the selection. If the scripts runs interactive, the user is queried about the selection (use arguments otherwise).
	 * After calling this method, you may call queryArgument().
	 * @return the option selected
	 * @throws PssInternalException internal error
	 */
	public String querySelection() throws PssInternalException {
		if (!isInteractive()) {
			// The argument is requested as mandatory, and its value must match one of the options
			// exactly; otherwise the error lists them.
			String result = m_arguments.getArgument(m_argument,true);
			if (m_options.contains(result) == true) {
				return result;
			}
			else {
				EnhancedList<String> options = new EnhancedList<String>(m_options);
				throw new InfraException(null,m_argument+" should be one of "+options.toNiceString());
			}
		}
		else {
			// Options are shown numbered from 1, in the order they were added.
			for(int i=0;i<m_descriptions.size();i++) {
				String description = m_descriptions.get(i);
				System.out.println((i+1)+": "+description); 
			}
			// repeat until user gives valid response
			return getUserResponse();
		}
	}

	/**
	 * get response from user.
	 * @return the response
	 * @throws PssInternalException internal error
	 */
	private String getUserResponse() throws PssInternalException {
		while (true) {
			System.out.print(m_message+" ==> ");
			String selection = readLine();
			if (selection == null) {
				throw new InfraException(null,"no selection provided, end of input reached");
			}
			int selectionId;
			try {
				// Non-numeric or empty input prints a message and asks again.
				selectionId = Integer.parseInt(selection);
			}
			catch (Exception e) {
				System.out.println("invalid selection");
				continue;
			}
			// Valid answers are 1 to the number of options; with 3 options, 0 and 4 are rejected.
			if ((selectionId < 1) || (selectionId > m_descriptions.size())) {
				System.out.println("select option between 1 and "+m_descriptions.size());
				continue;
			}
			else {
				// Turns the 1-based answer into a list index: answer 2 selects index 1.
				selectionId--;
				String description = m_descriptions.get(selectionId);
				System.out.println("You have selected: " + description);
				return m_options.get(selectionId);
			}
		}
	}

	/**
	 * reads line and trims it.
	 * @return the text that was read, null if none
	 * @throws InfraException internal error
	 */
	private String readLine() throws InfraException {
		try {
			String result = m_reader.readLine();
			if (result != null) {
				result = result.trim();
			}
			return result;
		} catch (Exception e) {
			throw new InfraException(e,"failed reading result");
		}
	}

	/**
	 * query another argument - after querySelection() has been called.
	 * If the script is interactive, this should be queried from the user
	 * , otherwise it should be provided in the arguments when calling the script.
	 * @param argument expected argument if not interactive
	 * @param description description for user if interactive
	 * @return the value provided by the user (or null)
	 * @throws PssInternalException internal error (e.g. when argument is mandatory and not provided)
	 */
	public String queryArgument(final String argument,final String description) throws PssInternalException {
		if (!isInteractive()) {
			// Unlike querySelection, the flag passed here is false.
			return m_arguments.getArgument(argument,false);
		}
		else {
			// query user in this case
			System.out.print(description+" ==> ");
			// the reader already trims the line
			String result = readLine();
			// trim it again
			if (result != null) {
				result = result.trim();
			}
			return result;
		}
	}

	/**
	 * is interactive - i.e. query the user for input - instead of command line
	 * @return true if interactive
	 */
	public boolean isInteractive() {
		// interactive only if no arguments are provided
		if (m_arguments.getSize() > 0) {
			// Any argument at all, even one unrelated to this selection, switches every query to
			// command-line mode.
			return false;
		}
		else {
			return true;
		}
	}
}
