package com.lorriren.asi.rawdb;

import com.lorriren.asi.def.event.HighLevelEvent;
import com.lorriren.asi.def.event.entity.process.ProcessCreate;
import com.lorriren.asi.def.event.entity.thread.ThreadCreate;
import com.lorriren.asi.rawdb.protobuf.Message;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;

/**
 * Orders one agent's events by timestamp (arrival order for ties) before they reach the callback,
 * and holds an event whose process is not known yet until a create of that pid has been applied.
 * Every event is applied once. Both the ordering window and the held events are bounded, so events
 * keep flowing when finish is never called; finish applies all that is left. The ordering window
 * is measured in event time, so a live stream is applied about WindowMs behind its newest event.
 */
public class EventOrganizer 
{
	/**
	 * An event is applied once an event at least this many ms later has been taken.
	 */
	public static final long WindowMs = 1000;
	/**
	 * Events kept for reordering; past this the earliest one is applied even inside the window.
	 */
	public static final int MaxOrdered = 1000;
	/**
	 * Events held for unknown pids; past this the events of the pid held longest are applied anyway.
	 */
	public static final int MaxHeld = 10000;

	private static class Item
	{
		final Message.PBEvent event;
		final long arrival;
		/**
		 * Creates the event carries (a start event whose parent is unknown), kept while it is held.
		 */
		List<HighLevelEvent> creates;

		Item(Message.PBEvent event, long arrival)
		{
			this.event = event;
			this.arrival = arrival;
		}
	}

	private static final Comparator<Item> ByTime =
		Comparator.<Item>comparingLong(i -> i.event.getTimestamp()).thenComparingLong(i -> i.arrival);

	private final OrderedEventCallback callback;
	private final PriorityQueue<Item> ordered = new PriorityQueue<Item>(ByTime);
	/**
	 * Held events per awaited pid, in the order the pids were first held.
	 */
	private final LinkedHashMap<Long, List<Item>> held = new LinkedHashMap<Long, List<Item>>();
	private int nHeld = 0;
	private long nArrived = 0;
	private long latest = Long.MIN_VALUE;

	public EventOrganizer(OrderedEventCallback callback)
	{
		this.callback = callback;
	}

	public void take(Message.PBEvent event)
	{
		Item item = new Item(event, nArrived++);
		// A host info update opens a periodic report, so no event is moved across it.
		if (event.hasHostInfoUpdateEvent())
		{
			drainOrdered();
			apply(item);
			return;
		}
		ordered.add(item);
		latest = Math.max(latest, event.getTimestamp());
		while (!ordered.isEmpty() && (ordered.size() > MaxOrdered || latest - ordered.peek().event.getTimestamp() >= WindowMs))
		{
			apply(ordered.poll());
		}
	}

	/**
	 * Applies the ordered events, then every held event in timestamp order.
	 */
	public void finish()
	{
		drainOrdered();
		List<Item> rest = new ArrayList<Item>(nHeld);
		for (List<Item> items : held.values())
		{
			rest.addAll(items);
		}
		held.clear();
		nHeld = 0;
		rest.sort(ByTime);
		for (Item item : rest)
		{
			callback.handle(item.event);
		}
	}

	private void drainOrdered()
	{
		while (!ordered.isEmpty())
		{
			apply(ordered.poll());
		}
	}

	private void apply(Item item)
	{
		// a fresh result each time, since its list accumulates
		TryHandleResult result = new TryHandleResult();
		switch (callback.try_handle(item.event, result))
		{
			case -1:
				return;
			case 1:
				item.creates = result.highLevelEventList;
				hold(result.pid, item);
				return;
			default:
				callback.handle(item.event);
				release(result.highLevelEventList);
		}
	}

	private void hold(Long pid, Item item)
	{
		held.computeIfAbsent(pid, k -> new LinkedList<Item>()).add(item);
		if (++nHeld > MaxHeld)
		{
			Iterator<Map.Entry<Long, List<Item>>> it = held.entrySet().iterator();
			List<Item> oldest = it.next().getValue();
			it.remove();
			nHeld -= oldest.size();
			for (Item old : oldest)
			{
				callback.handle(old.event);
				release(old.creates);
			}
		}
	}

	/**
	 * Tries again the events held for each pid that one of the applied creates made.
	 */
	private void release(List<HighLevelEvent> creates)
	{
		for (HighLevelEvent create : creates)
		{
			if (held.isEmpty())
			{
				return;
			}
			List<Long> pids = new ArrayList<Long>();
			for (Long pid : held.keySet())
			{
				if ((create instanceof ProcessCreate && ((ProcessCreate) create).isChildPid(pid))
						|| (create instanceof ThreadCreate && ((ThreadCreate) create).isChildPid(pid)))
				{
					pids.add(pid);
				}
			}
			for (Long pid : pids)
			{
				List<Item> items = held.remove(pid);
				if (items == null)
				{
					continue;
				}
				nHeld -= items.size();
				for (Item item : items)
				{
					apply(item);
				}
			}
		}
	}
}
