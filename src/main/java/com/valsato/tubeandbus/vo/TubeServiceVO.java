/*
 * Status of one line: its name, status text, message and two colour strings. All fields start
 * empty, so they can be read or concatenated without null checks until someone sets one to null.
 */
package com.valsato.tubeandbus.vo;

public class TubeServiceVO {

	public String name;
	public String statusText;
	public String messageText;
	public String backgroundColor;
	public String textColor;
	
	public TubeServiceVO(){
		name = "";
		statusText = "";
		messageText = "";
		backgroundColor ="";
		textColor = "";
	}
}
