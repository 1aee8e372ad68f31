/*
 * Holds one formula result, tagged with run, problem and symptom ids, and converts it to and from
 * a fixed 20-byte binary record: three 4-byte ints followed by an 8-byte double.
 */
package com.sydalia.smartune.util;

import java.io.DataInputStream;
import java.io.DataOutputStream;

public class FormulaTracer {

		int _runId;
		int	_problemId;
		int _symptomId;
		double _result;
		
		public FormulaTracer(int runId, int problemId, int symptomId, double result){
			_runId = runId;
			_problemId = problemId;
			_symptomId = symptomId;
			_result	= result;
		}
		
		public FormulaTracer() {
			super();
		}
		
		/**
		 * decode reads the fields back in this same order, so the two methods must change
		 * together; I/O errors are printed and swallowed, and the same stream is returned.
		 */
		public DataOutputStream write(DataOutputStream dos){
			try {
				dos.writeInt(_runId);
				dos.writeInt(_problemId);
				dos.writeInt(_symptomId);
				dos.writeDouble(_result);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return dos;
		}
		
		public void decode(DataInputStream record){
			try {
				_runId = record.readInt();
				_problemId = record.readInt();
				_symptomId = record.readInt();
				_result = record.readDouble();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		public String toString(){
			return _runId+"::"+_problemId+"::"+_symptomId+"::"+_result;
		}
		
		public int getRunId(){
			return _runId;
		}
		
		public int getProblemId(){
			return _problemId;
		}
		
		public int getSymptomId(){
			return _symptomId;
		}
		
		public double getResult(){
			return _result;
		}
}
