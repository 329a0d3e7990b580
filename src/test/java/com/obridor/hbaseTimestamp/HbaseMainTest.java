/*
 * Starts one ZooKeeper and an HBase with one master and one region server inside this JVM, once
 * for the class, then runs HbaseMain on freshly made pre-split tables through copy. Each test
 * checks the destination rows, the Counter total and the TotalTask log. The cluster, connection
 * and log live across tests, so each test uses its own table names. The error case runs HbaseMain
 * in a child JVM so that its exit doesn't end the test run.
 */
package com.obridor.hbaseTimestamp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.obridor.counterUtil.Counter;
import com.obridor.counterUtil.TotalTask;

import java.io.File;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.FileUtil;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.LocalHBaseCluster;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.ColumnFamilyDescriptorBuilder;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.client.TableDescriptorBuilder;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.hadoop.hbase.zookeeper.MiniZooKeeperCluster;
import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Runs HbaseMain against an HBase started in this JVM where conf/conf.xml points (ZooKeeper on
 * localhost:2181, parent znode /hyperbase1), with THREAD_NUM 4. Source and destination are on it.
 */
public class HbaseMainTest {
	
	/** Row keys in Bytes.toStringBinary form, in key order, from before "000" to the binary 0xFF. */
	public static final String[] ROWS = {"0", "a1", "b1", "c1", "d1", "e1", "f1", "g1", "\\xFF"};
	/**
	 * Opened in startHbase and shared by every test; each test opens its own Admin and tables from
	 * it.
	 */
	public static Connection connection;
	/**
	 * Gathers TotalTask output from all tests, so checks on it look for a line with contains
	 * rather than matching the whole text.
	 */
	public static StringWriter log = new StringWriter();
	
	
	@BeforeClass
	public static void startHbase() throws Exception {
		File dir = new File("target/hbase-test");
		// Removes data left by an earlier run so that the root dir and the ZooKeeper data start
		// empty.
		FileUtil.fullyDelete(dir);
		Configuration conf = HBaseConfiguration.create();
		conf.set("zookeeper.znode.parent", "/hyperbase1");
		conf.set("hbase.rootdir", new File(dir, "data").toURI().toString());
		// HBase on the local file system can't offer the hflush/hsync stream capabilities, so
		// their check is switched off.
		conf.setBoolean("hbase.unsafe.stream.capability.enforce", false);
		// Port -1 turns off the master's and region server's web UIs, so no extra ports are
		// needed.
		conf.setInt("hbase.master.info.port", -1);
		conf.setInt("hbase.regionserver.info.port", -1);
		
		MiniZooKeeperCluster zooKeeper = new MiniZooKeeperCluster(conf);
		zooKeeper.setDefaultClientPort(2181);
		zooKeeper.startup(new File(dir, "zookeeper"));
		LocalHBaseCluster hbase = new LocalHBaseCluster(conf, 1, 1);
		hbase.startup();
		// Admin calls need a running, initialized master, so polling every 100 ms holds setup here
		// until one exists.
		while (hbase.getActiveMaster() == null || !hbase.getActiveMaster().isInitialized()) {
			Thread.sleep(100);
		}
		connection = ConnectionFactory.createConnection(conf);
		// Lets copy find the "Total data" line that TotalTask logs.
		Logger.getLogger(TotalTask.class).addAppender(new WriterAppender(new SimpleLayout(), log));
	}
	
	
	/** 3 regions, fewer than THREAD_NUM: one worker a region. */
	@Test
	public void copiesInRangeCellsWithWorkerPerRegion() throws Exception {
		// Splits "c" and "e" give the regions up to "c", "c" to "e" and from "e" on.
		copy("src3", "dst3", "c", "e");
	}
	
	
	/** 6 regions, at least THREAD_NUM: workers share the regions, the last runs to the end. */
	@Test
	public void copiesInRangeCellsWithWorkersSharingRegions() throws Exception {
		copy("src6", "dst6", "b", "c", "d", "e", "f");
	}
	
	
	/** A source table that can't be scanned, here a disabled one, ends the process with -1. */
	@Test
	public void endsWithErrorWhenSourceCannotBeScanned() throws Exception {
		Admin admin = connection.getAdmin();
		admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf("disabled"))
				.setColumnFamily(ColumnFamilyDescriptorBuilder.of("f")).build());
		admin.disableTable(TableName.valueOf("disabled"));
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path"), HbaseMain.class.getName(),
				"disabled", "disabled", "200", "300").inheritIO().start();
		// The exit status -1 reaches the parent as its low eight bits, 255.
		assertEquals(255, process.waitFor());
	}
	
	
	/**
	 * Each row of ROWS has f:q at timestamps 100, 200 and 300; row x has f:q at 300 and g:q at
	 * 200. Copying [200, 300) must write f:q's value at 200 for ROWS alone, under the same keys.
	 */
	public void copy(String source, String destination, String... splits) throws Exception {
		byte[][] splitKeys = new byte[splits.length][];
		for (int i = 0; i < splits.length; i++) {
			splitKeys[i] = Bytes.toBytes(splits[i]);
		}
		Admin admin = connection.getAdmin();
		admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf(source))
				.setColumnFamily(ColumnFamilyDescriptorBuilder.of("f"))
				.setColumnFamily(ColumnFamilyDescriptorBuilder.of("g")).build(), splitKeys);
		admin.createTable(TableDescriptorBuilder.newBuilder(TableName.valueOf(destination))
				.setColumnFamily(ColumnFamilyDescriptorBuilder.of("f")).build());
		
		Table sourceTable = connection.getTable(TableName.valueOf(source));
		// Gives 9 rows × 3 timestamps = 27 cells in f, of which only the 9 at 200 fall in [200,
		// 300).
		for (String row : ROWS) {
			for (long ts = 100; ts <= 300; ts += 100) {
				sourceTable.put(put(row, "f", ts));
			}
		}
		// Row x sorts between g1 and \xFF. Its f:q at 300 is outside the range, and it must not
		// show up in the destination.
		sourceTable.put(put("x", "f", 300));
		sourceTable.put(put("x", "g", 200));
		
		// Counter keeps its total across tests in this JVM, so the expected total is the earlier
		// total plus 9.
		int total = new Counter().totalResult() + ROWS.length;
		HbaseMain.main(new String[] {source, destination, "200", "300"});
		// HbaseMain.main can return before its ThreadWorker threads finish, so every live one is
		// joined before the destination is read.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof ThreadWorker) {
				thread.join();
			}
		}
		
		List<String> expected = new ArrayList<String>();
		for (String row : ROWS) {
			expected.add(row + " " + row + "@200");
		}
		List<String> copied = new ArrayList<String>();
		// The scan returns rows in key order, which matches the order of ROWS, so the two lists
		// can be compared as they are.
		for (Result result : connection.getTable(TableName.valueOf(destination)).getScanner(Bytes.toBytes("f"))) {
			copied.add(Bytes.toStringBinary(result.getRow()) + " "
					+ Bytes.toString(result.getValue(Bytes.toBytes("f"), Bytes.toBytes("q"))));
		}
		assertEquals(expected, copied);
		assertEquals(total, new Counter().totalResult());
		assertTrue(log.toString().contains("Total data: " + total));
	}
	
	
	/**
	 * toBytesBinary turns "\xFF" into the single byte 0xFF. The value is row@ts, e.g. "b1@200".
	 */
	public static Put put(String row, String family, long ts) {
		return new Put(Bytes.toBytesBinary(row)).addColumn(Bytes.toBytes(family), Bytes.toBytes("q"), ts,
				Bytes.toBytes(row + "@" + ts));
	}
	
}
