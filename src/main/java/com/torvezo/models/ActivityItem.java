/*
 * Serializable record of one activity: IDs, code and description, a weight factor, quantities,
 * percentages and a sync flag; the two _New strings start empty.
 */
package com.torvezo.models;

import java.io.Serializable;

public class ActivityItem implements Serializable {
    private static final long serialVersionUID = 7952353938214739356L;

    public int A_ID;
    public int P_LID;
    public int A_ActivityCode;
    public String A_ActivityDescription;
    public double A_WF_Physical;

    public double A_Total_QTY;
    public double A_Percent;
    public int A_Synced;
    public double A_QTY;

    public String A_Percent_New = "";
    public String A_QTY_New = "";

}
