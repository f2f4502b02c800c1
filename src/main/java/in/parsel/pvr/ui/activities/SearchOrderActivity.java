/*
 * An activity that only inflates the search order layout when created and adds no views, listeners
 * or requests of its own.
 */
package in.parsel.pvr.ui.activities;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import in.parsel.pvr.R;

public class SearchOrderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_order);
    }
}
