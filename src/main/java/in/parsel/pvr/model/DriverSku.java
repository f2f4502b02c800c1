/*
 * Holds per-SKU quantities for a driver, a selection flag and a temporary picked count. balance is
 * stored as given, never computed from the other counts.
 */
package in.parsel.pvr.model;

public class DriverSku {

    private String sku;
    private int picked;
    private int delivered;
    private int returned;

    private int toReturn;
    private int balance;
    private int toBePicked;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Defaults to false until setSelected is called.
     */
    private boolean selected;

    public int getTmpPickedQuantity() {
        return tmpPickedQuantity;
    }

    public void setTmpPickedQuantity(int tmpPickedQuantity) {
        this.tmpPickedQuantity = tmpPickedQuantity;
    }

    /**
     * Separate from picked; nothing in this class copies one into the other.
     */
    private int tmpPickedQuantity;

    public void setSku(String _sku) {
        sku = _sku;
    }

    public void setPicked(int p) {
        picked = p;
    }

    public void setDelivered(int d) {
        delivered = d;
    }

    public void setReturned(int r) {
        returned = r;
    }


    public void setToReturn(int tr) {
        toReturn = tr;
    }

    public void setBalance(int balance) {
        this.balance = balance;
    }

    public void setToBePicked(int t) {
        toBePicked = t;
    }

    public String getSku() {
        return sku;
    }

    public int getPicked() {
        return picked;
    }

    public int getDelivered() {
        return delivered;
    }

    public int getReturned() {
        return returned;
    }


    public int getToReturn() {
        return toReturn;
    }

    public int getBalance() {
        return balance;
    }

    public int getToBePicked() {
        return toBePicked;
    }
}
