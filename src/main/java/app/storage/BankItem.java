/*
 * A plain holder filled through setters and read by FilterableListAdapter, which matches on the
 * name and shows the description and icon. Name and description must be set before binding or
 * filtering, since both are used as non-null strings.
 */
package app.storage;

/**
 * A row of the bank or branch search list: code, name, a description line and an icon.
 */
public class BankItem {
    private String code;
    private String name;
    private String description;
    private int icon;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /** A drawable resource id. */
    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
