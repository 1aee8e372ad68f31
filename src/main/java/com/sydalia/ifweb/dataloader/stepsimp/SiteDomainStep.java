package com.sydalia.ifweb.dataloader.stepsimp;

import com.sydalia.api.dataloader.infra.datarepository.DataRepository;
import com.sydalia.api.dataloader.infra.datarepository.DataRepositoryException;
import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.steps.AbstractStep;
import com.sydalia.api.dataloader.steps.StepException;
import com.sydalia.api.dataloader.steps.StepStatus;
import com.sydalia.shared.util.collection.Like;
import com.sydalia.api.dataloader.utilities.DataLoaderRTException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;
import java.util.Iterator;

/**
 * Resolves each record's domain name to a domain ID, creating the domain and its site_domain link
 * on first sight. The three repositories and the three reusable records are set up in init and
 * shared by every call.
 */
public class SiteDomainStep extends AbstractStep
{
	// Data Repositories
	protected DataRepository domainRepository = null;
	protected DataRepository siteRuleRepository = null;
	protected DataRepository siteDomainRepository = null;

	// Records
	protected Record domainRepositoryRec = null;
	protected Record siteDomainRepositoryRec = null;
	protected Record siteRuleRepositoryRec = null;

	// Fields
	public String fieldDomainName = null; // Domain input field
	public String fieldDomainID = null; // Output field

	// DB Fields
	public String dbDomainFieldID = null; // Domain DB Fields
	public String dbDomainFieldName = null;
	public String dbSiteDomainFieldSiteID = null; // Site Domain DB Fields
	public String dbSiteDomainFieldSiteRulesID = null;
	public String dbSiteDomainFieldDomainID = null;
	public String dbSiteRuleFieldID = null; // Site Rule DB Fields
	public String dbSiteRuleFieldRuleType = null;
	public String dbSiteRuleFieldSiteRule = null;
	public String dbSiteRuleFieldSiteID = null;

	// Constants
	public static final int DEFAULT_SITE_ID = 40; // Default Site ID
	/**
	 * Written as the site rule ID when no site rule matches, together with DEFAULT_SITE_ID.
	 */
	public static final int DEFAULT_ID = 0; // default id for not found records

