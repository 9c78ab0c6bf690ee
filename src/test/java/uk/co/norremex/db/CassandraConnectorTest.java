/*
 * Integration tests that talk to a real Cassandra server on localhost through `CassandraConnector`
 * and the MCU schema classes. Before each test a connector is opened and the keyspace `KS` is
 * created with replication factor 1; after each test that keyspace is dropped and the connector
 * closed. The tests cover reopening and failed connects, creating and dropping keyspaces, tables,
 * indexes, types and prepared statements, and storing and reading the visualisation tables. The
 * last test needs no server, but it still runs inside the same setup and teardown.
 */
package uk.co.norremex.db;

import static org.junit.jupiter.api.Assertions.*;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.Row;
import com.datastax.driver.core.Session;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import uk.co.norremex.db.udt.EventLogUDT;

/**
 * Runs against the real Cassandra server that cassandra/cassandra.sh starts on localhost.
 */
class CassandraConnectorTest {

	private static final String KS = "connector_test";
	private CassandraConnector cass;

	@BeforeEach
	void open() {
		cass = new CassandraConnector(true);
		assertTrue(cass.open("cassandra", "cassandra"));
		assertTrue(cass.createKeyspaceWithReplicationFactor(KS, 1));
	}

	@AfterEach
	void dropAndClose() {
		// The drop runs before `close` because it needs the open session.
		cass.dropKeyspace(KS);
		cass.close();
	}

	@Test
	void opensClosesAndFailsWhereNothingListens() {
		Cluster first = cass.getCluster();
		assertTrue(cass.open(KS, "cassandra", "cassandra"));
		// A reopen must close the previous cluster, and a reopen in the same keyspace must keep
		// the existing session object.
		assertTrue(first.isClosed(), "a reopen closes the old cluster");
		assertEquals(KS, cass.getSession().getLoggedKeyspace());
		Session session = cass.getSession();
		assertTrue(cass.open(KS, "cassandra", "cassandra"));
		assertSame(session, cass.getSession(), "a second open in the same keyspace keeps its session");

		// A connect to an unknown keyspace fails but leaves a cluster behind, which the next
		// `open` must close.
		assertFalse(cass.open("no_such_keyspace", "cassandra", "cassandra"));
		Cluster failed = cass.getCluster();
		assertTrue(cass.open(KS, "cassandra", "cassandra"));
		assertTrue(failed.isClosed(), "an open after a failed connect closes the cluster it left");

		assertFalse(new CassandraConnector("127.0.0.2").open("cassandra", "cassandra"));
	}

	@Test
	void keyspacesAreCreatedListedAndDroppedOnlyWhenAllowed() {
		assertTrue(cass.createKeyspace("connector_test_rf2"));
		assertFalse(cass.createKeyspace("connector_test_rf2"), "an existing keyspace is not created again");
		assertTrue(cass.getKeyspaces().containsAll(Arrays.asList(KS, "connector_test_rf2")));

		// While destructive operations are off, `dropKeyspace` returns false and the keyspace
		// survives.
		cass.setAllowDestructiveOperations(false);
		assertFalse(cass.dropKeyspace("connector_test_rf2"));
		assertTrue(cass.getKeyspaces().contains("connector_test_rf2"));

		cass.setAllowDestructiveOperations(true);
		assertTrue(cass.dropKeyspace("connector_test_rf2"));
		assertFalse(cass.getKeyspaces().contains("connector_test_rf2"));
	}

	@Test
	void tablesIndexesQueriesAndPreparedStatements() throws Exception {
		List<String> columns = Arrays.asList("id", "name");
		// A null clustering list is accepted, while repeating an existing table or giving unequal
		// column and type lists returns false.
		assertTrue(cass.createTable("readings", KS, columns, Arrays.asList("int", "text"), Arrays.asList("id"), null));
		assertFalse(cass.createTable("readings", KS, columns, Arrays.asList("int", "text"), Arrays.asList("id"), null));
		assertFalse(cass.createTable("other", KS, columns, Arrays.asList("int"), Arrays.asList("id"), null), "type list too short");
		assertTrue(cass.createTableIndex("readings", KS, Arrays.asList("name")));
		assertFalse(cass.createTableIndex("missing", KS, Arrays.asList("name")));

		assertNotNull(cass.executeCQL("INSERT INTO \"" + KS + "\".\"readings\" (\"id\", \"name\") VALUES (7, 'seven');"));
		// A failed query returns null; `getVisualisationData` turns that into an empty map.
		assertNull(cass.executeCQL("SELECT * FROM no_such_table;"));

		String query = "SELECT \"id\" FROM \"" + KS + "\".\"readings\" WHERE \"name\" = ?;";
		PreparedStatement statement = cass.getPreparedStatement(query);
		// Prepared statements are cached by their query string.
		assertSame(statement, cass.getPreparedStatement(query));
		Row row = null;
		// Polls up to 50 times at 100 ms, about five seconds, so the read through the secondary
		// index can catch up with the insert.
		for (int i = 0; i < 50 && row == null; i++) {
			row = cass.getSession().execute(statement.bind("seven")).one();
			if (row == null) Thread.sleep(100);
		}
		assertEquals(7, row.getInt("id"));
	}

