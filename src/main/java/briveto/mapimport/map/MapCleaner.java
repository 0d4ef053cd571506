/*
 * Process-wide record of every tile path written and whether some map needs it; clean deletes only
 * files never marked required, and init clears the record between runs.
 */
package briveto.mapimport.map;

import java.io.File;
import java.util.HashMap;

public class MapCleaner
{
    public static HashMap<String,Boolean> MapsList = new HashMap<String,Boolean>();

    public static void addMap(String path, boolean required)
    {
        synchronized (MapsList) {
            Boolean isRequired = MapsList.get(path);
            // One required registration keeps the file, whatever later calls pass.
            if (isRequired != null) required |= isRequired.booleanValue();
            MapsList.put(path, required);
        }
    }

    public static void clean()
    {
        int nb = 0;
        for (String key : MapsList.keySet()) {
            if (!MapsList.get(key).booleanValue()) nb++;
        }

        System.out.println("Deleting "+nb+" files");

        for (String key : MapsList.keySet()) {
            if (!MapsList.get(key).booleanValue()) (new File(key)).delete();
        }
    }

    public static void init()
    {
        MapsList.clear();
    }
}
