/*
 * Static helpers that delete directory trees and render byte counts as short strings with a unit
 * suffix.
 */
package briveto.mapimport.tools;

import java.io.File;
import java.text.DecimalFormat;

public class Tools {

    public static DecimalFormat df1d = new DecimalFormat("#.0");
    public static DecimalFormat df2d = new DecimalFormat("#.00");


     public static void rmdir(File todelete)
      {
          // Children are removed first because File.delete cannot remove a non-empty directory.
          if (todelete.isDirectory()){
          String[] children = todelete.list();
          for (int i=0; i!=children.length; i++) {
                rmdir(new File(todelete.getAbsolutePath()+File.separatorChar+children[i]));
            }
          }
          todelete.delete();
      }

     public static void rmEmptyDir(File todelete)
      {
          if (todelete.isDirectory()){
          String[] children = todelete.list();
          for (int i=0; i!=children.length; i++){
                rmEmptyDir(new File(todelete.getAbsolutePath()+File.separatorChar+children[i]));
              }
          // The listing is read again after recursion, so a directory is deleted only once all its
          // subdirectories were pruned; any file keeps it and its ancestors.
          if (todelete.list().length==0) todelete.delete();
          }

      }

    public static String formatMem(long value) {
        float tovalue = value;
        String label = "b";

        // Thresholds are strict, so exactly 1024 stays in bytes and prints as "1024b".
        if (value  > 1024 * 1024) {
            label = "Mb";
            tovalue /= 1024 * 1024;
        } else if (value  > 1024) {
            label = "Kb";
            tovalue /= 1024;
        }

        // keep at most four characters, dropping a trailing decimal separator
        String result = df2d.format(tovalue);
        result = result.substring(0, Math.min(4, result.length()));
        // For example, 123456 gives 120.5625 Kb, formatted as "120.56", cut to "120." and trimmed
        // to "120Kb".
        if(result.endsWith(".") || result.endsWith(",")) {
            result = result.substring(0, 3);
        }

        result += label;

        return result;
    }
}
