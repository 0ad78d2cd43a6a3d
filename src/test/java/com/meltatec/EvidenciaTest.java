/*
 * Tests how the complaint screen attaches evidence and fills in the place of the facts; each test
 * starts a fresh screen with an empty address list. Evidence goes through the evidence dialog, the
 * permission request and its answer, and then the picker or the camera result. The attached bytes
 * are then checked in what the server stored under the returned folio. The location tests provide
 * either a last known fix or an enabled provider, and the Geocoder shadow answers from DIRECCIONES
 * whatever the coordinates.
 */
package com.meltatec;

import static com.meltatec.Pasos.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Evidence (a chosen file or a photo) and the place taken from the device's location. */
@Config(shadows = EvidenciaTest.GeocoderDePrueba.class)
public class EvidenciaTest extends ConServidor {
    /**
     * Static because Robolectric, not the test, creates the shadow instance; abrir clears it so no
     * address carries over into the next test.
     */
    private static final List<Address> DIRECCIONES = new ArrayList<>();
    private DenunciaActivity actividad;

    /** ShadowGeocoder answers from a list set on one Geocoder's shadow; the app makes its own Geocoder in a task. */
    @Implements(Geocoder.class)
    public static class GeocoderDePrueba {
        @Implementation
        protected List<Address> getFromLocation(double latitud, double longitud, int maximo) {
            // Ignores the coordinates and the maximum; an empty list means geocoding found
            // nothing.
            return DIRECCIONES;
        }
    }

    @Before
    public void abrir() {
        DIRECCIONES.clear();
        actividad = abrirDenuncia();
    }

