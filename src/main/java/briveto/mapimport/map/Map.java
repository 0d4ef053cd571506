/*
 * Cuts a georeferenced picture into 256-pixel PNG or JPEG tiles of a power-of-two zoom pyramid. A
 * subclass's read() fills the four reference corners and picture name; initMap projects the
 * picture border into a bounding box and derives a zoom from its size. Then initProcess queues the
 * tiles covering that box for each zoom, startProcess builds the worker threads, process loads the
 * picture and starts them, and processWait blocks until the queue drains. Workers share the queue,
 * picture and error field, and register each written path with MapCleaner.
 */
package briveto.mapimport.map;

import com.sun.media.jai.codec.FileSeekableStream;
import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageDecoder;

import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.RenderedImage;
import java.awt.image.WritableRaster;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import briveto.mapimport.MapImportApp;
import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.CoordConverter;
import briveto.mapimport.map.coord.GMConverter;
import briveto.mapimport.tools.MathTools;
import briveto.mapimport.tools.Picture;

public abstract class Map
{
	// Status de maps
	public static final int STATUS_ERROR = 0;
	public static final int STATUS_NEW = 1;
	public static final int STATUS_LOADED = 2;
	public static final int STATUS_WAITING = 3;
	public static final int STATUS_PROCESSING = 4;
	public static final int STATUS_DONE = 5;
	public static final int STATUS_TERMINATED = 6;

	/**
	 * initMap sets FORMAT_JPG for .jpg or .jpeg pictures and otherwise keeps the constructor's
	 * FORMAT_PNG8; the worker picks the tile image type and writer from it.
	 */
	public final static int FORMAT_PNG8 = 0;
	public final static int FORMAT_PNG32 = 1;
	public final static int FORMAT_JPG = 2;

	/**
	 * Indexed by the STATUS_ constants in getStatusToString, so entries must stay in the order of
	 * their values 0 to 6.
	 */
	public static final String[] STATUS = {
		"Error", "New", "Loaded", "Waiting", "Processing", "Done", "Terminated"
	};
	
	protected File file;
	protected MapImportApp app;
	
	public final static double EARTH_RADIUS = 6378.137;
	public final static double EARTH_RADIUS_METER_A = 6.378137E06;
	public final static double EARTH_RADIUS_METER_B = 6.356752314E06;
	public final static double EARTH_PERIMETER = 40075.016685578485;
	public final static double EARTH_H_PERIMETER = 20037.508342789242;
	/**
	 * Two-digit zoom folder names, e.g. zoom 5 becomes "05"; kept per thread for the same reason
	 * as dfCoord.
	 */
	private static ThreadLocal<DecimalFormat> dfZoom  = ThreadLocal.withInitial(() -> new DecimalFormat("00"));
	/**
	 * Seven digits, so tile folder and file names sort numerically, e.g. 5 becomes "0000005".
	 * DecimalFormat is not thread-safe, so each worker thread has its own.
	 */
	private static ThreadLocal<DecimalFormat> dfCoord = ThreadLocal.withInitial(() -> new DecimalFormat("0000000"));
	
	/**
	 * Created by startProcess and set back to null by processWait and reset; getStatus reads null
	 * as waiting.
	 */
	Thread[] processor;

	/**
	 * Shared work queue, locked by synchronizing on the Vector itself; setting the field to null
	 * is what tells the workers to exit.
	 */
	private Vector<Coord> tileToProcess;

	public int format;
	public Coord[] LatLon; // Les coords geo-referencees, en Lattitude/Longitude
	public Coord[] Pt;     // Les coords converties avec le systeme de coord
	// du fichier de reference
	public Coord[] Ref;
	public Coord[] PRef;
	/**
	 * Bounding box of the picture border in LatLonFromXY's output, collected in initMap and turned
	 * into tile ranges by initProcess.
	 */
	public Coord min; 
	public Coord max;
	public String mapName;
	public String picName;
	public String dstPath;
	/**
	 * Picture size in pixels; it must be set before initMap, which divides by it.
	 */
	public int picSX;
	public int picSY;
	/**
	 * Fractional zoom at which one picture pixel matches one tile pixel, computed by initMap.
	 */
	public double zoom;

	/**
	 * A value of 0 means initMap takes the level from the calibration.
	 */
	public int minZoom;
	public int maxZoom;
	/**
	 * Stay -1 until the first initMap; tiles above orgMaxZoom are queued as not required.
	 */
	public int orgMinZoom;
	public int orgMaxZoom;

