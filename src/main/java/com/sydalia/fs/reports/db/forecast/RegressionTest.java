/*
 * Runs experiments on a fixed numeric series held in the static field y. main times
 * probabilityTest, which wraps each value and its index into a DataSet, passes it through a
 * ProbabilityRegression and prints the forecast. fourieTest fits a sum of sine and cosine terms to
 * the same series and reports the squared error. The static helpers (normal density, sums, mean,
 * population standard deviation, normal CDF and its inverse) read only their arguments, so they
 * can be called in any order.
 */
package com.sydalia.fs.reports.db.forecast;

import java.util.Arrays;

public class RegressionTest {
    /**
     * _y holds 29 values paired one to one with _x, so _y[0] pairs with 31 and _y[1] pairs with 1.
     */
    int[] _y = {3814,  8388,   0 ,1942,   192,  6900,  8428,  6988,  4000,     0,   500,  1500,
    		6000,  7336,  6698, 13042,     0,  1910,   176, 14624,  7670,  1372,  1444,  1266,
    		1082,  1424,  2926,  8588,  8626};
    int[] _x = {31 ,  1  , 2  , 3  , 4  , 5  , 6  , 7  , 8  , 9  , 10 , 11 , 12 ,13  , 14 , 15, 16 , 
    		17 , 18 , 19 , 20 , 21  ,22  ,23  ,24  ,25  , 26 , 27, 28};
    /**
     * x1 cycles through 1 to 7 starting at 4, with one entry for each of the 29 values of _y.
     */
    int[] x1 = {4  ,5  ,6  ,7  ,1  ,2  ,3  ,4  ,5  ,6  ,7  ,1  ,2  ,3  ,4  ,5  ,6  ,7  ,1  ,2
    		,3  ,4  ,5  ,6  ,7 ,1 ,2  ,3  ,4  };
    /**
     * y__ and x__ are _y and _x each laid end to end twice, giving 58 aligned entries.
     */
    int[] y__ = {3814,  8388,   0 ,1942,   192,  6900,  8428,  6988,  4000,     0,   500,
     1500, 6000,  7336,  6698, 13042,     0,  1910,   176, 14624,  7670,  1372,  1444, 
     1266,  1082,  1424,  2926,  8588,  8626
     ,3814,  8388,   0 ,1942,   192,  6900,  8428,  6988,  4000,     0,   500,
     1500, 6000,  7336,  6698, 13042,     0,  1910,   176, 14624,  7670,  1372,  1444, 
     1266,  1082,  1424,  2926,  8588,  8626};
    int[] x__ = {31 ,  1  , 2  , 3  , 4  , 5  , 6  , 7  , 8  , 9  , 10 , 11 , 12 ,
    		13  , 14 , 15, 16 , 17 , 18 , 19 , 20 , 21  ,22  ,23  ,24  ,25  , 26 , 27, 28
    		,31 ,  1  , 2  , 3  , 4  , 5  , 6  , 7  , 8  , 9  , 10 , 11 , 12 ,
    		13  , 14 , 15, 16 , 17 , 18 , 19 , 20 , 21  ,22  ,23  ,24  ,25  , 26 , 27, 28};
    double y_four_div_line_reg[] = new double[] {
    		0.975929095, 2.13721534, 0.202973794, 0.490644667, 0.201272039, 1.728724407, 2.10277096, 1.736275547, 0.989763593, 0.197139919, 0.220875493, 0.366626615, 1.460558139, 1.778561914, 1.617349734, 2.092349375, 0.191632028, 0.455702649, 0.19011443, 2.059340098, 1.808400551, 0.322218592, 0.337806146, 0.295015242, 0.251162614, 0.329276877, 0.673993136,
    		1.970650163, 1.971830799, 0.955394003, 2.093222922, 0.198887945, 0.480989196, 0.1974012, 1.696245175, 2.064191024, 1.705179315, 0.972466877, 0.193779758, 0.217205292, 0.36069023, 1.437524969, 1.751258223, 1.593193092, 2.061961668, 0.188927395, 0.449456374, 0.187585346, 2.032770296, 1.785788745, 0.318317012, 0.333848433, 0.29167391, 0.24841519, 0.325801564, 0.667136961,
    		1.951350906, 1.953262464, 0.946754686, 2.075071977, 0.19723673, 0.477172095, 0.195906485, 1.684014769, 2.050048674, 1.694104866, 0.966495804, 0.192658121, 0.216024006, 0.358853874, 1.43070228, 1.743546912, 1.586720274, 2.054282067, 0.188287286, 0.448083616, 0.187074649, 2.027906787, 1.78210101, 0.317763316, 0.333375691, 0.291354632, 0.248222615, 0.325652362, 0.667041845,
    		1.951684379, 1.954204322, 0.947504242, 2.077353326, 0.197513841, 0.477987498, 0.196300401, 1.687906169, 2.055397478, 1.699027058, 0.969588662, 0.19333108, 0.216841443, 0.360315648, 1.436941454, 1.751648817, 1.594544552, 2.064992048, 0.189321789, 0.450670647, 0.188206638, 2.040737057, 1.793864998, 0.319947551, 0.335757617, 0.293514823, 0.250129525, 0.328240894, 0.672520589,
    		1.968228375, 1.971281717, 0.956030876, 2.096585222, 0.199393247, 0.482658042, 0.198268472, 1.705255791, 2.077041713, 1.717343826, 0.980282699, 0.19551126, 0.21934013, 0.364555743, 1.454200819, 1.773112081, 1.61446654, 2.091286203, 0.191777543, 0.456623136, 0.190736823, 2.068649837, 1.818819036, 0.324472427, 0.34058343, 0.297800801, 0.253838988, 0.333183198, 0.68279847,
    		1.99874963, 2.002290279, 0.971281718, 2.130493384, 0.202661857, 0.490675598, 0.201605069, 1.73432199, 2.112891691, 1.747352886, 0.997621179, 0.199010714, 0.223312321, 0.37123422, 1.481144313, 1.806332497, 1.645047901, 2.131329197, 0.195488824, 0.465552531, 0.194505334, 2.10993819, 1.855485185, 0.331078241, 0.34758483, 0.303981468, 0.259157115, 0.340228737, 0.697369764,
    		2.041790926, 2.045793171, 0.992570435, 2.177596251, 0.207180913, 0.501709633, 0.206176514, 1.77397242, 2.161590419, 1.787950039, 1.020983264, 0.203707618, 0.228623523, 0.380131002, 1.516908408, 1.850273543, 1.685360282, 2.183937718, 0.200348831, 0.477208809, 0.199409432, 2.163505483, 1.902915591, 0.3395987, 0.35659006, 0.311909203, 0.265960142
    };
    
