// Stand-in for the ZBar barcode library's ImageScanner (net.sourceforge.zbar): the decoding is
// handed to zxing core, so a frame showing a QR or bar code yields its text.
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {
	private final MultiFormatReader reader = new MultiFormatReader();
	private int xDensity = 1;
	private int yDensity = 1;
	private SymbolSet results = new SymbolSet();

	public ImageScanner() {
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		reader.setHints(hints);
	}

	/** A density of 0 turns scanning in that direction off; zxing reads every line otherwise. */
	public void setConfig(int symbology, int key, int value) {
		if (key == Config.X_DENSITY) {
			xDensity = value;
		} else if (key == Config.Y_DENSITY) {
			yDensity = value;
		}
	}

	/** Scans the image's crop; answers the number of codes found. */
	public int scanImage(Image image) {
		results = new SymbolSet();
		if ((xDensity == 0 && yDensity == 0) || image.data == null || image.cropWidth == 0 || image.cropHeight == 0
				|| image.data.length < image.width * image.height) {
			return 0;
		}
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.data, image.width, image.height,
				image.cropX, image.cropY, image.cropWidth, image.cropHeight, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			results.add(new Symbol(result.getText()));
		} catch (ReaderException e) {
			// No code in this frame.
		} finally {
			reader.reset();
		}
		return results.size();
	}

	public SymbolSet getResults() {
		return results;
	}
}
