package spv.graphics;

import java.util.HashMap;
import java.util.Map;

import spv.util.Command;
import spv.util.Logarithm;
import spv.util.XUnits;
import spv.util.YUnits;

/**
 * Base class supporting storing and accessing of input data
 **/
public class DataSet implements Cloneable
{
    /**
     * Thrown by both constructors when ingest() reports that the array sizes do not match.
     */
    private static final String errmsg="Graphics: Error in buildind Data Set.";
                                                        
    private double xdata[]=null;
    private double ydata[]=null;
    private double xerr[]=null;
    private double yerr[]=null;
    private double merr[]=null;   //..copy of yerr
    
    private double xdata_clean[]=null;
    private double ydata_clean[]=null;
    private int clean_index[]=null;   //...Position in the original arrays of each clean datum

    private boolean valid[];   //...This array will be set to true for valid data positions
    private double xmin,xmax,ymin,ymax,ymin_central,ymax_central;
    private double xposmin,yposmin,yposmin_central;
    private boolean active_errors=false;
    private boolean histogram=true;          //...tells if this data set should be plot as a histogram
    private int ndata,ndata_clean;
    
    private Map command = new HashMap();   //...Commands stored by integer index
    private String id = null;
    private GraphicsAttributes attributes = new GraphicsAttributes();
    private Logarithm log_object = null;
    private AxisType axis_type = null;

    private XUnits xunits = null;
    private YUnits yunits = null;

    /**
     *  Constructor
     **/
    public DataSet(double[] x, double[] y) throws GraphicsException
    {
	// The arrays are kept by reference, not copied. Later changes by the caller show up in the
	// getters, but the clean arrays and extremes are not recomputed.
	xdata=x; ydata=y; 

	// ingest() returns true only on a length mismatch. A null x or y fails earlier with a
	// NullPointerException on its length.
	if (ingest())
	    throw new GraphicsException(errmsg);
    }

    public DataSet(double[] x, double[] y,double[] yerror) throws GraphicsException
    {
	xdata=x; ydata=y; 
	yerr = yerror;

        // merr is copied before the length check, so a yerror of the wrong size is still copied
        // before the exception. A null yerror throws NullPointerException here.
        merr = new double[yerror.length];
        System.arraycopy(yerr,0,merr,0,yerror.length);

	if (ingest())
	    throw new GraphicsException(errmsg);
    }
    
    public double getXMax() {return xmax;} 
    public double getYMax(boolean central){if (central) return ymax_central; else return ymax;} 

    //...This method checks for unusual high values
    public double getYMax(double xmin,double xmax) 
    {
        // Returns -Double.MAX_VALUE when no valid point lies in the range. Error bars are not
        // added here, unlike in findExtremes.
        double ymax_sancho=-Double.MAX_VALUE;
        
        for (int i=0; i<xdata.length; i++)
        {
            if( !isValidDatum(ydata, i) || !isValidDatum(xdata, i) )
                continue;
            
            // The range is (xmin, xmax]: a point exactly at xmin is excluded and one at xmax is
            // included. The parameters hide the fields of the same name.
            if( xdata[i] > xmin &&
                xdata[i] <= xmax )
                if (ydata[i] >= ymax_sancho)
                    ymax_sancho = ydata[i];
        }
        
        return ymax_sancho;
    } 

    /**
     * Returns the minimum x value, or the minimum positive x value
     * if the x axis is logarithmic base 10 */
    public double getXMin() 
    {
        // The positive minimum is used only when a log10 Logarithm is set and the axis type is
        // LOGX, LOGLOG or null. It is NaN if no x is positive.
        if (log_object == null || 
            axis_type == AxisType.LINEAR || axis_type == AxisType.LOGY)
            return xmin;
        else
            if (log_object.isLog10())
                return xposmin;
            else
                return xmin;
    }
    
    /**
     * Returns the minimum y value, or the minimum positive y value
     * if the y axis is logarithmic base 10 */
    public double getYMin(boolean central)
    {
        // Same rule as getXMin, with LOGX in place of LOGY, so a log y axis never gets a
        // non-positive minimum.
        if (log_object == null || 
            axis_type == AxisType.LINEAR || axis_type == AxisType.LOGX)
            if (central)
                return ymin_central;
            else
                return ymin;
        else
            if (log_object.isLog10())
                if (central)
                    return yposmin_central;
                else
                    return yposmin;
            else
                if (central)
                    return ymin_central;
                else
                    return ymin;
    } 

    //...This method checks for unusual high or low values

    public double getYMin(double xmin,double xmax) 
    {
        // Returns Double.MAX_VALUE when no valid point lies in (xmin, xmax].
        double ymin_sancho=Double.MAX_VALUE;
        
        for (int i=0; i<xdata.length; i++)
        {
            if( !isValidDatum(ydata, i) || !isValidDatum(xdata, i) )
                continue;
            
            if( xdata[i] > xmin &&
                xdata[i] <= xmax )
                if (ydata[i] <= ymin_sancho)
                    ymin_sancho = ydata[i];
        }
        
        return ymin_sancho;
    } 

