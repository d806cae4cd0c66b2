package com.wm.data;

/**
 * Stand-in for the Integration Server client's pipeline helpers, which no registry serves: each
 * works on the pipeline that the cursor was made from.
 */
public class IDataUtil {

	/** Replaces the value under key, or appends key and value where key is not there. */
	public static void put(IDataCursor cursor, String key, Object value) {
		((IDataFactory.Cursor) cursor).pipeline.put(key, value);
	}

	/** The value under key, or null. */
	public static String getString(IDataCursor cursor, String key) {
		return (String) ((IDataFactory.Cursor) cursor).pipeline.get(key);
	}

	/** The value under key, or null. */
	public static IData[] getIDataArray(IDataCursor cursor, String key) {
		return (IData[]) ((IDataFactory.Cursor) cursor).pipeline.get(key);
	}

}
