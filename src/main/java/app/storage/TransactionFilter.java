/*
 * Keeps the five search criteria as strings that are never null. Each field starts as "" and each
 * setter turns a null into "", so callers can test isEmpty() without a null check.
 */
package app.storage;

/**
 * The transaction search: product key and name, number (sid) and date range. Every field holds
 * "" when unset; the setters keep a null as "".
 */
public class TransactionFilter {
    private String key = "";
    private String name = "";
    private String sid = "";
    /**
     * Both dates are stored as given; no format, parsing or order between fromDate and toDate is
     * checked here.
     */
    private String fromDate = "";
    private String toDate = "";

    /** The product id; "" for all products. */
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        // Example: setKey(null) followed by getKey() gives "", the all-products value.
        this.key = key == null ? "" : key;
    }

    /** The product name shown for the key. */
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    /** The customer or phone number searched for. */
    public String getSid() {
        return sid;
    }

    public void setSid(String sid) {
        this.sid = sid == null ? "" : sid;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate == null ? "" : fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate == null ? "" : toDate;
    }
}
