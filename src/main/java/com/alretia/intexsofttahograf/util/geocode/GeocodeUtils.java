package com.alretia.intexsofttahograf.util.geocode;

import android.location.Location;

import com.alretia.intexsofttahograf.util.CountriesUtils;
import com.alretia.intexsofttahograf.util.CountryItem;
import com.alretia.intexsofttahograf.util.geocode.kdtree.KDNodeComparator;
import com.alretia.intexsofttahograf.util.geocode.kdtree.KDTree;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Offline reverse geocoder: a fix maps to the country of the nearest known place. The places come
 * as lines of "latitude longitude code", the codes being CountriesUtils' vehicle codes.
 */
public class GeocodeUtils {

    private static volatile KDTree<Place> reverseGeoCode;

    public static KDTree<Place> getReverseGeoCode() {
        return reverseGeoCode;
    }

    static void init(InputStream places) throws IOException {
        List<Place> list = new ArrayList<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(places, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
            String[] parts = line.trim().split("\\s+");
            if (parts.length == 3) {
                list.add(new Place(Double.parseDouble(parts[0]), Double.parseDouble(parts[1]), parts[2]));
            }
        }
        reverseGeoCode = new KDTree<>(list);
    }

    public static String getCurrentPlaceCode(Location location) {
        return reverseGeoCode.findNearest(new Place(location.getLatitude(), location.getLongitude(), null)).code;
    }

    /**
     * The picker's name for a code, or null for an unknown or missing code.
     */
    public static String getCurrentPlaceName(String code) {
        for (CountryItem item : CountriesUtils.getCountriesList()) {
            if (item.getCode().equals(code)) {
                return item.getName();
            }
        }
        return null;
    }

    /**
     * A place as a point on the unit sphere, so that straight-line distances order places as the
     * distances over the earth do.
     */
    public static class Place extends KDNodeComparator<Place> {
        private final double[] point = new double[3];
        private final String code;

        Place(double latitude, double longitude, String code) {
            double lat = Math.toRadians(latitude);
            double lon = Math.toRadians(longitude);
            point[0] = Math.cos(lat) * Math.cos(lon);
            point[1] = Math.cos(lat) * Math.sin(lon);
            point[2] = Math.sin(lat);
            this.code = code;
        }

        @Override
        protected double axisSquaredDistance(Place other, int axis) {
            double distance = point[axis] - other.point[axis];
            return distance * distance;
        }

        @Override
        protected double squaredDistance(Place other) {
            double sum = 0;
            for (int axis = 0; axis < 3; axis++) {
                sum += axisSquaredDistance(other, axis);
            }
            return sum;
        }

        @Override
        protected Comparator<Place> getComparator(int axis) {
            return (first, second) -> Double.compare(first.point[axis], second.point[axis]);
        }
    }
}
