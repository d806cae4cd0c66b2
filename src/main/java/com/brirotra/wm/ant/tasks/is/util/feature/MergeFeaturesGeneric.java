package com.brirotra.wm.ant.tasks.is.util.feature;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.jdom.Document;

/**
 * Ant task to build a merged feature xml, which includes all imports, using
 * generic feature elements.
 */
public class MergeFeaturesGeneric extends Task {
	/* xml input file, typically "asset-infra-rootfeature\rootfeatureset.xml". */
	private String rootFeatureFilePath = null;

	/* output directory, filename */
	private String destDir = null;
	private String outputFeatureFilename = null;

	/**
	 * Failure on missing import features. Needed for cases a child feature contains
	 * environment specific contents, that are resolved through proper jdbc driver
	 * and liquibase context definition.
	 */
	private boolean failOnMissingFeatureImports = true;

	public void execute() throws BuildException {
		// report if the file does not exist
		File featureFile = new File(this.rootFeatureFilePath);
		if (!featureFile.exists()) {
			File f = new File(".");
			// Reports the working directory because a relative path is resolved against it.
			throw new BuildException("Provided root feature xml file '" + this.rootFeatureFilePath
					+ "' does not exist. Current working directory: '" + f.getAbsolutePath() + "'.");
		}
		// Imports are resolved against the directory of the root file, not the working directory.
		File fDir = featureFile.getParentFile();
		// The root is read with the same failure rule that is applied to imports.
		Document inputDoc = XmlUtil.readXml(this.rootFeatureFilePath, failOnMissingFeatureImports);
		FeatureDeploymentGeneric fd = new FeatureDeploymentGeneric(inputDoc, fDir, failOnMissingFeatureImports);
		// forget the imports of an earlier run in the same JVM, then register the root feature so it
		// is not imported again
		FeatureDeploymentGeneric.importedFeatures.clear();
		FeatureDeploymentGeneric.addImport(featureFile.getName(), null);
		fd.parseFeatureXml();

		Document mergedFeaturedDoc = fd.getMergedFeatureDeploymentDocument();
		File fDest = new File(this.destDir);
		if (!fDest.exists()) {
			fDest.mkdirs();
		}
		XmlUtil.writeXml(mergedFeaturedDoc, fDest, this.outputFeatureFilename);

	}

	public String getRootFeatureFilePath() {
		return rootFeatureFilePath;
	}

	public void setRootFeatureFilePath(String rootFeatureFilePath) {
		this.rootFeatureFilePath = rootFeatureFilePath;
	}

	public String getDestDir() {
		return destDir;
	}

	public void setDestDir(String destDir) {
		this.destDir = destDir;
	}

	public String getOutputFeatureFilename() {
		return outputFeatureFilename;
	}

	public void setOutputFeatureFilename(String outputFeatureFilename) {
		this.outputFeatureFilename = outputFeatureFilename;
	}

	public boolean isFailOnMissingFeatureImports() {
		return failOnMissingFeatureImports;
	}

	public void setFailOnMissingFeatureImports(boolean failOnMissingFeatureImports) {
		this.failOnMissingFeatureImports = failOnMissingFeatureImports;
	}

}
