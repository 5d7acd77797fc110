/*
 * Holds one row of a call table in memory. Each field matches a call_ column of that table, and
 * photoUri matches photouri.
 */
package com.welneren.quickcallrecorder.model;

/**
 * One recorded call, as a row of the CallLog or CallLogSaved table. The string fields start empty
 * rather than null; a setter stores what it is given.
 */
public class CallInfo {
	/**
	 * Stays 0 until setId is called.
	 */
	private int id;
	/**
	 * The empty default lasts only until a setter runs. Setters store null as given, so a getter
	 * can return null.
	 */
	private String number = "";
	private String name = "";
	private String type = "";
	private String date = "";
	private String time = "";
	private String duration = "";
	private String filePath = "";
	private String note = "";
	private String photoUri = "";

	public void setId(int value) {id = value;}
	public int getId() {return id;}
	public void setNumber(String number) {this.number = number;}
	public String getNumber() {return number;}
	public void setName(String name) {this.name = name;}
	public String getName() {return name;}
	public void setType(String type) {this.type = type;}
	public String getType() {return type;}
	public void setDate(String date) {this.date = date;}
	public String getDate() {return date;}
	public void setTime(String time) {this.time = time;}
	public String getTime() {return time;}
	public void setDuration(String duration) {this.duration = duration;}
	public String getDuration() {return duration;}
	public void setFilePath(String filePath) {this.filePath = filePath;}
	public String getFilePath() {return filePath;}
	public void setNote(String note) {this.note = note;}
	public String getNote() {return note;}
	public void setPhotoUri(String photoUri) {this.photoUri = photoUri;}
	public String getPhotoUri() {return photoUri;}
}
