// Stand-in for the ZBar barcode library's Symbol (net.sourceforge.zbar): one decoded code.
package net.sourceforge.zbar;

public class Symbol {
	private final String data;

	Symbol(String data) {
		this.data = data;
	}

	public String getData() {
		return data;
	}
}
