/*
 * Wraps one parsed Db2Operator as a node of the plan tree. It holds the operator's objects,
 * arguments and predicates as Plan* wrappers, plus values derived from them and cost figures that
 * callers set. Callers fill it through setObjectsArray, setArgumentsArray and setPredicatesArray,
 * then call computeArgumentListAndSpecialArguments. That call builds a newline-separated
 * TYPE=value argument list and hands it to setOperatorComputedArguments, which extracts page, row
 * and partition values. Objects must be set before arguments are computed, because a PREFETCH
 * argument is copied only onto the objects present at that moment; identity, tree level, type and
 * execution order come straight from the wrapped Db2Operator.
 */
package com.sydalia.db2.tuner.explain.logicalPlan;

import com.sydalia.db2.tuner.explain.physicalPlan.Db2Argument;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Object;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Operator;
import com.sydalia.db2.tuner.explain.physicalPlan.Db2Predicate;
import com.sydalia.db2.tuner.formatServices.Formatter;
import com.sydalia.db2.tuner.util.HashValue;

public class PlanOperator
{
	private Db2Operator m_db2Operator; //parsed operator

	private PlanPredicate []m_planPredicatesArray;
	private PlanObject []m_planObjectsArray;
	private PlanObject m_firstPlanObject;
	private PlanArgument []m_planArgumentsArray;
	/**
	 * Newline-separated TYPE=value lines, filled by computeArgumentListAndSpecialArguments or
	 * setArgumentsList; setOperatorComputedArguments parses it and needs it to be non-null.
	 */
	private String m_argumentsList;

	private String m_options = null;
	private String m_optionsDesc = null;

	/**
	 * Stays "NONE" unless a PREFETCH argument is seen; a PREFETCH argument with a null value
	 * leaves it null.
	 */
	private String m_preFetch = "NONE";
	private String m_maxPages;
	private String m_maxRows;
	private String m_noPartitions;

	private String m_formattedRemoteQueryText;
	/**
	 * Stays 0 until a remote query text argument is formatted and hashed.
	 */
	private long m_formattedRemoteQueryHV = 0;

	private Cost m_operatorCost;
	private float m_costPercent;
	private float m_actualIOCost = 0;
	private float m_cumulativeIOCost = 0;
	private float m_actualTotalCost = 0;
	private float m_cumulativeTotalCost = 0;

	/**
	 * Stays -1 until setPredicatesArray runs, then holds the product of all predicate filter
	 * factors.
	 */
	private float m_totalFilterFactor = -1;
	
	/**
	 * Walks the arguments once. Remote query text (RMTQTEXT or RMTQTXT) is formatted, hashed and
	 * kept out of the list, while every other argument, PREFETCH included, is appended as
	 * TYPE=value. When no arguments were set nothing happens, so m_argumentsList and the derived
	 * values keep their earlier state.
	 */
	public void computeArgumentListAndSpecialArguments()
	{
		StringBuffer		sp;

		sp = new StringBuffer();

		if (m_planArgumentsArray != null)
		{
			for (int i = 0; i < m_planArgumentsArray.length; i++)
			{
				String argumentType = m_planArgumentsArray[i].getDb2Argument().getType();
				String argumentValue = m_planArgumentsArray[i].getDb2Argument().getValue();

				// If several remote text arguments occur, the last one decides the stored text and
				// hash.
				if (argumentType.equals("RMTQTEXT") || argumentType.equals("RMTQTXT"))
				{
					Formatter formatter = new Formatter();
					m_formattedRemoteQueryText = formatter.format(argumentValue);
					m_formattedRemoteQueryHV = HashValue.computeHash(m_formattedRemoteQueryText);
				}
				else
				{
					if (argumentType.equals("PREFETCH"))
					{
						m_preFetch = argumentValue;

						// Prefetch reaches only objects that already exist, so setObjectsArray
						// must run before this method.
						if (m_preFetch != null && m_planObjectsArray != null)
						{
							for (int j = 0; j < m_planObjectsArray.length; j++)
								m_planObjectsArray[j].setPreFetch(m_preFetch);
						}
					}

					if (argumentType != null)
					{
						// A null value is written as a single space so the line keeps its
						// TYPE=value shape.
						if (argumentValue == null)
							argumentValue = " ";

						//keep the arguments list below 1020 characters
						if (sp.length() + argumentType.length() + argumentValue.length() < 1020 )
						{
							sp.append(argumentType + "=" + argumentValue + '\n');
						}
					}
				}
			}

			m_argumentsList = sp.toString();

			// Must come after the list is built, since it parses m_argumentsList.
			setOperatorComputedArguments();
		}
	}

	public float getCumulativeIOCost()
	{
		return m_cumulativeIOCost;
	}

