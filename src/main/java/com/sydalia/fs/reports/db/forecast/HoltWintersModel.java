package com.sydalia.fs.reports.db.forecast;

import java.util.Iterator;

/**
 * Additive Holt-Winters (triple exponential smoothing) model: a level, a trend and one seasonal
 * term per position in the period. The data points are indexed by consecutive interval numbers
 * (the independent value); a period size of 0 means no seasonality.
 */
public class HoltWintersModel implements ForecastingModel
{
    private int m_periodSize;
    /** the smoothing constant of the level, the trend and the seasonal terms */
    private double m_influence;
    private double m_level = 0.0D;
    private double m_trend = 0.0D;
    private double[] m_season = null;
    private double m_lastIndex = 0.0D;
    private double m_sae = 0.0D;
    private double m_maxe = 0.0D;
    private boolean m_initialized = false;

    /**
     * @param periodSize the number of intervals in a season (0 for none)
     * @param historicalInfluence the smoothing constant (0..1) given to each new value
     */
    public HoltWintersModel(int periodSize, double historicalInfluence)
    {
        m_periodSize = (periodSize < 1) ? 1 : periodSize;
        m_influence = historicalInfluence;
    }

    /**
     * @return the seasonal position of the interval with the given index
     */
    private int seasonIndex(double index)
    {
        int i = ((int)Math.round(index) - 1) % m_periodSize;
        return (i < 0) ? i + m_periodSize : i;
    }

    public void init(DataSet dataSet)
    {
        int n = dataSet.size();
        double x[] = new double[n];
        double y[] = new double[n];
        Iterator<DataPoint> it = dataSet.iterator();
        for (int i = 0; i < n; i++)
        {
            DataPoint dp = it.next();
            x[i] = dp.getIndependentValue();
            y[i] = dp.getDependentValue();
        }
        m_season = new double[m_periodSize];
        m_sae = 0.0D;
        m_maxe = 0.0D;
        if (n == 0)
        {
            m_initialized = true;
            return;
        }

        // initial level: the mean of the first period; initial trend: the change between the
        // means of the first two periods
        int p = Math.min(m_periodSize, n);
        double firstMean = 0.0D;
        for (int i = 0; i < p; i++)
            firstMean += y[i];
        firstMean /= p;
        m_trend = 0.0D;
        if (n >= 2 * m_periodSize)
        {
            double secondMean = 0.0D;
            for (int i = m_periodSize; i < 2 * m_periodSize; i++)
                secondMean += y[i];
            secondMean /= m_periodSize;
            m_trend = (secondMean - firstMean) / m_periodSize;
        }
        else if (m_periodSize == 1 && n >= 2)
        {
            m_trend = y[1] - y[0];
        }
        for (int i = 0; i < p; i++)
            m_season[seasonIndex(x[i])] = y[i] - firstMean;
        m_level = firstMean;
        m_lastIndex = x[0] - 1;

        // smooth over the whole history, measuring the one step ahead errors
        for (int i = 0; i < n; i++)
        {
            double h = x[i] - m_lastIndex;
            int s = seasonIndex(x[i]);
            double estimate = m_level + h * m_trend + m_season[s];
            double delta = Math.abs(estimate - y[i]);
            m_sae += delta;
            m_maxe = (m_maxe < delta) ? delta : m_maxe;

            double prevLevel = m_level;
            m_level = m_influence * (y[i] - m_season[s]) + (1 - m_influence) * (prevLevel + h * m_trend);
            m_trend = m_influence * ((m_level - prevLevel) / h) + (1 - m_influence) * m_trend;
            m_season[s] = m_influence * (y[i] - m_level) + (1 - m_influence) * m_season[s];
            m_lastIndex = x[i];
        }
        m_initialized = true;
    }

    public double getSAE()
    {
        if (!m_initialized) throw new RuntimeException("Model not initialized yet.");
        return m_sae;
    }

    public double getMAXE()
    {
        if (!m_initialized) throw new RuntimeException("Model not initialized yet.");
        return m_maxe;
    }

    /**
     * Requires init first; only the independent values of the input are used.
     */
    public DataSet forecast(DataSet dataSet)
    {
        DataSet result = new DataSet();
        Iterator<DataPoint> it = dataSet.iterator();
        while (it.hasNext())
        {
            double x = it.next().getIndependentValue();
            double y = m_level + (x - m_lastIndex) * m_trend + m_season[seasonIndex(x)];
            DataPoint dp = new DataPoint(y);
            dp.setIndependentValue(x);
            result.add(dp);
        }
        return result;
    }

    public String getForecastType()
    {
        return "Holt-Winters triple exponential smoothing";
    }

    public String toString()
    {
        String description = "Holt-Winters triple exponential smoothing model";
        if (!m_initialized) return description + " (uninitialized)";
        return description + " with a period of " + m_periodSize + ", level " + m_level + " and trend " + m_trend;
    }
}
