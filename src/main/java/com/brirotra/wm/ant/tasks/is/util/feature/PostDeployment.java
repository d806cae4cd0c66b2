/*
 * Collects the db children of a postDeployment element as PostDeploymentDb entries in a HashSet,
 * so entries that are equal by value keep one copy. merge adds another instance's entries.
 * createElement then clears the kept element and appends each entry's element in set iteration
 * order.
 */
package com.brirotra.wm.ant.tasks.is.util.feature;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdom.Content;
import org.jdom.Element;

/**
 * Javabean class to represent the postDeployment tag structure. Inherits from
 * <ul>
 * <li>http://www.liquibase.org/index.html</li>
 * <li>layout http://www.liquibase.org/xsd/1.9/changeLog.xsd</li>
 * <li>featureset.xsd</li>
 * </ul>
 * 
 */

public class PostDeployment {

	/*
	 * <postDeployment>
	 * <db>
	 * <db-properties>b2b-infra/package/conf/db/sagbump.properties</db-properties>
	 * <changelog-master>b2b-infra/package/conf/db/db.changelog.
	 * xml</changelog-master> <changelog-context>dev</changelog-context>
	 * </postDeployment>
	 */
	Element node = null;
	Set<PostDeploymentDb> dbs = new HashSet<PostDeploymentDb>();

	public void parseNode(Element node) {
		this.node = node;
		// A null node leaves the set empty, and createElement then returns null.
		if (node != null) {
			List<Element> dbs = node.getChildren("db");
			for (Element db : dbs) {
				if (db != null) {
					PostDeploymentDb postDeploymentDb = new PostDeploymentDb();
					postDeploymentDb.parseNode(db);
					this.dbs.add(postDeploymentDb);
				}
			}
		}
	}

	public Content createElement() {

		if (this.node == null)
			return null;
		// Drops every original child, including any that are not db elements, so only entries from
		// the set survive.
		this.node.removeContent();
		for (PostDeploymentDb db : this.dbs) {
			Content dbElem = db.createElement();
			this.node.addContent(dbElem);
		}
		return this.node.detach();
	}

	public Set<PostDeploymentDb> getDbs() {
		return this.dbs;
	}

	public PostDeployment merge(PostDeployment pd) {
		// The other instance's node is adopted only when this one has none, so the first non-null
		// node is kept.
		if (this.node == null)
			this.node = pd.getNode();
		this.dbs.addAll(pd.getDbs());
		return this;
	}

	public Element getNode() {
		return node;
	}

}
