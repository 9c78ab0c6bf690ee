/*
 * Wraps a Cassandra driver Cluster and Session and builds CQL for keyspaces, tables, indexes and
 * user-defined types. open must succeed first: it builds the Cluster from the contact point,
 * credentials and pooling options, then connects a Session. Most other methods return false or
 * null while the session is null. The schema helpers double-quote every identifier, run statements
 * through executeCQL and confirm results against cluster metadata. Prepared statements are cached
 * per query text and dropped whenever a new Cluster is built. Dropping a keyspace is allowed only
 * when allowDestructiveOperations is set.
 */
package uk.co.norremex.db;

import com.datastax.driver.core.Cluster;
import com.datastax.driver.core.ColumnMetadata;
import com.datastax.driver.core.HostDistance;
import com.datastax.driver.core.KeyspaceMetadata;
import com.datastax.driver.core.PoolingOptions;
import com.datastax.driver.core.PreparedStatement;
import com.datastax.driver.core.ResultSet;
import com.datastax.driver.core.Session;
import com.datastax.driver.core.TableMetadata;
import com.datastax.driver.core.UserType;
import com.datastax.driver.core.exceptions.AuthenticationException;
import com.datastax.driver.core.exceptions.InvalidQueryException;
import com.datastax.driver.core.exceptions.NoHostAvailableException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CassandraConnector {

        /**
         * Host that open passes as the single contact point when it builds a Cluster.
         */
        private String defaultContactPoint = "localhost";
        /**
         * Set by open and reset to null by close; a non-null session is what the other methods
         * take as an open connection.
         */
        private Cluster cluster;
        private Session session;
        /**
         * Gate checked by dropKeyspace; false unless a constructor or the setter turns it on.
         */
        private boolean allowDestructiveOperations = false;

        protected static final Logger logger = LogManager.getLogger();
        
        /**
         * Passed to the builder on every open. Only the no-argument constructor configures it, so
         * the other constructors leave it as newly created.
         */
        PoolingOptions poolingOptions = new PoolingOptions();
        
        /**
         * Cache keyed on the exact query text, so queries that differ only in whitespace are
         * prepared separately. It is cleared when open builds a new Cluster.
         */
        private final Map<String, PreparedStatement> preparedStatementCache = new HashMap<String, PreparedStatement>();


    
	/**
	 * Local hosts get between 4 and 10 connections with up to 32768 requests each; remote hosts
	 * get between 2 and 4 connections with up to 2000 requests each.
	 */
	public CassandraConnector() {
	       poolingOptions
	               .setConnectionsPerHost(HostDistance.LOCAL,  4, 10)
	               .setMaxRequestsPerConnection(HostDistance.LOCAL, 32768)
	               .setConnectionsPerHost(HostDistance.REMOTE, 2, 4)
	               .setMaxRequestsPerConnection(HostDistance.REMOTE, 2000);
	}
        
        public CassandraConnector(String defaultContactPoint) {
                this.defaultContactPoint = defaultContactPoint;
        }

        public CassandraConnector(String defaultContactPoint,
                        boolean allowDestructiveOperations) {
                this.defaultContactPoint = defaultContactPoint;
                this.allowDestructiveOperations = allowDestructiveOperations;
        }

        public CassandraConnector(boolean allowDestructiveOperations) {
                this.allowDestructiveOperations = allowDestructiveOperations;
        }

        public Session getSession() {
                return this.session;
        }

        public Cluster getCluster() {
                return this.cluster;
        }

        public boolean getAllowDestructiveOperations() {
                return this.allowDestructiveOperations;
        }

        public void setAllowDestructiveOperations(boolean enabled) {
                this.allowDestructiveOperations = enabled;
        }

        /**
         * This requires a prior open, because cluster is dereferenced without a null check.
         * Afterwards both fields are null, so the next open builds a new Cluster.
         */
        public void close() {
                if (!cluster.isClosed()) {
                        cluster.close();
                }
                this.cluster = null;
                this.session = null;
        }
        
        /**
         * Passing no keyspace means an existing session is reused whatever keyspace it is logged
         * into.
         */
        public boolean open(String username, String password) {
                return open(null, username, password);
        }

        /**
         * With an open session, a non-empty keyspace that matches the session's logged keyspace
         * returns true at once, and a different one closes the session and reconnects. No keyspace
         * reuses any open session. For example, open("a") then open("b") closes the session,
         * closes the old Cluster, clears the cache and connects to b. Credentials are only used
         * when a new Cluster is built.
         */
        public boolean open(String keyspace, String username, String password) {
                boolean result = false;
                if ((session != null)
                                && ((keyspace != null) && (! keyspace.isEmpty()))) {
                        if (!keyspace.equals(session.getLoggedKeyspace())) {
                                session.close();
                                session = null;
                        } else {
                                result = true;
                        }
                } else if (session != null) {
                        result = true;
                }
            
                if (session == null) {
                    	logger.info("username is: " + username);
                    	logger.info("defaultContactPoint is: " + defaultContactPoint + "..");
                        // A Cluster left by a dropped session or a failed connect is closed first.
                        if (cluster != null) cluster.close();
                        // Cached statements were prepared on the old Cluster, so they are
                        // discarded before a new one is built.
                        preparedStatementCache.clear();
                        cluster = Cluster.builder()
                        .addContactPoint(defaultContactPoint)
                        .withCredentials(
                        		username,
                        		password)
                       .withPoolingOptions(poolingOptions)
                        .build();
                    	logger.info("cluster is: " + cluster);
                    	try {
                    		if (keyspace!=null && !keyspace.isEmpty()) {
                    			 // The quotes keep the keyspace name's case, because quoted CQL
                    			 // identifiers are case-sensitive.
                    			 session = cluster.connect("\"" + keyspace + "\"");
                    		} else {
                    			session = cluster.connect();
                    		}
                                // Check for connection success
                                if (session != null) {
                                        result = true;
                                }
                                
                                // Both lines go to standard output, not to the logger.
                                System.out.printf("Connected to cluster %s\n",
                                                        cluster.getClusterName());
                                System.out.printf("Default keyspace in use is %s\n",
                                                        session.getLoggedKeyspace());
                        } catch (NoHostAvailableException nhae) {
                                nhae.printStackTrace();
                                session = null;
                        } catch (AuthenticationException ae) {
                                ae.printStackTrace();
                                session = null;
                        } catch (InvalidQueryException iqe) {
                                iqe.printStackTrace();
                                session = null;
                        } catch (IllegalStateException ise) {
                                ise.printStackTrace();
                                session = null;
                        } catch (Exception e) {
                                e.printStackTrace();
                                session = null;
                        }
                }
                return result;
        }
        
        /**
         * Cache management for prepared statements
         */
        public PreparedStatement getPreparedStatement(String queryString) {
                
                PreparedStatement result;
                // A session must be open. Repeating the same text returns the same object; if
                // prepare throws, nothing is cached and the exception reaches the caller.
                if (preparedStatementCache.containsKey(queryString)) {
                        result = preparedStatementCache.get(queryString);
                }
                else {
                        result = session.prepare(queryString);
                        preparedStatementCache.put(queryString, result);
                }
                return result;
        }

        public boolean createKeyspace(String keyspace) {
                boolean result = false;
                // Returns false when there is no session, the name is empty or getKeyspaces
                // already lists the name. The match is exact, so case matters. Replication is
                // fixed at SimpleStrategy with a factor of 2.
                if ((session != null) && (!keyspace.isEmpty())) {
                        List<String> keyspaces = getKeyspaces();
                        if (!keyspaces.contains(keyspace)) {
                                try {
                                        ResultSet results = session
                                                        .execute("CREATE KEYSPACE \""
                                                                        + keyspace
                                                                        + "\"WITH replication = {'class':'SimpleStrategy', 'replication_factor':2};");
                                        if (results != null) {
                                                result = true;
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
                return result;
        }
        
        public boolean createKeyspaceWithReplicationFactor(String keyspace, int replicationFactor) {
            boolean result = false;
            // Same guards as createKeyspace, with the factor put into the statement as given; for
            // example, 3 yields 'replication_factor':3.
            if ((session != null) && (!keyspace.isEmpty())) {
                    List<String> keyspaces = getKeyspaces();
                    if (!keyspaces.contains(keyspace)) {
                            try {
                                    ResultSet results = session
                                                    .execute("CREATE KEYSPACE \""
                                                                    + keyspace
                                                                    + "\"WITH replication = {'class':'SimpleStrategy', 'replication_factor':" + replicationFactor + "};");
                                    if (results != null) {
                                            result = true;
                                    }
                            } catch (Exception e) {
                                    e.printStackTrace();
                            }
                    }
            }
            return result;
    }
        
        public boolean dropKeyspace(String keyspace) {
                boolean result = false;
                // There is no existence check: the drop is attempted whenever a session is open,
                // the name is not empty and the gate is on. Any driver error is printed and gives
                // false.
                if (session != null && (!keyspace.isEmpty())) {
                        if (allowDestructiveOperations) {
                                try {
                                        ResultSet results = session
                                                        .execute("DROP KEYSPACE \""
                                                                        + keyspace + "\";");
                                        if (results != null) {
                                                result = true;
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
                return result;
        }

        public List<String> getKeyspaces() {
                List<String> keyspaces = new ArrayList<String>();
                // Before open, or after close, an empty list is returned. The names come from
                // cluster metadata, not from a query.
                if (cluster != null) {
                        Iterator<KeyspaceMetadata> keyspaceIterator = cluster
                                        .getMetadata().getKeyspaces().iterator();
                        while (keyspaceIterator.hasNext()) {
                                try {
                                        KeyspaceMetadata keyspaceMetadata = keyspaceIterator
                                                        .next();
                                        keyspaces.add(keyspaceMetadata.getName());
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
                return keyspaces;
        }

        public ResultSet executeCQL(String query) {
                ResultSet results = null;
                // Returns null when there is no session, when the query is empty or when execution
                // throws. The schema helpers treat any non-null result as success.
                if (session != null) {
                        if (!query.isEmpty()) {
                                try {
                                        results = session.execute(query);
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
                return results;
        }

        public boolean createTable(String tableName, String keyspace,
                        List<String> columnNames, List<String> columnTypes,
                        List<String> partitionKey, List<String> clusteringKey) {
                boolean result = false;
                // The table must not exist yet, there must be at least one column and one
                // partition key column, and the names and types must pair up one to one.
                if ((session != null)
                                && (!keyspace.isEmpty())
                                && (!tableName.isEmpty())
                                && (checkForTableInKeyspace(tableName,
                                                keyspace) == false) && (!columnNames.isEmpty())
                                && (!partitionKey.isEmpty())
                                && columnNames.size() == columnTypes.size()) {

                        StringBuilder columnStringBuilder = new StringBuilder();
                        Iterator<String> columnNamesIterator = columnNames.iterator();
                        Iterator<String> columnTypesIterator = columnTypes.iterator();
                        // Each column ends with a comma, so the PRIMARY KEY clause follows
                        // directly. For example, names [id, ts], types [text, timestamp],
                        // partition [id] and clustering [ts] give CREATE TABLE "ks"."t" ("id"
                        // text,"ts" timestamp,PRIMARY KEY (("id"),"ts"));
                        while (columnNamesIterator.hasNext()) {
                                columnStringBuilder.append("\""
                                                + columnNamesIterator.next() + "\" "
                                                + columnTypesIterator.next() + ",");
                        }
                        StringBuilder partitionKeyStringBuilder = new StringBuilder();
                        partitionKeyStringBuilder.append("(\""
                                        + String.join("\",\"", partitionKey) + "\")");
                        StringBuilder clusteringKeyStringBuilder = new StringBuilder();
                        // clusteringKey may be null or empty, leaving a key that has only the
                        // partition part.
                        if ((clusteringKey != null) && (!clusteringKey.isEmpty())) {
                                clusteringKeyStringBuilder.append(",\""
                                                + String.join("\",\"", clusteringKey) + "\"");
                        }

                        try {
                                String cqlQueryString = "CREATE TABLE \"" + keyspace
                                                + "\".\"" + tableName + "\" ("
                                                + columnStringBuilder.toString()
                                                + "PRIMARY KEY ("
                                                + partitionKeyStringBuilder.toString()
                                                + clusteringKeyStringBuilder.toString() + "));";
                                ResultSet results = executeCQL(cqlQueryString);
                                if (results != null) {
                                        // Success of the statement alone is not enough: the
                                        // metadata must list every requested column.
                                        result = validateCreateTable(tableName, keyspace,
                                                        columnNames);
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                }
                return result;
        }

        protected boolean checkForTableInKeyspace(String tableName, String keyspace) {
                boolean result = false;
                try {
                        // The keyspace is looked up quoted and table names are compared exactly.
                        // Any exception is printed and gives false.
                        KeyspaceMetadata km = cluster.getMetadata().getKeyspace(
                                        "\"" + keyspace + "\"");
                        Iterator<TableMetadata> ti = km.getTables().iterator();
                        while (ti.hasNext()) {
                                TableMetadata tm = ti.next();
                                if (tm.getName().compareTo(tableName) == 0) {
                                        result = true;
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;
        }

        private boolean validateCreateTable(String tableName, String keyspace,
                        List<String> columnNames) {
                boolean result = false;
                int columnCorrectCount = 0;

                try {
                        KeyspaceMetadata km = cluster.getMetadata().getKeyspace(
                                        "\"" + keyspace + "\"");
                        Iterator<TableMetadata> ti = km.getTables().iterator();
                        while (ti.hasNext()) {
                                TableMetadata tm = ti.next();
                                if (tm.getName().compareTo(tableName) == 0) {
                                        // The method counts the table columns whose names appear
                                        // in columnNames and succeeds when the count equals the
                                        // list size. A duplicated name such as [a, a] counts once
                                        // against a size of 2, so it gives false.
                                        Iterator<ColumnMetadata> ci = tm.getColumns()
                                                        .iterator();
                                        while (ci.hasNext()) {
                                                if (columnNames.contains(ci.next().getName())) {
                                                        columnCorrectCount++;
                                                }
                                        }
                                }
                        }
                } catch (Exception e) {
                        System.out.println("ERROR: Failed to create table " + tableName);
                        e.printStackTrace();
                }
                if (columnCorrectCount == columnNames.size()) {
                        result = true;
                }
                return result;
        }

        public boolean createTableIndex(String tableName, String keyspace,
                        List<String> columnNames) {
                boolean result = false;
                if ((session != null)
                                && (!keyspace.isEmpty())
                                && (!tableName.isEmpty())
                                && (checkForTableInKeyspace(tableName,
                                                keyspace) == true) && (!columnNames.isEmpty())) {

                        // One CREATE INDEX is issued per column. The result is true if any one of
                        // them returns a result, and a later failure does not reset it; for
                        // example, with three columns where only the first succeeds, the result is
                        // still true.
                        Iterator<String> columnNamesIterator = columnNames.iterator();
                        while (columnNamesIterator.hasNext()) {
                                try {
                                        String cqlQueryString = "CREATE INDEX ON \""
                                                        + keyspace + "\".\"" + tableName + "\" (\""
                                                        + columnNamesIterator.next() + "\");";
                                        ResultSet results = executeCQL(cqlQueryString);
                                        if (results != null) {
                                                result = true;
                                        }
                                } catch (Exception e) {
                                        e.printStackTrace();
                                }
                        }
                }
                return result;
        }

        public boolean createUserDefinedType(String keyspace, String typeName,
                        List<String> columnNames, List<String> columnTypes) {
                boolean result = false;

                // The else message covers a missing session, an empty keyspace or a type that
                // already exists. A column count or type mismatch returns false without a message.
                if ((session != null) && (!keyspace.isEmpty())
                                && (checkForTypeInKeyspace(typeName, keyspace) == false)) {
                        if ((!columnNames.isEmpty())
                                        && (columnNames.size() == columnTypes.size())) {

                                StringBuilder columnStringBuilder = new StringBuilder();
                                Iterator<String> columnNamesIterator = columnNames
                                                .iterator();
                                Iterator<String> columnTypesIterator = columnTypes
                                                .iterator();
                                while (columnNamesIterator.hasNext()) {
                                        columnStringBuilder.append("\""
                                                        + columnNamesIterator.next() + "\" "
                                                        + columnTypesIterator.next() + ",");
                                }

                                try {
                                        String cqlQueryString = "CREATE TYPE \"" + keyspace
                                                        + "\".\"" + typeName + "\" ("
                                                        + columnStringBuilder.toString() + ");";
                                        ResultSet results = executeCQL(cqlQueryString);
                                        if (results != null) {
                                                result = true;
                                        }
                                } catch (Exception e) {
                                        System.out
                                                        .println("ERROR: Failed to create user define type "
                                                                        + typeName);
                                        e.printStackTrace();
                                }
                        }
                } else {
                        System.out.println("Unable to create user defined type: "
                                        + typeName + " (or already exists)");
                }
                return result;
        }

        protected boolean checkForTypeInKeyspace(String typeName, String keyspace) {
                boolean result = false;
                try {
                        // Works like checkForTableInKeyspace, comparing user type names exactly.
                        // Any exception is printed and gives false.
                        KeyspaceMetadata keyspaceMetadata = cluster.getMetadata()
                                        .getKeyspace("\"" + keyspace + "\"");
                        Iterator<UserType> typeIterator = keyspaceMetadata.getUserTypes()
                                        .iterator();
                        while (typeIterator.hasNext()) {
                                UserType userType = typeIterator.next();
                                if (userType.getTypeName().compareTo(typeName) == 0) {
                                        result = true;
                                }
                        }
                } catch (Exception e) {
                        e.printStackTrace();
                }
                return result;
        }
}
