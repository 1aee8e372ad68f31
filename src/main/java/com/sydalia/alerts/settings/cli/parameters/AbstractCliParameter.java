/*
 * Base for command-line parameters that records, per thread, whether validation has completed.
 * validate calls the subclass's validateArguments and sets the flag only after that call returns,
 * so if validateArguments throws, the flag stays unset. Subclass getters call verifyValidated to
 * refuse values that were never validated.
 */
package com.sydalia.alerts.settings.cli.parameters;

import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.exception.PssInternalRuntimeException;

public abstract class AbstractCliParameter implements CliParameter
{
    /**
     * A ThreadLocal, so each thread sees its own flag; the constructor sets it to false only for
     * the thread that builds the object.
     */
    private ThreadLocal<Boolean> m_hasBeenValidated = new ThreadLocal<Boolean> ();
    private String m_parameterName;

    protected AbstractCliParameter (String parameterName)
    {
        setParameterName (parameterName);
        m_hasBeenValidated.set (false);
    }

    protected void setParameterName (String parameterName)
    {
        m_parameterName = parameterName;
    }
    public String getParameterName ()
    {
        return m_parameterName;
    }
    /* (non-Javadoc)
     * @see com.sydalia.alerts.settings.cli.parameters.CliParameter#validate()
     */
    @Override
    final public void validate () throws PssInternalException
    {
        validateArguments ();
        m_hasBeenValidated.set (true);
    }

    abstract public void validateArguments () throws PssInternalException;

    protected void verifyValidated () throws PssInternalException
    {
        // Throws the unchecked PssInternalRuntimeException, which reports the parameter as
        // missing, when validate has not completed on this thread.
        if (m_hasBeenValidated.get ().booleanValue () == false)
        {
            throw new PssInternalRuntimeException ("Parameter "+ getParameterName () + " missing");
        }
    }

    public void setHasBeenValidated (boolean hasBeenValidated)
    {
        m_hasBeenValidated.set (hasBeenValidated);
    }
}
