package com.brirotra.wm.ant.tasks.is.util.feature;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Content;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Javabean class to represent a feature structure.
 * 
 * PreDeployment and PostDeployment contain http://www.liquibase.org/index.html
 * definition. Only the db property file location/path and changelog
 * master/context location/path is extracted for further processing.
 * <ul>
 * <li>layout http://www.liquibase.org/xsd/1.9/changeLog.xsd</li>
 * </ul>
 */

public class FeatureDeploymentGeneric {
	Document featureDoc = null;
	File featureDir = null;

	/*
	 * Holds information about all included sub-features, including the
	 * root-feature. To make sure imports are not processed twice, a singleton
	 * map object is used, which keeps track of all already processed imports
	 */
	public static Map<String, Element> importedFeatures = new HashMap<String, Element>();

	/*
	 * imported FeatureDeploymentGeneric objects
	 */
	List<FeatureDeploymentGeneric> importedFeatureDeployments = new ArrayList<FeatureDeploymentGeneric>();

	/**
	 * featureset, as defined in feature-schema.xsd
	 */
	FeatureElement fs = new FeatureElement("featureset");

	/**
	 * Predeployment element, a list of <db> elements
	 */
	FeatureElement preDepl = new FeatureElement("preDeployment");

	/**
	 * PostDeployment element, a list of <db> elments.
	 */
	FeatureElement postDepl = new FeatureElement("postDeployment");

	/** holds import information, which imports which feature */
	FeatureElement featureImportsElement = new FeatureElement("imports");

	public static final String PRE_DEPLOYMENT = "preDeployment";
	public static final String POST_DEPLOYMENT = "postDeployment";
	public static final String FEATURE_SET = "featureset";
	public static final String IMPORTS = "imports";

	/**
	 * Failure on missing import features. Needed for cases a child feature contains
	 * environment specific contents, that are resolved through proper jdbc driver
	 * and liquibase context definition.
	 */
	private boolean failOnMissingFeatureImports;

	/**
	 * Initialize FeatureDeploymentGeneric with parsed JDom Document. Read jdom
	 * {@link Document} from file using {@link XmlUtil},
	 * 
	 * @param featureDoc
	 *                    parsed root-feature xml document
	 * @param featureDir
	 *                    base directory all imported features are found in
	 */
	public FeatureDeploymentGeneric(Document featureDoc, File featureDir, boolean failOnMissingFeatureImports) {
		this.featureDoc = featureDoc;
		this.featureDir = featureDir;
		this.failOnMissingFeatureImports = failOnMissingFeatureImports;
	}

	/*
	 * Parse out all possible structural sub elements, might differ according pom
	 * version / featureset.xsd version. The following 3 elements are parsed out of
	 * each rootfeatureset.xsd or child feature/feature.xml. Child features are
	 * detected using "imports" element. Import is done by parsing child features
	 * content and add their content to the parent element.
	 * <ul>
	 * <li>preDeployment</li>
	 * <li>postDeployment</li>
	 * <li>featureset</li>
	 * <ul>
	 */
	public void parseFeatureXml() {

		Element rootElem = featureDoc.getRootElement();
		// is this always the case? could be also called "tmp" instead of
		// featureset!!!
		List<Element> children = rootElem.getChildren();
		for (Element child : children) {
			// parse featureset, predeployment, imports, load imports...
			if (child.getName().equals(FeatureDeploymentGeneric.FEATURE_SET)) {
				// A fresh FeatureElement is made for each matching child, so if a section appears
				// more than once, only the last one is kept.
				this.fs = new FeatureElement(FeatureDeploymentGeneric.FEATURE_SET);
				this.fs.parseElement(child);
			} else if (child.getName().equals(FeatureDeploymentGeneric.PRE_DEPLOYMENT)) {
				this.preDepl = new FeatureElement(FeatureDeploymentGeneric.PRE_DEPLOYMENT);
				this.preDepl.parseElement(child);
			} else if (child.getName().equals(FeatureDeploymentGeneric.POST_DEPLOYMENT)) {
				this.postDepl = new FeatureElement(FeatureDeploymentGeneric.POST_DEPLOYMENT);
				this.postDepl.parseElement(child);
			} else if (child.getName().equals(FeatureDeploymentGeneric.IMPORTS)) {
				this.featureImportsElement = new FeatureElement(FeatureDeploymentGeneric.IMPORTS);
				// The imports element is also parsed as a generic element; its own children are
				// then followed as file imports below.
				this.featureImportsElement.parseElement(child);

				for (Element importElem : (List<Element>) child.getChildren("import")) {
					String importFeatureFilename = importElem.getAttributeValue("feature");
					// Keys are the raw feature attribute values, so the same file given under two
					// different relative spellings is loaded twice.
					if (FeatureDeploymentGeneric.importAlreadyProcessed(importFeatureFilename)) {
						continue;
					}
					// Recorded before reading, so a failed or missing read is not tried again and
					// a self-import is skipped.
					FeatureDeploymentGeneric.addImport(importFeatureFilename, importElem);

					// read XML from file, failing on a missing import only if
					// failOnMissingFeatureImports is set
					Document importFeatureDoc = XmlUtil.readXml(importFeatureFilename, featureDir,
							failOnMissingFeatureImports);

					// sub feature deployment object
					FeatureDeploymentGeneric importedFeatureDeployment = new FeatureDeploymentGeneric(
							importFeatureDoc, featureDir, failOnMissingFeatureImports);
					importedFeatureDeployment.parseFeatureXml();
					importedFeatureDeployments.add(importedFeatureDeployment);
				}
			}
		}

	}

