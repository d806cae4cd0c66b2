package com.brirotra.wm.ant.tasks.is.util.feature;

import org.jdom.Element;

/**
 * Most primitive list element for feature sets as defined in feature-schema.xsd. 
 * Holds at least the following information:
 *       displayName, name, type and srcAlias, although srcAlias is optional
 */
public class Component extends Composite {

	/**
	 * Keeps the wrapped element so that createElement can detach and reuse it; the attributes are
	 * parsed exactly as for a Composite.
	 */
	public Component(Element composite) {
		super(composite);
	}

}
