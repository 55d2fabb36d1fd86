/*
 * Holder of string report columns for one activity, plus start, finish, ID and a WBSItem list.
 */
package com.torvezo.models;

import java.util.ArrayList;

public class GridReportItem {
	public String 
			ActivityCode,
			ActivityDesc,
			Program,
			Real,
			ActivityDelay,
			YesterdayPercent,
			Todaypercent,
			WfMoney,
			WfPhysical,
			WfOther;

	public String StartDate,FinishDate,ActivityID;

	public ArrayList<WBSItem> lstWBSs;
}
