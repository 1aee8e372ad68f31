/*
 * Keeps the default parameter values of a setup process, along with the names the user has
 * explicitly changed, so that later default assignments do not overwrite user choices. Defaults go
 * in through setDefaultValue, which is refused for a changed name unless forced. User values go in
 * through setParametersFromUser, which records each change in a blocking set and, unless loaded as
 * preset changes, also in the set reported by isChangedForSummary. loadOverrides feeds registry
 * settings in as user values, and applyDefaultsToParameters copies the accumulated values into
 * another Parameters.
 */
package com.sydalia.infra.setup.core.collection.defaults;

import com.sydalia.infra.parameters.Parameter;
import com.sydalia.infra.parameters.Parameters;
import com.sydalia.infra.parameters.ParametersXml;
import com.sydalia.infra.setup.SetupLogger;
import com.sydalia.infra.setup.core.process.SetupProcess;
import com.sydalia.infra.setup.core.registry.SetupRegistrySettings;
import com.sydalia.infra.setup.core.types.mode.FactorySetupMode;
import com.sydalia.infra.setup.core.types.mode.SetupModeInstall;
import com.sydalia.shared.util.collection.Code;
import com.sydalia.shared.util.exception.PssInternalException;

import java.util.HashSet;

import org.jdom.Element;

public class Defaults
{
	/**
	 * Set as soon as the setup mode is known, even when the mode is not an install, so every later
	 * call returns at once.
	 */
	private boolean m_overridesLoaded = false;
	private Parameters m_parameters;
	/**
	 * Names whose value came from the user or from registry overrides; non-forced defaults for
	 * these names are ignored.
	 */
	private HashSet<String> m_userExplicitChanged;
	/**
	 * Summary subset: names changed by a differing user value or by setExplicitChanged, but not
	 * names loaded with setAsChanged.
	 */
	private HashSet<String> m_userExplicitChangedForSummary;


	public Defaults()
	{
		m_parameters = new Parameters();
		m_userExplicitChanged = new HashSet<String>();
		m_userExplicitChangedForSummary = new HashSet<String>();
		
	}

	
	
	
	/**
	 * Safe to call repeatedly: it returns early until the process has a setup-mode parameter, then
	 * does its work at most once. Registry values are applied with setAsChanged true, so they
	 * block later non-forced defaults but are not reported by isChangedForSummary.
	 */
	public void loadOverrides( SetupProcess process ) throws PssInternalException
	{
		if( m_overridesLoaded )
			return;
		
		String mode = process.getParameters().getParameterValue( "setup-mode" , false );
		if( mode == null )
			return;
		
		m_overridesLoaded = true;
		
		// overrides from the registry apply only to installs
		if( new FactorySetupMode().produce( mode ) instanceof SetupModeInstall == false )
			return;
		
		// Looked up per process under settings/defaults/ followed by the process name; a missing
		// subtree means no overrides.
		Element overrrides = SetupRegistrySettings.getInstance().getSubTree( "settings/defaults/"+process.getName() );
		if( overrrides == null )
			return;
		
		setParametersFromUser( ParametersXml.produce( overrrides ), true );
	}
	
	
	public Defaults deepClone() throws PssInternalException
	{
		// Both name sets are copied into new sets, so marking names on the clone does not affect
		// this instance.
		Defaults state = new Defaults();
		state.m_parameters = m_parameters.deepClone();
		state.m_userExplicitChanged = new HashSet<String>();
		state.m_userExplicitChanged.addAll( m_userExplicitChanged );
		state.m_userExplicitChangedForSummary = new HashSet<String>();
		state.m_userExplicitChangedForSummary.addAll( m_userExplicitChangedForSummary );
		state.m_overridesLoaded = m_overridesLoaded;
		
		return state;
	}
	
	
	public Parameter getParameter( final String parameterName ) throws PssInternalException
	{
		return m_parameters.getParameter( parameterName , false );
	}
	
	public Parameters getParameters() throws PssInternalException
	{
		// Returns the held collection itself, so changes made through it bypass the
		// explicit-change tracking.
		return m_parameters;
	}
	
	
	public String getParameterValue( final String parameterName ) throws PssInternalException
	{
		Parameter parameter = getParameter( parameterName );
		if( parameter == null )
			return null;
		return parameter.getValue();
	}
	
	public Integer getParameterValueAsInteger( final String parameterName ) throws PssInternalException
	{
		String value = getParameterValue( parameterName );
		if( value == null )
			return null;
		
		// Throws NumberFormatException when the stored text is not a decimal integer, e.g. "abc".
		return Integer.parseInt( value );
	}

	public Boolean getParameterValueAsBoolean( final String parameterName ) throws PssInternalException
	{
		String value = getParameterValue( parameterName );
		if( value == null )
			return null;
		
		// Yields true only for "true" in any letter case; any other text, such as "yes", gives
		// false.
		return Boolean.parseBoolean( value );
	}
	
	
	public void removeDefaultValue( final String parameterName ) throws PssInternalException
	{
		m_parameters.removeParameter( parameterName );
	}
	
