// Stand-in for the JAI codec's ImageDecoder, which no registry serves: only the member that the
// map importer calls. The decoding is handed to the JDK's own ImageIO reader of that format.
package com.sun.media.jai.codec;

import java.awt.image.RenderedImage;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

public class ImageDecoder
{
	private final String				name;
	private final FileSeekableStream	src;

	ImageDecoder(String name, FileSeekableStream src)
	{
		this.name = name;
		this.src = src;
	}

	public RenderedImage decodeAsRenderedImage() throws IOException
	{
		Iterator<ImageReader> readers = ImageIO.getImageReadersByFormatName(name);
		if (!readers.hasNext())
		{
			throw new IOException("No reader for " + name);
		}
		ImageReader reader = readers.next();
		try
		{
			reader.setInput(src.input);
			return reader.read(0);
		}
		finally
		{
			reader.dispose();
		}
	}
}
