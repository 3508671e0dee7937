/*
 * Holds an ordered list of (sequence number, payload) entries and converts the whole list to and
 * from one string. Each entry becomes "seq:payload". A StringConvertible payload is written as
 * "!className:text" and anything else as "?json" through Gson. The entry strings are then
 * Gson-encoded as a JSON array. Reading reverses this: StringConvertible payloads are created by
 * reflection and '?' payloads are read as dataType, which lets logs nest inside logs. Every List
 * method forwards to the backing ArrayList.
 */
package com.lorriren.asi.def.graph;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zenlerex.am.zwutils.Logging.GroupLogger;
import com.zenlerex.am.zwutils.Misc.Misc;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

//Event Log class - a list of sequenced events that can be
// converted to / from strings
public class EventLog<T> implements List<EventLog.EventEntry<T>>, StringConvertible, Serializable {
    
    //Event entry trivial type
    public static class EventEntry<U> implements Serializable {
        /**
         * Written before the first ':' of the entry string and parsed back with Long.valueOf, so
         * it round-trips as a plain decimal number.
         */
        public final long seq;
        public final U data;
        
        public EventEntry(long Seq, U Data) {
            seq = Seq;
            data = Data;
        }
    }
    
    //Events container
    ArrayList<EventEntry<T>> Events;
    
    //Gson serializer, created lazily unless set via setSerializer
    protected transient Gson serializer = null;

    //Type that '?' entries are read back as, because T is erased at run time
    protected Type dataType = Object.class;
    
    //Reusable string builder - save memory
    protected StringBuilder strBuf = null;
    
    //Single event entry serialization routine
    protected String EntryToString(EventEntry<T> Entry) {
        
        // The one buffer is reset on every call, and its text is copied out by toString() before
        // the next entry reuses it.
        if ( strBuf == null ) {
            strBuf = new StringBuilder();
        }
        else {
            strBuf.setLength(0);
        }
        
        // Example: seq 123 with data "abc" gives "123:?\"abc\"", while a nested EventLog gives
        // "123:!com.lorriren.asi.def.graph.EventLog:[...]".
        strBuf.append(Entry.seq).append(':');
        // If a StringConvertible returns null, no class prefix is written and StringBuilder
        // appends the text "null", giving "seq:null"; EntryFromString reads that back as null
        // data.
        if ( Entry.data instanceof StringConvertible ) {
            String StrConv = Entry.data.toString();
            if ( StrConv != null ) {
                strBuf.append('!').append(Entry.data.getClass().getName()).append(':');
            }
            strBuf.append(StrConv);
        }
        else {
            if ( serializer == null ) {
                serializer = new GsonBuilder().serializeSpecialFloatingPointValues().create();
            }
            // Null data that is not StringConvertible is written as "?null", which the reader
            // turns back into null through Gson.
            strBuf.append('?').append(serializer.toJson(Entry.data));
        }
        
        return strBuf.toString();
    }
    
