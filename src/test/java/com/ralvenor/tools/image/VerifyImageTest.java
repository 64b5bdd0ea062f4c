package com.ralvenor.tools.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ralvenor.tools.image.impl.DefaultVerifyImage;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;

public class VerifyImageTest {

	@Test
	public void codeRenderedAsImage() throws Exception {
		VerifyImage image = new DefaultVerifyImage(120, 40, 4);
		assertTrue(image.getVerifyCode(), image.getVerifyCode().matches("[A-Z2-9]{4}"));
		image.setVerifyCode("K7PX");

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		image.display(out);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(out.toByteArray()));
		assertEquals(image.width(), png.getWidth());
		assertEquals(image.height(), png.getHeight());
		int dark = 0;
		for (int x = 0; x < png.getWidth(); x++)
			for (int y = 0; y < png.getHeight(); y++)
				if ((png.getRGB(x, y) & 0xff) < 110)
					dark++;
		// the letters (colour channels below 100) cover a good part of the picture; noise lines are light gray
		assertTrue("dark pixels: " + dark, dark > 200);
	}
}
