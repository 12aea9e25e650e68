/*
 * Shows the declare history screen as a vertical RecyclerView filled by NewDeclareHistoryAdapter.
 * Nested scrolling is turned off on the list.
 */
package cc.evvonix.leastscoregame;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.evvonix.leastscoregame.Models.Player;
import cc.evvonix.leastscoregame.RecyclerView.ViewAdapter.NewDeclareHistoryAdapter;

import java.util.LinkedList;

public class DeclareActivity extends AppCompatActivity {

    /**
     * Bound once in onCreate and never rebound.
     */
    RecyclerView playerDeclareHistory;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_declare);
        playerDeclareHistory = findViewById(R.id.playerDeclareHistory);
        playerDeclareHistory.setLayoutManager(new LinearLayoutManager(DeclareActivity.this, LinearLayoutManager.VERTICAL, false));
        // With nested scrolling off, the list does not pass its scroll gestures to an enclosing
        // scrolling parent.
        playerDeclareHistory.setNestedScrollingEnabled(false);
        // The list starts empty and nothing here adds to it; the adapter shows its own sample rows
        // whatever the list holds.
        LinkedList<Player> players = new LinkedList<>();
        // Passes the activity as the context the adapter uses.
        NewDeclareHistoryAdapter newDeclareHistoryAdapter = new NewDeclareHistoryAdapter(players, this);
        playerDeclareHistory.setAdapter(newDeclareHistoryAdapter);
    }
}
