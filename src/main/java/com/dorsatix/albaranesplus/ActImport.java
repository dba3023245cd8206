/*
 * Imports clients or actuaciones from a CSV file and shows a report of the outcome. onCreate reads
 * the FILE extra, and doSpecialAction picks a parser for that name, creates the import folder and
 * runs doImport. doImport parses the CSV, writes the rows to the database, then fills the report
 * text view through one of three show methods. Any other name makes onCreate finish at once;
 * otherwise buttons let the user email the report text or close. getContentName is a separate
 * static helper that resolves a display name for a content Uri.
 */
package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dorsatix.albaranesplus.model.modelObjectBasic;
import com.dorsatix.util.IntentAction;
import com.dorsatix.util.ParserCSV;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ActImport extends Activity {
	
	/**
	 * Extra key whose value picks the import: "Clientes" or "Actuaciones".
	 */
	public static String PARAM_FILE = "FILE";
	//-----------------------------------------------------------------------------------------------------
	private TextView fldEditErrores;


	@Override
    protected void onCreate (Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        setContentView(R.layout.activity_import);
        fldEditErrores = (TextView)findViewById (R.id.editErrores);
        
        Bundle bundle = getIntent().getExtras();
        String nameFile;
        
        // A missing FILE value leaves nameFile null, and compareTo in doSpecialAction would then
        // throw.
        nameFile = bundle.getString(PARAM_FILE);
        
        // Unknown file names close the screen straight away
        boolean cerrarApp = doSpecialAction(nameFile);
        // True means the name matched no known import, so there is no report to show.
        if ( cerrarApp ) {
        	finish();
        }else{
            Button btnSendEmail = (Button) findViewById (R.id.btnSendEmail);
            btnSendEmail.setOnClickListener( new OnClickListener() {
                public void onClick (View v) {
                    // Mails the report as the view now displays it, taken as plain text from the
                    // TextView.
                    String mailContent = fldEditErrores.getText().toString();
                    Intent i = IntentAction.sendIntent( ActImport.this
                                                      , getString(R.string.CSV_import_info)
                                                      ,mailContent);
                    startActivity (i);
                }	
    		});
            
            Button btnContinue = (Button) findViewById (R.id.btnContinue);
            btnContinue.setOnClickListener( new OnClickListener() {
                public void onClick (View v) {
                    finish();
                }	
            });
        }
    }
	
	//-----------------------------------------------------------------------------------------------------
    // TRATAR Llamadas ESPECIALES
    //-----------------------------------------------------------------------------------------------------
    private boolean doSpecialAction (String nameFile) {
    	
        // The same folder path is both created here and passed to the parser as the CSV location;
        // the mkdirs result is ignored.
        String origenCSV = AlbaranesSQLiteHelper.getFullEnlazaBDAFolder(this);
        File directory = new File (origenCSV);
        directory.mkdirs();
        
        // Matching is exact and case-sensitive: FILE "Clientes" reads Clientes.csv from that
        // folder with ParserCSV4Cliente and reports under the clientes title.
        if ( nameFile.compareTo("Clientes")==0 ){
        	
        	ParserCSV4Cliente parserCSV = new ParserCSV4Cliente();
        	parserCSV.fixErrorMessages( this );
        	doImport(parserCSV, R.string.clientes, origenCSV, nameFile + ".csv" );
        	// Returning false keeps the screen open to show the report whether or not the import
        	// succeeded; doImport's result is not used.
        	return false;
        	
        }else if ( nameFile.compareTo("Actuaciones")==0 ){
        	
        	ParserCSV4Actuacion parserCSV = new ParserCSV4Actuacion();
        	parserCSV.fixErrorMessages( this );
        	doImport(parserCSV, R.string.actuaciones2, origenCSV, nameFile + ".csv" );
        	return false;
        	
        }else{
        	return true;
        }
    }
    
    //---------------------------------------------------------------------------------------------
    private boolean doImport( ParserCSV parser, int idTitulo, String origenCSV, String nameFile ){

        ArrayList<modelObjectBasic> lItem;
        boolean importacionCompleta = false;
        
        Log.i("Importacion","Inicio");
        // **** Leer del CSV ****
        lItem = parser.importCSV(origenCSV, nameFile );
        if ( lItem == null){
        	showParsingErrors(parser, idTitulo);
        }else{
        	
            try {
				Log.i("Importacion","CSV importado");
				parser.insertToDB(lItem, this);
				Log.i("Importacion", "Importacion a BD completa");
			} catch (IOException e) {
				// An IOException is only logged; the report below is still built from whatever the
				// parser counted up to the failure.
				Log.e( "Importacion", "Error de importacion: "+ e.getMessage() );
			}

            if (parser.hasErrors()){	            	
            	showUpdatingErrors(parser, idTitulo);
            }else{
				showCompleted(parser, idTitulo);
				importacionCompleta = true;
            }
        }
        return importacionCompleta;
    }

   //---------------------------------------------------------------------------------------------
    private void showParsingErrors(ParserCSV parser, int idTitulo){
    	
    	String strInfo;
    	
        Resources rs = getResources();

        fldEditErrores.setVisibility(View.VISIBLE);

        strInfo = genTitleAndValue( rs.getString(R.string.Importando)
        		                  , rs.getString(idTitulo) );           		
        strInfo += genTitleAndValue( rs.getString(R.string.NumErrores)
        						   , parser.getNumErrors() );
	    strInfo += genTitle( rs.getString(R.string.Detalles_));
	    strInfo += genDetalles( parser.getAllErrors() );
	    
    	fldEditErrores.setText(Html.fromHtml(strInfo));
    	
    }
    
    //---------------------------------------------------------------------------------------------
    private void showUpdatingErrors(ParserCSV parser, int idTitulo){
    	
    	String strInfo;
    	
        Resources rs = getResources();

        fldEditErrores.setVisibility(View.VISIBLE);

        strInfo = genTitleAndValue( rs.getString(R.string.Importando)
                                  , rs.getString(idTitulo) );       		
	    strInfo += genTitleAndValue( rs.getString(R.string.Total)
	    		                   , parser.getNumRegTotal() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Procesados)
	    		                   , parser.getNumRegTratados() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Actualizados)
	    		                   , parser.getNumRegEditados() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Insertados)
	    		                   , parser.getNumRegInsertados() );
	    
	    // Shows the erroneous-record count, then in brackets the total error count when that is
	    // non-zero and different: 3 records with 5 errors give "3 (5)", 3 with 3 give "3".
	    strInfo += genTitleAndValue( rs.getString(R.string.NumErrores)
	    		                   , parser.getNumRegErroneous() 
	    		                        +((parser.getNumErrors() == 0) || 
	    		                        	(parser.getNumErrors() == parser.getNumRegErroneous())
	    		                         ? (""):(" ("+parser.getNumErrors()+")")) );
	    strInfo += genTitle( rs.getString(R.string.Detalles_));
	    strInfo += genDetalles( parser.getAllErrors() );
	    
    	fldEditErrores.setText(Html.fromHtml(strInfo));
    	
    }
    
    //---------------------------------------------------------------------------------------------
    private void showCompleted(ParserCSV parser, int idTitulo){
    	
    	String strInfo;
    	
        Resources rs = getResources();

        fldEditErrores.setVisibility(View.VISIBLE);

        strInfo = genTitleAndValue( rs.getString(R.string.Importando)
                                  , rs.getString(idTitulo) );       		
	    strInfo += genTitleAndValue( rs.getString(R.string.Total)
	    		                   , parser.getNumRegTotal() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Procesados)
	    		                   , parser.getNumRegTratados() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Actualizados)
	    		                   , parser.getNumRegEditados() );
	    strInfo += genTitleAndValue( rs.getString(R.string.Insertados)
	    		                   , parser.getNumRegInsertados() );    
	    
    	fldEditErrores.setText(Html.fromHtml(strInfo));
    	
    }
    
    //---------------------------------------------------------------------------------------------
    private String genDetalles( String value ){
    
    	// Adds an HTML break before each CRLF, because Html.fromHtml treats plain newlines as
    	// spaces and would run the error lines together.
    	return value.replace("\r\n", "<br>\r\n");
    	
    }
    //---------------------------------------------------------------------------------------------
    private String genTitle( String title ){
    
    	// Red heading followed by a line break; the show methods join these pieces into one HTML
    	// string for Html.fromHtml.
    	return "<font color='#EE0000'>"+title+"</font><br>";
    	
    }
    
    //---------------------------------------------------------------------------------------------
    private String genTitleAndValue( String title, String value ){
    
    	return "<font color='#EE0000'>"+title+"</font> "+value+"<br>";
    	
    }   

    //---------------------------------------------------------------------------------------------
    private String genTitleAndValue( String title, long value ){
    
    	return "<font color='#EE0000'>"+title+"</font> "+value+"<br>";
    	
    }
    
    //---------------------------------------------------------------------------------------------
	public static String getContentName(ContentResolver resolver, Uri uri){
		String strName=null;
		Log.w("ActImport", "getContentName | resolver: "+ resolver.toString() );
		Log.w("ActImport", "getContentName | uri: "+ uri.toString() );
	    Cursor cursor = resolver.query(uri,
	                                   null, null, null, null);
	    if (cursor == null) {
	    	strName = uri.getPath();
	    }else{
		    Log.w("ActImport", "getContentName | cursor: "+ cursor.toString() );
		    // Only the first row is read.
		    cursor.moveToFirst();
		    Log.w("ActImport", "getContentName | movedToFirst" );
		    int columnIndex =  cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
		    Log.w("ActImport", "getContentName | nameIndex: "+columnIndex );
		    if (columnIndex >= 0) {
		    	Log.w("ActImport", "getContentName | getString: "+ cursor.getString(columnIndex) );
		    	strName = cursor.getString(columnIndex);
		    }
		    // Closed on every path where a cursor was returned.
		    cursor.close();
	    }
	    return strName;
	    
	}
}
