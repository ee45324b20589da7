// Stand-in for the ZBar barcode library's Config constants (net.sourceforge.zbar).
package net.sourceforge.zbar;

public class Config {
	public static final int X_DENSITY = 0x100;
	public static final int Y_DENSITY = 0x101;
}
