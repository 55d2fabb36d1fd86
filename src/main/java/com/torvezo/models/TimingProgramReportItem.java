/*
 * String fields for an activity's dates, real dates, program and percent, plus WBSItems.
 */
package com.torvezo.models;

import java.util.ArrayList;

public class TimingProgramReportItem {
	public String 
	ActNo,
	ActDesc,
	ActivityID,
	StartDate,
	FinishDate,
	
	RealStartDate,
	RealFinishDate,
	
	Program,
	Percent;
	
	public ArrayList<WBSItem> lstWBSs;

}
