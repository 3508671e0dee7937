package com.lorriren.asi.rawdb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;

/**
 * Reads the events table of one database file written by DatabaseRaw. Errors are printed, not
 * thrown.
 */
public class HostQueryer 
{
	private static String sql_get_agent_ids_host_ids = "select agent_id, host_id from events group by agent_id, host_id order by min(id)";
	private static String sql_get_events = "select data from events where agent_id=? and host_id=? order by id";

	private Connection connection = null;
	/**
	 * Kept open, since the ResultSet it returns is read after the call.
	 */
	private PreparedStatement getEventsStmt = null;

	public HostQueryer(String dbFile)
	{
		try
		{
			Class.forName("org.sqlite.JDBC");
			connection = DriverManager.getConnection("jdbc:sqlite:" + dbFile);
			getEventsStmt = connection.prepareStatement(sql_get_events);
		}
		catch (ClassNotFoundException | SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends each distinct (agent id, host id) pair, in the order the pairs first appear, to the
	 * two lists at the same position.
	 */
	public void get_all_agent_ids_host_ids(List<String> agentIds, List<String> hostIds)
	{
		try (Statement statement = connection.createStatement();
				ResultSet rs = statement.executeQuery(sql_get_agent_ids_host_ids))
		{
			while (rs.next())
			{
				agentIds.add(rs.getString(1));
				hostIds.add(rs.getString(2));
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Column 1 is the data blob, rows in stored order. The next call closes the previous result.
	 * Null on error.
	 */
	public ResultSet get_events_from_agent_id_and_host_id(String agentId, String hostId)
	{
		try
		{
			getEventsStmt.clearParameters();
			getEventsStmt.setString(1, agentId);
			getEventsStmt.setString(2, hostId);
			return getEventsStmt.executeQuery();
		}
		catch (SQLException e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void cleanup()
	{
		try
		{
			if (getEventsStmt != null)
			{
				getEventsStmt.close();
			}
			if (connection != null)
			{
				connection.close();
			}
		}
		catch (SQLException e)
		{
			e.printStackTrace();
		}
	}
}
