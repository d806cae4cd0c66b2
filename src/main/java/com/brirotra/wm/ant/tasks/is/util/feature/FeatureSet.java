package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Content;
import org.jdom.Element;

/**
 * featureset, containing all features initially. This set grows when imports
 * are included.
 */
public class FeatureSet {

	// display name,fl name,type,srcAlias
	// enable-core-infra-ignite-subscriber-package,enable-core-infra-ignite-subscriber-package,Package,WmTomcat
	Element node = null;
	/**
	 * A set keyed on the four Composite fields, so a feature imported twice appears once in the
	 * output, in no fixed order.
	 */
	Set<Feature> features = new HashSet<Feature>();

	public void parseNode(Element node) {
		this.node = node;
		List<Element> children = node.getChildren();
		for (Element feature : children) {
			// Only Component and Composite are accepted; any other child fails the whole build.
			if (feature.getName().equals("Component")) {
				Component c = new Component(feature);
				features.add(c);
			} else if (feature.getName().equals("Composite")) {
				Composite c = new Composite(feature);
				features.add(c);
			} else {
				// unknown element in here, throw exception
				throw new RuntimeException("Unknown element in featureset with name "
						+ feature.getName() + ". Supported elements are Composite and Component.");
			}
		}
	}

	public Content createElement() {

		if (this.node == null)
			return null;
		// Clears and rebuilds from the set, so the output order is hash order, not source order.
		this.node.removeContent();
		for (Feature feature : this.features) {
			this.node.addContent(feature.createElement());
		}
		return this.node.detach();
	}

	public Set<Feature> getFeatures() {
		return this.features;
	}

	public FeatureSet merge(FeatureSet fs) {

		// feature display names might vary. how should these be treated? do we need to
		// care in that scenario?

		if (this.node == null)
			this.node = fs.getNode();

		this.features.addAll(fs.getFeatures());

		return this;
	}

	public Element getNode() {
		return this.node;
	}

}
