/*
 * Tests the signature screen FirmaBitmap as opened from edicionAlbaran: the signed PDF and its
 * content, a separate unsigned PDF opened through a FileProvider URI, the e-mail intent with the
 * PDF attached, and the failure path when the PDF cannot be written. datos() routes every
 * AsyncTask to a paused executor, clears the FileProvider root cache and stores a company, a
 * client, albarán A-7 and one line per entry of SERVICIOS. firmar enters an optional DNI, draws
 * one stroke, presses a button and then runs the queued tasks followed by the main looper, so
 * assertions see the finished save.
 */
package com.dorsatix.albaranesplus;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.content.FileProvider;

import com.dorsatix.albaranesplus.DAO.ActuacionDAO;
import com.dorsatix.albaranesplus.DAO.AlbaranDAO;
import com.dorsatix.albaranesplus.DAO.ClienteDAO;
import com.dorsatix.albaranesplus.DAO.EmpresaDAO;
import com.dorsatix.albaranesplus.DAO.LineaDAO;
import com.dorsatix.albaranesplus.model.Obj_Actuacion;
import com.dorsatix.albaranesplus.model.Obj_Albaran;
import com.dorsatix.albaranesplus.model.Obj_Cliente;
import com.dorsatix.albaranesplus.model.Obj_Empresa;
import com.dorsatix.albaranesplus.model.Obj_Linea;
import com.dorsatix.util.UtilFunciones;
import com.itextpdf.text.pdf.PdfReader;
import com.itextpdf.text.pdf.parser.PdfTextExtractor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FirmaTest {
	/**
	 * Each entry becomes an actuación with a line of quantity 2; the first test checks that both
	 * names appear in the PDF text.
	 */
	private static final String[] SERVICIOS = {"Revision caldera", "Cambio de filtro"};
	private final Context ctx = RuntimeEnvironment.getApplication();
	/**
	 * AsyncTasks queue here and run only when the test calls runAll, which makes the save step
	 * deterministic.
	 */
	private final PausedExecutorService fondo = new PausedExecutorService();
	private long idAlb;

	@Before
	public void datos() throws Exception {
		// Must happen before any activity is built, or tasks started during setup would go to the
		// default executor.
		ShadowPausedAsyncTask.overrideExecutor(fondo);
		// FileProvider keeps its roots in a static cache that outlives each test's temp folders
		Field cache = FileProvider.class.getDeclaredField("sCache");
		cache.setAccessible(true);
		((Map<?, ?>) cache.get(null)).clear();
		// The company e-mail saved here is what the mail test expects in the BCC field.
		Obj_Empresa emp = EmpresaDAO.getEmpresa(ctx);
		emp.setNombre("Instalaciones Sol");
		emp.setEmail("oficina@sol.example");
		EmpresaDAO.saveEmpresa(ctx, emp);
		Obj_Cliente cli = new Obj_Cliente();
		cli.setNombre("Talleres Ruiz");
		cli.setEmail("ruiz@cliente.example");
		cli.setCif("B12345678");
		cli.setDireccion("Calle Mayor 3");
		cli.setTelefono("600000000");
		new ClienteDAO(ctx).insert(cli);
		Obj_Albaran alb = new Obj_Albaran();
		alb.setNumAlbaran("A-7");
		alb.setFechaCreacion("20240305");
		alb.setIdCliente(cli.getId());
		alb.setCliente(cli.getNombre());
		new AlbaranDAO(ctx).insert(alb);
		// insert gives the albarán its id; the lines and the edicionAlbaran intent both use it.
		idAlb = alb.getId();
		ArrayList<Obj_Linea> lineas = new ArrayList<>();
		for (String tipo : SERVICIOS) {
			Obj_Actuacion act = new Obj_Actuacion();
			act.setTipo(tipo);
			new ActuacionDAO(ctx).insert(act);
			Obj_Linea lin = new Obj_Linea();
			lin.setIdAlbaran(idAlb);
			lin.setIdActuacion(act.getId());
			lin.setCantidad(2);
			lineas.add(lin);
		}
		// All lines are stored in one call after the loop, each already pointing at idAlb and its
		// actuación id.
		new LineaDAO(ctx).insertaLineas4Albaran(lineas);
	}

	/** edicionAlbaran opens FirmaBitmap the way the user does (button "Firmar"). */
	private edicionAlbaran edicion() {
		Intent i = new Intent(ctx, edicionAlbaran.class).putExtra("_id", idAlb);
		return Robolectric.buildActivity(edicionAlbaran.class, i).setup().get();
	}

	/** Signs on the pad and presses Guardar or Enviar, letting the save task run. */
	private FirmaBitmap firmar(Intent deEdicion, int boton, String dni) {
		FirmaBitmap firma = Robolectric.buildActivity(FirmaBitmap.class, deEdicion).setup().get();
		// A null dni skips the DNI dialog, so the PDF is written without one.
		if (dni != null) {
			firma.findViewById(R.id.buttonDni).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((EditText) ((ShadowAlertDialog) Shadow.extract(d)).getView()).setText(dni);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(getMainLooper()).idle();
		}
		// The pad is the first child of Layoutfirma; a down at (20,30) and an up at (150,90) give
		// it one stroke.
		View pad = ((LinearLayout) firma.findViewById(R.id.Layoutfirma)).getChildAt(0);
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 30, 0));
		pad.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, 150, 90, 0));
		firma.findViewById(boton).performClick();
		// Runs the save task now; the main looper idle that follows delivers its onPostExecute.
		fondo.runAll();
		shadowOf(getMainLooper()).idle();
		return firma;
	}

	private Intent firmaDesde(edicionAlbaran ed) {
		ed.findViewById(R.id.btoFirmar).performClick();
		// The intent that the Firmar button started is returned so the test can later use it as
		// the request in receiveResult.
		return shadowOf(ed).getNextStartedActivity();
	}

	private File firmado() {
		// Signing writes the file from the flag true; the unsigned PDF in the second test uses
		// false, and the test asserts the two paths differ.
		return new File(UtilFunciones.getFilename4PDF(ctx, "A-7", true));
	}

	@Test
	public void firmarEscribeElPdfConElAlbaranYLoMarcaFirmado() throws Exception {
		edicionAlbaran ed = edicion();
		Intent aFirma = firmaDesde(ed);
		FirmaBitmap firma = firmar(aFirma, R.id.buttonGuardar, "12345678Z");

		assertTrue(firma.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(firma).getResultCode());
		PdfReader pdf = new PdfReader(firmado().getPath());
		String texto = PdfTextExtractor.getTextFromPage(pdf, 1);
		for (String s : new String[] {"A-7", "Talleres Ruiz", "12345678Z", SERVICIOS[0], SERVICIOS[1]})
			assertTrue(s + " in " + texto, texto.contains(s));

		// Sending FirmaBitmap's result back to edicionAlbaran is what marks the albarán as signed
		// in the database.
		shadowOf(ed).receiveResult(aFirma, Activity.RESULT_OK, shadowOf(firma).getResultIntent());
		assertEquals(1, (int) new AlbaranDAO(ctx).getById(idAlb).getEsFirmado());
	}

	@Test
	public void pdfDeAlbaranSinFirmarSeGeneraAparteYSeAbre() throws Exception {
		firmar(firmaDesde(edicion()), R.id.buttonGuardar, null);
		byte[] conFirma = Files.readAllBytes(firmado().toPath());

		edicionAlbaran ed = edicion();
		// open_pdf asks first through a dialog; its positive button leads to the unsigned PDF
		// being generated and opened.
		shadowOf(ed).clickMenuItem(R.id.open_pdf);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(getMainLooper()).idle();

		// The viewer is started through the application context, so its intent is read from the
		// application's shadow, not the activity's.
		Intent ver = shadowOf(ed.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, ver.getAction());
		assertEquals("application/pdf", ver.getType());
		// Without the read-grant flag the viewer app could not open the content URI.
		assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		Uri uri = ver.getData();
		assertEquals("com.dorsatix.albaranes.file_provider", uri.getAuthority());
		File sinFirma = new File(UtilFunciones.getFilename4PDF(ctx, "A-7", false));
		assertEquals(sinFirma.getName(), uri.getLastPathSegment());
		assertNotEquals(firmado(), sinFirma);
		assertTrue(sinFirma.exists());
		// Generating the unsigned PDF must leave the signed file byte-for-byte unchanged while
		// producing different bytes of its own.
		assertArrayEquals(conFirma, Files.readAllBytes(firmado().toPath()));
		assertFalse(java.util.Arrays.equals(conFirma, Files.readAllBytes(sinFirma.toPath())));
	}

	@Test
	public void enviarAbreCorreoAlClienteConLaEmpresaEnCopiaYElPdf() throws Exception {
		FirmaBitmap firma = firmar(firmaDesde(edicion()), R.id.buttonEnviar, null);

		Intent correo = shadowOf(firma).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, correo.getAction());
		assertArrayEquals(new String[] {"ruiz@cliente.example"}, correo.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertArrayEquals(new String[] {"oficina@sol.example"}, correo.getStringArrayExtra(Intent.EXTRA_BCC));
		Uri adjunto = correo.getParcelableExtra(Intent.EXTRA_STREAM);
		// Scheme and authority are joined to check that the attachment is a content URI from the
		// app's FileProvider.
		assertEquals("content://com.dorsatix.albaranes.file_provider", adjunto.getScheme() + "://" + adjunto.getAuthority());
		assertEquals(firmado().getName(), adjunto.getLastPathSegment());
		assertEquals("application/pdf", correo.getType());
	}

	@Test
	public void siElPdfFallaSeAvisaYNoSeEnviaNiSeCierra() {
		// A directory at the PDF's own path makes writing it fail; the parent is created first so
		// mkdir can succeed.
		firmado().getParentFile().mkdirs();
		firmado().mkdir(); // el PDF no se puede escribir
		FirmaBitmap firma = firmar(firmaDesde(edicion()), R.id.buttonEnviar, null);

		// On failure no mail intent starts, the screen stays open and the e_guardando toast is
		// shown.
		assertNull(shadowOf(firma).getNextStartedActivity());
		assertFalse(firma.isFinishing());
		assertEquals(ctx.getString(R.string.e_guardando), ShadowToast.getTextOfLatestToast());
	}
}
