package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Holds one preDeployment element and the quiesce entries parsed from its quiesce child; merging
 * unions those entries.
 */
public class PreDeployment {

	private Element node;
	
	Set<Quiesce> quiesceSet = new HashSet<Quiesce>();
	
	
	public void parseNode( Element node)
		{
		this.node = node;
		
		// An element without a quiesce child adds no entries.
		Element quiesce = node.getChild("quiesce");
		if (quiesce == null)
			return;
		List<Element> quiesceChildren = quiesce.getChildren();
		for (Element quiesceChild : quiesceChildren)
			{
			Quiesce q = new Quiesce( quiesceChild);
			quiesceSet.add(q);
			}
		}
	
	public Content createElement()
	{
	if (node == null)
		{
		return null;
		}

	// Clears the stored element and refills one quiesce child from the set, so merged entries
	// appear and duplicates collapse by Quiesce equality.
	node.removeContent();
	Element quiesce = new Element("quiesce");
	node.addContent(quiesce);
	
	for (Quiesce q : quiesceSet)
		{
		Content qContent = q.createElement();
		quiesce.addContent(qContent);
		}
	// Detached so the element can be attached under another parent.
	return node.detach();
	}

	public Set<Quiesce> getQuiesceSet() {
		return quiesceSet;
	}

	public PreDeployment merge(PreDeployment pd) 
		{
		if ( node == null)
			{
			node = pd.getNode();
			}
		
		quiesceSet.addAll( pd.getQuiesceSet() );
		
		return this;
		}

	public Element getNode() {
		return node;
	}
}
