package com.brirotra.wm.ant.tasks.is.util.feature;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.jdom.Document;

/**
 * Ant task to build a merged feature xml, which includes all imports.
 */
public class MergeFeatures extends Task {
	/* xml input file, typically "asset-infra-rootfeature\rootfeatureset.xml". */
	private String rootFeatureFilePath = null;

	/* output directory, filename */
	private String destDir = null;
	private String outputFeatureFilename = null;

	public void execute() throws BuildException {
		// report if the file does not exist
		File featureFile = new File(this.rootFeatureFilePath);
		if (!featureFile.exists()) {
			throw new BuildException("Provided root feature xml file '" + this.rootFeatureFilePath + "' does not exist.");
		}
		File fDir = featureFile.getParentFile();
		// The root file is loaded with failure off; its existence was already checked just above.
		Document inputDoc = XmlUtil.readXml(this.rootFeatureFilePath, false);
		// The static import map is reset first, so imports seen in an earlier run in the same JVM
		// are read again.
		FeatureDeployment.importedFeatures.clear();
		FeatureDeployment fd = new FeatureDeployment(inputDoc, fDir);
		fd.parseFeatureXml();

		Document mergedFeaturedDoc = fd.getMergedFeatureDeploymentDocument();
		File fDest = new File(this.destDir);
		if (!fDest.exists()) {
			// The result of mkdirs is ignored; if the directory cannot be created, the write below
			// fails instead.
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

}
