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
	 * Image fields and the user name start empty rather than null; all other fields stay null.
	 */
	public ProblemReportItem(){
		UserName = "";
		Image1 = "";
		Image2 = "";
		Image3 = "";
	}
}
