/*
 * Captures what ConstUtil.main writes to standard output and checks that, trimmed, it is exactly
 * 4; System.out is put back even if main throws.
 */
package com.obridor.hbaseTimestamp;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class ConstUtilTest {
	
	@Test
	public void printsThreadNumOfConfXml() {
		PrintStream out = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed));
		try {
			ConstUtil.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		assertEquals("4", printed.toString().trim());
	}
	
}
