/*
 * Captures a signature on the nested drawing view and writes it to storage. applyDefault parses
 * the job whose shipment id names the file, and Clear resets the pad. Save checks the pad, renders
 * it through SignaturePad.getBitmap, compresses it into the file from getSignatureFile and closes
 * with RESULT_OK. A failure while writing goes to checkAndThrow and leaves the screen open.
 */
package in.parsel.pvr.ui.activities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import in.parsel.pvr.R;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Signature pad for one shipper job, passed in as JSON under "shipper_job" inside the
 * "navigation_info" bundle. Callers ignore the result, so the signature is kept here: SAVE
 * writes it as a PNG under the app's files folder, named by shipment id, and closes the screen.
 */
public class SignatureActivity extends BaseAppCompactActivity implements View.OnClickListener {

    /**
     * Null when no JSON was passed, and getSignatureFile then uses shipment id 0.
     */
    private ShipperJob shipperJob;
    private Toolbar toolbar;
    /**
     * The cast requires the layout's view with this id to be a SignaturePad.
     */
    private SignaturePad signaturePad;
    private Button btnClear, btnSave;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
    }

    @Override
    protected void prepareControls() {
        signaturePad = (SignaturePad) findViewById(R.id.signaturePad);
        btnClear = (Button) findViewById(R.id.btnSignClear);
        btnSave = (Button) findViewById(R.id.btnSignSave);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void subscribeEvents() {
        btnClear.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    @Override
    protected void applyDefault() {
        getSupportActionBar().setTitle("SIGNATURE");
        String json = getIntent().getBundleExtra("navigation_info").getString("shipper_job");
        if (!PVRUtil.isEmptyString(json)) {
            shipperJob = ModelUtil.deserialize(json, ShipperJob.class);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnSignClear:
                signaturePad.clear();
                break;
            case R.id.btnSignSave:
                saveSignature();
                break;
        }
    }

    private void saveSignature() {
        // An untouched or cleared pad is refused with a toast, and the screen stays open.
        if (signaturePad.isEmpty()) {
            Toast.makeText(this, "Please sign before saving", Toast.LENGTH_SHORT).show();
            return;
        }
        try {
            FileOutputStream out = new FileOutputStream(getSignatureFile());
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            signaturePad.getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            Toast.makeText(this, "Signature saved", Toast.LENGTH_SHORT).show();
            // No data is attached, so the file on disk is the only record of the signature.
            setResult(RESULT_OK);
            setForceLogout(false);
            finish();
        } catch (Exception e) {
            // A write failure lands here, for example when the folder could not be made, and the
            // screen stays open.
            checkAndThrow(e, "PVR");
        }
    }

    /**
     * files/signatures/signature_<shipment id>.png; a later signature for the same shipment
     * replaces the earlier one.
     */
    private File getSignatureFile() {
        File dir = new File(getFilesDir(), "signatures");
        // The result is not checked. If the folder is still missing, the file stream in
        // saveSignature fails.
        dir.mkdirs();
        // For example, shipment 4521 gives signature_4521.png. With no job or no shipment the name
        // is signature_0.png, which every such save shares.
        long shipmentId = (shipperJob != null && shipperJob.getShipment() != null) ? shipperJob.getShipment().getShipmentId() : 0;
        return new File(dir, "signature_" + shipmentId + ".png");
    }

    @Override
    public void onBackPressed() {
        setForceLogout(false);
        finish();
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    public static class SignaturePad extends View {
        /**
         * Holds every stroke since the last clear, and onDraw redraws the whole path each time.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        /**
         * Set only by a move or a lift, so a touch-down alone does not count as signing. A tap
         * still counts, because its lift draws a line to the same point.
         */
        private boolean empty = true;

        public SignaturePad(Context context, AttributeSet attrs) {
            super(context, attrs);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(5f);
            setBackgroundColor(Color.WHITE);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Starts a new stroke without joining it to the previous one.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_UP:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    // Other actions, such as a cancel, are not consumed and redraw nothing.
                    return false;
            }
            // Asks for a redraw so the stroke shows while it is being drawn.
            invalidate();
            return true;
        }

        public void clear() {
            // Empties the path and resets the flag together, so isEmpty stays in step with what is
            // shown.
            path.reset();
            empty = true;
            invalidate();
        }

        public boolean isEmpty() {
            return empty;
        }

        public Bitmap getBitmap() {
            // Each side is at least 1 pixel, because a bitmap cannot be created with zero width or
            // height, which is the pad's size before it is laid out.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            // draw paints the white background and then the path from onDraw, so the bitmap
            // matches the screen.
            draw(new Canvas(bitmap));
            return bitmap;
        }
    }
}
