// Stand-in for the JAI codec's FileSeekableStream, which no registry serves: only the members
// that the map importer calls. It opens the file for the JDK's ImageIO readers.
package com.sun.media.jai.codec;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

public class FileSeekableStream
{
	final ImageInputStream	input;

	public FileSeekableStream(String name) throws IOException
	{
		input = new FileImageInputStream(new File(name));
	}

	public void close() throws IOException
	{
		input.close();
	}
}
