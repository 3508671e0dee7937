/*
 * Mutable holder passed into try_handle; the list starts empty and pid starts null.
 */
package com.lorriren.asi.rawdb;

import com.lorriren.asi.def.event.HighLevelEvent;

import java.util.LinkedList;
import java.util.List;

public class TryHandleResult 
{
	public List<HighLevelEvent> highLevelEventList = new LinkedList<HighLevelEvent>();
	public Long pid;
}
