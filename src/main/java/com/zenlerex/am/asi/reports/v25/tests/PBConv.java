/*
 * Runs a stand-alone conversion check: it reads a database of compressed protocol buffer event
 * batches, converts each event per agent and host, and logs how many were filtered or failed.
 * preTask loads the configuration first, and doTest reads LocalConfig.InputFile from it. Each
 * agent/host pair gets its own HostState and converter, so the counters and percentages are per
 * pair. Only the conversion step runs; the converted events are never preprocessed or applied to
 * the host state.
 */
package com.zenlerex.am.asi.reports.v25.tests;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Config.Container;
import com.zenlerex.am.zwutils.Config.Data;
import com.zenlerex.am.zwutils.Config.DataMap;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.zenlerex.am.zwutils.Tests.Base;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.event.state.HostOSType;
import com.lorriren.asi.event.state.HostState;
import com.lorriren.asi.rawdb.HostQueryer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.UUID;
import java.util.zip.InflaterInputStream;

/**
 * A simple tool to test the accuracy of the ASI protocol buffer  
 * to BP event conversion.
 * @see HostState
 */

public class PBConv extends Base
{

	/**
	 * Gives the simple class name "PBConv", which also names the properties file and the
	 * configuration group below.
	 */
	public static final String LogGroup = PBConv.class.getSimpleName();

	// Tool configuration data
	PBConv.ConfigData.ReadOnly LocalConfig;

	public PBConv(String Name)
	{
		super(Name);
	}

	/**
	 * Subclass of the v25 processor whose overrides just delegate to the superclass, so the test
	 * can call conversion and preprocessing directly.
	 */
	@SuppressWarnings("serial")
	protected static class TestClass extends WindowsASIEventProcessor
	{
		public TestClass(HostState hostState)
		{
			super(hostState);
		}

		@Override
		public HighLevelEvent ConvertFrom(pb2message.PB2ASIEvent Obj)
		{
			return super.ConvertFrom(Obj);
		}

		@Override
		public HighLevelEvent PreprocessEvent(HighLevelEvent Event)
		{
			return super.PreprocessEvent(Event);
		}	
	};
	
	/**
	 * Must run before doTest, which dereferences LocalConfig and fails if the configuration was
	 * never loaded.
	 */
	@Override
	protected void preTask()
	{
		super.preTask();
	
		// Load configuration
		Container<ConfigData.Mutable,PBConv.ConfigData.ReadOnly> Test = null;
		try {
			Test = PBConv.ConfigData.Create();
		}
		catch (Throwable e) {
			Misc.CascadeThrow(e, "Failed to load configurations");
		}

		// Keeps the read-only view; its InputFile was resolved during validation of the mutable
		// data.
		LocalConfig = Test.reflect();		
	}
	
	
	@Override
	protected int doTest() throws Throwable
	{
		
		// We have the path and filename
		// Now just retrieve sequentially, it should generally be ordered in
		// time.
		String DBFilePath = LocalConfig.InputFile.getAbsolutePath();

		Log.Info("Loading database '%s'...",LocalConfig.InputFile.getName());
		// Opens the database by absolute path, so a relative InputFile resolves against the
		// current working directory.
		HostQueryer hostQueryer = new HostQueryer(DBFilePath);

		ArrayList<String> AgentIDs = new ArrayList<String>();
		ArrayList<String> HostIDs = new ArrayList<String>();
		// Fills both lists in parallel, so the agent and host at the same index form one pair.
		hostQueryer.get_all_agent_ids_host_ids(AgentIDs, HostIDs);

		for (int Idx = 0; Idx < AgentIDs.size(); Idx++)
		{
			String AgentID = AgentIDs.get(Idx);
			String HostID = HostIDs.get(Idx);

			Log.Info("Processing agent %s (host %s)",AgentID,HostID);

			// UUID.fromString throws IllegalArgumentException if a host ID is not in UUID text
			// form, which ends the whole test.
			HostState hostState = new HostState(AgentID,UUID.fromString(HostID),HostOSType.UNKNOWN);
			TestClass TestObj = new TestClass(hostState);
			
			ResultSet rs = hostQueryer.get_events_from_agent_id_and_host_id(AgentID, HostID);

			while (rs.next())
			{
				
				// Here blob is a compressed set of PB2 messages
				byte myBlob[] = rs.getBytes(1);

				// Column 1 holds a zlib stream; inflating it yields one serialized
				// PB2ASIEventArray.
				InflaterInputStream zInput = new InflaterInputStream(new ByteArrayInputStream(myBlob));

				// parseFrom reads the inflated stream to its end, so each row must hold exactly
				// one event array.
				pb2message.PB2ASIEventArray eventArray = pb2message.PB2ASIEventArray.parseFrom(zInput);
				zInput.close();

				for (int i = 0; i < eventArray.getEventsCount(); i++)
				{

					// Counted before conversion, so the total also includes filtered and failed
					// events, which keeps the percentages below on one base.
					hostState.incPBEventCount();

					try
					{
						// The converted event is discarded; only whether conversion succeeds, is
						// filtered or throws is measured.
						TestObj.ConvertFrom(eventArray.getEvents(i));
					} // try
					catch (WindowsASIEventProcessor.FilteredEventException e)
					{
						hostState.incPBEventFilterCount();
						Log.Fine("Filtered Event - %s", e.getMessage());
					}
					catch (Throwable e)
					{
						hostState.incPBEventErrorCount();
						Log.logExcept(e);
					}
				} // for

			} // while
			rs.close();

			// Each rate is count * 100 / total, e.g. 25 filtered of 200 gives 12.50%; with zero
			// events, the double division prints NaN instead of throwing.
			Log.Info("Processed %d events, %d (%.2f%%) filtered, %d (%.2f%%) errors", 
					 hostState.getPBEventCount(),
					 hostState.getPBEventFilterCount(), 
                     (double)hostState.getPBEventFilterCount() * 100 / (double)hostState.getPBEventCount(), 
					 hostState.getPBEventErrorCount(),
					 (double)hostState.getPBEventErrorCount() * 100 / (double)hostState.getPBEventCount());
		}

		// Returns 0 even when conversions failed; errors show only in the log.
		return 0;
		
	}	

