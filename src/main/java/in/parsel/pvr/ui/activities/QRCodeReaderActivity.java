package in.parsel.pvr.ui.activities;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.PVRUtil;

/**
 * Reads a QR code from a picture taken by the camera app and hands its text back to the caller.
 * The action names the caller's contract: "drop_list" returns the raw text as the "qr_text" extra
 * (a grocery store's JSON); "qrcode" reads the text as a carrier's JSON and returns its id and name
 * as "qrcode" and "qrname" in the "navigation_info" bundle. A picture without a readable code
 * cancels.
 */
public class QRCodeReaderActivity extends BaseAppCompactActivity {

    @Override
    protected void applyDefault() {
        // The camera permission is granted on the permission screen before any trip starts.
        setForceLogout(false);
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), START_CAMERA);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != START_CAMERA) {
            return;
        }
        String text = null;
        if (RESULT_OK == resultCode && data != null && data.getExtras() != null) {
            text = decode((Bitmap) data.getExtras().get("data"));
        }
        Intent result = getIntent();
        try {
            if (PVRUtil.isEmptyString(text)) {
                throw new IllegalArgumentException("No QR code");
            }
            if ("qrcode".equals(getIntent().getAction())) {
                UserPassword carrier = new UserPassword(text);
                Bundle bundle = new Bundle();
                bundle.putLong("qrcode", carrier.getUserId());
                bundle.putString("qrname", carrier.getFirstName() + carrier.getLastName());
                result.putExtra("navigation_info", bundle);
            } else {
                result.putExtra("qr_text", text);
            }
            setResult(RESULT_OK, result);
        } catch (Exception e) {
            if (RESULT_OK == resultCode) {
                Toast.makeText(this, "QR code not found, please try again", Toast.LENGTH_SHORT).show();
            }
            setResult(RESULT_CANCELED);
        }
        setForceLogout(false);
        finish();
    }

    private String decode(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        } catch (Exception e) {
            return null;
        }
    }
}
