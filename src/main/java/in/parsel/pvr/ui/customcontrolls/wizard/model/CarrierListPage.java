package in.parsel.pvr.ui.customcontrolls.wizard.model;

/**
 * Page shown by CarrierListFragment. The fragment stores the picked carrier as "carrier_id" and
 * whether it uses OTP as "carrier_otp".
 */
public class CarrierListPage extends Page {

    public CarrierListPage(ModelCallbacks callbacks, String title) {
        super(callbacks, title);
    }
}
