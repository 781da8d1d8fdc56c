/*
 * Builds ConfigReader over the app's built raw configuration resource and checks that one known
 * system key, sys-client, is read and that an absent key gives null.
 */
package com.wellebex.mobile.hsbrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigReaderTest {

	@Test
	public void readsSystemSettingsFromTheBuiltRawResource() {
		ConfigReader reader = new ConfigReader(RuntimeEnvironment.getApplication());
		assertEquals("aPhone", reader.getValue("sys-client"));
		assertNull(reader.getValue("no-such-key"));
	}
}
