/*
 * Loads the update class by name through Class.forName and marks its XML with type="predefined".
 */
package com.sydalia.infra.update.core.install;

import com.sydalia.infra.update.core.UpdateId;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

public class UpdateInstallerPredefined extends UpdateInstaller
{

	protected Class<?> loadClass(String className, UpdateId updateId, final String temporyFolder) throws Throwable
	{
		// Trimmed so a class name read from XML with surrounding whitespace still resolves.
		className = className.trim();
		return (Class.forName(className));
	}


   public Element toXml() throws PssInternalException
   {
      Element scriptTag = super.toXml();
      scriptTag.setAttribute( "type", "predefined");
      
      return scriptTag;
   }
}
