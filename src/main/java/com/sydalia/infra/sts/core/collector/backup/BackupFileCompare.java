/*
 * Compares File objects by name only, through UniqueIdCompare, with the direction fixed at
 * construction. Any argument that is not a File fails with ClassCastException.
 */
package com.sydalia.infra.sts.core.collector.backup;

import com.sydalia.infra.sts.core.collector.UniqueIdCompare;

import java.io.File;
import java.util.Comparator;

public class BackupFileCompare implements Comparator<Object>
{
    boolean m_ascending;

    public BackupFileCompare(boolean ascending)
    {
        m_ascending = ascending;
    }

    public int compare(Object o1, Object o2)
    {
        File file1 = (File) o1;
        File file2 = (File) o2;

        return UniqueIdCompare.uniqueIdCompare(file1.getName(), file2.getName(), m_ascending);
    }
}