	public int absMinZoom;
	public int absMaxZoom;

	/**
	 * Decoded only by loadMap in process, and dropped again by initProcess and changeConverter.
	 */
	BufferedImage picture;

	public CoordConverter coordConverter;
	public GMConverter gmConverter;
	
	/**
	 * Only the first message is kept by setError; workers poll it to stop, and "terminated" maps
	 * to STATUS_TERMINATED.
	 */
	protected String error;
	protected boolean converterDefined;
	private boolean completed;

	// Transparency
	public boolean useTransparent = false;
	public int transparent = 0xFF00FF;
	
	// ---------------------------------------------------------------------------
	public Map(File file, MapImportApp app)
	{
		this.file = file;
		this.app = app;
		LatLon = new Coord[4];
		Pt     = new Coord[4];
		Ref    = new Coord[4];
		for (int i = 0; i != 4; i++)
		{
			LatLon[i] = new Coord();
			Pt[i] = new Coord();
			Ref[i] = new Coord();
		}
		min = new Coord();
		max = new Coord();
		format = FORMAT_PNG8;
		orgMinZoom = -1;
		orgMaxZoom = -1;
		
		useTransparent = false;
		transparent = 0xFF00FF;

		gmConverter = new GMConverter();
		
		// The queue is still null here, so terminate returns at once; converterDefined stays false
		// and the map starts as STATUS_NEW.
		changeConverter(null);
	}

	// ---------------------------------------------------------------------------
	protected String findLine(BufferedReader fi, String want) throws IOException {
		// The reader must already carry a mark; each call resets to it and marks the same spot
		// again, so every search starts from that position, not after the previous match. Returns
		// null when no line starts with want.
		String line;

		fi.reset();
		// The limit covers the whole file, so the mark survives a search that reads to its end.
		fi.mark((int) file.length() + 1);
		do {
			line = fi.readLine();
		} while (line != null && !line.startsWith(want));

		return line;
	}

