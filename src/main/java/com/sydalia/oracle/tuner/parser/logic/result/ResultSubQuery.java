/*
 * Represents a subquery by its sequence holder and offset, and overrides the length with the value
 * given at construction; toString prints the sequence, offset and length on one line.
 */
package com.sydalia.oracle.tuner.parser.logic.result;

import com.sydalia.oracle.tuner.parser.logic.data.LogicData;
import com.sydalia.oracle.tuner.parser.physical.api.ParserObject;

public class ResultSubQuery extends ResultBase {

	private final int m_length;

	public ResultSubQuery(LogicData sequenceHolder,
			ParserObject offset,
			int length)
	{
		super(sequenceHolder, offset);
		m_length = length;
	}

	@Override
	public int getLength() {
		return m_length;
	}

	@Override
	public String toString(){
		String result =
				"SubQuery: Sequence(" + getSequence() + ") offset(" + getOffset() +
				") length(" + getLength() +")" ;
		return result;
	}
}
