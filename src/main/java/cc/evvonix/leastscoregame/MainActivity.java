/*
 * Shows the home layout and wires three buttons, each starting its own screen on top of this one.
 * This screen is never finished, so Back returns here.
 */
package cc.evvonix.leastscoregame;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen of a signed-in player: opens game creation, joining a game and the profile.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must hold btnCreateGame, btnJoinGame and btnProfile, or findViewById returns
        // null and the following lines throw.
        setContentView(R.layout.activity_main);

        findViewById(R.id.btnCreateGame).setOnClickListener(v -> startActivity(new Intent(this, CreateGameActivity.class)));
        findViewById(R.id.btnJoinGame).setOnClickListener(v -> startActivity(new Intent(this, JoinGameActivity.class)));
        findViewById(R.id.btnProfile).setOnClickListener(v -> startActivity(new Intent(this, ProfileActivity.class)));
    }
}
