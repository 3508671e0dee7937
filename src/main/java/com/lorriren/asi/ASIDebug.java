/*
 * Reports whether an event source is the process whose ID number equals the mutable static
 * PID_TO_MONITOR.
 */
package com.lorriren.asi;

import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.ProcessIdent;

public class ASIDebug {
	public static int PID_TO_MONITOR = -99;
	public static boolean isTarget(EntityIdent evtSrc) {
		if(evtSrc instanceof ProcessIdent && evtSrc.getIdNumber() == PID_TO_MONITOR) {
			return true;
		}
		return false;
	}
}
