/*
 * Maps one checklist item to the CheckListData table. The content-only constructor stamps the
 * creation time, while the modify and finish times stay null until their setters are called.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "CheckListData")
public class CheckListData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until insertion; getId then returns 0.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private String content;
	@DatabaseField
	private boolean bFinish;
	@DatabaseField
	private Long time;
	@DatabaseField
	private Long modify_time;
	@DatabaseField
	private Long finish_time;

	public CheckListData() {
	}

	/**
	 * The time comes from the system clock in milliseconds when the object is built, not when it
	 * is inserted.
	 */
	public CheckListData(String content) {
		this.content = content;
		this.time = System.currentTimeMillis();
	}

	public int getId() {
		return id == null ? 0 : id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public boolean isbFinish() {
		return bFinish;
	}

	public void setbFinish(boolean bFinish) {
		this.bFinish = bFinish;
	}

	public Long getTime() {
		return time;
	}

	public void setModify_time(long modify_time) {
		this.modify_time = modify_time;
	}

	public void setFinish_time(long finish_time) {
		this.finish_time = finish_time;
	}
}
