package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;
import in.parsel.pvr.model.PaysoNetwork;

import java.util.List;

/**
 * A flat holder for a payment result. Every field is set on its own, and nothing here validates
 * codes, checks the checksum or parses the date.
 */
public class PCResponse extends BaseOutput {

    /**
     * Held as a double, so 0.1 + 0.2 yields 0.30000000000000004 and exact sums need care.
     */
    private double amount;
    private String paysoId;
    private List<PaysoNetwork> networkList;
    private String paysoResponse;
    /**
     * Kept as text, and no format is enforced here.
     */
    private String dateTime;
    /**
     * Free-form strings with no checks, which stay null until set.
     */
    private String futureUse1;
    private String futureUse2;
    /**
     * Stored as given; this class neither computes nor verifies it.
     */
    private String responseCheckSum;
    /**
     * Both codes default to 0 when unset, so a 0 cannot mark an unset code.
     */
    private int resCode;
    private int serviceCode;
    private String merchantId;
    /**
     * These numbers use long, and unset values read 0.
     */
    private long traceNumber;
    private long merchantRefNum;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getPaysoResponse() {
        return paysoResponse;
    }

    public void setPaysoResponse(String paysoResponse) {
        this.paysoResponse = paysoResponse;
    }

    public int getResCode() {
        return resCode;
    }

    public void setResCode(int resCode) {
        this.resCode = resCode;
    }

    public int getServiceCode() {
        return serviceCode;
    }

    public void setServiceCode(int serviceCode) {
        this.serviceCode = serviceCode;
    }

    /**
     * @return the dateTime
     */
    public String getDateTime() {
        return dateTime;
    }

    /**
     * @param dateTime
     *            the dateTime to set
     */
    public void setDateTime(String dateTime) {
        this.dateTime = dateTime;
    }

    /**
     * @return the merchantId
     */
    public String getMerchantId() {
        return merchantId;
    }

    /**
     * @param merchantId
     *            the merchantId to set
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * @return the traceNumber
     */
    public long getTraceNumber() {
        return traceNumber;
    }

    /**
     * @param traceNumber
     *            the traceNumber to set
     */
    public void setTraceNumber(long traceNumber) {
        this.traceNumber = traceNumber;
    }

    /**
     * @return the merchantRefNum
     */
    public long getMerchantRefNum() {
        return merchantRefNum;
    }

    /**
     * @param merchantRefNum
     *            the merchantRefNum to set
     */
    public void setMerchantRefNum(long merchantRefNum) {
        this.merchantRefNum = merchantRefNum;
    }

    /**
     * @return the paysoId
     */
    public String getPaysoId() {
        return paysoId;
    }

    /**
     * @param paysoId
     *            the paysoId to set
     */
    public void setPaysoId(String paysoId) {
        this.paysoId = paysoId;
    }

    /**
     * @return the networkList
     */
    public List<PaysoNetwork> getNetworkList() {
        return networkList;
    }

    /**
     * @param networkList
     *            the networkList to set
     */
    public void setNetworkList(List<PaysoNetwork> networkList) {
        this.networkList = networkList;
    }

    /**
     * @return the futureUse1
     */
    public String getFutureUse1() {
        return futureUse1;
    }

    /**
     * @param futureUse1
     *            the futureUse1 to set
     */
    public void setFutureUse1(String futureUse1) {
        this.futureUse1 = futureUse1;
    }

    /**
     * @return the futureUse2
     */
    public String getFutureUse2() {
        return futureUse2;
    }

    /**
     * @param futureUse2
     *            the futureUse2 to set
     */
    public void setFutureUse2(String futureUse2) {
        this.futureUse2 = futureUse2;
    }

    /**
     * @return the responseCheckSum
     */
    public String getResponseCheckSum() {
        return responseCheckSum;
    }

    /**
     * @param responseCheckSum
     *            the responseCheckSum to set
     */
    public void setResponseCheckSum(String responseCheckSum) {
        this.responseCheckSum = responseCheckSum;
    }

}
