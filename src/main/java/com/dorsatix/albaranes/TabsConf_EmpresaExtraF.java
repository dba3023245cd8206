/*
 * Edits the company's clauses text and two images, a logo and a publicidad image, which the
 * Obj_Empresa record keeps as file paths. Each image button starts the system gallery with request
 * code LOGO or PUBLI. onActivityResult resolves the returned URI to a file path, keeps it in
 * picturePath or picturePubliPath and shows it. Deleting an image blanks both the picked path and
 * the loaded fallback in logo_url or publi_url. Only Guardar writes anything: it re-reads the
 * record, applies the clauses and chosen paths, falls back to the loaded paths where nothing was
 * picked, and saves.
 */
package com.dorsatix.albaranes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dorsatix.albaranes.DAO.EmpresaDAO;
import com.dorsatix.albaranes.model.Obj_Empresa;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaExtraF extends Fragment {

	private EditText campoClausulas;
	
	public Integer idempresa;
	ArrayList valores = null;
	
	/**
	 * Request codes passed to startActivityForResult. onActivityResult switches on them to know
	 * which image the gallery returned.
	 */
	private static final int LOGO=1;
	private static final int PUBLI=2;
	/**
	 * Paths loaded from the stored record. Guardar uses them when no new image was picked, and the
	 * delete buttons set them to "".
	 */
	String logo_url,publi_url;
	int posicion;
	
	private ImageView Imglogo;
	private ImageView ImgPubli;
	
	private static int RESULT_LOAD_IMAGE = 1;
    /**
     * Paths of images picked in this session. "" means none has been picked, or the image was
     * deleted since.
     */
    public  String picturePath = "";
    public  String picturePubliPath = "";
	private AdView adView;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
       Bundle savedInstanceState) {  	
        View myFragmentView = inflater.inflate(R.layout.empresa_extra, container, false);
        
        campoClausulas = (EditText) myFragmentView.findViewById(R.id.editClausulas);
        Imglogo = (ImageView) myFragmentView.findViewById(R.id.imagenlogo);
        ImgPubli = (ImageView) myFragmentView.findViewById(R.id.imagenpublicidad);


        // Read once to fill the screen. Guardar reads the record again rather than reusing this
        // object.
        Obj_Empresa oEmp = EmpresaDAO.getEmpresa(getActivity());

        if (oEmp.getLogotipo() != null)
        System.out.println("logo: " + oEmp.getLogotipo());
        if (oEmp.getPublicidad() != null)
        System.out.println(oEmp.getPublicidad());


        campoClausulas.setText(oEmp.getClausulas());

        // Null and empty paths are both treated as "no image". The stored path is decoded as it
        // is.
        if(oEmp.getLogotipo() != null && ! oEmp.getLogotipo().equals("") )
        	Imglogo.setImageBitmap(BitmapFactory.decodeFile(oEmp.getLogotipo()));
        
        if(oEmp.getPublicidad() != null && ! oEmp.getPublicidad().equals("") )
        	ImgPubli.setImageBitmap(BitmapFactory.decodeFile(oEmp.getPublicidad()));
        
       // Captured after the views are filled so Guardar can restore the stored paths when the user
       // picks nothing.
       logo_url = oEmp.getLogotipo();
       publi_url = oEmp.getPublicidad();
        
      Button btnGuardar = (Button) myFragmentView.findViewById(R.id.btoGuardar);
	      btnGuardar.setOnClickListener(
	    			new Button.OnClickListener() {
	    				public void onClick(View v) {
	    					// Actualizamos el objeto empresa
	    					Obj_Empresa oEmp = EmpresaDAO.getEmpresa(getActivity());
	    					// Reloading before applying changes keeps the fields edited on the
	    					// other tab, such as name and address, as they are in the database.
	    					// Only the clauses and the two image paths change here.
	    					oEmp.setClausulas(campoClausulas.getText().toString());
	    					

	    					// The picked paths are set first, so the folder check below tests only
	    					// paths picked in this session and not the fallback paths applied
	    					// afterwards.
	    					oEmp.setLogotipo(picturePath);
	    					oEmp.setPublicidad(picturePubliPath);

	    					
	    					// No se admiten imagenes de la carpeta de imagenes de Samsung
	    					if(oEmp.getLogotipo().contains("/mnt/sdcard/Samsung/Images/")||oEmp.getPublicidad().contains("/mnt/sdcard/Samsung/Images/"))
	    					{
	    						// When either picked path is inside that folder, nothing is saved,
	    						// including the clauses, and the picked paths stay as they were.
	    						Toast.makeText(getActivity(), getString(R.string.info_imagen_insert), Toast.LENGTH_LONG).show();
	    					}
	    					else
	    					{
	    					// picturePath starts as "" and is set by a pick in onActivityResult
	    					// and cleared by a delete. With no pick left, the stored logo path (or
	    					// "" after a delete) is kept.
	    					if(picturePath == null || picturePath == "")
	    					{
	    						oEmp.setLogotipo(logo_url);
	    					}
	    					
	    					if(picturePubliPath == null || picturePubliPath == "")
	    					{
	    						oEmp.setPublicidad(publi_url);
	    					}

	    					// Reached only on the branch where both picked paths passed the folder
	    					// check.
	    					EmpresaDAO.saveEmpresa(getActivity(), oEmp);
	    					Toast.makeText(getActivity(), R.string.t_empresa_guard, Toast.LENGTH_SHORT).show();
	    					}
	    				}
	    			}
	    		   );
        
        Button btnCerrar = (Button) myFragmentView.findViewById(R.id.btoCerraremp);
        btnCerrar.setOnClickListener( new Button.OnClickListener() 
        	{public void onClick(View v) { getActivity().finish(); }} 
        );
        
        Button btnLogo = (Button) myFragmentView.findViewById(R.id.btoinsertarlogo);
        btnLogo.setOnClickListener( new Button.OnClickListener() 
			{public void onClick(View v) 
					{
					 		  // ACTION_PICK on the external images collection returns a content
					 		  // URI, not a file path. onActivityResult converts it under the LOGO
					 		  // code.
					 		  Intent i = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			                  startActivityForResult(i, LOGO);  		
            		} 
        	} 
	        );
        
        Button btnPubli = (Button) myFragmentView.findViewById(R.id.btoinsertarpubli);
        btnPubli.setOnClickListener( new Button.OnClickListener() 
			{public void onClick(View v) 
					{
					 		  Intent j = new Intent( Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI );
			                  // Same picker as the logo, told apart only by the PUBLI request
			                  // code.
			                  startActivityForResult(j, PUBLI);
            		} 
        	} 
	        );
        
        Button btnEliminarlogo = (Button) myFragmentView.findViewById(R.id.btoborrarlogo);
		btnEliminarlogo.setOnClickListener(
    			new Button.OnClickListener() {
    				public void onClick(View v) {
    					// Pregunta si quiere eliminar la imagen
			            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			            // setCancelable(false) means the dialog cannot be dismissed with the back
			            // key, so the user must answer Si or No.
			            builder.setTitle(R.string.imagen_eliminar)
			                .setMessage(R.string.info_imagen_eli)
			                .setCancelable(false)
			                .setPositiveButton(R.string.si,
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                       
			                        	String logo = picturePath;
			        					String publi = picturePubliPath;
			        					
			        			        if(picturePath == null && picturePath !="")
			        					{
			        					}
			        			        if( picturePubliPath  == null || picturePubliPath ==""){
			        					}
			        					
			        					// Both the fallback and a logo picked earlier in this
			        					// session are cleared, so "" is what gets saved.
			        					logo_url = "";
			        					picturePath = "";
			        				  
			        					// Only the view and the in-memory paths are cleared. The
			        					// stored record keeps the old logo until Guardar saves ""
			        					// over it.
			        					Imglogo.setImageURI(null);
			        					Imglogo.setImageBitmap(null);
			        			    	Toast.makeText(getActivity(), R.string.info_imagen_eli2, Toast.LENGTH_SHORT).show();
			                        }					    					
			                
			                })
			                .setNegativeButton(R.string.no,
			                	new DialogInterface.OnClickListener() {
			                		public void onClick(DialogInterface dialog, int id) {
			                			// Answering No leaves the paths and the shown image
			                			// unchanged and just closes the dialog.
			                			dialog.cancel();
			        					
			        					
			                		}
			                	});
			            AlertDialog alert = builder.create();
			            alert.show();
			           
    				}
    			}
    		   );
		
		
          Button btnEliminapubli = (Button) myFragmentView.findViewById(R.id.btoborrarpubli);
		btnEliminapubli.setOnClickListener(
    			new Button.OnClickListener() {
    				public void onClick(View v) {
    					// Pregunta si quiere eliminar la imagen
			            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			            // Same confirm-and-clear flow as the logo button, applied to the
			            // publicidad image.
			            builder.setTitle(R.string.imagen_eliminar)
			                .setMessage(R.string.info_imagen_eli)
			                .setCancelable(false)
			                .setPositiveButton(R.string.si,
			                    new DialogInterface.OnClickListener() {
			                        public void onClick(DialogInterface dialog, int id) {
			                       
			        					String publi = picturePubliPath;
			        					
			        			        if(picturePath == null && picturePath !=""){
			        					}
			        					if( picturePubliPath  == null || picturePubliPath ==""){
			        					}	
			        					
			        					// The fallback and any pick made earlier in this session
			        					// are both cleared.
			        					publi_url = "";
			        					picturePubliPath = "";

			        					// As with the logo, the stored path is blanked only when
			        					// Guardar is pressed afterwards.
			        					ImgPubli.setImageURI(null);
			        					ImgPubli.setImageBitmap(null);
			        					Toast.makeText(getActivity(), R.string.info_imagen_eli2, Toast.LENGTH_SHORT).show();
			                        }					    					
			                
			                })
			                .setNegativeButton(R.string.no,
			                	new DialogInterface.OnClickListener() {
			                		public void onClick(DialogInterface dialog, int id) {
			                			dialog.cancel();
			                		}
			                	});
			            AlertDialog alert = builder.create();
			            alert.show();
    				}
    			}
    		   );
		
	   // The banner is created only when FreeAds is false, and it is placed in the layoutAdds
	   // container.
	   if (!AlbaranesActivity.FreeAds) {
		// Admob
		adView = new AdView(getActivity(), AdSize.BANNER, "ca-app-pub-0000000000000000/0000000000");
		LinearLayout Layoutad = (LinearLayout)myFragmentView.findViewById(R.id.layoutAdds);
		Layoutad.addView(adView);
		adView.loadAd(new AdRequest());
	   }
        return myFragmentView;
}

    @Override
	public void onDestroy() {
    	// Guarded by the same flag as creation, because adView is assigned only inside that branch
    	// of onCreateView.
    	if(!AlbaranesActivity.FreeAds){
            adView.destroy();
        }
        super.onDestroy();
    }
    
    @Override
    public  void onActivityResult(int requestCode, int resultCode, Intent data) {
       super.onActivityResult(requestCode, resultCode, data);
  
       // requestCode is LOGO (1) or PUBLI (2), as sent by the picker buttons. Any other code does
       // nothing here.
       switch (requestCode) {
	   case LOGO:
	   // A cancelled pick returns a result code other than RESULT_OK and leaves picturePath and
	   // the shown logo untouched.
	   if (resultCode ==Activity.RESULT_OK && data != null) {
           Uri selectedImage = data.getData();
           String[] filePathColumn = {MediaStore.Images.Media.DATA};
          
           // The content URI is resolved to a file path through the MediaStore DATA column. The
           // path is what gets stored and later decoded with decodeFile.
           // No cursor, no row or no path leaves the logo as it was.
           Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
           // The projection holds only the DATA column, so the cursor has one column to read.
           // moveToFirst must succeed before the single row can be read.
           if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex(filePathColumn[0])) != null) {
          
           int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
           // Only the path is kept. Nothing is saved until Guardar, so leaving the screen without
           // saving drops the pick.
           picturePath = cursor.getString(columnIndex);
           cursor.close();
          
           ImageView logo = (ImageView) getView().findViewById(R.id.imagenlogo);
           logo.setImageBitmap(BitmapFactory.decodeFile(picturePath));
           } else if (cursor != null) cursor.close();
         	}
	   break;
	   case PUBLI:
	   // Mirrors the LOGO case, filling picturePubliPath and the publicidad image view.
	   if (resultCode ==Activity.RESULT_OK && data != null) {
           Uri selectedImage = data.getData();
           String[] filePathColumn = {MediaStore.Images.Media.DATA};
          
           Cursor cursor = getActivity().getContentResolver().query(selectedImage,filePathColumn, null, null, null);
           if (cursor != null && cursor.moveToFirst() && cursor.getString(cursor.getColumnIndex(filePathColumn[0])) != null) {
          
           int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
           picturePubliPath = cursor.getString(columnIndex);
           cursor.close();
          
           ImageView publi = (ImageView) getView().findViewById(R.id.imagenpublicidad);
           publi.setImageBitmap(BitmapFactory.decodeFile(picturePubliPath));
           } else if (cursor != null) cursor.close();
         	}
	   	break;
       }
	}
}
