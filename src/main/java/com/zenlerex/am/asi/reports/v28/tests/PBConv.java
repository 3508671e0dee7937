/*
 * A test task that loads a stored report database and replays every stored report through a
 * Windows event processor subclass, one agent/host pair at a time. It logs, for each pair, how
 * many events and states were handled, filtered or failed. preTask must run before doTest: it
 * loads configuration from PBConv.properties and keeps the read-only view whose InputFile doTest
 * opens. TestClass checks the report revision and sends each item to event or state handling. It
 * counts outcomes on the shared HostState instead of stopping at the first error.
 */
package com.zenlerex.am.asi.reports.v28.tests;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.TimedSeq;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Config.Container;
import com.zenlerex.am.zwutils.Config.Data;
import com.zenlerex.am.zwutils.Config.DataMap;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.zenlerex.am.zwutils.Tests.Base;
import com.lorriren.asi.def.identity.TimedSeqIdent;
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

public class PBConv extends Base
{
  public static final String LogGroup = PBConv.class.getSimpleName();

  /**
   * This is set in preTask, and doTest reads InputFile from it.
   */
  ConfigData.ReadOnly LocalConfig;

  public PBConv(String Name) { super(Name); }

  protected static class TestClass extends WindowsASIEventProcessor
  {
    public TestClass(HostState hostState)
    {
      super(hostState);
    }

    @Override
    public void process(pb2message.PB2ASIReportArray reportArray)
    {
      // A report array with any revision other than PBRevision is rejected through Misc.FAIL
      // before any item is handled.
      if (!reportArray.getRevision().equals(PBRevision))
        Misc.FAIL("Unable to digest report revision '%s'", reportArray.getRevision());

      for(pb2message.PB2ASIReportItem item : reportArray.getItemList())
      {
        // The item's timestamp is converted once and passed to whichever handler runs.
        TimedSeqIdent when = TimedSeq.ConvertFrom(item.getWhen());

        // Event is checked before state, and an item carrying neither goes to Misc.FAIL.
        if (item.hasEvent())
          handle(when, item.getEvent());
        else if (item.hasState())
          handle(when, item.getState());
        else
          Misc.FAIL("Unrecognized report item '%s'", item);
      }
    }

    @Override
    protected void handle(TimedSeqIdent when, pb2message.PB2ASIState state)
    {
      // The total count is raised before conversion, so the total equals converted plus filtered
      // plus failed states.
      hostState.incPBStateCount();

      try
      {
        // The converted state is only logged at Fine level and is not kept.
        Log.Fine("Converted State: %s", ConvertFrom(when, state));
      }
      catch (WindowsASIEventProcessor.FilteredStateException e)
      {
        hostState.incPBStateFilterCount();
        Log.Fine("Filtered State - %s", e.getMessage());
      }
      catch (Throwable e)
      {
        hostState.incPBStateErrorCount();
        Log.logExcept(e);
      }
    }

    @Override
    protected void handle(TimedSeqIdent when, pb2message.PB2ASIEvent event)
    {
      // Events follow the same counting scheme as states, using their own counters and
      // FilteredEventException.
      hostState.incPBEventCount();

      try
      {
        Log.Fine("Converted Event: %s", ConvertFrom(when, event));
      }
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
    }
  }

  public static class ConfigData
  {
    public static class Mutable extends Data.Mutable
    {
      public String INPUT_FILENAME;
      protected File InputFile;

      @Override
      public void loadDefaults()
      {
        INPUT_FILENAME = null;
      }

      @Override
      public void loadFields(DataMap confMap)
      {
        // Defaults are reset first, so a map without an "InputFile" key leaves the name null,
        // which validation then rejects.
        loadDefaults();
        INPUT_FILENAME = confMap.getTextDef("InputFile", INPUT_FILENAME);
      }

      protected class Validation implements Data.Mutable.Validation
      {
        @Override
        public void validateFields()
        {
          // Validation requires a file name that can be read, and it sets InputFile, which the
          // ReadOnly constructor later copies.
          if (INPUT_FILENAME == null)
            Misc.FAIL(NoSuchElementException.class, "Input file is required");
          InputFile = new File(INPUT_FILENAME);
          if (!InputFile.canRead())
          {
            Log.Error("Input file '%s' is not accessible", InputFile);
            Misc.FAIL(IllegalArgumentException.class, "Input file '%s' is not accessible", InputFile);
          }
        }
      }