	/**
	 * Initialize Step.
	 *
	 * @param conf Conf
	 */
	@Override
	public void init(final Conf conf) {

		super.init(conf);

		// DB Repository
		domainRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("domain-repository"));
		siteRuleRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("site-rules-repository"));
		siteDomainRepository = (DataRepository)InstanceFactory.newInstance(conf.getConf("site-domain-repository"));
		try
		{
			// All three repositories are reloaded before any lookup, so every search in doStep
			// runs against data read at init time plus whatever this step inserts later.
			domainRepository.reload();
			siteRuleRepository.reload();
			siteDomainRepository.reload();
		} catch (DataRepositoryException drex)
		{
			// A load failure during init is rethrown unchecked, since init has no checked
			// exception to carry it.
			throw new DataLoaderRTException(drex);
		}

		// Records
		domainRepositoryRec = domainRepository.newRecord();
		siteDomainRepositoryRec = siteDomainRepository.newRecord();
		siteRuleRepositoryRec = siteRuleRepository.newRecord();
	}

	/* (non-Javadoc)
	 * @see com.sydalia.api.dataloader.steps.AbstractStep#doStep(com.sydalia.api.dataloader.infra.record.Record, java.util.Collection)
	 */
	public StepStatus doStep(Record record, Collection <Record>  recordList) throws StepException
	{
		// Get Domain
		String domainName = (record.getStringValue(fieldDomainName));
		ReadOnlyRecord record0 = findDomainByName(domainName);

		// Unknown domain: insert it. A null result means the insert reported zero rows.
		if (record0 == null)
		{	// Create new Domain
			record0 = createNewDomain(domainName);
		}

		// If no new record was inserted, look the domain up again.
		if (record0==null)
		{
			// When the second lookup also finds nothing, record0 stays null and the getLongValue
			// call below throws.
			record0 = findDomainByName(domainName);
		}
		// Output ID field
		record.setLongValue(fieldDomainID, record0.getLongValue(dbDomainFieldID));
		// The input record is passed on with the domain ID added.
		recordList.add(record);
		return StepStatus.OK;
	}

	/**
	 * Search domain table for domain name
	 * @param name The domain name
	 * @return the DB record if found. Otherwise null
	 * @throws StepException if DataRepositoryException was caught
	 */
	protected ReadOnlyRecord findDomainByName(String name) throws StepException
	{
		// look for domain by name
		domainRepositoryRec.setFieldValue(dbDomainFieldName, name);
		ReadOnlyRecord recordRes = null;
		try
		{
			// Only the name field is set on the shared template, so the search constraint depends
			// on the fields this step writes into it.
			recordRes = domainRepository.findByConstraint(domainRepositoryRec);
		} catch (DataRepositoryException drex)
		{
			throw new StepException(drex);
		}
		return recordRes;
	}

	/**
	 * Create new Domain in DB
	 * @param name Domain name to create
	 * @return the new record if created. Otherwise null
	 * @throws StepException if DataRepositoryException was caught
	 */
	protected Record createNewDomain(String name) throws StepException
	{
		ReadOnlyRecord recordSiteRule;
		long siteID, domainID, siteRuleID;
		Record record0 = domainRepository.newRecord();
		record0.setFieldValue(dbDomainFieldName, name);
		try
		{
			int rows = domainRepository.insert(record0);
			// Zero rows inserted means no domain was created. The site_domain link is then skipped
			// and the caller looks the domain up instead.
			if (rows == 0) return null;
		} catch (DataRepositoryException drex)
		{
			throw new StepException(drex);
		}

		// Domain was created successfully, now find it's matching Site Rule and site.
		recordSiteRule = findSiteRuleByDomainName(name);
		// The lookup always returns a record, either the matching site rule or one holding the default values.
		siteID = recordSiteRule.getLongValue(dbSiteRuleFieldSiteID);
		siteRuleID = recordSiteRule.getLongValue(dbSiteRuleFieldID);
		// The new domain ID is read back from the inserted record, so it depends on insert filling
		// the ID field.
		domainID = record0.getLongValue(dbDomainFieldID);

		// Now we have all the relevant information. Insert a entry to the site_domain table.
		insertSiteDomain(siteID, siteRuleID, domainID);

		return record0;
	}

	/**
	 * Insert new Domain data to DB
	 * @param siteId Site int value
	 * @param siteRuleID	Site Rule int value
	 * @param domainID Domain int value
	 * @throws StepException if DataRepositoryException was caught
	 */
	protected void insertSiteDomain(long siteId, long siteRuleID, long domainID) throws StepException
	{
		siteDomainRepositoryRec.setLongValue(dbSiteDomainFieldSiteID, siteId);
		siteDomainRepositoryRec.setLongValue(dbSiteDomainFieldSiteRulesID, siteRuleID);
		siteDomainRepositoryRec.setLongValue(dbSiteDomainFieldDomainID, domainID);
		try
		{
			siteDomainRepository.insert(siteDomainRepositoryRec);
		} catch (DataRepositoryException drex)
		{
			throw new StepException(drex);
		}
	}

	/**
	 * Find site Rule by Domain name.
	 * @param name The Domain name
	 * @return DB Record of the site_rules record which matches the Domain Name. Otherwise a record holding the default values.
	 * @throws StepException if DataRepositoryException was caught
	 */
	protected ReadOnlyRecord findSiteRuleByDomainName(String name) throws StepException
	{
		// Rule type 1 is matched exactly on the site rule text. Only when that fails are the type
		// 2 rules tried below as Like patterns.
		siteRuleRepositoryRec.setLongValue(dbSiteRuleFieldRuleType, 1);
		siteRuleRepositoryRec.setStringValue(dbSiteRuleFieldSiteRule, name);
		Record recordRes = null;
		try
		{
			recordRes = (Record)siteRuleRepository.findByConstraint(siteRuleRepositoryRec);
			if (recordRes != null)
			{
				return recordRes;
			}
			else
			{ // Need to check the like strings
				// Like rules are tried in repository order and the first match wins, so
				// overlapping patterns depend on that order.
				Iterator rows = siteRuleRepository.getAllDataRecords().iterator();
				ReadOnlyRecord currRow = null;
				Like like = null;
				while (rows.hasNext())
				{
					currRow = (ReadOnlyRecord)rows.next();
					if (currRow.getLongValue(dbSiteRuleFieldRuleType) == 2)
					{ // This is a Like comparison
						// Each pattern is compiled per row, per lookup.
						like = new Like(currRow.getStringValue(dbSiteRuleFieldSiteRule), '\n', true);
						if (like.compare(name)) return currRow;
					}
				} // End loop on site_rule table
	        } // End if no Exact match was found for site_rules
		} catch (DataRepositoryException drex)
		{
			throw new StepException(drex);
		}
		// If neither exact nor like was found, we need to use the default value.
		if (recordRes == null)
		{
			recordRes = siteRuleRepository.newRecord();
		}
		recordRes.setLongValue(dbSiteRuleFieldSiteID, DEFAULT_SITE_ID);
		recordRes.setLongValue(dbSiteRuleFieldID, DEFAULT_ID);
		return recordRes;
	}

}