	public void setDefaultValue( final String parameterName , final boolean value  ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) );
	}
	
	public void setDefaultValue( final String parameterName , final Code value  ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) );
	}	
	
	public void setDefaultValue( final String parameterName , final int value  ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) );
	}	
	
	public void setDefaultValue( final String parameterName , String value  ) throws PssInternalException
	{
		setDefaultValue( parameterName , value , false );
	}
	
	
	public void setDefaultValue( final String parameterName , final Code value  , final boolean force ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) , force );
	}	
	
	public void setDefaultValue( final String parameterName , String value  , final boolean force ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) , force );
	}
	
	public void setDefaultValue( final String parameterName , final Integer value  , final boolean force ) throws PssInternalException
	{
		// value is unboxed here, so it must not be null.
		setDefaultValue( new Parameter( parameterName , value.intValue() ) , force );
	}
	
	public void setDefaultValue( final String parameterName , final boolean value  , final boolean force ) throws PssInternalException
	{
		setDefaultValue( new Parameter( parameterName , value ) , force );
	}
	
	
	

	/**
	 * Central setter for all overloads. Example: after the user sets "port",
	 * setDefaultValue("port", 80) is logged as blocked and ignored, while the same call with force
	 * true replaces the user's value and the name stays marked as changed.
	 */
	public void setDefaultValue(final Parameter parameter  , final boolean force ) throws PssInternalException
	{
		if( force == false && m_userExplicitChanged.contains( parameter.getName() ) )
			// user already set value.
		{
			SetupLogger.getLogger().finer( "default parameter set blocked: " + parameter );
			return;
		}
		
		
		SetupLogger.getLogger().finer( "setting default parameter: " + parameter );
		
		m_parameters.setParameter( parameter );
	}
	public void setDefaultValue( final Parameter parameter ) throws PssInternalException
	{
		setDefaultValue( parameter , false );
	}
	
	
	
	public void setParametersFromUser( final Parameters parameters , boolean setAsChanged ) throws PssInternalException
	{
		setParametersFromUser( parameters , setAsChanged , false );
	}
	
	/**
	 * With setAsChanged, a name that is already changed is skipped unless changeOnSimulation is
	 * true. Every parameter that is not skipped is stored, whether or not it gets marked.
	 */
	public void setParametersFromUser( final Parameters parameters , boolean setAsChanged , boolean changeOnSimulation ) throws PssInternalException
	{
		SetupLogger.getLogger().fine( "set parameters from user:\n" + parameters );
		
		for( Parameter parameter : parameters.getParameters().values() )
		{
			if( setAsChanged && isChanged( parameter.getName() ) && changeOnSimulation == false )
			{
				SetupLogger.getLogger().fine( "not resetting since parameter is already changed: " + parameter );
				continue;
			}
			
			String currentValue = m_parameters.getParameterValue( parameter.getName() , false );

			// Example: the defaults hold timeout=30. A user value of timeout=60 with setAsChanged
			// false differs, so timeout goes into both sets. A value of timeout=30 is stored but
			// not marked, and a name with no current value is stored unmarked.
			if( setAsChanged || 
					( currentValue != null && parameter.getValue().equals( currentValue ) == false ) )
			{
				SetupLogger.getLogger().fine( "parameter changed by user: " + parameter );
				m_userExplicitChanged.add( parameter.getName() );
				// Names loaded as preset changes, such as registry overrides, are kept out of the
				// summary set.
				if( setAsChanged == false )
					m_userExplicitChangedForSummary.add( parameter.getName() );
			}
			
			m_parameters.setParameter( parameter );
		}
	}

	public void applyDefaultsToParameters( final Parameters parameters ) throws PssInternalException
	{
		SetupLogger.getLogger().fine( "applying defaults to parameters:\n" + m_parameters );
		
		// Each stored default is set on the target, whether or not its name is marked as changed.
		for( Parameter parameter : m_parameters.getParameters().values() )
		{
			parameters.setParameter( parameter );
		}
	}
	
	
	public boolean isChanged( final String parameterName ) throws PssInternalException
	{
		return m_userExplicitChanged.contains( parameterName );
	}

	public boolean isChangedForSummary( final String parameterName ) throws PssInternalException
	{
		return m_userExplicitChangedForSummary.contains( parameterName );
	}
	
	/**
	 * Marks the name in both sets without touching any stored value. This blocks later non-forced
	 * defaults for the name and reports it in the summary.
	 */
	public void setExplicitChanged( final String parameterName )
	{
		m_userExplicitChanged.add( parameterName );
		m_userExplicitChangedForSummary.add( parameterName );
	}

	
	@Override
	public String toString()
	{
		// super.toString supplies the object identity, which tells clones apart in logs.
		return "default parameters id(" + super.toString() + "):\n" + m_parameters.toString() + "\nchanged parameters: "+m_userExplicitChanged;
		
	}

}
