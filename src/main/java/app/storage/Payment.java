/*
 * Holds one payment method as fields filled through setters. The id, the name and the disabled
 * flag can be read back, while template, rate, round and confirmButton are kept only as set.
 */
package app.storage;

/**
 * A payment method from the store (AppSettingsStore.getPayments).
 */
public class Payment {
    private String id;
    private String name;
    private String template;
    private int rate;
    private int round;
    private boolean confirmButton;
    /**
     * Starts false, so a payment that never gets setDisabled(true) stays choosable.
     */
    private boolean disabled;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public void setRound(int round) {
        this.round = round;
    }

    public void setConfirmButton(boolean confirmButton) {
        this.confirmButton = confirmButton;
    }

    /** A disabled payment is listed but can't be chosen. */
    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }
}
