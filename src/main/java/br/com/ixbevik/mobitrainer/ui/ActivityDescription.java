/*
 * Full-screen page that shows the plain text of the "description" extra with a white close button;
 * the action bar is hidden and the status bar takes the darktoolbar colour.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import br.com.ixbevik.mobitrainer.R;
import br.com.ixbevik.mobitrainer.utils.DesignUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

public class ActivityDescription extends AppCompatActivity {

    private static final String TAG = "ActivityDescription";

    private ImageView btn_close;
    private TextView txt_description;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_description);

        getSupportActionBar().hide();
        // Integer.toHexString of the ARGB colour keeps the alpha byte, so an opaque colour turns
        // into an eight-digit string such as "#ff212121".
        String safeColor = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.darktoolbar));
        UtilLog.LOGD(TAG, "StatusBar color: " + safeColor);
        DesignUtils.setStatusBarColor(this, safeColor, true);

        btn_close = findViewById(R.id.btn_close);
        // Tints the close icon white so it stands out against the dark page.
        btn_close.setColorFilter(getResources().getColor(R.color.white));

        txt_description = findViewById(R.id.txt_description);
        Intent intent = getIntent();
        String description = intent.getStringExtra("description");
        txt_description.setText(description);

        btn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning true lets the options menu be shown even though no items are added to it here.
        return true;
    }
}
