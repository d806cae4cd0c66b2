package com.brirotra.wm.ant.tasks.is;

/**
 * Nested element &lt;idata key="..." value="..."/&gt;: one entry of a service's input pipeline.
 */
public class WmIData {

	/**
	 * Both stay null until Ant sets the attribute. Neither is checked here, so a missing key or
	 * value reaches the pipeline as null.
	 */
	private String key = null;
	private String value = null;

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

}
