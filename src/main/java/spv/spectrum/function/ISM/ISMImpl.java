/*
 * Computes interstellar absorption transmission on a wavelength grid from tabulated atomic lines,
 * atomic abundances, ionisation tables and molecular lines. ascfitusermodelinit_ must run first:
 * it reads the atom, line, ionisation and molecule files, in that order, into per-instance lists
 * and a static ionisation array, and records their sizes in static counts. compute then zeroes the
 * output array and adds the optical depth of every atomic and molecular line whose peak depth
 * passes the threshold. profile spreads each such line over nearby wavelengths using Voigt values,
 * and compute finally turns the summed depth into exp(-tau). The four file paths are static, and
 * the constructor redirects all of them to the ISMData directory when that property names one.
 */
package spv.spectrum.function.ISM;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.Serializable;
import java.net.URL;
import java.security.AccessControlException;
import java.util.ArrayList;
import java.util.List;

import spv.spectrum.SpectrumException;
import spv.util.properties.SpvProperties;

class ISMImpl implements Serializable {

    private static final String ERRMSG = "Could not open: ";

    /* data files */
    private static final String DATA_FILES = "/IE_extinction/";

    private static final String atoms_file = "atom1.dat";
    private static String atoms_data = DATA_FILES + atoms_file;
    /**
     * These counts are static, so they hold the sizes from the most recent load by any instance.
     */
    private static int n_atoms = 0;

    private static final String lines_file = "line2.dat";
    private static String lines_data = DATA_FILES + lines_file;
    private static int n_lines = 0;

    private static final String ions_file = "ions1.dat";
    private static String ions_data = DATA_FILES + ions_file;

    /**
     * Row that receives the ionisation table marked with element number 99 in the ions file.
     */
    private static int lastg = 92;

    /**
     * Indexed as [element][temperature row][ion state]. Each entry is a negative base-10 log of an
     * ion fraction, which tau_atomic turns back with 10^-value. The static block allocates all 100
     * x 7 x 7 entries up front, so the loader can write any element index below 100.
     */
    private static double[][][] ioniz_states = 
                                new double[99+1][][];
    static {
        for (int i = 0; i < ioniz_states.length; i++) {
            ioniz_states[i] = new double[7][];
            for (int j = 0; j < ioniz_states[i].length; j++) {
                ioniz_states[i][j] = new double[7];
            }
        }
    }

    /**
     * When metl is 0, tau_atomic uses only the first 2 * 65 = 130 line entries.
     */
    private static int n_h_lines = 65;

    private static final String molec_file = "fsim_h2.dat";
    private static String molec_data = DATA_FILES + molec_file;
    private static int n_molecs = 0;

    private class Atom implements Serializable {
        String name;
        int number;
        double mass;
        double solar;
        double[] deplet;
    }

    private class Line implements Serializable {
        double wvlen;
        int number;
        int ioniz;
        double absrp;
        double gamma;
        String name;
    }

    private class Molecule implements Serializable {
        double wvlen;
        int levl;
        int uvib;
        int lvib;
        int urot;
        int lrot;
        int dgen;
        double absrp;
        double gamma;
        String name;
    }

    /**
     * Filled by ascfitusermodelinit_ and indexed by position in tau_atomic and tau_molecular.
     * Line.number is used as an index into both atoms and ioniz_states.
     */
    private List lines = new ArrayList();
    private List atoms = new ArrayList();
    private List molecs = new ArrayList();

    public ISMImpl() {
        // A missing, empty or non-directory ISMData setting, or a refused property lookup, leaves
        // the default paths in place.
        try {
            String dirName = SpvProperties.GetProperty("ISMData");
            if (dirName != null && dirName.length() > 0) {
                File di = new File(dirName);
                if (di.isDirectory()) {
                    atoms_data = dirName + "/" + atoms_file;
                    lines_data = dirName + "/" + lines_file;
                    ions_data  = dirName + "/" + ions_file;
                    molec_data = dirName + "/" + molec_file;
                }
            }
        }
        catch (AccessControlException ace) {
        }
    }


