package com.ralvenor.tools.image.impl;

import com.ralvenor.tools.image.VerifyImage;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

/**
 * Draws the verify code in dark letters over a few light noise lines and writes it as PNG.
 * A random code of the given length is made at construction; setVerifyCode replaces it.
 */
public class DefaultVerifyImage implements VerifyImage {
	/** Letters and digits that are not easily mistaken for each other. */
	private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

	private final int width;

	private final int height;

	private final Random random = new Random();

	private String verifyCode;

	public DefaultVerifyImage(int width, int height, int codeLength) {
		this.width = width;
		this.height = height;
		StringBuilder code = new StringBuilder();
		for (int i = 0; i < codeLength; i++)
			code.append(CHARS.charAt(random.nextInt(CHARS.length())));
		this.verifyCode = code.toString();
	}

	public void display(OutputStream output) throws IOException {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, width, height);
		g.setColor(Color.LIGHT_GRAY);
		for (int i = 0; i < 8; i++)
			g.drawLine(random.nextInt(width), random.nextInt(height), random.nextInt(width), random.nextInt(height));
		g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, height * 2 / 3));
		int step = width / (verifyCode.length() + 1);
		for (int i = 0; i < verifyCode.length(); i++) {
			g.setColor(new Color(random.nextInt(100), random.nextInt(100), random.nextInt(100)));
			g.drawString(String.valueOf(verifyCode.charAt(i)), step / 2 + i * step, height * 3 / 4);
		}
		g.dispose();
		if (!ImageIO.write(image, "png", output))
			throw new IOException("no PNG writer");
		output.flush();
	}

	public int width() {
		return width;
	}

	public int height() {
		return height;
	}

	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String code) {
		this.verifyCode = code;
	}
}
