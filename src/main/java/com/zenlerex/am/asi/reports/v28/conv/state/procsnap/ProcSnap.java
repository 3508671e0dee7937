/*
 * Holds the converted processes and library descriptions from one report's process snapshot.
 * ConvertFrom on the state message takes its snapshot part. It converts each process and then each
 * library, appending them in message order. A process that raises FilteredEventException is logged
 * and left out while the others are kept. Library conversion has no such handling, so any
 * exception there ends the whole conversion.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.procsnap;

import com.zenlerex.am.asi.reports.v28.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v28.conv.ASIState;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.identity.HostIdent;

import java.util.ArrayList;
import java.util.List;

public class ProcSnap extends ASIState
{
  public static final String LogGroup = "ASIState.ProcSnap";
  protected static final GroupLogger Log = new GroupLogger(LogGroup);

  public List<ProcDesc> _processes = new ArrayList<ProcDesc>();
  public  ArrayList<LibraryDesc> _libraries = new ArrayList<LibraryDesc>();

  public void addProcess(ProcDesc process)
  {
    _processes.add(process);
  }

  public void addLibrary(LibraryDesc lib)
  {
    _libraries.add(lib);
  }


  @Override
  public String toString()
  {
    StringBuilder sb = new StringBuilder();
    // With no processes and no libraries the result is "[ProcSnap]: {}".
    sb.append("[ProcSnap]: {");
    if (!_processes.isEmpty())
    {
      sb.append("Processes: ");
      int i = 0;
      for(ProcDesc process : _processes)
      {
        if (0 != i) sb.append(", ");
        sb.append(process.toString());
        i++;
      }
    }
    if (!_libraries.isEmpty())
    {
      // The ", " before the libraries is written whenever libraries exist, whether or not
      // processes were printed.
      sb.append(", ");
      sb.append("Libraries: ");
      int i = 0;
      for(LibraryDesc library: _libraries)
      {
        if (0 != i) sb.append(", ");
        sb.append(library.toString());
        i++;
      }
    }


    sb.append('}');
    return sb.toString();
  }

  /**
   * This is the public entry point for a full state message; it takes the snapshot part and
   * delegates to the protected overload.
   */
  public static ProcSnap ConvertFrom(HostIdent host, pb2message.PB2ASIState PB)
  {
    return ConvertFrom(host, PB.getProcSnap());
  }

  protected static ProcSnap ConvertFrom(HostIdent host, pb2message.PB2ASIProcSnap PB)
  {
    ProcSnap procSnap = new ProcSnap();

    // Filtered processes are skipped, the rest of the snapshot is kept
    if (0 != PB.getProcessCount())
    {
      for(int i = 0; i < PB.getProcessCount(); i++)
      {
        try
        {
          // The catch sits inside the loop, so one filtered process does not stop the processes
          // after it.
          procSnap.addProcess(ProcDesc.ConvertFrom(host, PB.getProcess(i)));
        }
        catch (WindowsASIEventProcessor.FilteredEventException e)
        {
          Log.Info("Unable to convert process snapshot - %s", e.getMessage());
        }
      }
    }

    if (0 != PB.getLibraryCount())
    {
      for(int i = 0; i < PB.getLibraryCount(); i++)
        procSnap.addLibrary(LibraryDesc.ConvertFrom(host, PB.getLibrary(i)));
    }

    return procSnap;
  }

}
