/*
 * Downloads the featured images into a temp folder as d1.png, d2.png and so on. If any arrived, it
 * puts them in place of the images under a folder whose name ends with the value from
 * DisplayUtils.getDisplay. getFeatured drives the whole run: fetch opens a stream for every URL,
 * toFile writes each one, and copyDirectory moves the temp folder over the stored one. Afterwards
 * the number of stored files is compared with the image count in the first featured row, and the
 * row is marked verified when they match.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.database.TableFeatured;
import br.com.ixbevik.mobitrainer.objects.Featured;
import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.DisplayUtils;
import br.com.ixbevik.mobitrainer.utils.ImageUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HostnameVerifier;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.conn.ssl.X509HostnameVerifier;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;

public class DownloadFeaturedTransaction {

	private Activity activity;
	private String[] urls;
	private static final String TAG = "DownloadFeatured";
	private String tempFolder = "/destaques/temp";
	private String imagesFolder = "/destaques/android_";
	
	public DownloadFeaturedTransaction(Activity activity, String[] urls){
		this.activity = activity;
		this.urls = urls;
	}
	
	/**
	 * Returns the display-specific folder whether or not this run downloaded anything.
	 */
	public File getFeatured() throws IOException {
		
		// Only what this run downloads goes to temp; a download that broke off earlier left its own.
		new ImageUtils().delete(activity.getFilesDir().getPath() + tempFolder);
		List<InputStream> mURLs = new ArrayList<InputStream>();
		
		// Every stream is opened here, before any of them is read. A null entry keeps its slot, so
		// positions in mURLs still match positions in urls.
		for(String urlString : urls) mURLs.add(fetch(urlString));
		
		// inc counts positions in urls, not successful downloads, so a skipped URL leaves a gap.
		// For example, if URLs 1 and 3 succeed and URL 2 fails, the files are d1.png and d3.png.
		int inc = 1;
		
		for(InputStream download : mURLs){
			
			// fetch returns null when offline, the url is empty or the server answers an error
			if(download != null) {
				toFile(download, inc);
			}
			inc++;
		}
		
		DisplayUtils display = new DisplayUtils();
		// The target path is imagesFolder with the display value appended directly, with no
		// separator between them.
		String imagesFolderComplete = imagesFolder + display.getDisplay(activity);
		File tempDiretorio = new File(activity.getFilesDir().getPath() + tempFolder);
		File diretorio = new File(activity.getFilesDir().getPath() + imagesFolderComplete);
		ImageUtils imageUtils = new ImageUtils();
		// With nothing downloaded there is no temp folder, and the stored images stay.
		if(tempDiretorio.exists()) {
			// The stored folder is deleted before the copy and the temp folder only after it,
			// because the copy needs the temp files to still be there.
			imageUtils.delete(activity.getFilesDir().getPath() + imagesFolderComplete);
			copyDirectory(tempDiretorio, diretorio);
			imageUtils.delete(activity.getFilesDir().getPath() + tempFolder);
		}
		
		// File.list returns null when the folder does not exist, which happens when no download
		// has ever succeeded.
		String[] imagesComplete = diretorio.list();
		
		TableFeatured databaseFeatured = new TableFeatured(activity);
		if(databaseFeatured.getFeaturedCount() > 0) {
			Featured featured = databaseFeatured.getAllFeatured().get(0);
			// A run that gets only some images leaves the row unverified. For example, if 3 images
			// are expected and one URL fails, the folder is replaced by 2 files, and 2 does not
			// equal 3.
			if(imagesComplete.length == featured.getImagesCount()) {
				featured.setIsVerified(1);
				databaseFeatured.updateFeatured(featured);
			}
		}
		
		return diretorio;
	}
	
	/**
	 * Copies a file, or a whole folder tree depth first, creating target folders as needed and
	 * overwriting any files that share a name.
	 */
	public void copyDirectory(File sourceLocation , File targetLocation)
	        throws IOException {

	    if (sourceLocation.isDirectory()) {
	        if (!targetLocation.exists() && !targetLocation.mkdirs()) {
	            throw new IOException("Cannot create dir " + targetLocation.getAbsolutePath());
	        }

	        String[] children = sourceLocation.list();
	        for (int i=0; i<children.length; i++) {
	            copyDirectory(new File(sourceLocation, children[i]),
	                    new File(targetLocation, children[i]));
	        }
	    } else {

	        // make sure the target's parent directory exists
	        File directory = targetLocation.getParentFile();
	        if (directory != null && !directory.exists() && !directory.mkdirs()) {
	            throw new IOException("Cannot create dir " + directory.getAbsolutePath());
	        }

	        InputStream in = new FileInputStream(sourceLocation);
	        OutputStream out = new FileOutputStream(targetLocation);

	        // Copy the bits from instream to outstream
	        byte[] buf = new byte[1024];
	        int len;
	        // The loop ends when read returns -1. It cannot return 0 here, because the buffer is
	        // 1024 bytes long.
	        while ((len = in .read(buf)) > 0) {
	            out.write(buf, 0, len);
	        }
	        in.close();
	        out.close();
	    }
	}

	/**
	 * Returns null when the URL is null or empty, when there is no network, when isServerOK is
	 * false, or when the status is not 200. Otherwise it returns the open body stream.
	 */
	private InputStream fetch(String urlString) throws IOException {
		
			if(urlString != null && AndroidUtils.isNetworkAvailable(activity) && AndroidUtils.isServerOK()) {
				
				UtilLog.LOGD(TAG, "urlString:" + urlString);
				UtilLog.LOGD(TAG, "urlString length:" + urlString.length());
				
				if(urlString.isEmpty() || !(urlString.length() > 0)) {
					return null;
				}
				
				HostnameVerifier hostnameVerifier = SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER;
				DefaultHttpClient client = new DefaultHttpClient();
				
				SchemeRegistry registry = new SchemeRegistry();
				SSLSocketFactory socketFactory = SSLSocketFactory.getSocketFactory();
				socketFactory.setHostnameVerifier((X509HostnameVerifier) hostnameVerifier);
				registry.register(new Scheme("https", socketFactory, 443));
				SingleClientConnManager mgr = new SingleClientConnManager(client.getParams(), registry);
				DefaultHttpClient httpClient = new DefaultHttpClient(mgr, client.getParams());

						
						HttpResponse response = client.execute(new HttpGet(urlString));
						// An error answer (not found, server error) carries no image and is skipped.
						if(response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) return null;
						HttpEntity entity = response.getEntity();
						return entity.getContent();
			}
		return null;
	}

	/**
	 * Writes one stream to d<index>.png in the temp folder, creating the folder on its first use.
	 * The stream is closed after it has been read to the end.
	 */
	private void toFile(InputStream inputStream, int index) throws IOException{

		String diretorio = activity.getFilesDir().getPath() + tempFolder;
		File mDiretorio = new File(diretorio);
		if(!mDiretorio.exists()) {
			mDiretorio.mkdirs();
		}
		OutputStream outputStream = new FileOutputStream(new File(diretorio + "/d" + index + ".png"));
		int read = 0;
		byte[] bytes = new byte[1024];

		while ((read = inputStream.read(bytes)) != -1) {
			outputStream.write(bytes, 0, read);
		}

		if(inputStream != null) {
			inputStream.close();
		}
		outputStream.close();
	}

}
