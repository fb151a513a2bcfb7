/*
 * Maps one picture row: its path, a description that can be edited later, and creation and modify
 * times in milliseconds. The constructor sets the creation time. Only the description and modify
 * time have setters, so the path is fixed once the object is built.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "PictureData")
public class PictureData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String path;
	@DatabaseField
	private String describe;
	@DatabaseField
	private Long time;
	@DatabaseField
	private Long modify_time;

	public PictureData() {
	}

	public PictureData(String path, String describe) {
		this.path = path;
		this.describe = describe;
		this.time = System.currentTimeMillis();
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public String getPath() {
		return path;
	}

	public String getDescribe() {
		return describe;
	}

	public void setDescribe(String describe) {
		this.describe = describe;
	}

	public Long getTime() {
		return time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}
}
