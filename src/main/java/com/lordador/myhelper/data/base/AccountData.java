/*
 * Maps one row of the AccountData table through ORMLite and is Serializable so it can travel as an
 * Intent extra. Fields are written only by the constructor and setId, so an edit is saved by
 * building a new object that carries the old id.
 */
package com.lordador.myhelper.data.base;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * One bookkeeping entry; type 1 is a spending.
 */
@DatabaseTable(tableName = "AccountData")
public class AccountData implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until the row is inserted, because the database generates it.
	 */
	@DatabaseField(generatedId = true)
	private Integer id;
	@DatabaseField
	private double money;
	@DatabaseField
	private String tag;
	@DatabaseField
	private String remark;
	@DatabaseField
	private int type;
	@DatabaseField
	private Long time;

	public AccountData() {
	}

	public AccountData(double money, String tag, String remark, int type, Long time) {
		this.money = money;
		this.tag = tag;
		this.remark = remark;
		this.type = type;
		this.time = time;
	}

	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Reports 0 for an entry not yet stored instead of failing while unboxing a null id.
	 */
	public int getId() {
		return id == null ? 0 : id;
	}

	public double getMoney() {
		return money;
	}

	public String getTag() {
		return tag;
	}

	public String getRemark() {
		return remark;
	}

	public int getType() {
		return type;
	}

	public Long getTime() {
		return time;
	}
}
