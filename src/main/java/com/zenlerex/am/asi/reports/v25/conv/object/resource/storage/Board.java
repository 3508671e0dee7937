/*
 * Board storage is one of the four kinds that Storage.ConvertFrom and Storage.Action route to,
 * picked when the protobuf carries a board entry or the target is a BoardIdent, and its
 * compatibility step joins the same chain as the other storage kinds.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.event.state.HostState;

public class Board
{
  public static BoardIdent ConvertFrom(HostIdent host, pb2message.PB2NameIdent PB)
  {
    // Boards are not supported yet
    Misc.FAIL("Unimplemented feature");
    
    // This should never be reached
    return null;
  }
  
  public static HighLevelEvent Action
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final BoardIdent target,
    final pb2message.PB2Action what
  )
  {
    // Boards are not supported yet
    Misc.FAIL("Unimplemented feature");
    
    // This should never be reached
    return null;
  }
  
  public static HighLevelEvent CompatibilityFix(final HostState hostState, final HighLevelEvent event)
  {
    // Board adds no filtering of its own, so the event passes straight into the shared Storage
    // chain, which then hands it to Resource.CompatibilityFix.
    return Storage.CompatibilityFix(hostState, event);
  }
}