	/** PBConv configuration data */
	public static class ConfigData
	{
		/**
		 * Holds the raw key read from the properties file and the File resolved from it during
		 * validation.
		 */
		public static class Mutable
				extends Data.Mutable
		{

			public String INPUT_FILENAME;
			protected File InputFile;

			protected class Validation
					implements Data.Mutable.Validation
			{
				/**
				 * Requires INPUT_FILENAME to be set and readable. InputFile is assigned only here,
				 * so the read-only copy depends on validation having run.
				 */
				@Override
				public void validateFields()
				{

					// Check the input file
					if (INPUT_FILENAME == null)
						Misc.FAIL(NoSuchElementException.class, "Input file is required");

					InputFile = new File(INPUT_FILENAME);
					// canRead is false both for a missing file and for an unreadable one, so both
					// get the same message.
					if (!InputFile.canRead()) {
						Log.Error("Input file '%s' is not accessible", InputFile);
						Misc.FAIL(IllegalArgumentException.class, "Input file '%s' is not accessible", InputFile);
					}

				}
			}

			@Override
			protected Mutable.Validation needValidation()
			{
				return new Validation();
			}
			
			@Override
			public void loadDefaults()
			{
				INPUT_FILENAME = null;
			}

			@Override
			public void loadFields(DataMap confMap)
			{
				// Resets to defaults first, so a missing "InputFile" key leaves null, which
				// validation then rejects.
				this.loadDefaults();
				
				INPUT_FILENAME = confMap.getTextDef("InputFile", INPUT_FILENAME);
			}
		}

		public static class ReadOnly
				extends Data.ReadOnly
		{
			public final File InputFile;

			/**
			 * Copies InputFile from the validated mutable source; it is not read again from the
			 * configuration map.
			 */
			public ReadOnly(GroupLogger Logger, PBConv.ConfigData.Mutable Source)
			{
				super(Logger, Source);
				InputFile = Source.InputFile;
			}
		}

		// Config file location
		public static final File ConfigFile = new File(PBConv.LogGroup + ".properties");

		/**
		 * Builds the configuration container from "PBConv.properties" in the working directory,
		 * under the group "PBConv.Config".
		 */
		public static Container<PBConv.ConfigData.Mutable, PBConv.ConfigData.ReadOnly> Create()
				throws Throwable
		{
			return Container.Create(PBConv.ConfigData.Mutable.class,
					PBConv.ConfigData.ReadOnly.class,
					PBConv.LogGroup + ".Config",
					ConfigFile, "");
		}

	}
	
}
