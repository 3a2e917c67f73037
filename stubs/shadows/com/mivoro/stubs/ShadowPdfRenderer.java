/*
 * Stand-in for the platform's PDF renderer, which Robolectric 4.18.1 lacks at sdk 35: a
 * Robolectric shadow that counts the pages of the PDF it is given and draws each page blank.
 * It is registered in src/test/resources/robolectric.properties.
 */
package com.mivoro.stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Counts the PDF's page objects by scanning the descriptor's bytes for page-type markers, then
 * opens pages of one fixed size that draw nothing.
 */
@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {

	// each page object of the file: "/Type /Page", not "/Type /Pages"
	private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");

	@RealObject
	private PdfRenderer realRenderer;
	private ParcelFileDescriptor input;
	private int pageCount;

	@Implementation
	protected void __constructor__(ParcelFileDescriptor input) throws IOException {
		this.input = input;
		// the stream is left open: closing it would close the renderer's descriptor
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new FileInputStream(input.getFileDescriptor()).transferTo(bytes);
		Matcher pages = PAGE.matcher(bytes.toString(StandardCharsets.ISO_8859_1));
		while (pages.find())
			pageCount++;
	}

	@Implementation
	protected int getPageCount() {
		return pageCount;
	}

	/**
	 * No index or open-page check here, unlike the platform, which throws for either.
	 */
	@Implementation
	protected PdfRenderer.Page openPage(int index) {
		return ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
				ClassParameter.from(PdfRenderer.class, realRenderer), ClassParameter.from(int.class, index));
	}

	@Implementation
	protected void close() throws IOException {
		input.close();
	}

	// A US Letter page in points, left blank.
	@Implements(PdfRenderer.Page.class)
	public static class ShadowPage {

		@Implementation
		protected void __constructor__(PdfRenderer renderer, int index) {
		}

		@Implementation
		protected int getWidth() {
			return 612;
		}

		@Implementation
		protected int getHeight() {
			return 792;
		}

		@Implementation
		protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
		}

		@Implementation
		protected void close() {
		}
	}
}
