/*
 * Plain mutable holder for one call entry with an id, name, number, checked flag and note; the
 * strings start as empty strings rather than null, and checked starts false.
 */
package com.welneren.quickcallrecorder.model;

public class CallInfo2 {
	private int id;
	private String name = "";
	private String number = "";
	private boolean checked = false;
	private String note = "";
	
	public void setId(int value) {id = value;}
	public int getId() {return id;}
	public void setNumber(String number) {this.number = number;}
	public void setName(String name) {this.name = name;}
	public void setChecked(boolean value) {this.checked = value;}
	public String getName() {return name;}
	public String getNumber() {return number;}
	public boolean isChecked() {return checked;}
	public String getNote() {return note; }
}