	// ---------------------------------------------------------------------------
	private void doClean(File dir)
	{
		// Deletes depth first, so a directory is emptied before its own delete is tried.
		if (dir == null) return;
		if (!dir.exists()) return;
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				doClean(new File(dir.getAbsolutePath() + File.separator + children[i]));
			}
		}
		// The directory is now empty so delete it
		dir.delete();
	}
	
	// ---------------------------------------------------------------------------
	public void clean()
	{
		// Removes the whole tile tree set by initProcess.
		doClean(new File(dstPath));
	}

	// ---------------------------------------------------------------------------
	public void XYFromPic(Coord pic, Coord PtOut)
	{
		// Bilinear interpolation between the four Ref corners: first along x on the top and bottom
		// edges, then along y. Example: pic (picSX/2, 0) gives px1 halfway between Ref[0].x and
		// Ref[1].x, and with pic.y 0 that is PtOut.x.
		double px1 = pic.x / picSX * (Ref[1].x - Ref[0].x) + Ref[0].x;
		double px2 = pic.x / picSX * (Ref[3].x - Ref[2].x) + Ref[2].x;
		PtOut.x = pic.y / picSY * (px2-px1) + px1;

		double py1 = pic.y / picSY * (Ref[2].y - Ref[0].y) + Ref[0].y;
		double py2 = pic.y / picSY * (Ref[3].y - Ref[1].y) + Ref[1].y;
		PtOut.y = pic.x / picSX * (py2-py1) + py1;
	}

	// ---------------------------------------------------------------------------
	protected boolean setError(String error)
	{
		// Always prints; returns true if an earlier error exists or the new message is non-null,
		// so callers can return the result as their failure flag.
		System.out.println(error);
		if (this.error != null) return true;
		this.error = error;
		return error != null;
	}

	// ---------------------------------------------------------------------------
	public boolean startProcess(int nbThread)
	{
		// Threads are only built here; process starts them.
		processor = new Thread[nbThread];
		for (int i = 0; i != processor.length; i++)
		{
			final int threadNo = i;
			processor[i] = new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					// Rows 0 to 3 hold the four neighbouring samples, 4 to 6 the interpolation
					// results; each worker has its own scratch values so no state is shared
					// between threads.
					int rgb[][] = new int[8][4];
					Coord TilePt = new Coord();
					Coord Pu = new Coord();
					Coord LatLonPt = new Coord();
					Coord PtOut = new Coord();

					// Pré-calcul
					Picture.setTransparent( (useTransparent) ? transparent : 0 );

					while (true)
					{
						try
						{
							// Polling loop; the sleep is also where an interrupt ends the worker
							// through the catch below.
							Thread.sleep(1);
							Coord tile = null;
							// The field is read once, so a null written by processWait or
							// changeConverter cannot slip in between the null check and the lock.
							Vector<Coord> queue = tileToProcess;
							if (queue == null) return;
							synchronized (queue)
							{
								if (queue.size() > 0)
								{
									tile = queue.get(0);
									queue.remove(0);
								}
							}
							if (tile != null)
							{
								// Tiles per axis at this zoom; the row folder is flipped, e.g.
								// zoom 3 gives 8 and tile.y 2 goes to folder "0000005".
								double pzoom = Math.pow(2.0 , tile.zoom);
								String name = dstPath+File.separator+dfZoom.get().format(tile.zoom)+File.separator+
											dfCoord.get().format(pzoom-1-tile.y) +File.separator;
								(new File(name)).mkdirs();
								name += dfCoord.get().format(tile.x)+".png";

								// Load previous map
								BufferedImage prevMap = null;
								File nameFile = new File(name);
								// An existing tile is kept and used as the base, its pixels copied
								// before new samples are written over the same pixels.
								if (nameFile.exists())
								{
									// This image is required, do not delete it
									tile.required = true;
									try
									{
										prevMap = ImageIO.read(nameFile);
										if (prevMap == null) throw new IOException("Unknown image format");
									}
									catch (IOException e)
									{
										// The tile is left as it is and the import ends in an error.
										setError("Unable to read "+name);
										return;
									}
								}
								MapCleaner.addMap(name, tile.required);

								// Create Map
								final int TILE_SIZE = 256;
								BufferedImage outTile;
								// JPEG has no alpha channel, so a three-byte BGR image is used.
								if (format == FORMAT_JPG)
								{
									outTile = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_3BYTE_BGR);
								}
								else
								{
									outTile = new BufferedImage(TILE_SIZE, TILE_SIZE, BufferedImage.TYPE_4BYTE_ABGR);
								}

								// Fill tile
								for (int y = 0; y != TILE_SIZE; y++)
								{
									// Position in the unit used by gmConverter, where the whole
									// tile grid spans 0 to 1; e.g. zoom 3, tile.y 2, y 128 gives
									// (2+0.5)/8 = 0.3125.
									TilePt.y = (tile.y + y / (double) TILE_SIZE) / pzoom;
									// Loop row y is written to image row 255-y, so larger TilePt.y
									// ends up at the top of the image.
									int Y = (TILE_SIZE-1-y);
									for (int x = 0; x != TILE_SIZE; x++)
									{
										// Use previous pixel
										if (prevMap != null)
										{
											outTile.setRGB(x, Y, prevMap.getRGB(x, Y));
										}

										TilePt.x = (tile.x + (double) x / TILE_SIZE) / pzoom;

										// Converti le point de GM a projection reference
										gmConverter.LatLonFromXY(TilePt, LatLonPt);
										coordConverter.XYFromLatLon(LatLonPt, PtOut);
										MathTools.ConvertPoint(coordConverter, Ref, Pt, PtOut, Pu);

										// Transformation rectangle-patate
										double ulx = Pu.x;
										double uly = Pu.y;
										// Fractional parts weight the neighbours, e.g. Pu.x 10.25
										// blends columns 10 and 11 with 0.25.
										double leftx = ulx - Math.floor( ulx );
										double lefty = uly - Math.floor( uly );
										// Chercher le pixel dans l'image de base
										Picture.getRGB(picture,(int)Pu.x, (int)Pu.y, rgb[0]);
										Picture.getRGB(picture,(int)Pu.x+1, (int)Pu.y, rgb[1]);
										Picture.getRGB(picture,(int)Pu.x, (int)Pu.y+1, rgb[2]);
										Picture.getRGB(picture,(int)Pu.x+1, (int)Pu.y+1, rgb[3]);
										// Two horizontal blends of the upper and lower pixel
										// pairs, then one vertical blend of their results.
										Picture.filter(rgb[0], rgb[1], leftx, rgb[4]);
										Picture.filter(rgb[2], rgb[3], leftx, rgb[5]);
										Picture.filter(rgb[4], rgb[5], lefty, rgb[6]);

										// Ajout le pixel a l'image de sortie
										Picture.setRGB(outTile, x, Y, rgb[6]);

										// Checked per pixel so terminate or another worker's
										// failure stops this tile promptly.
										if (error != null) return;
									}
								}

								// Write to file
								try
								{
									switch(format)
									{
									// The ABGR tile is reduced by Picture.convertTo8b before
									// writing.
									case FORMAT_PNG8:
										// Convert to 8bit
										BufferedImage img8b = Picture.convertTo8b(outTile);
										// Write to file
										ImageIO.write(img8b, "PNG", nameFile);
										break;

									case FORMAT_PNG32:
										ImageIO.write(outTile, "PNG", nameFile);
										break;

									case FORMAT_JPG:
									    ImageOutputStream ios = ImageIO.createImageOutputStream(nameFile);
										ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
										ImageWriteParam iwp = writer.getDefaultWriteParam();
										iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
										// Explicit mode is required for the quality setting to
										// apply.
										iwp.setCompressionQuality(0.75f);
										writer.setOutput(ios);
										IIOImage iioImage = new IIOImage(outTile, null, null);
										try
										{
											writer.write(null, iioImage, iwp);
										}
										finally
										{
											// Writer and stream are released even when the write
											// fails.
											writer.dispose();
											ios.close();
										}
									}
								}
								catch (IOException e)
								{
									e.printStackTrace();
									// Any non-null error stops every worker and processWait.
									error = "Error";
									return;
								}
								// Progress advances once per written tile.
								app.updateProgress();
							}
							// Besides a null queue, a worker also leaves here once completed is
							// set and an error is recorded.
							if (completed)
							{
								if (error != null) return;
							}
						}
						catch(InterruptedException e)
						{
							e.printStackTrace();
							return;
						} // end of catch
					} // end of while
				} // end of run()
			});
		}

		return error != null;
	}

	// ---------------------------------------------------------------------------
	public boolean process()
	{
		// loadMap returns true on failure; startProcess must have run before, since processor is
		// used here.
		if (loadMap()) return true;

		for (int i = 0; i != processor.length; i++)
		{
			processor[i].start();
		}

		return error != null;
	}

	// ---------------------------------------------------------------------------
	public boolean processWait()
	{
		while (true)
		{
			try
			{
				while (true)
				{
					// Polls every 100 ms until the queue is empty or an error is recorded; an
					// interrupt restarts the wait.
					Thread.sleep(100);
					synchronized (tileToProcess)
					{
						if (tileToProcess.size() == 0) break;
					}
					if (error != null) break;
				}
			}
			catch(InterruptedException e)
			{
				e.printStackTrace();
				continue;
			}
			// On error, any tiles still queued are dropped here.
			tileToProcess = null;
			// The workers leave once the queue is gone; wait for the tiles they are still writing.
			for (int i = 0; i != processor.length; i++)
			{
				try
				{
					processor[i].join();
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
				}
			}
			// With error still null, getStatus now reports STATUS_DONE.
			completed = true;
			processor = null;

			return error != null;
		}
	}

	// ---------------------------------------------------------------------------
	private BufferedImage convertRenderedImage(RenderedImage img)
	{
		// Copies a rendered image into a BufferedImage with the same color model, raster layout
		// and properties.
		if (img instanceof BufferedImage)
		{
			return (BufferedImage)img;
		}
		
		ColorModel cm = img.getColorModel();
		int width = img.getWidth();
		int height = img.getHeight();
		WritableRaster raster = cm.createCompatibleWritableRaster(width, height);
		boolean isAlphaPremultiplied = cm.isAlphaPremultiplied();
		Hashtable properties = new Hashtable();
		
		String [] keys = img.getPropertyNames();
		if (keys != null)
		{
			for (int i = 0; i < keys.length; i++)
			{
				properties.put(keys[i], img.getProperty(keys[i]));
			}
		}
		
		BufferedImage result = new BufferedImage(cm, raster, isAlphaPremultiplied, properties);
		img.copyData(raster);
		
		return result;
	}
	
	// ---------------------------------------------------------------------------
	protected boolean loadMap()
	{
		app.log("Loading "+picName);
		String e = null;
		try
		{
			// ImageIO.read returns null when no reader handles the file; for .tif or .tiff names
			// the JAI TIFF decoder is tried next.
			picture = ImageIO.read(new File(picName));
			
			if (picture == null && (
					picName.toLowerCase().endsWith(".tif") ||
					picName.toLowerCase().endsWith(".tiff")
				)
			)
			{
				// try TIFF
				FileSeekableStream fss = null;
				try
				{
					fss = new FileSeekableStream(picName);
					ImageDecoder imageDecoder = ImageCodec.createImageDecoder("tiff", fss, null);
					RenderedImage rendered = imageDecoder.decodeAsRenderedImage();
					picture = convertRenderedImage(rendered);
				}
				catch (Exception se)
				{
					picture = null;
					se.printStackTrace();
				}
				finally
				{
					try
					{
						if (fss != null) fss.close();
					}
					catch (IOException ioe)
					{
						ioe.printStackTrace();
					}
				}
			}
			
			if (picture != null)
			{
				app.log(picture.getWidth()+"x"+picture.getHeight());
				// false means success, as in the other loaders.
				return false;
			}
		}
		catch (java.lang.OutOfMemoryError f)
		{
			// Caught so that a picture too large for the heap becomes a map error instead of
			// ending the thread.
			e = "Not enought memory to read "+picName;
		}
		catch (IOException f)
		{
			e = "Unable to read "+picName;
		}
		// Reached when no decoder gave an image without throwing.
		if (e == null) e = "Unable to read "+picName;
		setError(e);
		app.logError(e);
		return true;
	}
	
	// ---------------------------------------------------------------------------
	protected boolean loadImageSize()
	{
		app.log("Loading "+picName+" size");
		ImageInputStream iis = null;
		ImageReader ir = null;
		try
		{
			// Reads only the header dimensions through an ImageReader, without decoding pixels.
			iis = ImageIO.createImageInputStream(new File(picName));
			Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
			if (readers.hasNext())
			{
				ir = readers.next();
				try
				{
					ir.setInput(iis);
					picSX = ir.getWidth(0);
					picSY = ir.getHeight(0);
					app.log(picSX+"x"+picSY);
					return false;
				}
				finally
				{
					ir.dispose();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (ir != null) ir.dispose();
			try
			{
				if (iis != null) iis.close();
			} 
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
		// Same TIFF fallback as loadMap, used only for its dimensions.
		if (picName.toLowerCase().endsWith(".tif") || picName.toLowerCase().endsWith(".tiff"))
		{
			FileSeekableStream fss = null;
			try
			{
				fss = new FileSeekableStream(picName);
				ImageDecoder imageDecoder = ImageCodec.createImageDecoder("tiff", fss, null);
				RenderedImage rendered = imageDecoder.decodeAsRenderedImage();
				picSX = rendered.getWidth();
				picSY = rendered.getHeight();
				app.log(picSX+"x"+picSY);
				return false;
			}
			catch (Exception se)
			{
				se.printStackTrace();
			}
			finally
			{
				try
				{
					if (fss != null) fss.close();
				}
				catch (IOException ioe)
				{
					ioe.printStackTrace();
				}
			}
		}
		// The message is non-null, so this returns true.
		return setError("Unable to read size of "+picName);
	}
	
	// ---------------------------------------------------------------------------
	public boolean initMap()
	{
		Coord CenterCoord = new Coord();
		Coord pt = new Coord();

		// read() returns true on failure.
		if (read()) return true;

		// Determiner le type de fichiers tile si necessaire
		{
			final String lowcase = picName.toLowerCase();
			if (lowcase.endsWith(".jpg") || lowcase.endsWith(".jpeg"))
			{
				format = FORMAT_JPG;
			}
		}

		// Convertir les coords tu fichier de ref en coords cartesiennes
		for (int i = 0; i != 4; i++)
		{
			// Ref must be filled before XYFromPic is used below.
			coordConverter.XYFromLatLon(LatLon[i], Ref[i]);
		}

		// DeterminerLimites(min, max)
		min = new Coord(Double.MAX_VALUE,Double.MAX_VALUE);
		max = new Coord(-Double.MAX_VALUE,-Double.MAX_VALUE);
		Coord PtOut = new Coord();
		Coord pic = new Coord();

		// En considerant le point de reference comme un carre
		pic.x = 0.0;
		pic.y = 0.0;
		XYFromPic(pic, pt);
		coordConverter.LatLonFromXY(pt, CenterCoord);
		coordConverter.XYFromLatLon(CenterCoord, pt);
		MathTools.ConvertPoint(coordConverter, Ref, Pt, pt, PtOut);
		pic.x = picSX;
		pic.y = 0.0;
		XYFromPic(pic, pt);
		coordConverter.LatLonFromXY(pt, CenterCoord);
		coordConverter.XYFromLatLon(CenterCoord, pt);
		MathTools.ConvertPoint(coordConverter, Ref, Pt, pt, PtOut);
		pic.x = picSX;
		pic.y = picSY;
		XYFromPic(pic, pt);
		coordConverter.LatLonFromXY(pt, CenterCoord);
		coordConverter.XYFromLatLon(CenterCoord, pt);
		MathTools.ConvertPoint(coordConverter, Ref, Pt, pt, PtOut);
		pic.x = 0.0;
		pic.y = picSY;
		XYFromPic(pic, pt);
		coordConverter.LatLonFromXY(pt, CenterCoord);
		coordConverter.XYFromLatLon(CenterCoord, pt);
		MathTools.ConvertPoint(coordConverter, Ref, Pt, pt, PtOut);

		// Only the border is sampled, at one-pixel steps, which costs 2*(picSX+picSY+2)
		// conversions; the corners are visited twice.
		for (pic.x = 0.0; pic.x <= picSX; pic.x += 1.0)
		{
			pic.y = 0.0;
			XYFromPic(pic, pt);
			coordConverter.LatLonFromXY(pt, CenterCoord);
			CenterCoord .updateMinMax(min, max);
			pic.y = picSY;
			XYFromPic(pic, pt);
			coordConverter.LatLonFromXY(pt, CenterCoord);
			CenterCoord .updateMinMax(min, max);
		}
		for (pic.y = 0.0; pic.y <= picSY; pic.y += 1.0)
		{
			pic.x = 0.0;
			XYFromPic(pic, pt);
			coordConverter.LatLonFromXY(pt, CenterCoord);
			CenterCoord .updateMinMax(min, max);
			pic.x = picSX;
			XYFromPic(pic, pt);
			coordConverter.LatLonFromXY(pt, CenterCoord);
			CenterCoord .updateMinMax(min, max);
		}

		// Forcer avec bounding box
		Coord pmin = gmConverter.XYFromLatLon(min, new Coord());
		Coord pmax = gmConverter.XYFromLatLon(max, new Coord());

		double picSizeX = (pmax.x-pmin.x);
		double picSizeY = (pmax.y-pmin.y);

		// Calcul la calibration
		zoom = picSX / (picSizeX * 256);
		zoom = (Math.log(zoom)) / (Math.log(2.0));

		// Values within 0.05 of an integer are snapped, e.g. 9.97 and 10.04 both become 10.
		double diffZ = zoom-Math.round(zoom);
		if (diffZ > 0 && diffZ < 0.05) zoom = Math.round(zoom);
		if (diffZ < 0 && diffZ > -0.05) zoom = Math.round(zoom);

		// Example: zoom 9.5 gives absMinZoom 9 and absMaxZoom floor(10.49) = 10; an exact 10 gives
		// 10 for both.
		absMinZoom = (int)Math.max(Math.floor(zoom), 1);
		if (minZoom == 0) minZoom = absMinZoom;
		absMaxZoom = (int)Math.max(minZoom, Math.floor(zoom+0.99));
		if (maxZoom == 0) maxZoom = absMaxZoom;
		// Set only on the first calibration, so later initMap calls keep the first range.
		if (orgMinZoom == -1) orgMinZoom = minZoom;
		if (orgMaxZoom == -1) orgMaxZoom = maxZoom;

		// Marks the calibration as done so getStatus moves past STATUS_NEW.
		converterDefined = (error == null);
		return error != null;
	}

	// ---------------------------------------------------------------------------
	public static String getFolder(String outputFolder, String zoneName)
	{
		// A fixed folder chain under outputFolder, ending in zoneName.
		return outputFolder + File.separator + "NoniGPSPlot" + File.separator +
				"maps" + File.separator + "other" + File.separator + zoneName;
	}
	
	public int initProcess(String outputFolder, String zoneName)
	{
		// A fresh queue and cleared error begin each run; tileToProcess being non-null moves the
		// status to waiting.
		tileToProcess = new Vector<Coord>();
		error = null;
		completed = false;		
		picture = null;
		dstPath = getFolder(outputFolder, zoneName);
		
		Coord pmin = gmConverter.XYFromLatLon(min, new Coord());
		Coord pmax = gmConverter.XYFromLatLon(max, new Coord());
		
		// For each zoom the box is scaled by 2^zoom and truncated to tile indices, both ends
		// inclusive. Example: pmin.x 0.5 and pmax.x 0.52 at zoom 6 give columns 32 and 33.
		for (int zoom = minZoom; zoom <= maxZoom; zoom++)
		{
			double scale = Math.pow(2 , zoom);

			int xStart = (int)(pmin.x * scale);
			int yStart = (int)(pmin.y * scale);
			int xEnd   = (int)(pmax.x * scale);
			int yEnd   = (int)(pmax.y * scale);

			for (int y = yStart; y <= yEnd; y++)
			{
				for (int x = xStart; x <= xEnd; x++)
				{
					Coord c = new Coord(x, y, zoom);
					// Tiles above orgMaxZoom stay deletable by MapCleaner unless another
					// registration marks them required.
					c.required = (zoom <= orgMaxZoom);
					synchronized(tileToProcess)
					{
						tileToProcess.add(c);
					}
				}
			}
		}

		return tileToProcess.size();
	}

	// ---------------------------------------------------------------------------
	protected abstract boolean read();

	// ---------------------------------------------------------------------------
	public void reset()
	{
		error = null;
		completed = false;
		processor = null;
	}
	
	// ---------------------------------------------------------------------------
	public int getStatus()
	{
		// Order matters: an error wins, then the calibration, completion, queue and threads.
		// Example: after initProcess with no threads built yet the status is STATUS_WAITING.
		if (error != null)
		{
			if (error.equals("terminated")) return STATUS_TERMINATED;
			return STATUS_ERROR;
		}
		if (converterDefined == false) return STATUS_NEW;
		if (completed) return STATUS_DONE;
		if (tileToProcess == null) return STATUS_LOADED;
		if (processor == null) return STATUS_WAITING;
		return STATUS_PROCESSING;
	}

	// ---------------------------------------------------------------------------
	public String getStatusToString()
	{
		return STATUS[ getStatus() ];
	}

	// ---------------------------------------------------------------------------
	public String getFilePath()
	{
		return file.getAbsolutePath();
	}
	
	public String getName()
	{
		return file.getName();
	}
	
	public String getError()
	{
		return error;
	}

	// ---------------------------------------------------------------------------
	@Override
	public String toString()
	{
		return file.getAbsolutePath();
	}

	// ---------------------------------------------------------------------------
	public String getInfo()
	{
		StringBuffer sb = new StringBuffer();
		sb.append("name:'").append(mapName).append("' ");
		sb.append("picName:'").append(picName).append("'\n");
		for (int i = 0; i != 4; i++)
		{
			sb.append("X=").append(Pt[i].x);
			sb.append(" Lon=").append(LatLon[i].x);
			sb.append(" Y=").append(Pt[i].y);
			sb.append(" Lat=").append(LatLon[i].y);
			sb.append("\n");
		}

		return sb.toString();
	}

	// ---------------------------------------------------------------------------
	public void terminate(boolean UseStatusTerminated)
	{
		// Acts only while a queue exists; the "terminated" error stops workers and processWait.
		// With the flag set it blocks until processWait clears the queue, retrying after
		// interrupts.
		if (tileToProcess != null)
		{
			error = "terminated";
			if (UseStatusTerminated)
			{
				while (true)
				{
					try
					{
						do
						{
							Thread.sleep(100);
						}
						while (tileToProcess != null);
						return;
					}
					catch(InterruptedException e)
					{
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	// ---------------------------------------------------------------------------
	public void changeConverter(CoordConverter converter)
	{
		// Any run is stopped first, then every state the old converter produced is dropped, so
		// initMap must run again.
		terminate(true);
		coordConverter = converter;
		error = null;
		converterDefined = false;
		completed = false;
		picture = null;
		tileToProcess = null;
	}
	
	// ---------------------------------------------------------------------------
	public void changeMinMax(int minZoomLevel, int maxZoomLevel)
	{
		// Negative levels leave the current value unchanged.
		if (minZoomLevel >= 0) minZoom = minZoomLevel;
		if (maxZoomLevel >= 0) maxZoom = maxZoomLevel;
		// 0 ("From file") is turned into the calibration's range by initMap, run again by processList(0).
		if (minZoomLevel == 0 || maxZoomLevel == 0) converterDefined = false;
	}
}
