/*
 * Orders records by a list of key fields read from configuration, taking each field's comparator
 * from a ComparatorsManager built from the field-comparators section. compare tries the fields in
 * order and returns the first non-zero result: with keys a and b, equal a values and -1 from b
 * give -1. init must run before compare.
 */
package com.sydalia.api.dataloader.infra.record.recordcomparator;

import com.sydalia.api.dataloader.infra.record.ReadOnlyRecord;
import com.sydalia.api.sharedutil.configuration.Conf;
import com.sydalia.api.sharedutil.configuration.Configurable;
import com.sydalia.api.sharedutil.utilities.InstanceFactory;

import java.io.Serializable;
import java.util.Comparator;

public class RecordComparator implements Comparator<ReadOnlyRecord>,Configurable,Serializable {
	
	ComparatorsManager comparatorManager;
    String [] keyFields;

	public RecordComparator() {}

	@Override
	public void init(Conf conf) {
        keyFields = conf.getStringArray("key","name");
		comparatorManager = (ComparatorsManager)InstanceFactory.newInstance(conf.getConf("field-comparators"));
	}

	@Override
	public int compare(ReadOnlyRecord rec1, ReadOnlyRecord rec2) {
		// The same instance short-circuits to 0 without consulting any comparator; an empty key
		// list also yields 0.
		if (rec1 == rec2) return 0;
        String fieldName;
        ComparatorInterface ci;
        int result=0;

        for (int i=0;i<keyFields.length;i++) {
            fieldName = keyFields[i];
            // Every key field needs a comparator registered under the same name, otherwise ci is
            // null.
            ci = comparatorManager.getComparator(fieldName);
            result = ci.compare(rec1, rec2);
            if (result!=0) return result;
        }

        return result;
	}
}