    /**
     * Adds one line's optical-depth profile into u. The first loop widens a half-width in Doppler
     * units, rideal = 2^(i+4)/10 (1.6, 3.2, 6.4, up to 6553.6), until tau times the Voigt value
     * there drops to thrs or below. Example: with w0 = 1000, doppb = 10 and a final rideal of 6.4,
     * SIZE = 6.4 * 1000 * 10 / 300000 ≈ 0.213, so only samples in [999.787, 1000.213] are touched.
     * If thrs is 10 or more, rideal stays 0 and only a sample exactly at w0 is changed.
     */
    private void profile(double tau, double a, double doppb, double w0, 
                         double thrs, int n_wave, double wavelengths[], 
                         double u[])
    {
        double TAU_dummy = 10.0, rideal =0.0, STEPS =10.0, SIZE = 0.0;  
        int i = 0;
   
        /* define the dimension of the grid */
        for (i = 0; i <= 12; i++) {               
            if (TAU_dummy > thrs){
                rideal = (1 << (i+4))/STEPS;
                TAU_dummy = tau * VoigtFastestHumlik.Compute(rideal, a);
            }
        }

        SIZE = (rideal * w0 * doppb)/(300000.0);
        
        /* define the flux in the line profile */
        for (i = 0; i < n_wave; i++) {
            if (wavelengths[i] >= (w0 - SIZE) && wavelengths[i] <= (w0 + SIZE)) {
                // The Voigt argument is the velocity offset in km/s, taken relative to the sample
                // wavelength, divided by the Doppler width doppb.
                double vo = VoigtFastestHumlik.Compute(
                            Math.abs((300000.0/doppb*(wavelengths[i] - w0)/wavelengths[i])), a);
                u[i] += tau * vo;
            }
        }
    }
     
     
    /**
     * Adds optical depth from atomic lines into flux, which holds depths rather than flux until
     * compute exponentiates it. For each line entry it derives the ion fraction, the total Doppler
     * width, the abundance relative to hydrogen and the shifted wavelength. The line goes to
     * profile only if its peak depth exceeds thrs.
     */
    void tau_atomic(double Nhx, double b, double vel, double temp, double dtoh, double metl, 
                     int depl, double thrs, int n_wave, double wave[], double flux[]) {
        int iatom, it = 0, element, element_ionstate, lo_lyr=0;
        double w_dummy, a, doppb, xh;
        double N, tau;
         
        if (metl == 0.0) lo_lyr = 2 * n_h_lines;
        else lo_lyr = n_lines;
        
        // Temperatures in (0, 500] and (500, 2000] map to table rows 0 and 1. Rows 2 to 6 are used
        // only for the exact values 10000, 20000, 50000, 100000 and 300000. Any other temperature,
        // for example 5000 or 0, gives it = 7, for which the ion fraction N is taken as 1.
        if (temp > 0 && temp <= 500) it = 0;
        else if (temp > 500 && temp <= 2000) it = 1;
        else if (temp == 10000) it = 2;
        else if (temp == 20000) it = 3;
        else if (temp == 50000) it = 4;
        else if (temp == 100000) it = 5;
        else if (temp == 300000) it = 6;
        else it = 7;
                    
        for (iatom = 0; iatom < lo_lyr; iatom++) {
            element = ((Line)lines.get(iatom)).number;
            element_ionstate = ((Line)lines.get(iatom)).ioniz;
            
            /* define the ioniziation state as function of temperature */
            N = (it != 7)? Math.pow(10.0,-1.0*ioniz_states[element][it][element_ionstate]):1.0;
    
            /* define the dopplre parameter of the profile */
            double b_atom = (0.129) * Math.sqrt(temp/((Atom)atoms.get(element)).mass);
            // Adds the thermal width 0.129 * sqrt(temp / mass) in quadrature to the non-thermal b
            // that compute passes in. Example: temp 250 and mass 1 give 2.04; with b = 9.79 from
            // compute, doppb = sqrt(4.16 + 95.84) = 10, which is the user's b.
            doppb = Math.sqrt(b_atom * b_atom + b * b);

            // Elements 0 and 1 use 1 and dtoh. Element 2 uses its solar value without metl.
            // Elements 3 up to n_atoms - 1 are scaled by metl. Any other number leaves xh at 0, so
            // that line adds nothing.
            xh = 0.0;
            if (element == 0) {                                 /* element == h */
                xh = 1.0;
            }
            else if (element == 1) {                            /* element == d */
                xh = dtoh;
            } 
            else if (element == 2) {                            /* element == he */
                xh = ((Atom)atoms.get(2)).solar;
                System.out.println(element + "   " + ((Atom)atoms.get(2)).solar + "   " + xh);
            } 
            else if (element >= 3 && element < n_atoms) {
                xh = metl * ((Atom)atoms.get(element)).solar; 
            }
  
            /* dummy wavelength for calculations */
            w_dummy = ((Line)lines.get(iatom)).wvlen * (1.0 + (vel/299792.0));
      
            /* measure the optical depth at the depletion state (depl) */
            tau = 1.497e-15 * Nhx * xh * 
                              ((Atom)atoms.get(element)).deplet[depl] * w_dummy * 
                              ((Line)lines.get(iatom)).absrp * N / doppb;
    
            // deplet[depl] needs depl in 0..4; any other index throws, and ISM.addRawValues
            // catches that and reports it in its dialog.
            if (tau > thrs) {
                // 12.5663704 is 4π. The damping parameter a grows with gamma and wavelength and
                // shrinks as doppb grows.
                a = ((Line)lines.get(iatom)).gamma * w_dummy * (1e-13) / (12.5663704 * doppb);
                profile(tau, a, doppb, w_dummy,  thrs, n_wave, wave, flux);
            }
        }
    }
                                                              

