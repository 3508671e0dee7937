package com.lorriren.asi.database;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;

public class DatabaseRaw {
	/**
	 * Must be set before the first getDatabase; while it is null, opening any file throws
	 * IOException.
	 */
	public static String dataDirectory;
	private static HashMap<String, DatabaseRaw> databaseMap = new HashMap<String, DatabaseRaw>();

	Connection connection = null;
	PreparedStatement insertStmt = null;

	PreparedStatement getLastSeqNumStmt = null;
	private static String sql_create_events_table = "create table events (id INTEGER PRIMARY KEY AUTOINCREMENT, seq INTEGER, time_delta INTEGER, adjusted_client_event_timestamp INTEGER, agent_id CHAR(16), host_id CHAR(36), data blob)";
	private static String sql_create_index = "create index timestamp_index on events (adjusted_client_event_timestamp)";
	private static String sql_create_hostID_index = "create index hostID_index on events (host_id)";

	// note that local_timestamp is not stored
	private static String sql_insert_event = "insert into events (seq, time_delta, adjusted_client_event_timestamp, agent_id, host_id, data) values (?,?,?,?,?,?)";
	private static String sql_get_last_seq_num = "select seq from events where agent_id=? ORDER BY id DESC LIMIT 1";

	private static String sql_conf1 = "PRAGMA synchronous = OFF;";
	private static String sql_conf2 = "PRAGMA cache_size = 16384;";
	private static String sql_conf3 = "PRAGMA journal_mode = WAL;";

	private String currentDBFilePath = null;

	/**
	 * Last sequence number seen per agent for this file only, so each new hourly file starts empty
	 * and its first check reads the database.
	 */
	private HashMap<String, Long> agentIDToLastSeqNum = new HashMap<String, Long>();
	/**
	 * Latest event hour that opened a new file; starting at epoch zero, any positive timestamp
	 * counts as later.
	 */
	private static DateTime mostRecentTime = new DateTime(0, DateTimeZone.forTimeZone(TimeZone.getTimeZone("US/Eastern")));

	/**
	 * The database path is the event time in US/Eastern formatted as
	 * yyyy/MM/dd/HH, so each database covers one hour.
	 * 
	 * @param adjusted_event_timestamp
	 * @return the relative database path
	 */
	private static String getDBFilePath(long adjusted_event_timestamp) {
		// The slashes yield nested year, month and day directories with the hour as file name, so
		// a timestamp and one 59 minutes later in the same hour share a file.
		DateTime jodaTime = new DateTime(adjusted_event_timestamp, DateTimeZone.forTimeZone(TimeZone.getTimeZone("US/Eastern")));
		return DateTimeFormat.forPattern("yyyy/MM/dd/HH").print(jodaTime);
	}

	// Creates the parent directory of the database file if it does not exist yet
	private String getAndCreateDirIfNecssary(String dbFilePath) throws IOException {
		if (dataDirectory == null) {
			throw new IOException("no data directory specified! check config file");
		}
		String dataRoot = dataDirectory + File.separator + "data";
		// Built from the field currentDBFilePath, not the parameter, so the constructor must set
		// that field first; root R and path P.x give R/data/P.x.sqlite.
		String absoluteDBFilePath = dataRoot + File.separator + currentDBFilePath + ".sqlite";
		File file = new File(absoluteDBFilePath);
		File canonicalRoot = new File(dataRoot).getCanonicalFile();
		File canonicalFile = file.getCanonicalFile();
		// Canonical paths resolve ".." segments, so a path that leaves R/data, or resolves to
		// R/data itself, is refused with IOException.
		if (!canonicalFile.toPath().startsWith(canonicalRoot.toPath()) || canonicalFile.equals(canonicalRoot)) {
			throw new IOException("database path " + absoluteDBFilePath + " is outside of data directory " + canonicalRoot.toString());
		}
		File dir = new File(absoluteDBFilePath).getParentFile();
		if (!file.getParentFile().exists()) {
			boolean ret = dir.mkdirs();
			System.err.println("creating dir: " + dir.toString());
			if (!ret) {
				throw new IOException("failed to create directory " + dir.toString());
			}
		}
		return file.toString();
	}

