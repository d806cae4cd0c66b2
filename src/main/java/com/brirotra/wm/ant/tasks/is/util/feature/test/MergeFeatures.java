/*
 * Runs a merge by hand, outside Ant. main calls only testGeneric, which sets the output directory,
 * output file name and root feature file on MergeFeaturesGeneric and then executes it.
 * testStandard does the same with the other MergeFeatures class.
 */
package com.brirotra.wm.ant.tasks.is.util.feature.test;

import com.brirotra.wm.ant.tasks.is.util.feature.MergeFeaturesGeneric;

public class MergeFeatures 
{
	
	/**
	 * Root feature file used only by testGeneric; testStandard sets its own path.
	 */
	private String feature = "C:/Users/Administrator/workspace910/TestAutomation/resources/feature/featureset_Administration2.xml";
	
    public static void main(String[] args) 
	    {
	    MergeFeatures mf = new MergeFeatures();
	    mf.testGeneric();
	    }

    public void testStandard()
    	{
		com.brirotra.wm.ant.tasks.is.util.feature.MergeFeatures mf = new com.brirotra.wm.ant.tasks.is.util.feature.MergeFeatures();
		mf.setDestDir( "c:/tmp/bda_tmp");
		mf.setOutputFeatureFilename( "mytest.xml");
		mf.setRootFeatureFilePath( "C:/Users/Administrator/workspace82/TestAutomation/resources/feature/featureset_Administration.xml");
		mf.execute();    	
    	}

    public void testGeneric()
    	{
		MergeFeaturesGeneric mf = new MergeFeaturesGeneric();
		mf.setDestDir( "c:/tmp/bda_tmp");
		mf.setOutputFeatureFilename( "mytest.xml");
		mf.setFailOnMissingFeatureImports( false);
		mf.setRootFeatureFilePath( feature);
		mf.execute();
    	}
}
