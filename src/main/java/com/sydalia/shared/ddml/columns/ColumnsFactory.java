/*
 * Turns a column definition from the DDML file into the matching Column subclass, or into an empty
 * column from a type name alone. The element-based factory runs its checks in a fixed order: dbms
 * filter, element name, required data-type, summary-level cutoff, and only then the type dispatch.
 * The owning table's class picks the family of subclasses, and the data-type string, compared
 * ignoring case, picks the class within it. A column that does not apply returns null, while an
 * unknown type is logged through DdmlLogger and then thrown as an exception.
 */
package com.sydalia.shared.ddml.columns;

import com.sydalia.shared.ddml.DdmlFileReader;
import com.sydalia.shared.ddml.DdmlLogger;
import com.sydalia.shared.ddml.exceptions.InvalidColumnTypeException;
import com.sydalia.shared.ddml.tables.BaselineTable;
import com.sydalia.shared.ddml.tables.FreeTable;
import com.sydalia.shared.ddml.tables.StatisticsTable;
import com.sydalia.shared.ddml.tables.StsTable;
import com.sydalia.shared.ddml.tables.SummaryTable;
import com.sydalia.shared.ddml.tables.Table;
import com.sydalia.shared.util.exception.InfraException;
import com.sydalia.shared.util.exception.PssInternalException;

import org.jdom.Element;

/**
 * A factory to produce subclass objects Column This is a static class with
 * public static methods for creating columns.
 * 
 */

public class ColumnsFactory
{
	/**
	 * produce a new column from the XML element that specifies it
	 * 
	 * @param inputColumn
	 *            initialization text for the column object
	 * @param inputMotherTable
	 *            the table that contains the column
	 * @return a new Column object, or null if the column is skipped
	 * @throws PssInternalException
	 *             if the element is not a valid column definition
	 */
	public static Column createColumn(Element inputColumn, Table inputMotherTable) throws PssInternalException
	{
		// skip all columns not in current dbms
		if ( !(inputColumn.getAttributeValue( "dbms" ) == null || inputColumn.getAttributeValue( "dbms" ).equalsIgnoreCase( DdmlFileReader.dbms)))
		{
			// A column with no dbms attribute applies to every dbms. One whose dbms differs from
			// DdmlFileReader.dbms, ignoring case, is skipped with null rather than an error, so a
			// caller has to drop null results.
			return null;
		}

		// This check runs after the dbms filter, so an element with another name but a
		// non-matching dbms still returns null quietly instead of failing here.
		if( ! inputColumn.getName().equalsIgnoreCase("column-definition") )
		{
			DdmlLogger.println("Internal Error: ColumnsFactory received non COLUMN element." );
			throw new InfraException( null, "Internal Error: ColumnsFactory received non COLUMN element."); 		
		}

		// The data-type value drives every branch below. Because matching ignores case, "decimal"
		// and "DECIMAL" produce the same class.
		String inputDataType = inputColumn.getAttributeValue("data-type");
		if (inputDataType == null)
		{
			DdmlLogger.println("Error: No data-type attribute in column-definition tag.");
			throw new InfraException( null, "No data-type attribute in column-definition tag."); 		
		}

		// Check if it is a "noStatistics" column
		if (inputMotherTable instanceof SummaryTable
				&& inputColumn.getAttributeValue("last-level") != null
				&& ((StatisticsTable) inputMotherTable).getSummaryLevel() > StatisticsTable
						.getLevelEnum(inputColumn.getAttributeValue("last-level")))
		{
			// The column is left out of a summary table whose level is above the column's
			// last-level. For example, a table at level 3 with a last-level that maps to 2 gives 3
			// > 2, so null is returned. At an equal level the column is kept.
			return null;
		}

		// Statistics, baseline and STS tables get the statistics variants only. This block is the
		// first branch of one if/else-if chain, so a type it lacks, such as XML or LONG VARCHAR,
		// never reaches the plain types below. It falls through to the invalid-type error instead.
		if (inputMotherTable instanceof StatisticsTable
				|| inputMotherTable instanceof BaselineTable
				|| inputMotherTable instanceof StsTable)
		{
			if (inputDataType.equalsIgnoreCase("INTEGER"))
			{
				return new IntegerStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("NUMBER"))
			{
				return new NumberStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("FLOAT"))
			{
				return new FloatStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("DECIMAL"))
			{
				return new DecimalStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("BOOLEAN"))
			{
				return new BooleanStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("IDENTITY"))
			{
				// IDENTITY has no statistics variant, so these tables get the same IdentityColumn
				// as any other table.
				return new IdentityColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("TIMESTAMP"))
			{
				// TIMESTAMP is the only type where STS tables differ from statistics and baseline
				// tables.
				if (inputMotherTable instanceof StsTable)
					return new TimestampStsColumn(inputColumn, inputMotherTable);
				else
					return new TimestampStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("CHAR"))
			{
				return new CharStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("VARCHAR"))
			{
				return new VarcharStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("NVARCHAR"))
			{
				return new NvarcharStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("CLOB"))
			{
				return new ClobStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("BLOB"))
			{
				return new BlobStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("UNIQUE INTEGER"))
			{
				return new UniqueIntegerStatisticsColumn(inputColumn, inputMotherTable);
			} else if (inputDataType.equalsIgnoreCase("VARBINARY"))
			{
				return new VarbinaryStatisticsColumn(inputColumn, inputMotherTable);
			}
		}

		else if (inputMotherTable instanceof FreeTable && inputDataType.equalsIgnoreCase("FLOAT"))
		{
			// Only FLOAT is special for a free table. Any other type on a FreeTable fails this
			// condition and continues down the plain chain below.
			return new FreeFloatColumn(inputColumn,inputMotherTable);
		}
		
		else if (inputDataType.equalsIgnoreCase("INTEGER"))
		{
			// The plain chain serves every remaining table, including free tables for non-FLOAT
			// types. It accepts XML and LONG VARCHAR, which the statistics branch does not.
			return new IntegerColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("NUMBER"))
		{
			return new NumberColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("FLOAT"))
		{
			return new FloatColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("DECIMAL"))
		{
			return new DecimalColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("BOOLEAN"))
		{
			return new BooleanColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("TIMESTAMP"))
		{
			return new TimestampColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("CHAR"))
		{
			return new CharColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("VARCHAR"))
		{
			return new VarcharColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("CLOB"))
		{
			return new ClobColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("BLOB"))
		{
			return new BlobColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("UNIQUE INTEGER"))
		{
			return new UniqueIntegerColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("VARBINARY"))
		{
			return new VarbinaryColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("XML"))
		{
			return new XmlColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("NVARCHAR"))
		{
			return new NvarcharColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("LONG VARCHAR"))	
		{
			return new LongVarcharColumn(inputColumn, inputMotherTable);
		} else if (inputDataType.equalsIgnoreCase("IDENTITY"))
		{
			return new IdentityColumn(inputColumn, inputMotherTable);
		}
		
		// Reached by any type no branch returned for, including plain-only types in statistics
		// tables. The message is logged first and then repeated in the thrown exception, both with
		// the column name attribute.
		DdmlLogger.println("Error: Encountered invalid value of <data-type> tag: " +
				inputDataType +
				" for column name: " + 
				inputColumn.getAttributeValue("name") + ".");
		throw new InfraException( null, "Received invalid data type: " 
				+ '\"'
				+ inputDataType
				+ '\"'
				+ " for column name: "
				+ inputColumn.getAttributeValue("name") );
        }