    /**
     * Returns the number of datum ponts
     */
    public int getNData() {return ndata;}

    /**
     * These return the internal arrays, so writes through them change this data set.
     */
    public double[] getXData() {return xdata;}
    public double[] getYData() {return ydata;}
    public double[] getXErrors() {return xerr;}
    /**
     * Returns the copy taken at construction, or null when no y errors were given.
     */
    public double[] getYErrors() {return merr;}
    
    public String getID() { return id; }
    
    public boolean isHistogram() {return histogram;}
    
    public void setHistogram(boolean val) {histogram=val;}
    
    public void setID(String new_id) { id = new_id; }
    
    /**
     * Gets current graphics attributes for this data set.
     * @return current graphics attibutes. */
    public GraphicsAttributes getGraphicsAttributes() { return attributes; }
    
    /**
     * Returns the Command object set for this data set at index.
     * @param i Command index.
     * @return Desired Command, or null if there is no Command
     *         at that index. */
    public Command getCommand(int i)
    {
        // The Integer key matches by value, so any Integer with the same int finds the entry.
        Integer index=new Integer(i);
        
        return (Command)command.get(index);
    }
    
    public boolean activeErrors()
    {
        return active_errors;
    }
    
    /**
     * Sets a Command for this data set at the specified index.
     * @param cmd the Command object.
     * @param i the index for this Command.
     */
    public void setCommand(Command cmd, int i)
    {
        Integer index=new Integer(i);
        // A Command already stored at this index is replaced.
        command.put(index, cmd);
    }
    
    /**
     * Sets a graphics attributes for this data set.
     * @param attr new graphics attibutes. */
    public void setGraphicsAttributes(GraphicsAttributes attr) 
    { 
        attributes = attr; 
        
	// active_errors is only ever set to true here. Once a symbol is set, y maxima include the
	// error bars even if the symbol is later cleared.
	if (attr.getSymbol() != null)
	    {
	        active_errors=true;
	        // Unlike ingest(), this leaves extremes at ±Double.MAX_VALUE when there is no clean
	        // data.
	        findExtremes();
	    }
    }
    
    void setLogarithm(Logarithm log)
    {
        log_object = log;
    }

    void setAxisType(AxisType type)
    {
        axis_type = type;
    }

    void setUnits(XUnits xu,YUnits yu)
    {
        // Extremes are recomputed on the first call, whenever a stored unit is null, and whenever
        // either unit changes.
        if( xunits == null || yunits == null ||
            ! xunits.equals( xu ) || 
            ! yunits.equals( yu ) )
            {
                xunits = xu; yunits = yu;
                findExtremes();
            }
    }

    boolean isValidDatum(int i)
    {
        // i is a position in the original arrays, not in the clean arrays.
        return valid[i];
    }
    
    /**
     * Finds the index of the next valid datum starting
     * with i. Returns the size of xdata if there are no
     * more valid data. */
    int findNextValidDatum(int i)
    {
        // Returns xdata.length when no valid datum is found at or after i.
        while( i < xdata.length && !isValidDatum(i) )
            i++;

        return i;
    }

    /**
     *  This method checks the correctness of the input data and initializes some variables
     **/
    private boolean ingest()
    {
        // differentSizes() also sets ndata, so it must run before anything reads ndata.
        if (differentSizes())
                return true;
		
        buildCleanedArrays();
        // findExtremes reads the clean arrays, so it must follow buildCleanedArrays. Any extreme
        // still at its ±Double.MAX_VALUE start value afterwards had no datum, and is set to NaN
        // below.
        findExtremes();

        //...Pongo datos basura para los 'extremes' erroneos
        if( xmax==-Double.MAX_VALUE ) xmax=Double.NaN;
        if( ymax==-Double.MAX_VALUE ) ymax=Double.NaN;
        if( ymax_central==-Double.MAX_VALUE ) ymax_central=Double.NaN;
        if( xmin==Double.MAX_VALUE ) xmin=Double.NaN;
        if( ymin==Double.MAX_VALUE ) ymin=Double.NaN;
        if( ymin_central==Double.MAX_VALUE ) ymin_central=Double.NaN;
        if( xposmin==Double.MAX_VALUE ) xposmin=Double.NaN;
        if( yposmin==Double.MAX_VALUE ) yposmin=Double.NaN;
        if( yposmin_central==Double.MAX_VALUE ) yposmin_central=Double.NaN;
        
        return false;
    }
    
