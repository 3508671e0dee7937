/*
 * Maps protobuf object identifiers from PB2 reports to ObjectIdent values and looks up per-field
 * decorations for them. Each decorated field has an integer ID, declared as a FIELD_<TYPE>_<field>
 * constant. A static block gathers these constants by reflection into DecorFieldMap. ReadField
 * uses that map to match a field's ID against the entries in the message's "special" decoration
 * list. ConvertFrom picks the first populated branch of an untyped object and hands it to the
 * Entity, Account, Resource or Alias converter.
 */
package com.zenlerex.am.asi.reports.v28.conv.object;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.zenlerex.am.asi.reports.v28.conv.ASIEvent;
import com.zenlerex.am.asi.reports.v28.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v28.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v28.conv.object.entity.Entity;
import com.zenlerex.am.asi.reports.v28.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v28.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

public class _Object {
    //
    // Logger
    //
    public static final String LogGroup = "ASIEvent.Object";
    /**
     * Log is declared above the static block, so it is already set when that block logs a failure.
     */
    protected static final GroupLogger Log = new GroupLogger(LogGroup);
    //
    // Static functions that support input of data and decoration entries
    //
    public static class DataEntry {
        public Object Data;         // Object data, e.g., String or Long
        public String Decor;        // Raw decoration data
    }
    /**
     * Every GetDataEntry call returns this one instance, and each ReadField overwrites both of its
     * fields, so a caller must read the values before the next ReadField on it.
     */
    protected static DataEntry _default_DataEntry = new DataEntry();
    //
    // Constant declarations
    //
    public static final int TYPE_RESERVED = 0;
    public static final int TYPE_BUILTINOBJ = 1;
    /**
     * IDs pack a hierarchy: the top type sits at bit 20 and up, then levels shifted by 16, 12 and
     * 8, with the field index in the low bits; e.g. FIELD_INET4CHANNEL_localIP = 0x00322110 + 2 =
     * 0x00322112.
     */
    public static final int TYPE_ENTITY_BASE = 1 << 20; // [0x00100000]
    /**
     * Each FIELD_..._BASE name also has the three-token shape, so the static block records it too,
     * under the field name "BASE".
     */
    public static final int FIELD_PROCESS_BASE = TYPE_ENTITY_BASE + (1 << 16); // [0x00110000]
    public static final int FIELD_PROCESS_ts = FIELD_PROCESS_BASE + 1;
    public static final int FIELD_PROCESS_id = FIELD_PROCESS_BASE + 2;
    public static final int FIELD_THREAD_BASE = TYPE_ENTITY_BASE + (2 << 16); // [0x00120000]
    public static final int FIELD_THREAD_ts = FIELD_THREAD_BASE + 1;
    public static final int FIELD_THREAD_id = FIELD_THREAD_BASE + 2;
    public static final int FIELD_DEVICE_BASE = TYPE_ENTITY_BASE + (3 << 16); // [0x00130000]
    public static final int FIELD_DEVICE_name = FIELD_DEVICE_BASE + 1;
    public static final int TYPE_ACCOUNT_BASE = 2 << 20; // [0x00200000]
    public static final int FIELD_WINDOWSACCOUNT_BASE = TYPE_ACCOUNT_BASE + (1 << 16); // [0x00210000]
    public static final int FIELD_WINDOWSACCOUNT_sid = FIELD_WINDOWSACCOUNT_BASE + 1;
    public static final int TYPE_RESOURCE_BASE = 3 << 20; // [0x00300000]
    public static final int SUBTYPE_STORAGE_BASE = TYPE_RESOURCE_BASE + (1 << 16); // [0x00310000]
    public static final int FIELD_VOLUME_BASE = SUBTYPE_STORAGE_BASE + (1 << 12); // [0x00311000]
    public static final int FIELD_VOLUME_id = FIELD_VOLUME_BASE + 1;
    public static final int FIELD_FILE_BASE = SUBTYPE_STORAGE_BASE + (2 << 12); // [0x00312000]
    public static final int FIELD_FILE_id = FIELD_FILE_BASE + 1;
    public static final int FIELD_KVSTORE_BASE = SUBTYPE_STORAGE_BASE + (3 << 12); // [0x00313000]
    public static final int FIELD_KVSTORE_name = FIELD_KVSTORE_BASE + 1;
    public static final int FIELD_BOARD_BASE = SUBTYPE_STORAGE_BASE + (4 << 12); // [0x00314000]
    public static final int FIELD_BOARD_name = FIELD_BOARD_BASE + 1;
    public static final int SUBTYPE_COMM_BASE = TYPE_RESOURCE_BASE + (2 << 16); // [0x00320000]
    public static final int FIELD_SOCKET_BASE = SUBTYPE_COMM_BASE + (1 << 12); // [0x00321000]
    public static final int FIELD_SOCKET_family = FIELD_SOCKET_BASE + 1;
    public static final int FIELD_SOCKET_id = FIELD_SOCKET_BASE + 2;
    public static final int SUB2TYPE_CHANNEL_BASE = SUBTYPE_COMM_BASE + (2 << 12); // [0x00322000]
    public static final int SUB3TYPE_NETCHANNEL_BASE = SUB2TYPE_CHANNEL_BASE + (1 << 8); // [0x00322100]
    public static final int FIELD_INET4CHANNEL_BASE = SUB3TYPE_NETCHANNEL_BASE + 0x10; // [0x00322110]
    public static final int FIELD_INET4CHANNEL_proto = FIELD_INET4CHANNEL_BASE + 1;
    public static final int FIELD_INET4CHANNEL_localIP = FIELD_INET4CHANNEL_BASE + 2;
    public static final int FIELD_INET4CHANNEL_remoteIP = FIELD_INET4CHANNEL_BASE + 3;
    public static final int FIELD_INET4CHANNEL_localPort = FIELD_INET4CHANNEL_BASE + 4;
    public static final int FIELD_INET4CHANNEL_remotePort = FIELD_INET4CHANNEL_BASE + 5;
    public static final int FIELD_INET6CHANNEL_BASE = SUB3TYPE_NETCHANNEL_BASE + 0x20; // [0x00322120]
    public static final int FIELD_INET6CHANNEL_proto = FIELD_INET6CHANNEL_BASE + 1;
    public static final int FIELD_INET6CHANNEL_localIP = FIELD_INET6CHANNEL_BASE + 2;
    public static final int FIELD_INET6CHANNEL_remoteIP = FIELD_INET6CHANNEL_BASE + 3;
    public static final int FIELD_INET6CHANNEL_localPort = FIELD_INET6CHANNEL_BASE + 4;
    public static final int FIELD_INET6CHANNEL_remotePort = FIELD_INET6CHANNEL_BASE + 5;
    public static final int SUB3TYPE_HOSTCHANNEL_BASE = SUB2TYPE_CHANNEL_BASE + (2 << 8); // [0x00322200]
    public static final int FIELD_ANONCHANNEL_BASE = SUB3TYPE_HOSTCHANNEL_BASE + 0x10; // [0x00322210]
    public static final int FIELD_ANONCHANNEL_id = FIELD_ANONCHANNEL_BASE + 1;
    public static final int FIELD_NAMECHANNEL_BASE = SUB3TYPE_HOSTCHANNEL_BASE + 0x20; // [0x00322220]
    public static final int FIELD_NAMECHANNEL_pathname = FIELD_NAMECHANNEL_BASE + 1;
    public static final int TYPE_ALIAS_BASE = 4 << 20; // [0x00400000]
    public static final int SUBTYPE_ADDRESS_ALIAS_BASE = TYPE_ALIAS_BASE + (1 << 16); // [0x00410000]
    public static final int FIELD_PATHNAME_BASE = SUBTYPE_ADDRESS_ALIAS_BASE + (1 << 12); // [0x00411000]
    public static final int FIELD_PATHNAME_name = FIELD_PATHNAME_BASE + 1;
    public static final int FIELD_DESCRIPTOR_BASE = TYPE_ALIAS_BASE + (2 << 16); // [0x00420000]
    public static final int FIELD_DESCRIPTOR_id = FIELD_DESCRIPTOR_BASE + 1;
    /**
     * Hands out the shared entry rather than a new one.
     */
    public static DataEntry GetDataEntry() {
        return _default_DataEntry;
    }
    //
    // Field map based on compiled constants
    //
    public enum Type {
        PROCESS,
        THREAD,
        DEVICE,
        WINDOWSACCOUNT,
        VOLUME,
        FILE,
        KVSTORE,
        BOARD,
        SOCKET,
        INET4CHANNEL,
        INET6CHANNEL,
        ANONCHANNEL,
        NAMECHANNEL,
        PATHNAME,
        DESCRIPTOR;

