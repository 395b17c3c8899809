/*
 * Builds a sorted list of countries, each paired with a short code, the first time it is asked
 * for, and caches it in a static field. The first call fills 51 entries, sorts them with
 * CountryItem's natural ordering and stores the result, so every later call skips construction and
 * returns the same list object. Because the cached list is handed out directly, a caller that
 * adds, removes or reorders entries changes what every later caller sees.
 */
package com.alretia.intexsofttahograf.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CountriesUtils {

    /**
     * Stays null until the first call to getCountriesList, then holds the sorted list for the life
     * of the process.
     */
    private static List<CountryItem> countryList;

    public static List<CountryItem> getCountriesList() {
        if (countryList != null) {
            return countryList;
        } else {
            // Logged only when the list is built, so a repeated build shows up in the debug log.
            Log.d("MyLogs", "getCountriesList: init ");
            List<CountryItem> list = new ArrayList<CountryItem>();
            // The order of these additions does not matter, because the sort below sets the final
            // order and a new country can be added anywhere in this block.
            list.add(new CountryItem("Albania", "AL"));
            list.add(new CountryItem("Andorra", "AND"));
            list.add(new CountryItem("Armenia", "ARM"));
            list.add(new CountryItem("Azerbaijan", "AZ"));
            list.add(new CountryItem("Belgium", "B"));
            list.add(new CountryItem("Bosnia and Herzegovina", "BIH"));
            list.add(new CountryItem("Bulgaria", "BG"));
            list.add(new CountryItem("Germany", "D"));
            list.add(new CountryItem("Denmark", "DK"));
            list.add(new CountryItem("Estonia", "EST"));
            list.add(new CountryItem("Faroe Islands", "FR"));
            list.add(new CountryItem("Finland", "FIN"));
            list.add(new CountryItem("France", "F"));
            list.add(new CountryItem("Georgia", "GE"));
            list.add(new CountryItem("Greece", "GR"));
            list.add(new CountryItem("Ireland", "IRL"));
            list.add(new CountryItem("Iceland", "IS"));
            list.add(new CountryItem("Italy", "I"));
            list.add(new CountryItem("Yugoslavia", "YU"));
            list.add(new CountryItem("Kazakhstan", "KZ"));
            list.add(new CountryItem("Croatia", "HR"));
            list.add(new CountryItem("Lithuania", "LT"));
            list.add(new CountryItem("Liechtenstein", "FL"));
            list.add(new CountryItem("Latvia", "LV"));
            list.add(new CountryItem("Luxembourg", "L"));
            list.add(new CountryItem("Malta", "M"));
            list.add(new CountryItem("Macedonia", "MK"));
            list.add(new CountryItem("Monaco", "MC"));
            list.add(new CountryItem("Netherlands", "NL"));
            list.add(new CountryItem("Norway", "N"));
            list.add(new CountryItem("Austria", "A"));
            list.add(new CountryItem("Poland", "PL"));
            list.add(new CountryItem("Portugal", "P"));
            list.add(new CountryItem("Moldova", "MD"));
            list.add(new CountryItem("Romania", "RO"));
            list.add(new CountryItem("Russia", "RUS"));
            list.add(new CountryItem("San Marino", "RSM"));
            list.add(new CountryItem("Sweden", "S"));
            list.add(new CountryItem("Switzerland", "CH"));
            list.add(new CountryItem("Slovakia", "SK"));
            list.add(new CountryItem("Slovenia", "SLO"));
            list.add(new CountryItem("Spain", "E"));
            list.add(new CountryItem("Czech Republic", "CZ"));
            list.add(new CountryItem("Turkey", "TR"));
            list.add(new CountryItem("Turkmenistan", "TM"));
            list.add(new CountryItem("Ukraine", "UA"));
            list.add(new CountryItem("Hungary", "H"));
            list.add(new CountryItem("Holy See (Vatican City)", "V"));
            list.add(new CountryItem("United Kingdom", "UK"));
            list.add(new CountryItem("Belarus", "BY"));
            list.add(new CountryItem("Cyprus", "CY"));
            // Collections.sort relies on CountryItem's own compareTo, so the final order is
            // whatever that class defines.
            Collections.sort(list);
            // The list is cached only after sorting, so no caller ever receives it unsorted.
            countryList = list;
            return list;
        }
    }
}
