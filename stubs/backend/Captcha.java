// Stand-in for the app's backend: draws an image code (digits) as a PNG, with a 3x5 dot font.
package backend;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

class Captcha {
	private static final int SCALE = 6;
	// rows of 3 dots (bit 2 = left) for 0-9
	private static final int[][] DIGITS = { { 7, 5, 5, 5, 7 }, { 2, 6, 2, 2, 7 }, { 7, 1, 7, 4, 7 }, { 7, 1, 7, 1, 7 },
			{ 5, 5, 7, 1, 1 }, { 7, 4, 7, 1, 7 }, { 7, 4, 7, 5, 7 }, { 7, 1, 1, 1, 1 }, { 7, 5, 7, 5, 7 }, { 7, 5, 7, 1, 7 } };

	static byte[] png(String code) {
		BufferedImage img = new BufferedImage((code.length() * 4 + 1) * SCALE, 7 * SCALE, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < img.getWidth(); x++) {
			for (int y = 0; y < img.getHeight(); y++) {
				int col = x / SCALE - 1, row = y / SCALE - 1;
				boolean dot = col >= 0 && col % 4 < 3 && col / 4 < code.length() && row >= 0 && row < 5
						&& (DIGITS[code.charAt(col / 4) - '0'][row] >> (2 - col % 4) & 1) == 1;
				img.setRGB(x, y, dot ? 0x203080 : 0xf0f0f0);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
