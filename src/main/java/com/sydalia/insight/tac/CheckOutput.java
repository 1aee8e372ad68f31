/*
 * Command-line check that compares two line-based files: args[0] holds the expected lines and
 * args[1] the lines to test. Each expected line is counted in a map, and each tested line consumes
 * one count. The program prints the tested lines that found no count left, then the expected lines
 * whose count stayed above zero.
 */
package com.sydalia.insight.tac;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;

public class CheckOutput {

	public static void main(String[] args) {
		// Fewer than two arguments throws before any file is read.
		String simulatorInputFile = args[0];
		String tacInputFile = args[1];
		HashMap correletionMap = new HashMap();
		String line;
		BufferedReader in;
		try{
			in =  new BufferedReader(new InputStreamReader(new FileInputStream(simulatorInputFile)));
			while((line = in.readLine()) != null){
				if (correletionMap.containsKey(line)){
					((LightInteger)correletionMap.get(line)).incrementValue();		
				}
				else{
					correletionMap.put(line,new LightInteger(1));
				}
			}
			in.close();
		}
		catch (Exception e){
			// A read error is printed, and the run carries on with whatever lines were counted so
			// far.
			e.printStackTrace();
		}
		
		//Check TAC output;
		boolean isFirstTacError = true;
		try{
			in =  new BufferedReader(new InputStreamReader(new FileInputStream(tacInputFile)));
			int i=1;
			while((line = in.readLine()) != null){
				if (correletionMap.containsKey(line)){
					LightInteger value = (LightInteger)correletionMap.get(line);
					value.decrementValue();
					// A negative count means the tested file has more copies of this line than the
					// expected file; each extra copy is printed with its 1-based line number.
					if (value.getValue() < 0){
						if (isFirstTacError){
							isFirstTacError = false;
							System.out.println("CAA's which TAC found and simulator did not");
						}
						System.out.println(i+":\t"+line);
					}
				}
				else{
					if (isFirstTacError){
						isFirstTacError = false;
						System.out.println("CAA's which TAC found and simulator did not");
					}
					System.out.println(i+":\t"+line);
				}
				i++;
			}
			in.close();
		}
		catch (Exception e){
			e.printStackTrace();
		}
		
		//Check errors left;
		boolean isFirstError = true;
		Iterator iter = correletionMap.keySet().iterator();
		while (iter.hasNext()){
			String key = (String)iter.next();
			LightInteger value = (LightInteger)correletionMap.get(key);
			// Each leftover line is printed once however many copies went unmatched, and in
			// HashMap order rather than file order.
			if (value.getValue() > 0){
				if (isFirstError){
					isFirstError = false;
					System.out.println("CAA's which were not found by TAC");
				}
				System.out.println(key);
			}
		}
	}

}
