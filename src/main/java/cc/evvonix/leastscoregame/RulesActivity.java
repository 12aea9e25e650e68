/*
 * Shows the rules screen from its layout and adds no behavior of its own.
 */
package cc.evvonix.leastscoregame;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class RulesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

    }
}
