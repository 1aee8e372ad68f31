/*
 * Rewrites one URL part by splitting it into key and value pairs and then keeping, blanking or
 * dropping each pair according to keyword rules in a data repository. init builds and reloads the
 * repository and can rename the rule column names. manage or a subclass constructor then sets the
 * delimiter, rule type and separators. analyzePart splits the text, handlePair checks each key
 * through getRuleType, addPair collects the kept pairs in pairVec, and toString joins them.
 * pairVec is per-instance state, so calls on one instance must not overlap.
 */
package com.sydalia.ifweb.dataloader.stepsimp.urllookupimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.configuration.ConfigurationException;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.lang.reflect.Field;
import java.util.Iterator;
import java.util.Vector;

public abstract class URLPartLogic implements Configurable
{
	// Fields	
	protected int pathPart;
	/**
	 * pathPart and delimiterID select which repository rules apply, and partRuleType picks the
	 * keep, blank or drop policy used in handlePair.
	 */
	protected long delimiterID;
	protected String partSeparator;
	protected String DomainName;
	protected long partRuleType;
	
	// Fields
	protected String partAssignment;
		
	// DB Specific Members
	public String dbFieldDelimiterID = "WWUR_WWUD_ID";
	/**
	 * Column names read from each rule record. init can replace any of these public fields.
	 */
	public String dbFieldURLPartHandle = "WWUR_URL_PART";
	public String dbFieldRuleType = "WWUR_RULE_TYPE";
	public String dbFieldKeyword = "WWUR_KEYWORD";
	
	protected DataRepository urlRuleRepository = null;
	
	Vector pairVec = new Vector();
		
	public URLPartLogic()
	{
	}
	
	// Configurable Members
	public void init(Conf conf)
	{
        this.urlRuleRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("url-rule-repository"));
		try
		{
			this.urlRuleRepository.reload();
		}
		catch (DataRepositoryException drex)
		{
			throw new DataLoaderRTException(drex);
		}		
		
		// Bind the configured field names onto this object's public fields
			
	    Iterator fields = conf.getConf("fields").getConfs("field");

