/*
 * Converts a signature message into a DataSignature. It maps the type and method enum numbers,
 * checks the special field against the type, and copies the signature bytes.
 */
package com.zenlerex.am.asi.reports.v28.conv.misc;

import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.DataSignature;

public class _DataSignature {

	public static final String LogGroup = "ASIEvent.Windows.DataSignature";
	protected static final GroupLogger Log = new GroupLogger( LogGroup );
	
	public static DataSignature ConvertFrom( 
			pb2message.PB2DataSignature PB ) {
		
		/* Data Type */
		DataSignature.DataType Type = null;
		// The type is mapped first because the special-field check depends on it; numbers 0, 1 and
		// 2 give ELF, PE and RAW.
		switch( PB.getType().getNumber() ) {
			case 0:  Type = DataSignature.DataType.ELF; break;
			case 1:  Type = DataSignature.DataType.PE; break;
			case 2:  Type = DataSignature.DataType.RAW; break;
			default:
				Misc.FAIL( "Unrecognized signature type %d", PB.getType().getNumber() );
		}
		
		/* Special field, aka Decorator */
		if (PB.hasSpecial()) {
			if (Type.equals(DataSignature.DataType.PE)) {
				String Decor = PB.getSpecial();
				if (!Decor.isEmpty())
					Log.Fine("Decorated %s signature: %s", Type, Decor);
			}
			else 
				Misc.FAIL( "Unimplemented feature for signature type '%s'", Type );
		}
		
		/* Method */
		DataSignature.SigMethod Method = null;
		switch( PB.getMethod().getNumber() ) {
			case 0:  Method = DataSignature.SigMethod.NONE; break;
			case 1:  Method = DataSignature.SigMethod.MD5; break;
			case 2:  Method = DataSignature.SigMethod.SHA1; break;
			case 3:  Method = DataSignature.SigMethod.SHA256; break;
			default: 
				Misc.FAIL( "Unrecognized signature method %d", PB.getMethod().getNumber() );
		}
		
		// Data is null when the message lacks it; otherwise its bytes are copied into an array.
		// Method 0 maps to NONE, meaning no hash method.
		return new DataSignature( 
				Type, Method, PB.hasData() ? PB.getData().toByteArray() : null );
	}
}
