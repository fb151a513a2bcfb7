package com.lordador.androidutils.component.simplegrap;

/**
 * One bar of a BarGraph: its colour, its label and its value.
 */
public class Bar {

	private int color;
	private String name;
	/**
	 * The value is in the graph's unit. Negative values draw with zero height.
	 */
	private int value;

	public Bar() {
	}

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getValue() {
		return value;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
