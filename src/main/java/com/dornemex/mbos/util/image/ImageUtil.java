/*
 * Static helpers that decode image bytes with ImageIO, resize, crop, re-encode or compress them,
 * and read or write them as files. The byte[] methods decode through getBufferedImageFromByte,
 * work on a BufferedImage and encode into a ByteArrayOutputStream. Scaling and cropping end in
 * getBufferedImageFromImage, which flattens onto an opaque white RGB canvas. getImageByte and
 * getImageBase64String use an IImageByteConverter, passed in or built from a class name, calling
 * setPath before getFormat and getByte. Most failures are printed and give null instead of being
 * thrown.
 */
package com.dornemex.mbos.util.image;

import com.dornemex.mbos.util.StringUtil;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.Transparency;
import java.awt.image.BufferedImage;
import java.awt.image.CropImageFilter;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

import net.coobird.thumbnailator.Thumbnails;

import org.apache.log4j.Logger;

public class ImageUtil {
    private static Logger            logger = Logger.getLogger(ImageUtil.class);

	private ImageUtil() {
		
	}
	
	/**
	 * Fills a maxWidth x maxHeight box by taking the larger ratio, so the scaled image covers the
	 * box both ways, then trims the overflow evenly from both sides; e.g. 400x200 into 100x100
	 * gives ratio max(0.25, 0.5) = 0.5, a 200x100 scale, x = 50, y = 0, keeping the middle
	 * 100x100.
	 */
	public static byte[] crop(byte[] imgData, int maxWidth, int maxHeight, String format) {
		byte[] out = null;
		BufferedImage bi = getBufferedImageFromByte(imgData);
		
		int srcWidth = bi.getWidth();
		int srcHeight = bi.getHeight();
		
		double ratio = Math.max((double) maxWidth / srcWidth, (double) maxHeight / srcHeight);
		
		int destWidth = (int) (srcWidth * ratio);
		int destHeight = (int) (srcHeight * ratio);
		
		int x = Math.abs((destWidth - maxWidth) / 2);
		int y = Math.abs((destHeight - maxHeight) / 2);
		
		bi = crop(bi, destWidth, destHeight, maxWidth, maxHeight, x, y);
		
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(bi, format, os);
			out = os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
	/**
	 * Scales first, so x and y are offsets within the scaled image, not the source.
	 */
	public static BufferedImage crop(BufferedImage bi, int scaleWidth, int scaleHeight, int cutWidth, int cutHeight, int x, int y) {
		BufferedImage out = null;
		
		bi = scale(bi, scaleWidth, scaleHeight);
		
		out = crop(bi, cutWidth, cutHeight, x, y);
		
		return out;
	}
	
	/**
	 * CropImageFilter keeps the cutWidth x cutHeight region starting at (x, y), and the resulting
	 * Toolkit Image is redrawn into a BufferedImage.
	 */
	public static BufferedImage crop(BufferedImage bi, int cutWidth, int cutHeight, int x, int y) {
		BufferedImage out = null;
		ImageFilter cropFilter = new CropImageFilter(x, y, cutWidth, cutHeight);
		Image image = Toolkit.getDefaultToolkit().createImage(new FilteredImageSource(bi.getSource(), cropFilter));
		out = getBufferedImageFromImage(image);
		return out;
	}
	
	public static BufferedImage scale(BufferedImage bi, int scaleWidth, int scaleHeight) {
		// getScaledInstance gives only an Image, so it is redrawn into a BufferedImage;
		// SCALE_SMOOTH favours quality over speed.
		Image image = bi.getScaledInstance(scaleWidth, scaleHeight, Image.SCALE_SMOOTH);
		
		return getBufferedImageFromImage(image);
	}

	/**
	 * Scales to exactly the given size without keeping proportions, then encodes in format.
	 */
	public static byte[] scale(byte[] imgData, int scaleWidth, int scaleHeight, String format) {
		byte[] out = null;
		BufferedImage bi = scale(getBufferedImageFromByte(imgData), scaleWidth, scaleHeight);
		
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(bi, format, os);
			out = os.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
	public static byte[] scaleByWidth(byte[] imgData, int scaleWidth, String format ) {
		byte[] out = null;
		BufferedImage bi = getBufferedImageFromByte(imgData);
		
		int srcWidth = bi.getWidth();
		int srcHeight = bi.getHeight();
		
		// The ratio is capped at 1, so images only shrink: 800x600 to width 400 gives 0.5 and
		// 400x300, while a 300-wide image keeps its size.
		double ratio = Math.min((double) scaleWidth / srcWidth, 1);
		
		int destWidth = (int) (srcWidth * ratio);
		int destHeight = (int) (srcHeight * ratio);
		// The original bytes are passed on, so the image is decoded again inside scale.
		out = scale(imgData,destWidth,destHeight,format);
		return out;
	}
	
	public static byte[] scaleByHeight(byte[] imgData, int scaleHeight, String format ) {
		byte[] out = null;
		BufferedImage bi = getBufferedImageFromByte(imgData);
		
		int srcWidth = bi.getWidth();
		int srcHeight = bi.getHeight();
		
		// Same as scaleByWidth with height as the limit: 800x600 to height 300 gives 0.5 and
		// 400x300.
		double ratio = Math.min((double) scaleHeight / srcHeight, 1);
		
		int destWidth = (int) (srcWidth * ratio);
		int destHeight = (int) (srcHeight * ratio);
		out = scale(imgData,destWidth,destHeight,format);
		return out;
	}
	
	public static BufferedImage getBufferedImageFromByte(byte[] imgData) {
		InputStream is = new ByteArrayInputStream(imgData);
		BufferedImage bi = null;
		try {
			// ImageIO.read returns null when no registered reader recognises the bytes; an
			// IOException also leaves null.
			bi = ImageIO.read(is);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bi;
	}
	
	public static BufferedImage getBufferedImageFromImage(Image image) {
		BufferedImage bi = new BufferedImage(image.getWidth(null), image.getHeight(null), BufferedImage.TYPE_INT_RGB); 
		Graphics g = bi.getGraphics(); 
		// Paint the image onto the buffered image 
		g.setColor(Color.WHITE);
		// A new TYPE_INT_RGB image starts black and has no alpha, so the white fill is what shows
		// wherever the source is transparent.
		g.fillRect(0, 0, image.getWidth(null), image.getHeight(null));
		g.drawImage(image, 0, 0, null); 
		g.dispose(); 
		
		return bi;
	}
	
	/**
	 * Creates or overwrites the file; the finally closes the stream even if write fails, and
	 * errors are only printed.
	 */
	public static void saveImage(byte[] data, String path) {
		try {
			FileOutputStream fos = new FileOutputStream(path);
			try {
				fos.write(data);
			} finally {
				fos.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sizes the buffer from available() and fills it with one read call; a missing file prints the
	 * error and returns null.
	 */
	public static byte[] readImage(String path) {
		byte[] in = null;
		
		try {
			File file = new File(path);
			if (file != null) {
				FileInputStream fis = new FileInputStream(file);
				if (fis != null) {
					int len = fis.available();
					in = new byte[len];
					fis.read(in);
					fis.close();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		
		return in;
	}
	
	/**
	 * ImageIO.write throws IllegalArgumentException when the decoded image is null, hence that
	 * catch; if no writer exists for format it returns false and the result is an empty array.
	 */
	public static byte[] convert(byte[] imgData, String format ) {
		byte[] out = null;
		BufferedImage bi = getBufferedImageFromByte(imgData);
		
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			ImageIO.write(bi, format, os);
			out = os.toByteArray();
		} catch (IOException | IllegalArgumentException e) {
			e.printStackTrace();
		}
		
		return out;
	}
	
	/**
	 * Forces a jpg re-encode whatever the source's own format.
	 */
	public static byte[] getJPEGImageByte(String path, String className) {
		return getImageByte(path, ImageType.IMAGE_JPG, className);
	}
	
	/**
	 * An empty format means the converter's detected format is kept.
	 */
	public static byte[] getImageByte(String path, String className) {
		return getImageByte(path, "", className);
	}
	
	/**
	 * Builds className through its public no-argument constructor; a class that is not an
	 * IImageByteConverter, or any reflection failure, gives null.
	 */
	public static byte[] getImageByte(String path, String format, String className) {
		byte[] data = null;
		try {
			Class<?> clazz = Class.forName(className);
			Constructor<?> constructor = clazz.getConstructor();
			Object object = constructor.newInstance();
			if (object instanceof IImageByteConverter) {
				data = getImageByte(path, format, (IImageByteConverter)object);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return data;
	}
	
	/**
	 * setPath comes first because converters detect the format while binding the path; a null or
	 * empty format falls back to that detected one.
	 */
	public static byte[] getImageByte(String path, String format, IImageByteConverter converter) {
		converter.setPath(path);
		if (format == null || format.equals(""))
			format = converter.getFormat();
		
		return converter.getByte(format);
	}
	
	/**
	 * Returns null when no bytes were produced, otherwise their Base64 text from StringUtil.
	 */
	public static String getImageBase64String(String path, String format, IImageByteConverter converter) {
		byte[] data = null;
		String str = null;
		data = getImageByte(path, format, converter);
		if (data != null) {
			str = StringUtil.getBase64FromByte(data);
		}
		return str;
	}
	
	public static String getImageBase64String(String path, String format, String className) {
		byte[] data = null;
		String str = null;
		data = getImageByte(path, format, className);
		if (data != null) {
			str = StringUtil.getBase64FromByte(data);
		}
		return str;
	}
	
	public static String getImageBase64String(String path, String className) {
		return getImageBase64String(path, "", className);
	}
	
	public static String getJPEGImageBase64String(String path, String className) {
		return getImageBase64String(path, ImageType.IMAGE_JPG, className);
	}
	
  /**
   * Re-encodes with an explicit compression quality, lower meaning smaller, using the first writer
   * for simpleName with JPEG parameters and progressive mode off. Any failure while encoding is
   * logged and the original data returned unchanged. Sizes before and after in megabytes and the
   * elapsed milliseconds are printed.
   */
  public static byte[] compressPictureByQality(byte[] data, String simpleName, float qality) throws IOException {
    long begin = System.currentTimeMillis();
		System.out.println("压缩前大小：："+(data.length / 1024.0 / 1024.0));
    byte[] compressPic = null;
    ByteArrayOutputStream compressPicOut = null;
    ByteArrayInputStream srcInputStream = null;
    ImageOutputStream imageOut = null;

    // next() throws NoSuchElementException for a format without a writer, and a quality outside 0
    // to 1 makes setCompressionQuality throw; both happen before the try and reach the caller.
    ImageWriter imgWrier=ImageIO.getImageWritersByFormatName(simpleName).next(); 
	  ImageWriteParam imgWriteParams=new JPEGImageWriteParam(null); 
		imgWriteParams.setCompressionMode(ImageWriteParam.MODE_EXPLICIT); 
		imgWriteParams.setCompressionQuality(qality); 
		imgWriteParams.setProgressiveMode(ImageWriteParam.MODE_DISABLED);
    try {
      srcInputStream = new ByteArrayInputStream(data);
      BufferedImage bi = ImageIO.read(srcInputStream);
      compressPicOut = new ByteArrayOutputStream();
      // reset clears any state left on the writer before the new output is set.
      imgWrier.reset();
		  imageOut = ImageIO.createImageOutputStream(compressPicOut);
		  imgWrier.setOutput(imageOut);
			imgWrier.write(null, new IIOImage(bi,null,null),imgWriteParams);
      compressPic = compressPicOut.toByteArray();
    } catch(Exception e) {
      logger.info("图片压缩失败：" + e.getMessage());
      return data;
    } finally {
      // Runs on both paths, including the early return of data, so the writer is disposed and the
      // streams closed either way.
      imgWrier.dispose();
      if (imageOut != null) {
        imageOut.close();
      }
      if (compressPicOut != null) {
        compressPicOut.close();
      }
      if (srcInputStream != null) {
        srcInputStream.close();
      }
    }
    long end = System.currentTimeMillis();
		System.out.println("压缩后大小：："+(compressPic.length / 1024.0 / 1024.0));
    System.out.println("压缩时间::" + (end - begin));
    return compressPic;
  }
  
  /**
   * Decodes through the AWT Toolkit, resizes with Thumbnailator and encodes in simpleName;
   * failures are printed and give null, logged as size 0.
   */
  public static byte[] compressByThumbnails(byte[] arr, String simpleName, float qality) {
    long begin = System.currentTimeMillis();
    BufferedImage bufImage = null;
    byte[] byteArray = null;
    ByteArrayOutputStream baos = null;
    try {
      bufImage = toBufferedImage(arr);
      // qality goes to Thumbnails.scale and multiplies both dimensions: 0.5 turns 2000x1000 into
      // 1000x500.
      Thumbnails.Builder<BufferedImage> builder = Thumbnails.of(bufImage).scale(qality);
      BufferedImage bufferedImage = builder.asBufferedImage();
      baos = new ByteArrayOutputStream();
      ImageIO.write(bufferedImage, simpleName, baos);
      byteArray = baos.toByteArray();
    } catch (Exception e) {
      e.printStackTrace();
    } finally{
      try {
        if(baos != null) {
          baos.close();
        }
      } catch (IOException e) {
        logger.error("close outputStream error", e);
      }
    }
    long end = System.currentTimeMillis();
    System.out.println("压缩前："+ (arr.length / 1024.0 / 1024.0) + ".....压缩后：："+ (byteArray == null ? 0 : byteArray.length / 1024.0 / 1024.0));
    System.out.println("使用Thumbnail压缩时间：："+ (end - begin));
    return byteArray;
  }

  /**
   * Wrapping in ImageIcon waits for the Toolkit image to finish loading, so its width and height
   * are known before a BufferedImage is sized from them.
   */
  private static BufferedImage toBufferedImage(byte[] imagedata) { 
  	Image image = Toolkit.getDefaultToolkit().createImage(imagedata);
  	if (image instanceof BufferedImage) {
  		return (BufferedImage)image;
  	}
  	
  	image = new ImageIcon(image).getImage();
  	BufferedImage bimage = null;
  	GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
  	try {
  		// Opaque, like the TYPE_INT_RGB fallback, so both paths build an image without alpha.
  		int transparency = Transparency.OPAQUE;
  		// In a headless JVM getDefaultScreenDevice throws HeadlessException, leaving bimage null
  		// for the fallback below.
  		GraphicsDevice gs = ge.getDefaultScreenDevice();
  		GraphicsConfiguration gc = gs.getDefaultConfiguration();
  		bimage = gc.createCompatibleImage(image.getWidth(null), image.getHeight(null), transparency);
  	} catch (HeadlessException e) {
  	 // The system does not have a screen 
  	} 
  	if (bimage == null) {
  	 // Create a buffered image using the default color model 
  		int type = BufferedImage.TYPE_INT_RGB;
  		bimage = new BufferedImage(image.getWidth(null), image.getHeight(null), type);
  	}
  	// Copy image to buffered image 
  	Graphics g = bimage.createGraphics();
  	// Paint the image onto the buffered image 
  	g.drawImage(image, 0, 0, null);
  	g.dispose(); 
  	return bimage;
  }
   
}