      @Override
      protected Validation needValidation()
      {
        return new Validation();
      }
    }

    public static class ReadOnly extends Data.ReadOnly
    {
      public final File InputFile;

      public ReadOnly(GroupLogger Logger, Mutable Source)
      {
        super(Logger, Source);
        InputFile = Source.InputFile;
      }
    }

    /**
     * The relative path "PBConv.properties" is resolved against the working directory.
     */
    public static final File ConfigFile = new File(LogGroup + ".properties");

    public static Container<Mutable, ReadOnly> Create() throws Throwable
    {
      return Container.Create(Mutable.class, ReadOnly.class,
          LogGroup + ".Config", ConfigFile, "");
    }
  }

  @Override
  protected void preTask()
  {
    super.preTask();

    Container<ConfigData.Mutable, ConfigData.ReadOnly> Test = null;
    try { Test = ConfigData.Create(); } catch (Throwable e) { Misc.CascadeThrow(e, "Failed to load configurations"); }
    // LocalConfig holds the read-only view, which supplies InputFile to doTest.
    LocalConfig = Test.reflect();
  }

  @Override
  protected int doTest()
    throws Throwable
  {
    String DBFilePath = LocalConfig.InputFile.getAbsolutePath();
    Log.Info("Loading database '%s'...", LocalConfig.InputFile.getName());

    HostQueryer hostQueryer = new HostQueryer(DBFilePath);

    ArrayList<String> AgentIDs = new ArrayList<String>();
    ArrayList<String> HostIDs = new ArrayList<String>();

    // The two lists are filled in parallel, so the same index pairs an agent ID with its host ID.
    hostQueryer.get_all_agent_ids_host_ids(AgentIDs, HostIDs);

    for(int Idx = 0; Idx < AgentIDs.size(); Idx++)
    {
      String AgentID = AgentIDs.get(Idx);
      String HostID = HostIDs.get(Idx);
      Log.Info("Processing agent %s (host %s)", AgentID, HostID);

      // TODO: Select OSType
      HostState hostState = new HostState(AgentID, UUID.fromString(HostID), HostOSType.UNKNOWN);
      // hostState above is made fresh for each pair, so its counters cover that pair only.
      // UUID.fromString throws IllegalArgumentException if the host ID is not in UUID form.
      TestClass TestObj = new TestClass(hostState);

      ResultSet rs = hostQueryer.get_events_from_agent_id_and_host_id(AgentID, HostID);

      while(rs.next())
      {
        // Column 1 holds a zlib-compressed report array, which InflaterInputStream decompresses as
        // the parser reads it.
        byte[] myBlob = rs.getBytes(1);

        InflaterInputStream zInput =
          new InflaterInputStream(new ByteArrayInputStream(myBlob));

        pb2message.PB2ASIReportArray reportArray =
          pb2message.PB2ASIReportArray.parseFrom(zInput);
        // The stream is closed once the whole array has been parsed, before the items are
        // processed.
        zInput.close();

        TestObj.process(reportArray);
      }
      rs.close();

      // Multiplying by 100.0 forces floating division: for example, 10 filtered out of 200 events
      // gives 5.00%. With zero events, the double division yields NaN instead of throwing.
      Log.Info("Processed %d events, %d (%.2f%%) filtered, %d (%.2f%%) errors",
          hostState.getPBEventCount(),
          hostState.getPBEventFilterCount(),
          hostState.getPBEventFilterCount() * 100.0 / hostState.getPBEventCount(),
          hostState.getPBEventErrorCount(),
          hostState.getPBEventErrorCount() * 100.0 / hostState.getPBEventCount());
      Log.Info("Processed %d states, %d (%.2f%%) filtered, %d (%.2f%%) errors",
          hostState.getPBStateCount(),
          hostState.getPBStateFilterCount(),
          hostState.getPBStateFilterCount() * 100.0 / hostState.getPBStateCount(),
          hostState.getPBStateErrorCount(),
          hostState.getPBStateErrorCount() * 100.0 / hostState.getPBStateCount());
    }

    // The result is always 0; failures surface as exceptions thrown from the loop.
    return 0;
  }
}
