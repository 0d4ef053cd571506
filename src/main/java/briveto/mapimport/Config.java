package briveto.mapimport;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * The user's settings, kept as a properties file in the home folder so they survive a restart.
 */
public class Config
{
	private File		file		= new File(System.getProperty("user.home"), ".mapimport.properties");
	private Properties	values		= new Properties();

	/**
	 * Returns a line for the log, or null when there is no settings file yet.
	 */
	public String load()
	{
		if (!file.exists())
		{
			return null;
		}
		try (InputStream in = new FileInputStream(file))
		{
			values.load(in);
			return "Settings read from " + file.getAbsolutePath();
		}
		catch (IOException e)
		{
			return "Unable to read settings from " + file.getAbsolutePath();
		}
	}

	public void save()
	{
		try (OutputStream out = new FileOutputStream(file))
		{
			values.store(out, null);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	}

	public String getValue(String key)
	{
		return values.getProperty(key);
	}

	public void setValue(String key, String value)
	{
		values.setProperty(key, value);
	}
}
