package com.fc.util;

import java.io.File;

import org.robolectric.shadows.ShadowSystemProperties;

/** The library reads fc.config.path once per sandbox, so every test class points it here. */
public final class TestConfig {

	private TestConfig() {
	}

	public static String useConfigDir() {
		File dir = new File("target/fc-config");
		dir.mkdirs();
		// The trailing slash lets callers append a file name directly, as in path + "abc.txt".
		String path = dir.getAbsolutePath() + "/";
		ShadowSystemProperties.override("fc.config.path", path);
		return path;
	}
}
