/*
 * Shows one image whose directory and file name arrive in the fragment arguments as "path" and
 * "name". The file is decoded synchronously while the view is created, and the image starts fully
 * transparent.
 */
package br.com.ixbevik.mobitrainer.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import br.com.ixbevik.mobitrainer.R;

import java.io.File;

public class FragmentDestaque extends Fragment {

	private ImageView imgDestaque;
	private String imagesPath;
	private String fileName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_destaque,
				container, false);

		// Arguments are required here; the reads below have no null check.
		Bundle args = getArguments();

		imagesPath = args.getString("path");
		fileName = args.getString("name");

		imgDestaque = (ImageView) rootView.findViewById(R.id.img_destaque);

		// The directory and name are joined with the platform separator. decodeFile returns null
		// when the file is missing or unreadable, which leaves the ImageView empty.
		Bitmap b = BitmapFactory.decodeFile(imagesPath
				+ File.separator + fileName);

		imgDestaque.setImageBitmap(b);
		// Alpha 0 means the image is laid out but not visible when the view is returned.
		imgDestaque.setAlpha(0f);
		
		return rootView;
	}
}
