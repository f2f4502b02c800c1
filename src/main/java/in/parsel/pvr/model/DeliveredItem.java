package in.parsel.pvr.model;

/**
 * One row of the COD list: a delivered load's name, the quantity delivered, its unit price and
 * the amount to collect for it. Nothing here computes cod from the other two.
 */
public class DeliveredItem {

    private String name;
    private int deliveredQuantity;
    private double unitprice;
    private double cod;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeliveredQuantity() {
        return deliveredQuantity;
    }

    public void setDeliveredQuantity(int deliveredQuantity) {
        this.deliveredQuantity = deliveredQuantity;
    }

    public double getUnitprice() {
        return unitprice;
    }

    public void setUnitprice(double unitprice) {
        this.unitprice = unitprice;
    }

    public double getCod() {
        return cod;
    }

    public void setCod(double cod) {
        this.cod = cod;
    }
}
