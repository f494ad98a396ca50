/*
 * Compresses and decompresses whole byte arrays in memory with GZIP.
 */
package com.cn.quaroro.ems.tools;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Gzip压缩与解压
 */
public class BaseCommand {

	public static byte[] gZip(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		GZIPOutputStream gzip = new GZIPOutputStream(out);
		gzip.write(data);
		// Closing finishes the deflater and writes the trailer. Reading the buffer before this
		// would return incomplete output.
		gzip.close();
		return out.toByteArray();
	}

	public static byte[] unGZip(byte[] data) throws IOException {
		GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(data));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[1024];
		int n;
		// The loop ends when read returns -1 at end of stream. Corrupt input surfaces as
		// IOException.
		while ((n = gzip.read(buf)) > 0) {
			out.write(buf, 0, n);
		}
		gzip.close();
		return out.toByteArray();
	}
}
