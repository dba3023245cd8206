/*
 * Static helpers that export text and share it by e-mail. saveToFile writes a string as cp1252
 * into the folder given by AlbaranesSQLiteHelper.getFullEnlazaBDAFolder on external storage.
 * saveToTempFile writes it to a new temp file in the app's external cache and returns a file Uri.
 * The sendIntent family builds ACTION_SEND intents of type message/rfc822, where the
 * single-address overloads wrap an address in a one-element array or pass null and the attachment
 * overloads add a Uri as EXTRA_STREAM. None of these methods starts an activity; they only return
 * the intent.
 */
package com.dorsatix.albaranes.controls;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.dorsatix.albaranes.AlbaranesSQLiteHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class IntentAction
{
	private IntentAction() {}
	
	/**
	 * Returns true only when storage is mounted writable, the folder exists or could be made, and
	 * the whole write succeeded; a failure is logged and yields false.
	 */
	public static boolean saveToFile(final Context ctx, final String filename, final String fileContent)
	{
		// Check if external storage is available and writable
		boolean result = false;
		String state = Environment.getExternalStorageState();
		boolean mExternalStorageWriteable;
		
		// Only MEDIA_MOUNTED allows writing; read-only and every other state lead to false.
		if (Environment.MEDIA_MOUNTED.equals(state))
		{
		    mExternalStorageWriteable = true;
		}
		else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))
		{
		    mExternalStorageWriteable = false;
		}
		else
		{
		    mExternalStorageWriteable = false;
		}

		if (mExternalStorageWriteable)
		{
			String wfPath = AlbaranesSQLiteHelper.getFullEnlazaBDAFolder();
	        // Make sure the path directory exists.
	        File path = new File(wfPath);

	        // Make it, if it doesn't exist
	        boolean exists = path.mkdirs();
	        // mkdirs returns false when the folder already exists, so isDirectory decides whether
	        // to go on.
	        if (!exists && !path.isDirectory()) 
	        {
	            // ERROR
	        }
	        else
	        {
		        // The name is appended straight onto the folder path, so that path has to end with
		        // a separator for the file to land inside it.
		        String outFileName = wfPath + filename;

				FileOutputStream fos = null;
				OutputStreamWriter osw;
			    BufferedWriter out;
			    
		        try
		        {
					fos = new FileOutputStream(outFileName);				
			        // The content is encoded as cp1252, not in the platform default charset.
			        osw = new OutputStreamWriter (fos, "cp1252");
		
				    out = new  BufferedWriter(osw);				    
			        out.write(fileContent);
			        // Closing the writer chain pushes the buffered text out and closes fos as
			        // well.
			        out.close();
			        fos.flush();
			        fos.close();
			        result = true;
			    }
		        catch (Exception e)
				{
					Log.e("IntentAction", "Could not write file: " + e.getMessage());
					e.printStackTrace();
					// Closes the stream if it was opened before the failure and ignores any error
					// from that close.
					if (fos != null) try { fos.close(); } catch (IOException ce) {}
				}
	        }	        
		}
		else
		{
	        // ERROR
		}
		return result;
	}

	
	/**
	 * The Uri is returned once the temp file exists, whether or not canWrite let the content be
	 * written; null comes back when the file could not be made or writing threw.
	 */
	public static Uri saveToTempFile(final Context ctx, final String filename, final String extension, final String fileContent)
	{
		Uri uriAdjunto = null;
		FileOutputStream fos = null;
        
        try
        {
            File file = getTempFile(ctx, filename, extension);
            if (file != null)
            {
	            if (file.canWrite())
	            {
	            	fos = new FileOutputStream(file);				
	    	        OutputStreamWriter osw = new OutputStreamWriter (fos, "cp1252");
	    	        
	    		    BufferedWriter out = new  BufferedWriter(osw);				    
	    	        out.write(fileContent);
	    	        out.close();	    // Cerramos el fichero también se vacia en el propio close.	    
	            }
	            uriAdjunto = Uri.fromFile(file);
            }
        }
        catch (Exception e)
		{
			Log.e("IntentAction", "Could not write file: " + e.getMessage());
			e.printStackTrace();
			if (fos != null) try { fos.close(); } catch (IOException ce) {}
		}	
        
        return uriAdjunto;
	}
	
	
	private static File getTempFile(final Context ctx, final String fname, final String ext)
	{
        File tempFile = null;
        try
        {
        	// createTempFile puts a generated number between fname and ext, so ext needs its own
        	// dot; for example "albaran" and ".csv" give albaran followed by digits and .csv. A
        	// prefix shorter than three characters throws, and a null cache dir falls back to the
        	// default temp folder.
        	tempFile = File.createTempFile(fname, ext, ctx.getExternalCacheDir());		           
        	tempFile.deleteOnExit();
        }
        catch (IOException e)
        {
		    Log.e("IntentAction", "Could not create temp file: " + e.getMessage());
			e.printStackTrace();
        }

        return tempFile;
	}


	public static Intent sendIntent(final Context ctx, final String asunto, final String mailContent)
	{
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		// message/rfc822 makes the chooser offer mail apps.
		sendIntent.setType("message/rfc822");
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, asunto);
		sendIntent.putExtra(Intent.EXTRA_TEXT, mailContent);
		
		return sendIntent;
	}
	
	public static Intent sendIntentCC(final Context ctx, final String asunto, final String mailContent, final String mailto, final String cc)
	{
		Intent sendIntent = sendIntent(ctx, asunto, mailContent);
		
		// Configurar destinatario
		if (mailto != null)
		{
			// EXTRA_EMAIL and EXTRA_CC expect String arrays, so the single address is wrapped.
			String vMailTo[] = { mailto };
			sendIntent.putExtra(Intent.EXTRA_EMAIL, vMailTo);
		}

		if (cc != null)
		{
			String vCC[] = { cc };
			sendIntent.putExtra(Intent.EXTRA_CC, vCC);
		}

		return sendIntent;
	}
	
	/**
	 * Array form of the recipients: a null array leaves that extra unset, and cco goes into
	 * EXTRA_BCC.
	 */
	public static Intent sendIntent(final Context ctx, final String asunto, final String mailContent, final String[] mailto, final String[] cco)
	{
		Intent sendIntent = sendIntent(ctx, asunto, mailContent);
		
		if (mailto != null)
		{
			sendIntent.putExtra(Intent.EXTRA_EMAIL, mailto);
		}

		if (cco != null)
		{
			sendIntent.putExtra(Intent.EXTRA_BCC, cco);
		}

		return sendIntent;
	}
	

	
	public static Intent sendIntentWithAttached(final Context ctx, final String asunto, final String mailContent, final Uri uriAdjunto, final String mimeType, final String[] mailto)
	{
		Intent sendIntent = sendIntent(ctx, asunto, mailContent, mailto, null);
		
        // The attachment is added as the EXTRA_STREAM Uri on the message/rfc822 intent built
        // above.
        sendIntent.putExtra(Intent.EXTRA_STREAM, uriAdjunto);

		return sendIntent;
	}

	public static Intent sendIntentWithAttached(final Context ctx, final String asunto, final String mailContent, final Uri uriAdjunto, final String mimeType, final String[] mailto, final String[] cco)
	{
		Intent sendIntent = sendIntent(ctx, asunto, mailContent, mailto, cco);
		
        sendIntent.putExtra(Intent.EXTRA_STREAM, uriAdjunto);

		return sendIntent;
	}

	
	public static Intent sendIntentWithAttached(final Context ctx, final String asunto, final String mailContent, final Uri uriAdjunto, final String mimeType, final String email)
	{
		String[] mailto = { email };
		// A null address gives no EXTRA_EMAIL at all, rather than an array that holds null.
		if (email == null)
		{
			mailto = null;
		}
		
		return sendIntentWithAttached(ctx, asunto, mailContent, uriAdjunto, mimeType, mailto);
	}
	
	public static Intent sendIntentWithAttachedAndCCO(final Context ctx, final String asunto, final String mailContent, final Uri uriAdjunto, final String mimeType, final String email, final String emailCCO)
	{
		String[] mailto = { email };
		if (email == null)
		{
			mailto = null;
		}
		
		String[] cco = { emailCCO };
		// The blind copy follows the same rule: null means no EXTRA_BCC.
		if (emailCCO == null)
		{
			cco = null;
		}
		
		return sendIntentWithAttached(ctx, asunto, mailContent, uriAdjunto, mimeType, mailto, cco);
	}
	
}
