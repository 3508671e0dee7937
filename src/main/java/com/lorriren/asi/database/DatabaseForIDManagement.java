/*
 * Keeps one SQLite file, IDManagement.sqlite in the working directory, that records which agent ID
 * belongs to which host ID, with a label per row. getDatabase creates the shared instance, whose
 * constructor opens the connection, creates the auth table and prepares one statement per query.
 * The insert, update and check methods reuse those prepared statements, and each is synchronized
 * on the instance because the statements and their bound parameters are shared between callers.
 */
package com.lorriren.asi.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DatabaseForIDManagement {
	private static DatabaseForIDManagement db = null;
	Connection connection = null;
	PreparedStatement insertStmt = null;
	PreparedStatement getLastSeqNumStmt = null;

	PreparedStatement insertAuthStmt = null;
	PreparedStatement selectFromAgentIDStmt = null;
	PreparedStatement selectFromHostIDStmt = null;
	PreparedStatement updateAgentLabelStmt = null;
	PreparedStatement updateHostLabelStmt = null;

	/**
	 * agent_id is the primary key, so insertAuth with an agent ID already stored throws
	 * SQLException, and a select by agent ID yields at most one row.
	 */
	private static String sql_create_auth_table = "CREATE TABLE auth (agent_id CHAR(16) PRIMARY KEY, host_id CHAR(36), label VARCHAR(255))";
	private static String sql_insert_auth = "INSERT INTO auth (agent_id, host_id, label) VALUES (?,?,?)";
	private static String sql_select_from_agent_id = "SELECT * FROM auth WHERE agent_id=?";
	private static String sql_select_from_host_id = "SELECT * FROM auth WHERE host_id=?";
	private static String sql_update_agent_label = "UPDATE auth SET label=? WHERE agent_id=?";
	private static String sql_update_host_label = "UPDATE auth SET label=? WHERE host_id=?";

	protected DatabaseForIDManagement() {
		Statement statement = null;
		try {
			// Loading the SQLite JDBC driver class registers it with DriverManager so the
			// jdbc:sqlite URL below can be opened.
			Class.forName("org.sqlite.JDBC");

			String curDir = System.getProperty("user.dir");
			String path = curDir + File.separator + "IDManagement.sqlite";

			connection = DriverManager.getConnection("jdbc:sqlite:" + path);
			System.out.println("ID management database file: " + path);
			statement = connection.createStatement();
		} catch (ClassNotFoundException | SQLException e) {
			e.printStackTrace();
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}
		try {
			statement.execute(sql_create_auth_table);
		} catch (SQLException e) {
			// The table is created on every start, so the call fails whenever the file already
			// holds it; an error whose text contains "already" is taken as that case and not
			// printed.
			if (!e.toString().contains("already")) {
				e.printStackTrace();
			}
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			insertAuthStmt = connection.prepareStatement(sql_insert_auth);
			selectFromAgentIDStmt = connection.prepareStatement(sql_select_from_agent_id);
			selectFromHostIDStmt = connection.prepareStatement(sql_select_from_host_id);
			updateAgentLabelStmt = connection.prepareStatement(sql_update_agent_label);
			updateHostLabelStmt = connection.prepareStatement(sql_update_host_label);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Synchronized so concurrent first calls cannot each open a connection; later calls return the
	 * same instance.
	 */
	public static synchronized DatabaseForIDManagement getDatabase() {
		if (db == null) {
			db = new DatabaseForIDManagement(); // create new db
		}
		return db;
	}

	// closes the current database, if any, and opens a new one
	public static DatabaseForIDManagement getForceNewDatabase(String hostID) {
		if (db != null) {
			db.close();
		}
		db = new DatabaseForIDManagement();
		return db;
	}

	private void close() {
		try {
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	public synchronized void insertAuth(String agentID, String hostID, String label) throws SQLException {
		insertAuthStmt.clearParameters();
		insertAuthStmt.setString(1, agentID);
		insertAuthStmt.setString(2, hostID);
		insertAuthStmt.setString(3, label);
		insertAuthStmt.executeUpdate();
	}

	public synchronized void updateAgentLabel(String agentID, String label) throws SQLException {
		updateAgentLabelStmt.clearParameters();
		// Bind order follows the SQL: the label is the first placeholder and the agent ID the
		// second, in the WHERE clause.
		updateAgentLabelStmt.setString(1, label);
		updateAgentLabelStmt.setString(2, agentID);
		updateAgentLabelStmt.executeUpdate();
	}

	/**
	 * Sets the label on every row with this host ID, which may cover several agents because
	 * host_id is not unique.
	 */
	public synchronized void updateHostLabel(String hostID, String label) throws SQLException {
		updateHostLabelStmt.clearParameters();
		updateHostLabelStmt.setString(1, label);
		updateHostLabelStmt.setString(2, hostID);
		updateHostLabelStmt.executeUpdate();
	}

	/**
	 * Returns true when a row for the agent ID already exists, letting a caller test before
	 * insertAuth.
	 */
	public synchronized boolean checkAgentIDDup(String agentID) throws SQLException {
		boolean ret;
		selectFromAgentIDStmt.clearParameters();
		selectFromAgentIDStmt.setString(1, agentID);
		ResultSet rs = selectFromAgentIDStmt.executeQuery();
		if (rs.next()) {
			// agent ID found
			ret = true;
		} else {
			// agent ID not found
			ret = false;
		}
		rs.close();
		return ret;
	}

	public synchronized boolean checkHostIDDup(String hostID) throws SQLException {
		boolean ret;
		selectFromHostIDStmt.clearParameters();
		selectFromHostIDStmt.setString(1, hostID);
		ResultSet rs = selectFromHostIDStmt.executeQuery();
		if (rs.next()) {
			// host ID found
			ret = true;
		} else {
			// host ID not found
			ret = false;
		}
		rs.close();
		return ret;
	}
	
	/**
	 * True only when the stored row for agentID has exactly this host ID; a stored null host_id
	 * never matches, and a null hostID throws NullPointerException once a row is found.
	 */
	public synchronized boolean checkPair(String agentID, String hostID) throws SQLException {
		boolean ret = false;
		selectFromAgentIDStmt.clearParameters();
		selectFromAgentIDStmt.setString(1, agentID);
		ResultSet rs = selectFromAgentIDStmt.executeQuery();
		while (rs.next()) {
			String dbHostID = rs.getString("host_id");
			if (hostID.equals(dbHostID)) {
				ret = true;
				break;
			}			
		}
		rs.close();
		return ret;
	}

}
