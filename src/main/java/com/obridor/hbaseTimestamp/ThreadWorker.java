/*
 * Copies one row-key range of the source table into the destination table, keeping only cells
 * whose timestamps fall in the given range. run scans hTable1 from startRow up to stopRow and
 * writes each row's first-family cells to hTable2, one Put per batch call. It then adds its row
 * count to the static Counter and waits on the barrier that all workers share. A scanner or write
 * error ends the whole process with exit code -1.
 */
package com.obridor.hbaseTimestamp;

import com.obridor.counterUtil.Counter;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.concurrent.BrokenBarrierException;
import java.util.concurrent.CyclicBarrier;

import org.apache.hadoop.hbase.client.Put;
import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.client.ResultScanner;
import org.apache.hadoop.hbase.client.Row;
import org.apache.hadoop.hbase.client.Scan;
import org.apache.hadoop.hbase.client.Table;
import org.apache.hadoop.hbase.util.Bytes;
import org.apache.log4j.Logger;

public class ThreadWorker extends Thread {
	
	public String threadName;
	public String startRow;
	public String stopRow;
	public String timeStamp1;
	public String timeStamp2;
	public List<String> familyList;
	public Table hTable1;
	public Table hTable2;
	public HbaseClient hbaseClient;
	public CyclicBarrier barrier;
	public static final Logger logger = Logger.getLogger(ThreadWorker.class);

	
	public ThreadWorker(String startRow, String stopRow, Table hTable1, Table hTable2, 
			String time1, String time2, List<String> familyList, 
			String threadName, CyclicBarrier barrier) {
		
		this.threadName = threadName;
		this.startRow = startRow;
		this.stopRow = stopRow;
		this.timeStamp1 = time1;
		this.timeStamp2 = time2;
		this.familyList = familyList;
		this.hbaseClient = HbaseMain.hbaseClient;
		this.hTable1 = hTable1;
		this.hTable2 = hTable2;
		this.barrier = barrier;
	}

	@Override
	public void run() {
		ResultScanner rsScanner = null;
		Scan scan = new Scan();
		
		try {
			// Block caching is off, so a single bulk pass does not fill the region servers' block
			// cache.
			scan.setCacheBlocks(false);
			scan.setStartRow(Bytes.toBytesBinary(this.startRow));
			scan.setStopRow(Bytes.toBytesBinary(this.stopRow));
			// Both bounds parse as epoch milliseconds; the range includes timeStamp1 and excludes
			// timeStamp2, so 1000 to 2000 keeps 1000 through 1999.
			scan.setTimeRange(Long.valueOf(timeStamp1), Long.valueOf(timeStamp2));
			// Only the first family is copied, so only it is read: a row without in-range cells
			// there is not returned.
			scan.addFamily(Bytes.toBytes(familyList.get(0)));
			rsScanner = hTable1.getScanner(scan);
			
		} catch (IOException e1) {
			e1.printStackTrace();
			logger.error(threadName + " Scanner Exception." , e1);
			System.exit(-1);
		}
		
		int count = 0;
		try {
			for (Result result : rsScanner) {
				byte[] rowKey = result.getRow();
				
				// Only the first family in familyList is copied.
				NavigableMap<byte[],byte[]> valueMap = result.getFamilyMap(Bytes.toBytes(familyList.get(0)));
				
				// Copy the row's cells of the first family into the target table
				List<Row> batch = new ArrayList<Row>();
				// getFamilyMap holds only the newest in-range value for each qualifier. The Put
				// sets no timestamp, so the copies take the destination server's write time.
				Put put = new Put(rowKey);
				for(Map.Entry<byte[], byte[]> entry : valueMap.entrySet()){
					put.addColumn(Bytes.toBytes(familyList.get(0)) 
							,entry.getKey(), entry.getValue());
				}
				batch.add(put);
				Object[] results = new Object[batch.size()];
				try {
					hTable2.batch(batch, results);
					batch.clear();
					valueMap.clear();
				} catch (Exception e) {
					e.printStackTrace();
					logger.error(threadName + " hTable2 batch error." , e);
					System.exit(-1);
				}
				count ++;
			}
		} catch (UncheckedIOException e) {
			// The scanner failed to open or to read: this ends the process, as a batch error does.
			e.printStackTrace();
			logger.error(threadName + " Scanner Exception." , e);
			System.exit(-1);
		}
		rsScanner.close();
		
		logger.info(threadName + " data count: " + count);
		logger.info(threadName + " exit.");
		// The count is added before await, so TotalTask, which runs when the last worker arrives,
		// sees every worker's count.
		Counter.totalCount(count);
		
		try {
			// An interruption or a broken barrier is only printed, and the thread then ends.
			barrier.await();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (BrokenBarrierException e) {
			e.printStackTrace();
		}

	}
	
		
}
