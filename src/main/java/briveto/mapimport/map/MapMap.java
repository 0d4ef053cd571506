/*
 * Parses an OziExplorer .map calibration file into a map name, a picture file, an image size and
 * corner coordinates. The header must match first; the map and picture names come from the next
 * two lines. A Swiss Grid or linear converter is then chosen, and four MMPXY pixel points and four
 * MMPLL points are collected by their index. The pairs are reordered so that slots 0 to 3 lie
 * nearest the top-left, top-right, bottom-left and bottom-right image corners.
 * MathTools.ConvertRep then receives them with the corner pixels in Pt and the LatLon array.
 */
package briveto.mapimport.map;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

import briveto.mapimport.MapImportApp;
import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.LinearConverter;
import briveto.mapimport.map.coord.SGConverter;
import briveto.mapimport.tools.MathTools;
import briveto.mapimport.tools.Picture;

public class MapMap extends Map
{
  public MapMap(File file_map,MapImportApp app)
  {
    super(file_map,app);
  }
  
  @Override
  protected boolean read()
  {
    int i;
    
    app.log("Reading "+file.getName());
    
    Coord[] coord=new Coord[4];
    Coord[] coord_xy=new Coord[4];
    double dist[]=new double[4];
    
    for (i=0;i!=4;i++)
    {
      coord[i]=new Coord();
      coord_xy[i]=new Coord();
    }
    
    BufferedReader file_reader=null;
    try 
    {
      file_reader=new BufferedReader(new FileReader(file));
      String line=file_reader.readLine();
      if (line==null || !line.startsWith("OziExplorer Map Data File"))
        return setError("Invalid format: not an OziExplorer Map Data File");
      // The read-ahead limit is larger than the whole file, so a reset back to this point stays
      // valid however far later reads go.
      file_reader.mark((int)file.length()+1);
      mapName=file_reader.readLine();
      picName=file_reader.readLine();
      // The picture is looked up beside the .map file; failing that, by the .map file's own path.
      picName=Picture.findExt(file.getParent()+File.separator+picName);
      if (picName==null) picName=Picture.findExt(file.getAbsolutePath());
      if (picName==null) return setError("Unable to find picture");
      
      // Check for Swiss Grid
      line=findLine(file_reader,"1 ,Map Code,");
      // Swiss Grid needs the line right after the Map Code line to begin with "CH-1903,"; a
      // converter that is already set is kept.
      if (line!=null) if ((line=file_reader.readLine())!=null && line.startsWith("CH-1903,"))
      {
        app.log("Found SwissGrid Map Code");
        if (coordConverter==null) coordConverter=new SGConverter();
      }
      
      // Default to Linear
      if (coordConverter==null) coordConverter=new LinearConverter();
      
      // Count Calibration Points
      line=findLine(file_reader,"MMPNUM");
      if (line==null) return setError("Unable to find MMPNUM line");
      // Takes the text after the first comma, so "MMPNUM,4" gives 4.
      int num_pt=Integer.parseInt(line.substring(line.indexOf(",")+1).trim());
      if (num_pt!=4) return setError("Invalid number of calibration points ("+num_pt+")");
      
      // Read Calibration Points
      for (i=0;i!=4;i++) coord[i].def=false;
      // Starts at the extremes so the first point replaces both bounds; only the maximum is used
      // later, to place the corners.
      Coord coord_xy_min=new Coord(Double.MAX_VALUE,Double.MAX_VALUE);
      Coord coord_xy_max=new Coord(-Double.MAX_VALUE,-Double.MAX_VALUE);
      while ((line=file_reader.readLine())!=null)
      {
        // Calibration lines must be consecutive; the first line not starting with MMP ends the
        // loop.
        if (!line.startsWith("MMP")) break;
        String[] ln_part=line.split(",");
        if (ln_part.length!=4) 
        {
          file_reader.close();
          return setError("Invalid MMP format");
        }
        // Point numbers in the file are 1-based, so "MMPXY,1,0,0" fills slot 0.
        i=Integer.parseInt(ln_part[1].trim())-1;
        if ((i<0) || (i>=4)) 
        {
          file_reader.close();
          return setError("Invalid MMP point number");
        }
        double dx=Double.parseDouble(ln_part[2]);
        double dy=Double.parseDouble(ln_part[3]);
        if (line.startsWith("MMPXY")) 
        {
          coord_xy[i].set(dx,dy);          
          coord_xy[i].updateMinMax(coord_xy_min,coord_xy_max);
        }
        else if (line.startsWith("MMPLL")) 
        {
          coord[i].set(dx,dy);          
        }
      }
      // Each of the four slots needs both a pixel and a lat/lon value.
      for (i=0;i!=4;i++) if (!coord[i].def||!coord_xy[i].def) 
      {
        file_reader.close();
        return setError("Missing MMP value");
      }
      
      // Find Picture Info
      picSX=picSY=-1;
      line=findLine(file_reader,"IWH,Map Image Width/Height,");
      if (line!=null) 
      {
        String[] ln_part=line.split(",");
        // From "IWH,Map Image Width/Height,W,H", fields 2 and 3 hold the width and height.
        picSX=Integer.parseInt(ln_part[2].trim());
        picSY=Integer.parseInt(ln_part[3].trim());
      }
      file_reader.close();
      if ((picSX==-1)||(picSY==-1)) app.log("Warning, picture size not defined");
      
      // Sort Coordinates
      Coord coord_min=new Coord();
      for (i=0;i!=4;i++)
      {
        // Pick the point closest to corner i
        int id0=i;
        // Bit 0 of i selects the right edge and bit 1 the bottom edge: i=3 targets (maxX, maxY).
        double crd_x=(i&1)*coord_xy_max.x;
        double crd_y=(i>>1)*coord_xy_max.y;
        
        for (int j=i;j!=4;j++)
        {
          coord_min.set(coord_xy[j].x-crd_x,coord_xy[j].y-crd_y);
          dist[j]=Math.sqrt(coord_min.x*coord_min.x+coord_min.y*coord_min.y);
        }
        // This is a selection sort: only slots from i onward compete, and the winner swaps into
        // slot i together with its lat/lon partner.
        for (int j=i+1;j<4;j++) if (dist[j]<dist[id0]) id0=j;
        coord_min.set(coord_xy[id0]);
        coord_xy[id0].set(coord_xy[i]);
        coord_xy[i].set(coord_min);
        coord_min.set(coord[id0]);
        coord[id0].set(coord[i]);
        coord[i].set(coord_min);
      }
      
      if ((picSX==-1)||(picSY==-1)) // Image Size was not defined
      {
        // Without IWH, the sorted pixel points must form an axis-aligned rectangle starting at
        // (0,0), so corner 3 gives the size.
        if ((coord_xy[0].x!=0)||(coord_xy[0].y!=0)||(coord_xy[1].y!=0)||(coord_xy[2].x!=0)||(coord_xy[1].x!=coord_xy[3].x)||(coord_xy[2].y!=coord_xy[3].y))
          return setError("Invalid ref values");
        picSX=(int)coord_xy[3].x;
        picSY=(int)coord_xy[3].y;
      }
      
      Pt[0].x=Pt[0].y=0;
      Pt[1].x=picSX;Pt[1].y=0;
      Pt[2].x=0;Pt[2].y=picSY;
      Pt[3].x=picSX;Pt[3].y=picSY;
      MathTools.ConvertRep(coordConverter,coord_xy,coord,Pt,LatLon);
    }
    catch (FileNotFoundException e) {return setError("Unable to open file");} 
    catch (IOException e) {return setError("Unable to read file");}
    catch (NumberFormatException e) {return setError("Invalid number: "+e.getMessage());}
    finally {try { if (file_reader!=null) file_reader.close(); } catch (IOException e) {}}
    
    // True here exactly when an error message has been recorded.
    return error!=null;
  }
}
