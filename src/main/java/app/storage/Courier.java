/*
 * A plain holder filled through setters, keeping each amount both as an int and as display text.
 * Callers read the id, name, ETD and the text forms of the amounts.
 */
package app.storage;

/**
 * A shipping option from the shipping_costs reply.
 */
public class Courier {
    private String id;
    private String name;
    /**
     * cost and costText describe the same amount, one for arithmetic and one for display. They are
     * set separately, and nothing here keeps them in step.
     */
    private int cost;
    private String costText;
    private String etd;
    private int paymentAmount;
    private String paymentAmountText;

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

    public void setCost(int cost) {
        this.cost = cost;
    }

    public String getCostText() {
        return costText;
    }

    public void setCostText(String costText) {
        this.costText = costText;
    }

    /** The estimated delivery text. */
    public String getEtd() {
        return etd;
    }

    public void setEtd(String etd) {
        this.etd = etd;
    }

    public void setPaymentAmount(int paymentAmount) {
        this.paymentAmount = paymentAmount;
    }

    public String getPaymentAmountText() {
        return paymentAmountText;
    }

    public void setPaymentAmountText(String paymentAmountText) {
        this.paymentAmountText = paymentAmountText;
    }
}
