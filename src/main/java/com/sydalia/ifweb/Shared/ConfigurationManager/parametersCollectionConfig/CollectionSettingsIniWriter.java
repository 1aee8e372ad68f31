/*
 * Writes an instance's URL collection settings and data patterns into INI sections through
 * IniManager. collectionSettingsWriteToIni flattens the path and parameter processors and their
 * rules into one '|'-separated value, and dataPatternsWriteToIni writes one numbered key per
 * pattern, with prefixes that encode two flags of the pattern.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.api.sharedutil.configuration.IniManager;
import com.sydalia.ifweb.Shared.ConfigurationManager.WebInstanceInfo;
import com.sydalia.ifweb.Shared.parametersCollection.CollectionSettingProcessor;
import com.sydalia.ifweb.Shared.parametersCollection.Rule;
import com.sydalia.ifweb.Shared.patterns.AbstractPatternsMethod;

import java.util.Iterator;
import java.util.List;

public class CollectionSettingsIniWriter {
	
	private static final char DELIMITER = '|';
	
	/**
	 * Each append writes the token followed by the delimiter, trimming string tokens first, so the
	 * built value always ends with one surplus '|'.
	 */
	private static class Appender{
		
		StringBuilder domainStrValue;
		
		Appender() {
			domainStrValue = new StringBuilder(250);
		}
		
		Appender append(String val){
			domainStrValue.append(val.trim()).append(DELIMITER);
			return this;
		}
		
		Appender append(int val){
			domainStrValue.append(val).append(DELIMITER);
			return this;
		}
		
		Appender append(char val){
			domainStrValue.append(val).append(DELIMITER);
			return this;
		}
	
	}
	
	public void collectionSettingsWriteToIni(IniManager ini, WebInstanceInfo instance) throws Exception {
		
		CollectorSettings csr = instance.getCollectorSettings();
		ini.addSection("CollectionSettings");
		Appender value;
		value = new Appender();
		
		value.domainStrValue.setLength(0);
		
		CollectionSettingProcessor path = csr.getSettings().getUriProcessor();		
		CollectionSettingProcessor param =  csr.getSettings().getParamsProcessor();
			
		// The value starts with domain rule, delimiter char and assignment char for the path
		// processor, then the same three for the parameter processor, then one triple per rule:
		// part number (1 for path, 2 for parameters), rule type and keyword.
		value.append(path.getDomainRule()).append(path.getDelimChar()).append(path.getAssignmentChar());
		value.append(param.getDomainRule()).append(param.getDelimChar()).append(param.getAssignmentChar());
		
		populateURLRulesExceptions(path.getRules(), 1, value);
		populateURLRulesExceptions(param.getRules(), 2, value);
		
		// drop the trailing delimiter
		value.domainStrValue.setLength(value.domainStrValue.length() - 1 );
		// The whole flattened value is stored under an empty key name in the CollectionSettings
		// section.
		ini.setKey("CollectionSettings", "", value.domainStrValue.toString());
	
	
	}
	
	
	/**
	 * Populate url rules & exceptions
	 */
	private void populateURLRulesExceptions(List <Rule> rules, int urlPart,  Appender value) throws Exception
	{
		// A null rule list adds no tokens and leaves the value as it is.
		if (rules == null)
			return;

		Iterator <Rule> iterator = rules.iterator();		

		while (iterator.hasNext())
		{			
			Rule rule = iterator.next();			
			value.append(urlPart).append(rule.getRuleType()).append(rule.getKeyword());
		}				
	}	
	
	
	public void dataPatternsWriteToIni(IniManager ini, WebInstanceInfo instance) throws Exception {
		
		DataPatterns dp = instance.getDataPatterns();		
		List<List<AbstractPatternsMethod>> list = dp.getUrlPatterns();
		String name;
		int count = 1;
		ini.addSection("DataPatterns");
		for (List<AbstractPatternsMethod> patterns : list){
			for (AbstractPatternsMethod pattern : patterns){
				// count runs across all inner lists, so names stay unique even when patterns share
				// a name; a pattern named p that is second overall, includes the keyword and does
				// not use the replacer becomes p2, then $p2, then _$p2.
				name = pattern.getName() + String.valueOf(count ++);
				if (pattern.isIncludeKeyword())
					name = '$' + name;
				if (!pattern.isUseReplacer())
					name = '_' + name;
				ini.setKey("DataPatterns", name, pattern.getPattern());			
			}
		}

	}
	
	
	
	

}
