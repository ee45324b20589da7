// Stand-in for the ZBar barcode library's Image (net.sourceforge.zbar): a grayscale frame
// (Y800, or the luminance plane that begins an NV21 preview frame) with an optional crop.
package net.sourceforge.zbar;

public class Image {
	final int width;
	final int height;
	byte[] data;
	int cropX, cropY, cropWidth, cropHeight;

	public Image(int width, int height, String format) {
		this.width = width;
		this.height = height;
		setCrop(0, 0, width, height);
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	/** The part of the frame to scan, kept inside the frame. */
	public void setCrop(int x, int y, int w, int h) {
		cropX = Math.max(0, Math.min(x, width));
		cropY = Math.max(0, Math.min(y, height));
		cropWidth = Math.max(0, Math.min(w, width - cropX));
		cropHeight = Math.max(0, Math.min(h, height - cropY));
	}
}
