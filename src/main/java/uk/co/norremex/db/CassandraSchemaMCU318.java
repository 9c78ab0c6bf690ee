/*
 * Passes the shared connector and a fixed schema name to the parent constructor and adds nothing
 * else.
 */
package uk.co.norremex.db;

public class CassandraSchemaMCU318 extends CassandraSchemaGridKeyMCU{
	
	public CassandraSchemaMCU318(CassandraConnector cass) {
		super(cass, "gridkey-mcu318");
	}
	
}
