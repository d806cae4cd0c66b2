/*
 * Holds one db entry of a postDeployment element: the texts of its db-properties, changelog-master
 * and optional changelog-context children, plus the element itself for output. Equality and hash
 * code use those three texts, with a missing context counted as an empty string.
 */
package com.brirotra.wm.ant.tasks.is.util.feature;

import org.apache.commons.lang.builder.HashCodeBuilder;
import org.jdom.Content;
import org.jdom.Element;

public class PostDeploymentDb {

	private String changelogMaster;
	private String dbProperties;
	private String changelogContext;

	private Element node;

	public void parseNode(Element node) {
		// db-properties and changelog-master must be present: getChild returns null for a missing
		// child, so the getText call would throw a NullPointerException.
		this.node = node;

		// <db-properties>b2b-infrac/infra/conf/db/sagbump.properties</db-properties>
		// <changelog-master>b2b-infra/package/conf/db/db.changelog.xml</changelog-master>
		// <changelog-context>dev</changelog-context>

		this.dbProperties = node.getChild("db-properties").getText();
		this.changelogMaster = node.getChild("changelog-master").getText();
		// An absent context stays null here and the getter maps it to an empty string.
		Element cc = node.getChild("changelog-context");
		if (cc != null)
			this.changelogContext = cc.getText();

	}

	public Content createElement() {
		// Detached so the parent postDeployment element can re-add it after clearing its content.
		return this.node.detach();
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof PostDeploymentDb))
			return false;

		PostDeploymentDb c = (PostDeploymentDb) obj;
		if (c.getChangelogMaster().equals(this.getChangelogMaster()))
			if (c.getDbProperties().equals(this.getDbProperties()))
				if (c.getChangelogContext().equals(this.getChangelogContext()))
					return true;
		return false;

	}

	/*
	 * create hashcode based on db properties, changelog master and changelog
	 * context
	 */
	@Override
	public int hashCode() {
		// Uses the getters, so a missing context and an empty <changelog-context/> both contribute
		// "" and compare and hash alike.
		return new HashCodeBuilder(17, 31).append(this.getDbProperties()).append(this.getChangelogMaster())
				.append(this.getChangelogContext()).toHashCode();
	}

	public String getChangelogMaster() {
		return changelogMaster;
	}

	public void setChangelogMaster(String changelogMaster) {
		this.changelogMaster = changelogMaster;
	}

	public String getDbProperties() {
		return dbProperties;
	}

	public void setDbProperties(String dbProperties) {
		this.dbProperties = dbProperties;
	}

	public String getChangelogContext() {
		if (this.changelogContext == null)
			return "";
		else
			return changelogContext;
	}

	public void setChangelogContext(String changelogContext) {
		this.changelogContext = changelogContext;
	}

}
