/*
 * Checks that values set and saved through one Config are read back by a new Config, with
 * user.home moved to a temporary folder.
 */
package briveto.mapimport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConfigTest
{
	@TempDir
	File	home;

	@Test
	void valuesSurviveARestart()
	{
		System.setProperty("user.home", home.getAbsolutePath());
		Config config = new Config();
		// The fresh folder has no settings file yet, so load gives null, not a log line.
		assertNull(config.load());
		assertNull(config.getValue("groupName"));
		config.setValue("groupName", "alps");
		config.setValue("destinationPath", "/data/tiles");
		config.save();

		config = new Config();
		assertNotNull(config.load());
		assertEquals("alps", config.getValue("groupName"));
		assertEquals("/data/tiles", config.getValue("destinationPath"));
	}
}
