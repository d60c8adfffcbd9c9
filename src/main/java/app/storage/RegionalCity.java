/*
 * Holds a city's id, name and postal code. The postal code is an int here, while ShippingAddress
 * keeps it as a String.
 */
package app.storage;

/**
 * A city of a Region, with its postal code.
 */
public class RegionalCity {
    private int id;
    private String name;
    private int postalCode;

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPostalCode(int postalCode) {
        this.postalCode = postalCode;
    }
}
