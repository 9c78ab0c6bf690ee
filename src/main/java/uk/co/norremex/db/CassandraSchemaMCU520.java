package uk.co.norremex.db;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * Class that models the Cassandra schema used by the MCU Unit Type
 * 
 * This class extends the general GridKey only schema.
 * 
 * @see CassandraSchemaGridKeyMCU
 *
 */
public class CassandraSchemaMCU520 extends CassandraSchemaGridKeyMCU
{
	// List of visualisation DTF waveform identifiers
	private final String dtfWaveformNames[] = new String[6];
	
	/**
	 * Constructor.
	 * 
	 * Set up the DTF waveform identifiers used to select the visualisation data.
	 * 
	 * Calls the constructor for the parent class.
	 * 
	 * @param cass CassandraConnector The currently active MCU cassandra connector object.
	 */
	public CassandraSchemaMCU520(CassandraConnector cass) 
	{
		// Call the parent constructor to set the name of this MCU specific schema
		super(cass, "gridkey-mcu520");
		
		// Populate the array of visualisation DTF waveform identifiers
		dtfWaveformNames[0] = "v1-dtf-waveform";
		// The array order ties each name to the same index in csvWaveforms, so V1 must come first
		// and I3 last.
		dtfWaveformNames[1] = "v2-dtf-waveform";
		dtfWaveformNames[2] = "v3-dtf-waveform";
		dtfWaveformNames[3] = "i1-dtf-waveform";
		dtfWaveformNames[4] = "i2-dtf-waveform";
		dtfWaveformNames[5] = "i3-dtf-waveform";
	}
	
	/**
	 * Method to store the visualisation table V1, V2, V3, I1, I2, I3 waveform DTF data
	 * 
	 * This method expects the passed in String csvWaveforms array to have 6 entries, one
	 * per waveform, each held as a comma separated String.
	 * 
	 * @param keyspace 				The keyspace in which the table resides.
	 * @param unitSN				The S/N of the MCU that generated the measurements.
	 * @param rptYear        		Year. i.e. 2014, 2015, 2016 etc.
	 * @param rptMonth       		Month. 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
	 * @param rptDay         		Day of month. 1, 2, .... , 31
	 * @param dtfWaveformDateTimestamp A String of the time the waveforms were taken.
	 * @param csvWaveforms		A String array of:
	 *             			    V1 waveform as a comma separated String
	 *             			    V2 waveform as a comma separated String
	 *             			    V3 waveform as a comma separated String
	 *                              I1 waveform as a comma separated String
	 *                              I2 waveform as a comma separated String
	 *                              I3 waveform as a comma separated String
	 * 
	 * @return Boolean
	 *         <br><b>true</b>  - All of the waveform data has been stored OK.
	 *         <br><b>false</b> - An error has occurred.
	 */
	public boolean updateDTFWaveforms(String keyspace,
									  String unitSN,
			                          Integer rptYear,
									  Integer rptMonth,
			                          Integer rptDay,
			                          String dtfWaveformDateTimestamp,
			                          String[] csvWaveforms)
	{
		// Returned boolean value
		boolean result = false;

		// Check to make sure an array of the correct length is being passed in
		if(dtfWaveformNames.length == csvWaveforms.length)
		{
			// Store each of the six waveforms
			for(int item = 0; item < dtfWaveformNames.length; item++)
			{									
				// Create a String Map to contain the table entry specific name/value parameters
				Map<String,String> parameterValues = new HashMap<String,String>();
				
				// Add the name/value parameter to the parameterValues Map
				parameterValues.put(dtfWaveformDateTimestamp, csvWaveforms[item]);
				
				// Update the row in the visualisation table, for the specific unitSN and waveform name
				// identifier.
				result = updateVisualisationData(keyspace,
						                         unitSN,
				                                 dtfWaveformNames[item],
						                         rptYear,
						                         rptMonth,
				                                 rptDay,
						                         parameterValues);
				
				// If the visualisation data has not been stored OK
				if(!result)
				{
					// Stops at the first failed store, so waveforms before this one stay written
					// and later ones are never attempted.
					System.out.println("ERROR: updateDTFWaveforms unable to store" + dtfWaveformNames[item]);
					return result;
				}
			}
		}
		
		// False when the array length is not six, since the loop never runs and result keeps its
		// initial value.
		return result;
	}
	
