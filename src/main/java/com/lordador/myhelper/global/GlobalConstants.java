package com.lordador.myhelper.global;

import com.lordador.androidutils.component.jazzyviewpager.JazzyViewPager.TransitionEffect;

/**
 * Values shared across screens.
 */
public class GlobalConstants {

	/** Rows loaded per page of the note, checklist and reminder lists. */
	public static final int DB_PAGE_SIZE = 20;
	/** Tags shown on one page of a TagGridView. */
	public static final int TAG_PAGE_NUM = 8;
	/** The JazzyViewPager transition effects. */
	public static final TransitionEffect[] mEffects = TransitionEffect.values();
}
