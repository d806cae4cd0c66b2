/*
 * Wraps a pre-deployment element, parses each child into a FeatureElement tagged "preDeployment",
 * and createContent then replaces the element's children with the set's output and detaches it.
 * With a null element, both methods return early.
 */
package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Content;
import org.jdom.Element;

public class PreDeploymentGeneric 
{
	private Element node;
	Set<FeatureElement> children = new HashSet<FeatureElement>();

	public PreDeploymentGeneric( Element node)
		{
		this.node = node;
		}
	
	public void parseNode()
		{
		if ( node == null)
			{
			return;
			}
		
		// This local list shadows the field, so the set is reached as this.children.
		List<Element> children = node.getChildren();
		for (Element child : children)
			{
			FeatureElement fe = new FeatureElement("preDeployment");
			fe.parseElement(child);
			this.children.add( fe);
			}
		}

	public Content createContent()
		{
		if (node == null)
			{
			return null;
			}

		// Rebuilt children follow HashSet iteration order, not document order.
		node.removeContent();
		for (FeatureElement fe : children)
			{
			Content c = fe.createContent();
			node.addContent( c);
			}
		return node.detach();
		}

	public Element getNode()
		{
		return node;
		}
}
