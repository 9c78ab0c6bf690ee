package uk.co.norremex.db;

import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Row;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalTime;

/**
 * Class that models the Cassandra schema shared by the GridKey MCU unit types: the yearly
 * visualisation tables, one row per unit, parameter, month and day, holding a map of time of day
 * to value.
 */
public class CassandraSchemaGridKeyMCU
{
	/**
	 * The connector is shared, not owned. Nothing here closes it.
	 */
	protected final CassandraConnector cass;
	protected final String schemaName;

	/**
	 * @param cass       The currently active MCU cassandra connector object.
	 * @param schemaName The name of the unit specific schema, e.g. "gridkey-mcu520".
	 */
	public CassandraSchemaGridKeyMCU(CassandraConnector cass, String schemaName)
	{
		this.cass = cass;
		this.schemaName = schemaName;
	}

	/**
	 * Cassandra table names allow only letters, digits and underscores, so "visualisation" and
	 * 2016 give "visualisation_2016".
	 */
	public String formatYearlyTableNames(String baseName, Integer year)
	{
		// There is no check on the name: a null year gives "visualisation_null".
		return baseName + "_" + year;
	}

	/**
	 * Creates the visualisation table of the given year in the keyspace.
	 * 
	 * @return true when the table has been created; false on failure or when it already exists.
	 */
	public boolean createVisualisationTable(String keyspace, Integer rptYear)
	{
		// "unit-sn" is the partition key; month and day are clustering columns, so one unit's
		// parameters and days share a partition. The names contain hyphens, so every statement
		// must double-quote them.
		return cass.createTable(formatYearlyTableNames("visualisation", rptYear),
				keyspace,
				Arrays.asList("unit-sn", "parameter-name", "rpt-month", "rpt-day", "values"),
				Arrays.asList("text", "text", "int", "int", "map<text,text>"),
				Arrays.asList("unit-sn"),
				Arrays.asList("parameter-name", "rpt-month", "rpt-day"));
	}

	/**
	 * Adds the name/value entries (time of day, e.g. "10:15:00", to value) to the row of the unit,
	 * parameter, month and day in the visualisation table of the year.
	 * 
	 * @return true when stored; false, with the stack trace printed, on failure.
	 */
	public boolean updateVisualisationData(String keyspace,
										   String unitSN,
										   String parameterName,
										   Integer rptYear,
										   Integer rptMonth,
										   Integer rptDay,
										   Map<String, String> parameterValues)
	{
		boolean result = false;
		try
		{
			// The keyspace and year are part of the statement text, so each keyspace and year pair
			// is prepared and cached on its own.
			PreparedStatement statement = cass.getPreparedStatement("UPDATE \""
					+ keyspace + "\".\"" + formatYearlyTableNames("visualisation", rptYear)
					+ "\" SET \"values\" = \"values\" + ? WHERE \"unit-sn\" = ? AND \"parameter-name\" = ?"
					+ " AND \"rpt-month\" = ? AND \"rpt-day\" = ?;");
			// "values" + ? adds entries to the map. An existing time of day is overwritten and the
			// other times are kept, so a second update adding "00:20:00" leaves two entries.
			cass.getSession().execute(statement.bind(parameterValues, unitSN, parameterName, rptMonth, rptDay));
			result = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Runs a query on a visualisation table of the year and returns parameter, then timestamp
	 * (UTC), then field name to value; the field name is the parameter's own name.
	 * 
	 * @return The rows found; an empty map where the query fails or finds nothing.
	 */
	public Map<String, Map<DateTime, Map<String, String>>> getVisualisationData(String queryString, Integer rptYear)
	{
		Map<String, Map<DateTime, Map<String, String>>> result = new HashMap<String, Map<DateTime, Map<String, String>>>();
		// executeCQL gives null when the query fails, and that returns an empty map.
		ResultSet rows = cass.executeCQL(queryString);
		if (rows == null)
		{
			return result;
		}
		try
		{
			for (Row row : rows)
			{
				String parameterName = row.getString("parameter-name");
				// Rows for the same parameter on different days collect under one key.
				Map<DateTime, Map<String, String>> timestamps = result.computeIfAbsent(parameterName, k -> new HashMap<DateTime, Map<String, String>>());
				for (Map.Entry<String, String> entry : row.getMap("values", String.class, String.class).entrySet())
				{
					// Each key must parse as a time of day, such as "10:15:00". A key that does
					// not parse ends the loop through the catch, and only the rows read before it
					// are returned.
					LocalTime timeOfDay = LocalTime.parse(entry.getKey());
					// The year comes from the argument, not the row, so it must match the table
					// queried. Fractions of a second are dropped. For example, 2017, 6, 30 and
					// "00:20:00" give 2017-06-30T00:20:00Z.
					DateTime timestamp = new DateTime(rptYear, row.getInt("rpt-month"), row.getInt("rpt-day"),
							timeOfDay.getHourOfDay(), timeOfDay.getMinuteOfHour(), timeOfDay.getSecondOfMinute(), DateTimeZone.UTC);
					Map<String, String> fields = new HashMap<String, String>();
					fields.put(parameterName, entry.getValue());
					timestamps.put(timestamp, fields);
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Merges b into a, deeply where a parameter or a timestamp is in both.
	 * 
	 * @return a, holding the entries of both.
	 */
	public Map<String, Map<DateTime, Map<String, String>>> combineVisualisationMaps(Map<String, Map<DateTime, Map<String, String>>> a,
																				  Map<String, Map<DateTime, Map<String, String>>> b)
	{
		for (Map.Entry<String, Map<DateTime, Map<String, String>>> parameter : b.entrySet())
		{
			Map<DateTime, Map<String, String>> timestamps = a.computeIfAbsent(parameter.getKey(), k -> new HashMap<DateTime, Map<String, String>>());
			for (Map.Entry<DateTime, Map<String, String>> timestamp : parameter.getValue().entrySet())
			{
				// a is changed in place and b is left as it was. Where both hold the same field at
				// the same timestamp, b's value wins.
				timestamps.computeIfAbsent(timestamp.getKey(), k -> new HashMap<String, String>()).putAll(timestamp.getValue());
			}
		}
		return a;
	}
}
