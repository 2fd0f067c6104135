/*
 * Turns a string into a square black-and-white QR code bitmap. The string is UTF-8 encoded with a
 * one-module margin. The BitMatrix from the writer is copied row by row into an ARGB pixel array,
 * which then fills a new bitmap.
 */
package zxing.encoding;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/**
 * 生成二维码图片
 */
public final class EncodingHandler {

	private static final int BLACK = 0xff000000;
	private static final int WHITE = 0xffffffff;

	private EncodingHandler() {
	}

	/**
	 * 生成边长为 widthAndHeight 像素的黑白二维码
	 */
	public static Bitmap createQRCode(String str, int widthAndHeight) throws WriterException {
		// An empty or null string fails here, before any encoding is attempted.
		if (str == null || str.length() == 0) {
			throw new WriterException("二维码内容为空");
		}
		Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		hints.put(EncodeHintType.MARGIN, 1);
		BitMatrix matrix = new QRCodeWriter().encode(str, BarcodeFormat.QR_CODE, widthAndHeight, widthAndHeight, hints);
		// The size is read back from the matrix, not taken from widthAndHeight, because the writer
		// can return a matrix larger than requested when the code needs more modules.
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			// The array is row-major: with a width of 200, the point (3, 2) lands at index 2*200+3
			// = 403.
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = matrix.get(x, y) ? BLACK : WHITE;
			}
		}
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}
}
