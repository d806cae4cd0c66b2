package com.brirotra.wm.ant.tasks.is.util.feature;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

public class XmlUtil {

	/**
	 * Writes a JDOM XML document to file.
	 */
	public static void writeXml(Document doc, File outputDir, String fileName)
		{
		try {
			Format format = Format.getPrettyFormat();
			// The encoding named here goes into the XML declaration and is also the one the output
			// stream is written in.
			format.setEncoding("ISO-8859-1");
			XMLOutputter out = new XMLOutputter( format );

			//make sure the destination directory exists with all parent directories
			if ( !outputDir.exists() )
				{
				// The mkdirs result is ignored; a failure shows up when the output file opens.
				outputDir.mkdirs();
				}

			File outputFile = new File( outputDir, fileName );
			try ( FileOutputStream writer = new FileOutputStream( outputFile ) )
				{
				out.output( doc, writer );
				}
			}
		catch (Exception ex)
			{
			String err = "Could not write xml document file " + fileName + " to directory " + outputDir + ": " + ex;
			throw new BuildException( err);
			}		
		}

	/**
	 * Reads and parses an XML file to a JDOM document.
	 */
	public static Document readXml(String featureXmlFileName, File featureDir, boolean failOnMissingFeatureImports)
		{
		try
		    {
			SAXBuilder saxb = new SAXBuilder();
			//do not resolve external entities
			saxb.setFeature( "http://xml.org/sax/features/external-general-entities", false);
			saxb.setFeature( "http://xml.org/sax/features/external-parameter-entities", false);
			return saxb.build( new File( featureDir, featureXmlFileName) );
		    }
		catch (IOException ioe)
			{
			// Only IO failures can be tolerated; a malformed file always throws below.
			if ( failOnMissingFeatureImports )
				{
				String err = "could not load feature file '" + featureXmlFileName + "' from dir '" + featureDir + "', an IOException occured: " + ioe;
				throw new BuildException( err);
				}
			else
				{
				//create dummy document representing empty file
				Document d = new Document();
				// An empty root element lets callers walk the result as a file with no content.
				d.setRootElement( new Element("root"));

				return d;
				}

		    }
		catch (JDOMException e)
		    {
			// The message says IOException, but this branch handles parse errors.
			String err = "could not load feature file '" + featureXmlFileName + "' from dir '" + featureDir + "', an IOException occured: " + e;
			throw new BuildException( err);
		    }
		}

	/**
	 * Reads and parses an XML file to a JDOM document.
	 */
	public static Document readXml(String featureXmlFilePath, boolean failOnMissingFeatureImports)
		{
		File featureFile = new File( featureXmlFilePath);
		// A missing file always fails here, whatever failOnMissingFeatureImports says.
		if ( !featureFile.exists() )
			{
			throw new BuildException( "Feature file '" + featureXmlFilePath + "' does not exist.");
			}
		File featureDir = featureFile.getParentFile();
		String featureXmlFileName = featureFile.getName();
		return readXml( featureXmlFileName, featureDir, failOnMissingFeatureImports);
		}
}
