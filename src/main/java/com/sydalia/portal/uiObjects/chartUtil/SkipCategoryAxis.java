package com.sydalia.portal.uiObjects.chartUtil;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.jfree.chart.axis.AxisState;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.CategoryTick;
import org.jfree.text.TextBlock;
import org.jfree.ui.RectangleEdge;

/**
 * Category axis that labels only every n-th category (the skip ratio), so crowded charts keep
 * their labels readable. The other categories keep their tick with an empty label.
 */
public class SkipCategoryAxis extends CategoryAxis
{
	private static final long serialVersionUID = 1L;

	private int _intSkipRatio;

	/**
	 * @param intSkipRatio label every intSkipRatio-th category; 1 or less labels all of them
	 * @param categoryLabelPositions positions of the category labels
	 */
	public SkipCategoryAxis(int intSkipRatio, CategoryLabelPositions categoryLabelPositions)
	{
		super();
		_intSkipRatio = Math.max(intSkipRatio, 1);
		setCategoryLabelPositions(categoryLabelPositions);
	}

	public List refreshTicks(Graphics2D g2, AxisState state, Rectangle2D dataArea, RectangleEdge edge)
	{
		List ticks = super.refreshTicks(g2, state, dataArea, edge);
		if (_intSkipRatio <= 1)
			return ticks;

		List skippedTicks = new ArrayList(ticks.size());
		for (int i = 0; i < ticks.size(); i++)
		{
			CategoryTick tick = (CategoryTick) ticks.get(i);
			if (i % _intSkipRatio == 0)
				skippedTicks.add(tick);
			else
				skippedTicks.add(new CategoryTick(tick.getCategory(), new TextBlock(), tick.getLabelAnchor(),
						tick.getRotationAnchor(), tick.getAngle()));
		}
		return skippedTicks;
	}
}
