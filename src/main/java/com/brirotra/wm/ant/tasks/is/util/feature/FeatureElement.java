package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

/**
 * A generic XML node wrapper whose identity is its name, attributes and text. Children are kept in
 * a HashSet, so duplicates collapse and child order is lost on output.
 */
public class FeatureElement {

	Element node = null;
	Map<String, String> attributes = new HashMap<String, String>();
	String nodeName = null;
	Set<FeatureElement> children = new HashSet<FeatureElement>();

	public FeatureElement(String nodeName) {
		this.nodeName = nodeName;
		// Starts with an empty element of the given name, so createContent returns an empty
		// element, not null, when nothing was parsed.
		this.node = new Element(this.nodeName);

	}

	public void parseElement(Element node) {
		this.node = node;
		this.nodeName = node.getName();
		// set all attributes as strings in a hashmap
		List<Attribute> attributes = this.node.getAttributes();

		for (int i = 0; i < attributes.size(); i++)
			this.attributes.put(attributes.get(i).getName(), attributes.get(i).getValue());

		// parse child features into list of children
		List<Element> children = node.getChildren();
		// Recursive: the whole subtree is wrapped at parse time, which is why merge and
		// createContent can work on the children alone.
		for (Element child : children) {
			FeatureElement fe = new FeatureElement(child.getName());
			fe.parseElement(child);
			this.children.add(fe);
		}

	}

	/**
	 * A missing attribute counts as "", so an absent attribute and an empty one compare equal.
	 */
	public String getAttributeValue(String attributeName) {
		String aValue = this.attributes.get(attributeName);
		if (aValue == null)
			return "";
		else
			return aValue;
	}

	public boolean hasAttributes() {
		return (this.attributes.size() != 0);
	}

	public boolean hasChildren() {
		return (this.children.size() != 0);
	}

	public Set<FeatureElement> getChildren() {
		return this.children;
	}

	/**
	 * Children of the argument are moved into this element; the argument is changed and should not
	 * be reused afterwards.
	 */
	public void merge(FeatureElement merge) {
		if (merge == null)
			return;

		// first, see which "children" match in here and should be merged
		Set<FeatureElement> addSet = new HashSet<FeatureElement>();

		for (FeatureElement thisChild : this.getChildren()) {

			FeatureElement mergeChild = merge.getChildElement(thisChild);
			if (mergeChild == null)
				continue;
			// if both elements have no children, object equals object
			if (!thisChild.hasChildren() && !mergeChild.hasChildren()) {
				// A leaf match swaps in the merged child, but as the two are equal the set keeps
				// the existing one and the add does nothing.
				addSet.add(mergeChild);

				// Removed from the argument so the final loop does not add it a second time.
				merge.removeChild(mergeChild);
			} else {
				// recursive merge
				thisChild.merge(mergeChild);
			}
		}
		// add all elements to the children contained in this object
		this.getChildren().addAll(addSet);

		// now merge all non matched children to the elements found in this (first) object
		for (FeatureElement mergeChild : merge.getChildren()) {
			// Adding from the argument's set is a no-op for any child already equal to one held
			// here.
			this.children.add(mergeChild);
		}

	}

	public Content createContent() {
		if (this.node == null)
			return null;
		// A leaf keeps its original content, such as text; only elements with children are rebuilt
		// from the wrapped set.
		if (this.hasChildren()) {
			this.node.removeContent();
			for (FeatureElement fe : this.children) {
				Content c = fe.createContent();
				this.node.addContent(c);
			}
		}
		// Detached so that the parent, or the document root, can take it as new content.
		return this.node.detach();
	}

	public void removeChild(FeatureElement fe) {
		this.children.remove(fe);
	}

	public FeatureElement getChildElement(FeatureElement reference) {
		for (FeatureElement fe : this.children) {
			if (fe.equals(reference))
				return fe;
		}
		return null;
	}

	/**
	 * Compares the node name, the trimmed text and the attributes of both elements, the attribute
	 * values case-insensitively.
	 */
	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof FeatureElement))
			return false;
		FeatureElement fe = (FeatureElement) obj;
		if (!this.getNodeName().equals(fe.getNodeName()) || !this.node.getTextTrim().equals(fe.getNode().getTextTrim()))
			return false;

		for (String aName : attributes.keySet()) {
			if (!this.getAttributeValue(aName).equalsIgnoreCase(fe.getAttributeValue(aName)))
				return false;
		}
		for (String aName : fe.getAttributes().keySet()) {
			if (!fe.getAttributeValue(aName).equalsIgnoreCase(this.getAttributeValue(aName)))
				return false;
		}
		return true;
	}

	/*
	 * create hashcode based on concatenation of the node name and all attribute
	 * values
	 */
	@Override
	public int hashCode() {
		// Values are lowercased, as equals ignores their case.
		String s = this.getNodeName();
		for (String aName : attributes.keySet()) {
			s += attributes.get(aName).toLowerCase();
		}
		return new HashCodeBuilder(17, 31).append(s).toHashCode();
	}

	public Element getNode() {
		return node;
	}

	public void setNode(Element node) {
		this.node = node;
	}

	public Map<String, String> getAttributes() {
		return attributes;
	}

	public void setAttributes(Map<String, String> attributes) {
		this.attributes = attributes;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

}
