/*
 * Picks a configured file type for a request by matching its content type or path part against
 * comma-separated prefix, suffix and substring lists. The constructor builds one FileType per
 * child element of the given configuration, in document order. getType returns the first type
 * whose rules match, or null when none does.
 */
package com.sydalia.ifweb.Shared.ConfigurationManager;

import com.sydalia.end2end.shared.AppLogger;

import java.util.ArrayList;

import org.jdom.Element;

public class FileTypes {
	ArrayList<FileType> list;
	
	public FileTypes(Element conf)throws Exception{
		list = new ArrayList<FileType>(conf.getChildren().size());
		for (Object e : conf.getChildren()) {
			FileType ft = new FileType((Element)e);
			list.add(ft);
		}
	}
	
	public FileType getType(String pathPart, String contentType, AppLogger logger) {
		// When several types match, the first one in configuration order wins.
		for (FileType fileType : list) {
			if(fileType.isMatch(pathPart, contentType, logger))
				return fileType;
		}
		return null;
	}
	
	public class FileType{
		String name;
		int id;
		Strings contentType;
		Strings url;
		
		public FileType(Element conf)throws Exception{
			Element eCT = conf.getChild("content-type");
			Element eURL = conf.getChild("url");
			Element eID = conf.getChild("id");
			
			// The type's name is the tag of its element. Its id comes from a required id child,
			// and a missing or non-numeric id makes the constructor throw.
			name = conf.getName();
			id = Integer.parseInt(eID.getValue());
			
			if(eCT !=  null)
				contentType = new Strings(eCT);
			if(eURL !=  null)
				url = new Strings(eURL);
		}
		
		public boolean isMatch(String pathPart, String contentType, AppLogger logger){
			// Content type is tried before the path part. A null argument or a missing rule just
			// skips that check.
			if(this.contentType != null && contentType != null &&
					this.contentType.hasMatch(contentType, logger)){
				logger.finest("found match in '"+name+"' for contentType '"+contentType+"'");
				return true;
			}
			
			if( url != null && pathPart != null &&
					url.hasMatch(pathPart, logger)){
				logger.finest("found match in '"+name+"' for url '"+pathPart+"'");
				return true;
			}
			
			return false;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}
		
	}
	
	class Strings{
		String[] startsWith;
		String[] endsWith;
		String[] contains;

		
		public Strings(Element conf)throws Exception{
			Element eStartsWith = conf.getChild("starts-with");
			Element eEndsWith = conf.getChild("ends-with");
			Element eContains = conf.getChild("contains");
			
			// Values are split on commas without trimming, so "jpg, png" yields "jpg" and " png"
			// with its space kept. All checks are case-sensitive.
			if(eStartsWith != null)
				startsWith = eStartsWith.getValue().split(",");
			if(eEndsWith != null)
				endsWith = eEndsWith.getValue().split(",");
			if(eContains != null)
				contains = eContains.getValue().split(",");

		}

		public boolean hasMatch(String str, AppLogger logger){
			if (startsWith != null) {
				for (String conf : startsWith) {
					if(str.startsWith(conf)){
						logger.finest("'"+str+"' starts with '"+conf+"'");
						return true;
					}
				}
			}

			if (endsWith != null) {
				for (String conf : endsWith) {
					if(str.endsWith(conf)){
						logger.finest("'"+str+"' ends with '"+conf+"'");
						return true;
					}
				}
			}

			
			if (contains != null) {
				for (String conf : contains) {
					if(str.indexOf(conf) != -1){
						logger.finest("'"+str+"' contains '"+conf+"'");
						return true;
					}
				}
			}
			
			return false;
		}
	}

}
