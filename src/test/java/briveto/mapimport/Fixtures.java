package briveto.mapimport;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Test files and a main window that records what it logs and how many tiles it is told of.
 */
final class Fixtures
{
	/** Corners of a 10 km x 8 km Swiss grid rectangle, E 597000-607000, N 193000-201000. */
	static final double[][]	SWISS	= { { 7.399222, 46.960070 }, { 7.530605, 46.960039 }, { 7.399275, 46.888108 },
	        { 7.530482, 46.888078 } };
	/** Corners of a small area near Paris, 2.30-2.34 E, 48.86-48.88 N. */
	static final double[][]	PARIS	= { { 2.30, 48.88 }, { 2.34, 48.88 }, { 2.30, 48.86 }, { 2.34, 48.86 } };

	static class RecordingApp extends MapImportApp
	{
		// null while MapImportApp's constructor runs and already logs
		final List<String>	lines	= new CopyOnWriteArrayList<String>();
		final AtomicInteger	tiles	= new AtomicInteger();

		@Override
		public void log(String message)
		{
			super.log(message);
			if (lines != null && message != null)
			{
				lines.add(message);
			}
		}

		@Override
		public void updateProgress(int amount)
		{
			super.updateProgress(amount);
			tiles.addAndGet(amount);
		}
	}

	/** The settings file goes to home, not to the user's own. */
	static RecordingApp app(File home)
	{
		System.setProperty("user.home", home.getAbsolutePath());
		return new RecordingApp();
	}

	static void picture(File file, int width, int height) throws IOException
	{
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
		{
			for (int x = 0; x < width; x++)
			{
				image.setRGB(x, y, ((x * 255 / width) << 16) | ((y * 255 / height) << 8) | 0x40);
			}
		}
		ImageIO.write(image, "png", file);
	}

	/**
	 * Writes dir/area.map with its corners top-left, top-right, bottom-left, bottom-right as
	 * lon/lat pairs, and dir/area.png beside it.
	 */
	static File mapFile(File dir, String datum, String mmpnum, int width, int height, double[][] lonLat)
	        throws IOException
	{
		StringBuilder sb = new StringBuilder("OziExplorer Map Data File Version 2.2\nArea\narea.png\n1 ,Map Code,\n");
		sb.append(datum).append(",WGS 84,   0.0000,   0.0000,WGS 84\nMMPNUM,").append(mmpnum).append('\n');
		for (int i = 0; i < 4; i++)
		{
			sb.append("MMPXY,").append(i + 1).append(',').append((i & 1) * width).append(',')
			        .append((i >> 1) * height).append('\n');
		}
		for (int i = 0; i < 4; i++)
		{
			sb.append("MMPLL,").append(i + 1).append(", ").append(lonLat[i][0]).append(", ").append(lonLat[i][1])
			        .append('\n');
		}
		sb.append("IWH,Map Image Width/Height,").append(width).append(',').append(height).append('\n');
		File map = new File(dir, "area.map");
		Files.writeString(map.toPath(), sb.toString());
		picture(new File(dir, "area.png"), width, height);
		return map;
	}

	/** Writes dir/sheet.tfw with the world file's lines, and a 100 x 80 dir/sheet.png beside it. */
	static File worldFile(File dir, String lines) throws IOException
	{
		File tfw = new File(dir, "sheet.tfw");
		Files.writeString(tfw.toPath(), lines);
		picture(new File(dir, "sheet.png"), 100, 80);
		return tfw;
	}

	/** PARIS, 200 x 160 pixels. */
	static File smallMap(File dir) throws IOException
	{
		return mapFile(dir, "WGS 84", "4", 200, 160, PARIS);
	}
}
