/*
 * Base for parameters built from one raw string. The constructor fetches a validator from
 * ValidatorsFactory using the subclass's validator name and the raw value, validateArguments
 * delegates to that validator, and getValueForQuery returns the raw value unless a subclass
 * overrides it.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.alerts.settings.cli.validators.CliArgumentsValidator;
import com.sydalia.alerts.settings.cli.validators.ValidatorsFactory;
import com.sydalia.shared.util.exception.PssInternalException;

public abstract class AbstractSimpleCliParameter extends AbstractCliParameter
{
	private String m_originalValue;
	private CliArgumentsValidator m_validator;

	public AbstractSimpleCliParameter(String parameterName, String originalValue) throws PssInternalException
	{
        super (parameterName);
		m_originalValue = originalValue;
		// getValidatorName is called here, before subclass fields are set, so overrides must not
		// rely on subclass state; the overrides in these files return literals.
		m_validator = ValidatorsFactory.getValidtator (getValidatorName (), originalValue);
	}

    final public String getOriginalValue ()
	{
		return m_originalValue;
	}
	/* (non-Javadoc)
     * @see com.sydalia.alerts.settings.cli.parameters.CliParameter#hasBeenDefined()
     */
	@Override
	final public boolean hasBeenDefined ()
	{
		// Both null and the empty string count as not supplied.
		return m_originalValue != null && (!m_originalValue.equals (""));
	}

	public void validateArguments () throws PssInternalException
	{
		m_validator.validate ();
	}

	protected CliArgumentsValidator getValidator()
	{
		return m_validator;
	}
	
	public String getValueForQuery () throws PssInternalException
	{
		return getOriginalValue ();
	}
	
	public String toString()
	{
		return getValidatorName() + ": " + getOriginalValue();
	}

}
