/*
 * Holds the UCD and utype identifiers of an SSAP response, and finds the format and reference
 * columns in a map from identifier to column number. Both lookups share GetColumn, which tries the
 * identifiers of one list in order and takes the first that maps to a positive Integer, so the
 * newer utype wins over the older UCDs when both are present.
 */
package spv.spectrum;

import java.util.Map;
import java.util.LinkedHashMap;

/**
 * The UCDs and utypes that identify the columns of an SSAP query response, and the lookup of
 * the access columns in a map of identifier to table model column (0 when absent).
 */
public class SSAP {

    /**
     * LinkedHashMap keeps insertion order when the maps are iterated; the getters return these
     * same maps, not copies.
     */
    private static Map<String,String> ucd_map = new LinkedHashMap<String,String>();
    private static Map<String,String> utype_map = new LinkedHashMap<String,String>();
    static {
	ucd_map.put("VOX:Spectrum_axes", "Names of the spectrum axes");
	ucd_map.put("VOX:Spectrum_units", "Units of the spectrum axes");
	ucd_map.put("VOX:Spectrum_Format", "Format of the spectrum file");
	ucd_map.put("VOX:Image_Format", "Format of the file");
	ucd_map.put("VOX:Image_AccessReference", "URL of the file");
	utype_map.put("ssa:Access.Format", "Format of the spectrum file");
	utype_map.put("ssa:Access.Reference", "URL of the spectrum file");
    }

    // Looked up in this order: the SSAP 1.x utype first, then the older UCDs.
    private static final String[] FORMAT_IDS = 
        {"ssa:Access.Format", "VOX:Spectrum_Format", "VOX:Image_Format"};
    private static final String[] REFERENCE_IDS = 
        {"ssa:Access.Reference", "VOX:Image_AccessReference"};

    public static Map<String,String> GetUCDMap() { return ucd_map; }
    public static Map<String,String> GetUTypeMap() { return utype_map; }

    public static int GetAccessFormatColumn(Map id_map) { 
	return GetColumn(id_map, FORMAT_IDS); 
    }
    public static int GetAccessReferenceColumn(Map id_map) { 
	return GetColumn(id_map, REFERENCE_IDS); 
    }

    // The first identifier found in a positive column, else 0.
    private static int GetColumn(Map id_map, String[] ids) {
	// Example: with ssa:Access.Format mapped to 0 and VOX:Image_Format mapped to 4, the first is
	// skipped because it is not positive, and 4 is returned; a value that is not an Integer is
	// skipped as well.
	for(String id : ids) {
	    Object column = id_map.get(id);
	    if(column instanceof Integer && ((Integer)column).intValue() > 0)
		return ((Integer)column).intValue();
	}
	return 0;
    }
}
