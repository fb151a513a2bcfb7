package com.lordador.myhelper.component.pullrefresh;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * Interface that defined the BaseRefreshableView Loading Layout
 */
public interface ILoadingLayout {

	/**
	 * Allows you to set a Drawable to be used as the indicator that is seen
	 * when the View is being Pulled To Refresh.
	 * 
	 * @param imageDrawable
	 *            - Drawable to display.
	 */
	public void setLoadingDrawable(Drawable imageDrawable);

	/**
	 * Sets the label displayed to the user on the TextView when the View can be
	 * Pulled To Refresh.
	 * 
	 * @param pullLabel
	 *            - CharSequence to display.
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Sets the label displayed to the user on the TextView when the View is
	 * Refreshing.
	 * 
	 * @param refreshingLabel
	 *            - CharSequence to display.
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Sets the label displayed to the user on the TextView when the View can be
	 * Released To Refresh.
	 * 
	 * @param releaseLabel
	 *            - CharSequence to display.
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Sets the label displayed on the screen when the user pulls the view.
	 * 
	 * @param label
	 *            to display
	 */
	public void setLastUpdatedLabel(CharSequence label);

	/**
	 * Sets the Typeface that should be set on the Text in all LoadingLayouts.
	 * 
	 * @param tf
	 *            - Typeface to set
	 */
	public void setTextTypeface(Typeface tf);
}