    /**
     * Adds optical depth from the molecular line list into flux, sharing one column density Nh2
     * among levels with Boltzmann-type weights. ZW and BB are the listed constants times hc/kT.
     * The vibrational weights are ith[v] = (1 - e^-ZW) e^(-v ZW) for v = 0..2, and the rotational
     * weights for J = 0..9 are normalised to sum to 1. Each entry's lvib and lrot select these
     * weights, so they must lie in 0..2 and 0..9.
     */
    void tau_molecular(double Nh2, double b, double vel, double temp, double thrs, 
                        int n_wave, double wave[], double flux[])
    {
        int iatom, ig;
        double w_dummy, a, doppb;
        double Q1, ZW, BB, ZJ, Q, qz1[], ith[];
        double tau;
        /* Boltzmann constant, Planck constant, speed of light (cgs) */
        double bk = 1.381e-16;
        double HH = 6.626e-27;
        double C = 2.99792458e10;
        
      
        Q = temp * bk;  
        ZW = (4395 * C * HH) / Q;
        BB = (59.313 * C * HH) / Q;
        ith = new double[3];
        qz1 = new double[10];
        ith[0] = 1 - Math.exp((-1) * ZW);
        ith[1] = ith[0] * Math.exp((-1.0) * ZW);
        ith[2] = ith[0] * Math.exp((-2.0) * ZW);
        Q1 = 0;
      
        for (ig = 0; ig < 10; ig++) {
            ZJ = ig * (ig+1);
            // Odd J gets a factor of 3 and even J a factor of 1, on top of 2J + 1. For J = 1 the
            // term is 3 * 3 * exp(-2 BB).
            qz1[ig] = ((2 * ig + 1) * (2 * (ig % 2) + 1)) * Math.exp((-1 * ZJ) * BB);
            Q1 +=  qz1[ig];                   
        }
        
        for (ig = 0; ig < 10; ig++) {
            qz1[ig] = qz1[ig] / Q1; 
        }

        for (iatom = 0; iatom < n_molecs; iatom++) {
            /* dummy wavelength for calculations */	
            w_dummy = ((Molecule)molecs.get(iatom)).wvlen * (1.0 + (vel/299792.0));
            // The thermal width uses temp / 2, which is the atomic formula with a mass of 2.
            double b_molec  = (0.129) * Math.sqrt(0.5 * temp);
            doppb = Math.sqrt(b_molec * b_molec + b * b);
            // With Nh2 = 0 every tau is 0, so no molecular line passes a non-negative thrs.
            tau = 1.497e-15 * Nh2 * w_dummy * ((Molecule)molecs.get(iatom)).absrp / 
                  doppb * ith[((Molecule)molecs.get(iatom)).lvib] * 
                  qz1[((Molecule)molecs.get(iatom)).lrot];
      
            if (tau > thrs) {
                a = ((Molecule)molecs.get(iatom)).gamma * w_dummy * (1e-13) / (12.5663704 * doppb);
                profile(tau, a, doppb, w_dummy,  thrs, n_wave, wave, flux);
            }
        } 
    }
    
