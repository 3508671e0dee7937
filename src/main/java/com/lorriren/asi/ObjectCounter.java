/*
 * Counts how many times each key is added, starting at 1 the first time a key is seen, and prints
 * every key with its count in HashMap order.
 */
package com.lorriren.asi;

import java.util.HashMap;

public class ObjectCounter<K> {
	private final HashMap<K, Integer> counter = new HashMap<K, Integer>();
	public ObjectCounter() {
		
	}
	
	public void add(K obj) {
		if(counter.containsKey(obj)) {
			counter.put(obj, counter.get(obj) + 1);
		} else {
			counter.put(obj, 1);
		}
	}
	
	public void printCounter() {
		for(K key: counter.keySet()) {
			System.out.println(key + " : " + counter.get(key));
		}
	}
}
