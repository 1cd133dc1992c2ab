/*
 * Covers FCProperty's reading of a properties file and its single-key update. Also covers
 * FCCommon's file writing, directory clearing, lenient number parsing and blank checks, all under
 * the shared test config directory.
 */
package com.fc.util.tool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fc.util.TestConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** FCProperty and FCCommon. */
@RunWith(RobolectricTestRunner.class)
public class FCCommonTest {

	private String dir;

	@Before
	public void setUp() {
		dir = TestConfig.useConfigDir();
	}

	@Test
	public void setPropertyKeyValueChangesOneKey() throws Exception {
		String file = dir + "common.properties";
		new File(file).delete();
		// A missing file is expected to give null, not an empty Properties.
		assertNull(FCProperty.getProperties(file));

		FCCommon.writeFile("a=1\nb=2\n", file);
		// Only b changes. The expected result shows that the other key, a, survives the update.
		FCProperty.setPropertyKeyValue(file, "b", "3");
		Properties p = FCProperty.getProperties(file);
		assertEquals("1", p.getProperty("a"));
		assertEquals("3", p.getProperty("b"));
	}

	@Test
	public void writeFileAndClearFile() throws Exception {
		File root = new File(dir + "tree");
		new File(root, "sub").mkdirs();
		FCCommon.writeFile("城市", root + "/sub/f.txt");
		// Raw bytes are compared, not decoded strings, so the check pins writeFile to UTF-8
		// encoding of the text.
		assertArrayEquals("城市".getBytes("UTF-8"), Files.readAllBytes(new File(root, "sub/f.txt").toPath()));

		// clearFile is expected to remove everything inside the directory, including the
		// subdirectory and its file, while keeping the directory itself.
		FCCommon.clearFile(root.getPath());
		assertTrue(root.isDirectory());
		assertEquals(0, root.list().length);
	}

	@Test
	public void parsingAndNullChecks() {
		assertEquals(12, FCCommon.parseInt("12"));
		// Unparseable text, and null for the long variant, are expected to yield -1 rather than
		// throw.
		assertEquals(-1, FCCommon.parseInt("1x"));
		assertEquals(-1L, FCCommon.parseLong(null));
		// A string made only of whitespace counts as null. Text with spaces around it does not.
		assertTrue(FCCommon.isNull(" \t"));
		assertFalse(FCCommon.isNull(" a "));
	}
}
