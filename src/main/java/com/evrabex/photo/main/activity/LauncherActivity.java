/*
 * Hosts a start screen fragment that sends picked pictures into the editors. The activity measures
 * the screen, then adds StartFragment only on a fresh start. Gallery and camera results come back
 * to the fragment through onActivityResult. A frame pick opens FrameEditorActivity with the path.
 * Collage picks gather in pickedPaths until the collage button hands them to EffectActivity. A
 * camera shot opens EffectActivity in modeOne. The editor mode travels through the static
 * AppSettings.editorMode, set just before each start.
 */
package com.evrabex.photo.main.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import anniversary.picture.frames.R;

import com.evrabex.photo.base.fragment.BaseFragment;
import com.evrabex.photo.c.AppSettings;
import com.evrabex.photo.c.ScreenSize;
import com.evrabex.photo.g.AppUtils;
import com.evrabex.photo.g.BitmapUtil;
import com.evrabex.photo.main.collageFunction.helper.SeekBarHelper;
import com.evrabex.photo.main.effect.EffectActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * The start: pick a picture for the frame editor, or up to four for the collage editor, take one
 * with the camera, or reopen the collage editor on the current frame.
 */
public class LauncherActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the fragment is added, on every creation, recreation included.
        ScreenSize.init(this);
        // A recreated activity gets the fragment back from its saved state, so adding it again
        // would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, new StartFragment()).commit();
        }
    }

    public static class StartFragment extends BaseFragment implements View.OnClickListener {
        /**
         * Request codes that tell gallery and camera results apart in onActivityResult.
         */
        private static final int REQUEST_FRAME = 1;
        private static final int REQUEST_COLLAGE = 2;
        private static final int REQUEST_CAMERA = 3;
        /**
         * Sent to FrameEditorActivity as the "MAX_SIZE" extra.
         */
        private static final int MAX_SIZE = 1280;
        /**
         * Most collage pictures held at once. Once four are picked, the add button does nothing.
         */
        private static final int MAX_PICTURES = 4;

        /**
         * Gallery paths gathered for the collage. The list is kept across clicks, then copied out
         * and cleared when the collage opens.
         */
        private final ArrayList<String> pickedPaths = new ArrayList<>();
        private TextView pickedLabel;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_launcher;
        }

        @Override
        protected void setupViews(View root) {
            pickedLabel = (TextView) root.findViewById(R.id.txt_picked);
            for (int id : new int[]{R.id.btn_frame_editor, R.id.btn_add_picture, R.id.btn_collage, R.id.btn_camera, R.id.btn_current_frame}) {
                root.findViewById(id).setOnClickListener(this);
            }
        }

        @Override
        protected void onReady() {
            showPicked();
        }

        private void showPicked() {
            // For example, with two picks the pictures_picked string gets 2 and 4 as its format
            // arguments.
            pickedLabel.setText(getString(R.string.pictures_picked, pickedPaths.size(), MAX_PICTURES));
        }

        /**
         * Where the camera writes the picture of the camera's collage mode.
         */
        private File cameraFile() {
            // The same fixed name every time, so a new shot is written over the last one.
            // onActivityResult reads back this same path.
            return new File(context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "camera.jpg");
        }

        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.btn_frame_editor) {
                BitmapUtil.pickImage(this, REQUEST_FRAME);
            } else if (id == R.id.btn_add_picture && pickedPaths.size() < MAX_PICTURES) {
                BitmapUtil.pickImage(this, REQUEST_COLLAGE);
            } else if (id == R.id.btn_collage && !pickedPaths.isEmpty()) {
                // A copy is handed over so that clearing pickedPaths next leaves EffectActivity's
                // list intact.
                EffectActivity.imagePaths = new ArrayList<>(pickedPaths);
                pickedPaths.clear();
                showPicked();
                openCollage(AppSettings.modeTwo);
            } else if (id == R.id.btn_camera) {
                Intent capture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // With EXTRA_OUTPUT, the camera app writes the full picture to this uri rather
                // than returning it in the result.
                capture.putExtra(MediaStore.EXTRA_OUTPUT, SeekBarHelper.getFileUri(context, cameraFile(), false));
                // Lets the camera app write to the uri it is given.
                capture.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                startActivityForResult(capture, REQUEST_CAMERA);
            } else if (id == R.id.btn_current_frame) {
                // No pictures are passed here; only the mode is set.
                openCollage(AppSettings.modeThree);
            }
        }

        private void openCollage(int mode) {
            // Static state, set before startActivity so the new activity sees the mode.
            AppSettings.editorMode = mode;
            startActivity(new Intent(context, EffectActivity.class));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            // Cancelled picks or shots change nothing, so the picked list and the label stay as
            // they were.
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            if (requestCode == REQUEST_CAMERA) {
                // The result intent is not read; the picture is at the file that was passed as
                // EXTRA_OUTPUT.
                AppSettings.cameraImagePath = cameraFile().getPath();
                openCollage(AppSettings.modeOne);
                return;
            }
            // Gallery results carry the picked uri in data.
            String path = pathOf(data.getData());
            if (path == null) {
                // A null path, for example when the media store has no row for the uri, only shows
                // a toast. Neither an editor nor the list changes.
                AppUtils.showToast(context, R.string.msg_error_load_image);
            } else if (requestCode == REQUEST_FRAME) {
                Intent intent = new Intent(context, FrameEditorActivity.class);
                intent.putExtra("selectedImagePath", path);
                intent.putExtra("MAX_SIZE", MAX_SIZE);
                startActivity(intent);
            } else if (requestCode == REQUEST_COLLAGE) {
                // The add button checks the count before picking, so this adds only while fewer
                // than four are held.
                pickedPaths.add(path);
                showPicked();
            }
        }

        /**
         * The file behind a picked picture: a file uri's own path, or the media store's DATA column.
         */
        private String pathOf(Uri uri) {
            // A file uri already names the file; any other scheme is looked up in the media store.
            if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
                return uri.getPath();
            }
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor == null) {
                return null;
            }
            try {
                // Only the first row's DATA value is read; an empty cursor gives null.
                return cursor.moveToFirst() ? cursor.getString(0) : null;
            } finally {
                // Closed in finally so the cursor is released on both return paths.
                cursor.close();
            }
        }
    }
}
