/*
 * Holds an empty main method and a private helper that only builds a File for a fixed Windows
 * directory path.
 */
package com.brirotra.wm.ant.tasks.is.util;

import java.io.File;

public class TriggerControl {
	
	public static void main(String[] args) {
	}
	
	private void findBrokerTrigger(){
		String path = "c:\\SoftwareAG82\\IntegrationServer\\packages\\VarSubTest";
		
		File packageDir = new File(path);
	}

}
