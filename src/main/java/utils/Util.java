/*
 * Static helpers that turn bitmaps, streams and files into bytes or text, scale bitmaps, parse
 * integers, pick a weighted random index and make HTTP requests. The network methods build on the
 * stream helpers. getByteArrayByUrl hands its response stream to inputStreamToByte, and
 * getResultForHttp hands its body, gunzipped if needed, to convertStreamToString. No state is
 * shared between calls. Most failures are printed or logged and reported as null or a default
 * value rather than thrown.
 */
package utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class Util {
	/** Tag used on log messages. */
	private static final String TAG = "SDK_Sample.Util";

	public static final int IO_BUFFER_SIZE = 2 * 1024;

	/**
	 * Encodes the bitmap as PNG into memory. When needRecycle is true the bitmap is recycled after
	 * encoding, so the caller must not draw it afterwards.
	 */
	public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			bmp.recycle();
		}
		
		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * The body is read only for status 200. Any other status or a failed connect leaves inStream
	 * null, and inputStreamToByte then catches the resulting exception and returns null. The
	 * connection is disconnected only after the body has been read.
	 */
	public static byte[] getByteArrayByUrl(String url) {
		HttpURLConnection connection = null;
		InputStream inStream = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			if(connection.getResponseCode() == 200) {
			    inStream= connection.getInputStream();                                               
			}
		} catch (MalformedURLException e) {
			e.printStackTrace(); 
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		byte[] bytes = inputStreamToByte(inStream);
		if (connection != null) {
			connection.disconnect();
		}
		return bytes;
	}
	
    /**
     * Copies the stream one byte at a time until read returns -1. Any exception, including the one
     * raised for a null stream, yields null. The input stream itself is left open.
     */
    public static byte[] inputStreamToByte(InputStream is) {
        try{
            ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
            int ch;
            while((ch = is.read()) != -1){
                bytestream.write(ch);
            }
            byte[] data = bytestream.toByteArray();
            bytestream.close();
            return data;
        }catch(Exception e){
            e.printStackTrace();
            return null;
        }
    }
	
	/**
	 * Reads the stream as UTF-8 line by line and always closes it. Each line is followed by the
	 * two-character sequence backslash and n, and one trailing sequence is dropped. So lines a and
	 * b give a, backslash, n, b, and empty input gives an empty string.
	 */
	public static String convertStreamToString(InputStream is) {

	    StringBuilder sb = new StringBuilder();
	    String line = null;
	    try {
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "utf-8"));
	        while ((line = reader.readLine()) != null) {
	            sb.append(line + "\\n");
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	    } finally {
	        try {
	            is.close();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	    }
        String result = sb.toString();
        // Every non-empty result ends with the separator, so this check removes the last one. For
        // an empty result, lastIndexOf gives -1 against -2 and nothing is cut.
        if (result.lastIndexOf("\\n") == result.length() - 2) {
        	return result.substring(0, result.length() - 2);
        }
	    return result;
	}
	
	/**
	 * Reads len bytes starting at offset, and a len of -1 means the whole file. A null name, a
	 * missing file, a negative offset, a non-positive length or a range past the end each return
	 * null. For example, a 100-byte file with offset 90 and len 20 fails because 110 exceeds 100.
	 */
	public static byte[] readFromFile ( String fileName, int offset, int len ) {
		if (fileName == null) {
			return null;
		}

		File file = new File( fileName );
		if( !file.exists() ) {
			Log.i(TAG, "readFromFile: file not found" );
			return null;
		}

		if( len == -1 ) {
			len = (int)file.length();
		}

		Log.d(TAG, "readFromFile : offset = " + offset + " len = " + len + " offset + len = " + (offset + len) );
		
		if( offset < 0 ) {
			Log.e(TAG, "readFromFile invalid offset:" + offset );
			return null;
		}
		if( len <= 0 ) {
			Log.e(TAG, "readFromFile invalid len:" + len );
			return null;
		}
		if( offset + len > (int)file.length() ) {
			Log.e(TAG, "readFromFile invalid file len:" + file.length() );
			return null;
		}

		byte[] b = null;
		try {
			RandomAccessFile in = new RandomAccessFile(fileName, "r");
			b = new byte[len]; // 创建合适文件大小的数组
			in.seek(offset);
			in.readFully(b);
			in.close();

		} catch (Exception e) {
			Log.e(TAG, "readFromFile : errMsg = " + e.getMessage());
			e.printStackTrace();
		}
		return b;
	}
	
	/**
	 * Returns defaultVal for null, empty or unparsable text. For example, "12a" gives the default
	 * while "-7" gives -7.
	 */
	public static int parseInt(String v, int defaultVal) {
		int ret = defaultVal;
		try {
			if (v != null && v.length() > 0) {
				ret = Integer.parseInt(v);
			}
		} catch (Exception e) {}
		return ret;
	}
	
	/**
	 * Scales each axis on its own to 80 pixels, so the aspect ratio is not kept. A 160x40 bitmap
	 * uses factors 0.5 and 2.0 and becomes 80x80.
	 */
	public static Bitmap createBitmapThumbnail(Bitmap bitMap, final boolean needRecycle) {
	    int width = bitMap.getWidth();
	    int height = bitMap.getHeight();
	 
	    float THUMBNAIL_SIDE_LENGTH = 80;
	     
	    float scaleWidth = THUMBNAIL_SIDE_LENGTH / width;
	    float scaleHeight = THUMBNAIL_SIDE_LENGTH / height;
	    
	    Matrix matrix = new Matrix();
	    matrix.postScale(scaleWidth, scaleHeight);
	 
	    Bitmap newbm = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
	    
	    if (needRecycle) {
	    	bitMap.recycle();
	    }
	    
	    return newbm;
	}
	
	/**
	 * Picks an index at random with probability in proportion to its weight, treating negative
	 * weights as zero. allRights holds running sums: for weights [1, 0, 3] they are [1, 1, 4], and
	 * rnd falls in [0, 4). Values below 1 pick 0 and the rest pick 2, so a zero-weight entry is
	 * never chosen. If all weights are zero or the array is empty, the result is 0.
	 */
	public static int getIndexByRights(float[] rights) {
		float[] allRights = new float[rights.length];
		float sumRight = 0;
		for (int i = 0; i < rights.length; i++) {
			sumRight += (rights[i] > 0) ? rights[i] : 0;
			allRights[i] = ((i > 0) ? allRights[i-1] : 0) + ((rights[i] > 0) ? rights[i] : 0);
		}
		float rnd = (float)Math.random() * sumRight;
		int ret = 0;
		for (int i = 0; i < allRights.length; i++) {
			if (rnd < allRights[i]) {
				ret = i;
				break;
			}
		}
		return ret;
	}
	
	// url, method ("POST" or GET), params; returns the HTTP response body or null
	public static String getResultForHttp(String urlStr, String method, JSONObject json) throws Exception {
		HttpURLConnection httpURLConnection = null;
		try {
			// Form-encodes the JSON fields as key=value pairs joined by &. If getString throws,
			// the value is read as a double and appended without encoding.
			String query = "";
			if (json != null) {
				for (Iterator<String> iter = json.keys(); iter.hasNext();) {
					String key = iter.next().toString();
					try {
						String value = json.getString(key);
						query += URLEncoder.encode(key, "utf-8") + "=" + URLEncoder.encode(value, "utf-8");
					} catch (Exception e) {
						query += URLEncoder.encode(key, "utf-8") + "=" + json.getDouble(key);
					}
					if (iter.hasNext()) {
						query += "&";
					}
				}
			}
			
			// Any method other than exactly "POST" is sent as GET, with the query added to the
			// URL. A ? is inserted only when the URL has none.
			if (!method.equals("POST")) {
				// GET
				if (urlStr.indexOf("?") == -1) {
					urlStr += "?";
				}
				urlStr += query;
			}
			URL url = new URL(urlStr);
			httpURLConnection = (HttpURLConnection) url.openConnection();
			
			// Connecting and reading each give up after 5000 ms. gzip is requested, but the body
			// is decoded only when the server's Content-Encoding says gzip.
			httpURLConnection.setConnectTimeout(5000);// 5S
			httpURLConnection.setReadTimeout(5000);
			httpURLConnection.setRequestProperty("Charset", "UTF-8");
			httpURLConnection.setRequestProperty("Accept-Encoding", "gzip");
			
			if (method.equals("POST")) {
				// POST
				httpURLConnection.setRequestMethod("POST");
				httpURLConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				httpURLConnection.setRequestProperty("Content-Length", "" + query.length());
				httpURLConnection.setDoOutput(true);
				OutputStream outputStream = httpURLConnection.getOutputStream();
				outputStream.write(query.getBytes());
				outputStream.close();
			} else {
				// GET
				httpURLConnection.setRequestMethod("GET");
			}
			
			// Only status 200 yields a body. Other statuses, and any exception (printed, not
			// rethrown), fall through to return null. The finally block always disconnects, after
			// the body has been fully read.
			if (httpURLConnection.getResponseCode() == 200) {
			    InputStream inStream = httpURLConnection.getInputStream();
			    if ("gzip".equalsIgnoreCase(httpURLConnection.getContentEncoding())) {
			        inStream = new GZIPInputStream(inStream);
			    }
			    return convertStreamToString(inStream);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (httpURLConnection != null) {
				httpURLConnection.disconnect();
			}
		}
		return null;
	}
}
