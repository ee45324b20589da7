// Stand-in for the closed camera SDK class QrcodeEncUtil: the encoding of the text in a device's
// super-password QR code. encrypt is its device side (for runs and tests); decrypt undoes it and
// throws on a text that it did not make.
package com.Player.web.websocket;

import android.util.Base64;

import java.nio.charset.Charset;

public class QrcodeEncUtil {
	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final byte[] KEY = "QrSupPwd".getBytes(UTF8);
	private static final String MARK = "QRv1:";

	public static String encrypt(String text) {
		return Base64.encodeToString(xor((MARK + text).getBytes(UTF8)), Base64.NO_WRAP);
	}

	public static String decrypt(String code) {
		String text = new String(xor(Base64.decode(code.trim(), Base64.NO_WRAP)), UTF8);
		if (!text.startsWith(MARK))
			throw new IllegalArgumentException("not a device QR code");
		return text.substring(MARK.length());
	}

	static byte[] xor(byte[] b) {
		byte[] out = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			out[i] = (byte) (b[i] ^ KEY[i % KEY.length] ^ (i * 31));
		return out;
	}
}
