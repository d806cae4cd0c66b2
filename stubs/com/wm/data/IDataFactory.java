package com.wm.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Integration Server client's pipeline factory, which no registry serves. The
 * pipeline it makes keeps its entries in memory, in the order they were put, and is Serializable
 * so that the client stand-in can send it.
 */
public class IDataFactory {

	public static IData create() {
		return new Pipeline();
	}

	static class Pipeline implements IData, Serializable {

		private static final long serialVersionUID = 1L;

		final List<String> keys = new ArrayList<String>();
		final List<Object> values = new ArrayList<Object>();

		public IDataCursor getCursor() {
			return new Cursor(this);
		}

		Object get(String key) {
			int index = keys.indexOf(key);
			return index == -1 ? null : values.get(index);
		}

		void put(String key, Object value) {
			int index = keys.indexOf(key);
			if (index == -1) {
				keys.add(key);
				values.add(value);
			} else {
				values.set(index, value);
			}
		}
	}

	static class Cursor implements IDataCursor {

		final Pipeline pipeline;
		private int position = -1;

		Cursor(Pipeline pipeline) {
			this.pipeline = pipeline;
		}

		public boolean first() {
			position = pipeline.keys.isEmpty() ? -1 : 0;
			return position == 0;
		}

		public boolean next() {
			if (position + 1 >= pipeline.keys.size())
				return false;
			position++;
			return true;
		}

		public String getKey() {
			return position == -1 ? null : pipeline.keys.get(position);
		}

		public Object getValue() {
			return position == -1 ? null : pipeline.values.get(position);
		}

		public boolean hasMoreData() {
			return position + 1 < pipeline.keys.size();
		}

		public void destroy() {
		}
	}

}
