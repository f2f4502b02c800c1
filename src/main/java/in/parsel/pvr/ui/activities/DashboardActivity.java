/*
 * Presents a grid of shipment category buttons. Five of them carry a BadgeView showing a count.
 * prepareControls looks up each button and attaches its badge, applyDefault fills in fixed counts,
 * and subscribeEvents routes all button clicks to onClick.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import in.parsel.pvr.R;
import in.parsel.pvr.ui.BaseAppCompactActivity;
import in.parsel.pvr.ui.customcontrolls.BadgeView;

public class DashboardActivity extends BaseAppCompactActivity implements View.OnClickListener {

    private Button btnPending, btnOngoing, btnCompleted, btnTurnedAway, btnSummary, btnIR;
    private BadgeView badgePView, badgeOView, badgeDView, badgeTView, badgeIRView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
    }

    @Override
    protected void prepareControls() {

        btnPending = (Button) findViewById(R.id.btnPending);
        // Each badge wraps the button it decorates and uses the same position value, 2.
        badgePView = new BadgeView(this, btnPending);
        badgePView.setBadgePosition(2);

        btnOngoing = (Button) findViewById(R.id.btnOngoing);
        badgeOView = new BadgeView(this, btnOngoing);
        badgeOView.setBadgePosition(2);

        btnCompleted = (Button) findViewById(R.id.btnDelivered);
        badgeDView = new BadgeView(this, btnCompleted);
        badgeDView.setBadgePosition(2);

        btnTurnedAway = (Button) findViewById(R.id.btnTurnedAway);
        badgeTView = new BadgeView(this, btnTurnedAway);
        badgeTView.setBadgePosition(2);

        // The summary button is bound to the btnUnassigned view and is the only button given no
        // badge.
        btnSummary = (Button) findViewById(R.id.btnUnassigned);

        btnIR = (Button) findViewById(R.id.btnIR);
        badgeIRView = new BadgeView(this, btnIR);
        badgeIRView.setBadgePosition(2);
    }

    @Override
    protected void applyDefault() {
        // The counts are constant strings: pending 2, delivered 0, ongoing 1, turned away 3.
        // badgeIRView gets no text here.
        badgePView.setText("2");
        badgeDView.setText("0");
        badgeOView.setText("1");
        badgeTView.setText("3");
        
    }

    @Override
    protected void subscribeEvents() {

        btnPending.setOnClickListener(this);
        btnOngoing.setOnClickListener(this);
        btnCompleted.setOnClickListener(this);
        btnTurnedAway.setOnClickListener(this);
        btnSummary.setOnClickListener(this);
        btnIR.setOnClickListener(this);
        btnTurnedAway.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        v.getId();

    }
}
