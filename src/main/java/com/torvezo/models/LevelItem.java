/*
 * Level record of three ints and a description; the no-argument constructor leaves them zero and
 * null.
 */
package com.torvezo.models;

public class LevelItem{
	public int L_ID,P_ID,L_Number;
	public String L_Description;

	public LevelItem(){}
	
	public LevelItem(int l_ID, int p_ID, int l_Number, String l_Description,
			String P_LID) {
		super();
		L_ID = l_ID;
		P_ID = p_ID;
		L_Number = l_Number;
		L_Description = l_Description;

	}

}
