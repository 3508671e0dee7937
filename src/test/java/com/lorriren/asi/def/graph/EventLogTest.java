/*
 * Round-trips EventLog through its toString text and string constructor. Cases are a log nested as
 * entry data, null data, and Integer data read back with an explicit class.
 */
package com.lorriren.asi.def.graph;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class EventLogTest {

    @Test
    public void roundTripKeepsSequenceAndDataOfNestedLogs() {
        EventLog<String> inner = new EventLog<String>();
        inner.add(new EventLog.EventEntry<String>(123L, "a:b"));
        inner.add(new EventLog.EventEntry<String>(234L, null));
        EventLog<EventLog<String>> outer = new EventLog<EventLog<String>>();
        outer.add(new EventLog.EventEntry<EventLog<String>>(7L, inner));

        // Rebuilds the nested EventLog from the text alone, with no class argument.
        EventLog<EventLog<String>> back = new EventLog<EventLog<String>>(outer.toString());

        assertEquals(1, back.size());
        assertEquals(7L, back.get(0).seq);
        EventLog<String> backInner = back.get(0).data;
        assertEquals(2, backInner.size());
        assertEquals(123L, backInner.get(0).seq);
        assertEquals("a:b", backInner.get(0).data);
        assertEquals(null, backInner.get(1).data);
        // Printing the rebuilt log yields the identical text.
        assertEquals(outer.toString(), back.toString());
    }

    @Test(expected = IllegalArgumentException.class)
    public void entryWithoutSequenceIsRejected() {
        // The only entry has data but no sequence number.
        new EventLog<String>("[\"no sequence\"]");
    }

    @Test
    public void entriesOfOtherTypesReadBackAsThatType() {
        EventLog<Integer> log = new EventLog<Integer>();
        log.add(new EventLog.EventEntry<Integer>(5L, 42));
        // The class argument makes the data come back as an Integer.
        Integer back = new EventLog<Integer>(log.toString(), Integer.class).get(0).data;
        assertEquals(Integer.valueOf(42), back);
    }
}
