/*
 * Maps points from one four-corner reference shape onto another by intersecting lines through the
 * corners. Corners 0-1 and 2-3 form two opposite sides, and 0-2 and 1-3 the other two. A line from
 * the meeting point of the latter pair through the source point cuts sides 0-1 and 2-3, and the
 * relative positions of those cuts, and of the point between them, are carried over to the same
 * sides of the target shape.
 */
package briveto.mapimport.tools;

import briveto.mapimport.map.coord.Coord;
import briveto.mapimport.map.coord.CoordConverter;

public class MathTools {

  // Returns 0 if the lines are parallels.
  // Returns 1 if the lines are intersecting, but the intersection point
  // lies beyond the end of the two segments.
  // Returns 2 if there is an intersection.
  // The point of intersection is returned in point.
  private static int Intersect(CoordConverter conv, Coord p1,Coord p2,Coord p3,Coord p4,Coord point)
  {
      double x,y,u,v,den;

      // den is the 2D cross product of directions p1→p2 and p3→p4; below conv.epsilon() the lines
      // count as parallel and point is left untouched.
      den = (p2.x - p1.x) * (p4.y - p3.y) - (p2.y - p1.y) * (p4.x - p3.x);
      if (Math.abs(den) < conv.epsilon()) return 0;
      // u and v are the parameters along p1→p2 and p3→p4, and point is the mean of the two
      // parametric points; e.g. p1=(0,0), p2=(2,0), p3=(1,-1), p4=(1,1) gives den 4, u=v=0.5,
      // point (1,0) and result 2.
      u = ((p1.y - p3.y) * (p4.x - p3.x) - (p1.x - p3.x) * (p4.y - p3.y)) / den;
      v = ((p1.y - p3.y) * (p2.x - p1.x) - (p1.x - p3.x) * (p2.y - p1.y)) / den;
      x = (u * (p2.x - p1.x) + p1.x + (v * (p4.x - p3.x) + p3.x)) / 2;
      y = (u * (p2.y - p1.y) + p1.y + (v * (p4.y - p3.y) + p3.y)) / 2;
      point.x = x;
      point.y = y;

      // Only u is tested, so 2 means the hit lies between p1 and p2 whatever v is.
      if ((u >= 0) && (u <= 1)) return 2;
      return 1;
  }

  /**
   * Applies the ConvertPoint mapping to src[0..3], writing into the existing dst[0..3] objects.
   */
  public static void ConvertRep(
      CoordConverter conv,
      Coord[] s0Rep,
      Coord[] s1rep,
      Coord[] src,
      Coord[] dst)
  {
    int i,j;
    double te;
    Coord pt = new Coord();
    Coord ptcc = new Coord();
    Coord[][] pt1 = new Coord[2][4];
    Coord[][] pt2 = new Coord[2][4];
    for (i=0;i!=4;i++) {
      for (j=0;j!=2;j++) {
        pt1[j][i] = new Coord();
        pt2[j][i] = new Coord();
      }
    }
    // ptcc is where the lines through corners 0-2 and 1-3 meet; v is 0 when they are parallel.
    int v = Intersect(conv,s0Rep[0],s0Rep[2],s0Rep[1],s0Rep[3],ptcc);
    for (i=0;i!=4;i++) {
      for (j=0;j!=2;j++) {
        int k = j*2;
        if (v != 0) pt.set(ptcc);
        else pt.set(src[i].x,src[i].y-100);
        Intersect(conv,pt,src[i],s0Rep[k+0],s0Rep[k+1],pt1[j][i]);
        te = (pt1[j][i].x - s0Rep[k+0].x)/(s0Rep[k+1].x - s0Rep[k+0].x);
        pt2[j][i].x = te * (s1rep[k+1].x - s1rep[k+0].x) + s1rep[k+0].x;
        pt2[j][i].y = te * (s1rep[k+1].y - s1rep[k+0].y) + s1rep[k+0].y;
      }
    }
    for (i=0;i!=4;i++) {
      te = (src[i].y - pt1[0][i].y)/(pt1[1][i].y - pt1[0][i].y);
      dst[i].x = te * (pt2[1][i].x - pt2[0][i].x) + pt2[0][i].x;
      dst[i].y = te * (pt2[1][i].y - pt2[0][i].y) + pt2[0][i].y;
    }
  }

  public static int ConvertPoint(
      CoordConverter conv,
      Coord[] s0Rep,
      Coord[] s1rep,
      Coord src,
      Coord dst)
  {
    int i,j;
    double te;
    Coord pt = new Coord();
    Coord ptcc = new Coord();
    Coord[] pt1,pt2;
    pt1 = new Coord[2];
    pt2 = new Coord[2];
    for (j=0;j!=2;j++) {
      pt1[j] = new Coord();
      pt2[j] = new Coord();
    }
    int v = Intersect(conv,s0Rep[0],s0Rep[2],s0Rep[1],s0Rep[3],ptcc);
    for (j=0;j!=2;j++) {
      int k = j*2;
      // With parallel sides, a point 100 units off src on y gives a vertical line through src
      // instead.
      if (v != 0) pt.set(ptcc);
      else pt.set(src.x,src.y-100);
      Intersect(conv,pt,src,s0Rep[k+0],s0Rep[k+1],pt1[j]);
      // te is the fraction along side k..k+1 measured on x alone, then reused on the matching
      // target side.
      te = (pt1[j].x - s0Rep[k+0].x)/(s0Rep[k+1].x - s0Rep[k+0].x);
      pt2[j].x = te * (s1rep[k+1].x - s1rep[k+0].x) + s1rep[k+0].x;
      pt2[j].y = te * (s1rep[k+1].y - s1rep[k+0].y) + s1rep[k+0].y;
    }
    // The second fraction is taken on y between the two cuts and applied between their mapped
    // images.
    te = (src.y - pt1[0].y)/(pt1[1].y - pt1[0].y);
    dst.x = te * (pt2[1].x - pt2[0].x) + pt2[0].x;
    dst.y = te * (pt2[1].y - pt2[0].y) + pt2[0].y;
    // Returns the intersection code of the corner lines, so 0 tells the caller the vertical-line
    // fallback was used.
    return v;
  }

}
