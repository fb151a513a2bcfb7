/*
 * Pairs a tag with its summed spending. compareTo swaps the operands so that sorting puts larger
 * spending first, so 30.0 comes before 12.5.
 */
package com.lordador.myhelper.modules.account.data;

/**
 * 一个标签在时间段内的支出;排序时花得多的在前
 */
public class AccountTagSumData implements Comparable<AccountTagSumData> {

	private String tag;
	private float spend;

	public AccountTagSumData() {
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public float getSpend() {
		return spend;
	}

	public void setSpend(float spend) {
		this.spend = spend;
	}

	@Override
	public int compareTo(AccountTagSumData another) {
		return Float.compare(another.spend, spend);
	}
}
