/*
 * Wraps one parsed Db2Predicate and finds where its text sits inside the formatted optimized
 * query. The constructor converts the predicate text, looks for it in the unformatted optimized
 * text, and maps the match's first and last characters through a mapping array. The result is a
 * start and length in the formatted text. When the text is not found or cannot be mapped, start
 * and length stay 0. Filter factor, relational operator type, and how and when the predicate is
 * applied are read straight from the wrapped predicate.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db2.tuner.explain.physicalPlan.Db2Predicate;
import com.sydalia.db2.tuner.formatServices.Formatter;
import com.sydalia.db2.tuner.util.TunerLoggerManager;

public class PlanPredicate
{
	Db2Predicate m_db2Predicate;
	
	//position and length of the predicate in the formatted optimized text
	private int m_startPosInFormattedOptimizedText;
	private int m_lengthInFormattedOptimizedText;
	
	private String m_indexableTableName;
	private String m_indexableColumnName;
	
	public PlanPredicate(Db2Predicate db2Predicate , String optimizedText , String formattedOptimizedText, int [] formattedMappingArray)
	{
		
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In PlanPredicate()");

		m_db2Predicate = db2Predicate;	
		// The search below uses this converted text as is, so optimizedText must be in the same
		// form for a match to be found.
		String predicateText = Formatter.convertTextToLowerWithoutConstants(db2Predicate.getText());

		if (predicateText != null)
		{
			if (isPredicateExistsInOptText(predicateText, optimizedText, formattedOptimizedText))
			{
				calculateOffsetAndLength(predicateText, optimizedText, formattedOptimizedText,  formattedMappingArray);
			}
			else
			{

				//log that the predicate was not found
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINER, "The predicate text " + predicateText + " was not found in " + formattedOptimizedText);
			}
		}
	}
	
	/**
	 * Only optimizedText is searched, and a match anywhere inside it counts.
	 */
	private boolean isPredicateExistsInOptText(String predicateText, String optimizedText,
			String formattedOptimizedText) 
	{

		if (optimizedText.contains(predicateText))
		{
			return true;
		}
		return false;
	}

	/**
	 * formattedMappingArray is indexed by character position in optimizedText and gives the
	 * position in formattedOptimizedText, with entries below zero treated as unmapped; it must
	 * cover the predicate's last character. Example: a predicate of length 5 at index 10 ends at
	 * 14; with mapping[10] = 22 and mapping[14] = 30, the start is 22 and the length is 30 - 22 +
	 * 1 = 9.
	 */
	private void calculateOffsetAndLength(String predicateText, String optimizedText,
			String formattedOptimizedText, int [] formattedMappingArray)
	{
		TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "In calculateOffsetAndLength()");

		int startAtOptimized, stopAtOptimized;

		// If the predicate text appears more than once, only its first occurrence is used.
		startAtOptimized = optimizedText.indexOf(predicateText);
		stopAtOptimized = startAtOptimized + predicateText.length() - 1;

		m_startPosInFormattedOptimizedText = formattedMappingArray[startAtOptimized];
		m_lengthInFormattedOptimizedText = formattedMappingArray[stopAtOptimized] - m_startPosInFormattedOptimizedText + 1;

		//both ends of the predicate must map into the formatted optimized text
		if (formattedMappingArray[startAtOptimized] >= 0 &&  formattedMappingArray[stopAtOptimized] >= 0)
		{

			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "startAtOptimized = " + startAtOptimized + " stopAtOptimized = " + stopAtOptimized + " startAtFormatted = " +   m_startPosInFormattedOptimizedText + " length at formatted optimized = " + m_lengthInFormattedOptimizedText);

			if (stopAtOptimized < 0)
			{
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "The predicate wasn't found");
			}
			else
			{
				TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, " predicate text = " + formattedOptimizedText.substring(m_startPosInFormattedOptimizedText, m_startPosInFormattedOptimizedText + m_lengthInFormattedOptimizedText));
			}
		}
		else
		{
			// Resets the values computed above, so an unmappable predicate reports start 0 and
			// length 0.
			m_startPosInFormattedOptimizedText = 0;
			m_lengthInFormattedOptimizedText = 0;
			TunerLoggerManager.getInstance().log(0L, TunerLoggerManager.LOG_SEVERITY_FINEST, "Unable to calculate predicate offset and length, check if optimized text length is " + optimizedText.length() + " startAtOptimized = " + startAtOptimized + " stopAtOptimized = " + stopAtOptimized + " startAtFormatted = " +   m_startPosInFormattedOptimizedText + " length at formatted optimized = " + m_lengthInFormattedOptimizedText);
		}

	}
	
	public int getStartPosInFormattedOptimizedText()
	{
		return m_startPosInFormattedOptimizedText;
	}

	public int getLengthInFormattedOptimizedText()
	{
		return m_lengthInFormattedOptimizedText;
	}
	
	public void setStartPosInFormattedOptimizedText(int startPosition)
	{
		m_startPosInFormattedOptimizedText = startPosition;
	}

	public void setLengthInFormattedOptimizedText(int length)
	{
		m_lengthInFormattedOptimizedText = length;
	}

	public Db2Predicate getDb2Predicate()
	{
		return (m_db2Predicate);
	}

	public String getHowApplied()
	{
		return (m_db2Predicate.getHowApplied());
	}

	public int getPredicateID()
	{
		return (m_db2Predicate.getId());
	}

	public String getWhenEvaluated()
	{
		return (m_db2Predicate.getWhenEvaluated());
	}

	/**
	 * PlanOperator multiplies these values into its total filter factor.
	 */
	public float getFilterFactor()
	{
		return (m_db2Predicate.getFilterFactor());
	}

	public String getText()
	{
		return (m_db2Predicate.getText());
	}

	public String getRelopType()
	{
		return (m_db2Predicate.getRelopType());
	}

	public int getStartPosition() //offset
	{
		return m_startPosInFormattedOptimizedText;
	}
	
	public int getLengthInFormattedOptimizedtext()
	{
		return m_lengthInFormattedOptimizedText;
	}

	public String getIndexableTableName()
	{
		return m_indexableTableName;
	}

	public String getIndexableColumnName()
	{
		return m_indexableColumnName;
	}
	
	public String getSubSelect()
	{
		return m_db2Predicate.getWhenEvaluated();
	}
}
