/*
 * Shows a paged image tutorial and decides how it ends. isFromLogin, read from the launching
 * intent, chooses the exit. When it is true, finishing or skipping reports the tutorial as watched
 * to the server, and MainActivity opens only after a successful reply. Otherwise the screen just
 * closes. A page listener switches the button labels and Skip visibility on the last page.
 */
package cc.evvonix.leastscoregame;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import cc.evvonix.leastscoregame.Retrofit.CallUtils;
import cc.evvonix.leastscoregame.Retrofit.RetrofitClient;
import cc.evvonix.leastscoregame.Retrofit.RetrofitErrorHelper;
import cc.evvonix.leastscoregame.Retrofit.UserService;
import cc.evvonix.leastscoregame.utils.ImageAdapter;
import cc.evvonix.leastscoregame.utils.ResponseFormat;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TutorialActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private Button btnNext, btnSkip;
    /**
     * Created at field initialisation with the activity as its context, before onCreate runs.
     */
    private ImageAdapter imageAdapter = new ImageAdapter(this);
    private boolean isFromLogin;
    private UserService userService;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tutorial);

        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(imageAdapter);

        btnNext = findViewById(R.id.btn_next);
        btnSkip = findViewById(R.id.btn_skip);

        userService = RetrofitClient.getClient("https://www.game-service.example/api/", this).create(UserService.class);

        // getExtras must be non-null here. RegisterActivity passes true, so after sign-up the end
        // of the tutorial is reported to the server.
        isFromLogin = getIntent().getExtras().getBoolean("isFromLogin");

        System.out.println("isFromLogin==> " + isFromLogin);

        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // nextPage is compared with the page count. While it is below the count the pager
                // moves to it; otherwise the tutorial ends through the same exit as Skip.
                int nextPage = imageAdapter.getItem(viewPager, 1);
                if (nextPage < imageAdapter.getCount()) {
                    viewPager.setCurrentItem(nextPage);
                } else {
                    if (isFromLogin)
                        setTutorialWatched();
                    else
                        finish();
                }
            }
        });

        btnSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isFromLogin)
                    setTutorialWatched();
                else
                    finish();
            }
        });

        ViewPager.OnPageChangeListener viewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position,
                                       float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Example: with four pages, position 3 shows the start label and hides Skip, and
                // scrolling back to position 2 restores both.
                if (position == imageAdapter.getCount() - 1) {
                    btnNext.setText(getString(R.string.start));
                    btnSkip.setVisibility(View.GONE);
                } else {
                    btnNext.setText(getString(R.string.next));
                    btnSkip.setVisibility(View.VISIBLE);
                }
            }
        };
        viewPager.addOnPageChangeListener(viewPagerPageChangeListener);
    }

    /**
     * On success it opens MainActivity and closes this screen. On an error response it shows the
     * server's reason, and a network failure goes to parseNetworkError. In both failure cases the
     * tutorial stays open so the button can be pressed again.
     */
    public void setTutorialWatched() {
        Map<String, String> appToken = new HashMap<>();
        appToken.put("appToken", "YOUR_APP_TOKEN");
        Call<Void> voidCall = userService.tutorialWatched(appToken);

        CallUtils.enqueueWithRetry(voidCall, new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                if (response.isSuccessful()) {
                    startActivity(new Intent(TutorialActivity.this, MainActivity.class));
                    finish();
                } else {
                    ResponseFormat err = RetrofitErrorHelper.parseError(TutorialActivity.this, response);
                    Toast.makeText(TutorialActivity.this, err.getFailedReason(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                RetrofitErrorHelper.parseNetworkError(TutorialActivity.this, t);
            }
        });
    }

}
