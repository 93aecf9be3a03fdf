/*
 * Computes the geodesic distance and the initial and final bearings between two latitude/longitude
 * points on the WGS-84 ellipsoid, using Vincenty's inverse method. computeDistanceAndBearing
 * iterates the longitude difference on the auxiliary sphere until it settles, then applies series
 * corrections to get the distance. It returns everything in a LocationBearingDistance holder,
 * together with the input coordinates converted to radians.
 */
package com.obvobex.info.androidtracker.utils;

/**
 * This class contains utility methods
 */
public class LocationJavaUtils {

    /**
     * Plain result holder: coordinates in radians, distance in metres, and bearings in degrees
     * within the atan2 range of -180 to 180.
     */
    public static class LocationBearingDistance{
        public double lat1 = 0, lng1 = 0, lat2 = 0, lng2 = 0;
        public float distance = 0, initialBearing = 0, finalBearing = 0;
    }

    /**
     * Computes the distance and bearings between 2 geographical points using GPS coordinates
     * in degrees decimal (Vincenty inverse formula)
     * @param lat1 in degrees
     * @param lng1 in degrees
     * @param lat2 in degrees
     * @param lng2 in degrees
     * @return distance in meters, bearings in degrees and the input coordinates in radians
     */
    public static LocationBearingDistance computeDistanceAndBearing(double lat1, double lng1,
                                                                    double lat2, double lng2) {
            double a = 6378137, b = 6356752.3142, f = 1/298.257223563; // WGS-84 ellipsoid params
            double L = lng2 * (Math.PI / 180) - lng1 * (Math.PI / 180);
            // Reduced latitudes on the auxiliary sphere, scaled by 1 - f.
            double U1 = Math.atan((1 - f) * Math.tan(lat1 * (Math.PI / 180)));
            double U2 = Math.atan((1 - f) * Math.tan(lat2 * (Math.PI / 180)));
            double sinU1 = Math.sin(U1), cosU1 = Math.cos(U1);
            double sinU2 = Math.sin(U2), cosU2 = Math.cos(U2);
            double cosSqAlpha = 0.0, sinSigma = 0.0, cos2SigmaM = 0.0, cosSigma = 0.0, sigma = 0.0;
            double lambda = L;

            double sinLambda = 0.0, cosLambda = 0.0, sinSqSigma;
            // Refines lambda at most 20 times. If the tolerance is never met, as can happen for
            // nearly antipodal points, the last estimate is used without any signal.
            for (int i=0; i<20; i++) {
                sinLambda = Math.sin(lambda);
                cosLambda = Math.cos(lambda);
                sinSqSigma = (cosU2*sinLambda) * (cosU2*sinLambda) +
                        (cosU1*sinU2-sinU1*cosU2*cosLambda) * (cosU1*sinU2-sinU1*cosU2*cosLambda);
                sinSigma = Math.sqrt(sinSqSigma);
                cosSigma = sinU1*sinU2 + cosU1*cosU2*cosLambda;
                sigma = Math.atan2(sinSigma, cosSigma);
                // Coincident points give sinSigma 0, so sinAlpha is forced to 0 instead of
                // dividing by zero.
                double sinAlpha = (sinSigma == 0) ? 0.0 : cosU1*cosU2 * sinLambda / sinSigma;
                cosSqAlpha = 1 - sinAlpha*sinAlpha;
                // cosSqAlpha is 0 when both points lie on the equator, so cos2SigmaM is set to 0
                // there to avoid dividing by zero.
                cos2SigmaM = (cosSqAlpha == 0) ? 0.0 : cosSigma - 2*sinU1*sinU2/cosSqAlpha;
                double C = f/16*cosSqAlpha*(4+f*(4-3*cosSqAlpha));
                double LPrima = lambda;
                lambda = L + (1-C) * f * sinAlpha * (sigma + C * sinSigma * (cos2SigmaM + C * cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)));
                // Relative-change test. For identical points lambda stays 0, the ratio is NaN and
                // the test never passes, so all 20 passes run; sigma is still 0, so the distance
                // comes out 0.
                if (Math.abs((lambda - LPrima) / lambda) < 1e-12) break;
            }

            // uSq scales cosSqAlpha by the second eccentricity squared, and the A and B series
            // give the ellipsoidal correction applied to sigma.
            double uSq = ((a * a - b * b) / (b * b)) * cosSqAlpha;
            double A = 1 + uSq / 16384 * (4096 + uSq * (-768 + uSq * (320 - 175 * uSq)));
            double B = uSq / 1024 * (256 + uSq * (-128 + uSq * (74 - 47 * uSq)));
            double deltaSigma = B * sinSigma * (cos2SigmaM + B / 4 * (cosSigma * (-1 + 2 * cos2SigmaM * cos2SigmaM)
                    - B / 6 * cos2SigmaM * (-3 + 4 * sinSigma * sinSigma) * (-3 + 4 * cos2SigmaM * cos2SigmaM)));

            LocationBearingDistance output = new LocationBearingDistance();

            //distance (s) is obtained
            output.distance = (float) (b * A * (sigma - deltaSigma));


            //initial bearing (fwdAz) and final bearing are obtained
            output.initialBearing = (float) ((float) Math.atan2(cosU2*sinLambda, cosU1*sinU2-sinU1*cosU2*cosLambda) * (180.0 / Math.PI));
            // Final bearing is the direction of travel on arrival at the second point; e.g. two
            // equator points with the second to the west give -90 for both bearings.
            output.finalBearing = (float) ((float) Math.atan2(cosU1*sinLambda,
                    -sinU1*cosU2+cosU1*sinU2*cosLambda) * (180.0 / Math.PI));

            // Only these echoed inputs are in radians, as the method's return description states.
            output.lat1 = lat1 * (Math.PI / 180);
            output.lat2 = lat2 * (Math.PI / 180);
            output.lng1 = lng1 * (Math.PI / 180);
            output.lng2 = lng2 * (Math.PI / 180);

            return output;
    }

}
