/*
 * Converts protobuf object identifiers from the report format into ObjectIdent values, and reads
 * single fields together with their optional decorations. Integer constants give each decoratable
 * field a hierarchical ID: the top type sits in bits 20 and up, a subtype in bits 16-19, deeper
 * levels below that, and the field index in the low bits. At class load, reflection turns every
 * FIELD_<TYPE>_<name> constant into an entry of DecorFieldMap. ReadField uses that map to match a
 * field against the container's repeated special list of decorations. ConvertFrom hands the
 * message to the Entity, Account, Resource or Alias converter, depending on which branch is set.
 */
package com.zenlerex.am.asi.reports.v25.conv.object;

import com.google.protobuf.Descriptors;
import com.google.protobuf.Message;
import com.zenlerex.am.asi.reports.v25.conv.ASIEvent;
import com.zenlerex.am.asi.reports.v25.conv.object.account.Account;
import com.zenlerex.am.asi.reports.v25.conv.object.alias.Alias;
import com.zenlerex.am.asi.reports.v25.conv.object.entity.Entity;
import com.zenlerex.am.asi.reports.v25.conv.object.resource.Resource;
import com.zenlerex.am.asi.reports.v25.pb2message;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;
import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.identity.HostIdent;
import com.lorriren.asi.def.identity.ObjectIdent;
import com.lorriren.asi.event.state.HostState;

import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;

public class _Object {
	public final static String LogGroup = "ASIEvent.Object";
	protected final static GroupLogger Log = new GroupLogger(LogGroup);
	
	/**
	 * Result holder for ReadField. Data gets the raw protobuf field value, or null when the field
	 * is unset. Decor gets the matching decoration as UTF-8 text, or null when none matches.
	 */
	public static class DataEntry {
		public Object Data;
		public String Decor;
	}
	/**
	 * One instance is shared by every caller of GetDataEntry, and each ReadField call overwrites
	 * both of its fields, so a result must be used before the next read.
	 */
	protected static DataEntry _default_DataEntry = new DataEntry();
	public static DataEntry GetDataEntry() { return _default_DataEntry; }
	
	public final static int TYPE_RESERVED		= 0;
	public final static int TYPE_BUILTINOBJ		= 1;

	public final static int TYPE_ENTITY_BASE	= 1<<20;
	/**
	 * Worked example: 1<<20 is 1048576, and adding 1<<16 gives 1114112, so FIELD_PROCESS_ts is
	 * 1114113.
	 */
	public final static int FIELD_PROCESS_BASE	= TYPE_ENTITY_BASE + (1<<16);
	public final static int FIELD_PROCESS_ts	= FIELD_PROCESS_BASE + 1;
	public final static int FIELD_PROCESS_id	= FIELD_PROCESS_BASE + 2;
	public final static int FIELD_THREAD_BASE	= TYPE_ENTITY_BASE + (2<<16);
	public final static int FIELD_THREAD_ts		= FIELD_THREAD_BASE + 1;
	public final static int FIELD_THREAD_id		= FIELD_THREAD_BASE + 2;
	public final static int FIELD_DEVICE_BASE	= TYPE_ENTITY_BASE + (3<<16);
	public final static int FIELD_DEVICE_name	= FIELD_DEVICE_BASE + 1;
	
	/**
	 * 1<<21 equals 2<<20, so accounts take top-type slot 2, between entities (1) and resources
	 * (3).
	 */
	public final static int TYPE_ACCOUNT_BASE		= 1<<21;
	public final static int FIELD_WINDOWSACCOUNT_BASE	= TYPE_ACCOUNT_BASE + (1<<16);
	public final static int FIELD_WINDOWSACCOUNT_sid	= FIELD_WINDOWSACCOUNT_BASE + 1;

	public final static int TYPE_RESOURCE_BASE	= 3<<20;
	public final static int SUBTYPE_STORAGE_BASE= TYPE_RESOURCE_BASE + (1<<16);
	public final static int FIELD_VOLUME_BASE	= SUBTYPE_STORAGE_BASE + (1<<12);
	public final static int FIELD_VOLUME_id		= FIELD_VOLUME_BASE + 1;
	public final static int FIELD_FILE_BASE		= SUBTYPE_STORAGE_BASE + (2<<12);
	public final static int FIELD_FILE_id		= FIELD_FILE_BASE + 1;
	public final static int FIELD_KVSTORE_BASE	= SUBTYPE_STORAGE_BASE + (3<<12);
	public final static int FIELD_KVSTORE_name	= FIELD_KVSTORE_BASE + 1;
	public final static int FIELD_BOARD_BASE	= SUBTYPE_STORAGE_BASE + (4<<12);
	public final static int FIELD_BOARD_name	= FIELD_BOARD_BASE + 1;
	
