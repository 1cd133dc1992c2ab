/*
 * Writes "abc" to a file and checks FCHashUtil's file digests, each returned as lowercase hex.
 * Also checks its base64 helper for UTF-8 text. A missing file is expected to yield an empty
 * string rather than an exception.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertEquals;

import com.fc.util.TestConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FCHashUtilTest {

	/** The published digests of "abc". */
	@Test
	public void fileDigestsMatchPublishedValues() throws Exception {
		String file = TestConfig.useConfigDir() + "abc.txt";
		FCCommon.writeFile("abc", file);
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FCHashUtil.getMD5StrFromFile(file));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", FCHashUtil.getSHA1StrFromFile(file));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad",
				FCHashUtil.getSHA256StrFromFile(file));
		assertEquals("cb00753f45a35e8bb5a03d699ac65007272c32ab0eded1631a8b605a43ff5bed"
				+ "8086072ba1e7cc2358baeca134c825a7", FCHashUtil.getSHA384StrFromFile(file));
		assertEquals("ddaf35a193617abacc417349ae20413112e6fa4e89a97ea20a9eeee64b55d39a"
				+ "2192992a274fc1a836ba3c23a3feebbd454d4423643ce80e2a9ac94fa54ca49f", FCHashUtil.getSHA512StrFromFile(file));
		assertEquals("", FCHashUtil.getMD5StrFromFile(file + ".missing"));
	}

	@Test
	public void base64OfUtf8Text() {
		// The expected value ends in a newline, so the helper's base64 output is expected to carry
		// a line terminator.
		assertEquals("5Lit5paH\n", FCHashUtil.parseStr2Base64("中文"));
	}
}
