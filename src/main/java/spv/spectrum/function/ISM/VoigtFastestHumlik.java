package spv.spectrum.function.ISM;

import java.io.Serializable;

/**
 *  Voigt function computed with Humlicek's rational approximations,
 *  evaluated piecewise by region.
 */

class VoigtFastestHumlik implements Serializable {
    /**
     * RRTPI is 1/sqrt(pi); Y0 is the shift added to a in regions V and VI.
     */
    static double RRTPI = 0.56418958;
    static double Y0 = 1.5;
    static double[] C = { 1.0117281, -0.75197147, 0.012557727, 
                          0.010022008, -0.00024206814, 0.50084806e-6 };
    static double[] S = { 1.393237, 0.23115241, -0.15535147, 
                          0.0062183662, 0.91908299e-4, -0.62752596e-6 };
    static double[] T = { 0.31424038, 0.94778839, 1.5976826, 2.2795071, 
                          3.020637, 3.8897249 };

    static double Compute(double x_in, double a) {

        double x = Math.abs(x_in);
        double u2 = x * x;

        // Far from the core, or for large damping, the value is the Lorentzian a / (sqrt(pi) (x^2
        // + a^2)). Example: for a = 0.01 the limit is about 122.9, so x = 200 lands here and gives
        // 0.5642 * 0.01 / 40000 ≈ 1.41e-7.
        if (a >= 70.55 || x >= Math.sqrt(15100 + a * (40 - a * 3.6))) { 
            return (RRTPI * a / (u2 + a * a));  /* Region I */  
        }
        else if (a > 1.0e-6 && x >= (a < 8.425 ?Math.sqrt(164 - a * (4.3 + a * 1.8)):0 )) {
            double Y = a * a + 0.5;            /* Region II */ 
            return (RRTPI / (Y * Y + u2 * (a * a + a * a - 1 + u2)) * a * (Y + u2));  
        }
        else if (a > 1.0e-6  &&  x > 6.8 - a) {/* Region III */ 
            return (RRTPI / (0.5625 + a * a * (4.5 + a * a * (10.5 + a * a * (6 + a * a)))
                   + u2 * (-4.5 + a * a * (9 + a * a * (6 + a * a * 4))
                   + u2 * (10.5 - a * a * (6 - a * a * 6)
                   + u2 * (-6 + a * a * 4 + u2)))) * a * (1.875
                   + a * a * (8.25 + a * a * (5.5 + a * a)) 
                   + u2 * (5.25 + a * a * (1 + a * a * 3) 
                   + u2 * (0.75 * (-6 + a * a * 4) + u2))));
        }
        else if (a > 1.0e-6 && x < 2.4 * a) { /* Region IV */ 
            // 1.7724538 is sqrt(pi).
            return (1.7724538 / (272.1014 + a * (1280.829 + a 
                   * (2802.87 + a * (3764.966 + a * (3447.629 
                   + a * (2256.981 + a * (1074.409 + a * (369.1989 + a 
                   * (88.26741 + a * (13.39880 + a))))))))) 
                   + u2 * (211.678 + a * (902.3066 + a * (1758.336 
                   + a * (2037.310 + a * (1549.675 + a * (793.4273 
                   + a * (266.2987 + a * (53.59518 + a * 5))))))) + u2 
                   * (78.86585 + a * (308.1852 + a * (497.3014 + a 
                   * (479.2576 + a * (269.2916 + a * (80.39278 + a * 10))))) 
                   + u2 * (22.03523 + a * (55.02933 + a * (92.75679 + a 
                   * (53.59518 + a * 10))) + u2 * (1.496460 + a * (13.39880 
                   + a * 5) + u2))))) * (153.5168 + a * (549.3954 
                   + a * (919.4955 + a * (946.8970 + a * (662.8097 + a 
                   * (328.2151 + a * (115.3772 + a * (27.93941 + a 
                   * (4.264678 + a * .3183291)))))))) + u2 
                   * (-34.16955 + a * (-1.322256 + a * (124.5975 + a 
                   * (189.7730 + a * (139.4665 + a * (56.81652 + a * (12.79458 
                   + a * 1.2733163)))))) + u2 * (2.584042 + a * (10.46332 
                   + a * (24.01655 + a * (29.81482 + a * (12.79568 
                   + a * 1.9099744)))) + u2 * (-0.07272979 + a * (.9377051 
                   + a * (4.266322 + a * 1.273316)) + u2 * (0.5480304e-3 
                   + a * .3183291))))));          
        }
        else {
            double[] u = new double[6];       
            double[] v = new double[6];  
            double[] am1p = new double[6];
            double[] am1m = new double[6];
            double[] bm1p = new double[6];
            double[] bm1m = new double[6];
            double[] ym1p = new double[6];
            double[] ym1m = new double[6];
            double[] Q = new double[6];
            double Y = a + Y0;
            double Y2 = Y * Y;

            double sum=0, xm;
            // Each k pairs x_in - T[k] with x_in + T[k], so the sums come out the same for x_in
            // and -x_in even though they use the signed value.
            for (int k=0; k<6; k++) {
                xm =  x_in - T[k];
                u[k] = xm * xm;
                am1m[k] = 1 / (u[k] + Y2);
                bm1m[k] = am1m[k] * xm;
                ym1m[k] = am1m[k] * Y;
                xm = x_in + T[k];
                v[k] = xm * xm;
                am1p[k] = 1 / (v[k] + Y2);
                bm1p[k] = am1p[k] * xm;
                ym1p[k] = am1p[k] * Y;
            }
            // Example: a = 0 and x = 1 fail every earlier test and, since 1 <= 1.65, are summed
            // here.
            if(x <= 18.1*a + 1.65){             /* Region V   */ 
                for (int k=0; k<6; k++) {
                    sum += C[k]* (ym1m[k] + ym1p[k]) - S[k] * (bm1m[k] - bm1p[k]);
                }
            }

            else{          /* region VI  */ 
                double ap3=a+3;
                for (int k=0; k<6; k++) {
                    Q[k] = (C[k] * (u[k] * am1m[k] - Y0 * ym1m[k]) + S[k] * ap3 * bm1m[k]) / (u[k] + 2.25);
                    Q[k] += (C[k] * (v[k] * am1p[k] - Y0 * ym1p[k]) - S[k] * ap3 * bm1p[k]) / (v[k] + 2.25);
                    sum += Q[k]; 
                }
                // Region VI adds the Gaussian core exp(-x^2) to a times the correction sum.
                sum = a * sum + Math.exp(-u2); 
            }
            return sum;    
        }
    }
}