    private void conceder(String permiso, int codigo) {
        // Granting on the application shadow makes later permission checks pass; the callback is
        // then called by hand with the answer a system dialog would give.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permiso);
        actividad.onRequestPermissionsResult(codigo, new String[] {permiso}, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    private void pedirPermiso(String permiso, int codigo) {
        // Checks that the last request asked for this permission alone, under this code, without
        // answering it.
        ShadowActivity.PermissionsRequest pedido = shadowOf(actividad).getLastRequestedPermission();
        assertEquals(codigo, pedido.requestCode);
        assertArrayEquals(new String[] {permiso}, pedido.requestedPermissions);
    }

    private void opcionEvidencia(int opcion) {
        clic(actividad, R.id.archivo);
        // Picks a dialog entry by position, 0 for the file picker and 1 for the camera as the
        // tests use them, then idles the main looper so the click's work runs.
        dialogo().getListView().performItemClick(null, opcion, opcion);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<CharSequence> elegir(String nombre) {
        // Items are matched by label, so a folder is named with its trailing slash, as in fotos/.
        ShadowAlertDialog selector = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        List<CharSequence> opciones = Arrays.asList(selector.getItems());
        selector.clickOnItem(opciones.indexOf(nombre));
        esperar(() -> actividad.findViewById(R.id.button_enviar).isEnabled());
        return opciones;
    }

    private void enviarConArchivo(String nombre, byte[] contenido) {
        llenar(actividad, "Ana");
        // The folio keys the server's stored complaints; the first one must carry the file name
        // and the content in Base64.
        Map<String, List<String>> recibida = servidor.denuncias(folio(enviar(actividad))).get(0);
        assertEquals(List.of(nombre), recibida.get("nombre_archivo"));
        assertEquals(List.of(Base64.getEncoder().encodeToString(contenido)), recibida.get("archivo"));
    }

    @Test
    public void archivoElegidoSeAdjuntaYViajaConLaDenuncia() throws Exception {
        File almacenamiento = Environment.getExternalStorageDirectory();
        byte[] contenido = "foto de la obra".getBytes();
        new File(almacenamiento, "fotos").mkdirs();
        // The upper-case extension and the subfolder check that the listing accepts either case
        // and lets the user walk into folders.
        Files.write(new File(almacenamiento, "fotos/obra.JPG").toPath(), contenido);
        // Filter controls: acta.pdf must appear at the root, while a .txt file and a name starting
        // with a dot must not.
        for (String otro : new String[] {"acta.pdf", "notas.txt", ".oculto.pdf"}) {
            Files.write(new File(almacenamiento, otro).toPath(), contenido);
        }
        opcionEvidencia(0);
        pedirPermiso(Manifest.permission.READ_EXTERNAL_STORAGE, 1);
        // An empty permission answer is replayed first; the screen must survive it before the real
        // grant arrives.
        actividad.onRequestPermissionsResult(1, new String[0], new int[0]);
        conceder(Manifest.permission.READ_EXTERNAL_STORAGE, 1);

        List<CharSequence> raiz = elegir("fotos/");
        assertTrue(raiz.contains("acta.pdf"));
        assertTrue(!raiz.contains("notas.txt") && !raiz.contains(".oculto.pdf"));
        elegir("obra.JPG");
        assertEquals("obra.JPG", texto(actividad, R.id.text_view_archivo));
        enviarConArchivo("obra.JPG", contenido);
    }

    @Test
    public void archivoDeMasDeCincoMegasSeRechaza() throws Exception {
        try (RandomAccessFile grande = new RandomAccessFile(new File(Environment.getExternalStorageDirectory(), "video.mp4"), "rw")) {
            // 5 × 1,048,576 + 512 × 1,024 = 5,767,168 bytes, half a mebibyte over five; setLength
            // sizes the file without writing any data.
            grande.setLength(5 * 1024 * 1024 + 512 * 1024);
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        opcionEvidencia(0);
        // The label is read before the pick, so the rejection must leave it unchanged as well as
        // show the toast.
        String antes = texto(actividad, R.id.text_view_archivo);
        elegir("video.mp4");
        assertEquals(actividad.getString(R.string.limit_size_file), ShadowToast.getTextOfLatestToast());
        assertEquals(antes, texto(actividad, R.id.text_view_archivo));
    }

    /** Option 1 up to the camera app's start; returns the file that the camera is to write. */
    private File abrirCamara() {
        ResolveInfo camara = new ResolveInfo();
        camara.activityInfo = new ActivityInfo();
        camara.activityInfo.packageName = "com.camara";
        camara.activityInfo.name = "com.camara.Camara";
        // Registers an activity for ACTION_IMAGE_CAPTURE so that resolving the camera intent finds
        // one.
        shadowOf(actividad.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camara);
        opcionEvidencia(1);
        pedirPermiso(Manifest.permission.CAMERA, 2);
        conceder(Manifest.permission.CAMERA, 2);
        // The camera must be started for result with code 2, and its output uri must come from the
        // app's FileProvider authority.
        ShadowActivity.IntentForResult camaraIniciada = shadowOf(actividad).getNextStartedActivityForResult();
        assertEquals(2, camaraIniciada.requestCode);
        Uri salida = camaraIniciada.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.meltatec.fileprovider", salida.getAuthority());
        // Maps the uri to a file by its last segment in the app's external Pictures folder.
        return new File(actividad.getExternalFilesDir(Environment.DIRECTORY_PICTURES), salida.getLastPathSegment());
    }

    private void resultadoDeCamara() {
        // The result carries no data intent, so the screen must find the photo through the output
        // file alone.
        shadowOf(actividad).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_OK, null);
        esperar(() -> actividad.findViewById(R.id.button_enviar).isEnabled());
    }

    /** One test only: FileProvider keeps its roots in a static cache, and each test has its own folders. */
    @Test
    public void fotoTomadaSeAdjuntaYUnaIlegibleNo() throws Exception {
        // The assert shows the file existed before it was deleted. Deleting it mimics a camera
        // that reported success but wrote nothing, so the not-attached dialog appears and the
        // label keeps its default.
        assertTrue(abrirCamara().delete());
        resultadoDeCamara();
        assertEquals(actividad.getString(R.string.archivo_no_adjuntado), titulo(dialogo()));
        assertEquals(actividad.getString(R.string.form_archivo), texto(actividad, R.id.text_view_archivo));

        File foto = abrirCamara();
        byte[] contenido = {1, 2, 3, 4, 5};
        Files.write(foto.toPath(), contenido);
        resultadoDeCamara();
        assertEquals(foto.getName(), texto(actividad, R.id.text_view_archivo));
        // A later cancelled capture must leave the attached photo in place, since the send below
        // still expects it.
        abrirCamara();
        shadowOf(actividad).receiveResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), Activity.RESULT_CANCELED, null);
        enviarConArchivo(foto.getName(), contenido);
    }

    private LocationManager ubicacion() {
        return (LocationManager) actividad.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location punto(String proveedor) {
        Location punto = new Location(proveedor);
        punto.setLatitude(19.43);
        punto.setLongitude(-99.13);
        return punto;
    }

    @Test
    public void ubicacionConocidaLlenaElLugar() {
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, "Plaza de la Constitución 1");
        DIRECCIONES.add(direccion);
        // A last known fix on PASSIVE_PROVIDER is the only position given; the geocoded line must
        // reach the address field from it.
        shadowOf(ubicacion()).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, punto(LocationManager.PASSIVE_PROVIDER));
        clic(actividad, R.id.linearlayout_ubicacion);
        pedirPermiso(Manifest.permission.ACCESS_FINE_LOCATION, 3);
        conceder(Manifest.permission.ACCESS_FINE_LOCATION, 3);
        esperar(() -> !texto(actividad, R.id.edit_text_direccion_hechos).isEmpty());
        assertEquals("Plaza de la Constitución 1", texto(actividad, R.id.edit_text_direccion_hechos));
    }

