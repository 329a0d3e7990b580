/*
 * Logs the shared total when run; HbaseMain passes it as the barrier action, so it runs once every
 * worker has added its count.
 */
package com.obridor.counterUtil;

import org.apache.log4j.Logger;

public class TotalTask implements Runnable {
	
	public Counter counter;
	public static final Logger logger = Logger.getLogger(TotalTask.class);
	
	
	public TotalTask(Counter counter) {
		this.counter = counter;
	}
	

	@Override
	public void run() {
		int total = counter.totalResult();
		logger.info("Total data: " + total);
	}

}
