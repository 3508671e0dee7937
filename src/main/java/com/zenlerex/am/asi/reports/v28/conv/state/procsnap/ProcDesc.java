/*
 * Describes one process in a snapshot: its identity, its parent if known, ownership and string
 * metadata, its thread identities and integer library references. ConvertFrom builds it from the
 * report message. The process identity must convert. A filtered parent is logged and left null.
 * Threads are then converted against the child's identity, and library references are copied as
 * raw integers in message order. toString renders one line, printing "?" for an unknown parent and
 * leaving out empty command-line, thread and library sections.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.procsnap;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.misc._MetaOwnership;
import com.zenlerex.am.asi.reports.v28.conv.misc._MetaStrings;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.event.MetaOwnership;
import com.lorriren.asi.def.event.MetaStrings;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.NameIdent;
import com.lorriren.asi.def.identity.ProcessIdent;
import com.lorriren.asi.def.identity.ThreadIdent;

import java.util.ArrayList;
import java.util.List;

public class ProcDesc
{
  public static final String LogGroup = "ASIState.ProcDesc";
  protected static final GroupLogger Log = new GroupLogger(LogGroup);

  public ProcessIdent _ident = null;                // This process
  public ProcessIdent _parent = null;               // Parent process
  public MetaOwnership _nameIdentsMap = new MetaOwnership(); // Ownership information
  public MetaStrings _nameStringsMap = new MetaStrings(); // Commandlines, etc.

  public List<ThreadIdent> _threads = new ArrayList<ThreadIdent>();
  public List<Integer> _libRefs = new ArrayList<Integer>();

  /**
   * The constructor replaces the default metadata maps with the given ones. The thread and library
   * lists start empty and are filled only through addThread and addLibRef.
   */
  public ProcDesc(ProcessIdent ident, ProcessIdent parent, MetaOwnership owners, MetaStrings cmdLines)
  {
    _ident         = ident;
    _parent        = parent;
    _nameIdentsMap = owners;
    _nameStringsMap  = cmdLines;
  }

  public void addThread(ThreadIdent thread)
  {
    _threads.add(thread);
  }

  public void addLibRef(Integer libRef)
  {
    _libRefs.add(libRef);
  }

  @Override
  public String toString()
  {
    StringBuilder sb;
    List<String> cmdLine, unParsableCmd;

    sb = new StringBuilder();

    // Process Identifier
    sb.append(_ident.toString() + "<-" + (_parent != null ? _parent.toString() : "?"));

    // Ownership
    sb.append(", Owners: {");
    // Only the AccessUser and ActionUser entries appear in the text; any other ownership entries
    // are not printed.
    sb.append(NameIdent.AccessUser.toString() + ": ");
    // StringBuilder.append prints a null result as the text "null".
    sb.append(_nameIdentsMap.get(NameIdent.AccessUser));
    sb.append(", ");
    sb.append(NameIdent.ActionUser.toString() + ": ");
    sb.append(_nameIdentsMap.get(NameIdent.ActionUser));
    sb.append('}');

    // Strings
    if (null != (cmdLine = _nameStringsMap.get(NameIdent.Commandline)) && !cmdLine.isEmpty())
    {
      sb.append(", CommandLine: ");

      // The counter only puts ", " between items, never before the first; for example, ["a.exe",
      // "-v"] renders as CommandLine: 'a.exe', '-v'.
      int i = 0;
      for(String param : cmdLine)
      {
        if (0 != i) sb.append(", ");
        sb.append('\'' + param + '\'');
        i++;
      }
    }

    if (null != (unParsableCmd = _nameStringsMap.get(NameIdent.Commandline_Unparsable)) && !unParsableCmd.isEmpty())
    {
      // This uses the same label with an "[Unparsable]" marker, so both command-line sections can
      // appear in one string.
      sb.append(", CommandLine: [Unparsable] ");

      int i = 0;
      for(String param : unParsableCmd)
      {
        if (0 != i) sb.append(", ");
        sb.append('\'' + param + '\'');
        i++;
      }

    }

    // Threads
    if (!_threads.isEmpty())
    {
      // Thread identities are listed in the order they were added.
      sb.append(", Threads: {");
      int i = 0;
      for(ThreadIdent thread : _threads)
      {
        if (0 != i) sb.append(", ");
        sb.append(thread.toString());
        i++;
      }
      sb.append('}');
    }

    // Library references
    if (!_libRefs.isEmpty())
    {
      sb.append(", Library References: {");
      int i = 0;
      for (Integer libRef : _libRefs)
      {
        if (0 != i) sb.append(", ");
        // Library references print as bare integers, not as library descriptions.
        sb.append(libRef);
        i++;
      }
      sb.append('}');
    }

    return sb.toString();
  }

  public static ProcDesc ConvertFrom(HostIdent host, pb2message.PB2ASIProcDesc PB)
  {
    // Exceptions from converting this process's own identity are not caught here; ProcSnap catches
    // FilteredEventException to skip the whole process.
    ProcessIdent ident = com.zenlerex.am.asi.reports.v28.conv.object.entity.Process.ConvertFrom(host, PB.getIdent());
    ProcessIdent parent = null;
    try {
      // Only FilteredEventException is caught, so a filtered parent leaves _parent null while any
      // other exception still aborts the conversion.
      parent = com.zenlerex.am.asi.reports.v28.conv.object.entity.Process.ConvertFrom(host, PB.getParent());
    } catch (WindowsASIEventProcessor.FilteredEventException e) {
      Log.Info("Unable to convert parent process identifier - %s", e.getMessage());
    }
    MetaOwnership owners = _MetaOwnership.ConvertFrom(host, PB.getMetaownerList());
    MetaStrings cmdLines = _MetaStrings.ConvertFrom(PB.getParamList());

    ProcDesc procDesc = new ProcDesc(ident, parent, owners, cmdLines);

    // Each thread is converted with this process's identity rather than the host.
    for(int i = 0; i < PB.getThreadCount(); i++)
      procDesc.addThread(com.zenlerex.am.asi.reports.v28.conv.object.entity.Thread.ConvertFrom(ident, PB.getThread(i)));

    // Library references are copied unchanged, in message order.
    for(int i = 0; i < PB.getLibrefCount(); i++)
      procDesc.addLibRef(PB.getLibref(i));

    return procDesc;
  }

}
