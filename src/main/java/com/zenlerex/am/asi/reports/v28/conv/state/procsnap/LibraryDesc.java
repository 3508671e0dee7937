/*
 * Holds one library's description as three parts: a storage reference, an address alias and a data
 * signature, converted from a report message for a given host. Equality and hashing both use all
 * three parts, so two descriptions match only when each part matches. ConvertFrom puts the shared
 * NullDataRef placeholder in place of a data reference that cannot be decoded, and logs a warning.
 * Failures while converting the address or the signature are not caught and reach the caller.
 */
package com.zenlerex.am.asi.reports.v28.conv.state.procsnap;

import com.zenlerex.am.asi.reports.v28.conv.misc._DataSignature;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.address.Address;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.storage.Storage;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.lorriren.asi.def.identity.AddressAlias;
import com.lorriren.asi.def.identity.DataSignature;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.StorageIdent;

public class LibraryDesc
{
  public static final String LogGroup = "ASIReport.Windows.Process.LibraryDesc";
  protected static final GroupLogger Log = new GroupLogger(LogGroup);

  // Placeholder used when the data reference cannot be decoded
  public static final StorageIdent NullDataRef = new StorageIdent(HostIdent.GLOBAL_SCOPE)
  {
    private static final long serialVersionUID = 1L;
    @Override
    public String toString() { return "Unknown"; };
  };

  public StorageIdent _dataRef = null;
  public AddressAlias _addrRef = null;
  public DataSignature _signature = null;

  public LibraryDesc(StorageIdent dataRef, AddressAlias addrRef, DataSignature signature)
  {
    _dataRef = dataRef;
    _addrRef = addrRef;
    _signature = signature;
  }

  @Override
  public int hashCode()
  {
    // The hash XORs the three part hashes, which keeps it consistent with equals because equals
    // compares the same three fields.
    return
      _dataRef.hashCode()
      ^
      _addrRef.hashCode()
      ^
      _signature.hashCode();
  }

  @Override
  public String toString()
  {
    // The format gives address, then "$", then data reference, then a literal "%" from "%%", then
    // the signature; for example, parts "A", "D" and "S" give "A$D%S".
    return String.format("%s$%s%%%s", _addrRef, _dataRef, _signature);
  }

  @Override
  public boolean equals(Object O)
  {
    // A null argument fails the instanceof test, so equals(null) returns false.
    if (!(O instanceof LibraryDesc)) return false;
    LibraryDesc T = (LibraryDesc) O;
    return
      _addrRef.equals(T._addrRef)
      &&
      _dataRef.equals(T._dataRef)
      &&
      _signature.equals(T._signature);
  }

  public static LibraryDesc ConvertFrom(HostIdent host, pb2message.PB2LibraryDesc PB)
  {
    StorageIdent dataRef = null;
    try
    {
      // Throwable is caught here, so even an Error from the storage conversion turns into the
      // placeholder.
      dataRef = Storage.ConvertFrom(host, PB.getDataref());
    }
    catch (Throwable e)
    {
      dataRef = NullDataRef;
      Log.Warn("Failed to decode data reference : %s", e);
    }
    // The address and signature conversions have no try block, so their exceptions end this
    // conversion.
    AddressAlias addrRef = Address.ConvertFrom(host, PB.getAddrref());
    DataSignature signature = _DataSignature.ConvertFrom(PB.getSignature());
    return new LibraryDesc(dataRef, addrRef, signature);
  }
}
