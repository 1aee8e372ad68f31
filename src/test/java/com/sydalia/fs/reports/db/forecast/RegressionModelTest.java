package com.sydalia.fs.reports.db.forecast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

/** The forecast report fits a straight line to history and extends it over the future points. */
public class RegressionModelTest {

    private static DataSet history(double[] ys) {
        DataSet set = new DataSet();
        for (int i = 0; i < ys.length; i++) {
            DataPoint p = new DataPoint(ys[i]);
            p.setIndependentValue(i);
            p.setHourGroup(4);
            p.setCountSum(10 + i);
            set.add(p);
        }
        return set;
    }

    @Test
    public void fitsTheLineAndForecastsFuturePoints() {
        RegressionModel model = new RegressionModel();
        model.init(history(new double[] { 1, 3, 5, 7 }));
        assertEquals(0.0, model.getSAE(), 1e-9);

        DataSet future = model.forecast(new DataSet(4, 6));
        assertEquals(3, future.size());
        assertEquals(9.0, future.get(0).getDependentValue(), 1e-9);
        assertEquals(13.0, future.get(2).getDependentValue(), 1e-9);
        assertEquals("forecast points carry the last hour group", 4, future.get(0).getHourGroup());
        assertEquals(13.0, future.get(0).getCountSum(), 0.0);
    }

    @Test
    public void errorsOfTheFitAreSummed() {
        RegressionModel model = new RegressionModel();
        // least squares line y = 1.6 + 0.6x over x = 0..3 misses by 0.4, 1.2, 1.2, 0.4
        model.init(history(new double[] { 2, 1, 4, 3 }));
        assertEquals(3.2, model.getSAE(), 1e-9);
        assertEquals(1.2, model.getMAXE(), 1e-9);
        assertEquals(4.6, model.forecast(new DataSet(5, 5)).get(0).getDependentValue(), 1e-9);
    }

    @Test
    public void sameXEverywhereGivesAFlatLineAtTheMean() {
        DataSet set = new DataSet();
        for (double y : new double[] { 5, 7 }) {
            DataPoint p = new DataPoint(y);
            p.setIndependentValue(3);
            set.add(p);
        }
        RegressionModel model = new RegressionModel();
        model.init(set);
        assertEquals(6.0, model.forecast(new DataSet(8, 8)).get(0).getDependentValue(), 0.0);
        assertEquals(2.0, model.getSAE(), 1e-9);
    }

    @Test
    public void tailQuantileOfTheNormalDistribution() {
        // the probability forecast's error shift at 97.5% is 1.96 standard deviations
        assertEquals(1.96, Utils.qnorm(0.975, 0, 1), 1e-3);
    }

    @Test
    public void forecastBeforeInitIsRefused() {
        try {
            new RegressionModel().forecast(new DataSet(0, 1));
            fail();
        } catch (RuntimeException expected) {
        }
    }
}
