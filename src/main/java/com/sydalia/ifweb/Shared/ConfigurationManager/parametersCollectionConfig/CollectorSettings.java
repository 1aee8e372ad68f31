/*
 * Splits request URLs into parts (protocol, path, parameters, file extension) and rewrites the
 * path and parameter parts with the rules held in a Settings object. init must run before any
 * extraction, since every extraction method reads the settings it builds from ParametersSettings.
 * applySettings first extracts the parts, then passes the path part through the URI processor and
 * the raw parameter text through the parameter processor. Equality is decided only by the
 * domainRules lists, compared position by position.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager.parametersCollectionConfig;

import com.sydalia.end2end.shared.AppLogger;
import com.sydalia.ifweb.Shared.parametersCollection.CollectionSettingsPair;

import java.util.ArrayList;
import java.util.List;

public class CollectorSettings
{
	private ArrayList <Settings> domainRules;
	private Settings settings;
	AppLogger logger;
	private ParametersSettings paramSettings;
	
	
	public CollectorSettings(AppLogger logger)
	{
		domainRules = new ArrayList <Settings>();
	    this.logger = logger ;
    }
	
	
	public void init (ParametersSettings paramSettings )
	{
        // The pair gets a URI processor from the path-part exception rules, rule type, separator
        // and assignment character, and a parameter processor from the matching parameter
        // settings; Settings then wraps both together with the raw settings.
        CollectionSettingsPair pair = new CollectionSettingsPair();
        
        pair.initUriProcessor (paramSettings.getPathPartURLExceptionRules(), 
        		paramSettings.getPathRuleType(),
        		paramSettings.getPathSeparator(),
        		paramSettings.getPathPartAssignment()); 
        
        pair.initParamsProcessor (paramSettings.getParamPartURLExceptionRules(),
        							paramSettings.getParmRuleType(),
        							paramSettings.getParmSeparator(),
        							paramSettings.getParmPartAssignment());  
        
   
        settings = new Settings(pair, paramSettings);
        this.paramSettings = paramSettings;
        
	}
	
	/**
	 * Returns the text after the last file-extension splitter in the final path segment, ignoring
	 * one trailing separator. Nothing is returned when the splitter is not in that segment or the
	 * extension is longer than maxFileExtLength. For example, "/a/b.html/" gives "html". An empty
	 * part gives nothing.
	 */
	private String extractFileExtension(String part, int maxFileExtLength)
	{		
		int fileExtPos = part.lastIndexOf(settings.fileExtensionSplitter);
		boolean endWithSeparator = (part.length() > 0 && part.charAt(part.length()-1) == settings.getPathSeparator());

		int pathSeparatorPos;
		int reduceFromEnd = 0;
		if (endWithSeparator)
		{
			// The search starts before the final character so the trailing separator is not itself
			// taken as the segment boundary.
			pathSeparatorPos = part.lastIndexOf(settings.getPathSeparator(), part.length()-2);
			reduceFromEnd = 1;
		}
        else
        	pathSeparatorPos = part.lastIndexOf(settings.getPathSeparator());
		
		String fileExt = "";
		// The length test counts every character after the splitter, including a trailing
		// separator, so "/a/b.html/" measures 5 against the limit while returning 4 characters;
		// without a splitter lastIndexOf gives -1, which never exceeds pathSeparatorPos.
		if (fileExtPos > pathSeparatorPos && (part.length() - (fileExtPos + 1)) <= maxFileExtLength)
		{
			fileExt = part.substring(fileExtPos + 1, part.length()-reduceFromEnd);
			if (fileExt.length() == 0)
			{
				fileExt = "";
			}
		}
		
		return fileExt;
	}
	
	//find the domain position
	private int extractDomainEndPosition(String url)
	{
		// Relative URLs starting with '/' have no domain, and -1 makes extractURI return the whole
		// string; an empty url throws here because charAt(0) is read.
		if (url.charAt(0) == '/')
			return -1;
		
		if ( ! url.startsWith("http"))
			return -1;
		
		int domainStartPos = url.indexOf("://");
		int schemeSeparatorLength = 3;
		if (domainStartPos == -1){
			// Falls back to the percent-encoded colon form, whose separator is five characters
			// long.
			domainStartPos = url.indexOf("%3a//");
			schemeSeparatorLength = 5;
		}
		if (domainStartPos == -1)
			return -1;
		
		int domainNameEndPos1 = url.indexOf("/", domainStartPos+schemeSeparatorLength);
		int domainNameEndPos2 = url.indexOf("?", domainStartPos+schemeSeparatorLength);
		if (domainNameEndPos1 == -1 || domainNameEndPos2 == -1)
		{
			if (domainNameEndPos1 == domainNameEndPos2)
			{
				domainNameEndPos1 = url.length();
			}
			else if (domainNameEndPos1 < domainNameEndPos2)
			{
				domainNameEndPos1 = domainNameEndPos2;
			}
		}
		else if (domainNameEndPos1 > domainNameEndPos2)
			domainNameEndPos1 = domainNameEndPos2;
		
		return domainNameEndPos1;
	}
	
	private String extractURI(String url, int domainEndPos)
	{
		if (domainEndPos == -1)
			return url;
		
		return url.substring(domainEndPos);				
	}
	
	private int getSplitterPosition(String url, char delim)
	{
		return url.indexOf(delim);		
	}
	
	private String getProtocol(String url) 
	{
		String protocol = "";
		// The protocol is the lower-cased text before the first ':' or, when there is none, before
		// "%3a"; a separator at index 0 or no separator gives an empty protocol.
		int protEndPos = url.indexOf(":");
		if (protEndPos == -1)
			protEndPos = url.indexOf("%3a");
		if (protEndPos > 0)
		{
			protocol = url.substring(0, protEndPos).toLowerCase();
		}
		if (protocol == null)
		{
			return null;
		}
		
		// https is tested before http because it also starts with http; variants are normalized to
		// https, http or ftp with a warning, and any other protocol over five characters is cut to
		// four, so "mailto" becomes "mail".
		if (protocol.startsWith("https"))
		{
			if ( ! protocol.equalsIgnoreCase("https"))
			{
				logger.warning("6551057", "invalid protocol", protocol);
			}
			return "https";
		}
		else if (protocol.startsWith("http"))
		{
			if ( ! protocol.equalsIgnoreCase("http"))
			{
				logger.warning("6551057", "invalid protocol", protocol);
			}
			return "http";
		}
		else if (protocol.startsWith("ftp"))
		{
			if ( ! protocol.equalsIgnoreCase("ftp"))
			{
				logger.warning("6551057", "invalid protocol", protocol);
			}
			return "ftp";
		}
		else if (protocol.length() > 5)
		{
			return protocol.substring(0, 4);
		}
		else
		{
			return protocol;
		}
	}	
	
	private URLParts extractURLParts(String url, String protocol)
	{
		URLParts urlParts = new URLParts();
        
        int endPosition = -1;
        endPosition = extractDomainEndPosition(url);
        
		// endPosition is -1 for relative URLs and at most url.length(), so only a domain with
		// nothing after it skips this block, leaving path, parameter and extension at whatever
		// URLParts starts with.
		if (endPosition < url.length())
		{
            // There's an URI in the given URL.
            
			String uri = extractURI(url, endPosition);						
			
			urlParts.setIncludeTitle(settings.isIncludeTitle);
			int splitterPosition = getSplitterPosition(uri, settings.delimiterSplitter);
			// With no delimiter splitter the whole URI is the path and the splitter is recorded as
			// a space; otherwise the text after the first splitter becomes both the unanalyzed and
			// the initial parameter part.
			if (splitterPosition  == -1)
			{
				urlParts.setPathPart(uri);
				urlParts.setDelimiterSplitter(' ');
			}
			else
			{
				urlParts.setPathPart(uri.substring(0, splitterPosition));
				urlParts.setUnanalyzedParameterPart(uri.substring(splitterPosition+1));
				urlParts.setParameterPart(urlParts.getUnanalyzedParameterPart());
				urlParts.setDelimiterSplitter(settings.delimiterSplitter);
			}
			// Extensions longer than five characters are not recorded.
			urlParts.setFileExtension(extractFileExtension(urlParts.getPathPart(), 5));
		}
		urlParts.setProtocol(protocol);
		urlParts.setParamSeparator(settings.getParamSeparator());		
		return 	urlParts;
	}	
	
	
	public URLParts extractURLParts(String url)
	{
            return extractURLParts(url, getProtocol(url) );
	}
	
	
	/**
	 * domainName is not used; the caller's protocol is passed through as given.
	 */
	public URLParts extractURLParts(String url, String domainName, String protocol)
	{
            return extractURLParts(url, protocol);
	}	
	
	
	
	public URLParts applySettings(String url, String protocol) throws Exception
	{
		
		URLParts parts = extractURLParts(url, protocol);
		// Only the path part and the parameter part are replaced; the unanalyzed parameter text
		// stays as extracted.
		String processedPart = settings.uriProcessor.processPart(parts.getPathPart());
		parts.setPathPart(processedPart);
		processedPart  = settings.paramsProcessor.processPart(parts.getUnanalyzedParameterPart());
		parts.setParameterPart(processedPart);
		return parts;		
	}
	
	
	public URLParts applySettings(String url) throws Exception
	{
		// The protocol is derived from the URL itself and normalized as in getProtocol.
		return applySettings (url, getProtocol(url));
	}
	
	public List <Settings> getDomainRules()
	{
		return domainRules;
	}

	public Settings getSettings() {
		return settings;
	}

    public ParametersSettings getParamsSettings()
    {
        return this.paramSettings;
    }

	@Override
	public boolean equals(Object o) 
	{
		// settings and paramSettings are not consulted; only the sizes and elements of the two
		// domainRules lists decide the result.
		CollectorSettings other = (CollectorSettings)o;
		if (other.domainRules.size() != this.domainRules.size())
			return false;
		if (this.domainRules.size() == 0)
			return true;
		for (int i=0; i<this.domainRules.size() ; i++)
		{
			Settings domainSettings = domainRules.get(i);
			Settings otherDomainSettings = other.domainRules.get(i);
			if ( ! domainSettings.equals(otherDomainSettings))
				return false;
		}
		return true;
	}
	
	
}
