/*
 * Decides, for each new connection, which agent ID a client may use. It combines database records
 * of known agent and host IDs with in-memory tables of the IDs that are connected right now.
 * authenticate classifies the claimed pair, writes a label to the database for suspicious cases,
 * and returns either the claimed ID or a freshly generated one, which it registers as connected.
 * cleanup undoes that registration. All tables are static and shared by every caller, and
 * authenticate and cleanup both lock on the instance returned by getAuthenticator. A duplicate
 * connection is rejected until a report on the old connection marks its agent ID alive through
 * setAgentIDAlive.
 */
package com.lorriren.asi.server;

import com.lorriren.asi.database.DatabaseForIDManagement;

import java.io.IOException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Authenticator {
	// singleton
	private static Authenticator auth = null;
	
	private static DatabaseForIDManagement dbIDManagement = DatabaseForIDManagement.getDatabase();
	
	/**
	 * Agent IDs of open connections; because it is a plain set, each ID counts only once however
	 * many connections claim it.
	 */
	static Set<String> connectedAgentIDs = new HashSet<String>();
	/**
	 * Number of open connections per host ID; an entry exists only while its count is at least 1.
	 */
	static Hashtable<String, Integer> connectedHostIDs = new Hashtable<String, Integer>();
	static SecureRandom random = new SecureRandom();
	/**
	 * Agent IDs that were rejected once as duplicates and are waiting to see whether the old
	 * connection still reports.
	 */
	static Hashtable<String, Boolean> agentIDChallenged = new Hashtable<String, Boolean>();
	/**
	 * Set to true by setAgentIDAlive when the old connection reports after a challenge;
	 * challenge() removes it again.
	 */
	static Hashtable<String, Boolean> agentIDActive = new Hashtable<String, Boolean>();
	
	protected Authenticator() {
		
	}
	
	public static Authenticator getAuthenticator() {
		if (auth == null)
			auth = new Authenticator();
		return auth;
	}
	
	/**
	 * Draws 8 random bytes, draws again while knownAgentID reports them as taken, and returns them
	 * as 16 uppercase hex digits; %02X prints a negative byte as its unsigned value, so byte -1
	 * becomes FF.
	 */
	public synchronized String generateAgentID() {
		byte[] bytes = new byte[8];
		while (true) {
			random.nextBytes(bytes);
			String ret = new String(bytes);
			if (!knownAgentID(ret))
				break;
		}
		StringBuilder sb = new StringBuilder();
	    for (byte b : bytes) {
	    	sb.append(String.format("%02X", b));
	    }
		return sb.toString();
	}
	
	public boolean addConnectedAgent(String agentID) {
		return connectedAgentIDs.add(agentID);
	}
	
	public boolean removeConnectedAgent(String agentID) {
		return connectedAgentIDs.remove(agentID);
	}
	
	/**
	 * Reference-counts hosts: two connections from host H give count 2; removing one leaves 1, and
	 * removing the second drops the entry, so collideHostID(H) turns false.
	 */
	public void addConnectedHost(String hostID) {
		Integer count = connectedHostIDs.get(hostID);
		if(count == null) {
			connectedHostIDs.put(hostID, new Integer(1));
		} else {
			connectedHostIDs.put(hostID, new Integer(count.intValue()+1));
		}
	}
	
	public boolean removeConnectedHost(String hostID) {
		Integer count = connectedHostIDs.get(hostID);
		boolean ret;
		if (count == null) {
			ret = false;
		} else {
			ret = true;
			if (count.intValue() == 1)
				connectedHostIDs.remove(hostID);
			else
				connectedHostIDs.put(hostID, new Integer(count.intValue()-1));
		}
		return ret;
	}
	
	public boolean collideHostID(String hostID) {
		return connectedHostIDs.containsKey(hostID);
	}
	
	public boolean collideAgentID(String agentID) {
		return connectedAgentIDs.contains(agentID);
	}
	

	
	/**
	 * Writes a new database record only for an agent ID the database does not yet hold; a failed
	 * insert is logged and is not reported to the caller.
	 */
	public void addKnownAgentHostLabel(String agentID, String hostID, String label) {
		if (knownAgentID(agentID))
			return;
	    try {
			dbIDManagement.insertAuth(agentID, hostID, label);
		} catch (SQLException e) {
			System.out.println("failed to insert agentID:"+agentID+", hostID:"+hostID+", label:"+label+" into database!");
			e.printStackTrace();
		}
	}
	
	public void updateAgentLabel(String agentID, String label) {
		try {
			dbIDManagement.updateAgentLabel(agentID, label);
		} catch (SQLException e) {
			System.out.println("failed to update agentID:"+agentID+", label:"+label+" into database!");
			e.printStackTrace();
		}
	}	

	public void updateHostLabel(String hostID, String label) {
		try {
			dbIDManagement.updateHostLabel(hostID, label);
		} catch (SQLException e) {
			System.out.println("failed to update hostID:"+hostID+", label:"+label+" into database!");
			e.printStackTrace();
		}
	}
	
	/**
	 * Any database error counts as unknown, so a failing lookup makes the host look new instead of
	 * failing the connection.
	 */
	public boolean knownHostID(String hostID) {
		boolean ret;
	    try {
			ret = dbIDManagement.checkHostIDDup(hostID);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
	    return ret;
	}

	public boolean knownAgentID(String agentID) {
		boolean ret;
	    try {
			ret = dbIDManagement.checkAgentIDDup(agentID);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
	    return ret;
	}
	
	/**
	 * As with the lookups above, a database error yields false, which here means not paired.
	 */
	public boolean checkPair(String agentID, String hostID) {
		boolean ret;
	    try {
			ret = dbIDManagement.checkPair(agentID, hostID);
		} catch (Exception e) {
			e.printStackTrace();
			ret = false;
		}
	    return ret;
	}
	
	/**
	 * Known means recorded in the database; collide means connected right now in memory. Example:
	 * agent A on host H, both known and paired, neither connected: no branch sets a label, so A is
	 * returned unchanged and nothing is written to the database.
	 */
	public String authenticate(String agentID, String hostID) throws IOException {
		synchronized(this) {
			String label = null;
			String agentIDNew = agentID;
			
			boolean knownAgentID = auth.knownAgentID(agentID);
			boolean knownHostID = auth.knownHostID(hostID);
			boolean collideAgentID = auth.collideAgentID(agentID);
			boolean collideHostID = auth.collideHostID(hostID);
			boolean pair = auth.checkPair(agentID, hostID);
	
			System.out.println("knownAgentID:" + knownAgentID + ", knownHostID:" + knownHostID + ", collideAgentID:" + collideAgentID + ", collideHostID:" + collideHostID + ", pair:" + pair);
			// Neither ID is in use; a known agent on its own paired host keeps its ID without a
			// label, and every other case gets a label and a new ID.
			if (!collideHostID && !collideAgentID) {
				if (!knownHostID && !knownAgentID) {
					label = "Untrusted, New install, Attack";
					agentIDNew = auth.generateAgentID();
				}
				else if (!knownHostID && knownAgentID) {
					label = "Untrusted, Move, Attack";
					agentIDNew = auth.generateAgentID();
				}
				else if (knownHostID && !knownAgentID) {
					label = "Unstrusted, Reinstall, Attack";
					agentIDNew = auth.generateAgentID();
				}
				else if (!pair) {
					label = "Untrusted, Move*, Attack";
					agentIDNew = auth.generateAgentID();
				}
				clearChallenge(agentID);
			}
			else if (!knownHostID && collideAgentID) {
				label = "Untrusted, Copy, Move, Attack";
				auth.updateAgentLabel(agentID, label);
				agentIDNew = auth.generateAgentID();
				clearChallenge(agentID);
			}
			else if (!knownAgentID && collideHostID) {
				label = "Untrusted, Shared Host_ID new install, Attack";
				auth.updateHostLabel(hostID, label);
				agentIDNew = auth.generateAgentID();
				clearChallenge(agentID);
			}
			else if (collideHostID && collideAgentID){
				// Two-step duplicate check: the first attempt marks the agent challenged and
				// fails. A retry also fails unless the old connection has reported since then, and
				// in that case it is accepted as a copy under a new ID. The challenge flag is not
				// cleared in this branch.
				if (pair) {
					if (!challenged(agentID)) {
						// first duplicate: reject and wait to see whether the old connection is still alive
						challenge(agentID);
						throw new IOException("connection rejected as it has the same hostID and agentID as an existing connection (the old one should timeout if it is glitch on the client side");
					} else if (!oldConnectionActiveSinceLastChallenge(agentID)) {
						throw new IOException("connection rejected as it has the same hostID and agentID as an existing connection (the old one should timeout if it is glitch on the client side");
					}
					label = "Untrusted, Copy, Attack";
				}
				else
					label = "Untrusted, Weired*, Attack";
				auth.updateAgentLabel(agentID, label);
				auth.updateHostLabel(hostID, label);
				agentIDNew = auth.generateAgentID();
			}
			else if (collideAgentID) {
				label = "Untrusted, Overwrtten Agent_ID, Attack";
				auth.updateAgentLabel(agentID, label);
				agentIDNew = auth.generateAgentID();
				clearChallenge(agentID);
			}
			else if (collideHostID) {
				// A paired host keeps the claimed agent ID and gets no label.
				if (!pair) {
					label = "Untrusted, Overwritten Agent_ID, Attack";
					auth.updateHostLabel(hostID, label);
					agentIDNew = auth.generateAgentID();
				}
				clearChallenge(agentID);
			}
			// Registers the ID actually returned, not the one claimed; cleanup needs this ID and
			// the same host ID to undo the registration.
			auth.addConnectedAgent(agentIDNew);
			auth.addConnectedHost(hostID);
			// The label is null only when the claimed ID is accepted unchanged.
			if (label != null)
				auth.addKnownAgentHostLabel(agentIDNew, hostID, label);
			System.out.println("agentID sent: " + agentIDNew + ", label assigned: " + label);
			return agentIDNew;
		}
	}
	
	private void clearChallenge(String agentID) {
		agentIDChallenged.remove(agentID);
		agentIDActive.remove(agentID);
	}
	
	private void challenge(String agentID) {
		agentIDChallenged.put(agentID, true);
		agentIDActive.remove(agentID);
	}
	
	public void setAgentIDAlive(String agentID) {
		agentIDActive.put(agentID, true);
	}
	
	/**
	 * True only when a TRUE flag is stored; an ID with no entry counts as not challenged.
	 */
	public boolean challenged(String agentID) {
		boolean ret = false;
		Boolean challenged = agentIDChallenged.get(agentID);
		if (challenged == null || !challenged)
			ret = false;
		else if (challenged)
			ret = true;
		return ret;
	}
	
	private boolean oldConnectionActiveSinceLastChallenge(String agentID) {
		boolean ret = false;
		Boolean alive = agentIDActive.get(agentID);
		if (alive == null || !alive)
			ret = false;
		else if (alive)
			ret = true;
		return ret;
	}
	
	/**
	 * Null arguments are skipped, and removing an ID that is not registered has no effect.
	 */
	public void cleanup(String hostID, String agentID) {
		synchronized(this) {
			if (hostID != null)
				auth.removeConnectedHost(hostID);
			if (agentID != null)
				auth.removeConnectedAgent(agentID);
		}
	}
}
