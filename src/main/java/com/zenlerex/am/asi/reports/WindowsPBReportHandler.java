/*
 * Contract for handlers of protobuf batches, with one process overload for v25 event arrays and
 * one for v28 report arrays.
 */
package com.zenlerex.am.asi.reports;

import com.zenlerex.am.asi.reports.v25.pb2message;

public interface WindowsPBReportHandler
{
	public void process(pb2message.PB2ASIEventArray Events);
	public void process(com.zenlerex.am.asi.reports.v28.pb2message.PB2ASIReportArray Events);
}
