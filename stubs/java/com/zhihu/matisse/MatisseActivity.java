// Stand-in for Zhihu's Matisse (com.zhihu.android:matisse), not served by any registry: the
// chooser. A grid of the device's images from MediaStore; taps pick up to maxSelectable of them and
// Done returns their Uris.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Unlike Matisse, which loads media in the background through loaders, groups it into albums and
 * opens a preview when a thumbnail is tapped, this stub queries every matching image at once on
 * the main thread into one grid, and a tap only toggles the pick.
 */
public class MatisseActivity extends Activity {

    private static final int COLUMNS = 3;

    private final ArrayList<Uri> images = new ArrayList<>();
    private final ArrayList<Uri> picked = new ArrayList<>();
    private SelectionCreator spec;
    private BaseAdapter adapter;
    private Button done;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        spec = SelectionCreator.current;
        loadImages();

        final int cellSize = getResources().getDisplayMetrics().widthPixels / COLUMNS;
        GridView grid = new GridView(this);
        grid.setNumColumns(COLUMNS);
        adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return images.size();
            }

            @Override
            public Object getItem(int position) {
                return images.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                FrameLayout cell = (FrameLayout) convertView;
                if (cell == null) {
                    cell = new FrameLayout(MatisseActivity.this);
                    cell.setLayoutParams(new GridView.LayoutParams(cellSize, cellSize));
                    ImageView thumbnail = new ImageView(MatisseActivity.this);
                    thumbnail.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    cell.addView(thumbnail, new FrameLayout.LayoutParams(cellSize, cellSize));
                    TextView mark = new TextView(MatisseActivity.this);
                    mark.setTextColor(Color.WHITE);
                    mark.setBackgroundColor(0xFF1E8AE8);
                    mark.setGravity(Gravity.CENTER);
                    cell.addView(mark, new FrameLayout.LayoutParams(cellSize / 4, cellSize / 4, Gravity.TOP | Gravity.END));
                }
                Uri uri = images.get(position);
                ImageView thumbnail = (ImageView) cell.getChildAt(0);
                if (!uri.equals(thumbnail.getTag())) {
                    thumbnail.setTag(uri);
                    spec.imageEngine.loadThumbnail(MatisseActivity.this, (int) (cellSize * spec.thumbnailScale), thumbnail, uri);
                }
                TextView mark = (TextView) cell.getChildAt(1);
                int order = picked.indexOf(uri);
                mark.setVisibility(order < 0 ? View.GONE : View.VISIBLE);
                mark.setText(spec.countable ? String.valueOf(order + 1) : "\u2713");
                return cell;
            }
        };
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggle(images.get(position));
            }
        });

        done = new Button(this);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putParcelableArrayListExtra(Matisse.EXTRA_RESULT_SELECTION, picked));
                finish();
            }
        });
        showCount();

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(grid, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        layout.addView(done, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
    }

    // the images of the chosen types, newest first
    private void loadImages() {
        ArrayList<String> types = new ArrayList<>();
        for (MimeType type : spec.mimeTypes) {
            types.add(type.mimeType);
        }
        String selection = MediaStore.Images.Media.MIME_TYPE + " IN ("
                + TextUtils.join(",", Collections.nCopies(types.size(), "?")) + ")";
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media._ID}, selection, types.toArray(new String[0]),
                MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            images.add(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cursor.getLong(0)));
        }
        cursor.close();
    }

    private void toggle(Uri uri) {
        if (picked.remove(uri)) {
            showCount();
        } else if (picked.size() < spec.maxSelectable) {
            picked.add(uri);
            showCount();
        } else {
            Toast.makeText(this, "At most " + spec.maxSelectable, Toast.LENGTH_SHORT).show();
        }
    }

    private void showCount() {
        done.setText("Done (" + picked.size() + "/" + spec.maxSelectable + ")");
        done.setEnabled(!picked.isEmpty());
        adapter.notifyDataSetChanged();
    }
}
