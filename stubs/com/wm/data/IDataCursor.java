package com.wm.data;

/**
 * Stand-in for the Integration Server client's pipeline cursor, which no registry serves. It
 * stands on no entry until first or next moves it onto one.
 */
public interface IDataCursor {

	/** Moves to the first entry; false where the pipeline is empty. */
	boolean first();

	/** Moves to the following entry; false where there is none. */
	boolean next();

	/** The key of the current entry, or null where the cursor stands on none. */
	String getKey();

	/** The value of the current entry, or null where the cursor stands on none. */
	Object getValue();

	/** True while an entry follows the current one. */
	boolean hasMoreData();

	void destroy();

}