    /**
     * Returns 0 after all four files are read, or 1 if a read fails with IOException. Throws
     * SpectrumException when a file cannot be opened, leaving later files unread. Each loop stops
     * at the first empty line or at end of input, where readLine returns null and the resulting
     * NullPointerException is caught. Calling this again appends to the lists rather than
     * replacing them.
     */
    int ascfitusermodelinit_() throws SpectrumException
    {
        BufferedReader fileinfo = null;  
        String ibuffer = null;
        
        fileinfo = openDataResource(atoms_data);
        
        try {
            while ((ibuffer = fileinfo.readLine()).length() > 0) {
                if (ibuffer.charAt(0) == '#') continue;
                String[] tokens = ibuffer.split(" +");
                String name = tokens[0];
                int number = (new Integer(tokens[1])).intValue();
                double mass = (new Double(tokens[2])).doubleValue();
                double solar = (new Double(tokens[3])).doubleValue();
                double deplet0 = (new Double(tokens[4])).doubleValue();
                double deplet1 = (new Double(tokens[5])).doubleValue();
                double deplet2 = (new Double(tokens[6])).doubleValue();
                double deplet3 = (new Double(tokens[7])).doubleValue();
                double deplet4 = (new Double(tokens[8])).doubleValue();
                    
                Atom atom = new Atom();
                atom.name = name;
                atom.number = number;
                atom.mass = mass;
                // Abundances are logs on a scale where 12 gives 1.0 and 8.5 gives 10^-3.5 ≈
                // 3.16e-4; -99 marks none and gives 0. Depletions are base-10 logs too, so 0 gives
                // 1 and -1 gives 0.1.
                atom.solar = (solar != -99.0) ? Math.pow(10.0, (solar - 12.0) ) : 0.0;
                atom.deplet = new double[5];
                atom.deplet[0] = Math.pow(10.0, deplet0);
                atom.deplet[1] = Math.pow(10.0, deplet1);
                atom.deplet[2] = Math.pow(10.0, deplet2);
                atom.deplet[3] = Math.pow(10.0, deplet3);
                atom.deplet[4] = Math.pow(10.0, deplet4);
                atoms.add(atom);
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return 1;
        }
        catch (NullPointerException npe) {
        }
        // Set before the ions file is read, because that loop uses it.
        n_atoms = atoms.size();

        fileinfo = openDataResource(lines_data);

       /* open file and read the parameters */
        try {
            while ((ibuffer = fileinfo.readLine()).length() > 0) { 
                if (ibuffer.charAt(0) == '#') continue;
                // The name comes from fixed columns 11 to 19, while the numeric fields are split
                // on spaces.
                String name = ibuffer.substring(11, 20);
                double wavelength = 0;

                String[] tokens = ibuffer.split(" +");
                String strwl = tokens[0];
                // A line that starts with spaces splits into an empty first token, so the
                // wavelength is then the second token.
                if (strwl.length() != 0)
                    wavelength = (new Double(strwl)).doubleValue();
                else 
                    wavelength = (new Double(tokens[1])).doubleValue();
                    
                // The fields after column 30 are read from index 1, skipping the first token,
                // which is empty when column 30 is a space.
                tokens = ibuffer.substring(30).split(" +");
                int number = (new Integer(tokens[1])).intValue();
                int ioniz = (new Integer(tokens[2])).intValue();
                double absorb = (new Double(tokens[3])).doubleValue();
                double gamma = (new Double(tokens[4])).doubleValue();
            
                Line line = new Line();
                line.wvlen = wavelength;
                line.name = name;
                line.number = number;
                line.ioniz = ioniz;
                line.absrp = absorb;
                line.gamma = gamma;
                lines.add(line);
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return 1;
        }
        catch (NullPointerException npe) {
        }
        n_lines = lines.size();

        fileinfo = openDataResource(ions_data);

      /* open file and read the parameters */
        try {
            // Each non-comment header gives an element index g, followed by seven lines of seven
            // values, one line per temperature row. g = 99 is stored in row lastg.
            while ((ibuffer = fileinfo.readLine()).length() > 0) { 
                if (ibuffer.charAt(0) != '#') {
                    int g;

                    String[] tokens = ibuffer.split(" +");
                    g = (new Integer(tokens[0])).intValue();
                    for (int i = 0; i < 7; i++) {
                        int j = 0;
                        String strtmp = fileinfo.readLine();
                        String[] tokens1 = strtmp.split(" +");
                        double a = (new Double(tokens1[j++])).doubleValue();
                        double b = (new Double(tokens1[j++])).doubleValue();
                        double c = (new Double(tokens1[j++])).doubleValue();
                        double d = (new Double(tokens1[j++])).doubleValue();
                        double e = (new Double(tokens1[j++])).doubleValue();
                        double fv = (new Double(tokens1[j++])).doubleValue();
                        double gv = (new Double(tokens1[j++])).doubleValue();
                        ioniz_states[g==99? lastg:g][i][0] = a;
                        ioniz_states[g==99? lastg:g][i][1] = b;
                        ioniz_states[g==99? lastg:g][i][2] = c;
                        ioniz_states[g==99? lastg:g][i][3] = d;
                        ioniz_states[g==99? lastg:g][i][4] = e;
                        ioniz_states[g==99? lastg:g][i][5] = fv;
                        ioniz_states[g==99? lastg:g][i][6] = gv;
                    }
                }
                for (int i = 0; i < n_atoms; i++) {
                    if (ioniz_states[i][0][0] != 100.0) {
                        for (int j = 0; j < 7; j++) {
                            for (int k = 0; k < 7; k++) {
                                ioniz_states[i][j][k] = ioniz_states[lastg][j][k];
                             }
                         }
                    }
                }
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return 1;
        }
        catch (NullPointerException npe) {
        }

      /* open file and read the parameters */
        fileinfo = openDataResource(molec_data);

        try {
            while ((ibuffer = fileinfo.readLine()).length() > 0) { 
                if (ibuffer.charAt(0) == '#') continue;
                String[] tokens = ibuffer.split(" +");
                int i = 0;
                // Token 0 is skipped; the eight fields come from indexes 1 to 8.
                int uvib = (new Integer(tokens[1+i++])).intValue();
                int lvib = (new Integer(tokens[1+i++])).intValue();
                int urot = (new Integer(tokens[1+i++])).intValue();
                int lrot = (new Integer(tokens[1+i++])).intValue();
                double wavelength = (new Double(tokens[1+i++])).doubleValue();
                double absorb = (new Double(tokens[1+i++])).doubleValue();
                int dgen = (new Integer(tokens[1+i++])).intValue();
                double gamma = (new Double(tokens[1+i++])).doubleValue();
            
                Molecule mol = new Molecule(); 
                mol.uvib = uvib;
                mol.lvib = lvib;
                mol.urot = urot;
                mol.lrot = lrot;
                mol.wvlen = wavelength;
                mol.absrp = absorb;
                mol.dgen = dgen;
                mol.gamma = gamma;
                molecs.add(mol);
            }
        }
        catch(IOException ex) {
            ex.printStackTrace();
            return 1;
        }
        catch (NullPointerException npe) {
        } 
        n_molecs = molecs.size();
       
        return 0;
    }

    /**
     * Looks the path up as a classpath resource relative to this class, and if none is found opens
     * the same path as a file: URL. Any failure to open becomes a SpectrumException that names the
     * path.
     */
    private LineNumberReader openDataResource(String file) 
                                                throws SpectrumException {

        /* open file and read the parameters */
        LineNumberReader fileinfo = null;
        try {
            URL datafile = getClass().getResource(file);
            if (datafile == null) 
                datafile = new URL("file:" + file);
            fileinfo = new LineNumberReader(new BufferedReader(
                       new InputStreamReader(datafile.openStream())));
        }
        catch (FileNotFoundException e) {
            throw new SpectrumException(ERRMSG + file);
        }
        catch (IOException e) {
            throw new SpectrumException(ERRMSG + file);
        }
        return fileinfo;
    }
    
    /**
     * Returns transmission in u for the first n_wave wavelengths. u serves first as the
     * optical-depth accumulator that tau_atomic and tau_molecular add into, which is why it is
     * zeroed first and exponentiated last. The return value is always 0.
     */
    int compute(double[] wave, double u[], int n_wave,
                 double Nh, double b, double vel, double temp, double dtoh, double Nh2, 
                 double metl, double depl, double thrs) 
    {
        int i;

        double b_dummy, b_min;

        b_dummy = b;
        // Removes the thermal width of a mass-1 species from b so tau_atomic can add each species'
        // own width back. A b below b_min becomes 0. Example: b = 10 and temp = 250 give b_min ≈
        // 2.04 and b_dummy ≈ 9.79.
        b_min= 0.129 * Math.sqrt(temp);
        if (b_min > b) b_dummy = b_min;
        b_dummy = Math.sqrt((b_dummy * b_dummy) - (b_min * b_min));
          
        for (i = 0; i < n_wave; i++) u[i] = 0.0;
          
        // Casting depl to int truncates it, so 1.7 selects depletion column 1.
        tau_atomic(Nh, b_dummy, vel, temp, dtoh, metl, (int)depl, thrs, n_wave, wave, u); 
        // Only prints a warning; tau_molecular still runs with the given Nh2.
        if (temp > 2000 && Nh2 > 0) {
            System.out.println("WARNING:  You have specified an H2 column density for \ncomponent whose temperature is probably too high to have \nmolecular gas.  You may want to set nh2=0. or lower the \ntemperature of component\n");
        }
        tau_molecular(Nh2, b_dummy, vel, temp, thrs, n_wave, wave, u);
            
        // Example: a summed depth of 0 gives 1, and a depth of 1 gives about 0.368.
        for (i = 0; i < n_wave; i++) u[i] = Math.exp(-1.0 * u[i]);

        return 0;
    }
    
 }
