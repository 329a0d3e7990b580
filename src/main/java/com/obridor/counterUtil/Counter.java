/*
 * Accumulates one process-wide total: totalCount adds under the class lock, and totalResult reads
 * it without locking.
 */
package com.obridor.counterUtil;

/**
 * Synchronized counter model for multithreading.
 *
 */
public class Counter {
	
	private static int count = 0;
	
	
	public synchronized static int totalCount(int perCount) {
		count += perCount;
		return count;
	}
	
	
	public int totalResult() {
		return count;
	}
	
}