    @Test
    public void sinUbicacionConocidaEsperaAlProveedor() {
        Address direccion = new Address(Locale.getDefault());
        direccion.setAddressLine(0, "Av. Juárez 10");
        DIRECCIONES.add(direccion);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With no last known fix and GPS enabled, the click must register for updates, and the
        // simulated fix then reaches that listener.
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        clic(actividad, R.id.linearlayout_ubicacion);
        shadowOf(ubicacion()).simulateLocation(punto(LocationManager.GPS_PROVIDER));
        esperar(() -> !texto(actividad, R.id.edit_text_direccion_hechos).isEmpty());
        assertEquals("Av. Juárez 10", texto(actividad, R.id.edit_text_direccion_hechos));
        // After that fix the screen must unregister, leaving no listener behind.
        assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners().isEmpty());

        // Closed before any fix arrives: the screen lets the updates go.
        shadowOf(ubicacion()).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
        clic(actividad, R.id.linearlayout_ubicacion);
        // There must be exactly one listener, because the first click's listener was already
        // removed; destroying the screen must then remove this one too.
        assertEquals(1, shadowOf(ubicacion()).getLocationUpdateListeners().size());
        pantalla.destroy();
        assertTrue(shadowOf(ubicacion()).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void sinProveedorOSinDireccionAvisa() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(ubicacion()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        // With GPS and network both off, the click must show the gps_disabled toast.
        clic(actividad, R.id.linearlayout_ubicacion);
        assertEquals(actividad.getString(R.string.gps_disabled), ShadowToast.getTextOfLatestToast());

        // Now a fix exists but DIRECCIONES is empty, so geocoding finds nothing: the
        // no_localizacion toast shows and the field stays blank.
        shadowOf(ubicacion()).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, punto(LocationManager.PASSIVE_PROVIDER));
        clic(actividad, R.id.linearlayout_ubicacion);
        esperar(() -> actividad.getString(R.string.no_localizacion).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", texto(actividad, R.id.edit_text_direccion_hechos));
    }
}
