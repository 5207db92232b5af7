package com.ixrevex.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

/**
 * Chapter files on the storage card: one UTF-8 text file per chapter under book/&lt;bid&gt;/, and
 * an empty &lt;cid&gt;.fl marker beside it once the chapter has been liked.
 */
public class FileHelper {

	private static File getRoot() {
		return new File(Environment.getExternalStorageDirectory(), "ixrevex");
	}

	private File getBookDir(int bookId) {
		return new File(getRoot(), "book/" + bookId);
	}

	public String getFilePath(int bookId, int chapterId) {
		return new File(getBookDir(bookId), chapterId + ".txt").getAbsolutePath();
	}

	public boolean isExist(int bookId, int chapterId) {
		return new File(getFilePath(bookId, chapterId)).exists();
	}

	/**
	 * Writes the chapter text; returns "" when written, otherwise the reason.
	 */
	public String createLocalChapter(int bookId, int chapterId, String content) {
		File dir = getBookDir(bookId);
		// mkdirs returns false for a directory that already exists, so exists() is checked first
		// and only a real failure is reported.
		if (!dir.exists() && !dir.mkdirs())
			return "创建章节目录失败";
		try {
			// An existing file for the same ids is overwritten from the start.
			OutputStream out = new FileOutputStream(getFilePath(bookId, chapterId));
			try {
				// Always written as UTF-8, whatever charset the text was read in.
				out.write(content.getBytes("UTF-8"));
			} finally {
				out.close();
			}
		} catch (IOException e) {
			return "保存章节失败：" + e.getMessage();
		}
		return "";
	}

	public void deleteChapter(int bookId, int chapterId) {
		// A missing file is no error, and the .fl marker stays in place.
		new File(getFilePath(bookId, chapterId)).delete();
	}

	public void chapterIsFllow(int bookId, int chapterId) {
		File dir = getBookDir(bookId);
		// The result is ignored. If the directory still can't be made, createNewFile throws and
		// the failure is only logged.
		dir.mkdirs();
		try {
			// A marker that already exists is kept; createNewFile just returns false.
			new File(dir, chapterId + ".fl").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public boolean chapterFllowed(int bookId, int chapterId) {
		return new File(getBookDir(bookId), chapterId + ".fl").exists();
	}

	/**
	 * A file for the picker to write into, or null when the storage card can't take one.
	 */
	public static Uri getOutputMediaFileUri() {
		File dir = new File(getRoot(), "import");
		if (!dir.exists() && !dir.mkdirs())
			return null;
		// Named by the current time in milliseconds, so two calls in the same millisecond name the
		// same file.
		return Uri.fromFile(new File(dir, System.currentTimeMillis() + ".txt"));
	}

	/**
	 * The charset of a text file: UTF-16 when it starts with that byte order mark, UTF-8 when the
	 * bytes decode as UTF-8, else GBK.
	 */
	public static String getFileIncode(File file) throws IOException {
		byte[] bytes = readBytes(file);
		// The first two bytes as one big-endian number: FF FE gives 0xfffe. A file under two bytes
		// gives 0, which matches no mark.
		int bom = bytes.length >= 2 ? (bytes[0] & 0xff) << 8 | (bytes[1] & 0xff) : 0;
		if (bom == 0xfffe || bom == 0xfeff)
			return "UTF-16";
		try {
			// REPORT makes any invalid sequence throw instead of being replaced, so such files
			// fall to GBK. An empty or pure ASCII file decodes and counts as UTF-8.
			Charset.forName("UTF-8").newDecoder()
					.onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT)
					.decode(ByteBuffer.wrap(bytes));
			return "UTF-8";
		} catch (CharacterCodingException e) {
			return "GBK";
		}
	}

	public static byte[] readBytes(File file) throws IOException {
		// Sized from the length the file reports; if it ends sooner, the remaining bytes stay
		// zero.
		byte[] bytes = new byte[(int) file.length()];
		InputStream in = new FileInputStream(file);
		try {
			int read = 0;
			while (read < bytes.length) {
				// read may return fewer bytes than asked, hence the loop.
				int n = in.read(bytes, read, bytes.length - read);
				if (n < 0)
					break;
				read += n;
			}
		} finally {
			in.close();
		}
		return bytes;
	}

	/**
	 * The last path segment of a file or content uri string.
	 */
	public static String getFileName(String uriString) {
		// With no slash, lastIndexOf gives -1 and the whole string comes back.
		return uriString.substring(uriString.lastIndexOf('/') + 1);
	}

	/**
	 * Copies the stream into the file dst and closes the stream.
	 */
	public static void copyFile(InputStream in, String dst) throws IOException {
		try {
			OutputStream out = new FileOutputStream(dst);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0)
					out.write(buffer, 0, n);
			} finally {
				out.close();
			}
		} finally {
			// The stream is closed even when dst can't be opened.
			in.close();
		}
	}
}
