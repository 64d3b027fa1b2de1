/*
 * Shows one image file full screen on black, scaled to fit; a tap anywhere closes the screen.
 */
package info.done.nios4.utils.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.io.File;

/**
 * A picture, full screen.
 */
public class ImageViewerActivity extends AppCompatActivity {

	public static void startActivity(Context context, File file) {
		// The File travels as a Serializable extra and is read back in onCreate.
		context.startActivity(new Intent(context, ImageViewerActivity.class).putExtra("file", file));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setBackgroundColor(Color.BLACK);
		image.setOnClickListener(v -> finish());
		setContentView(image);
		// fit waits for the view to be measured and centerInside keeps the whole picture visible
		// with its proportions.
		Picasso.with(this).load((File) getIntent().getSerializableExtra("file")).fit().centerInside().into(image);
	}
}