	@Test
	void userDefinedTypes() {
		assertTrue(cass.createUserDefinedType(KS, "event_log", Arrays.asList("type", "comments"), Arrays.asList("text", "text")));
		assertFalse(cass.createUserDefinedType(KS, "event_log", Arrays.asList("type"), Arrays.asList("text")));
	}

	@Test
	void mcu520StoresAndReadsBackSixDtfWaveforms() {
		CassandraSchemaMCU520 schema = new CassandraSchemaMCU520(cass);
		assertTrue(schema.createVisualisationTable(KS, 2016));
		String[] waveforms = {"1,2", "3,4", "5,6", "7,8", "9,10", "11,12"};
		assertFalse(schema.updateDTFWaveforms(KS, "MCU-1", 2016, 3, 1, "10:15:00", new String[] {"1,2"}));
		assertTrue(schema.updateDTFWaveforms(KS, "MCU-1", 2016, 3, 1, "10:15:00", waveforms));
		assertTrue(schema.updateDTFWaveforms(KS, "MCU-1", 2016, 3, 2, "11:00:00", waveforms));

		Map<String, Map<DateTime, Map<String, String>>> day = schema.getDTFDataForDay(KS, "MCU-1", 2016, 3, 1);
		DateTime taken = new DateTime(2016, 3, 1, 10, 15, 0, DateTimeZone.UTC);
		// Six waveform parameters, each with only the 10:15 reading of day 1, even though day 2
		// was written too.
		assertEquals(6, day.size());
		assertEquals("1,2", day.get("v1-dtf-waveform").get(taken).get("v1-dtf-waveform"));
		assertEquals("11,12", day.get("i3-dtf-waveform").get(taken).get("i3-dtf-waveform"));
		assertEquals(1, day.get("i3-dtf-waveform").size(), "only the day asked for");
	}

	@Test
	void mcu318AndKewtechStoreAndReadThroughTheirParent() {
		CassandraSchemaGridKeyMCU mcu318 = new CassandraSchemaMCU318(cass);
		assertTrue(mcu318.createVisualisationTable(KS, 2017));
		Map<String, String> values = new HashMap<String, String>();
		values.put("00:10:00", "240.5");
		assertTrue(mcu318.updateVisualisationData(KS, "318-A", "v1-rms", 2017, 6, 30, values));
		values.put("00:20:00", "241.0");
		// The update adds to the stored map, so the second write, made through the Kewtech class
		// on the same table, leaves two times of day with 241.0 at 00:20.
		assertTrue(new CassandraSchemaKewtechAutoloop(cass).updateVisualisationData(KS, "318-A", "v1-rms", 2017, 6, 30, values));
		assertFalse(mcu318.updateVisualisationData("no_such_keyspace", "318-A", "v1-rms", 2017, 6, 30, values));

		Map<String, Map<DateTime, Map<String, String>>> read = mcu318.getVisualisationData(
				"SELECT * FROM \"" + KS + "\".\"visualisation_2017\" WHERE \"unit-sn\" = '318-A';", 2017);
		assertEquals("241.0", read.get("v1-rms").get(new DateTime(2017, 6, 30, 0, 20, DateTimeZone.UTC)).get("v1-rms"));
		assertEquals(2, read.get("v1-rms").size());
		assertTrue(mcu318.getVisualisationData("SELECT * FROM nowhere;", 2017).isEmpty());
	}

	@Test
	void eventLogCommentsAreCutTo256() {
		char[] comment = new char[300];
		Arrays.fill(comment, 'x');
		EventLogUDT entry = new EventLogUDT(EventLogUDT.EventLogType.ALERT, "std.rms-basic", "v1", "COMPLETED", 0.0, new String(comment));
		// A 300-character comment is cut to 256.
		assertEquals(256, entry.getEventLogComments().length());
		assertEquals("ALERT", entry.getEventLogTypeName());
	}
}
