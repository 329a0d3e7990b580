package com.obridor.hbaseTimestamp;

import com.obridor.counterUtil.Counter;
import com.obridor.counterUtil.TotalTask;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CyclicBarrier;

import org.apache.hadoop.hbase.HRegionInfo;
import org.apache.hadoop.hbase.TableName;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class HbaseMain {
	
	public static String log4jFile;
	public static String timeStamp1;
	public static String timeStamp2;
	public static int threadNum;
	public static int regions;
	public static HbaseClient hbaseClient;
	public static List<HRegionInfo> regionInfos;
	public static List<String> familyList;
	public static Table hTable1;
	public static Table hTable2;
	public static final Logger logger = Logger.getLogger(HbaseMain.class);
	public static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss SSS");
	
	
	/**
	 * Expects args in this order: source table, destination table, start timestamp, end timestamp.
	 * The log4j file path is LOG4J_PATH with the name appended directly, so LOG4J_PATH must end
	 * with a separator.
	 */
	public static void init(String[] args) {
		log4jFile = ConstUtil.LOG4J_PATH + "log4j.properties";
		File log4jfile = new File(log4jFile);
		
		if (!log4jfile.exists()) {
			System.out.println(dateFormat.format(new Date()) 
					+ " [ERROR]: \"log4j.properties\" File not found!");
			System.exit(-1);
		}
		
		// Set before log4j is configured, so ${LOG_PATH} in log4j.properties can resolve.
		System.setProperty("LOG_PATH", ConstUtil.LOG_PATH);
		PropertyConfigurator.configure(log4jFile);
		
		String hbaseName1 = args[0];
		String hbaseName2= args[1];
		timeStamp1 = args[2];
		timeStamp2 = args[3];
		
		hbaseClient = new HbaseClient();
		
		// The region count and family list come from the source table only.
		regionInfos = hbaseClient.getRegionInfos(hbaseName1);
		regions = regionInfos.size();
		
		familyList = hbaseClient.getFamilyList(hbaseName1);
		try {
			hTable1 = hbaseClient.getConnection1().getTable(TableName.valueOf(hbaseName1));
			hTable2 = hbaseClient.getConnection2().getTable(TableName.valueOf(hbaseName2));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		threadNum = Integer.valueOf(ConstUtil.THREAD_NUM);
	}
	
	
	public static void main(String[] args) {
		try {
			HbaseMain.init(args);
			logger.info("Bigin time: " + dateFormat.format(new Date()));
			// Integer division: for example, 10 regions and 4 threads give 2.
			int regionsPerThread = regions / threadNum;
			// Used as the scan start of the first range and the scan stop of the last range: empty,
			// so those ranges run from the table's first row and to its last.
			String minRegion = "";
			String maxRegion = "";
			
			// The barrier's party count must equal the number of workers started below, or
			// TotalTask never runs.
			if (regions < threadNum) {
				
				// One worker per region
				final CyclicBarrier barrier = new CyclicBarrier(regions , new TotalTask(new Counter()));
				
				// Start keys go in Bytes.toStringBinary form, which ThreadWorker reads back
				// unchanged with Bytes.toBytesBinary.
				// Worker i scans from region i's start key up to region i+1's start key.
				for(int i = 0 ; i < regions ; i++) {
					
					String startRow = i == 0 ? minRegion : 
						Bytes.toStringBinary(regionInfos.get(i).getStartKey());
					String stopRow = i == regions - 1 ? maxRegion :
						Bytes.toStringBinary(regionInfos.get(i+1).getStartKey());
					
					new ThreadWorker(startRow, stopRow, hTable1, hTable2, 
							timeStamp1, timeStamp2 ,familyList,
							"Thread-" + i, barrier).start();
				}
				
			} else {
				
				// Each worker covers regionsPerThread consecutive regions, the last one runs to the end
				final CyclicBarrier barrier = new CyclicBarrier(threadNum, new TotalTask(new Counter()));
				
				// Example: with 10 regions, 4 threads and regionsPerThread 2, the workers start at
				// regions 0, 2, 4 and 6.
				for(int i = 0 ; i < threadNum ; i++){
					
					String startRow = i == 0 ? minRegion : 
						Bytes.toStringBinary(regionInfos.get(i * regionsPerThread).getStartKey());
					String stopRow = i == threadNum - 1 ? maxRegion :
						Bytes.toStringBinary(regionInfos.get(i * regionsPerThread + regionsPerThread).getStartKey());
					
					new ThreadWorker(startRow, stopRow, hTable1, hTable2, 
							timeStamp1,	timeStamp2 ,familyList,
							"Thread-" + i, barrier).start();
				}
			}
		} catch (Exception e) {
			logger.error("Runing Exception." , e);
		}
	}

}