	public float getCumulativeTotalCost()
	{
		return m_cumulativeTotalCost;
	}

	public long getFormattedRemoteQueryHV()
	{
		return m_formattedRemoteQueryHV;
	}

	public String getFormmatedRemoteQueryText()
	{
		return m_formattedRemoteQueryText;
	}

	public void setCumulativeIOCost(float cost)
	{
		m_cumulativeIOCost = cost;
	}

	public void setCumulativeTotalCost(float cost)
	{
		m_cumulativeTotalCost = cost;
	}

	public float getActualIOCost()
	{
		return (m_actualIOCost);
	}

	public float getActualTotalCost()
	{
		return (m_actualTotalCost);
	}

	public boolean getHasChild()
	{
		return (m_db2Operator.getHasChild());
	}

	public void setActualIOCost(float cost)
	{
		m_actualIOCost = cost;
	}

	public void setActualTotalCost(float cost)
	{
		m_actualTotalCost = cost;
	}

	public String getNumberOfPartitions()
	{
		return (m_noPartitions);
	}
	
	public float getCostPercent()
	{
		return m_costPercent;
	}

	public void setTotalCostPercent(float costPercent)
	{
		m_costPercent = costPercent;
	}

	public String getMaxPages()
	{
		return (m_maxPages);
	}

	public String getMaxRows()
	{
		return (m_maxRows);
	}

	/**
	 * Returns the value trimmed; null only when a PREFETCH argument carried a null value.
	 */
	public String getPreFetch()
	{
		if (m_preFetch != null)
			return (m_preFetch.trim());
		else
			return null;
	}

	public PlanObject getFirstPlanObject()
	{
		return m_firstPlanObject;
	}

	/**
	 * Requires setObjectsArray to have run with at least one object, otherwise this throws
	 * NullPointerException or ArrayIndexOutOfBoundsException.
	 */
	public void setFirstPlanObject()
	{
		m_firstPlanObject = m_planObjectsArray[0];
	}

	public int getParentOperatorID()
	{
		return (m_db2Operator.getParentOperatorId());
	}

	public PlanOperator(Db2Operator db2Operator)
	{
		m_db2Operator = db2Operator;
		// Starts from the parsed operator's cost; setCost can replace it later.
		m_operatorCost = db2Operator.getCost();
	}

	public Db2Operator getDb2Operator()
	{
		return (m_db2Operator);
	}

	public PlanArgument [] getArgumentsArray()
	{
		return (m_planArgumentsArray);
	}

	public PlanPredicate [] getPredicatesArray()
	{
		return (m_planPredicatesArray);
	}

	public final int getOperatorID()
	{
		return (m_db2Operator.getId());
	}

	public String getSonOperatorsList()
	{
		return (m_db2Operator.getSonsList());
	}

	/**
	 * Finds each keyword at its first occurrence anywhere in m_argumentsList and takes the text
	 * after the keyword and its '=' up to the next newline. FETCHMAX and ISCANMAX are checked
	 * after MAXPAGES, so the last of them present decides m_maxPages. Example:
	 * "MAXPAGES=12\nNUMROWS=50\nMAXRIDS=80\n" gives max pages "12" and max rows "50", then, since
	 * 80 > 50, max rows "80".
	 */
	public void setOperatorComputedArguments()
	{
		Integer maxRidsNum, maxRowsNum;
		int 	start, end;

		maxRidsNum = maxRowsNum = null;

		if (m_argumentsList.contains("MAXPAGES"))
		{
			start = m_argumentsList.indexOf("MAXPAGES");
			// Relies on each entry ending in a newline, as computeArgumentListAndSpecialArguments
			// writes them; without one indexOf returns -1 and substring throws.
			end = m_argumentsList.indexOf('\n', start);
			m_maxPages = m_argumentsList.substring(start + "MAXPAGES".length() + 1, end);
		}

		if (m_argumentsList.contains("FETCHMAX"))
		{
			start = m_argumentsList.indexOf("FETCHMAX");
			end = m_argumentsList.indexOf('\n', start);
			m_maxPages = m_argumentsList.substring(start + "FETCHMAX".length() + 1, end);
		}

		if (m_argumentsList.contains("ISCANMAX"))
		{
			start = m_argumentsList.indexOf("ISCANMAX");
			end = m_argumentsList.indexOf('\n', start);
			m_maxPages = m_argumentsList.substring(start + "ISCANMAX".length() + 1, end);
		}

		if (m_argumentsList.contains("NUMROWS"))
		{
			start = m_argumentsList.indexOf("NUMROWS");
			end = m_argumentsList.indexOf('\n', start);
			m_maxRows = m_argumentsList.substring(start + "NUMROWS".length() + 1, end);
			// The value must be a plain integer, or new Integer throws NumberFormatException.
			maxRowsNum = new Integer(m_argumentsList.substring(start + "NUMROWS".length() + 1, end));
		}

		if (m_argumentsList.contains("MAXRIDS"))
		{
			start = m_argumentsList.indexOf("MAXRIDS");
			end = m_argumentsList.indexOf('\n', start);
			maxRidsNum = new Integer(m_argumentsList.substring(start + "MAXRIDS".length() + 1, end));

			// MAXRIDS can only raise the row count, and only when NUMROWS was also present.
			if (maxRowsNum != null && maxRidsNum.intValue() > maxRowsNum.intValue())
				m_maxRows = maxRidsNum.toString();
		}

		if (m_argumentsList.contains("DPNUMPRT"))
		{
			start = m_argumentsList.indexOf("DPNUMPRT");
			end = m_argumentsList.indexOf('\n', start);
			m_noPartitions = m_argumentsList.substring(start + "DPNUMPRT".length() + 1, end);
		}

		return;
	}