    //Single event entry deserialization routine    
    protected EventEntry<T> EntryFromString(String data) {
        // The limit of 2 splits only at the first ':', so a payload holding colons (JSON, or a
        // nested log) stays whole in Tokens[1].
        String[] Tokens = data.split(":", 2);
       
        //Check if this is an anticipated event (sequence number : data) format        
        if (  Tokens.length != 2 ) {
            Misc.FAIL( IllegalArgumentException.class, "Unexpected event entry '%s'", data);
        }
       
        // This parse sits outside the try, so a non-numeric sequence throws NumberFormatException
        // directly instead of going through CascadeThrow.
        long Seq = Long.valueOf(Tokens[0]);
        T Data = null;
        
        //Check if this event has a custom serialization format
        if ( !Tokens[1].equals("null" ) ) {    
            // Every failure in this block goes to Misc.CascadeThrow, including the Misc.FAIL
            // calls, a missing class, and an empty payload such as "5:" where charAt(0) throws.
            try {             
                
                //Custom format type serialization prefix?                
                switch(Tokens[1].charAt(0)) {
                    
                    // ! = StringConvertible - deserialize to object type and set result value
                    case '!':
                        // Drops the '!' and splits once more into the class name, which has no
                        // ':', and the text the class writes for itself.
                        Tokens = Tokens[1].substring(1).split(":", 2);
                        if ( Tokens.length != 2 ) {
                            Misc.FAIL( IllegalArgumentException.class, "Unexpected string serializable entry '%s'", data);
                        }
                       
                        // Loads the class without running its static initializers. It must
                        // implement StringConvertible before anything is created from it.
                        Class<?> entryClass = Class.forName(Tokens[0], false, EventLog.class.getClassLoader());
                        if ( !StringConvertible.class.isAssignableFrom(entryClass) ) {
                            Misc.FAIL( IllegalArgumentException.class, "Unexpected string serializable type '%s'", data);
                        }
                        // Needs an accessible no-arg constructor; the new object then fills its
                        // own state from the text by calling fromString.
                        Data = (T) entryClass.newInstance();
                        ((StringConvertible)Data).fromString(Tokens[1]);
                        
                        break;

                    // ? = Gson serialized entry        
                    case '?':
                        if ( serializer == null ) {
                            serializer = new GsonBuilder().serializeSpecialFloatingPointValues().create();
                            
                        }
                        // The leading '?' is stripped. With the default Object.class, Gson picks
                        // the type from the JSON: "?\"234\"" becomes the String "234" and "?5"
                        // becomes a Double, so set dataType (for example Integer.class) to get a
                        // specific type.
                        Data = serializer.fromJson(Tokens[1].substring(1), dataType);
                        
                        break;
                        
                    default:
                        Misc.FAIL( IllegalArgumentException.class, "Unexpected event entry payload prefix '%s'", data);
                        break;
                }
            }
            catch(Throwable e) {
                Misc.CascadeThrow(e);
            }
        }
        return new EventEntry<T>(Seq,Data);
    }
     
    public EventLog() {
        Events = new ArrayList<EventEntry<T>>();
    }
    
    public EventLog(String data) {
        this();
        fromString(data);
    }

    /**
     * Like EventLog(String), with '?' entries read back as dataType (e.g. Integer.class).
     */
    public EventLog(String data, Type dataType) {
        this();
        // dataType must be set before fromString runs, because every '?' entry is converted as it
        // is parsed.
        this.dataType = dataType;
        fromString(data);
    }
    
    /**
     * Replaces the lazily built default. The same instance encodes both the outer JSON array and
     * every '?' payload, so reading must use a compatible configuration.
     */
    public void setSerializer(Gson serializer) {
        this.serializer = serializer;
    }
    
    //This is the event log serialization routine, converts all the held events
    // to strings individually and then Gson's them to an array of strings    
    @Override
    public String toString() {
        ArrayList<String> strEvents = new ArrayList<>();
        for(EventEntry<T> entry : Events) {
            strEvents.add(EntryToString(entry));
        }
        if ( serializer == null ) {
            serializer = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        }
        
        // For entries (1,"a") and (2,"b") this yields a JSON array of two strings: 1:?"a" and
        // 2:?"b", each with its quotes escaped.
        return serializer.toJson(strEvents);
    }
    
    //Inverse to the above, de-serializes the event log, building internal events array
    @Override
    public void fromString(String data) {
        if ( serializer == null ) {
            serializer = new GsonBuilder().serializeSpecialFloatingPointValues().create();
        }
        ArrayList<String> strEvents;
        strEvents = serializer.fromJson(data, new TypeToken<ArrayList<String>>(){}.getType());
        // Entries are parsed into a fresh list and swapped in only after all of them succeed, so a
        // failing entry leaves the previous contents untouched.
        ArrayList<EventEntry<T>> newEvents = new ArrayList<EventEntry<T>>();
        for(String strEntry : strEvents) {
            newEvents.add(EntryFromString(strEntry));
        }
        
        Events = newEvents;
    }
    