        /**
         * Matches the exact, case-sensitive constant name by a linear scan; when nothing matches,
         * Misc.FAIL is called and null is returned if control comes back.
         */
        static Type Get(String TypeName) {
            for (Type type : values()) {
                if (type.name().equals(TypeName)) {
                    return type;
                }
            }
            Misc.FAIL("No such Object type '%s'", TypeName);
            return null;
        }
    }
    /**
     * Keyed by object type, then by the field token as spelled in the constant name (e.g. "sid",
     * "localPort"), giving that constant's int value.
     */
    protected static final HashMap<Type, HashMap<String, Integer>> DecorFieldMap =
            new HashMap<Type, HashMap<String, Integer>>();
    // Collect FIELD_<TYPE>_<field> constants by reflection into the decoration field map
    static {
        // getFields yields only public fields, which includes all of the constants above.
        for (Field field : _Object.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                String FieldName = field.getName();
                if (FieldName.startsWith("FIELD_")) {
                    String[] Tokens = FieldName.split("_");
                    // Names with any other token count are skipped; e.g. FIELD_WINDOWSACCOUNT_sid
                    // splits into FIELD, WINDOWSACCOUNT and sid, so it is stored as WINDOWSACCOUNT
                    // → "sid" → 0x00210001.
                    if (Tokens.length == 3) {
                        try {
                            Type DecorType = Type.Get(Tokens[1]);
                            String DecorField = Tokens[2];
                            if (!DecorFieldMap.containsKey(DecorType)) {
                                DecorFieldMap.put(DecorType, new HashMap<String, Integer>());
                            }
                            HashMap<String, Integer> TypeFields = DecorFieldMap.get(DecorType);
                            // getInt(null) reads the static value, since no instance is needed for
                            // a static field.
                            TypeFields.put(DecorField, field.getInt(null));
                        } catch (Throwable e) {
                            // A throwable raised for one constant is logged and leaves only that
                            // constant out of the map; the loop continues.
                            Log.logExcept(e);
                        }
                    }
                }
            }
        }
    }
    /**
     * Fills Entry with the field's raw protobuf value and, if present, its decoration text,
     * matched by the numeric ID from DecorFieldMap.
     */
    public static void ReadField(Message Container, Type Type, String FieldName, DataEntry Entry) {
        // The type/field pair must have a FIELD_ constant; otherwise a get returns null and
        // unboxing it to int throws NullPointerException.
        int FieldID = DecorFieldMap.get(Type).get(FieldName);
        // Clearing both first keeps a reused shared entry from carrying values over from an
        // earlier read.
        Entry.Data = null;
        Entry.Decor = null;
        Descriptors.Descriptor descriptor = Container.getDescriptorForType();
        // The protobuf field must have the same name as the constant's field token.
        Descriptors.FieldDescriptor DataField = descriptor.findFieldByName(FieldName);
        if (DataField == null) {
            Misc.FAIL("Unknown ObjectIdent field '%s'", FieldName);
        }
        // Data stays null when the message reports the field as not set.
        if (Container.hasField(DataField)) {
            Entry.Data = Container.getField(DataField);
        }
        // The container must also have a repeated field named "special" holding PB2FieldDecoration
        // entries.
        Descriptors.FieldDescriptor SpecialField = descriptor.findFieldByName("special");
        if (SpecialField == null) {
            Misc.FAIL("Missing special field for ObjectIdent");
        }
        @SuppressWarnings("unchecked")
        List<pb2message.PB2FieldDecoration> DecorList =
                (List<pb2message.PB2FieldDecoration>)Container.getField(SpecialField);
        // The first decoration whose id equals FieldID wins and the rest are ignored; with no
        // match or an empty list, Decor stays null.
        for (pb2message.PB2FieldDecoration d : DecorList) {
            if (d.getId() == FieldID) {
                // The decoration bytes are decoded as UTF-8 text.
                Entry.Decor = d.getDecor().toStringUtf8();
                break;
            }
        }
    }
    //
    // Conversion from untyped PB2 message
    //
    public static ObjectIdent ConvertFrom(HostIdent host, pb2message.PB2ObjectIdent PB) {
        // Branches are tested in a fixed order and the first one present decides; if none is set,
        // Misc.FAIL is called and null is returned if control comes back.
        if (PB.hasEntity()) {
            return Entity.ConvertFrom(host, PB.getEntity());
        } else if (PB.hasAccount()) {
            return Account.ConvertFrom(host, PB.getAccount());
        } else if (PB.hasResource()) {
            return Resource.ConvertFrom(host, PB.getResource());
        } else if (PB.hasAlias()) {
            return Alias.ConvertFrom(host, PB.getAlias());
        }
        Misc.FAIL("Unrecognized object: %s", PB);
        return null;
    }
    //
    // Post-processing for compatibility
    //
    public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
        // The account-level CompatibilityFix calls pass through to this method, which delegates to
        // ASIEvent.
        return ASIEvent.CompatibilityFix(hostState, event);
    }
}
