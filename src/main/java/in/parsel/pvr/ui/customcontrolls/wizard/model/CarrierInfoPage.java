package in.parsel.pvr.ui.customcontrolls.wizard.model;

/**
 * Page shown by CarrierInfoFragment. The fragment stores "carrier_id", "carrier" (the name),
 * "carrier_otp" and "otp".
 */
public class CarrierInfoPage extends Page {

    public CarrierInfoPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }
}