    double y_exe_div_poly_50[] = new double[] {
    		0.965819848, 2.168263099, 0.0, 0.496045632, 0.048062964, 1.687227541, 2.012620329, 1.632527027, 0.916865057, 0.0, 0.11151899, 0.331823214, 1.320839039, 1.611815049, 1.472408471, 2.874113318, 0.0, 0.42461279, 0.03933348, 3.285503908, 1.731580776, 0.311024755, 0.328374756, 0.288459134, 0.246695953, 0.324448374, 0.66532857, 
    		1.946430523, 1.946497706, 0.856060909, 0.935920657, 2.044592893, 0.0, 0.466630372, 0.045801223, 1.634381326, 1.982884128, 1.633756, 0.92980137, 0.0, 0.115107038, 0.343995906, 1.371600036, 1.672706141, 1.524180096, 2.963343206, 0.0, 0.433168653, 0.039892111, 3.313087481, 1.736791282, 0.310482955, 0.326500268, 0.285919527, 0.24398189, 0.320449204, 0.656781643,
    		1.92177757, 1.923308351, 0.846873044, 0.92724217, 2.028893242, 0.0, 0.464479957, 0.045648039, 1.630517557, 1.979489859, 1.631457339, 0.928458143, 0.0, 0.114828362, 0.342876829, 1.365809037, 1.663927636, 1.514656839, 2.942186402, 0.0, 0.429577871, 0.039556343, 3.285989996, 1.723687198, 0.308464011, 0.324848572, 0.284992828, 0.243714102, 0.320867144, 0.659329248, 
    		1.934319689, 1.940878385, 0.856687328, 0.940009716, 2.06047283, 0.0, 0.472662698, 0.046457356, 1.658526091, 2.011072394, 1.65443402, 0.939241805, 0.0, 0.115427422, 0.34339429, 1.362581412, 1.653519445, 1.499484576, 2.902472632, 0.0, 0.421398281, 0.038732014, 3.214229422, 1.685851959, 0.301951558, 0.318581184, 0.280291737, 0.240603717, 0.318241717, 0.657422646, 
    		1.939971763, 1.958388973, 0.869645941, 0.959672937, 2.114167761, 0.0, 0.488291383, 0.048053305, 1.714731493, 2.074583252, 1.699839948, 0.959538834, 0.0, 0.116104123, 0.342248348, 1.345065007, 1.616753187, 1.452973435, 2.789974122, 0.0, 0.400550718, 0.036729317, 3.048908244, 1.604265173, 0.289152508, 0.307976001, 0.274382922, 0.239185211, 0.322038809, 0.678324372, 
    		2.042295103, 2.102239947, 0.949834677, 1.062374568, 2.359061633, 0.0, 0.541593971, 0.052499826, 1.831436811, 2.152859723, 1.706833335, 0.930681645, 0.0, 0.105592137, 0.303549258, 1.171995343, 1.396324758, 1.256493078, 2.442645906, 0.0, 0.372286738, 0.035789383, 3.146630919, 1.767117787, 0.341007509, 0.387291379, 0.36274347, 0.323814824, 0.430188807, 0.857131746,
    		2.350050787, 2.148076214, 0.855156567, 0.851139431, 1.725100449, 0.0, 0.373853482, 0.038196225, 1.496742751, 2.1117068, 2.127759193, 1.497935037, 0.0, 0.190859781, 0.42431654, 1.187527699, 1.081002351, 0.83998758, 1.717262084, 0.0, 2.761033009
    };
    
