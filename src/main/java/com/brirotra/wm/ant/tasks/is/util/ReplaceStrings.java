/*
 * Copies a text file to an output file with ${name} placeholders replaced, either by every entry
 * of a properties file or by a single name/value pair. execute reads the whole input into one
 * string, applies the replacements, and then writes the result. The input file is left as it is,
 * and the output file is truncated and rewritten.
 */
package com.brirotra.wm.ant.tasks.is.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Iterator;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class ReplaceStrings extends Task{
	
	/**
	 * Path of the template text to read; execute builds a File from it before anything else.
	 */
	private String fileNameIn = null;
	
	public String getFileNameIn() {
		return fileNameIn;
	}

	public void setFileNameIn(String fileNameIn) {
		this.fileNameIn = fileNameIn;
	}

	public String getFileNameOut() {
		return fileNameOut;
	}

	public void setFileNameOut(String fileNameOut) {
		this.fileNameOut = fileNameOut;
	}

	public String getFileNameProperties() {
		return fileNameProperties;
	}

	public void setFileNameProperties(String fileNameProperties) {
		this.fileNameProperties = fileNameProperties;
	}

	/**
	 * Target path, created or truncated by execute; it may equal fileNameIn because the input is
	 * fully read before writing starts.
	 */
	private String fileNameOut = null;
	/**
	 * Optional; when it names an existing file, propertyName and propertyValue are not used.
	 */
	private String fileNameProperties = null;
	
	public String getPropertyName() {
		return propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyValue() {
		return propertyValue;
	}

	public void setPropertyValue(String propertyValue) {
		this.propertyValue = propertyValue;
	}

	/**
	 * Single placeholder name, written without ${ }, used when no properties file exists.
	 */
	private String propertyName = null;
	private String propertyValue = null;


	/**
	 * Runs the replacement outside Ant with fixed relative paths.
	 */
	public static void main(String[] args) {
		ReplaceStrings rs = new ReplaceStrings();
		rs.setFileNameIn("./resources/ProjectAutomator/PA_template.xml");
		rs.setFileNameOut("./resources/ProjectAutomator/PA_v2-4_all.xml.bak");
		rs.setFileNameProperties("./resources/ProjectAutomator/PA.properties");
		rs.execute();
	}

	public void execute() throws BuildException {
		
		File fIn = new File(this.fileNameIn);
		File fOut = new File(this.fileNameOut);
		File fProps = (this.fileNameProperties == null) ? null : new File(this.fileNameProperties);
		
		String fInString ="";
		try {
			BufferedReader reader = new BufferedReader(new FileReader(fIn));
			String line = null;
			while ((line = reader.readLine()) != null) {
				// Each line ends with the platform's line separator, also the last one.
				fInString+=line+System.lineSeparator();
			}
			reader.close();
		} catch (IOException e) {
			// A read failure surfaces as an unchecked exception that carries the path and the
			// cause's text.
			throw new NullPointerException("could not load input file from path '"+this.fileNameIn+"': "+e);
		}
		
		// The properties file wins whenever it exists, and propertyName is then ignored.
		if (fProps!=null&&fProps.exists()){
			fInString = replaceByPropertiesFile(fInString, fProps);
		} else if (this.propertyName!=null&&!this.propertyName.equals("")){
			fInString = replaceString(fInString, this.propertyName, this.propertyValue);
		} else {
			throw new BuildException("Cannot replace string when neither properties file is set nor propertyName and propertyValue");
		}
		
		try {
			FileWriter writer = new FileWriter(fOut);
				writer.write(fInString);
			writer.close();
		} catch (IOException e) {
			throw new NullPointerException("could not write output file from path '"+this.fileNameOut+"': "+e);
		}		
	}
	
	/**
	 * Applies each key of the file in turn to the running result. A value that itself contains
	 * ${otherKey} is therefore expanded as well when otherKey comes later in the key set's
	 * iteration order.
	 */
	public String replaceByPropertiesFile(String in, File propertiesFile) throws BuildException {
		
		Properties p = new Properties();
		try (FileInputStream propertiesIn = new FileInputStream(propertiesFile)) {
			p.load(propertiesIn);
		} catch (IOException e) {
			throw new NullPointerException("could not load properties file from path '"+this.fileNameProperties+"': "+e);
		}
		
	     String out = in;
	     
		 Iterator<Object> it = p.keySet().iterator();
		 while (it.hasNext()){
			 String key = it.next().toString();
			 String value = p.getProperty(key);
			 out = replaceString(out, key, value);
		 }		 
		return out;
	}
	
	/**
	 * Plain text replacement with no regular expression: key host with value a turns
	 * ${host}:${host} into a:a, and placeholders for other names stay as they are.
	 */
	public String replaceString(String in, String key, String value) {
		// literal replacement of ${key}
		return in.replace("${"+key+"}", value);
	}
	

}
