/*
 * Wraps one featureset child element, reading its displayName, name, type and srcAlias attributes
 * once at construction and keeping the element itself for output. Those four values define
 * equality and hash code, so a HashSet of features collapses entries whose four values match.
 * createElement hands back the kept element, detached from its parent.
 */
package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.Objects;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.Content;
import org.jdom.Element;

/**
 * Most primitive list element for feature sets as defined in feature-schema.xsd. 
 * Holds at least the following information:
 *       displayName, name, type and srcAlias, although srcAlias is optional
 */
public class Composite extends Feature {

	private String displayName;
	private String name;
	private String srcAlias;
	private String type;
	
	/**
	 * Kept so createElement returns the element with all its attributes and children; the setters
	 * change only the fields, never this element.
	 */
	private Element node;

	public Composite(Element composite) {
		this.node = composite;
		this.parseElem(node);
	}

	private void parseElem(Element composite) {
		this.displayName = composite.getAttributeValue("displayName");
		this.name = composite.getAttributeValue("name");
		this.type = composite.getAttributeValue("type");
		// srcAlias is optional; an absent attribute leaves it null.
		this.srcAlias = composite.getAttributeValue("srcAlias");

	}

	@Override
	public Content createElement() {
		// A JDOM element can have only one parent, so it is detached before the caller adds it
		// elsewhere.
		return node.detach();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Composite))
			return false;

		Composite c = (Composite) obj;
		// srcAlias goes through Objects.equals, so two null srcAliases count as equal.
		if (c.getDisplayName().equals(this.getDisplayName()))
			if (c.getName().equals(this.getName()))
				if (c.getType().equals(this.getType()))
					if (Objects.equals(c.getSrcAlias(), this.getSrcAlias()))
						return true;
		return false;

	}

	/*
	 * create hashcode based on concatenation of displayName, name, type and
	 * srcAlias
	 */
	@Override
	public int hashCode() {
		// Uses the same four fields as equals; changing one through a setter while the object sits
		// in a HashSet leaves it in the wrong bucket.
		return new HashCodeBuilder(17, 31).append(this.getDisplayName()).append(this.getName()).append(this.getType())
				.append(this.getSrcAlias()).toHashCode();
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSrcAlias() {
		return srcAlias;
	}

	public void setSrcAlias(String srcAlias) {
		this.srcAlias = srcAlias;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
