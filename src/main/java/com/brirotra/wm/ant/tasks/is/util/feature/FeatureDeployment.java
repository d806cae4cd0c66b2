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

public class FeatureDeployment {
	Document featureDoc = null;
	File featureDir = null;

	/*
	 * Holds information about all included sub-features, including the
	 * root-feature. To make sure imports are not processed twice, a singleton
	 * map object is used, which keeps track of all already processed imports
	 */
	public static Map<String, Element> importedFeatures = new HashMap<String, Element>();

	/*
	 * imported FeatureDeployment objects
	 */
	List<FeatureDeployment> importedFeatureDeployments = new ArrayList<FeatureDeployment>();

	/**
	 * featureset, as defined in feature-schema.xsd
	 */
	FeatureSet fs = new FeatureSet();

	/**
	 * Predeployment element, a list of <db> elements
	 */
	PreDeployment preDepl = new PreDeployment();

	/**
	 * PostDeployment element, a list of <db> elments.
	 */
	PostDeployment postDepl = new PostDeployment();

	/** holds import information, which imports which feature */
	Element featureImportsElement = null;

	/**
	 * Initialize FeatureDeployment with parsed JDom Document. Read jdom
	 * {@link Document} from file using {@link XmlUtil},
	 * 
	 * @param featureDoc
	 *            parsed root-feature xml document
	 * @param featureDir
	 *            base directory all imported features are found in
	 */
	public FeatureDeployment(Document featureDoc, File featureDir) {
		this.featureDoc = featureDoc;
		this.featureDir = featureDir;
	}

	/*
	 * Parse out all possible structural sub elements, might differ according
	 * pom version / featureset.xsd version. The following 3 elements are parsed
	 * out of each rootfeatureset.xsd or child feature/feature.xml. Child
	 * features are detected using "imports" element. Import is done by parsing
	 * child features content and add their content to the parent element.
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
		// Children are handled in document order, so an imports element is resolved only after any
		// featureset that comes before it.
		for (Element child : children) {
			// parse featureset, predeployment, imports, load imports...
			if (child.getName().equals("featureset")) {
				fs.parseNode(child);
			} else if (child.getName().equals("preDeployment")) {
				preDepl.parseNode(child);
			} else if (child.getName().equals("postDeployment")) {
				postDepl.parseNode(child);
			} else if (child.getName().equals("imports")) {
				featureImportsElement = child;

				for (Element importElem : (List<Element>) child.getChildren("import")) {
					String importFeatureFilename = importElem.getAttributeValue("feature");
					// Each feature file is loaded at most once across the whole tree, which also
					// stops cycles between features. It is recorded before it is read, so a file
					// that imports itself is skipped.
					if (FeatureDeployment.importAlreadyProcessed(importFeatureFilename))
						continue;
					FeatureDeployment.addImport(importFeatureFilename, importElem);

					// read XML from file, always throw an exception if the
					// import element is not found/cannot be read
					Document importFeatureDoc = XmlUtil.readXml(importFeatureFilename, featureDir, true);

					// sub feature deployment object
					FeatureDeployment importedFeatureDeployment = new FeatureDeployment(importFeatureDoc, featureDir);
					// Parses depth-first: the whole subtree of an import is loaded before the next
					// sibling import is handled.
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
		for (FeatureDeployment importedFD : this.importedFeatureDeployments) {

			// Merges bottom-up, so each child already holds its own imports' content before it is
			// folded into this one.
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

		// Each section is detached and added again at the end of the root, so the merged output
		// lists postDeployment, preDeployment, then featureset, after any other children.
		Content postDeployment = this.getPostDepl().createElement();
		if (postDeployment != null) {
			// removeChild drops only the first child with that name; the removal matters only when
			// createElement did not already detach that same node.
			this.featureDoc.getRootElement().removeChild("postDeployment");
			this.featureDoc.getRootElement().addContent(postDeployment);
		}
		Content preDeployment = this.getPreDepl().createElement();
		if (preDeployment != null) {
			this.featureDoc.getRootElement().removeChild("preDeployment");
			this.featureDoc.getRootElement().addContent(preDeployment);
		}
		Content featureSet = this.getFs().createElement();
		if (featureSet != null) {
			this.featureDoc.getRootElement().removeChild("featureset");
			this.featureDoc.getRootElement().addContent(featureSet);
		}
		if (this.featureImportsElement != null) {
			// erase all import elements and replace with currently known ones
			this.featureImportsElement.removeContent();
			// Fills the imports in HashMap order, not file order. Detaching moves each import
			// element out of the file that first held it.
			for (Element importElem : importedFeatures.values())
				this.featureImportsElement.addContent(importElem.detach());
		}

		return this.featureDoc;
	}

	public void mergeImports(Map<String, Element> importedFeatures) {
		for (String iKey : importedFeatures.keySet()) {
			FeatureDeployment.importedFeatures.put(iKey, importedFeatures.get(iKey));
		}
	}

	public Map<String, Element> getImportedFeatures() {
		return FeatureDeployment.importedFeatures;
	}

	public FeatureSet getFs() {
		return fs;
	}

	public void setFs(FeatureSet fs) {
		this.fs = fs;
	}

	public PreDeployment getPreDepl() {
		return preDepl;
	}

	public void setPreDepl(PreDeployment preDepl) {
		this.preDepl = preDepl;
	}

	public PostDeployment getPostDepl() {
		return postDepl;
	}

	public void setPostDepl(PostDeployment postDepl) {
		this.postDepl = postDepl;
	}

	public static void addImport(String featureName, Element importElem) {
		importedFeatures.put(featureName, importElem);
	}

	public static boolean importAlreadyProcessed(String featureName) {
		return importedFeatures.containsKey(featureName);
	}

}
