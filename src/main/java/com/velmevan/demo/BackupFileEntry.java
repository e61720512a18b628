package com.velmevan.demo;

/** A backup file in AMYPIC: its name and its date as text. */
public class BackupFileEntry {
	private final String fileName;
	private final String date;

	public BackupFileEntry(String fileName, String date) {
		this.fileName = fileName;
		this.date = date;
	}

	public String getFileName() {
		return fileName;
	}

	public String getDate() {
		return date;
	}
}
