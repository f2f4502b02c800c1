package in.parsel.pvr.model;

/**
 * A PaySo outlet where a driver can deposit cash: its id, name, address and phone number.
 */
public class PaysoNetwork {

    private long paysoNetworkId;
    private String name;
    private String address;
    private String phone;

    public long getPaysoNetworkId() {
        return paysoNetworkId;
    }

    public void setPaysoNetworkId(long paysoNetworkId) {
        this.paysoNetworkId = paysoNetworkId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
