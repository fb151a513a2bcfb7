/*
 * Maps one dated entry of the DayData table. type and warnType are stored as plain ints, and time
 * and modify_time as boxed millisecond values that stay null when never set.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * A reminder (type 0) or birthday (type 1) on a day; warnType is an EnumData.DayWarnTypeEnum value.
 */
@DatabaseTable(tableName = "DayData")
public class DayData implements Serializable {

	private static final long serialVersionUID = 1L;

	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private int type;
	/**
	 * Holds a DayWarnTypeEnum value as an int, so any int can be stored; readers compare it with
	 * getValue().
	 */
	@DatabaseField
	private int warnType;
	@DatabaseField
	private String title;
	@DatabaseField
	private String content;
	@DatabaseField
	private Long time;
	@DatabaseField
	private Long modify_time;

	public DayData() {
	}

	public DayData(int type, int warnType, String title, String content, Long time) {
		this.type = type;
		this.warnType = warnType;
		this.title = title;
		this.content = content;
		this.time = time;
	}

	/**
	 * Returns 0 for an entry not yet inserted; setId lets an edited copy keep the row it updates.
	 */
	public int getId() {
		return id == null ? 0 : id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public int getWarnType() {
		return warnType;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}
}
