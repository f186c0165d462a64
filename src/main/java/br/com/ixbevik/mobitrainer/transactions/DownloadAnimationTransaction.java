/*
 * Turns a list of animation image URLs into local file paths, downloading into an app-private
 * cache folder any image that is not there yet. Each URL maps to a file named after its
 * String.hashCode, so a repeat request for the same URL is served from disk without touching the
 * network. getAnimation calls fetch on each cache miss and toFile to store the stream. URLs that
 * cannot be fetched are left out, so the returned list can be shorter than the input.
 */
package br.com.ixbevik.mobitrainer.transactions;

import android.app.Activity;

import br.com.ixbevik.mobitrainer.utils.AndroidUtils;
import br.com.ixbevik.mobitrainer.utils.UtilLog;

import java.io.File;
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

public class DownloadAnimationTransaction {

	private Activity activity;
	private String[] urls;
	private static final String TAG = "DownloadFeatured";
	private String tempFolder = "/temp";
	private String imagesFolder = "/exercises_cache";
	
	public DownloadAnimationTransaction(Activity activity, String[] urls){
		this.activity = activity;
		this.urls = urls;
	}
	
	/**
	 * Paths come back in the order of urls, with failed entries dropped. For example, with three
	 * URLs where the second one fails, the list holds two paths, for the first and the third. Each
	 * element must be non-null, since hashCode is called on it before fetch checks for null.
	 */
	public List<String> getAnimation() throws IOException {
		
		List<String> listUrl = new ArrayList<String>();
		for(String url : urls) {
			
			// cached files are named after the hash of their url
			File file = new File(activity.getFilesDir().getPath() + imagesFolder + File.separator + url.hashCode());
			UtilLog.LOGD(TAG, "url file:" + activity.getFilesDir().getPath() + imagesFolder + File.separator + url.hashCode());
			UtilLog.LOGD(TAG, "url hashCode:" + url.hashCode());
			
			// An existing file is used as it is, with no check of its size or age.
			if(file.exists()) {
				
				listUrl.add(file.getPath());
				
			}else{
				
				InputStream download = fetch(url);
				if(download != null) {
					
					String imageUrl = toFile(download, url);
					listUrl.add(imageUrl);
				}
			}
		}
		
		return listUrl;
	}
	
	/**
	 * Returns null when the URL is null or empty, when AndroidUtils reports no network, or when
	 * isServerOK is false. Otherwise it returns the open response body, which toFile reads and
	 * closes.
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
	 * Creates the cache folder on first use, then copies the stream into it in 1024-byte chunks
	 * and returns the new file's path.
	 */
	private String toFile(InputStream inputStream, String urlImage) throws IOException{
		UtilLog.LOGD(TAG, "Salva para arquivo toFile()");

		String diretorio = activity.getFilesDir().getPath() + imagesFolder;
		File mDiretorio = new File(diretorio);
		if(!mDiretorio.exists()) {
			mDiretorio.mkdirs();
		}

		// hashCode can be negative, so a name such as "-1534" is possible. The name carries no
		// file extension.
		File f = new File(diretorio + File.separator + urlImage.hashCode());
		OutputStream outputStream = new FileOutputStream(f);
		
		int read = 0;
		byte[] bytes = new byte[1024];

		try {
			while ((read = inputStream.read(bytes)) != -1) {
				outputStream.write(bytes, 0, read);
			}
		} catch (IOException e) {
			// A download cut off midway must not stay behind as a cached image.
			outputStream.close();
			f.delete();
			throw e;
		}

		// The input stream is closed only after a complete copy. On a failed read the exception
		// leaves through the catch above instead.
		if(inputStream != null) {
			inputStream.close();
		}
		outputStream.close();

			return f.getPath();
	}
}
