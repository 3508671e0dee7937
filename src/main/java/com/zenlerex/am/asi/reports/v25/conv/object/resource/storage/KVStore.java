/*
 * Converts key-value store identities and actions from the protobuf report into KVStoreIdent and
 * KVStoreAccess values. ConvertFrom builds the identity from the host plus the kind and name
 * carried in the protobuf, and Storage.ConvertFrom calls it only when no volume is present. Action
 * turns only operation kind 5 into an event, and CompatibilityFix can drop property-access events
 * before handing the rest to the shared Storage chain.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.misc._AccessRight;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.storage.KVStoreAccess;
import com.lorriren.asi.def.identity.AccessRight;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class KVStore
{
  public final static String LogGroup = "ASIEvent.Windows.Storage.KVStore";
  protected final static GroupLogger Log = new GroupLogger(LogGroup);
  public static KVStoreIdent ConvertFrom(final HostIdent host, final pb2message.PB2NameIdent PB)
  {
    // Fast-resolve the fields
    final _Object.DataEntry dEntry = _Object.GetDataEntry();
    // The kind string comes straight from the protobuf and becomes part of the identity, so two
    // stores with the same name but different kinds stay distinct.
    final String Kind = PB.getKind();
    // The "name" field of a KVSTORE entry is read into dEntry, and its Data is then expected to be
    // a String.
    _Object.ReadField(PB, _Object.Type.KVSTORE, "name", dEntry);
    
    // Fast-exit on unexpected argument values
    if(dEntry.Decor!=null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated name: %s", dEntry.Decor);
    
    // Convert the name
    final String Name = (String)dEntry.Data;
    // Identity is host, kind and name; unlike a file, a store is not nested inside a volume.
    return new KVStoreIdent(host, Kind, Name);
  }
  
  /**
   * Turns one store action into an event by its operation kind number, and only kind 5 builds one.
   */
  public static HighLevelEvent Action
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final KVStoreIdent target,
    final pb2message.PB2Action what
  )
  {
    HighLevelEvent event = null;
    
    // Fast-resolve the fields
    final pb2message.PB2Operation op = what.getOperation();
  
    // Convert the action depending on the operation
    switch(op.getKind().getNumber())
    {
      case 1:        Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 2:        Misc.FAIL("Undefined event");                            break;
      case 3:        Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 4:        Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 5:        event = Access(who, when, target, op, what);             break;
      case 6:        Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 7:        Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 8:        Misc.FAIL("Inapplicable event");                         break;
      case 9:        Misc.FAIL("Inapplicable event");                         break;
      case 10:       Misc.FAIL("Undefined event");                            break;
      case 11:       Misc.FAIL("[Unimplemented] Unreported event");           break;
      default:       Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber()); break;
    }
    
    // For every kind except 5, event stays null, so null is returned unless Misc.FAIL ends the
    // call first.
    return event;
  }
  
  /**
   * Builds a KVStoreAccess in the same way as the file version: only item 0 of the access rights
   * is read, so at least one must be present.
   */
  private static HighLevelEvent Access
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final KVStoreIdent target,
    final pb2message.PB2Operation op,
    final pb2message.PB2Action what
  )
  {
    // Convert the fields
    final AccessRight AR = _AccessRight.ConvertFrom(op.getArs().getItem(0));
    // Absent data size and duration default to 0, the same as for file access.
    final long Amount = op.hasDatasize() ? op.getDatasize() : 0;
    final int Duration = op.hasDuration() ? op.getDuration() : 0;
    Log.Fine("%s # %s (%s @ %d:%d)", who, target, AR, Amount, Duration);
    
    // Construct the event
    return new KVStoreAccess(who, null, target, AR, Amount, Duration, null, what.getFailure(), when.getTimeStamp());
  }

  /**
   * Store-specific filtering, keyed on KVStorePropertyAccessSuppress instead of the file flag, so
   * the two suppressions can be turned on separately.
   */
  public static HighLevelEvent CompatibilityFix(final HostState hostState, final HighLevelEvent event)
  {
    // Various incompatibilities
    if(hostState.KVStorePropertyAccessSuppress && event instanceof KVStoreAccess)
    {
      // Fast-resolve the fields
      final KVStoreAccess accessop = (KVStoreAccess)event;
      
      // Property access rights are suppressed
      if(accessop.AR.equals(AccessRight.WINDOWS_READPROPERTY) || accessop.AR.equals(AccessRight.WINDOWS_WRITEPROPERTY))
      {
        // Only read-property and write-property rights are filtered; other access rights continue
        // down the chain.
        Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Event Suppressed");
      }
    }
    // Unfiltered events continue through Storage.CompatibilityFix to Resource.CompatibilityFix.
    return Storage.CompatibilityFix(hostState, event);
  }
}
