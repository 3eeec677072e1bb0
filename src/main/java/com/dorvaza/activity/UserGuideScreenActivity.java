/*
 * Displays a PDF manual bundled in the app's assets, using a PDFView from the userguide layout.
 */
package com.dorvaza.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.github.barteksc.pdfviewer.PDFView;
import com.dorvaza.R;

public class UserGuideScreenActivity extends Activity {

	private static final String TAG = "UserGuideActivity";

	public static final String webUrl = "Installation and User Manual_rev.pdf";
  PDFView mPdfView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.userguide);

    mPdfView = (PDFView) findViewById(R.id.pdfView);
    // Loads the PDF by its asset file name, written here as a literal equal to webUrl, and renders
    // it into the view.
    mPdfView.fromAsset("Installation and User Manual_rev.pdf").load();
    mPdfView.setVisibility(View.VISIBLE);

	}

}
