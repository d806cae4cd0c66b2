package com.brirotra.wm.ant.tasks.is.util.feature;

import org.jdom.Content;

/**
 * Element of a featureset that can provide its xml content.
 */
public abstract class Feature {
    /**
     * Returns content that is ready to be added under a new parent, which usually means it has
     * been detached from its old one.
     */
    public abstract Content createElement();
	
}
