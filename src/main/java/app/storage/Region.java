/*
 * Holds a province's id, name and cities. setCities keeps the given list object itself, so later
 * changes to that list show here.
 */
package app.storage;

import java.util.ArrayList;

/**
 * A province and its cities (AppSettingsStore.getRegions).
 */
public class Region {
    private int id;
    private String name;
    private ArrayList<RegionalCity> cities;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCities(ArrayList<RegionalCity> cities) {
        this.cities = cities;
    }
}
