package com.sydalia.api.dataloader.summarystep;

import com.sydalia.api.dataloader.filters.FilterManager;
import com.sydalia.api.dataloader.infra.record.Record;
import com.sydalia.api.dataloader.outputmanager.Branch;
import com.sydalia.api.dataloader.outputmanager.OutputterException;
import com.sydalia.api.dataloader.outputmanager.PersistentObject;
import com.sydalia.api.dataloader.topic.TopicException;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

/** This is a SummaryBranch, but it filters out records before exporting.
   Filtered records are reduced to their identifiers with a different
   RecordProcessor, then resubmitted to a sub branch that aggregates them
   with the filter aggregators record processor before export.
*/
public class FilteredSummaryBranch extends SummaryBranch {
    protected transient RecordProcessor filterIdentRecordProcessor;
    protected transient RecordProcessor filterAggRecordProcessor;
    protected transient FilterManager filterManager;


	/*************************************************
	 *     Constructors and initialization
    ************************************************/

    /**
     *	Constructor
     */
    public FilteredSummaryBranch() {
    }

    /**
     * The copy shares the processor and filter manager instances with the source branch and does
     * not create new ones.
     */
    protected FilteredSummaryBranch(FilteredSummaryBranch branch0) {
    	super(branch0);

        filterIdentRecordProcessor = branch0.filterIdentRecordProcessor;
        filterAggRecordProcessor = branch0.filterAggRecordProcessor;
        filterManager = branch0.filterManager;
    }

    /**
     * Initialize the record processors and filter manager from configuration object
     * @param conf Configuration object
     */
    public void init(Conf conf) {
		super.init(conf);

        Conf filterIdentConf = conf.getConf("filter-identifiers-record-processor");

        filterIdentRecordProcessor = (RecordProcessor) InstanceFactory.newInstance(filterIdentConf);

        Conf filterAggConf = conf.getConf("filter-aggregators-record-processor");

        filterAggRecordProcessor = (RecordProcessor) InstanceFactory.newInstance(filterAggConf);

        Conf filterManagerConf = conf.getConf("filter-manager");

        filterManager = (FilterManager) InstanceFactory.newInstance(filterManagerConf);
    }

	/*************************************************************
	 *      Functions related to branch management
	 *
	 *************************************************************/

    /**
     * Create new branch instance
     */
    public Branch createNew() {
        return new FilteredSummaryBranch(this);
    }

    public void setPersistent(Object obj) {
        PersistentObject spo = (PersistentObject) obj;

        // The transient processors and filter manager are taken from the restored branch before
        // the superclass restores its own state.
        FilteredSummaryBranch persistentBranch = (FilteredSummaryBranch) spo.getBranch();
        filterIdentRecordProcessor = persistentBranch.filterIdentRecordProcessor;
        filterAggRecordProcessor = persistentBranch.filterAggRecordProcessor;
        filterManager = persistentBranch.filterManager;
        super.setPersistent(obj);
    }

	public void doPrepare()
        throws TopicException {

        if (isReadyToCommit() && m_fileHandler != null) {
            try {
                // First export non filtered records, and mark down the filtered ones
                FilteredSummaryBranch filteredBranch = (FilteredSummaryBranch) createNew();
                filteredBranch.recordProcessor = this.filterAggRecordProcessor;

                Collection<Record> filteredOutRecordsCollection = new LinkedList<Record>();

                Iterator<Record> recIter = summaryHash.values().iterator();
                Record curRec;

                // Go through all the summary records and send only those that are not to be filtered out
                while (recIter.hasNext()) {
                    curRec = recIter.next();
                    // Records that pass the filter are written at once. Records that are filtered
                    // out are held back and merged through the sub branch below.
                    if (filterManager.isToBeFiltered(curRec))
                    {
                    	filteredOutRecordsCollection.add(curRec);
                    }
                    else
                    {
                    	m_fileHandler.writeRecord(curRec);
                    }
                }

                // The hash is cleared only after every record has been routed, so no record is
                // written twice.
                summaryHash.clear();

                recIter = filteredOutRecordsCollection.iterator();

                // now resend only the ids
                while (recIter.hasNext()) {
                    curRec = recIter.next();
                    // The identifier processor works in place, so the input and output record are
                    // the same object. Records that reduce to equal identifiers can then merge in
                    // the sub branch.
                    filterIdentRecordProcessor.process(curRec, curRec);
                    filteredBranch.addRecord(curRec);
                }

                // The merged filtered records are written last, after all records that were not
                // filtered.
                m_fileHandler.writeRecord(filteredBranch.summaryHash.values());
            }
            catch (OutputterException ex) {
                throw new TopicException(ex);
            }
        }
    }

}
