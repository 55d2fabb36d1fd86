/*
 * Record matching the tblSavedReports column names, plus an R_ID field.
 */
package com.torvezo.models;

public class ReportItem {

	public int R_ID,P_ID;
	public String 
	R_Content,
	R_Date,
	 R_Type,
	  R_Description;
}
