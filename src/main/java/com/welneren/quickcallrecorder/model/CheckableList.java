/*
 * Pairs a titled list of CallInfo items with a parallel array of checked flags that uses the same
 * indexes as the list.
 */
package com.welneren.quickcallrecorder.model;

import java.util.ArrayList;

public class CheckableList {
	private String title;
	private ArrayList<CallInfo> items;
	private Boolean[] checkedStates;
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		this.title = title;
	}

	public ArrayList<CallInfo> getItems() {
		return items;
	}
	
	/**
	 * Replaces the flags with a new all-false array sized to the list at this moment. Call this
	 * before any check method, because the array is null until then, and keep indexes below this
	 * size.
	 */
	public void setItems(ArrayList<CallInfo> items) {
		this.items = items;
		this.checkedStates = new Boolean[items.size()];
		
		for (int i = 0; i < checkedStates.length; ++i)
			checkedStates[i] = false;
	}
	
	public void setChecked(int itemIndex, boolean value) {
		checkedStates[itemIndex] = value;
	}
	
	public void setAllChecked(boolean value) {
		for (int i = 0; i < checkedStates.length; ++i)
			checkedStates[i] = value;
	}
	
	public boolean isChecked(int itemIndex) {
		return checkedStates[itemIndex];
	}
}
