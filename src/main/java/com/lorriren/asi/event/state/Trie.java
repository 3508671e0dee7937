package com.lorriren.asi.event.state;

import java.util.HashMap;

/**
 * Channel states keyed by tuple, one tuple element per level. Both ends of one connection give
 * the same tuple, so the accepting side is stored and each connecting side looks it up. A "*"
 * element, stored or looked up, stands for an unknown value and matches any element at its
 * level; an exact element is preferred to a stored "*". Elements may be null.
 */
public class Trie {

	public static final String WILDCARD = "*";

	private static class Node {
		final HashMap<String, Node> children = new HashMap<>();
		ChannelState chState;
	}

	private Node root = new Node();

	/**
	 * A tuple added again replaces the state stored for it.
	 */
	public void addTuple(String[] tuple, ChannelState chState) {
		Node node = root;
		for (String elem : tuple) {
			node = node.children.computeIfAbsent(elem, k -> new Node());
		}
		node.chState = chState;
	}

	/**
	 * Returns the state stored for a matching tuple, or null. The entry stays in the trie, so one
	 * accepting side can pair with several connecting sides.
	 */
	public ChannelState match(String[] tuple) {
		return match(root, tuple, 0);
	}

	private ChannelState match(Node node, String[] tuple, int level) {
		if (node == null) {
			return null;
		}
		if (level == tuple.length) {
			return node.chState;
		}
		String elem = tuple[level];
		if (WILDCARD.equals(elem)) {
			for (Node child : node.children.values()) {
				ChannelState found = match(child, tuple, level + 1);
				if (found != null) {
					return found;
				}
			}
			return null;
		}
		ChannelState found = match(node.children.get(elem), tuple, level + 1);
		if (found == null) {
			found = match(node.children.get(WILDCARD), tuple, level + 1);
		}
		return found;
	}

	/**
	 * Empties the trie.
	 */
	public void release() {
		root = new Node();
	}
}