	private void init(String dbFilePath) throws IOException {
		Statement statement = null;
		try {
			Class.forName("org.sqlite.JDBC");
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
			// Rethrowing makes the constructor fail, so getDatabase never caches an instance
			// without a connection.
			throw new IOException(e);
		}
		try {
			statement.execute(sql_conf1);
			statement.execute(sql_conf2);
			statement.execute(sql_conf3);
			statement.execute(sql_create_events_table);
			statement.execute(sql_create_index);
		} catch (SQLException e) {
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
			insertStmt = connection.prepareStatement(sql_insert_event);
			insertStmt.clearParameters();
			getLastSeqNumStmt = connection.prepareStatement(sql_get_last_seq_num);
			getLastSeqNumStmt.clearParameters();
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	private void cleanup() {
		try {
			if (insertStmt != null) {
				insertStmt.close();
			}
			if (getLastSeqNumStmt != null) {
				getLastSeqNumStmt.close();
			}
			if (connection != null) {
				connection.close();
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Closes and removes each cached database; an instance still held elsewhere then fails in
	 * write with "connection is closed".
	 */
	public static void cleanupAllConnections() {
		synchronized (databaseMap) {
			Iterator<Map.Entry<String, DatabaseRaw>> it = databaseMap.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DatabaseRaw> pairs = it.next();
				DatabaseRaw db = pairs.getValue();
				if (db != null) {
					db.cleanup();
				}
				it.remove();
			}
		}
	}

	protected DatabaseRaw(String dbFilePath) throws IOException {
		currentDBFilePath = dbFilePath;
		init(getAndCreateDirIfNecssary(dbFilePath));
	}

	public static DatabaseRaw getDatabase(long adjusted_event_timestamp, String osVersion, String fileExtension) throws IOException {
		String dbFilePath = getDBFilePath(adjusted_event_timestamp);
		if (fileExtension.length() > 0) {
			dbFilePath = dbFilePath.concat("." + fileExtension);
		}
		DatabaseRaw db = databaseMap.get(dbFilePath);
		if (db == null) {
			System.err.println("new db connection created for " + dbFilePath + ", adjusted timestamp: " + adjusted_event_timestamp);

			DateTime adjustedEventTime = new DateTime(adjusted_event_timestamp, DateTimeZone.forTimeZone(TimeZone.getTimeZone("US/Eastern")));
			// Only a later hour triggers the sweep: after hour 10 then 11, hour 10 is closed, but
			// a late event for hour 9 opens its file without closing hour 11.
			if (adjustedEventTime.isAfter(mostRecentTime)) {
				System.err.println("most recent time changed to: " + adjustedEventTime.toString() + ", adjusted timestamp: " + adjusted_event_timestamp + ", clearing old db connections");
				mostRecentTime = adjustedEventTime;
				cleanupAllConnections();
			}

			db = new DatabaseRaw(dbFilePath);
			databaseMap.put(dbFilePath, db);
		}
		return db;
	}

	public void write(long seq, long time_delta, long adjusted_event_timestamp, String agentID, String hostID, byte[] data, long local_timestamp) throws IOException, SQLException {
		try {
			// A closed connection, or any failure while inserting, is thrown to the caller as an
			// SQLException.
			if (connection.isClosed()) {
				throw new SQLException("connection is closed");
			}
			insertStmt.clearParameters();
			insertStmt.setLong(1, seq);
			insertStmt.setLong(2, time_delta);
			insertStmt.setLong(3, adjusted_event_timestamp);
			insertStmt.setString(4, agentID);
			insertStmt.setString(5, hostID);
			insertStmt.setBytes(6, data);
			insertStmt.executeUpdate();
		} catch (Exception e) {
			System.out.println("trying to write to " + currentDBFilePath);
			throw e instanceof SQLException ? (SQLException) e : new SQLException(e);
		}
	}

	/**
	 * Takes the seq of the newest row (highest id) for the agent in this file; the lock on
	 * databaseMap serializes use of the shared prepared statement.
	 */
	public long getLastSeqNum(String agentID) throws SQLException {
		long seqNum;
		synchronized (databaseMap) {
			long seq = 0;
			getLastSeqNumStmt.clearParameters();
			getLastSeqNumStmt.setString(1, agentID);
			try (ResultSet rs = getLastSeqNumStmt.executeQuery()) {
				if (rs.next()) {
					seq = rs.getLong("seq");
				} else {
					throw new SQLException("no seq found for agentID " + agentID + " in database");
				}
			}
			seqNum = seq;
		}
		return seqNum;
	}

	/**
	 * Duplicate only when curSeq equals the last seq: last 5 with cur 5 gives true; cur 6 or 3
	 * gives false and is cached. An agent with no rows here is seeded with curSeq and not flagged.
	 */
	public boolean checkDuplicate(String agentID, long curSeq) {
		Long lastSeq = agentIDToLastSeqNum.get(agentID);
		if (lastSeq == null) {
			// retrieve last seq num from database
			try {
				lastSeq = getLastSeqNum(agentID);
			} catch (SQLException e) {
				System.err.println("using cur seq: " + curSeq + " as last seq");
				agentIDToLastSeqNum.put(agentID, curSeq);
				return false;
			}
		}
		System.out.println("last seq: " + lastSeq + ", cur seq:" + curSeq);
		if (lastSeq == curSeq) {
			// seq num does not increase. duplicate found!
			return true;
		}
		agentIDToLastSeqNum.put(agentID, curSeq);
		return false;
	}
}
