/*
 * Downloads three files from the legacy getcert endpoint: the client certificate and key, named
 * after the serial number, and a fixed server certificate. Each file is written into an examplesos
 * directory under the app's files directory. execute sets the shared certificateDirectory field
 * first and then calls getFile once per file, in sequence. The returned Bundle holds the three
 * absolute paths, or is null when any download throws.
 */
package com.melvinia.onlineshield.communication.operations;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.foxykeep.datadroid.exception.ConnectionException;
import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.exception.DataException;
import com.foxykeep.datadroid.requestmanager.Request;
import com.foxykeep.datadroid.service.RequestService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Downloads the client certificate, client key and server certificate.
 * 
 * Output : <br>
 * Bundle with the locations of the downloaded files <br>
 * Or null if an error occurs.
 *
 */
public class GetCertificatesOperation implements RequestService.Operation {

	private final String TAG = "GET_CERTIFICATES";
	private final String ENDPOINT = "getcert/"; 
	/**
	 * Set by execute before any getFile call; getFile throws IOException while this is still null.
	 */
	private volatile File certificateDirectory;

	@Override
	public Bundle execute(Context context, Request request)
			throws ConnectionException, DataException, CustomRequestException {
		String serialNumber = request.getString("com.sos.serial.number");
		Log.i(TAG, "Serial received....");
		certificateDirectory = new File(context.getFilesDir(), "examplesos");

		Bundle resultBundle = null;
		try {
			// For a serial of ABC these queries are ?file=ABC.crt and ?file=ABC.key, and the files
			// are saved as client.crt and client.key.
			String clientCert = String.format("?file=%s.crt", serialNumber);
			String clientKey = String.format("?file=%s.key", serialNumber);
			String clientCertLoc = getFile(clientCert,"client.crt");
			String clientKeyLoc = getFile(clientKey, "client.key");
			String serverCertLoc = getFile("?file=sos.crt","server.crt");
			resultBundle = new Bundle();
			resultBundle.putString("com.sos.client.cert.location", clientCertLoc);
			resultBundle.putString("com.sos.client.key.location", clientKeyLoc);
			resultBundle.putString("com.sos.server.cert.location", serverCertLoc);

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultBundle;
	}

	/**
	 * Downloads the file selected by the query into the app's private storage and returns its absolute path.
	 */
	public String getFile(String query, String filename) throws MalformedURLException, IOException{
		URL url = new URL(System.getProperty("onlineshield.legacy.url", "https://www.vpn.example/scripts/products/sos/") + ENDPOINT + query);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		urlConn.setRequestMethod("GET");
		urlConn.setDoOutput(true);
		urlConn.connect();

		File directory = certificateDirectory;
		if (directory == null) {
			throw new IOException("Certificate directory not set");
		}
		directory.mkdirs();
		File file = new File(directory, filename);
		Log.i(TAG, file.getAbsolutePath());
		// Opening the stream truncates any earlier file of the same name, so each run replaces the
		// previous download.
		FileOutputStream fileOutput = new FileOutputStream(file);
		InputStream inputStream = urlConn.getInputStream();

		byte[] buffer = new byte[1024];
		int bufferLength = 0;
		// Copies in chunks of up to 1024 bytes until read reports the end of the stream.
		while ((bufferLength = inputStream.read(buffer)) > 0) {
			fileOutput.write(buffer, 0, bufferLength);
		}	        
		fileOutput.close();        
		return file.getAbsolutePath();
	}

}
