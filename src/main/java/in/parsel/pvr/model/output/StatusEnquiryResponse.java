package in.parsel.pvr.model.output;

import in.parsel.pvr.model.BaseOutput;

/**
 * Reply to a PaySo status enquiry: the receipt number, empty for cash, and the collection status.
 */
public class StatusEnquiryResponse extends BaseOutput {

    private String receiptNumber;
    private String collectionStatus;

    public String getReceiptNumber() {
        return receiptNumber;
    }

    public void setReceiptNumber(String receiptNumber) {
        this.receiptNumber = receiptNumber;
    }

    public String getCollectionStatus() {
        return collectionStatus;
    }

    public void setCollectionStatus(String collectionStatus) {
        this.collectionStatus = collectionStatus;
    }
}
