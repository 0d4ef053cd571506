// Stand-in for the JAI codec's ImageCodec, which no registry serves: only the member that the map
// importer calls.
package com.sun.media.jai.codec;

public class ImageCodec
{
	/**
	 * The decoder for the format name, e.g. "tiff"; param is not used.
	 */
	public static ImageDecoder createImageDecoder(String name, FileSeekableStream src, Object param)
	{
		return new ImageDecoder(name, src);
	}
}
