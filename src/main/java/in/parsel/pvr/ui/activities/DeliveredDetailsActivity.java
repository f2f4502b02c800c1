/*
 * Shows the details of a completed shipment that arrives as JSON under "shipper_job" in the
 * intent's "navigation_info" bundle. prepareControls binds the views, applyDefault sets fonts and
 * the action bar, deserializes the job, measures the screen and fills the screen, and
 * subscribeEvents wires the toolbar back arrow. populataUIView copies shipment fields and workflow
 * values into labels and adds a drop-location row at runtime. It then starts LoadStaticMapTask,
 * which downloads a map image of the first actual destination on a background thread and puts it
 * in imgSGM. The shared shipperJob and metrics fields must be set before that task runs.
 */
package in.parsel.pvr.ui.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import in.parsel.pvr.R;
import in.parsel.pvr.constants.Font;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.PVRUtil;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DeliveredDetailsActivity extends BaseAppCompactActivity
{
    /**
     * Set in applyDefault from the intent JSON; stays null when that JSON is empty, and then
     * nothing is populated.
     */
    private ShipperJob shipperJob;
    /**
     * Filled once with the default display's metrics; its pixel width becomes the requested map
     * image width.
     */
    private DisplayMetrics metrics;

    private ImageView imgSGM;

    private TextView txtPickUpLbl,txtDropLbl,txtDistanceLbl,txtTimeLbl,txtTotalBillLbl,txtTotalPaidLbl;
    private TextView txtCRNNo;
    private TextView txtStatus;
    private TextView txtPickLocation;
    private TextView txtPickTime;
    private TextView txtDropTime;
    private TextView txtDistanceValue;
    private TextView txtTimeValue;
    private TextView txtTotalBill;
    private TextView txtTotalPaid;
    /**
     * Container that populataUIView appends the drop label and the pin-plus-address row to.
     */
    private LinearLayout dropLayout;
    private boolean isQuantum = false;
    private Toolbar toolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_delivered_details);
    }

    /**
     * Binds every view field; applyDefault, setFont and subscribeEvents dereference these fields,
     * so this must run before them. Installing the toolbar as the support action bar is what
     * applyDefault's getSupportActionBar calls configure.
     */
    @Override
    protected void prepareControls()
    {
        imgSGM= (ImageView) findViewById(R.id.imgSGM);
        txtPickUpLbl= (TextView) findViewById(R.id.pickUpLbl);
        txtDropLbl= (TextView) findViewById(R.id.dropLbl);
        txtDistanceLbl= (TextView) findViewById(R.id.txtDistanceLbl);
        txtTimeLbl= (TextView) findViewById(R.id.txtTimeLbl);
        txtTotalBillLbl= (TextView) findViewById(R.id.txtTotalBillLbl);
        txtTotalPaidLbl= (TextView) findViewById(R.id.txtTotalPaidLbl);
        txtCRNNo= (TextView) findViewById(R.id.txtCRNNo);
        txtStatus= (TextView) findViewById(R.id.txtStatus);
        txtPickLocation= (TextView) findViewById(R.id.txtPickLocation);
        txtPickTime= (TextView) findViewById(R.id.txtPickTime);
        txtDropTime= (TextView) findViewById(R.id.txtDropTime);
        txtDistanceValue= (TextView) findViewById(R.id.txtDistanceValue);
        txtTimeValue= (TextView) findViewById(R.id.txtTimeValue);
        txtTotalBill= (TextView) findViewById(R.id.txtTotalBill);
        txtTotalPaid= (TextView) findViewById(R.id.txtTotalPaid);
        dropLayout = (LinearLayout) findViewById(R.id.dropLayout);
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @Override
    protected void applyDefault()
    {
        setFont();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("RIDE DETAILS");
        Bundle navigationInfo = getIntent().getBundleExtra("navigation_info");
        String strJson = navigationInfo.getString("shipper_job");

        // Empty JSON ends setup early, so metrics stays unmeasured and neither text nor map is
        // loaded.
        if(!PVRUtil.isEmptyString(strJson))
        {
            shipperJob = ModelUtil.deserialize(strJson,ShipperJob.class);
        }
        else
        {
            return;
        }

        // The null check keeps the screen from being measured again if this runs more than once.
        if(metrics == null)
        {
            metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }

        // Must come after metrics is filled, because the map task started from here builds its URL
        // from metrics.widthPixels.
        populataUIView();
    }

    private void setFont()
    {

        txtCRNNo.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtStatus.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtPickLocation.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtPickTime.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtDropTime.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtDistanceValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTimeValue.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTotalBill.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTotalPaid.setTypeface(getTypeFace(Font.GOTHAM_BOOK));

        txtPickUpLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtDropLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtDistanceLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTimeLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTotalBillLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
        txtTotalPaidLbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));

    }

    private void populataUIView()
    {
        txtCRNNo.setText("#SHIP ID "+shipperJob.getShipment().getShipmentId());
        txtStatus.setText("COMPLETED");


        // One WRAP_CONTENT params object is shared by the label, pin and address views; the row
        // container gets its own MATCH_PARENT width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        if(shipperJob.getShipment().getActualDest() != null)
        {
            // Drop location row.
            TextView lbl = new TextView(this);
            LinearLayout layout = new LinearLayout(DeliveredDetailsActivity.this);
            TextView txtDropLocation = new TextView(this);
            ImageView dropImage = new ImageView(this);
            layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

            lbl.setLayoutParams(params);
            lbl.setText("End Package");
            lbl.setTypeface(getTypeFace(Font.GOTHAM_BOOK));
            lbl.setTextColor(ContextCompat.getColor(this, R.color.app_blue));
            layout.setOrientation(LinearLayout.HORIZONTAL);

            dropImage.setLayoutParams(params);
            dropImage.setImageResource(R.drawable.red_pin);

            txtDropLocation.setLayoutParams(params);
            txtDropLocation.setTypeface(getTypeFace(Font.GOTHAM_BOOK));

            // Only the first actual destination is shown, so the list is assumed to have at least
            // one entry.
            txtDropLocation.setText(shipperJob.getShipment().getActualDest().get(0).getAddress());

            layout.addView(dropImage);
            layout.addView(txtDropLocation);

            dropLayout.addView(lbl);
            dropLayout.addView(layout);
        }

        if(shipperJob.getShipment().getAddress() != null)
        {
            // Pickup text likewise comes from the first address entry only.
            txtPickLocation.setText(shipperJob.getShipment().getAddress().get(0).getAddress());
        }
        txtPickTime.setText(DateUtil.getFormattedDateWithTime(shipperJob.getShipment().getCreatedDate()));
        // COD is rounded to the nearest whole number after the currency prefix, e.g. 249.5 shows
        // as the prefix followed by 250.
        txtTotalBill.setText(getString(R.string.defaultRs)+Math.round(shipperJob.getShipment().getCod()));


        if(shipperJob.getShipment().getWfDetails().getWfValues() != null)
        {
            String strTravelTime = "0";


            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getWfDetails().getWfValues().get("TRAVEL_TIME")))
            {
                strTravelTime = shipperJob.getShipment().getWfDetails().getWfValues().get("TRAVEL_TIME");
                // Stored minutes are split into hours and remainder: "135" gives 2 and 15, shown
                // as "2hr 15mins". A non-numeric value throws NumberFormatException out of this
                // method, since it is outside the try below.
                int travelMinutes = Integer.parseInt(strTravelTime);
                int hours   = travelMinutes / 60;
                int minutes = travelMinutes % 60;
                txtTimeValue.setText(Math.round(hours) + "hr " + (minutes) + "mins");
            }
            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED")))
            {
                String strKM = shipperJob.getShipment().getWfDetails().getWfValues().get("DISTANCE_TRAVELLED");
                Double distance = Double.parseDouble(strKM);
                // The stored value is divided by 1000 and rounded half up: "12500" shows "13",
                // "400" shows "0".
                txtDistanceValue.setText(String.valueOf(Math.round(distance/1000)));
            }
            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME")))
            {
                String endTripTime = shipperJob.getShipment().getWfDetails().getWfValues().get("END_TRIP_TIME");
                // DateUtil.parseDate is given the value and the pattern yyyy-MM-dd HH:mm:ss to
                // produce the drop-time text.
                txtDropTime.setText(DateUtil.parseDate(endTripTime, "yyyy-MM-dd HH:mm:ss"));

            }
            if(!PVRUtil.isEmptyString(shipperJob.getShipment().getWfDetails().getWfValues().get("AMOUNT_COLLECTED")))
            {
                String amountCollected = shipperJob.getShipment().getWfDetails().getWfValues().get("AMOUNT_COLLECTED");
                // Shown exactly as stored, with no currency prefix or rounding, unlike the total
                // bill.
                txtTotalPaid.setText(amountCollected);
            }
        }
        try
        {
            LoadStaticMapTask mapTask = new LoadStaticMapTask();
            // Without a connection the map is skipped and a toast is shown, so imgSGM keeps
            // whatever the layout gave it.
            if (isNetworkConnected())
            {
                // From API 11, plain execute() queues tasks on one serial executor, so the thread
                // pool lets this download run alongside other AsyncTasks.
                if (Build.VERSION.SDK_INT >= 11) {
                    mapTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    mapTask.execute();
                }
            }
            else
            {
                Toast.makeText(PVRApplication.getAppContext(), getString(R.string.network), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception e)
        {
            // Failures while creating or starting the task are only printed, never shown to the
            // user.
            e.printStackTrace();
        }
    }

    @Override
    protected void subscribeEvents() {
        // Swaps in the backbutton drawable; a tap goes through this class's onBackPressed
        // override.
        toolbar.setNavigationIcon(getResources().getDrawable(R.drawable.backbutton));
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });
    }

    /**
     * Its parameters are never read; doInBackground does the blocking download off the main thread
     * and onPostExecute applies the result on the UI thread.
     */
    private class LoadStaticMapTask extends AsyncTask<Bitmap, String,Bitmap>
    {

        @Override
        protected Bitmap doInBackground(Bitmap... urls)
        {
            Bitmap map = null;
            // With no actual destination the task returns null, so onPostExecute leaves the image
            // unchanged.
            if(shipperJob.getShipment().getActualDest() != null)
            {
                map = getGoogleMapThumbnail(shipperJob.getShipment().getActualDest().get(0).getLat(),shipperJob.getShipment().getActualDest().get(0).getLng());
            }
            return map;
        }

        @Override
        protected void onPostExecute(Bitmap result)
        {
            if(result != null)
            {
                imgSGM.setImageBitmap(result);
            }
        }
    }

    /**
     * Requests one image centred on the point with one marker at the same point, zoom 15, width
     * equal to the screen's pixel width and height 200 (e.g. size=1080x200). Returns the decoded
     * bitmap, or null if any exception occurs or the stream cannot be decoded. It blocks on
     * network I/O, so it belongs off the main thread, as in doInBackground.
     */
    public Bitmap getGoogleMapThumbnail(double lati, double longi){
        String URL = "https://maps.google.com/maps/api/staticmap?center=" +lati + "," + longi + "&zoom=15&size="+ metrics.widthPixels +"x200&sensor=false&markers=color:blue|label:S|" + lati + "," + longi;

        Bitmap bmp = null;
        HttpURLConnection con = null;
        try
        {
            con = (HttpURLConnection) new URL(URL).openConnection();
            con.connect();
            InputStream in = con.getInputStream();
            bmp = BitmapFactory.decodeStream(in);
            in.close();

        }catch(Exception ex){
            Log.d("Exception", ex.toString());
        }finally {
            // Releases the connection whether or not the read succeeded.
            con.disconnect();
        }
        return bmp;
    }

    @Override
    public void onBackPressed()
    {
        // Passes false to setForceLogout and finishes, instead of calling the default back
        // handling.
        setForceLogout(false);
        finish();
    }

}