	/**
	 * produce a new empty column from its data type name
	 * 
	 * @param inputDataType
	 *            the data type of the column
	 * @return a new Column object
	 * @throws InvalidColumnTypeException
	 *             if the data type is not supported
	 */
	public static Column createColumn(String inputDataType) throws InvalidColumnTypeException
	{

		// Builds a column with the no-argument constructor, so no element or owning table is
		// involved. This factory covers a smaller set than the element-based one: NUMBER,
		// NVARCHAR, XML and LONG VARCHAR are rejected here. A null type name throws
		// NullPointerException at this first comparison.
		if (inputDataType.equalsIgnoreCase("INTEGER"))
		{
			return new IntegerColumn();
		} else if (inputDataType.equalsIgnoreCase("FLOAT"))
		{
			return new FloatColumn();
		} else if (inputDataType.equalsIgnoreCase("DECIMAL"))
		{
			return new DecimalColumn();
		} else if (inputDataType.equalsIgnoreCase("BOOLEAN"))
		{
			return new BooleanColumn();
		} else if (inputDataType.equalsIgnoreCase("TIMESTAMP"))
		{
			return new TimestampColumn();
		} else if (inputDataType.equalsIgnoreCase("CHAR"))
		{
			return new CharColumn();
		} else if (inputDataType.equalsIgnoreCase("VARCHAR"))
		{
			return new VarcharColumn();
		} else if (inputDataType.equalsIgnoreCase("CLOB"))
		{
			return new ClobColumn();
		} else if (inputDataType.equalsIgnoreCase("BLOB"))
		{
			return new BlobColumn();
		} else if (inputDataType.equalsIgnoreCase("UNIQUE INTEGER"))
		{
			return new UniqueIntegerColumn();
		} else if (inputDataType.equalsIgnoreCase("VARBINARY"))
		{
			return new VarbinaryColumn();
		} else if (inputDataType.equalsIgnoreCase("IDENTITY"))
		{
			return new IdentityColumn();
		}
		
		// Any unlisted name, or one with extra spaces such as "UNIQUE  INTEGER", ends here: it is
		// logged and then thrown as InvalidColumnTypeException with the same text.
		DdmlLogger.println("Error: Received invalid data type: "
				+ '\"'
				+ inputDataType
				+ '\"'
				+ "." );
		throw new InvalidColumnTypeException("Received invalid data type: "
				+ '\"'
				+ inputDataType
				+ '\"'
				+ "." );
	}



}
