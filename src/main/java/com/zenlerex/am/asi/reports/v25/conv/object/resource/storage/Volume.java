/*
 * Converts volume identities and volume actions from the protobuf report. ConvertFrom turns the
 * protobuf UUID into a java.util.UUID and binds it to the host, and the resulting VolumeIdent is
 * the parent that File.ConvertFrom builds on. Action maps each operation kind to a Misc.FAIL
 * message and never sets an event, and CompatibilityFix passes events straight to the shared
 * Storage chain.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v25.WindowsASIEventProcessor;
import com.zenlerex.am.asi.reports.v25.conv.object._Object;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

import java.util.UUID;

public class Volume
{
  public static VolumeIdent ConvertFrom(final HostIdent host, final pb2message.PB2VolumeIdent PB)
  {
    // Fast-resolve the fields
    final _Object.DataEntry dEntry = _Object.GetDataEntry();
    // The "id" field of a VOLUME entry is read into dEntry, and its Data is then expected to be a
    // PB2UUID.
    _Object.ReadField(PB, _Object.Type.VOLUME, "id", dEntry);
    
    // Fast-exit on unexpected argument values
    if(dEntry.Decor!=null) Misc.FAIL(WindowsASIEventProcessor.FilteredEventException.class, "Decorated volume ID: %s", dEntry.Decor);
    
    // Convert the volume ID's UUID
    final pb2message.PB2UUID id = (pb2message.PB2UUID)dEntry.Data;
    // A missing upper half is taken as 0, so an id with only lower = 7 gives new UUID(0, 7);
    // unlike a file DataID, a full 128-bit value is kept.
    final UUID uuid = new UUID(id.hasUpper()? id.getUpper() : 0, id.getLower());
    
    // Construct the volume identity
    return new VolumeIdent(host, uuid);
  }
  
  /**
   * Called by Storage.Action for VolumeIdent targets; the operation kind number picks one of the
   * Misc.FAIL messages.
   */
  public static HighLevelEvent Action
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final VolumeIdent target,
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
      case 4:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 5:                                  Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 6:                                  Misc.FAIL("Undefined event");                      break;
      case 7:                                  Misc.FAIL("Undefined event");                      break;
      case 8:                                  Misc.FAIL("Inapplicable event");                         break;
      case 9:                                  Misc.FAIL("Inapplicable event");                         break;
      case 10:                                 Misc.FAIL("[Unimplemented] Unreported event");           break;
      case 11:                                 Misc.FAIL("[Unimplemented] Unreported event");           break;
      default:                                 Misc.FAIL("Unrecognized operation kind %d", op.getKind().getNumber()); break;
    }
    
    // No case assigns event, so only null can be returned here.
    return event;
  }
  
  public static HighLevelEvent CompatibilityFix(final HostState hostState, final HighLevelEvent event)
  {
    // Volume adds no filtering, so the event goes straight into the shared Storage chain.
    return Storage.CompatibilityFix(hostState, event);
  }
}
