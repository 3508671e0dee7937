package com.zenlerex.am.zwutils.Config;

import com.zenlerex.am.zwutils.Logging.GroupLogger;

/**
 * A configuration comes in two forms: a Mutable one that is loaded and validated, and a ReadOnly
 * one that is built from it for use.
 */
public class Data
{
	public static abstract class Mutable
	{
		public interface Validation
		{
			void validateFields();
		}
		
		/**
		 * The configuration's log group, set by the Container before anything is loaded.
		 */
		protected GroupLogger Log;
		
		public abstract void loadDefaults();
		
		public abstract void loadFields(DataMap ConfMap);
		
		/**
		 * The check to run on the loaded fields, or null for none.
		 */
		protected Data.Mutable.Validation needValidation()
		{
			return null;
		}
	}
	
	public static abstract class ReadOnly
	{
		protected final GroupLogger Log;
		
		protected ReadOnly(GroupLogger Logger, Data.Mutable Source)
		{
			Log = Logger;
		}
	}
}
