package com.wm.data;

/**
 * Stand-in for the Integration Server client's pipeline type, which no registry serves: an
 * ordered key/value pipeline, made by IDataFactory.create().
 */
public interface IData {

	IDataCursor getCursor();

}