    //The rest are just delegates
    public boolean add(EventEntry<T> e) {
        return Events.add(e);
    }

    public void add(int index, EventEntry<T> element) {
        Events.add(index,element);
    }

    public boolean addAll(Collection<? extends EventEntry<T>> c) {
        return Events.addAll(c);
    }

    public boolean addAll(int index, Collection<? extends EventEntry<T>> c) {
        return Events.addAll(index,c);
    }

    public void clear() {
        Events.clear();
    }

    /**
     * Returns a shallow copy of the backing ArrayList, not an EventLog, so the copy has no
     * serializer, dataType or string conversion.
     */
    public Object clone() {
        return Events.clone();
    }

    /**
     * EventEntry does not override equals, so contains, indexOf and remove(Object) match entries
     * only by reference.
     */
    public boolean contains(Object o) {
        return Events.contains(o);
    }

    public boolean containsAll(Collection<?> c) {
        return Events.containsAll(c);
    }

    public void ensureCapacity(int minCapacity) {
        Events.ensureCapacity(minCapacity);
    }

    public boolean equals(Object o) {
        return Events.equals(o);
    }

    public EventEntry<T> get(int index) {
        return Events.get(index);
    }

    public int hashCode() {
        return Events.hashCode();
    }

    public int indexOf(Object o) {
        return Events.indexOf(o);
    }

    public boolean isEmpty() {
        return Events.isEmpty();
    }

    public Iterator<EventEntry<T>> iterator() {
        return Events.iterator();
    }

    public int lastIndexOf(Object o) {
        return Events.lastIndexOf(o);
    }

    public ListIterator<EventEntry<T>> listIterator() {
        return Events.listIterator();
    }

    public ListIterator<EventEntry<T>> listIterator(int index) {
        return Events.listIterator(index);
    }

    public EventEntry<T> remove(int index) {
        return Events.remove(index);
    }

    public boolean remove(Object o) {
        return Events.remove(o);
    }

    public boolean removeAll(Collection<?> c) {
        return Events.removeAll(c);
    }

    public boolean retainAll(Collection<?> c) {
        return Events.retainAll(c);
    }

    public EventEntry<T> set(int index, EventEntry<T> element) {
        return Events.set(index, element);
    }

    public int size() {
        return Events.size();
    }

    public List<EventEntry<T>> subList(int fromIndex, int toIndex) {
        // The result is a view backed by Events, so changes through it change this log.
        return Events.subList(fromIndex,toIndex);
    }

    public Object[] toArray() {
        return Events.toArray();
    }

    public <U> U[] toArray(U[] a) {
        return Events.toArray(a);
    }

    public void trimToSize() {
        Events.trimToSize();
    }
    
    //Logger used by the sanity check driver below
    protected static final GroupLogger Log = new GroupLogger("GraphGen.EventLog");
    
    public static final String LogGroup = "GraphGen.EventLog";
    
    /**
     * Round-trip driver: Test2 reads plain strings back through the '?' path, and Test3/Test4 nest
     * one log inside another through the '!' path before printing every inner entry.
     */
    public static void main(String[] args) {
        EventLog<String> Test1 = new EventLog<String>();
        
        Test1.add( new EventEntry(123L, "123") );
        Test1.add( new EventEntry(234L, "234") );

        Log.Info("Test1 = %s",Test1);       
        
        EventLog<String> Test2 = new EventLog<String>( Test1.toString() );
        
        Log.Info("Test2 = %s",Test2);
        
        EventLog<EventLog<String>> Test3 = new EventLog<EventLog<String>>();
        Test3.add( new EventEntry(123L, Test1) );
        
        Log.Info("Test3 = %s", Test3);
        
        EventLog<EventLog<String>> Test4 = new EventLog<EventLog<String>>( Test3.toString() );
        
        for ( EventEntry<EventLog<String>> i : Test4 ) {
            for ( EventEntry<String> j : i.data ) {
                Log.Info("Test4[%d][%d] = %s", i.seq, j.seq, j.data);
            }           
        }
    }
    
}