	    Conf filedsConf = null;
	    Field currField = null;
	    while(fields.hasNext())
	    {
	      filedsConf = (Conf)fields.next();
	      try
	      {
	        // getField finds only public fields, so a configured name must match one of the public
	        // String fields. Any lookup or set failure becomes a ConfigurationException.
	        currField = this.getClass().getField(filedsConf.getString("name"));
	        currField.set(this, filedsConf.getString("bind-name"));
	      }
	      catch(Exception ex)
	      {
	        throw new ConfigurationException(ex.getClass() + ": " + ex.getMessage());
	      }
	    }	  
	}
	
	// URLPartRepository Specific Members
	public void manage(long delimiterID, long partRuleType, String partSeparator, String partAssignment)
	{
		this.delimiterID = delimiterID;
		this.partRuleType = partRuleType;		
		this.partSeparator = partSeparator;
		this.partAssignment = partAssignment;
	}

	protected String analyzePart(String part) throws DataRepositoryException
	{
		// Example: with separator "&", assignment "=", rule type 3 and a type 1 rule matching "a",
		// the part "a=1&b=2" becomes "b=2".
		int partLen = part.length();
		int pos0 = 0; // beginning pos
		int partPos; 
		if (partLen > 0)
		{
			int pos1 = 0; // end pos
			
			// Each piece runs to the next separator or to the end, and pos0 then skips one
			// character, so the separator is taken as one character. A trailing separator adds no
			// empty piece, but doubled separators give an empty piece that still goes through
			// handlePair.
			while (pos0 < partLen)
			{
				partPos = part.indexOf(this.partSeparator, pos0);
				pos1 = (partPos>-1)? partPos: partLen;
				String pairTemp = part.substring(pos0, pos1);
				this.addPair(this.handlePair(pairTemp));
				pos0 = pos1 + 1;
			}
		}
		
		String result = this.toString();
		pairVec.clear(); // the collected pairs must not carry over to the next call
		return result;
	}
	
	private Pair handlePair(String pairStr) throws DataRepositoryException
	{
		Pair pair = null;
		
		// create the pair 
		int partAssignPos = pairStr.indexOf(partAssignment);
		// A piece without the assignment text becomes a key with an empty assignment and value, so
		// it prints as the key alone.
		if (partAssignPos == -1)
			pair=new Pair(pairStr);
		else
			pair = new Pair(pairStr.substring(0, partAssignPos), this.partAssignment, pairStr.substring(partAssignPos + this.partAssignment.length()));
		// Rule type 1 keeps only listed keys: a type 3 match keeps the pair, a type 2 match keeps
		// the key with an empty value, and no match drops the pair.
		if (this.partRuleType == 1L)
		{
			long ruleType = this.getRuleType(this.pathPart, this.delimiterID, 2, 3, pair.getKey());
			
			if (ruleType == 2L)
			{
				pair.setValue("");
				return pair;
			}
			else if (ruleType == 3L)
				return pair;
		}		
		else if (this.partRuleType == 2L)
		{
			// Rule type 2: a type 3 match keeps the pair, no match blanks the value, and a type 1
			// match drops the pair.
			long ruleType = this.getRuleType(this.pathPart, this.delimiterID, 1, 3, pair.getKey());
			
			if (ruleType == -1L)
			{
				pair.setValue("");
				return pair;
			}
			else if (ruleType == 3L)
				return pair;
		}
		else if (this.partRuleType == 3L)
		{
			// Rule type 3: no match keeps the pair, a type 2 match blanks the value, and a type 1
			// match drops the pair.
			long ruleType = this.getRuleType(this.pathPart, this.delimiterID, 1, 2, pair.getKey());
			
			if (ruleType == -1L)
				return pair;
			else if (ruleType == 2L)
			{
				pair.setValue("");
				return pair;
			}
		}
		
		// Any other outcome, including an unknown partRuleType, returns null, and addPair skips
		// null.
		return null;
	}	
	
	protected RuleCounts getRuleCounts() throws DataRepositoryException
	{
		RuleCounts ruleCounts = new RuleCounts();
		Iterator recordIter = urlRuleRepository.getAllDataRecords().iterator();
		ReadOnlyRecord ruleRecord = null;
		while (recordIter.hasNext())
		{
			ruleRecord = (ReadOnlyRecord)recordIter.next();
			// The rule type value indexes the array, so it must be 0 to 3.
			if ( (ruleRecord.getLongValue(this.dbFieldDelimiterID) == this.delimiterID) && (ruleRecord.getLongValue(this.dbFieldURLPartHandle) == this.pathPart) )
			{
				ruleCounts.ruleType[0]++;
				ruleCounts.ruleType[(int)ruleRecord.getLongValue(this.dbFieldRuleType)]++;
			}
		}
		
		return ruleCounts;
	}
	
	protected long getRuleType(int pathPart, long delimiterID, int ruleType1, int ruleType2, String keyword) throws DataRepositoryException
	{
		Iterator recordIter = urlRuleRepository.getAllDataRecords().iterator();
		ReadOnlyRecord ruleRecord = null;
		while (recordIter.hasNext())
		{
			ruleRecord = (ReadOnlyRecord)recordIter.next();
			Like like = new Like(ruleRecord.getStringValue(dbFieldKeyword), Like.DEFAULT_ESCAPE_CHAR, true);
			// Each record's keyword is a Like pattern matched against the key. The first record in
			// repository order that matches the delimiter, the part, one of the two types and the
			// pattern decides the result, and -1 means no record did.
			if ( (ruleRecord.getLongValue(this.dbFieldDelimiterID) == delimiterID) && (ruleRecord.getLongValue(this.dbFieldURLPartHandle) == pathPart) &&
				 ((ruleRecord.getLongValue(this.dbFieldRuleType) == ruleType1) || (ruleRecord.getLongValue(this.dbFieldRuleType) == ruleType2)) &&
				 like.compare(keyword))
				return ruleRecord.getLongValue(this.dbFieldRuleType);
		}
		return -1L;
	}
	
	private void addPair(Pair pair)
	{
		if (pair == null)
			return;
		
		this.pairVec.addElement(pair);
	}
	
	public String toString()
	{
		String str = "";
		
		for(int i=0; i < this.pairVec.size(); i++)
		{
			Pair pair = (Pair)this.pairVec.elementAt(i);
			str += pair.toString() + this.partSeparator;
		}
		
		// Drops the one trailing separator character. For example, the pairs "a=1" and "b=2" with
		// "&" give "a=1&b=2".
		if (!str.equals(""))
			str = str.substring(0, str.length() - 1);
		
		return str;
	}

	/**
	 *  This object encapsulate pairs as parsed from the URL path part. 
	 *  Pair contains the value of the "key", the "=>" or ":"
	 *  or any separator and the pair value. 
	 * 
	 */
	class Pair
	{
		private String partAssignment;
		private String key;
		private String value;
		
		Pair(String key)
		{
			this(key,"","");
		}
		public String getKey()
		{
			return key;
		}
		public String getValue()
		{
			return value;
		}
		public String getPartAssignment()
		{
			return partAssignment;
		}

		Pair(String key2, String partAssignment2, String string)
		{
			this.key = key2;
			this.partAssignment = partAssignment2;
			this.value = string;
		}
		
		public void setKey(String k)
		{
			this.key = k;
		}
		public void setValue(String val)
		{
			this.value=val;
		}
		
		public void setPartAssignment(String partAssignment)
		{
			this.partAssignment = partAssignment;
		}
		
		public String toString()
		{
			return this.key + partAssignment + this.value;
		}
	}

}
