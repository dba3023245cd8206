package com.dorsatix.albaranesplus;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.util.UtilImagenes;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;

public class TabsConf_EmpresaExtraF extends Fragment {

	// Campos
	private EditText campoClausulas;
	// Imagen asociada
	private ImageView Imglogo;
	private ImageView ImgPubli;
	private AdView adView;

	public Integer idempresa;
	private static int RESULT_LOAD_IMAGE = 1;

	// Códigos de petición para seleccionar imágenes
	private static final int LOGO = 1;
	private static final int PUBLI = 2;

	// cuál es el registro en el que estoy.
	int posicion;

	ArrayList valores = null;
	// Imagen sobre la que trabajaré.
	public String picturePath = "";
	public String picturePubliPath = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.empresa_extra, container, false);

		// Esto es para el campo de cláusulas
		campoClausulas = (EditText) view.findViewById(R.id.editClausulas);
		Imglogo = (ImageView) view.findViewById(R.id.imagenlogo);
		ImgPubli = (ImageView) view.findViewById(R.id.imagenpublicidad);

		Obj_Empresa empresa = EmpresaDAO.getEmpresa(getActivity());
		// Este el botones guardar
		Button btoGuardar = (Button) view.findViewById(R.id.btoGuardar);
		btoGuardar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				guardar();

				// Y le volvemos a el menú principal.
				TabsConf_EmpresaExtraF.this.getActivity().finish();

			}
		});
		// Este el botones cerrar
		Button btoCerrar = (Button) view.findViewById(R.id.btoCerraremp);
		btoCerrar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// Y le volvemos a el menú principal.
				TabsConf_EmpresaExtraF.this.getActivity().finish();

			}
		});

		Button btoInsertarLogo = (Button) view
				.findViewById(R.id.btoinsertarlogo);
		btoInsertarLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, LOGO);

			}
		});

		Button btoInsertarPubli = (Button) view
				.findViewById(R.id.btoinsertarpubli);
		btoInsertarPubli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {

				Intent i = new Intent(Intent.ACTION_PICK,
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

				startActivityForResult(i, PUBLI);

			}
		});

		Button btoBorrarLogo = (Button) view.findViewById(R.id.btoborrarlogo);
		btoBorrarLogo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabsConf_EmpresaExtraF.this.getActivity());
				builder.setTitle(R.string.imagen_eliminar)
						.setMessage(R.string.info_imagen_eli)
						.setCancelable(false)
						.setPositiveButton(R.string.si,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										picturePath = "";
										Imglogo.setImageURI(null);
										Imglogo
												.setImageBitmap(null);
										guardar();
									}
								})
						.setNegativeButton(R.string.no,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// Elaboramos la alerta y la mostramos.
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		Button btoBorrarPubli = (Button) view.findViewById(R.id.btoborrarpubli);
		btoBorrarPubli.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				AlertDialog.Builder builder = new AlertDialog.Builder(
						TabsConf_EmpresaExtraF.this.getActivity());
				builder.setTitle(R.string.imagen_eliminar)
						.setMessage(R.string.info_imagen_eli)
						.setCancelable(false)
						.setPositiveButton(R.string.si,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										picturePubliPath = "";
										ImgPubli.setImageURI(null);
										ImgPubli.setImageBitmap(null);
										guardar();
									}
								})
						.setNegativeButton(R.string.no,
								new android.content.DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int id) {
										dialog.cancel();
									}
								});

				// Elaboramos la alerta y la mostramos.
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Asignación los datos de Empresas a componentes.
		campoClausulas.setText(empresa.getClausulas());
		
		picturePath = empresa.getLogotipo();
		picturePubliPath = empresa.getPublicidad();
		
		if (picturePath != null && picturePath.compareTo("")!=0)
		{
			try {
				Uri mPhotoUri = Uri.parse(picturePath);
				// Pasamos la imagen a un control imagen del formulario.
				Bitmap image = UtilImagenes.getPreview2(
						getActivity().getContentResolver(), mPhotoUri, 600, true);
				Imglogo.setImageBitmap(image);
			} catch (Exception e) {
				if (picturePath.indexOf("content") != -1)
					Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + picturePath, Toast.LENGTH_LONG).show();
				else
					try
					{
						// Si no es una URI de contenido, se intenta como ruta de fichero
						Imglogo.setImageBitmap(BitmapFactory.decodeFile(picturePath));
					}catch(Exception e2){
						Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + picturePath, Toast.LENGTH_LONG).show();
					}
			}
		}

		if (picturePubliPath != null && picturePubliPath.compareTo("")!=0)
		{
			try {
				Uri mPhotoUri = Uri.parse(picturePubliPath);
				// Pasamos la imagen a un control imagen del formulario.
				Bitmap image = UtilImagenes.getPreview2(
						getActivity().getContentResolver(), mPhotoUri, 600, true);
				ImgPubli.setImageBitmap(image);
			} catch (Exception e) {
				if (picturePubliPath.indexOf("content") != -1)
					Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + picturePubliPath, Toast.LENGTH_LONG).show();
				else
					try
					{
						// Si no es una URI de contenido, se intenta como ruta de fichero
						ImgPubli.setImageBitmap(BitmapFactory.decodeFile(picturePubliPath));
					}catch(Exception e2){
						Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + picturePubliPath, Toast.LENGTH_LONG).show();
					}
			}
		}

		// ****************************************************
		// Para publicidad
		if (!AlbaranesActivity.FreeAds) // SOLO SI APP PARA GRATIS
		{
			adView = (AdView) view.findViewById(R.id.adView2);
			AdRequest adRequest = new AdRequest.Builder()
			.build();
			adView.loadAd(adRequest);
		}
		
		return view;
	}

	@Override
	public void onDestroy() {
		if (!AlbaranesActivity.FreeAds) // SOLO SI APP PARA GRATIS
			adView.destroy();
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent i) {
		super.onActivityResult(requestCode, resultCode, i);
		switch (requestCode) {
		case LOGO:
			if (resultCode == Activity.RESULT_OK && i != null) {
				cargarLogo(LOGO, i);
				
				guardar();
			}
			break;
		case PUBLI:
				if (resultCode == Activity.RESULT_OK && i != null) {
					cargarLogo(PUBLI, i);
					
					guardar();
				}
				break;
		}
	}

	/**
	 * Carga logo o imagen de publicidad
	 * 
	 * @param tipo 1 para el logo, 2 para la publicidad
	 * @param i
	 */
	private void cargarLogo(int tipo, Intent i) {
		Uri mPhotoUri = null;
		try {
			// La URI de la imagen
			mPhotoUri = UtilImagenes.getImageUriFromIntent(i, getActivity());
			
			// We first want to make sure we can read the bitmap from the URI that was returned.
			try{
				// Pasamos la imagen a un control imagen del formulario.
				Bitmap image = UtilImagenes.getPreview2(getActivity().getContentResolver(), mPhotoUri, 600, true);

				switch(tipo)
				{
				case LOGO:
					// Deja vista previa
					ImageView imagenlogo = (ImageView) getView().findViewById(R.id.imagenlogo);
					// La asigno.
					imagenlogo.setImageBitmap(image);		
					picturePath = mPhotoUri.toString();
					break;
				case PUBLI:
					// Deja vista previa
					ImageView imagenpublicidad = (ImageView) getView().findViewById(R.id.imagenpublicidad);
					// La asigno.
					imagenpublicidad.setImageBitmap(image);		
					picturePubliPath = mPhotoUri.toString();
					break;
				}
				//***********************************************
				

			}catch(Exception e)
			{
				Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + (mPhotoUri == null ? "" : mPhotoUri.toString()), Toast.LENGTH_LONG).show();	
			}
		}catch(Exception e)
		{
			Toast.makeText(getActivity(), "No se ha podido cargar la URL de imagen: " + (mPhotoUri == null ? "" : mPhotoUri.toString()), Toast.LENGTH_LONG).show();	
		}

	}

	private void guardar() {
		// debe de cargar los datos desde la base de datos
		Obj_Empresa empresa = EmpresaDAO.getEmpresa(getActivity());

		// Rellenamos los campos
		empresa.setClausulas((campoClausulas.getText()).toString());
		// Si no se actualiza la imagen que se utiliza la por defecto...
		if (picturePath != null)
			empresa.setLogotipo(picturePath);
		if (picturePubliPath != null)
			empresa.setPublicidad(picturePubliPath);

		// Actualizamos la base de datos.
		EmpresaDAO.saveEmpresa(getActivity(), empresa);

		// Mandamos un mensaje se guardó la información.
		Toast.makeText(getActivity(), R.string.t_empresa_guard,
				Toast.LENGTH_SHORT).show();

	}

}
