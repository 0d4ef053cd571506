/*
 * Static helpers read and write image pixels as four-int arrays and build 256×256 indexed-colour
 * images. getRGB and setRGB translate between packed ARGB ints and arrays ordered low byte first,
 * applying a shared colour key on read and an alpha cut-off on write, while filter blends two such
 * arrays. The RAW helpers hold a 256×256 grid of these arrays that writeRAW copies into an image
 * upside down. convertTo8b reduces a 256×256 image to at most 255 colours plus a transparent
 * index, and the path helpers swap or probe file extensions.
 */
package briveto.mapimport.tools;

import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.IndexColorModel;
import java.io.File;

public class Picture {
  
  /**
   * Colour key with alpha bits stripped; a pixel whose RGB equals it reads back as all zero, so
   * with the default 0 pure black does too.
   */
  static int transparent = 0;
  static int[] tmprgb = new int[4];
  
  /**
   * Extensions probed by findExt, in this order.
   */
  final static String[] format = {
      ".jpg",
      ".tif",
      ".png"
  };
  
  /**
   * Replaces the text from the last dot, or appends when there is none: ("tile.bmp", ".png") gives
   * "tile.png", and "tile" also gives "tile.png".
   */
  public static String forceExt(String name,String ext) {
    int i = name.lastIndexOf(".");
    if (i == -1) return name+ext;
    return name.substring(0, i)+ext;
  }
  
  /**
   * Returns the first of name with .jpg, .tif or .png that exists on disk, or null.
   */
  public static String findExt(String name) {
    for (int i=0;i!=format.length;i++) {
      String f = forceExt(name,format[i]);
      File n = new File(f);
      if (n.exists()) return f;
    }
    return null;
  }
  
  public static void setTransparent(int col) {
    transparent = col & 0x00FFFFFF;
  }

  /**
   * Fills rgba as blue, green, red, alpha from the packed int; outside the image every entry is 0.
   */
  public static void getRGB(BufferedImage pic,int x,int y,int[] rgba) {
    if ((x < 0) || (x >= pic.getWidth()) || (y < 0) || (y >= pic.getHeight())) {
      rgba[3] = 0;
      rgba[2] = 0;
      rgba[1] = 0;
      rgba[0] = 0;
      return;
    }
    int rgb = pic.getRGB(x, y);
    if ((rgb & 0x00FFFFFF) == transparent) {
      rgb = 0;
    }
    rgba[0] = (rgb   ) & 0xFF;
    rgba[1] = (rgb>> 8) & 0xFF;
    rgba[2] = (rgb>>16) & 0xFF;
    rgba[3] = (rgb>>24) & 0xFF;
  }
  
  /**
   * Per-channel linear blend, truncated by the cast: 100 and 200 at alpha 0.25 give 125.
   */
  public static void filter(int[] col0,int[] col1,double alpha,int[] dst) {
    for (int c=0;c!=4;c++) {
      dst[c] = (int)((col0[c] * (1.0 - alpha)) + (col1[c] * alpha));
    }
  }

  public static void setRGB(BufferedImage pic,int x,int y,int[] rgba) {
    if ((x < 0) || (x >= pic.getWidth()) || (y < 0) || (y >= pic.getHeight())) return;
    // Entries with alpha 127 or less are skipped and leave the existing pixel unchanged, so
    // out-of-range reads and keyed-out colours never overwrite.
    if (rgba[3] <= 127) return;
    pic.setRGB(x,y,
          rgba[0]
      | (rgba[1]<< 8)
      | (rgba[2]<<16)
      | (rgba[3]<<24)
    );
  }

  public static int[][][] allocRAW() {
    return new int[256][256][4];
  }
  
  /**
   * Zeroes in place and returns the same array so calls can be chained.
   */
  public static int[][][] clearRAW(int[][][] raw) {
    int x,y,c;
    for (y=0;y!=256;y++) {
      for (x=0;x!=256;x++) {
        for (c=0;c!=4;c++) {
          raw[y][x][c] = 0;
        }
      }
    }
    return raw;
  }
  
  public static void writeRAW(BufferedImage pic,int[][][] raw) {
    int x,y;
    for (y=0;y!=256;y++) {
      for (x=0;x!=256;x++) {
        // raw row 0 lands on the bottom image row, y 255.
        setRGB(pic,x,y,raw[255-y][x]);
      }
    }
  }
  
