package briveto.mapimport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.JOptionPane;

/**
 * Compares the running version with the latest one published at the update address.
 */
public class Starter
{
	public static final String	VERSION		= "1.3.0-1799";
	/**
	 * The update address is set with -Dmapimport.updateUrl=...; the default points at this machine.
	 */
	public static final String	UPDATE_URL	= "http://localhost:8765/version.txt";

	/**
	 * Writes the result to the log and, when show is true, also in a message dialog. An update
	 * server that cannot be reached is reported the same way.
	 */
	public static void checkUpdate(MapImportApp app, boolean show)
	{
		String address = System.getProperty("mapimport.updateUrl", UPDATE_URL);
		String message;
		try
		{
			URLConnection connection = new URL(address).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			String latest;
			try (BufferedReader in = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8")))
			{
				latest = in.readLine();
			}
			if (latest == null || latest.trim().equals(""))
			{
				throw new IOException("no version published");
			}
			latest = latest.trim();
			if (compare(latest, VERSION) > 0)
			{
				message = "A new version " + latest + " is available (this one is " + VERSION + ")";
			}
			else
			{
				message = "Version " + VERSION + " is up to date";
			}
		}
		catch (IOException e)
		{
			message = "Unable to check for update at " + address + ": " + e;
		}
		app.log(message);
		if (show)
		{
			JOptionPane.showMessageDialog(app.main, message, "Check Update", JOptionPane.INFORMATION_MESSAGE);
		}
	}

	/**
	 * Compares the numbers of two versions one by one, e.g. 1.3.0-1799 is older than 1.3.0-1800
	 * and than 1.10.0-1.
	 */
	private static int compare(String a, String b)
	{
		String[] pa = a.split("\\D+");
		String[] pb = b.split("\\D+");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++)
		{
			long na = (i < pa.length && !pa[i].equals("")) ? Long.parseLong(pa[i]) : 0;
			long nb = (i < pb.length && !pb[i].equals("")) ? Long.parseLong(pb[i]) : 0;
			if (na != nb)
			{
				return Long.compare(na, nb);
			}
		}
		return 0;
	}
}
