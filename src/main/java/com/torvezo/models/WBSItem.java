/*
 * Minimal WBS entry: an integer ID and its description.
 */
package com.torvezo.models;

public class WBSItem {

	public String Description;
	public int ID;
}
