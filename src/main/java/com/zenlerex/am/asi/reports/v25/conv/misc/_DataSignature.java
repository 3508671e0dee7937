/*
 * Converts a protobuf data signature into a DataSignature by mapping its type number, checking any
 * special field and mapping its method number, then attaching the raw bytes.
 */
package com.zenlerex.am.asi.reports.v25.conv.misc;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.identity.DataSignature;

public class _DataSignature
{
	public static final String LogGroup = "ASIEvent.Windows.DataSignature";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);

	public static DataSignature ConvertFrom(pb2message.PB2DataSignature PB)
	{
		/* Get signature type based on PB_Signature type */

		DataSignature.DataType Type = null;
		// 0 is ELF, 1 is PE, 2 is RAW; for example type 1 with method 3 yields a PE signature
		// using SHA256.
		switch (PB.getType().getNumber())
		{
			case 0: Type = DataSignature.DataType.ELF; break;
			case 1: Type = DataSignature.DataType.PE; break;
			case 2: Type = DataSignature.DataType.RAW; break;
			default:
				Misc.FAIL("Unrecognized signature type %d", PB.getType().getNumber());
		}

		// Get type specific signature identifier if any
		if (PB.hasSpecial())
		{
			// Only PE signatures accept a special field; for them a non-empty value is just logged
			// at fine level and not stored.
			if (Type.equals(DataSignature.DataType.PE))
			{
				String Decor = PB.getSpecial();
				if (!Decor.isEmpty())
					Log.Fine("Decorated %s signature: %s", Type, Decor);
			}
			else
			{
				Misc.FAIL("Unimplemented feature for signature type '%s'", Type);
			}
		}

		/* Get signature method based on PB_SigMethod type */

		DataSignature.SigMethod Method = null;
		switch (PB.getMethod().getNumber())
		{
			case 0: Method = DataSignature.SigMethod.NONE; break;
			case 1: Method = DataSignature.SigMethod.MD5; break;
			case 2: Method = DataSignature.SigMethod.SHA1; break;
			case 3: Method = DataSignature.SigMethod.SHA256; break;
			default:
				Misc.FAIL("Unrecognized signature method %d", PB.getMethod().getNumber());
		}

		// Absent data gives a null byte array, not an empty one.
		return new DataSignature(Type, Method, PB.hasData() ? PB.getData().toByteArray() : null);
	}
}