	/**
	 * Method to get all of the V1, V2, V3, I1, I2, I3 waveform DTF data for a unit on a specific
	 * date.
	 * 
	 * The data is returned in the Nested Map
	 * 
	 * |-Map<-------------------------------String-------------parameter--------------------------> T0
	 * |         |---Map<--------------DateTime-----------Timestamp---------------------------> T1
	 * |         |        |----Map<------String----- Field Name(s) -> Field Data Value(s) -> T2
	 * |         |                  |----String     204.45                ---
	 * |         |                             ---     | | |                      ---
	 * |         |                                 ---   | |                        ---
	 * |         |                                      
	 * |         |        |----Map<------String----- Field Name(s) -> Field Data Value(s) -> T2
	 * |         |                  |----String     204.45                ---
	 * |         |                             ---     | | |                      ---
	 * |         |                                 ---   | |                        ---
	 * |         
	 * |         |
	 * |---Map<--------------DateTime-----------Timestamp---------------------------> T1
	 *                  |----Map<------String----- Field Name(s) -> Field Data Value(s) -> T2
	 *                            |----String     204.45                ---
	 *                                       ---     | | |                      ---
	 *                                           ---   | |                        ---
	 *
	 * 
	 * @param keyspace				The keyspace in which the table resides.
	 * @param unitSN				The S/N of the unit that generated the measurements.
	 * @param rptYear				Year. i.e. 2014, 2015, 2016 etc.
	 * @param rptMonth				Month. 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12
	 * @param rptDay         		Day of month. 1, 2, .... , 31
	 * 
	 * @return A Map of the unit daily DTF waveform data.
	 */
	public Map<String, Map<DateTime, Map<String, String>>> getDTFDataForDay(String keyspace,
			                                                                String unitSN,
			                                                                Integer rptYear,
	                                                                        Integer rptMonth,
			                                                                Integer rptDay)
	{
		// The table is chosen per year, so the year is part of the table name rather than a filter
		// in the query.
		String tableName = formatYearlyTableNames("visualisation",rptYear);
		
		// Returned Map
		Map<String, Map<DateTime, Map<String, String>>> result = new HashMap<String, Map<DateTime, Map<String, String>>>();
		
		// Query string
		String queryString = "";
		
		// Retrieve the data for all DTF waveforms
		for(String dtfWaveformName:dtfWaveformNames)
		{	
			// Create the query
			queryString = "SELECT * FROM \"" 
		                             + escapeCql(keyspace, '"') 
		                             + "\".\"" 
					                 + tableName 
		                             + "\" WHERE  \"" 
		                             +  "unit-sn" 
		                             + "\" = '" 
	                                 + escapeCql(unitSN, '\'') 
		                             + "' AND \"" 
		                             + "parameter-name" 
		                             + "\" = '" 
		                             + dtfWaveformName 
		                             + "' AND \"" 
		                             +"rpt-month" 
		                             + "\" = " 
		                             + rptMonth 
		                             + " AND \"" 
		                             + "rpt-day" 
		                             + "\" = " 
		                             + rptDay 
		                             + " ALLOW FILTERING;";
					
		    // Get the data for this unit and DTF waveform name and add it to the result map
		    result = combineVisualisationMaps(result, getVisualisationData(queryString, rptYear));
		}
		
		// Holds the combined rows of all six waveform names; a waveform with no rows adds nothing.
		return result;
	}	
	
	// Doubles any quote character so the value cannot break out of its quoted CQL context
	private static String escapeCql(String value, char quote)
	{
		// A null value passes through unchanged and is concatenated into the query as the text
		// null.
		if(value == null)
		{
			return null;
		}
		String quoteString = String.valueOf(quote);
		// Doubling the quote is the CQL way to embed it, so a value like O'Neil becomes O''Neil
		// inside single quotes.
		return value.replace(quoteString, quoteString + quoteString);
	}
}
