package com.sydalia.fs.repgen.jasper;

import org.jfree.data.category.DefaultCategoryDataset;

/**
 * A {@link DefaultCategoryDataset} that can report its maximal and minimal values.
 */
public class EnhancedCategoryDataset extends DefaultCategoryDataset
{
    /**
     * Returns the maximal Y value in the dataset.
     * @return the maximal Y value in the dataset.
     */
    public double getMaximalYValue()
    {
        double max = Double.NEGATIVE_INFINITY;

        for (int s = 0; s < getColumnCount(); s++)
        {
            String column = (String) getColumnKey(s);

            for (int i = 0; i < getRowCount(); i++)
            {
                String row = (String) getRowKey(i);
                // Missing values count as 0, so a dataset of all-negative values with a gap
                // reports a maximum of 0.
                double val = (getValue(row, column)) == null ? 0d : getValue(row, column).doubleValue();
                if (val > max)
                    max = val;
            }
        }

        return max;
    }

    /**
     * Returns the minimal Y value in the dataset.
     * @return the minimal Y value in the dataset
     */
    public double getMinimalYValue()
    {
        double min = Double.POSITIVE_INFINITY;

        for (int s = 0; s < getColumnCount(); s++)
        {
            String column = (String) getColumnKey(s);

            for (int i = 0; i < getRowCount(); i++)
            {
                String row = (String) getRowKey(i);
                // Missing values count as 0, so the minimum is at most 0 whenever a cell is
                // absent.
                double val = (getValue(row, column)) == null ? 0d : getValue(row, column).doubleValue();
                if (val < min)
                    min = val;
            }
        }

        return min;
    }
}
