/*
 * Generates test location, grouping and SLA definitions, each with a fixed number of rules, in
 * place of the instance data built by its superclass. The constructor first runs the superclass
 * parsing, so the file must still pass it, then reads the same file again for the counts and the
 * delete flag. doWork optionally deletes the existing location, group and SLA data and then adds
 * the new definitions of each kind.
 */
package com.sydalia.infra.generator;

import com.sydalia.infra.db.DbGroupDefinition;
import com.sydalia.infra.db.DbGroupDefinitions;
import com.sydalia.infra.db.DbGroupRule;
import com.sydalia.infra.db.DbGroupRules;
import com.sydalia.infra.db.DbLocationDefinition;
import com.sydalia.infra.db.DbLocationDefinitions;
import com.sydalia.infra.db.DbLocationRule;
import com.sydalia.infra.db.DbLocationRules;
import com.sydalia.infra.db.DbProxy;
import com.sydalia.infra.db.DbSlaDefinition;
import com.sydalia.infra.db.DbSlaDefinitions;
import com.sydalia.infra.db.DbSlaRule;
import com.sydalia.infra.db.DbSlaRules;
import com.sydalia.infra.main.core.threads.MainThread;
import com.sydalia.shared.util.exception.PssInternalException;
import com.sydalia.shared.util.xml.XmlBuilder;

import org.jdom.Element;

public class GeneratorSettings extends GeneratorScript
{

	private int m_definitionsNum;
	private int m_rulesNum;
	private boolean m_deleteExisting;

	public GeneratorSettings(String filePath) throws Exception
	{
		super(filePath);
		
		XmlBuilder builder = new XmlBuilder(filePath);
		Element root = builder.getRoot();
		Element main = root.getChild(PARAMETERS);
	
		// A value of 0 is rejected like a missing one, since getConfigurationInt returns 0 for
		// both.
		m_definitionsNum = this.getConfigurationInt(main, "definitions-number");
		if(m_definitionsNum == 0)
		{
			throw new Exception("definitions-number parameter is missing in parameters file - " + filePath);
		}
		
		m_rulesNum = this.getConfigurationInt(main, "rules-number-per-def");
		if(m_rulesNum == 0)
		{
			throw new Exception("rules-number-per-def parameter is missing in parameters file - " + filePath);
		}
		
		//at this stage i don't verify existence of parameter, if it not exists it won't be deleted
		m_deleteExisting = this.getConfigurationBoolean(main, "delete-existing-defs");					
	}
	
