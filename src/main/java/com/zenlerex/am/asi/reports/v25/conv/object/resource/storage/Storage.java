/*
 * Picks the storage kind for an identity or an action and sends the work to Volume, File, KVStore
 * or Board. ConvertFrom reads the protobuf presence flags and Action checks the runtime type of
 * the built identity. CompatibilityFix is the shared middle step that each storage kind calls
 * last, and it passes on to Resource.
 */
package com.zenlerex.am.asi.reports.v25.conv.object.resource.storage;

import com.zenlerex.am.asi.reports.v25.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.BoardIdent;
import com.lorriren.asi.def.identity.EntityIdent;
import com.lorriren.asi.def.identity.FileIdent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.KVStoreIdent;
import com.lorriren.asi.def.identity.StorageIdent;
import com.lorriren.asi.def.identity.TimedSeqIdent;
import com.lorriren.asi.def.identity.VolumeIdent;
import com.lorriren.asi.event.state.HostState;

public class Storage
{
  public static StorageIdent ConvertFrom(final HostIdent host, final pb2message.PB2Storage PB)
  {
    // The checks are in order of precedence: with a volume present, any kvstore or board entry is
    // ignored.
    StorageIdent xRet = null;

    // Convert to volume (this is optional)
    if(PB.hasVolume())
    {
      // Volume should be first
      VolumeIdent volume = Volume.ConvertFrom(host, PB.getVolume());
      
      // File is second
      if(PB.hasFile())
      {
        // A file is only read when a volume is also present, since FileIdent is built on that
        // volume; a file entry without a volume falls through to the kvstore, board and failure
        // checks.
        xRet = File.ConvertFrom(volume, PB.getFile());
      }
      else xRet = volume;
    }
    else if(PB.hasKvstore())
    {
      xRet = KVStore.ConvertFrom(host, PB.getKvstore());
    }
    else if(PB.hasBoard())
    {
      xRet = Board.ConvertFrom(host, PB.getBoard());
    }
    else
      Misc.FAIL("Unrecognized storage: %s", PB);
    
    
    // xRet is still null when no storage kind matched and Misc.FAIL returned.
    return xRet;
  }
  
  /**
   * Dispatches on the runtime type of target, checked in order Volume, File, KVStore, Board, and
   * returns whatever that kind's Action produces.
   */
  public static HighLevelEvent Action
  (
    final EntityIdent who,
    final TimedSeqIdent when,
    final StorageIdent target,
    final pb2message.PB2Action what
  )
  {
    HighLevelEvent event = null;
    
    // Convert the action depending on the storage type
    if(target instanceof VolumeIdent)       event = Volume.Action(who, when, (VolumeIdent)target, what);
    else if(target instanceof FileIdent)    event = File.Action(who, when, (FileIdent)target, what);
    else if(target instanceof KVStoreIdent) event = KVStore.Action(who, when, (KVStoreIdent)target, what);
    else if(target instanceof BoardIdent)   event = Board.Action(who, when, (BoardIdent)target, what);
    else Misc.FAIL("Action for unrecognized storage: %s", target);

    return event;
  }
  
  public static HighLevelEvent CompatibilityFix(final HostState hostState, final HighLevelEvent event)
  {
    // Kind-specific filtering has already run by the time this is reached, so only the general
    // resource rules remain.
    return Resource.CompatibilityFix(hostState, event);
  }
}
