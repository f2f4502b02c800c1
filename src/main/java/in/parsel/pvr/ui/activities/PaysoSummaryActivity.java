/*
 * Inflates activity_payso_summary and does nothing more; it holds no state and handles no input.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.parsel.pvr.R;

public class PaysoSummaryActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payso_summary);
    }
}
