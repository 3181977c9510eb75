/*
 * Decodes the file at the path given under "KEY_CHOOSE" into the image view once, at creation. The
 * share button sends that same file through a chooser as an image stream.
 */
package com.evrabex.photo.main.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import anniversary.picture.frames.R;

import com.evrabex.photo.main.collageFunction.helper.SeekBarHelper;

import java.io.File;

/**
 * Shows the saved picture (its path comes under "KEY_CHOOSE") and shares it.
 */
public class SaveAndShareActivity extends AppCompatActivity {
    private String path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_share);
        // Kept in a field so the share click sends the same file that is shown.
        path = getIntent().getStringExtra("KEY_CHOOSE");
        ((ImageView) findViewById(R.id.img_saved)).setImageBitmap(BitmapFactory.decodeFile(path));
        findViewById(R.id.btn_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("image/*");
                // Lets the receiving app read the uri built by getFileUri.
                share.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                share.putExtra(Intent.EXTRA_STREAM, SeekBarHelper.getFileUri(SaveAndShareActivity.this, new File(path), false));
                // createChooser makes Android offer a list of apps each time, titled with the
                // share string.
                startActivity(Intent.createChooser(share, getString(R.string.share)));
            }
        });
    }
}