    /**
     * Builds a clean x, y raw data arrays, excluding data
     * marked invalid in the original set. Sets up a valid
     * array with a boolean if datum is valid. */
    private void buildCleanedArrays()
    {
        // If fresh DataSet, make valid all datum
        // except for NaN and -1.1e+70
        
        // Initialize boolean array where if valid[i]==true, then
        // xdata[i] is valid datum
        
        valid = new boolean[xdata.length];
        
        // Assume (for now) none are valid
        
        for( int i = 0; i < valid.length; i++ ) valid[i] = false;
        
        // Find how many valid points will be saved
        
        ndata_clean=0;
        
        for (int i=0; i<xdata.length; i++)
        {
            // A pair counts only if both x and y are neither NaN nor -1.1e+70. Example:
            // x={1,NaN,3}, y={2,5,NaN} keeps only index 0, so ndata_clean is 1.
            if( isValidDatum(xdata, i) && isValidDatum(ydata, i) )
                {
                    ndata_clean++;
                }
        }
        
        // With no valid pair, the clean arrays stay null and every valid[i] stays false.
        if( ndata_clean > 0 )
            {
            // Initialize "clean" arrays
            
            xdata_clean=new double[ndata_clean];
            ydata_clean=new double[ndata_clean];
            clean_index=new int[ndata_clean];

            // Build clean data buffers and fix corresponding valid[]"s
            
            int count=0;
            
            // count indexes the clean arrays, while valid[i] and clean_index keep the original
            // positions.
            for (int i=0; i<xdata.length; i++)
                {
                    if( isValidDatum(xdata, i) && isValidDatum(ydata, i) )
                        {
                            xdata_clean[count]=xdata[i];
                            ydata_clean[count]=ydata[i];
                            clean_index[count]=i;
                            count++;
                            valid[i]=true;
                        }
                    else
                        {
                            valid[i]=false;
                        }
                }
            }
    }
    
    /**
     * Finds extreme values in xdata_clean and ydata_clean */
    void findExtremes()
    {
        //
        // Allow for setting of extremes in for loops
        //
        
        xmin = Double.MAX_VALUE;
        ymin = Double.MAX_VALUE;
        ymin_central = Double.MAX_VALUE;
        xposmin = Double.MAX_VALUE;
        yposmin = Double.MAX_VALUE;
        yposmin_central = Double.MAX_VALUE;
        xmax = -Double.MAX_VALUE;
        ymax = -Double.MAX_VALUE;
        ymax_central = -Double.MAX_VALUE;
        
        // No clean data: all extremes keep their start values.
        if( xdata_clean == null )
            return;
        
        // Find the y extremes among the central values first,
        // then among all values
        
        int invisible=xdata_clean.length/3;

        // Example: 18 clean points give invisible=6, so the central extremes use clean indexes 6
        // to 11. With 17 clean points, invisible is 0.
        if(invisible<6) invisible=0;  //...Solo no tiene en cuenta los extremos si hay
                                      //...18 o mas datos.

        for (int i=invisible; i<xdata_clean.length-invisible; i++)
            {
                updateYExtremes(i);
            }
        
        // Min and max only tighten, so the full pass below can continue from these values without
        // redoing the central points.
        ymin_central=ymin;    //..Extremes among central (most probress) values
        ymax_central=ymax;
        yposmin_central=yposmin;

        for (int i=0; i<xdata_clean.length; i++)
            {
                updateYExtremes(i);
                updateXExtremes(i);
            }
    }
    
    private void updateYExtremes(int i)
    {
        double ydatamax=ydata_clean[i];
        double ydatamin=ydata_clean[i];
        
        // The error bar widens only the upper y bound. ymin never moves down by the error.
        if( active_errors && merr != null && isValidDatum(merr, clean_index[i]) )
            ydatamax+=merr[clean_index[i]];
        
        if( ydatamin <= ymin ) ymin = ydatamin;
        // Only strictly positive values count toward yposmin, for use on a log axis.
        if (ydatamin > 0 && ydatamin <= yposmin ) yposmin = ydatamin;
        if( ydatamax >= ymax ) ymax = ydatamax;
    }
    
    private void updateXExtremes(int i)
    {
        double xdatamax=xdata_clean[i];
        double xdatamin=xdata_clean[i];
        
        if( xerr != null && active_errors )
            {
                xdatamin=xdata_clean[i]-xerr[clean_index[i]];
                xdatamax=xdata_clean[i]+xerr[clean_index[i]];
            }
        
        if( xdatamin <= xmin ) xmin = xdatamin;
        // Only strictly positive x counts toward xposmin.
        if (xdatamin > 0 && xdatamin <= xposmin ) xposmin = xdatamin;
        if( xdatamax >= xmax ) xmax = xdatamax;
    }
    
    private boolean isValidDatum(double[] data, int i)
    {
        if( data == null ) return false;
        
        // NaN needs isNaN because it compares unequal to everything. A null array makes every
        // index invalid.
        return (!Double.isNaN(data[i]) && data[i]!=-1.1e+70);
    }
    
    private boolean differentSizes()
    {
        if (xdata.length != ydata.length)
            return true;    	
        // ndata is set only once x and y lengths match. The error arrays must then match it too.
        ndata = xdata.length;
        
        if (xerr != null)
            if (xerr.length != ndata)
		return true;
        if (yerr != null)
            if (yerr.length != ndata)
		return true;
        
        return false;
    }
    
    public Object clone() throws CloneNotSupportedException
    {    
        // Object.clone is shallow: the data arrays, the command map and the units are shared with
        // the clone. Only the attributes are cloned.
        DataSet clone = (DataSet)super.clone();

        clone.attributes = (GraphicsAttributes)attributes.clone();

        return clone;
    }
}