  public static BufferedImage convertTo8b(BufferedImage pic) {
    int x,y,k,l,m,n,i,j,realcols,dist,rgb;
    int[] oparray = new int[32768];
    int[] secondarray = new int[32768];
    int[][] tarray;
    realcols = 0;
    for (y=0;y!=256;y++) {
      for (x=0;x!=256;x++) {
        rgb = pic.getRGB(x, y);
        // Only pixels with alpha 128 or more, which set the sign bit, are counted; each channel is
        // rounded to 5 bits, e.g. 250 gives 31 and 255 gives 32, clamped to 31.
        if (rgb < 0) {
          k = ((rgb & 0xFF)+3) >> 3;
          if (k > 31) k = 31;
          l = (((rgb >> 8) & 0xFF)+3) >> 3;
          if (l > 31) l = 31;
          m = (((rgb >> 16) & 0xFF)+3) >> 3;
          if (m > 31) m = 31;
          // The low-byte channel goes in the top 5 bits; realcols counts distinct indices.
          i = (k << 10) + (l << 5) + m;
          if (oparray[i] == 0) realcols++;
          oparray[i]++;
        }
      }
    }
    tarray = new int[realcols][3];
    j = 0;
    // Compacts used indices into tarray, scaled back to 0..248, and moves their counts to the
    // front of oparray; j never exceeds i, so no unread count is overwritten.
    for (i=0;i!=32768;i++) {
      if (oparray[i] > 0) {
        tarray[j][0] = (i >> 10) << 3;
        tarray[j][1] = (((i >> 5) & 31) << 3);
        tarray[j][2] = ((i & 31) << 3);
        oparray[j] = oparray[i];
        j++;
      }
    }
    int mindist,minj,r,g,b,tmp,nearest,second;
    // Greedy chain: for each entry the nearest later colour is swapped into the next slot, so
    // neighbours in the list are similar. Every compacted count is positive, so the >0 checks
    // always pass.
    for (k=0;k<realcols-2;k++) {
      if (oparray[k] > 0) {
        mindist = 16777216;
        minj = -1;
        for (j=k+1;j<realcols;j++) {
          if (oparray[j] > 0) {
            r = tarray[k][0]-tarray[j][0];
            g = tarray[k][1]-tarray[j][1];
            b = tarray[k][2]-tarray[j][2];
            dist = (int)Math.sqrt(r*r+g*g+b*b);
            if (dist < mindist) {
              mindist = dist;
              minj = j;
            }
          }
        }
        tmp = oparray[k+1];
        oparray[k+1] = oparray[minj];
        oparray[minj] = tmp;
        int[] tmp2 = tarray[k+1];
        tarray[k+1] = tarray[minj];
        tarray[minj] = tmp2;
      }
    }
    int cols;
    int[][] palette = new int[256][3];
    cols = 0;
    // With 255 or more colours the chain is cut into 255 runs and each run's most frequent colour
    // is taken, or the colour at start if the run is empty; e.g. realcols 511 gives runs of two,
    // start 2k and end 2k+2.
    if (realcols >= 255) {
      for (k=0;k!=255;k++) {
        int start,end,maxj;
        start = (k*(realcols-1)) / 255;
        end = ((k+1)*(realcols-1)) / 255;
        maxj = 0;
        cols = start;
        for (j=start;j<end;j++) {
          if (oparray[j] > maxj) {
            maxj = oparray[j];
            cols = j;
          }
        }
        palette[k] = tarray[cols];
      }
      cols = 255;
    }
    else {
      for (k=0;k!=realcols;k++) {
        palette[k] = tarray[k];
      }
      cols = realcols;
    }
    // oparray is reused as a lookup from each 5-bit colour to its nearest palette index by squared
    // distance.
    for (k=0;k!=32768;k++) {
      r = (k >> 10) << 3;
      g = (((k >> 5) & 31) << 3);
      b = ((k & 31) << 3);
      nearest = 0;
      mindist = 16777216;
      for (l=0;l!=cols;l++) {
        i = r - palette[l][0];
        j = g - palette[l][1];
        m = b - palette[l][2];
        dist = i*i + j*j + m*m;
        if (dist < mindist) {
          mindist = dist;
          nearest = l;
        }
      }
      oparray[k] = nearest;
      // second closest palette entry
      second = nearest;
      mindist = 16777216;
      for (l=0;l!=cols;l++) {
        if (l != nearest) {
          i = r - palette[l][0];
          j = g - palette[l][1];
          m = b - palette[l][2];
          dist = i*i + j*j + m*m;
          if (dist < mindist) {
            mindist = dist;
            second = l;
          }
        }
      }
      secondarray[k] = second;
    }
    int[] cmap = new int[256];
    // Index 0 is fully transparent, so palette entry l goes to l+1 with full alpha.
    cmap[0] = 0x00000000;
    for (l=0;l!=cols;l++) {
      k = palette[l][0] | (palette[l][1]<<8) | (palette[l][2]<<16) | (0xFF<<24);
      cmap[l+1] = k;
    }
    // Gives cols+1 entries with alpha, transparent index 0 and transfer type 0, which is
    // DataBuffer.TYPE_BYTE.
    IndexColorModel icm = new IndexColorModel(8, cols+1, cmap, 0, true, 0, 0);
    BufferedImage pic2 = new BufferedImage(256,256,BufferedImage.TYPE_BYTE_INDEXED,icm);
    DataBuffer db2 = pic2.getRaster().getDataBuffer();
    n = 0;
    // n follows y*256+x, one element per pixel of the 256-wide image.
    for (y=0;y!=256;y++) {
      for (x=0;x!=256;x++) {
        rgb = pic.getRGB(x, y);
        // A pixel with alpha below 128 (a non-negative ARGB int) is written as index 0.
        if (rgb < 0) {
          k = ((rgb & 0xFF)+3) >> 3;
          if (k > 31) k = 31;
          l = (((rgb >> 8) & 0xFF)+3) >> 3;
          if (l > 31) l = 31;
          m = (((rgb >> 16) & 0xFF)+3) >> 3;
          if (m > 31) m = 31;
          i = (k << 10) + (l << 5) + m;
          // +1 skips the transparent entry at index 0.
          db2.setElem(n, oparray[i]+1);
          n++;
        }
        else {
          db2.setElem(n, 0);
          n++;
        }
      }
    }
    return pic2;
  }

}
