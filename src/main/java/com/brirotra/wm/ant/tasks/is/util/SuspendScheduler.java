/*
 * Suspends an Integration Server scheduled task chosen by its name, reusing the environment-driven
 * service call of its parent. execute first runs getUserTaskList in folder pub.scheduler to find
 * the task's oid. It then runs suspendTask with that oid as taskID and records the outcome in
 * suspendScheduler.result.suspended and suspendScheduler.result.oid. The lookup sets targetNode to
 * any, which stays in effect for the suspend call unless targetHost is set.
 */
package com.brirotra.wm.ant.tasks.is.util;

import com.wm.data.IData;
import com.wm.data.IDataCursor;
import com.wm.data.IDataFactory;
import com.wm.data.IDataUtil;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public class SuspendScheduler extends BdaWmServiceTask{
	
	/**
	 * Compared case-insensitively with each task's name entry.
	 */
	private String schedulerName = null;

	public String getSchedulerName() {
		return schedulerName;
	}

	public void setSchedulerName(String schedulerName) {
		this.schedulerName = schedulerName;
	}

	@Override
	public void execute() throws BuildException {
		
		log("Suspending scheduled task with name '"+this.getSchedulerName()+"'.", Project.MSG_VERBOSE);
		String oid = getOidForSchedulerName();
		// With no match, no suspend call is made and the result property is set to false.
		if (oid == null){
			log("Did not find a scheduled task with name '"+this.getSchedulerName()+"'.", Project.MSG_VERBOSE);
			storeResultInProperty(false, null);
			return;
		}
		
		log("Found scheduled task with oid '"+oid+"' for name '"+this.getSchedulerName()+"'.", Project.MSG_VERBOSE);
		// Set Input
		this.setFolder("pub.scheduler");
		this.setService("suspendTask");
		
		IData input = IDataFactory.create();
		IDataCursor cursor = input.getCursor();
			IDataUtil.put(cursor, "taskID", oid);
		cursor.destroy();
		
		this.setInput(input);
		
		// Execute
		super.execute();
		
		// Interpret Output
		cursor = getOutput().getCursor();
		
		String taskSuspended = IDataUtil.getString(cursor, "taskSuspended");
		// Any value other than true, ignoring case, records false.
		if (taskSuspended.equalsIgnoreCase("true")){
			storeResultInProperty(true, oid);
		} else {
			storeResultInProperty(false, oid);
		}
		
		cursor.destroy();
	}
	
	private void storeResultInProperty(Boolean isSuspended, String oid){
		log("Suspending scheduled task '"+this.getSchedulerName()+"' result: "+isSuspended+".", Project.MSG_INFO);
		this.getProject().setProperty("suspendScheduler.result.suspended", ""+isSuspended);
		this.getProject().setProperty("suspendScheduler.result.oid", oid);
	}
	
	/**
	 * Reads extTasks first and falls back to tasks only when extTasks gives no match; returns null
	 * when neither list contains the name.
	 */
	private String getOidForSchedulerName() {
		
		log("Getting oid for scheduled task '"+this.getSchedulerName()+"'.", Project.MSG_VERBOSE);
		
		////////////////////////////////////////////////////////////////////
		// Make sure an input pipeline is set
		////////////////////////////////////////////////////////////////////
		IData input = this.getInput();
		// An existing input pipeline is reused as the lookup's input.
		if (input == null) {
			input = IDataFactory.create();
			this.setInput(input);
		}
	
		////////////////////////////////////////////////////////////////////
		// Execute core service
		////////////////////////////////////////////////////////////////////
		this.setFolder("pub.scheduler");
		this.setService("getUserTaskList");
		this.setTargetNode("any");
		this.setOutputId("taskList");
		
		super.execute();
		
		////////////////////////////////////////////////////////////////////
		// Extract output
		////////////////////////////////////////////////////////////////////
		IData output = this.getOutput();
		IDataCursor outputC = output.getCursor();
		
		IData[] taskList = IDataUtil.getIDataArray(outputC, "extTasks");
		
		String oid = getOidForTask(taskList);
		
		if (oid == null){
			taskList = IDataUtil.getIDataArray(outputC, "tasks");
			oid = getOidForTask(taskList);
		}
		
		outputC.destroy();		
		
		log("Found oid '"+oid+"' for scheduled task '"+this.getSchedulerName()+"'.", Project.MSG_VERBOSE);
		
		return oid;
	}
	
	/**
	 * Returns the oid of the first entry whose name equals schedulerName, ignoring case. Each
	 * entry's cursor is destroyed on both the match and the no-match path.
	 */
	private String getOidForTask(IData[] taskList){
		
		if (taskList == null)
			return null;
		
		String oid = null;
		
		//loop through tasks
		for (int i = 0; i < taskList.length; i++) {
			
			IDataCursor extTaskC = taskList[i].getCursor();
			
			String extTaskName = IDataUtil.getString(extTaskC, "name");
			if (extTaskName.equalsIgnoreCase(this.schedulerName)){
				oid = IDataUtil.getString(extTaskC, "oid");
				extTaskC.destroy();
				break;
			}

			extTaskC.destroy();
		}
		return oid;
	}

}
