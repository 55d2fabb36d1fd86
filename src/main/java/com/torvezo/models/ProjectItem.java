/*
 * Serializable project record with ID, name, level count, LID, kind and company ID, all set
 * together by the single constructor, which copies each argument straight into its field.
 */
package com.torvezo.models;

import java.io.Serializable;

public class ProjectItem implements Serializable{
	private static final long serialVersionUID = 154654665656L;
	
	public int P_ID;
	public String P_Name; 
	public int P_LevelNumbers; 
	public int P_LID; 
	public int P_Kind; 
	public int P_CompanyId;

	public ProjectItem(int p_ID, String p_Name, int p_LevelNumbers, int p_LID,
			int p_Kind, int p_CompanyId) {
		super();
		P_ID = p_ID;
		P_Name = p_Name;
		P_LevelNumbers = p_LevelNumbers;
		P_LID = p_LID;
		P_Kind = p_Kind;
		P_CompanyId = p_CompanyId;

	}

}
