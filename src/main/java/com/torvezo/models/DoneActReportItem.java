/*
 * Holder of string fields for activity number, description, real and program columns.
 */
package com.torvezo.models;

public class DoneActReportItem {

	public String ActNo,
	ActDesc,
	 RealBegin, 
	 RealEnd, 
	 PeriodReal, 
	 ProgramBegin, 
	 ProgramEnd, 
	 PeriodProgram; 
	
}
