package com.lordador.androidutils.component.viewpagerindicator;

/**
 * Compatibility util to work with a {@link ViewPager} The ViewPager
 * Adapter should implement getIconResId returning the correct resource id
 * for the icon of each page. 
 */
public interface IconPagerAdapter {
	/**
	 * Get icon representing the page at {@code index} in the adapter.
	 */
	int getIconResId(int index);

	// From PagerAdapter
	/**
	 * Return the number of views available.
	 */
	int getCount();
}
