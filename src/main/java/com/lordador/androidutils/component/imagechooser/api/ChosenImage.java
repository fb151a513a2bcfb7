package com.lordador.androidutils.component.imagechooser.api;

/**
 * A chosen image as stored in the chooser's folder: the original copy and its two thumbnails.
 */
public class ChosenImage {

	/**
	 * Without thumbnails, both thumbnail fields hold the original's path.
	 */
	private String filePathOriginal;
	private String fileThumbnail;
	private String fileThumbnailSmall;

	public String getFilePathOriginal() {
		return filePathOriginal;
	}

	public void setFilePathOriginal(String filePathOriginal) {
		this.filePathOriginal = filePathOriginal;
	}

	public String getFileThumbnail() {
		return fileThumbnail;
	}

	public void setFileThumbnail(String fileThumbnail) {
		this.fileThumbnail = fileThumbnail;
	}

	public String getFileThumbnailSmall() {
		return fileThumbnailSmall;
	}

	public void setFileThumbnailSmall(String fileThumbnailSmall) {
		this.fileThumbnailSmall = fileThumbnailSmall;
	}
}
