/*
 * Bundles an action, a LatLng, an InfiInput named sku, and payment mode and remarks strings on top
 * of BaseRequest. Each is stored and returned unchanged.
 */
package in.parsel.pvr.model.input;

import in.parsel.pvr.model.BaseRequest;
import in.parsel.pvr.model.InfiInput;
import in.parsel.pvr.model.LatLng;

public class UMMSRequest extends BaseRequest {
    private String action;
    /**
     * Null when not set, so callers must check it before reading its fields.
     */
    private LatLng ll;
    private InfiInput sku;
    /**
     * Both payment fields are free strings, and no allowed values are checked here.
     */
    private String paymentMode;
    private String paymentRemarks;

    public String getPaymentMode() {
        return paymentMode;
    }

    public void setPaymentMode(String paymentMode) {
        this.paymentMode = paymentMode;
    }

    public String getPaymentRemarks() {
        return paymentRemarks;
    }

    public void setPaymentRemarks(String paymentRemarks) {
        this.paymentRemarks = paymentRemarks;
    }

    public void setSku(InfiInput sku) {
        this.sku = sku;
    }

    public void setAction(String action){
        this.action= action;
    }

    public void setLl(LatLng ll){
        this.ll= ll;
    }

    public InfiInput getSku(){
        return sku;
    }

    public String getAction(){
        return action;
    }

    public LatLng getLl(){
        return ll;
    }
}