    /**
     * y33 starts with the 29 values of _y, and each later value is an earlier one scaled by 1.1,
     * e.g. 4195.4 = 3814 × 1.1.
     */
    double y33[] = new double[] {3814.0, 8388.0, 0.0, 1942.0, 192.0, 6900.0, 8428.0, 6988.0, 4000.0, 0.0, 500.0, 1500.0, 6000.0, 7336.0, 6698.0, 13042.0, 0.0, 1910.0, 176.0, 14624.0, 7670.0, 1372.0, 1444.0, 1266.0, 1082.0, 1424.0, 2926.0, 8588.0, 8626.0, 3814.0, 4195.4, 9226.8, 0.0, 2136.2, 211.2, 7590.0, 9270.8, 7686.8, 4400.0, 0.0, 550.0, 1650.0, 6600.0, 8069.6, 7367.8, 14346.2, 0.0, 2101.0, 193.6, 16086.4, 8437.0, 1509.2, 1588.4, 1392.6, 1190.2, 1566.4, 3218.6, 9446.8, 9488.6, 4195.4, 4614.94, 10149.48, 0.0, 2349.82, 232.32, 8349.0, 10197.88, 8455.48, 4840.0, 0.0, 605.0, 1815.0, 7260.0, 8876.56, 8104.58, 15780.82, 0.0, 2311.1, 212.96, 17695.04, 9280.7, 1660.12, 1747.24, 1531.86, 1309.22, 1723.04, 3540.46, 10391.48, 10437.46, 4614.94, 5076.434, 11164.428, 0.0, 2584.802, 255.552, 9183.9, 11217.668, 9301.028, 5324.0, 0.0, 665.5, 1996.5, 7986.0, 9764.216, 8915.038, 17358.902, 0.0, 2542.21, 234.256, 19464.544, 10208.77, 1826.132, 1921.964, 1685.046, 1440.142, 1895.344, 3894.506, 11430.628, 11481.206, 5076.434, 5584.0774, 12280.8708, 0.0, 2843.2822, 281.1072, 10102.29, 12339.4348, 10231.1308, 5856.4, 0.0, 732.05, 2196.15, 8784.6, 10740.6376, 9806.5418, 19094.7922, 0.0, 2796.431, 257.6816, 21410.9984, 11229.647, 2008.7452, 2114.1604, 1853.5506, 1584.1562, 2084.8784, 4283.9566, 12573.6908, 12629.3266, 5584.0774, 6142.48514, 13508.95788, 0.0, 3127.61042, 309.21792, 11112.519, 13573.37828, 11254.24388, 6442.04, 0.0, 805.255, 2415.765, 9663.06, 11814.70136, 10787.19598, 21004.27142, 0.0, 3076.0741, 283.44976, 23552.09824, 12352.6117, 2209.61972, 2325.57644, 2038.90566, 1742.57182, 2293.36624, 4712.35226, 13831.05988, 13892.25926, 6142.48514, 6756.733654, 14859.85367, 0.0, 3440.371462, 340.139712, 12223.7709, 14930.71611, 12379.66827, 7086.244, 0.0, 885.7805, 2657.3415, 10629.366, 12996.1715, 11865.91558, 23104.69856, 0.0, 3383.68151, 311.794736};
    /**
     * This static series is the only data both test methods read. Its first 29 entries follow _y
     * except for some small and some large values (0 becomes 800, 13042 becomes 8700). Each later
     * block of 29 is the block before scaled by 1.1, e.g. 3814 → 4195.4 → 4614.94 and 800 → 880 →
     * 968.
     */
    static double[] y =new double[] {  3814,  8388,  800 ,1942,   800,  6900,  8428,  6988,  4000,    800,   900,  1500,  6000,  7336,  6698,  8700,    800,  1910,   800,  8700,  7670,  1372,  1444,  1266,  1082,  1424,  2926,  8588,  8626,  4195.4,  9226.8,  880 ,2136.2,   880,  7590,  9270.8,  7686.8,  4400,    880,   990,  1650,  6600,  8069.6,  7367.8,  9570,    880,  2101,   880,  9570,  8437,  1509.2, 1588.4, 1392.6, 1190.2, 1566.4, 3218.6,  9446.8,  9488.6,  4614.94,  10149.48,  968,  2349.82,   968,  8349,  10197.88,  8455.48,  4840,    968,  1089,  1815,  7260,  8876.56,  8104.58,  10527,    968,  2311.1,   968,  10527,  9280.7,  1660.12, 1747.24, 1531.86, 1309.22, 1723.04, 3540.46,  10391.48,  10437.46,  5076.434,  11164.428,  1064.8,  2584.802,  1064.8,  9183.9,  11217.668,  9301.028,  5324,    1064.8 , 1197.9,  1996.5,  7986,  9764.216,  8915.038,  11579.7,    1064.8 , 2542.21,  1064.8 , 11579.7,  10208.77,  1826.132, 1921.964, 1685.046, 1440.142, 1895.344, 3894.506,  11430.628,  11481.206,  5584.0774,  12280.8708,  1171.28,  2843.2822,  1171.28,  10102.29,  12339.4348,  10231.1308,  5856.4,   1171.28 , 1317.69,  2196.15,  8784.6,  10740.6376,  9806.5418,  12737.67,    1171.28 , 2796.431,  1171.28 , 12737.67,  11229.647,  2008.7452, 2114.1604, 1853.5506, 1584.1562, 2084.8784, 4283.9566,  12573.6908,  12629.3266,  6142.48514,  13508.95788,  1288.408,  3127.61042,  1288.408,  11112.519,  13573.37828,  11254.24388,  6442.04,   1288.408 , 1449.459,  2415.765,  9663.06,  11814.70136,  10787.19598,  14011.437,  1288.408 , 3076.0741,  1288.408 , 14011.437,  12352.6117,  2209.61972, 2325.57644, 2038.90566, 1742.57182, 2293.36624, 4712.35226,  13831.05988,  13892.25926,  6756.733654,  14859.85367,  1417.2488,  3440.371462,  1417.2488,  12223.7709,  14930.71611,  12379.66827,  7086.244,   1417.2488 , 1594.4049,  2657.3415,  10629.366,  12996.1715,  11865.91558,  15412.5807,   1417.2488 , 3383.68151,  1417.2488 , 15412.5807,  13587.87287,  2430.581692, 2558.134084, 2242.796226, 1916.829002};
    
    
    /**
     * Measures the wall-clock milliseconds of one probabilityTest run, including all of its
     * printing.
     */
    public static void main(String arg[]) {
    	RegressionTest regressionTest1 = new RegressionTest();    	
    	long start = System.currentTimeMillis();
    	regressionTest1.probabilityTest();
    	System.out.println(System.currentTimeMillis() - start);
    }
    
    
    public void probabilityTest() {
    	
    	// Each point takes y[i] in its constructor and its position i as the independent value, so
    	// the series is treated as evenly spaced at 0, 1, 2 and so on.
    	DataSet input = new DataSet();
    	for(int i = 0; i < y.length; i++) {
    		DataPoint dp = new DataPoint(y[i]);
    		dp.setIndependentValue(i);
    		input.add(dp);
    	}
    	// The regression is built with 0.9 and initialised on the input. It is then asked to
    	// forecast that same input, and the result is printed through toString2.
    	ProbabilityRegression pr = new ProbabilityRegression(0.9);
    	pr.init(input);
    	DataSet result = pr.forecast(input);
    	System.out.println(result.toString2());
    	
    }
    