	/**
	 * Builds one PlanObject per parsed object; a null input leaves any earlier array in place.
	 */
	public void setObjectsArray(Db2Object []db2PlanArray)
	{
		if (db2PlanArray != null)
		{
			m_planObjectsArray = new PlanObject[db2PlanArray.length];

			for (int i = 0; i < db2PlanArray.length; i++)
			{
				PlanObject planObject = new PlanObject(db2PlanArray[i]);
				m_planObjectsArray[i] = planObject;
			}
		}

		return;
	}

	public void setArgumentsArray(Db2Argument []db2ArgumentsArray)
	{
		if (db2ArgumentsArray != null)
		{
			m_planArgumentsArray = new PlanArgument[db2ArgumentsArray.length];

			for (int i = 0; i < db2ArgumentsArray.length; i++)
			{
				PlanArgument planArgument = new PlanArgument(db2ArgumentsArray[i]);
				m_planArgumentsArray[i] = planArgument;
			}
		}

		return;
	}

	/**
	 * Wraps each parsed predicate, passing the query texts and mapping so each can locate itself,
	 * and multiplies their filter factors: 0.5 and 0.2 give 0.1, and an empty array gives 1. The
	 * array must not be null.
	 */
	public void setPredicatesArray(Db2Predicate[] db2PredicateArray, String optimizedText, String formattedOptimizedText, int[] formattedMappingArray)
	{
		PlanPredicate planPredicate;
		float predicateFilterFactor;
		float totalFilterFactor = 1;
		
		m_planPredicatesArray = new PlanPredicate[db2PredicateArray.length];

		for (int i = 0; i < db2PredicateArray.length; i++)
		{
			planPredicate = new PlanPredicate(db2PredicateArray[i],optimizedText, formattedOptimizedText, formattedMappingArray);
			m_planPredicatesArray[i] = planPredicate;
			predicateFilterFactor = planPredicate.getFilterFactor();
			totalFilterFactor = totalFilterFactor * predicateFilterFactor;
		}	
		
		m_totalFilterFactor = totalFilterFactor;

		return;
	}
	
	/**
	 * Replacing the list does not recompute the page, row and partition values derived from it.
	 */
	public void setArgumentsList(String list)
	{
		m_argumentsList = list;
	}

	public String getArgumentsList()
	{
		return m_argumentsList;
	}

	public PlanObject[] getPlanObject()
	{
		return m_planObjectsArray;
	}

	public Cost getCost()
	{
		return m_operatorCost;
	}

	public void setCost(Cost cost)
	{
		m_operatorCost = cost;
	}

	public String getOperatorType()
	{
		if (m_db2Operator.getType() != null)
			return (m_db2Operator.getType().trim());
		else
			return null;
	}

	public int getTreeLevel()
	{
		return (m_db2Operator.getTreeLevel());
	}

	public int getExecutionOrder()
	{
		return (m_db2Operator.getExecutionOrder());
	}

	public int getMaxExecutionOrder()
	{
		return (m_db2Operator.getMaxExecutionOrder());
	}

	public String getOptions()
	{
		return (m_options);
	}

	public void setOptions(String opt)
	{
		m_options = opt;
	}

	public String getOptionsDescription()
	{
		return (m_optionsDesc);
	}

	public void setOptionsDescription(String opt)
	{
		m_optionsDesc = opt;
	}

	private float m_contributionRatio = 0;

	public float getContributionRatio()
	{
		return (m_contributionRatio);
	}

	public void setContributionRatio(float contRatio)
	{
		m_contributionRatio = contRatio;
	}

	public float getTotalFilterFactor()
	{
		return m_totalFilterFactor;
	}
}
