/*
 * Reads a TFW world file and turns its six affine parameters into the map coordinates of the four
 * image corners, then into latitude/longitude. A Lambert-style L93Converter is built first. Its
 * constants can be overridden by a companion .htm, .html or .proj file. In that file, getHtmlExtra
 * pulls numbers that follow named keys, and the shared counters array counts Standard_Parallel
 * hits. The origin plus the pixel size vectors, scaled by the image size from loadImageSize, give
 * the corners. The converter then maps each corner into LatLon.
 */
package briveto.mapimport.map;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import briveto.mapimport.MapImportApp;
import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.L93Converter;
import briveto.mapimport.tools.Picture;

public class MapTFW extends Map
{
  /**
   * Only slot 0 is used, counting Standard_Parallel matches so that successive ones fill ct_phi[0]
   * and then ct_phi[1].
   */
  private int[] counters=new int[10];
   
  public MapTFW(File file_map,MapImportApp app)
  {
    super(file_map,app);
  }
  
  /**
   * The number starts after the first space following the key and stops at any '<', so
   * "Standard_Parallel 44.0</td>" with factor π/180 yields 44° in radians. A missing key, or an
   * unparsable number, returns def unscaled.
   */
  private double getHtmlExtra(String line,String match, double def,double factor,int counter)
  {
    int i=line.indexOf(match);
    if (i==-1) return def;
    i=line.indexOf(" ",i);
    if (i==-1) return def;
    String nline=line.substring(i).trim();
    i=nline.indexOf("<");
    if (i!=-1) nline=nline.substring(0,i);
    double dn;
    try
    {
      dn=Double.parseDouble(nline);
      // The logged count is the value before this match increments it; a negative counter disables
      // counting.
      app.log("Found additionnal value for "+match+((counter>=0)?("("+counters[counter]+")"):"")+" : "+dn);
      if (counter>=0) counters[counter]++;
    }
    catch (Exception e) { return def; }
    return dn*factor;
  }

  /** Read .tif Map */
  @Override
  public boolean read()
  {
    BufferedReader file_reader;
    int i;
    
    app.log("Reading "+file.getName());
    
    Coord[] coord=new Coord[4];
    
    mapName=Picture.forceExt(file.getName(),"");
    
    for (i=0;i!=4;i++) coord[i]=new Coord();
    
    file_reader=null;
    
    // Default coordinate converter
    L93Converter ct=new L93Converter();
      
    // Use additionnal mapXX.htm file
    File file_info=new File(Picture.forceExt(file.getAbsolutePath(),".htm"));
    // Tries .htm, then .html, then .proj beside the TFW file.
    if (!file_info.exists()) file_info=new File(Picture.forceExt(file.getAbsolutePath(),".html"));
    if (!file_info.exists()) file_info=new File(Picture.forceExt(file.getAbsolutePath(),".proj"));
    if (file_info.exists())
    {
      try
      {
        String line;
        app.log("Found additionnal info "+file_info.getName());
        file_reader=new BufferedReader(new FileReader(file_info));
        while ((line=file_reader.readLine())!=null)
        {
          ct.ct_x0=getHtmlExtra(line,"False_Easting",ct.ct_x0,1,-1);
          ct.ct_y0=getHtmlExtra(line,"False_Northing",ct.ct_y0,1,-1);
          ct.ct_lc=getHtmlExtra(line,"Longitude_of_Central_Meridian",ct.ct_lc,(Math.PI/180),-1);
          ct.ct_phi0=getHtmlExtra(line,"Latitude_of_Projection_Origin",ct.ct_phi0,(Math.PI/180),-1);
          // A third or later Standard_Parallel is ignored once counters[0] reaches 2.
          if (counters[0]<2) ct.ct_phi[counters[0]]=getHtmlExtra(line,"Standard_Parallel",ct.ct_phi[counters[0]],(Math.PI/180),0);
        }
      }
      catch (Exception e){}
      finally {try { if (file_reader!=null) file_reader.close();} catch (IOException e) {}}
      // Runs whether or not the scan finished, so the constants follow whichever values were kept.
      ct.initConst();
      app.log("Extra "+ct.ct_x0+" "+ct.ct_y0+" "+ct.ct_lc+" "+ct.ct_phi0+" "+ct.ct_phi[0]+" "+ct.ct_phi[1]);
    }
    
   
    // Read .tfw file
    file_reader=null;
    try
    {
      file_reader=new BufferedReader(new FileReader(file));
      String string;
      double pscale_x_x,pscale_x_y,pscale_y_x,pscale_y_y,origin_x,origin_y;
      // All six lines must be present; a non-numeric line ends in an error. The finally block also
      // closes the reader on these early returns.
      if ((string=file_reader.readLine())==null) return setError("Scale X on X expected");
      pscale_x_x=Double.parseDouble(string.trim());
      if ((string=file_reader.readLine())==null) return setError("Scale X on Y expected");
      pscale_x_y=Double.parseDouble(string.trim());
      if ((string=file_reader.readLine())==null) return setError("Scale Y on X expected");
      pscale_y_x=Double.parseDouble(string.trim());
      if ((string=file_reader.readLine())==null) return setError("Scale Y on Y expected");
      pscale_y_y=Double.parseDouble(string.trim());
      if ((string=file_reader.readLine())==null) return setError("Origin X expected");
      origin_x=Double.parseDouble(string.trim());
      if ((string=file_reader.readLine())==null) return setError("Origin Y expected");
      origin_y=Double.parseDouble(string.trim());
      System.out.println(pscale_x_y+" + "+pscale_x_x+" / "+pscale_y_x+" + "+pscale_y_y+" from "+origin_x+" / "+ origin_y);
      coord[0].set(origin_x,origin_y);

      // Find Picture
      picName=Picture.findExt(file.getAbsolutePath());
      if (picName==null) return setError("Unable to find picture");            
      // A true result from loadImageSize marks failure and ends reading, since picSX and picSY are
      // needed below.
      if (loadImageSize()) return true;
      
      // E.g. origin x 700000, pscale_x_x 0.5 and picSX 2000 give corner 1 an x of 701000.
      // The second line (pscale_x_y) moves y along a row, the third (pscale_y_x) x down a column.
      coord[1].set(coord[0].x+(picSX*pscale_x_x),coord[0].y+(picSX*pscale_x_y));
      coord[2].set(coord[0].x+(picSY*pscale_y_x),coord[0].y+(picSY*pscale_y_y));
      // Corner 3 adds both the row and column vectors to the origin.
      coord[3].set(coord[0].x+(picSX*pscale_x_x)+(picSY*pscale_y_x),coord[0].y+(picSY*pscale_y_y)+(picSX*pscale_x_y));
      
      
      Pt[0].x=Pt[0].y=0;
      Pt[1].x=picSX;Pt[1].y=0;
      Pt[2].x=0;Pt[2].y=picSY;
      Pt[3].x=picSX;Pt[3].y=picSY;
      // An existing converter is kept, but LatLon is always computed with ct.
      if (coordConverter==null) coordConverter=ct;      
      for (i=0;i!=4;i++) ct.LatLonFromXY(coord[i],LatLon[i]);      
    }
    catch (FileNotFoundException e) {return setError("Unable to open file");} 
    catch (IOException e) {return setError("Unable to read file");}
    catch (NumberFormatException e) {return setError("Invalid number: "+e.getMessage());}
    finally {try { if (file_reader!=null) file_reader.close(); } catch (IOException e) {}}
    
    return error!=null;
  }
}