    /**
     * Fits a Fourier-style series to y. C0 is the mean. For each harmonic k = i+1, the two
     * coefficients are 2/n times the sums of y[j]·sin(k·j) and y[j]·cos(k·j), with the argument in
     * radians. Every point is then rebuilt from C0 plus all enabled terms, each fitted value is
     * printed, and the summed squared error against y is printed last.
     */
    public void fourieTest() {
        int n = y.length;
        double C0 = 0;
        for (int i=0 ; i<n; i++) {
        	C0 += y[i];
        }
        C0 = C0 / n;
        System.out.println("C0=" + C0);

        // N is the number of harmonics, numbered 1 through 30.
        int N = 30;

        double[] CS = new double[N];
        double[] CC = new double[N];
        // A false entry would skip that harmonic both in fitting and in rebuilding; all 30 start
        // enabled.
        boolean[] alloc_interval = new boolean[N];
        Arrays.fill(alloc_interval, true);
        alloc_interval[0] = true;
        alloc_interval[1] = true;
        alloc_interval[2] = true;
        alloc_interval[3] = true;
        alloc_interval[4] = true;
        alloc_interval[5] = true;
        for (int i=0; i<N;i++) {
        	if (alloc_interval[i]) {
	        	CS[i] = 0;
	        	CC[i] = 0;
	        	for (int j=0;j<n;j++) {
	        		CS[i] += y[j] * Math.sin((i+1)*j);
	        		CC[i] += y[j] * Math.cos((i+1)*j);
	        	}
	        	// Scaling by 2/n turns each raw sum into an amplitude, e.g. a sum of 10000 over n
	        	// = 200 points gives 100.
	        	CS[i] = CS[i] * 2.0 / n;
	        	CC[i] = CC[i] * 2.0 / n;
        	}
        }

        System.out.println("-----------");

        final double[] yt = new double[y.length];
        
        for (int i=0;i<y.length; i++) {
        	// Each fitted value starts at the mean and adds the sine and cosine parts of the same
        	// enabled harmonics, using the argument (j+1)·i exactly as the fit did.
        	yt[i] = C0;
        	for (int j=0;j<N;j++) {
        		if (alloc_interval[j]) {
		        	double sinComp = CS[j]*Math.sin((j+1)*i) ;
		        	double cosComp = CC[j]*Math.cos((j+1)*i);
		        	yt[i] +=  sinComp + cosComp;
                }
        	}
        	System.out.print(yt[i]+"\n");
        }
        // Adds (yt[i] − y[i])² over every point; 0 would mean an exact reconstruction.
        double sumsq = 0;
        for (int i=0;i<n;i++) {
        	sumsq += (yt[i]-y[i])*(yt[i]-y[i]);
        }
        System.out.println("Square error for Fourie is:" + sumsq);

    }
    
