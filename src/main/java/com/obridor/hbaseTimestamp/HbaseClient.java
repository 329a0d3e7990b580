/*
 * Opens two HBase connections from ConstUtil settings, one to the source cluster and one to the
 * destination, and reads table metadata from the source. The constructor builds both connections
 * and takes an Admin from the source connection. getRegionInfos closes that Admin after its first
 * use, so it works once per instance. getFamilyList reads the source table's column family names.
 * A failed connection is only printed, and the field stays null.
 */
package com.obridor.hbaseTimestamp;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.hbase.HBaseConfiguration;
import org.apache.hadoop.hbase.HColumnDescriptor;
import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.HTableDescriptor;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Admin;
import org.apache.hadoop.hbase.client.Connection;
import org.apache.hadoop.hbase.client.ConnectionFactory;
import org.apache.hadoop.hbase.client.Table;
import org.apache.log4j.Logger;

public class HbaseClient {
	
	public Configuration conf1 = HBaseConfiguration.create();
	public Configuration conf2 = HBaseConfiguration.create();
	public Connection connection1;
	public Connection connection2;
	public Admin admin;
	public static final Logger logger = Logger.getLogger(HbaseClient.class);
	
	
	public HbaseClient() {
		conf1.set("hbase.zookeeper.quorum", ConstUtil.HBASE_ZOOKEEPER_QUORUM_SOU);
		conf1.set("hbase.master", ConstUtil.HBASE_MASTER_SOU);
		// Both clusters use the same znode parent, which is fixed here and not read from conf.xml.
		conf1.set("zookeeper.znode.parent", "/hyperbase1");
		conf1.set("hbase.client.retries.number", ConstUtil.HBASE_CLIENT_RETRIES_NUMBER);
		conf1.set("hbase.client.pause", ConstUtil.HBASE_CLIENT_PAUSE);
		
		try {
			connection1 = ConnectionFactory.createConnection(conf1);
			this.admin = connection1.getAdmin();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// The destination settings repeat the source block and differ only in the quorum and the
		// master.
		conf2.set("hbase.zookeeper.quorum", ConstUtil.HBASE_ZOOKEEPER_QUORUM_DES);
		conf2.set("hbase.master", ConstUtil.HBASE_MASTER_DES);
		conf2.set("zookeeper.znode.parent", "/hyperbase1");
		conf2.set("hbase.client.retries.number", ConstUtil.HBASE_CLIENT_RETRIES_NUMBER);
		conf2.set("hbase.client.pause", ConstUtil.HBASE_CLIENT_PAUSE);
		
		try {
			connection2 = ConnectionFactory.createConnection(conf2);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	public Connection getConnection1() {
		return connection1;
	}
	
	
	public Connection getConnection2() {
		return connection2;
	}
	
	
	/**
	 * Ends the process with exit code -1 if the table does not exist; after an IOException it logs
	 * and returns null.
	 */
	public List<HRegionInfo> getRegionInfos(String hbaseName){
		TableName tableName = TableName.valueOf(hbaseName);
		List<HRegionInfo> regionInfos = null;
		
		try {
			if(!admin.tableExists(tableName)){
				logger.info("Table is not found.");
				System.exit(-1);
			}
			regionInfos = admin.getTableRegions(tableName);
			admin.close();
		} catch (IOException e) {
			e.printStackTrace();
			logger.error("HBase connected failed." , e);
		}
		
		return regionInfos;
	}
	
	
	/**
	 * Returns the source table's family names in descriptor order; after an IOException it returns
	 * what was gathered so far, which may be empty.
	 */
	public List<String> getFamilyList(String hbaseName){
		
		List<String> familyList = new ArrayList<String>();
		try {
			Table hTable = connection1.getTable(TableName.valueOf(hbaseName));
			HTableDescriptor hTableDescriptor = hTable.getTableDescriptor();
			for(HColumnDescriptor fDescriptor : hTableDescriptor.getColumnFamilies()){
				familyList.add(fDescriptor.getNameAsString());
			}
			hTable.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return familyList;
	}
	
}
