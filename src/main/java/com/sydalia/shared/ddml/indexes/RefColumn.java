/*
 * One referencing-to-referenced column pair of a foreign key, as parsed from ref-columns.
 */
package com.sydalia.shared.ddml.indexes;

/**
 * Represents foreign key column
 */
class RefColumn 
{

    public RefColumn(String iReferencingColumn, String iReferencedColumn) 
    {
        this.referencingColumn = iReferencingColumn;
        this.referencedColumn = iReferencedColumn;
	}
    
    public String getReferencing()
    {
        return this.referencingColumn;
    }
    
    public String getReferenced()
    {
        return this.referencedColumn;
    }

	public boolean equals(Object o)
	{
		// Two pairs are equal only when both column names match exactly, case included.
		if (o instanceof RefColumn)
		{
			if (this.referencingColumn.equals(((RefColumn)o).referencingColumn)
				&& this.referencedColumn.equals(((RefColumn)o).referencedColumn))
			{
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	public int hashCode()
	{
		// Joins both names with a space, so equal pairs share a hash; ("A","B") hashes the text "A
		// B".
		return (this.referencingColumn + " " + this.referencedColumn).hashCode();
	}

    String referencingColumn;
    String referencedColumn;
}
