package com.lordador.androidutils.component.quickaction;

/**
 * One entry of a QuickAction: the id handed back on a tap and the title shown.
 */
public class ActionItem {

	/**
	 * actionId is passed back to the listener unchanged; title is the text shown.
	 */
	private final int actionId;
	private final String title;

	public ActionItem(int actionId, String title) {
		this.actionId = actionId;
		this.title = title;
	}

	public int getActionId() {
		return actionId;
	}

	public String getTitle() {
		return title;
	}
}
