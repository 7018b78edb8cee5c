/*
 * Holds one pie chart slice: an id, a label, a color resource id and an integer value.
 */
package com.ixnoNor.jobSniffer.utils;

public class PieSlice {
	
	private int id;
	private String label;
	private int colorRes;
	private int value;
	
	//**the id identifies a slice; two slices with the same id are equal**//
	
	public int getId() {
		return id;
	}
	
	public void setId(int id) {
		this.id = id;
	}
	
	public void setLabel(String label) {
		this.label = label;
	}
	
	public String getLabel() {
		return label;
	}
	
	public void setColorRes(int colorRes) {
		this.colorRes = colorRes;
	}
	
	public int getColorRes() {
		return colorRes;
	}
	
	public void setValue(int value) {
		this.value = value;
	}
	
	public int getValue() {
		return value;
	}

	/**
	 * Null gives false. Otherwise two slices match when they are the same object or share an id,
	 * even if their label, color and value differ.
	 */
	@Override
	public boolean equals(Object o) {
		boolean same = false;
		if (o != null)
		{
		if (o == this)
			same = true;
		else if (o instanceof PieSlice && ((PieSlice) o).getId() == getId()) 
			same = true;
		}
		return same;
	}

}
