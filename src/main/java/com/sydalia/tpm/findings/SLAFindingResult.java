/*
 * Picks the short description resource id for an SLA finding from its two counter values. A zero
 * first value with a non-zero second selects the near-breach text, the reverse selects the breach
 * text, and any other mix falls back to the definition's own id. Outside product code TP, an
 * all-instances definition switches to the AllInst variant of either text.
 */
package com.sydalia.tpm.findings;

import com.sydalia.tpm.findings.counters.DualCounter;
import com.sydalia.tpm.findings.counters.DualDoubleCounter;
import com.sydalia.tpm.findings.defs.FrequentSLABreachesFindingDefinition;

import java.util.List;

public class SLAFindingResult extends FindingResult
{

	public SLAFindingResult(SingularFindingResult mainSingularFindingResult, List<SingularFindingResult> singularFindingResultsList)
	{
		super(mainSingularFindingResult, singularFindingResultsList);
	}

	public SLAFindingResult(SingularFindingResult singularFindingResult)
	{
		super(singularFindingResult);
	}

	@Override
	public String getRealShortDescResId()
	{
		boolean firstValueIsZero = false;
		boolean secondValueIsZero = false;
		// The counter must be a DualDoubleCounter or a DualCounter; any other type fails the cast
		// in the else branch.
		if (this.getFindingCounter() instanceof DualDoubleCounter)
		{
			if (((DualDoubleCounter) this.getFindingCounter()).getValue() == 0)
			{
				firstValueIsZero = true;
			}
			if (((DualDoubleCounter) this.getFindingCounter()).getSecondValue() == 0)
			{
				secondValueIsZero = true;
			}
		}
		else
		{
			if (((DualCounter) this.getFindingCounter()).getValue() == 0)
			{
				firstValueIsZero = true;
			}
			if (((DualCounter) this.getFindingCounter()).getSecondValue() == 0)
			{
				secondValueIsZero = true;
			}
		}
		// The first two branches cast the definition to FrequentSLABreachesFindingDefinition, so
		// they need that type. For example, values 0 and 5 give the near-breach id.
		if (firstValueIsZero && !secondValueIsZero)
		{
			if (!((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getProductCode().equals("TP") && ((FrequentSLABreachesFindingDefinition)this.getFindingDef()).isAllInstancesDef()) {
				return (((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getShortDescNearSLABreachResIdAllInst());
			}
			return (((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getShortDescNearSLABreachResId());
		}
		else if (!firstValueIsZero && secondValueIsZero)
		{
			if (!((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getProductCode().equals("TP") && ((FrequentSLABreachesFindingDefinition)this.getFindingDef()).isAllInstancesDef()) {
				return (((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getShortDescSLABreachResIdAllInst());
			}
			return (((FrequentSLABreachesFindingDefinition)this.getFindingDef()).getShortDescSLABreachResId());
		}
		else
		{
			return (this.getFindingDef().getRealShortDescResId());
		}
	}
	
}
