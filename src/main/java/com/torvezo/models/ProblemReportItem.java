package com.torvezo.models;

public class ProblemReportItem {
	public String 
	ActCode, 
	ActDesc, 
	ProgressPercent, 
	ProgressValue, 
	Problems, 
	Date, 
	Time,
	Image1,
	Image2,
	Image3,
	UserName;
	/**
	 * Image fields start empty rather than null; all other fields stay null.
	 */
	public ProblemReportItem(){
		Image1 = "";
		Image2 = "";
		Image3 = "";
	}
}