	public final static int SUBTYPE_COMM_BASE	= TYPE_RESOURCE_BASE + (2<<16);
	public final static int FIELD_SOCKET_BASE	= SUBTYPE_COMM_BASE + (1<<12);
	public final static int FIELD_SOCKET_family	= FIELD_SOCKET_BASE + 1;
	public final static int FIELD_SOCKET_id	 	= FIELD_SOCKET_BASE + 2;
	public final static int SUB2TYPE_CHANNEL_BASE= SUBTYPE_COMM_BASE + (2<<12);
	public final static int SUB3TYPE_NETCHANNEL_BASE=SUB2TYPE_CHANNEL_BASE + (1<<8);
	/**
	 * Channel IDs go one level deeper: the INET4 base is 3145728 + 131072 + 8192 + 256 + 16 =
	 * 3285264, so its proto field is 3285265.
	 */
	public final static int FIELD_INET4CHANNEL_BASE=SUB3TYPE_NETCHANNEL_BASE + 0x10;
	public final static int FIELD_INET4CHANNEL_proto=FIELD_INET4CHANNEL_BASE + 1;
	public final static int FIELD_INET4CHANNEL_localIP=FIELD_INET4CHANNEL_BASE + 2;
	public final static int FIELD_INET4CHANNEL_remoteIP=FIELD_INET4CHANNEL_BASE + 3;
	public final static int FIELD_INET4CHANNEL_localPort=FIELD_INET4CHANNEL_BASE + 4;
	public final static int FIELD_INET4CHANNEL_remotePort=FIELD_INET4CHANNEL_BASE + 5;
	public final static int FIELD_INET6CHANNEL_BASE=SUB3TYPE_NETCHANNEL_BASE + 0x20;
	public final static int FIELD_INET6CHANNEL_proto=FIELD_INET6CHANNEL_BASE + 1;
	public final static int FIELD_INET6CHANNEL_localIP=FIELD_INET6CHANNEL_BASE + 2;
	public final static int FIELD_INET6CHANNEL_remoteIP=FIELD_INET6CHANNEL_BASE + 3;
	public final static int FIELD_INET6CHANNEL_localPort=FIELD_INET6CHANNEL_BASE + 4;
	public final static int FIELD_INET6CHANNEL_remotePort=FIELD_INET6CHANNEL_BASE + 5;
	public final static int SUB3TYPE_HOSTCHANNEL_BASE=SUB2TYPE_CHANNEL_BASE + (2<<8);
	public final static int FIELD_ANONCHANNEL_BASE=SUB3TYPE_HOSTCHANNEL_BASE + 0x10;
	public final static int FIELD_ANONCHANNEL_id=FIELD_ANONCHANNEL_BASE + 1;
	public final static int FIELD_NAMECHANNEL_BASE=SUB3TYPE_HOSTCHANNEL_BASE + 0x20;
	public final static int FIELD_NAMECHANNEL_pathname=FIELD_NAMECHANNEL_BASE + 1;

	public final static int TYPE_ALIAS_BASE		= 4<<20;
	public final static int SUBTYPE_ADDRESS_ALIAS_BASE=TYPE_ALIAS_BASE + (1<<16);
	public final static int FIELD_PATHNAME_BASE	= SUBTYPE_ADDRESS_ALIAS_BASE + (1<<12);
	public final static int FIELD_PATHNAME_name	= FIELD_PATHNAME_BASE + 1;
	/**
	 * Descriptor fields sit directly at subtype level 2 of the alias type, with no deeper level in
	 * between.
	 */
	public final static int FIELD_DESCRIPTOR_BASE	= TYPE_ALIAS_BASE + (2<<16);
	public final static int FIELD_DESCRIPTOR_id	= FIELD_DESCRIPTOR_BASE + 1;

	
	/**
	 * The middle token of each FIELD_ constant is matched against these names, so it must spell
	 * one of them exactly.
	 */
	public enum Type { PROCESS, THREAD, DEVICE, WINDOWSACCOUNT, VOLUME, FILE, KVSTORE, BOARD,
		SOCKET, INET4CHANNEL, INET6CHANNEL, ANONCHANNEL, NAMECHANNEL, PATHNAME, DESCRIPTOR;
		/**
		 * Does an exact, case-sensitive linear scan over values(). An unknown name goes to
		 * Misc.FAIL, and null is returned only if that call returns.
		 */
		static Type Get(String TypeName) {
			for(Type t : Type.values())
				if(t.name().equals(TypeName)) return t;
			Misc.FAIL("No such Object type '%s'", TypeName);
			return null;
		}
	}
	
