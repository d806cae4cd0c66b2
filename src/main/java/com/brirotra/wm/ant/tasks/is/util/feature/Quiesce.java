package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.Attribute;
import org.jdom.Content;
import org.jdom.Element;

/**
 * One child element of the quiesce element in preDeployment. Entries with the same element name,
 * attributes and trimmed text are equal, so an entry found in several features appears once.
 */
public class Quiesce {

	private String name;
	private Map<String, String> attributes = new HashMap<String, String>();
	private String text;

	private Element node;

	@SuppressWarnings("unchecked")
	public Quiesce(Element quiesce) {
		this.node = quiesce;
		this.name = quiesce.getName();
		for (Attribute attribute : (List<Attribute>) quiesce.getAttributes())
			this.attributes.put(attribute.getName(), attribute.getValue());
		// Trimmed, so entries that differ only in surrounding whitespace are equal.
		this.text = quiesce.getTextTrim();
	}

	/**
	 * Moves the original node out of its source document. A second call has nothing left to detach
	 * from.
	 */
	public Content createElement() {
		// Detached so it can be added under the rebuilt quiesce element.
		return node.detach();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Quiesce))
			return false;

		Quiesce q = (Quiesce) obj;
		// Only the element's own text is compared, so child elements play no part in equality.
		// hashCode uses the same three fields, which keeps sets consistent.
		return q.name.equals(this.name) && q.attributes.equals(this.attributes) && q.text.equals(this.text);
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 31).append(this.name).append(this.attributes).append(this.text).toHashCode();
	}

}
