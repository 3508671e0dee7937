/*
 * Opens a SQLite file named after a host ID in the working directory and makes sure four event
 * tables exist in it. One table holds process events in typed columns; the other three hold a
 * sequence number, a time delta and a blob. The private constructor does all the work: it
 * connects, passes each CREATE TABLE to create_table with one shared Statement, closes that
 * Statement, then prepares an insert statement and a plain Statement for later queries.
 */
package com.lorriren.asi.database;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;

public class DatabaseForQuery {
	private static String sql_create_process_table = "create table process_events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, time_delta INTEGER, pid INTEGER, uid INTEGER, euid INTEGER, gid INTEGER, egid INTEGER, event_type INTEGER, eventData BLOB)";

	private static String sql_create_host_table = "create table host_events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, time_delta INTEGER, data blob)";
	private static String sql_create_user_table = "create table user_events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, time_delta INTEGER, data blob)";
	private static String sql_create_fs_table = "create table fs_events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, time_delta INTEGER, data blob)";

	private static String sql_insert_process_event = "insert into events (seq, time_delta, data) values (?,?,?)";
	private static String sql_insert_host_event = "insert into events (seq, time_delta, data) values (?,?,?)";
	private static String sql_insert_user_event = "insert into events (seq, time_delta, data) values (?,?,?)";
	private static String sql_insert_fs_event = "insert into events (seq, time_delta, data) values (?,?,?)";

	private static HashMap<String, DatabaseRaw> dbMap = new HashMap<String, DatabaseRaw>();
	Connection connection = null;
	PreparedStatement insertStmt = null;
	Statement getLastSeqNumStmt = null;

	private DatabaseForQuery(String hostID) {
		Statement statement = null;
		try {
			String curDir = System.getProperty("user.dir");
			Class.forName("org.sqlite.JDBC");
			// Each host ID gets its own file: host ID h gives <working directory>/h.sqlite.
			String dbFilePath = curDir + File.separator + hostID + ".sqlite";
			System.out.println("database file path: " + dbFilePath);
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbFilePath);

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

		create_table(sql_create_process_table, statement);
		create_table(sql_create_host_table, statement);
		create_table(sql_create_user_table, statement);
		create_table(sql_create_fs_table, statement);
		try {
			statement.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			insertStmt = connection.prepareStatement(sql_insert_process_event);

			getLastSeqNumStmt = connection.createStatement();
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs one DDL statement on the caller's Statement. An error whose text contains "already", as
	 * when the file exists from an earlier run, is silent; any other error is printed, not thrown,
	 * so the next table is still attempted.
	 */
	private void create_table(String sql, Statement statement) {
		try {
			statement.execute(sql);
		} catch (SQLException e) {
			if (!e.toString().contains("already")) {
				e.printStackTrace();
			}
		}
	}

}
