package com.alretia.intexsofttahograf.util;

/**
 * A country of the picker: its name and its vehicle registration code. Lists sort by name.
 */
public class CountryItem implements Comparable<CountryItem> {
    private final String name;
    private final String code;

    public CountryItem(String name, String code) {
        this.name = name;
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public String getCode() {
        return code;
    }

    @Override
    public int compareTo(CountryItem other) {
        return name.compareTo(other.name);
    }
}
