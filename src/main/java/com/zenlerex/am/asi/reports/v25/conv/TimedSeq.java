/*
 * Builds a TimedSeqIdent from a protobuf time-sequence message by pairing its timestamp with its
 * order value, which are copied unchanged.
 */
package com.zenlerex.am.asi.reports.v25.conv;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.lorriren.asi.def.identity.TimedSeqIdent;

public class TimedSeq
{
	public static TimedSeqIdent ConvertFrom(pb2message.PB2TimeSeq when)
	{
		return new TimedSeqIdent(when.getTs(), when.getOrder());
	}
}
