package com.dornemex.mbos.util.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class FileImageByteConverter implements IImageByteConverter {

	private File file = null;
	private String format = "";
	private String name = "";
	
	public FileImageByteConverter() {
	
	}

	public void setPath(String path) {
		if (path.regionMatches(true, 0, "file://", 0, 7))
			path = path.substring(7, path.length());
		
		file = new File(path);
		if (file != null) {
			name = file.getName();
			if (name != null && name.length() > 0) {
				int i = name.lastIndexOf('.');
				// Needs a dot that is not the last character, so "a.png" gives "png", while "a."
				// or "a" leave format at its earlier value, initially empty.
				if (i > -1 && i < name.length() - 1) {
					format = name.substring(i + 1);
				}
			}
		}
	}

	public byte[] getByte(String format) {
		byte[] data = null;
		FileInputStream fis;
		try {
			fis = new FileInputStream(file);
			if (fis != null) {
				try {
					int len = fis.available();
					data = new byte[len];
					fis.read(data);
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			// The comparison is case-sensitive, so a "JPG" file asked for as "jpg" is still
			// decoded and re-encoded.
			if (!format.equals(this.format))
				data = ImageUtil.convert(data, format);
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		return data;
	}

	public String getFormat() {
		return format;
	}

	public String getName() {
		return name;
	}
}