	public void mergeFeatureDefinition() {

	}

	private void mergeFeatureDeployments() {
		// merge all features
		for (FeatureDeploymentGeneric importedFD : this.importedFeatureDeployments) {

			// Recursion is bottom-up, so each imported feature has already folded in its own
			// imports before being merged here.
			importedFD.mergeFeatureDeployments();

			// merge imported elements into current element
			// if included as original sequence, then it should
			// in the arrays at the same place... but better be safe!
			mergeImports(importedFD.getImportedFeatures());

			// merge postDepl
			this.getPostDepl().merge(importedFD.getPostDepl());

			// merge preDepl
			this.getPreDepl().merge(importedFD.getPreDepl());

			// merge featureset
			this.getFs().merge(importedFD.getFs());
		}

	}

	/**
	 * Return a document containing the merged data.
	 * 
	 * @return the root feature document with merged content
	 */
	public Document getMergedFeatureDeploymentDocument() {
		mergeFeatureDeployments();

		// Each section is detached and appended at the end of the root, in the order
		// postDeployment, preDeployment, featureset.
		Content postDeployment = this.getPostDepl().createContent();
		if (postDeployment != null) {
			this.featureDoc.getRootElement().removeChild(FeatureDeploymentGeneric.POST_DEPLOYMENT);
			this.featureDoc.getRootElement().addContent(postDeployment);
		}
		Content preDeployment = this.getPreDepl().createContent();
		if (preDeployment != null) {
			this.featureDoc.getRootElement().removeChild(FeatureDeploymentGeneric.PRE_DEPLOYMENT);
			this.featureDoc.getRootElement().addContent(preDeployment);
		}
		Content featureSet = this.getFs().createContent();
		if (featureSet != null) {
			this.featureDoc.getRootElement().removeChild(FeatureDeploymentGeneric.FEATURE_SET);
			this.featureDoc.getRootElement().addContent(featureSet);
		}
		// Always true, since the field starts as an empty "imports" element. Without an imports
		// child in the source, that element is not part of the document and the writes below
		// change nothing.
		if (this.featureImportsElement != null) {
			// erase all import elements and replace with currently known ones
			Element node = this.featureImportsElement.getNode();
			if (node != null) {
				node.removeContent();
				for (Element importElem : importedFeatures.values()) {
					// Skips the root's own entry, registered with a null element by the task, so
					// the root is not listed as an import of itself.
					if (importElem != null) {
						// Detaching moves import elements out of child documents; their order
						// follows HashMap iteration, not the source.
						node.addContent(importElem.detach());
					}
				}
			}
		}

		return this.featureDoc;
	}

	public void mergeImports(Map<String, Element> importedFeatures) {
		for (String iKey : importedFeatures.keySet()) {
			FeatureDeploymentGeneric.importedFeatures.put(iKey, importedFeatures.get(iKey));
		}
	}

	public Map<String, Element> getImportedFeatures() {
		return FeatureDeploymentGeneric.importedFeatures;
	}

	public FeatureElement getFs() {
		return fs;
	}

	public void setFs(FeatureElement fs) {
		this.fs = fs;
	}

	public FeatureElement getPreDepl() {
		return preDepl;
	}

	public void setPreDepl(FeatureElement preDepl) {
		this.preDepl = preDepl;
	}

	public FeatureElement getPostDepl() {
		return postDepl;
	}

	public void setPostDepl(FeatureElement postDepl) {
		this.postDepl = postDepl;
	}

	public static void addImport(String featureName, Element importElem) {
		FeatureDeploymentGeneric.importedFeatures.put(featureName, importElem);
	}

	public static boolean importAlreadyProcessed(String featureName) {
		return FeatureDeploymentGeneric.importedFeatures.containsKey(featureName);
	}

}
