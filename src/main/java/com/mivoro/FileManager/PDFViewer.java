/*
 * Activity that renders every page of a PDF, named by path in an intent extra, into white bitmaps
 * with PdfRenderer. It stacks the bitmaps as ImageViews in a vertical layout inside a ScrollView.
 * The views are set before any rendering, so a file that can't be opened leaves an empty scroll
 * view and a toast.
 */
package com.mivoro.FileManager;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The built-in PDF viewer: shows every page of the PDF named by the extra PDFFILENAME,
 * one under the other.
 */
public class PDFViewer extends Activity {

	public static final String EXTRA_PDFFILENAME = "net.sf.andpdf.extra.PDFFILENAME";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout pages = new LinearLayout(this);
		pages.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(pages);
		setContentView(scroll);
		String path = getIntent().getStringExtra(EXTRA_PDFFILENAME);
		try (PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(new File(path),
				ParcelFileDescriptor.MODE_READ_ONLY))) {
			for (int i = 0; i < renderer.getPageCount(); i++) {
				// Each page is closed before the next one opens, because PdfRenderer allows only
				// one open page at a time.
				try (PdfRenderer.Page page = renderer.openPage(i)) {
					Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
					// The bitmap starts out transparent, so it is filled white first to give the
					// page a background.
					bitmap.eraseColor(Color.WHITE);
					page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
					ImageView view = new ImageView(this);
					view.setAdjustViewBounds(true);
					view.setImageBitmap(bitmap);
					pages.addView(view);
				}
			}
		} catch (IOException | SecurityException e) {
			Toast.makeText(this, "Can't show " + path, Toast.LENGTH_LONG).show();
		}
	}
}
