/*
 * Passes the shared connector and a fixed schema name to the parent constructor and adds nothing
 * else.
 */
package uk.co.norremex.db;

public class CassandraSchemaKewtechAutoloop extends CassandraSchemaGridKeyMCU{

	public CassandraSchemaKewtechAutoloop(CassandraConnector cass) {
		super(cass, "kewtech-autoloop");
	}	
	
}
