/*
 * Loads the run settings once, in a static initializer, from conf/conf.xml beside the directory
 * that holds the running jar or classes, and exposes them as public constants for the other
 * classes. The location comes from HbaseMain's code source and is URL-decoded, so encoded
 * characters such as %20 become plain. If decoding fails or the file is missing, the process ends
 * with exit code -1 before any constant is set.
 */
package com.obridor.hbaseTimestamp;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.hadoop.conf.Configuration;
import org.apache.hadoop.fs.Path;

public class ConstUtil {
	
	private static Configuration configuration = new Configuration();
	private static String basePath;
	
	public static final String BASE_DIR;
	public static final String HBASE_ZOOKEEPER_QUORUM_SOU;
	public static final String HBASE_MASTER_SOU;
	public static final String HBASE_ZOOKEEPER_QUORUM_DES;
	public static final String HBASE_MASTER_DES;
	public static final String HBASE_CLIENT_RETRIES_NUMBER;
	public static final String HBASE_CLIENT_PAUSE;
	public static final String THREAD_NUM;
	public static final String LOG4J_PATH;
	public static final String LOG_PATH;

	
	static {
		try {
			basePath = URLDecoder.decode(HbaseMain.class.getProtectionDomain().getCodeSource().getLocation().getFile(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			System.out.println("找不到主类ConstUtil");
			System.exit(-1);
		}
		// Example: /opt/app/lib/app.jar yields /opt/app/lib/../conf/conf.xml, which is
		// /opt/app/conf/conf.xml.
		String xmlPath = basePath.substring(0, basePath.lastIndexOf("/"))	+ "/../conf/conf.xml";
		
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss ");
		Path path = new Path(xmlPath);
		File file = new File(xmlPath);
		
		if (!file.exists()) {
			System.out.println(dateFormat.format(new Date())
					+" [ERROR]  \"conf.xml\" File not found.");
			System.exit(-1);
		}
		
		configuration.addResource(path);
		
		// Configuration.get returns null for a key missing from the file, and
		// Integer.valueOf(THREAD_NUM) then throws NumberFormatException.
		BASE_DIR = configuration.get("BASE_DIR");
		HBASE_ZOOKEEPER_QUORUM_SOU = configuration.get("HBASE_ZOOKEEPER_QUORUM_SOU");
		HBASE_MASTER_SOU = configuration.get("HBASE_MASTER_SOU");
		HBASE_ZOOKEEPER_QUORUM_DES = configuration.get("HBASE_ZOOKEEPER_QUORUM_DES");
		HBASE_MASTER_DES = configuration.get("HBASE_MASTER_DES");
		HBASE_CLIENT_RETRIES_NUMBER = configuration.get("HBASE_CLIENT_RETRIES_NUMBER");
		HBASE_CLIENT_PAUSE = configuration.get("HBASE_CLIENT_PAUSE");
		THREAD_NUM = configuration.get("THREAD_NUM");
		LOG4J_PATH = configuration.get("LOG4J_PATH");
		LOG_PATH = configuration.get("LOG_PATH");
	}
	
	
	/**
	 * Prints THREAD_NUM, which shows whether the file loaded.
	 */
	public static void main(String[] args) {
		System.out.println(ConstUtil.THREAD_NUM);
	}
	
}
