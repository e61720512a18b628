package com.oblator.irswitch;

/** One row of the custom-key and scene lists: its label and a second text. */
public class CustomItem {
	public String label;
	public String text;

	public CustomItem(String label, String text) {
		this.label = label;
		this.text = text;
	}
}
