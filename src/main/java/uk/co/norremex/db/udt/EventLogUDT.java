package uk.co.norremex.db.udt;

import java.io.Serializable;


/**
 * Immutable event log entry; every field is set once in the constructor.
 */
public class EventLogUDT implements Serializable {

	/** Serialisation id.
	 */
	private static final long serialVersionUID = 1L;

	public enum EventLogType {ANALYTIC, ALERT, DASHBOARD}

	/**
	 * Comments longer than this are cut to exactly this many characters.
	 */
	private final int C_MAX_EVENT_LOG_SIZE = 256;
	
	protected final EventLogType eventLogType;
	protected final String eventLogSubType;
	protected final String eventLogParameterList;
	protected final String eventLogEntryState;
	protected final String eventLogComments;
	protected final Double eventLogValue;

	/** Constructor for an event log entry.
	 *  For an analytic event the sub type is the fully qualified analytic.
	 * 
	 * @param eventLogType EventLogType.ANALYTIC
	 * @param eventLogSubType String representing fully qualified analytic;
	 * 		E.g. std.rms-basic. 
	 * @param eventLogParameterList String representing ordered list of all input parameters to the
	 * 		analytic expanded beyond where they may refer to other analytics. 
	 * 		E.g. for v1-rms/std.rms-basic -> v1-samples/std.samples-basic.
	 * @param eventLogEntryState STARTED or COMPLETED.
	 * @param eventLogValue Optional double scalar, set to 0.0 if not used. E.g. execution time.
	 * @param eventLogComments Free format comments, truncated to 256 characters.
	 * 
	 */
	public EventLogUDT(EventLogType eventLogType, 
			           String eventLogSubType,
			           String eventLogParameterList,  
			           String eventLogEntryState,
			           Double eventLogValue,
			           String eventLogComments)
	{
		// Only the comments are checked or altered; the other values are stored as given, null
		// included.
		this.eventLogType = eventLogType;
		this.eventLogSubType = eventLogSubType;
		this.eventLogParameterList =  eventLogParameterList;
		this.eventLogEntryState = eventLogEntryState;
		this.eventLogValue = eventLogValue;
		
		// Limit the stored comments to a maximum of 256 characters
		if(eventLogComments.length() > C_MAX_EVENT_LOG_SIZE)
		{
			// Keeps characters 0 to 255, so a 300 character comment loses its last 44.
			this.eventLogComments = eventLogComments.substring(0, C_MAX_EVENT_LOG_SIZE);
		}
		else
		{
			// A null comment never gets here, because the length check above already throws.
			this.eventLogComments = eventLogComments;
		}
	}
	
	/**
	 * Get the event type as a String
	 * 
	 * @return A String representation of the event type e.g. ALERT, ANALYTIC etc.
	 */
	public String getEventLogTypeName()
	{
		// Throws if the entry was built with a null type.
		return(this.eventLogType.name());
	}
	
	/**
	 * Get the event type.
	 * 
	 * @return The enum event type.
	 * <br><b>Possible values:</b>
	 * <br><b>EventLogType.ANALYTIC</b>
	 * <br><b>EventLogType.ALERT</b>
	 * <br><b>EventLogType.DASHBOARD</b>
	 */
	public EventLogType getEventLogType()
	{
		return(this.eventLogType);
	}
	
	/**
	 * Get the event sub type, e.g. the name of the analytic that has completed or the name of an User
	 * Alert.
	 * 
	 * @return The event sub type as a String object.
	 * <br>E.g. "std.rms-basic"
	 */
	public String getEventLogSubType()
	{
		return(this.eventLogSubType);
	}
	
	/**
	 * Get the event parameter list, typically used to indicate exactly which timeseries parameter this
	 * event applies to for this period of coverage.
	 * 
	 * @return The event sub type parameter list as a String object.
	 * <br>Eg. "std.rms-basic/rms/std.samples-basic/rms/v1"
	 */
	public String getEventLogParameterList()
	{
		return(this.eventLogParameterList);
	}	
	
	/**
	 * Only used for analytics entry states. Indicates if an analytic is started or has completed.
	 * 
	 * @return The state of a analytic 
	 * <br><b>Possible values:</b>
	 * <br>"STARTED"
	 * <br>"COMPLETED"
	 */
	public String getEventLogEntryState()
	{
		return(this.eventLogEntryState);
	}

	/**
	 * Only used for alerts, but intended to hold free format text comments that may assist in explaining
	 * why an alert has been issued.
	 *  
	 * @return String. 
	 */
	public String getEventLogComments()
	{
		return(this.eventLogComments);
	}
	
	/**
	 * Get the event value, for example an analytic execution time measured by the analytic scheduler.
	 * <br>Will be set to 0.0 if the value is not used, i.e. for non analytic event logs.
	 * 
	 * @return The event value
	 */
	public Double getEventLogValue()
	{
		return(this.eventLogValue);
	}		
}
