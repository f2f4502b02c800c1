/*
 * Holds one distributor's name, address, pincode and codes together with SKU details and
 * delivered, cancelled and returned quantities, all set and read through plain accessors with no
 * checks.
 */
package in.parsel.pvr.model;

public class Distributor {
    private String name;
    private String address;
    private String pincode;
    /**
     * Its setter and getter sit at the end of the class, apart from the other accessors.
     */
    private String sapCode;
    private String skuCode;
    private String skuDescription;
    /**
     * The three quantities are ints that default to 0; nothing checks they are non-negative or
     * consistent with one another.
     */
    private int deliveredQuantity;
    private int cancelledQty;
    private int returnQty;

    public Distributor() {
    }

    public void setSkuCode(String skuCode) {
        this.skuCode = skuCode;
    }

    public void setSkuDescription(String skuDescription) {
        this.skuDescription = skuDescription;
    }

    public void setDeliveredQuantity(int deliveredQuantity) {
        this.deliveredQuantity = deliveredQuantity;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPincode(String pincode) {
        this.pincode = pincode;
    }

    public void setCancelledQty(int cancelledQty) {
        this.cancelledQty = cancelledQty;
    }

    public void setReturnQty(int returnQty) {
        this.returnQty = returnQty;
    }

    public String getSkuCode() {
        return skuCode;
    }

    public String getSkuDescription() {
        return skuDescription;
    }

    public int getDeliveredQuantity() {
        return deliveredQuantity;
    }

    public String getAddress() {
        return address;
    }

    public String getName() {
        return name;
    }

    public String getPincode() {
        return pincode;
    }

    public String getSapCode() {
        return sapCode;
    }

    public void setSapCode(String sapCode) {
        this.sapCode = sapCode;
    }

    public int getCancelledQty() {
        return cancelledQty;
    }

    public int getReturnQty() {
        return returnQty;
    }
}
