package info.done.nios4.utils.ui;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

import java.io.File;

// TODO skeleton (issue 6)
public class ImageViewerActivity extends AppCompatActivity {

	public static void startActivity(Context context, File file) {
		throw new UnsupportedOperationException();
	}
}
