/*
 * Maps one note of the NoteData table with its content, tag, times and place. Both constructors
 * stamp the creation time. The setters let an edited copy keep its id and time and add a modify
 * time and a position.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "NoteData")
public class NoteData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String content;
	@DatabaseField
	private String tag;
	@DatabaseField
	private Long time;
	@DatabaseField
	private Long modify_time;
	/**
	 * px and py are primitives, so a note with no position stores 0.0 for both.
	 */
	@DatabaseField
	private double px;
	@DatabaseField
	private double py;
	@DatabaseField
	private String place;

	public NoteData() {
	}

	/**
	 * The two-argument constructor chains here, so both constructors stamp the time the same way.
	 */
	public NoteData(String content) {
		this.content = content;
		this.time = System.currentTimeMillis();
	}

	public NoteData(String content, String tag) {
		this(content);
		this.tag = tag;
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public String getTag() {
		return tag;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public Long getModify_time() {
		return modify_time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public double getPx() {
		return px;
	}

	public void setPx(double px) {
		this.px = px;
	}

	public double getPy() {
		return py;
	}

	public void setPy(double py) {
		this.py = py;
	}

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}
}