	public static void main(String[] args) throws Exception
	{
		System.out.println("starting");
		if (args.length == 0)
		{
			System.err.println("Usage <filepath>");
			System.exit(1);
		}
		try
		{			
			GeneratorSettings f = new GeneratorSettings(args[0]);
			f.doWork();
			System.out.println("handling done");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

		
	/**
	 * Unlike the superclass version, this generates no instances and does no proxy sync.
	 */
	@Override
	public void doWork() throws Exception
	{
		MainThread.setMainThread(true);
		Utils.verifyI3fpUp();
		
		// Each delete step removes the rules before their definitions.
		if(m_deleteExisting)
		{
			deleteLocations();
			deleteGroupiing();
			deleteSla();		
		}
		
		addLocations();
		addGrouping();
		addSla();
	}
	
	/**
	 * Rules already flagged as deleted are skipped; every definition is deleted.
	 */
	private void deleteSla() throws PssInternalException
	{
		DbSlaRules rules = DbSlaRules.loadAll();
		for(DbSlaRule rule : rules)
		{
			if(!rule.getDeleted())
				rule.delete();
		}
		
		DbSlaDefinitions defs = DbSlaDefinitions.loadAll(false);
		for(DbSlaDefinition def : defs)
		{
			def.delete();
		}
		
		System.out.println("Existing Slas deleted");
	}
	
	private void deleteGroupiing() throws PssInternalException
	{		
		for(DbGroupRule rule: DbGroupRules.loadAll(false))
		{
			rule.delete();
		}
		
		for(DbGroupDefinition def : DbGroupDefinitions.loadAll(false))
		{
			def.delete();
		}	
		
		System.out.println("Existing Grouping deleted");
	}
		
	private void deleteLocations() throws PssInternalException
	{		
		DbLocationRules rules = DbLocationRules.loadAll(false);
		for(DbLocationRule rule : rules)
		{
			rule.delete();
		}
		
		for(DbLocationDefinition def :DbLocationDefinitions.loadAll(false))
		{
			def.delete();
		}
		
		System.out.println("Existing Locations deleted");
	}
		
	private void addGrouping() throws PssInternalException
	{		
		// Definitions are numbered 1 to m_definitionsNum, and each gets rules numbered 1 to
		// m_rulesNum, so counts 2 and 3 give two groups with rules 1 to 3 each; translations are
		// updated once all rules of a definition are added.
		for(int i=1; i< m_definitionsNum +1; i++)
		{
			DbGroupDefinition group = new DbGroupDefinition();
			group.setName("Generated group " + i);
            group.setProxyId(DbProxy.loadFirst().getId());
            group.setEntity("P");
            group.setTechnology("MQ");
            group.add();
            
            System.out.println("Group added - " + group.getName());
            for(int j=1; j< m_rulesNum +1; j++)
            {
            	DbGroupRule groupRule = new DbGroupRule();
            	groupRule.setDefinitionId(group.getId());
            	groupRule.setRule("Generated rule " + j);
            	groupRule.setRuleType(1);
            	groupRule.add();
            }
            group.updateTranslations(null);
		}
	}
	
	private void addLocations() throws PssInternalException
	{
		int startIp = 16843009; // this is 1.1.1.1
		int endIp = 16843010; // this is 1.1.1.2 
		
		String ipStartStr = "";
		String ipEndStr = "";
		
		for(int i=1; i< m_definitionsNum +1; i++)
		{
			DbLocationDefinition location = new DbLocationDefinition();
			location.setName("Generated location " + i);
            location.setProxyId(DbProxy.loadFirst().getId());
            location.add();
            System.out.println("Location added - " + location.getName());
            for(int j=1; j< m_rulesNum +1; j++)
            {
            	startIp ++;
            	endIp++;
            	
            	ipStartStr = "1.1.1." + j;
            	ipEndStr = "1.1.1." + (j+1);
           
            	DbLocationRule locationRule = new DbLocationRule();
            	locationRule.setDefinitionId(location.getId());
            	
            	locationRule.setEndIp(endIp);
            	locationRule.setStartIp(startIp);
            	locationRule.setStartIpStr(ipStartStr);
            	locationRule.setEndIpStr(ipEndStr);
            	locationRule.add();
            }
            location.updateTranslations(null);
		}
	}
		
	/**
	 * Builds SLA definitions with fixed colour thresholds and codes, each followed by generated
	 * rules in the same way as addGrouping.
	 */
	private void addSla() throws PssInternalException
	{
		for(int i=1; i< m_definitionsNum +1; i++)        
		{
			DbSlaDefinition sla = new DbSlaDefinition();
			sla.setName("Generated sla " + i);
            sla.setProxyId(DbProxy.loadFirst().getId());
            sla.setEntityId("A");
            sla.setRed(2);
            sla.setYellow(1);
            sla.setTechnologyCode("MQ");
            sla.setType("S");
            sla.setAnCode("T");
            sla.setRfcInd("T");
            sla.add();
            
            System.out.println("Sla added - " + sla.getName());
            for(int j=1; j< m_rulesNum +1; j++)
            {
            	DbSlaRule slaRule = new DbSlaRule();
            	slaRule.setDefinitionId(sla.getId());
            	slaRule.setRule("Generated rule " + j);
            	slaRule.setRuleType(1);
            	slaRule.add();
            }
            sla.updateTranslations(null);
		}
	}
}