	/**
	 * Maps each Type to its field names and their decorated IDs. It is filled once by the static
	 * block below and only read afterwards.
	 */
	protected final static HashMap<Type, HashMap<String, Integer>> DecorFieldMap = new HashMap<Type,HashMap<String,Integer>>();
	
	// Builds the per-type map of decorated field IDs from the FIELD_<TYPE>_<name> constants
	static {
		java.lang.reflect.Field[] ThisClassFields = _Object.class.getFields();
		for(java.lang.reflect.Field f : ThisClassFields) {
			if(!Modifier.isStatic(f.getModifiers())) continue;
			String FieldName = f.getName();
			if(!FieldName.startsWith("FIELD_")) continue;
			// Only three-token names qualify. FIELD_PROCESS_BASE also qualifies and is stored
			// under the key BASE, while names with any other token count are skipped.
			String Tokens[] = FieldName.split("_");
			if(Tokens.length != 3) continue;
			try {
				Type DecorType = Type.Get(Tokens[1]);
				String DecorField = Tokens[2];
				if(!DecorFieldMap.containsKey(DecorType))
					DecorFieldMap.put(DecorType, new HashMap<String,Integer>());
				HashMap<String,Integer> TypeFields = DecorFieldMap.get(DecorType);
				// getInt(null) reads the static value. A repeated name within one type would
				// replace the earlier ID.
				TypeFields.put(DecorField, f.getInt(null));
			} catch(Throwable e) {
				Log.logExcept(e);
			}
		}		
	}
	
	public static void ReadField(Message Container, Type Type, String FieldName, DataEntry Entry) {
		// Resolved first: a type or name missing from DecorFieldMap gives null, and unboxing it
		// throws NullPointerException before the entry is touched.
		int FieldID = DecorFieldMap.get(Type).get(FieldName);
		// Both outputs are cleared so that values from a previous read never survive.
		Entry.Data = null; Entry.Decor = null;
		Descriptors.Descriptor descriptor = Container.getDescriptorForType();
		// The protobuf field is looked up by the same name used as the map key, so the constant's
		// name token must equal the message field name.
		Descriptors.FieldDescriptor DataField = descriptor.findFieldByName(FieldName);
		if(DataField == null) Misc.FAIL("Unknown ObjectIdent field '%s'", FieldName);
		if(Container.hasField(DataField))
			Entry.Data = Container.getField(DataField);
		// Every container passed here needs a repeated special field of PB2FieldDecoration, and
		// the unchecked cast relies on that.
		Descriptors.FieldDescriptor SpecialField = descriptor.findFieldByName("special");
		if(SpecialField == null) Misc.FAIL("Missing special field for ObjectIdent");
		@SuppressWarnings("unchecked")
		List<pb2message.PB2FieldDecoration> DecorList = (List<pb2message.PB2FieldDecoration>)Container.getField(SpecialField);
		for(pb2message.PB2FieldDecoration d : DecorList) {
			// The first decoration whose id equals the field's ID wins; for a Windows SID that ID
			// is 2097152 + 65536 + 1 = 2162689.
			if(d.getId() == FieldID) {
				Entry.Decor = d.getDecor().toStringUtf8();
				break;
			}
		}
	}
	
	/**
	 * Branches are tested in a fixed order, so the first one set among entity, account, resource
	 * and alias decides the converter. With none set, the message goes to Misc.FAIL.
	 */
	public static ObjectIdent ConvertFrom(HostIdent host, pb2message.PB2ObjectIdent PB) {
		if(PB.hasEntity()) return Entity.ConvertFrom(host, PB.getEntity());
		else if(PB.hasAccount()) return Account.ConvertFrom(host, PB.getAccount());
		else if(PB.hasResource()) return Resource.ConvertFrom(host, PB.getResource());
		else if(PB.hasAlias()) return Alias.ConvertFrom(host, PB.getAlias());
		else Misc.FAIL("Unrecognized object: %s", PB);
		return null;
	}
	
	/**
	 * Hook that object converters chain up to; it forwards unchanged to ASIEvent.CompatibilityFix.
	 */
	public static HighLevelEvent CompatibilityFix(HostState hostState, HighLevelEvent event) {
		return ASIEvent.CompatibilityFix(hostState, event);
	}
	
}
