/*
 * Converts Windows file identities and file actions from the protobuf report into FileIdent,
 * FileOpen and FileAccess values. ConvertFrom is called by Storage.ConvertFrom with the
 * VolumeIdent already built, so a file is always placed inside its volume. Action picks a
 * converter from the operation kind, and only kinds 4 and 5 build an event. CompatibilityFix runs
 * after conversion: it can drop property-access events when the host state asks for it, then
 * passes the event to the shared Storage chain. Every member is static, so extending Volume only
 * makes Volume's statics reachable through File, and File's own methods of the same signature hide
 * them.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.storage.FileAccess;
import com.lorriren.asi.def.event.storage.FileOpen;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DescriptorAlias;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

public class File extends Volume
{
  /**
   * Logger group name for file conversion; Log is built from it once when the class loads.
   */
  public final static String LogGroup = "ASIEvent.Windows.Storage.File";
  protected final static GroupLogger Log = new GroupLogger(LogGroup);
  public static FileIdent ConvertFrom(final VolumeIdent volume, final pb2message.PB2FileIdent PB)
  {
    // Fast-resolve the fields
    final _Object.DataEntry dEntry = _Object.GetDataEntry();
    // The "id" field of a FILE entry is read into dEntry, which gives the raw value in Data and
    // any decoration in Decor.
    _Object.ReadField(PB, _Object.Type.FILE, "id", dEntry);

    // Fast-exit on unexpected argument values
    if(dEntry.Decor!=null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated DataID: %s", dEntry.Decor);
    
    // Convert DataID
    final pb2message.PB2UINT128 DataID = (pb2message.PB2UINT128)dEntry.Data;
    // Only a 64-bit DataID fits into FileIdent, so any value with the upper half present is
    // refused; an id with only lower = 42 becomes FileIdent(volume, 42).
    if(DataID.hasUpper()) Misc.FAIL("Unable to convert large DataID");
    
    // This is authoritative
    return new FileIdent(volume, DataID.getLower());
  }
  
  /**
   * Turns one file action into an event by its operation kind number; Storage.Action calls this
   * only for FileIdent targets.
   */
  public static HighLevelEvent Action
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final FileIdent target,
    final pb2message.PB2Action what
  )
  {
    HighLevelEvent event = null;
    
    // Fast-resolve the fields
    final pb2message.PB2Operation op = what.getOperation();
  
    // Convert the action depending on the operation
    switch(op.getKind().getNumber())
    {
      case 1:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 2:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 3:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      // Kind 4 goes to Open and kind 5 to Access, and they are the only cases that assign event.
      case 4:                                  event = Open(who, when, target, op, what);               break;
      case 5:                                  event = Access(who, when, target, op, what);             break;
      case 6:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 7:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 8:                                  Misc.FAIL("Inapplicable event");                         break;
      case 9:                                  Misc.FAIL("Inapplicable event");                         break;
      case 10:                                 Misc.FAIL("Undefined event");                            break;
      case 11:                                 Misc.FAIL("[Unimplemented] Unreported event");           break;
      default:                                 Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber()); break;
    }

    // For every other kind event stays null, so null is returned unless Misc.FAIL ends the call
    // first.
    return event;
  }
  
  /**
   * Builds a FileOpen whose path is taken from the operation's address reference; the operation
   * must carry no descriptor reference and no access rights.
   */
  public static HighLevelEvent Open
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final FileIdent target,
    final pb2message.PB2Operation op,
    final pb2message.PB2Action what
  )
  {
    // Fast-exit on unexpected argument values
    if(op.hasDescref()) Misc.FAIL("[Unimplemented] Should not have descriptor");
    // An open is expected to carry only an address, so any access-right items are rejected before
    // the path is converted.
    if(op.getArs().getItemCount()>0) Misc.FAIL("[Unimplemented] Should not have access rights");
    
    // The path name of the file is authoritative
    final AddressAlias FilePathName = Address.ConvertFrom(target.getHostContext(), op.getAddrref());
    // The path is resolved in the host context of the target file, so the same address reference
    // can map differently on another host.
    Log.Fine("%s -> %s @ %s", who, FilePathName, target);

    // Construct the event
    return new FileOpen(who, null, target, (DescriptorAlias)null, FilePathName, null, null, what.getFailure(), when.getTimeStamp());
  }
  
  /**
   * Builds a FileAccess from the first access right, the data size and the duration of the
   * operation.
   */
  private static HighLevelEvent Access
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final FileIdent target,
    final pb2message.PB2Operation op,
    final pb2message.PB2Action what
  )
  {
    // Convert the fields
    final AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
    // Absent data size and duration both become 0; with no data size and duration 15 the event
    // gets Amount 0 and Duration 15. Only item 0 of the access rights is read, so the list must
    // hold at least one item and any further items are ignored.
    final long Amount = op.hasDatasize() ? op.getDatasize() : 0;
    final int Duration = op.hasDuration() ? op.getDuration() : 0;
    Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
    
    // Construct the event
    return new FileAccess(who, null, target, AR, Amount, Duration, null, what.getFailure(), when.getTimeStamp());
  }
  
  /**
   * Applies file-specific filtering before the shared Storage and Resource steps run.
   */
  public static HighLevelEvent CompatibilityFix(final HostState hostState, final HighLevelEvent event)
  {
    // Various incompatibilities
    if(hostState.FilePropertyAccessSuppress && event instanceof FileAccess)
    {
      // Fast-resolve the fields
      final FileAccess accessop = (FileAccess)event;
      
      // Property access rights are suppressed
      if(accessop.AR.equals(AccessRight.WINDOWS_READPROPERTY) || accessop.AR.equals(AccessRight.WINDOWS_WRITEPROPERTY))
      {
        // Only FileAccess events with a Windows read-property or write-property right are
        // filtered, and only while the host state sets FilePropertyAccessSuppress; every other
        // event goes on unchanged.
        Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Event Suppressed");
      }
    }
    // Any event that is not filtered continues through Storage.CompatibilityFix to
    // Resource.CompatibilityFix.
    return Storage.CompatibilityFix(hostState, event);
  }
}