    /**
     * Gives the standard normal density at x − mu by delegating with a unit standard deviation.
     */
    public static double nor(double x, double mu) {
        return nor(x, mu, 1);
    }

    /**
     * Divides the sum by the length, so an empty array gives 0/0 = NaN rather than an exception.
     */
    public static double mean(double[] a) {
        return sum(a) / a.length;
    }

    public static double sum(double[] a) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i];
        }
        return sum;
    }

    /**
     * Sum of squares, e.g. {1, 2, 3} gives 1 + 4 + 9 = 14.
     */
    public static double sumsq(double[] a) {
        double sum = 0;
        for (int i = 0; i < a.length; i++) {
            sum += a[i] * a[i];
        }
        return sum;
    }

    /**
     * Standard normal density exp(−x²/2)/√(2π), so x = 0 gives about 0.3989; infinite inputs take
     * the explicit 0 branch.
     */
    public static double nor(double x) {
        if (Double.isInfinite(x)) {
            return 0;
        } else {
            return Math.exp(-x * x / 2) / Math.sqrt(2 * Math.PI);
        }
    }

    /**
     * Converts x to the z-score (x − mu)/sd and returns the standard density there, e.g. x = 12,
     * mu = 10, sd = 2 gives nor(1) ≈ 0.242.
     */
    public static double nor(double x, double mu, double sd) {
        return nor((x - mu) / sd);
    }

    /**
     * Returns the same result as mean, computed in a single loop, and gives NaN for an empty
     * array.
     */
    public static double average(double[] y) {
        double result = 0;
        for (int i = 0; i < y.length; i++) {

            result += y[i];

        }
        return result / y.length;
    }

    /**
     * Divides the squared deviations by n, not n − 1, giving the population standard deviation;
     * {2, 4} has mean 3 and gives sqrt((1 + 1)/2) = 1.
     */
    public static double sd(final double[] y) {
        double result = 0;
        double aver = average(y);
        for (int i = 0; i < y.length; i++) {

            result += (y[i] - aver) * (y[i] - aver);

        }
        result = Math.sqrt(result / y.length);
        return result;
    }

    /**
     * Returns the cumulative probability of values up to x, given the
     * normal distribution described by mean and standard_dev.
     *
     * @param x the value in the distribution
     * @param mean the mean of the distribution
     * @param standard_dev the standard deviation of the distribution
     * @return the probability of a value not greater than x in the distribution
     *
     */
    static double normdist(double x, double mean, double standard_dev) {

        // Standardises x so that the rest works on the standard normal; x equal to mean returns
        // exactly 0.5.
        x = (x - mean) / standard_dev;

        double res;

        if (x == 0) {
            res = 0.5;
        } else {
            double oor2pi = 1 / Math.sqrt(2 * Math.PI);
            // The upper-tail area for |z| comes from a polynomial in t = 1/(1 + 0.2316419|z|)
            // times the density. For z = 1, t ≈ 0.8119 and the tail comes out near 0.159.
            double t = 1 / (1 + 0.2316419 * Math.abs(x));
            t *= oor2pi * Math.exp(-0.5 * x * x)
                    * (0.31938153
                    + t * (-0.356563782
                    + t * (1.781477937
                    + t * (-1.821255978
                    + t * 1.330274429))));

            // Because the tail is computed for |z|, positive z takes 1 − tail and negative z takes
            // the tail itself, by the symmetry of the normal curve.
            if (x >= 0) {
                res = 1 - t;
            } else {
                res = t;
            }
        }

        return res;
    }
    /**
     * Inverse normal CDF: returns the value below which a fraction p of a normal with mean mu and
     * standard deviation sigma lies. When |p − 0.5| is at most 0.42 it uses a rational function of
     * (p − 0.5)². Otherwise it uses a rational function of √(−ln r), where r is the smaller tail
     * area.
     */
    public static double qnorm(double p, double mu, double sigma) {

        double SPLIT = 0.42;

        double[] A = {2.50662823884,
            -18.61500062529,
            41.39119773534,
            -25.44106049637
        };

        double[] B = {0,
            -8.47351093090,
            23.08336743743,
            -21.06224101826,
            3.13082909833
        };

        double[]  C = {-2.78718931138,
           -2.29796479134,
            4.85014127135,
            2.32121276858};

            double[]  D = {0,
           3.54388924762,
            1.63706781897};

        // Q centres p at zero. p = 0.5 gives Q = 0 and returns mu exactly, and p = 0.7 gives Q =
        // 0.2, which is inside the central range.
        double Q = p - 0.5;
        double PPND = 0.0;

        if (Math.abs(Q) <= SPLIT) {
            // Calculate the central value of p
            double R = Q * Q;
            PPND = Q * (((A[3] * R + A[2]) * R + A[1]) * R + A[0])
                    / ((((B[4] * R + B[3]) * R + B[2]) * R + B[1]) * R + 1.0);
        } else {
            // In the tail branch, R is the area beyond p on its own side: p = 0.95 gives R = 0.05
            // and √(−ln 0.05) ≈ 1.731. The value is computed as positive and negated only for the
            // lower tail.
            double R = p;
            if (Q > 0) {
                R = 1 - p;
            }
            if (R > 0) {
                // Calculate the tails
                R = Math.sqrt(-Math.log(R));
                PPND = ((((C[3] * R + C[2]) * R + C[1]) * R + C[0])
                        / ((D[2] * R + D[1]) * R + 1.0));
                if (Q < 0) {
                    PPND = -PPND;
                }
            } else {
                PPND = 0;
            }
        }
        return mu + sigma * PPND;
    }

}
