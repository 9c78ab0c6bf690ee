package uk.co.norremex.rollups;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;

/**
 * One period's bundle of data for the RollupCache: the unit that sent it, its type and valid time,
 * and the data itself keyed by field name (a Double or a RollupData), in the form that
 * RollupExecutor.process takes as a source.
 */
public class RollupCacheBundle implements Serializable {

	/**
	 * The version is fixed, so a field change must be kept compatible with bundles already
	 * serialized, or this number must change.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Parses and formats validTime, e.g. "2016-03-01 10:50:00".
	 */
	public static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public String dno;
	public String substation;
	public DataType type;
	/**
	 * validTime is held as text in dateFormat's pattern, for example "2016-03-01 10:50:00".
	 */
	public String validTime;
	public HashMap<String, Object> data;

	public RollupCacheBundle(String dno, String substation, DataType type, String validTime, HashMap<String, Object> data)
	{
		this.dno = dno;
		this.substation = substation;
		this.type = type;
		this.validTime = validTime;
		// The map is kept, not copied: changes the caller makes later show in the bundle.
		this.data = data;
	}
}
