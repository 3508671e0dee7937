/*
 * Builds a TimedSeqIdent from a time-sequence message's timestamp and order fields, in that order.
 */
package com.zenlerex.am.asi.reports.v28.conv;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.lorriren.asi.def.identity.TimedSeqIdent;

public class TimedSeq {

	public static TimedSeqIdent ConvertFrom( pb2message.PB2TimeSeq when ) {
		return new TimedSeqIdent( when.getTs(), when.getOrder());
	}
}
