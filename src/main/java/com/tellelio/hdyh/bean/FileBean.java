package com.tellelio.hdyh.bean;

/**
 * An uploaded file: its original and saved names, the folder and date it was saved under, and
 * whether the save succeeded.
 */
public class FileBean {

	private String originalFileName;

	private String newFileName;

	private String path;

	private String date;

	private boolean success;

	/**
	 * Every value is set here and there are no setters, so a record cannot change once built.
	 */
	public FileBean(String originalFileName, String newFileName, String path, String date, boolean success) {
		this.originalFileName = originalFileName;
		this.newFileName = newFileName;
		this.path = path;
		this.date = date;
		this.success = success;
	}

	public String getOriginalFileName() {
		return originalFileName;
	}

	public String getNewFileName() {
		return newFileName;
	}

	public String getPath() {
		return path;
	}

	public String getDate() {
		return date;
	}

	public boolean isSuccess() {
		return success;
	}
}
