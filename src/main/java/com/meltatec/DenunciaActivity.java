package com.meltatec;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.transition.TransitionManager;
import android.util.Base64;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obsez.android.lib.filechooser.ChooserDialog;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import servicio.ServicioWeb;
import utilidades.Utilidades;

/**
 * Form for filing a complaint of one of two types. Type 20 is a citizen complaint, which also
 * collects the accused person and public body; type 17 is a works complaint. The activity handles
 * clicks for most of its views and receives location updates itself.
 */
public class DenunciaActivity extends AppCompatActivity implements View.OnClickListener, LocationListener {

    //Controles de la interfaz de usuario.
    private MyRadioButton radioDenunciaObra;
    private MyRadioButton radioDenunciaCiudadana;
    private LinearLayout layoutUbicacion;
    private LinearLayout layoutDenuncia;
    private LinearLayout layoutDatosDenunciado;
    private LinearLayout layoutInfoGeorefObra;
    private LinearLayout layoutFormulario;
    private LinearLayout layoutPrincipal;
    private Button botonArchivo;
    private Button botonEnviar;
    private EditText editNombre, editEmail, editTelefono, editDescripcion, editDireccion;
    private EditText fechaHechos, domicilioDenunciante, nombreDenunciado, apellidoPaterno, apellidoMaterno, areaAdscripcion;
    private TextView labelNombre, labelEmail, labelDescripcion, labelDireccion, labelArchivo, labelTelefono, labelFecha;
    private RadioButton radioAnonimoNo;
    private Switch switchDireccion;
    private ImageView bannerImage;
    /**
     * The attachment in progress. It is set by the file selector or before the camera starts, read
     * by CodificarArchivoTask and when sending, and cleared on failure or reset.
     */
    private File archivo;
    private ProgressBar progressBar;
    private DatePickerDialog datePickerDialog;

    // Archivos en base64
    private String archivoBase64 = "", archivoNombre = "";

    //Variables.
    // Tipo de denuncia: 20 denuncia ciudadana, 17 denuncia de obra.
    private int tipoDenuncia;
    /**
     * While true, the name, email, phone and address blocks are hidden, and a placeholder name is
     * sent instead of denunciantes.
     */
    private Boolean anonimo = false;
    /**
     * Follows the address switch; the address is validated and sent only while it is true.
     */
    private Boolean conDomicilio = false;
    private Spinner spinnerEntes;

    private Context context;
    private RecyclerView recyclerView;
    private RecyclerView.Adapter denunciantesAdapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button btnAgregarDenunciantes;

    /**
     * This list object is shared with denunciantesAdapter. The shown code only adds to it or
     * clears it and never replaces it, so the adapter always shows the same entries that
     * validation and sending read.
     */
    private List<String> denunciantes = new ArrayList<>();
    private EntePublico enteSeleccionado = null;
    /**
     * Cleared by the first onItemSelected call, which the spinner makes when its adapter is first
     * shown rather than in response to the user.
     */
    private boolean primeraSeleccion = true;
    /**
     * enteId 0 means the placeholder is selected or no catalog was loaded.
     */
    private int enteId = 0, posicionEnte;

    private Random random = new Random();

    /*
     * función que se llama para solicitar el permiso de lectura de archivos.
     * Args:
     * return.
     * */
    private void solicitarPermisoLectura(){
        // Request code 1 is matched in onRequestPermissionsResult, which opens the file selector
        // once the permission is granted.
        ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.READ_EXTERNAL_STORAGE },
                1
        );
    }

    /*
     * función que se llama para solicitar el permiso de uso de la cámara.
     * Args:
     * return.
     * */
    private void solicitarPermisoCamara(){
        // Code 2 resumes tomarFoto. The camera activity also uses 2, but permission results and
        // activity results arrive in different callbacks.
        ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.CAMERA },
                2
        );
    }

    /*
     * función que se llama para solicitar el permiso de uso de localización.
     * Args:
     * return.
     * */
    private void solicitarPermisoUbicacion(){
        // Code 3 resumes obtenerUbicacion. Only fine location is requested here.
        ActivityCompat.requestPermissions(
                this,
                new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                3
        );
    }

    /*
     * función que se llama para abrir el navegador interno de archivos.
     * Args:
     * return.
     * */
    private void abrirSelectorArchivo(){
        new ChooserDialog()
            .with(this)
            .withStartFile("/sdcard")
            .withFilter(false, false, "jpg", "jpeg", "png", "gif", "pdf", "doc", "avi", "mp3", "mp4", "3gp", "wav")
            .withChosenListener(
                    new ChooserDialog.Result() {
                        @Override
                        public void onChoosePath(String ruta, File archivo) {
                            // If the chosen file no longer exists, nothing changes.
                            if (archivo.exists()) {
                                // Calcula el tamaño del archivo en MB (máximo 5 MB).
                                double tamano = (double) archivo.length() / 1024 / 1024;
                                // A file over the limit is refused with a toast, and any earlier
                                // attachment stays as it was.
                                if (tamano <= 5.0){
                                    archivoNombre = archivo.getName();
                                    labelArchivo.setText(archivoNombre);
                                    DenunciaActivity.this.archivo = archivo;
                                    // CodificarArchivoTask reads the archivo field, not a
                                    // parameter, so the field must be assigned before the task
                                    // starts.
                                    new CodificarArchivoTask().execute();
                                }
                                else{
                                    Toast.makeText(
                                            getApplicationContext(),
                                            R.string.limit_size_file,
                                            Toast.LENGTH_LONG
                                    ).show();
                                }
                            }
                        }
                    }
            )
            .build()
            .show();
    }

    /*
     * función para configurar el calendario para la fecha de los hechos.
     * Args:
     * return.
     * */
    private void configurarCalendario(){
        final Calendar fechaActual = Calendar.getInstance();
        datePickerDialog = new DatePickerDialog(
                this,
                new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        Calendar cal = Calendar.getInstance();
                        // DatePicker and Calendar both count months from zero, so the values pass
                        // through unchanged.
                        cal.set(year, month, day);
                        // Stored as yyyy-MM-dd: month index 2 and day 5 become "-03-05" at the
                        // end. This text is sent as fecha_hechos.
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", new Locale("es", "ES"));
                        String fecha = simpleDateFormat.format(cal.getTime());
                        fechaHechos.setText(fecha);
                    }
                },
                fechaActual.get(Calendar.YEAR), fechaActual.get(Calendar.MONTH), fechaActual.get(Calendar.DAY_OF_MONTH)
        );
        // Future days cannot be picked. The limit is taken once, when the dialog is built in
        // onCreate.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /*
     * función que se llama para obtener la ubicación del dispositivo.
     * Args:
     * return.
     * */
    private void obtenerUbicacion(){
        //Si no hay permiso de uso de los servicios de ubicación, se pide.
        if (
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
        ){
            // Either fine or coarse permission is enough to skip this request.
            solicitarPermisoUbicacion();
        }

        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        // The passive provider returns the last fix obtained by any source without starting GPS,
        // so the result can be old.
        Location ultimaUbicacion = locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
        //Si no hay una última ubicación conocida se solicitan actualizaciones; si la hay, se convierte a una dirección.
        if (ultimaUbicacion == null) {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            String provider = "";
            //Inicia la petición de ubicación mediante el GPS.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                provider = LocationManager.GPS_PROVIDER;
            } else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                //Inicia la petición de ubicación mediante la red si el servicio de GPS no está disponible.
                provider = LocationManager.NETWORK_PROVIDER;
            }
            else {
                // With neither GPS nor network enabled, no update is requested and the user only
                // gets this message.
                Toast.makeText(this, getResources().getString(R.string.gps_disabled), Toast.LENGTH_SHORT).show();
                return;
            }
            //Configura el proveedor, el tiempo mínimo, la distancia mínima, y el listener.
            locationManager.requestLocationUpdates(provider, 1000L, 0.0F, this);
        }
        else{
            //Decodifica la ubicación en una dirección.
            new GeocodificarTask().execute(ultimaUbicacion);
        }
    }

    /*
     * función para verificar si el formato de un email es válido.
     * Args:
     * email: cadena con un email.
     * return: true si el email es válido y false si el email no es válido.
     * */
    private boolean esEmailValido(String email) {
        // Empty input is rejected here, but callers only pass text that is not blank, so an empty
        // email never fails validation.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /*
     * función para verificar si el formato de un número telefónico es valido.
     * Args:
     * telefono: cadena con el número telefónico.
     * return: true si el número de teléfono es válido y false si no.
     * */
    private boolean esTelefonoValido(String telefono){
        // As with email, an empty phone never reaches this method from validarFormulario.
        return  !TextUtils.isEmpty(telefono) && Patterns.PHONE.matcher(telefono).matches();
    }

    /*
     * función para crear un archivo para almacenar una foto.
     * Args:
     * return: el archivo creado.
     * */
    private File crearArchivoFoto() throws IOException {
        // Crea un nombre de imagen
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        // createTempFile inserts random digits between this prefix and ".jpg", so two photos taken
        // in the same second still get different names.
        String nombreImagen = "Denuncia_Ciudadana_CDMX_" + timeStamp + "_";
        // Directorio de almacenamiento.
        File directorioAlmacenamiento = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // The new file is also stored in the archivo field. onActivityResult relies on that field
        // to know where the camera wrote the photo, because it does not read the returned intent.
        archivo = File.createTempFile(
                nombreImagen,  /* prefijo */
                ".jpg",         /* sufijo */
                directorioAlmacenamiento      /* directorio */
        );

        return archivo;
    }

    /*
     * función para iniciar la aplicación de tomar fotos mediante un intent.
     * Args:
     * return.
     * */
    private void tomarFoto() {
        // If no app can take the photo, nothing happens and the user sees no message.
        Intent intentTomarFoto = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Asegúrese de que hay una actividad de cámara para manejar la intención.
        if (intentTomarFoto.resolveActivity(getPackageManager()) != null) {
            // Crea el archivo donde debe ir la foto.
            File fotoArchivo = null;
            try {
                fotoArchivo = crearArchivoFoto();
            } catch (IOException ex) {
                // Error al crear el archivo.
                ex.printStackTrace();
            }
            // Continúa solo si el archivo fue creado correctamente.
            if (fotoArchivo != null) {
                // The authority must match the FileProvider declared in the manifest; otherwise
                // getUriForFile throws IllegalArgumentException.
                Uri uriFoto = FileProvider.getUriForFile(
                        this,
                        "com.meltatec.fileprovider",
                        fotoArchivo
                );
                intentTomarFoto.putExtra(MediaStore.EXTRA_OUTPUT, uriFoto);
                // Code 2 is the value onActivityResult checks.
                startActivityForResult(intentTomarFoto, 2);
            }
        }
    }

    /*
     * función para validar el formulario.
     * Args:
     * return.
     * */
    private void validarFormulario() {
        //Mensaje a mostrar con los errores encontrados en el formulario.
        String error = "";
        //Bandera para saber si el formulario es correcto o no.
        Boolean formularioCorrecto = true;

        //Validar nombre.
        if (!anonimo && denunciantes.size() <= 0){
            // A name is required only when not anonymous, and it counts only once it has been
            // added to denunciantes. Text still typed in editNombre is not enough.
            labelNombre.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            error += getResources().getString(R.string.empty_nombre) + "\n\n";
            // Every check runs even after one fails, so the dialog lists all problems at once,
            // each followed by a blank line.
            formularioCorrecto = false;
        }
        else{
            labelNombre.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        // The address is required only while conDomicilio is set by the switch.
        try{
            //Valida el domicilio.
            if (conDomicilio && domicilioDenunciante.getText().toString().trim().isEmpty()){
                switchDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
                error += getResources().getString(R.string.empty_domicilio) + "\n\n";
                formularioCorrecto = false;
            }
            else{
                switchDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
            }

        }
        catch(Exception e){
            Toast.makeText(
                    getApplicationContext(),
                    e.getMessage(),
                    Toast.LENGTH_LONG
            ).show();
        }

        //Validar email.
        if(!editEmail.getText().toString().trim().isEmpty() && !esEmailValido(editEmail.getText().toString())){
            // Email and phone are optional. They are checked only when something other than spaces
            // was typed.
            labelEmail.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            error += getResources().getString(R.string.invalid_email) + "\n\n";
            formularioCorrecto = false;
        }
        else{
            labelEmail.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        //Validar teléfono
        if(!editTelefono.getText().toString().trim().isEmpty() && !esTelefonoValido(editTelefono.getText().toString())){
            labelTelefono.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            error += getResources().getString(R.string.invalid_telefono) + "\n\n";
            formularioCorrecto = false;
        }
        else{
            labelTelefono.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        //Validar fecha de los hechos.
        if (fechaHechos.getText().toString().trim().isEmpty()){
            labelFecha.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            error += getResources().getString(R.string.empty_fecha_hechos) + "\n\n";
            formularioCorrecto = false;
        }
        else{
            labelFecha.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        //Validar dirección donde sucedieron los hechos.
        if (editDireccion.getText().toString().trim().isEmpty()){
            labelDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            // Both types require the address; only the wording of the message depends on the type.
            if (tipoDenuncia == 17){
                error += getResources().getString(R.string.empty_direccion_obra) + "\n\n";
            }
            if (tipoDenuncia == 20) {
                error += getResources().getString(R.string.empty_direccion_hechos) + "\n\n";
            }
            formularioCorrecto = false;
        }
        else{
            labelDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        //Validar descripción de los hechos.
        if (editDescripcion.getText().toString().trim().isEmpty()){
            labelDescripcion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
            error += getResources().getString(R.string.empty_descripcion_hechos) + "\n\n";
            formularioCorrecto = false;
        }
        else{
            labelDescripcion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
        }

        //Crea un dialog.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                DenunciaActivity.this,
                R.style.AlertDialogCustom
        );

        //Si el formulario es correcto.
        if (formularioCorrecto){
            //Si no hay conexión a Internet, finaliza la función.
            if (!hayConexion()){
                // hayConexion has already shown its own dialog, so returning here skips the dialog
                // built above.
                return;
            }
            String mensajeDialog;
            // Si es una denuncia anónima.
            if (anonimo) {
                // Actualiza la info.
                mensajeDialog = getApplicationContext().getResources().getString(R.string.dialog_denuncia_anonima);
            }
            else {
                // Actualiza la info.
                mensajeDialog = getApplicationContext().getResources().getString(R.string.dialog_denuncia_message);
            }
            //Configura el dialog.
            alertDialogBuilder
                    .setTitle(R.string.alert_dialog_title_send_request_denuncia)
                    .setPositiveButton(R.string.alert_dialog_accept, new DialogInterface.OnClickListener() {
                        // The complaint is sent only after the user accepts. Cancel just closes
                        // the dialog.
                        @Override
                        public void onClick(DialogInterface dialog, int whichButton) {
                            //Envía la denuncia.
                            new EnviarDenunciaTask().execute();
                        }
                    })
                    .setNegativeButton(R.string.alert_dialog_cancel, null)
                    .create();
            //Configura el mensaje del dialog.
            alertDialogBuilder
                    .setMessage(mensajeDialog);
        } // Si el formulario no es correcto.
        else{
            alertDialogBuilder
                    .setTitle(R.string.alert_dialog_title_error_send_request_denuncia)
                    .setPositiveButton(R.string.alert_dialog_accept, null)
                    .setMessage(error)
                    .create();
        }

        //Muestra el dialog.
        alertDialogBuilder
                .show();
    }

    /*
     * función para determinar si hay conexión a Internet.
     * Args:
     * return: true si hay conexión a Internet y false si no hay conexión a Internet.
     * */
    private boolean hayConexion(){
        //Declara una instancia del administrador de conexiones de red del dispositivo.
        ConnectivityManager connectivityManager = (ConnectivityManager)getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        //Obtiene información acerca de la conexión a Internet.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        //Si hay conexión a Internet.
        if (networkInfo != null && networkInfo.isConnected()){
            // getActiveNetworkInfo returns null when there is no default network. Both that case
            // and a network that is not connected lead to the dialog below and a false result.
            return true;
        }
        else{ //No hay conexión a Internet.
            //Crea un dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                    DenunciaActivity.this,
                    R.style.AlertDialogCustom
            );
            //Configura el dialog.
            alertDialogBuilder
                    .setTitle(getResources().getString(R.string.sin_internet))
                    .setPositiveButton(
                            getResources().getString(R.string.alert_dialog_accept),
                            null
                    )
                    .create();
            //Muestra el dialog.
            alertDialogBuilder
                    .show();
        }

        //Retorna falso.
        return false;
    }

    /*
     * función para limpiar el formulario.
     * Args:
     * return.
     * */
    private void limpiarFormulario(){
        editNombre.setText("");
        editEmail.setText("");
        editTelefono.setText("");

        domicilioDenunciante.setText("");
        nombreDenunciado.setText("");
        apellidoPaterno.setText("");
        apellidoMaterno.setText("");
        areaAdscripcion.setText("");

        fechaHechos.setText("");
        editDescripcion.setText("");
        editDireccion.setText("");

        labelNombre.setTextColor(getColor(R.color.text_color_default));
        labelEmail.setTextColor(getColor(R.color.text_color_default));
        switchDireccion.setTextColor(getColor(R.color.text_color_default));
        labelTelefono.setTextColor(getColor(R.color.text_color_default));
        labelFecha.setTextColor(getColor(R.color.text_color_default));
        labelDescripcion.setTextColor(getColor(R.color.text_color_default));
        labelDireccion.setTextColor(getColor(R.color.text_color_default));

        // Dropping the attachment means clearing all three together: the file, its encoding and
        // its name.
        archivo = null;
        archivoBase64 = "";
        archivoNombre = "";
        labelArchivo.setText("");

        if(anonimo){
            // A click on the "no" button goes through the same click handling as a user tap,
            // instead of changing the flags directly.
            radioAnonimoNo.performClick();
        }

        if (switchDireccion.isChecked()){
            // Toggling through a click fires the switch listener, which hides the address field
            // and clears conDomicilio.
            switchDireccion.performClick();
        }

        // The list is cleared in place because the adapter holds this same instance.
        if (denunciantes.size() > 0){
            denunciantes.clear();
            denunciantesAdapter.notifyDataSetChanged();
        }
    }

    /*
     * función para mostrar un mensaje emergente con información adicional sobre la denuncia.
     * Args:
     * return.
     * */
    private void mostrarAyuda() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                DenunciaActivity.this,
                R.style.AlertDialogCustom
        );
        String mensaje = "";

        if (tipoDenuncia == 20){
            mensaje = getApplicationContext().getResources().getString(R.string.form_descripcion_hechos_hint_text);
        }

        if (tipoDenuncia == 17){
            mensaje = getApplicationContext().getResources().getString(R.string.form_descripcion_hechos_obra_hint_text);
        }

        alertDialogBuilder
                .setTitle(R.string.dialog_ayuda_denuncia_title)
                .setPositiveButton(
                        R.string.alert_dialog_accept,
                        null
                )
                .setMessage( mensaje )
                .create();
        alertDialogBuilder
                .show();
    }

    /*
     * función para obtener un archivo que se adjuntó desde la cámara del dispositivo.
     * Args:
     * requestCode: código de la petición.
     * resultCode: resultado de la petición.
     * data: datos devueltos.
     * return.
     * */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With EXTRA_OUTPUT the camera writes into the file made by crearArchivoFoto, so the
        // returned intent is not used. Only request code 2 with RESULT_OK leads to encoding.
        if (requestCode == 2 && resultCode == RESULT_OK) {
            if (archivo != null) {
                archivoNombre = archivo.getName();
                labelArchivo.setText(archivoNombre);
                new CodificarArchivoTask().execute();
            }
        }
    }

    /*
     * función que se llama cuando el usuario hace clic en un elemento.
     * Args:
     * view: vista que fue cliqueada.
     * return.
     * */
    @Override
    public void onClick(View view) {
        //Determina que vista fue cliqueada y ejecuta un caso de acuerdo a esto.
        switch (view.getId()){
            // Ícono de archivo.
            case R.id.archivo:
                // The option order must match the string array
                // R.array.alert_dialog_option_evidencia: index 0 opens the file selector and index
                // 1 the camera.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DenunciaActivity.this,
                        R.style.AlertDialogCustom
                );
                //Añade las opciones.
                alertDialogBuilder
                        .setItems(
                                getResources().getStringArray(R.array.alert_dialog_option_evidencia),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        //La opción seleccionada.
                                        switch (which){
                                            case 0: //Seleccionar archivo.
                                                if (ContextCompat.checkSelfPermission(
                                                            getApplicationContext(),
                                                            Manifest.permission.READ_EXTERNAL_STORAGE
                                                    ) != PackageManager.PERMISSION_GRANTED) {
                                                        // Without permission, only the request is made.
                                                        // onRequestPermissionsResult opens the selector once
                                                        // the permission is granted.
                                                        solicitarPermisoLectura();
                                                }
                                                else{
                                                    //Abre el navegador de archivos interno.
                                                    abrirSelectorArchivo();
                                                }
                                                break;
                                            case 1: // Tomar foto.
                                                if (ContextCompat.checkSelfPermission(
                                                        getApplicationContext(),
                                                        Manifest.permission.CAMERA
                                                ) != PackageManager.PERMISSION_GRANTED) {
                                                    solicitarPermisoCamara();
                                                }
                                                else{
                                                    tomarFoto();
                                                }
                                                break;
                                        }
                                    }
                                }
                        )
                        .setNegativeButton(
                                getResources().getString(R.string.alert_dialog_cancel),
                                null
                        );
                alertDialogBuilder
                        .create()
                        .show();
                break;
            // Botón enviar.
            case R.id.button_enviar:
                //Valida el formulario.
                validarFormulario();
                break;
            // Botón de ayuda junto al texto Denuncia.
            case R.id.linearlayout_denuncia:
                mostrarAyuda();
                break;
            // Botón ubicación.
            case R.id.linearlayout_ubicacion:
                //Si no tiene permiso de uso de los servicios de ubicación, lo solicita.
                if (ContextCompat.checkSelfPermission(
                        getApplicationContext(),
                        Manifest.permission.ACCESS_FINE_LOCATION
                ) != PackageManager.PERMISSION_GRANTED) {
                    // This checks fine location only, while obtenerUbicacion accepts either fine
                    // or coarse permission.
                    solicitarPermisoUbicacion();
                }
                else{
                    //Obtiene una ubicación.
                    obtenerUbicacion();
                }
                break;

            case R.id.rb_denuncia_obra:
                // Switching type clears the whole form, including the names and the attachment, so
                // nothing entered for one type is sent with the other.
                tipoDenuncia = 17;
                layoutDatosDenunciado.setVisibility(View.GONE);
                this.getSupportActionBar().setTitle(getResources().getString(R.string.activity_name_denuncia_obra));
                editDescripcion.setHint(getResources().getString(R.string.form_descripcion_hechos_obra_hint_text));
                labelDireccion.setText(getResources().getString(R.string.form_direccion_obra));
                //Si se selecciona denunciar una obra, se despliega la información del sistema de georeferenciación de obras.
                layoutInfoGeorefObra.setVisibility(View.VISIBLE);
                limpiarFormulario();
                bannerImage.setImageResource(R.drawable.banner_denuncia_obra);
                layoutFormulario.setVisibility(View.GONE);
                // The form is hidden before beginDelayedTransition and shown after it. Only its
                // reappearance with the new border is animated, and the hiding is immediate.
                TransitionManager.beginDelayedTransition(layoutPrincipal);
                layoutFormulario.setBackgroundResource(R.drawable.border_denuncia_obra);
                layoutFormulario.setVisibility(View.VISIBLE);
                break;

            case R.id.rb_denuncia_ciudadana:
                tipoDenuncia = 20;
                layoutDatosDenunciado.setVisibility(View.VISIBLE);
                this.getSupportActionBar().setTitle(getResources().getString(R.string.activity_name_denuncia));
                editDescripcion.setHint(getResources().getString(R.string.form_descripcion_hechos_hint_text));
                labelDireccion.setText(getResources().getString(R.string.form_direccion_hechos));
                layoutInfoGeorefObra.setVisibility(View.GONE);
                limpiarFormulario();
                bannerImage.setImageResource(R.drawable.banner_denuncia_ciudadana);
                layoutFormulario.setVisibility(View.GONE);
                TransitionManager.beginDelayedTransition(layoutPrincipal);
                layoutFormulario.setBackgroundResource(R.drawable.border_denuncia_ciudadana);
                layoutFormulario.setVisibility(View.VISIBLE);
                break;
        }
    }

    /*
     * función que se llama cuando se inicia la actividad.
     * Args:
     * savedInstanceState: almacena el estado de la actividad.
     * return.
     * */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_denuncia);

        //Modifica la barra del action bar.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //Tipo de denuncia predeterminado.
        tipoDenuncia = 20;

        //Botones.
        botonEnviar = findViewById(R.id.button_enviar);
        botonEnviar.setOnClickListener(this);
        botonArchivo = findViewById(R.id.archivo);
        botonArchivo.setOnClickListener(this);
        progressBar = findViewById(R.id.progressBar);

        //Layouts.
        layoutUbicacion = findViewById(R.id.linearlayout_ubicacion);
        layoutUbicacion.setOnClickListener(this);
        layoutDenuncia = findViewById(R.id.linearlayout_denuncia);
        layoutDenuncia.setOnClickListener(this);
        layoutDatosDenunciado = findViewById(R.id.linlay_datos_denunciado);
        layoutInfoGeorefObra = findViewById(R.id.linlay_info_georef_obra);
        layoutFormulario = findViewById(R.id.linlay_formulario);
        layoutPrincipal = findViewById(R.id.linlay_principal);

        //Inicializa los EditText del formulario.
        editNombre = findViewById(R.id.edit_text_nombre);
        editEmail = findViewById(R.id.edit_text_email);
        editTelefono = findViewById(R.id.edit_text_telefono);
        fechaHechos = findViewById(R.id.edit_text_fecha_hechos);
        domicilioDenunciante = findViewById(R.id.edit_text_domicilio_denunciante);
        nombreDenunciado = findViewById(R.id.edit_text_nombre_denunciado);
        apellidoPaterno = findViewById(R.id.edit_text_apepat_denunciado);
        apellidoMaterno = findViewById(R.id.edit_text_apemat_denunciado);
        areaAdscripcion = findViewById(R.id.edit_text_area_adscripcion_denunciado);
        editDescripcion = findViewById(R.id.edit_text_descripcion_hechos);
        editDireccion = findViewById(R.id.edit_text_direccion_hechos);

        //Inicializa las etiquetas.
        labelNombre = findViewById(R.id.text_view_nombre);
        labelEmail = findViewById(R.id.text_view_email);
        labelDescripcion = findViewById(R.id.text_view_descripcion_hechos);
        labelDireccion = findViewById(R.id.text_view_direccion_hechos);
        labelArchivo = findViewById(R.id.text_view_archivo);
        labelTelefono = findViewById(R.id.text_view_telefono);
        labelFecha = findViewById(R.id.text_view_fecha_hechos);

        //Switch de domicilio.
        switchDireccion = findViewById(R.id.switch_direccion);
        // The address field starts hidden and is shown only while the switch is on.
        findViewById(R.id.edit_text_domicilio_denunciante).setVisibility(View.GONE);

        //Configuración del ImageView de banner.
        bannerImage = findViewById(R.id.imageViewBannerDenuncia);

        // Built from the current params, so everything but margins and height is kept.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                bannerImage.getLayoutParams()
        );
        lp.setMargins(0, 0, 0, 0);

        // 180 dp converted to pixels for this screen: 360 px at density 2.0, 540 px at 3.0.
        lp.height = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 180, getResources().getDisplayMetrics()
        );

        bannerImage.setLayoutParams(lp);

        //Radio buttons de tipo de denuncia.
        radioDenunciaObra = findViewById(R.id.rb_denuncia_obra);
        radioDenunciaCiudadana = findViewById(R.id.rb_denuncia_ciudadana);

        radioDenunciaObra.setOnClickListener(this);
        radioDenunciaCiudadana.setOnClickListener(this);

        radioDenunciaCiudadana.setChecked(true);
        // This click runs limpiarFormulario before radioAnonimoNo, denunciantesAdapter and the
        // switch listener are assigned. That works only because anonimo starts false and
        // denunciantes starts empty, so neither unassigned field is reached. Keep both in mind
        // before moving this call or changing those starting values.
        radioDenunciaCiudadana.performClick();

        //Radio button de anónimo no.
        radioAnonimoNo = findViewById(R.id.radio_anonimo_no);

        //Spinner de entes.
        spinnerEntes = findViewById(R.id.spinner_entes);

        // Llamada para cargar los entes en el spinner
        CargarEntesTask cargarEntesTask = new CargarEntesTask();
        cargarEntesTask.execute();

        spinnerEntes.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    // Ids arrive as text from the service and are parsed here; the placeholder's
                    // "0" gives enteId 0. The first call comes from the spinner itself, not the
                    // user. parent.getChildAt(0) is the view showing the current choice, and it is
                    // restyled only from the second call on.
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Guarda el ente público.
                        enteSeleccionado = (EntePublico) parent.getItemAtPosition(position);
                        // Actualiza el id del ente.
                        enteId = Integer.parseInt(enteSeleccionado.getId());
                        // Actualiza la posición del ente.
                        posicionEnte = position;
                        // Evita que se marque como seleccionado el primer ítem al cargar la actividad.
                        if (primeraSeleccion) {
                            // Ya no es la primera selección.
                            primeraSeleccion = false;
                        }
                        else {
                            // Color del texto de la opción seleccionada.
                            ((TextView) parent.getChildAt(0)).setTextColor(ContextCompat.getColor(
                                    getApplicationContext(),
                                    R.color.itemSelected
                            ));
                            // Fuente en negritas de la opción seleccionada.
                            ((TextView) parent.getChildAt(0)).setTypeface(null, Typeface.BOLD);
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                }
        );

        //Configura algunos campos del formulario.
        fechaHechos.setInputType(InputType.TYPE_NULL);
        editTelefono.setInputType(InputType.TYPE_CLASS_PHONE);

        //Configura el calendario para la fecha de los hechos.
        configurarCalendario();
        fechaHechos.setOnTouchListener(
                new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // The input type set above keeps the keyboard from opening on this field,
                        // so the date can only come from the dialog.
                        datePickerDialog.show();
                        // Returning false lets the EditText handle the touch as well, so it still
                        // takes focus.
                        return false;
                    }
                }
        );
        context = getApplicationContext();
        btnAgregarDenunciantes = findViewById(R.id.btn_agregar_denunciantes);
        recyclerView = findViewById(R.id.recycler_view);
        layoutManager = new GridLayoutManager(context, 3);
        recyclerView.setLayoutManager(layoutManager);
        denunciantesAdapter = new DenunciantesAdapter(context, denunciantes);
        recyclerView.setAdapter(denunciantesAdapter);

        btnAgregarDenunciantes.setOnClickListener(
                new View.OnClickListener() {
                    // The name goes at index denunciantes.size(), the end of the list, and that
                    // same index is passed to the adapter and RecyclerView calls that follow. The
                    // adapter was built over this list object, so adding to it is what the adapter
                    // sees.
                    @Override
                    public void onClick(View v) {
                        //Validar nombre.
                        if (!anonimo && editNombre.getText().toString().trim().isEmpty()) {
                            labelNombre.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_invalido_red));
                        }
                        else{
                            labelNombre.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
                            // Obtiene la posición.
                            int index = denunciantes.size();
                            // Obtiene el nombre.
                            String nombre = editNombre.getText().toString();
                            // Agrega el nuevo nombre.
                            denunciantes.add(index, nombre);
                            // Notifica de dicho cambio.
                            denunciantesAdapter.notifyItemInserted(index);
                            // Se mueve al final de la lista.
                            recyclerView.scrollToPosition(index);
                            // Reestablece el nombre.
                            editNombre.setText(null);
                        }
                    }
                }
        );

        // Both branches reset the switch colour, so a red mark from validarFormulario goes away on
        // the next toggle. conDomicilio follows the checked state.
        switchDireccion.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    switchDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
                    findViewById(R.id.edit_text_domicilio_denunciante).setVisibility(View.VISIBLE);
                    conDomicilio = true;
                }
                else{
                    switchDireccion.setTextColor(getApplicationContext().getResources().getColor(R.color.text_color_default));
                    findViewById(R.id.edit_text_domicilio_denunciante).setVisibility(View.GONE);
                    conDomicilio = false;
                }
            }
        });
    }

    /*
     * función que se llama cuando se recibe una nueva ubicación.
     * Args:
     * location: ubicación detectada.
     * return.
     * */
    @Override
    public void onLocationChanged(Location location) {
        // One fix is enough: the updates stop here, so later fixes start no GeocodificarTask and
        // do not overwrite the address field.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        new GeocodificarTask().execute(location);
    }

    @Override
    protected void onDestroy() {
        // Las actualizaciones pedidas sin ubicación conocida se cancelan si no llegó ninguna.
        ((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
        super.onDestroy();
    }

    /*
     * función que se llama cuando el estado del proveedor del GPS cambia.
     * Args:
     * provider: información del proveedor.
     * status: estado del proveedor.
     * extras: atributos extras sobre el proveedor.
     * return.
     * */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /*
     * función que se llama cuando el proveedor del GPS está habilitado.
     * Args:
     * provider: información del proveedor.
     * return.
     * */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /*
     * función que se llama cuando el proveedor del GPS está deshabilitado.
     * Args:
     * provider: información del proveedor.
     * return.
     * */
    @Override
    public void onProviderDisabled(String provider) {

    }

    /*
     * función que se llama cuando se presiona un item del menu.
     * Args:
     * item: el item presionado.
     * return: true si se atendió el evento.
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch(item.getItemId()) {
            case android.R.id.home:
                // The up arrow closes the activity without asking, and unsent data is lost.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /*
     * Esta función gestiona el evento cuando un usuario interactúa con un botón de opción (radio button).
     * Args:
     * view: un objeto View que representa el botón de opción que se interactuó con él.
     * return.
     * */
    public void onRadioButtonClicked(View view) {
        // Guarda un valor booleano que indica si el botón de opción ahora está seleccionado (true) o no (false).
        boolean checked = ((RadioButton) view).isChecked();

        // Verifica que botón fue el que se interactuó con él
        switch(view.getId()) {
            // En caso de que sea el radioAnonimoSi
            case R.id.radio_anonimo_si:
                // Si el usuario selecciona dicho botón...
                if (checked){
                    // Se marca el valor lógico anonimo como true.
                    anonimo = true;
                    // Se marca el valor lógico conDomicilio como false.
                    conDomicilio = false;
                    // Se oculta el layout donde se pide el nombre del usuario.
                    findViewById(R.id.LinLayNombre).setVisibility(View.GONE);
                    // Se oculta el layout donde se pide el email del usuario.
                    findViewById(R.id.LinLayEmail).setVisibility(View.GONE);
                    // Se oculta el layout donde se pide el telefono del usuario.
                    findViewById(R.id.LinLayTelefono).setVisibility(View.GONE);
                    // Se oculta el layout donde se pide el domicilio del denunciante.
                    findViewById(R.id.linlay_domicilio_denunciante).setVisibility(View.GONE);
                }
                break;
            // En caso de que sea el radioAnonimoNo
            case R.id.radio_anonimo_no:
                // Si el usuario selecciona dicho botón...
                if (checked) {
                    // Se marca el valor lógico anonimo como false.
                    anonimo = false;
                    // conDomicilio vuelve a seguir al switch de domicilio, que sigue como estaba.
                    conDomicilio = switchDireccion.isChecked();
                    // Se muestra el layout donde se pide el nombre del usuario.
                    findViewById(R.id.LinLayNombre).setVisibility(View.VISIBLE);
                    // Se muestra el layout donde se pide el email del usuario.
                    findViewById(R.id.LinLayEmail).setVisibility(View.VISIBLE);
                    // Se muestra el layout donde se pide el telefono del usuario.
                    findViewById(R.id.LinLayTelefono).setVisibility(View.VISIBLE);
                    // Se muestra el layout donde se pide el domicilio del denunciante.
                    findViewById(R.id.linlay_domicilio_denunciante).setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults
    ) {
        // Every request in this class asks for a single permission, so permissions[0] is the one
        // that matters. The grant is checked again with checkSelfPermission rather than read from
        // grantResults. An interrupted request comes back with empty arrays and does nothing.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Un permiso.
        if (permissions.length > 0 && ContextCompat.checkSelfPermission(
                this,
                permissions[0]
        ) == PackageManager.PERMISSION_GRANTED) {
            //Según el código de la petición.
            switch(requestCode){
                // Codes 1, 2 and 3 must match solicitarPermisoLectura, solicitarPermisoCamara and
                // solicitarPermisoUbicacion. After a grant, the action the user first tried goes
                // on without a second tap.
                case 1:
                    //Abre el selector de archivos interno del dispositivo.
                    abrirSelectorArchivo();
                    break;
                case 2:
                    //Solicita el uso de la cámara para tomar la foto de evidencia.
                    tomarFoto();
                    break;
                case 3:
                    //Solicita el uso de la ubicación.
                    obtenerUbicacion();
                    break;
            }
        }
    }

    /*
     * Clase que codifica el archivo de evidencia de la denuncia y lo convierte en Base64.
     * */
    private class CodificarArchivoTask extends AsyncTask{

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Deshabilita los botones y muestra el ProgressBar.
            botonArchivo.setEnabled(false);
            // The send button stays disabled until encoding ends. Until then archivoBase64 still
            // holds the previous file's encoding, or the empty string, and a submission could pair
            // it with the new file name.
            botonEnviar.setAlpha(0.5f);
            botonEnviar.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Object doInBackground(Object[] objects) {
            //Convierte el archivo de evidencia a Base 64.
            if (archivo != null) {
                try {
                    // NO_WRAP yields a single line with no newlines. The text is about 4/3 of the
                    // file size: a 5,242,880-byte file becomes 6,990,508 characters, all sent
                    // inside the SOAP request.
                    archivoBase64 = Base64.encodeToString(
                            Utilidades.leerBytes(archivo),
                            Base64.NO_WRAP
                    );
                } catch (IOException e) {
                    // null is the failure marker. onPostExecute checks for it to drop the
                    // attachment and show the error dialog, and EnviarDenunciaTask skips the file
                    // while it is null.
                    archivoBase64 = null;
                } catch (Throwable e) {
                    // On any other error the field would otherwise keep the previous file's
                    // encoding, since the assignment above never completed. Clearing it first
                    // means no stale content is left before the exception propagates.
                    archivoBase64 = "";
                    throw e;
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);

            //Habilita los botones y oculta el ProgressBar.
            botonArchivo.setEnabled(true);
            botonEnviar.setAlpha(1.0f);
            botonEnviar.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            //Si hubo un error al convertir el archivo de evidencia de la denuncia.
            if (archivoBase64 == null){
                // On failure the attachment is dropped entirely: name, label and file are cleared.
                // archivoBase64 stays null until a new file is encoded or limpiarFormulario runs.
                archivoNombre = "";
                labelArchivo.setText(R.string.form_archivo);
                archivo = null;
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DenunciaActivity.this,
                        R.style.AlertDialogCustom
                );
                //Configura el dialog con la información del error.
                alertDialogBuilder
                        .setTitle(R.string.archivo_no_adjuntado)
                        .setPositiveButton(
                                getResources().getString(R.string.alert_dialog_accept),
                                null
                        )
                        .create();
                //Muestra el dialog.
                alertDialogBuilder
                        .show();
            }
        }
    }

    /*
     * Clase que convierte una ubicación en una dirección en texto.
     * */
    private class GeocodificarTask extends AsyncTask<Location, Void, Address> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            //Deshabilita los botones y muestra el ProgressBar.
            botonArchivo.setEnabled(false);
            botonEnviar.setAlpha(0.5f);
            botonEnviar.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);
            // The location row stays disabled during the lookup, so another tap cannot start a
            // second task.
            layoutUbicacion.setEnabled(false);
            layoutUbicacion.setAlpha(0.5f);
        }

        @Override
        protected Address doInBackground(Location... locations) {
            Address direccion = null;
            Location ubicacion = locations[0];
            try {
                //Utiliza el objeto Geocoder para decodificar la ubicación en una dirección.
                Geocoder geocoder = new Geocoder(getApplicationContext());
                // At most one result is requested, and only its first address line is used.
                List<Address> direcciones = geocoder.getFromLocation(
                        ubicacion.getLatitude(),
                        ubicacion.getLongitude(), 1
                );
                //Si se obtuvo al menos una dirección.
                if (!direcciones.isEmpty()) {
                    //Obtiene la dirección obtenida por el Geocoder.
                    direccion = direcciones.get(0);
                }
            } catch (Exception e) {
                // Any failure, such as an IOException from the lookup, leaves the result null,
                // which onPostExecute reports with a toast.
                e.printStackTrace();
            }

            return direccion;
        }

        @Override
        protected void onPostExecute(Address address) {
            // A null address and one without a first line both count as no result, and the address
            // field keeps whatever it held.
            super.onPostExecute(address);
            //Si se obtuvo una dirección.
            if (
                    (address != null) &&
                    (address.getAddressLine(0) != null)
            ) {
                //Muestra la dirección obtenida en el campo correspondiente.
                editDireccion.setText(address.getAddressLine(0));
            }
            else{
                //Muestra un Toast con un mensaje.
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(R.string.no_localizacion),
                        Toast.LENGTH_SHORT
                ).show();
            }

            //Habilita los botones y oculta el ProgressBar.
            botonArchivo.setEnabled(true);
            // Controls are re-enabled on both outcomes.
            botonEnviar.setAlpha(1.0f);
            botonEnviar.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            layoutUbicacion.setEnabled(true);
            layoutUbicacion.setAlpha(1.0f);
        }
    }

    /*
     * Clase que carga los entes públicos desde el servicio Web.
     * */
    private class CargarEntesTask extends AsyncTask<String, Void, List<EntePublico>> {

        private ServicioWeb servicio = new ServicioWeb();

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
        }

        /*
         * función para conectarse con el servicio Web y cargar los entes.
         * Args:
         * token: token obtenido desde el servicio Web para realizar la conexión y la petición.
         * return: la lista de entes o null si ocurrió un error.
         * */
        private List<EntePublico> cargarEntes(String token) {
            // Objeto que representa la conexión al servicio Web.
            HttpTransportSE httpTransport = new HttpTransportSE(this.servicio.obtenerUrl());
            // Activa el modo de depuración del transporte.
            httpTransport.debug = true;

            try {
                // Se crea un objeto con el namespace del Web service y el nombre del método para cargar los entes.
                SoapObject peticionWS = new SoapObject(this.servicio.obtenerNamespace(), this.servicio.obtenerMetodoEntes());

                //Se crea el objeto que representa la denuncia y se manda como argumento al servicio.
                SoapObject denunciaSoap = new SoapObject(this.servicio.obtenerNamespace(), "denuncia");
                denunciaSoap.addProperty("token_dinamico", token);
                peticionWS.addProperty("denuncia", denunciaSoap);

                // Crea el envelope, responsable de construir la solicitud SOAP y gestionar su respuesta.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Activa los tipos implicitos.
                envelope.implicitTypes = true;

                envelope.setAddAdornments(false);
                envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
                envelope.setOutputSoapObject(peticionWS);

                // Se invoca el Web service con la acción SOAP para cargar los entes.
                httpTransport.call(this.servicio.obtenerAccionEntes(), envelope);

                // Obtiene el resultado como un objeto SOAP.
                SoapObject resultado = (SoapObject) envelope.getResponse();

                // Almacena los entes en un vector de objetos SOAP.
                Vector<SoapObject> entes = (Vector<SoapObject>) resultado.getProperty("catalogo_entes_publicos");

                // Obtiene la información de cada uno de los entes y se almacena en una lista.
                int size = entes.size();
                // Position 0 is always a placeholder with id "0". setSelection(0) shows it, and
                // enteId reads 0 until the user picks a public body.
                List<EntePublico> entesPublicosList = new ArrayList<EntePublico>();
                //Se agrega la primera opción vacía al spinner.
                entesPublicosList.add(new EntePublico("0","Seleccionar ente p\u00fablico"));
                for(int index = 0 ; index < size ; index++) {
                    //Obtiene el ente actual y su información.
                    SoapObject enteActualSoap = entes.get(index);

                    // Every entry needs both properties. If one is missing, the call throws, the
                    // catch below returns null, and the spinner gets an empty list.
                    String
                            entePublicoId = enteActualSoap.getProperty("id_ente_publico").toString(),
                            entePublicoNombre = enteActualSoap.getProperty("nombre_ente_publico").toString();

                    // Corrige las vocales acentuadas mal codificadas.
                    entePublicoNombre = entePublicoNombre.replace("\u00c3\u00a1", "\u00e1").replace("\u00c3\u00a9", "\u00e9").replace("\u00c3\u00ad", "\u00ed").replace("\u00c3\u00b3", "\u00f3").replace("\u00c3\u00ba", "\u00fa");

                    //Se agrega el ente a la lista.
                    entesPublicosList.add(new EntePublico(entePublicoId, entePublicoNombre));
                }

                return entesPublicosList;
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return null;
        }

        /**
         * This sends the same request as obtenerToken in EnviarDenunciaTask, with a new token
         * fetched each time the catalog loads.
         */
        private String obtenerToken() {
            // Objeto que representa la conexión al servicio Web.
            HttpTransportSE httpTransport = new HttpTransportSE(this.servicio.obtenerUrl());

            try {
                // Se crea un objeto con el namespace del Web service y el nombre del método para obtener el token.
                SoapObject peticionWS = new SoapObject(this.servicio.obtenerNamespace(), this.servicio.obtenerMetodoToken());

                //Se crea el objeto que representa la clave y se manda como argumento al servicio.
                SoapObject claveSoap = new SoapObject(this.servicio.obtenerNamespace(), "clave");
                claveSoap.addProperty("clave", this.servicio.obtenerClave());
                peticionWS.addProperty("clave", claveSoap);

                // Crea el envelope, responsable de construir la solicitud SOAP y gestionar su respuesta.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Activa los tipos implicitos.
                envelope.implicitTypes = true;

                envelope.setAddAdornments(false);
                envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
                envelope.setOutputSoapObject(peticionWS);

                // Se invoca el Web service con la acción SOAP para obtener el token.
                httpTransport.debug = true;
                httpTransport.call(this.servicio.obtenerAccionToken(), envelope);

                //Obtiene el resultado como un objeto SOAP.
                SoapObject resultado = (SoapObject) envelope.getResponse();

                //Obtiene el token.
                return resultado.getPropertyAsString("token_dinamico");
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected List<EntePublico> doInBackground(String... strings) {
            // Obtiene primero el token.
            String token_dinamico = obtenerToken();

            // Without a token the catalog is not requested. The spinner then gets an empty list
            // with no placeholder entry, and enteId stays 0.
            if (token_dinamico != null) {
                return cargarEntes(token_dinamico);
            } else {
                return new ArrayList<EntePublico>();
            }
        }

        @Override
        protected void onPostExecute(List<EntePublico> entesPublicosList) {
            super.onPostExecute(entesPublicosList);
            // Si ocurrió un error al cargar los entes, se usa una lista vacía.
            if (entesPublicosList == null) {
                // A failed catalog call returns null. It becomes an empty list so the adapter is
                // still set and the spinner still has an adapter.
                entesPublicosList = new ArrayList<EntePublico>();
            }
            //Coloca la información de los entes en el Spinner.
            ArrayAdapter<EntePublico> adapterEntes =
                    new ArrayAdapter<EntePublico>(
                            getApplicationContext(),
                            R.layout.support_simple_spinner_dropdown_item,
                            entesPublicosList);
            // The first onItemSelected call after the adapter is set is the one primeraSeleccion
            // skips, so the placeholder keeps the default text style.
            spinnerEntes.setAdapter(adapterEntes);
            //Selecciona por defecto la primera opción del spinner.
            spinnerEntes.setSelection(0);
        }
    }

    /*
     * Clase que envía una denuncia al servicio Web.
     * */
    private class EnviarDenunciaTask extends AsyncTask<String, Void, String>{

        private ServicioWeb servicio = new ServicioWeb();

        //Variables de la denuncia.
        private String[] denunciantes;
        /**
         * These fields share names with activity fields such as denunciantes, archivo, fechaHechos
         * and nombreDenunciado. Inside the task a plain name means the task's own copy. The
         * activity's value must be reached through DenunciaActivity.this, as onPreExecute does.
         */
        private String
                email = "",
                descripcion = "",
                direccion = "",
                nombreArchivo = "",
                archivo = "",
                telefono = "",
                fechaHechos = "",
                domicilio = "",
                nombreDenunciado = "",
                apellidoPaterno = "",
                apellidoMaterno = "";
        private Integer enteId = 0;
        private String areaAdscripcion = "";
        private int tipoDenuncia;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            //Deshabilita los botones y muestra el ProgressBar.
            botonArchivo.setEnabled(false);
            botonEnviar.setAlpha(0.5f);
            botonEnviar.setEnabled(false);
            progressBar.setVisibility(View.VISIBLE);

            // Every form value is copied here, on the UI thread, into the task's fields, so
            // doInBackground never reads a view. Later edits to the form do not change a
            // submission already in progress.
            tipoDenuncia = DenunciaActivity.this.tipoDenuncia;

            //Si la denuncia no es anónima.
            if (!anonimo){
                // Recibe la lista con los denunciantes.
                denunciantes = DenunciaActivity.this.denunciantes.toArray(new String [DenunciaActivity.this.denunciantes.size()]);
                // Recibe el email.
                email = editEmail.getText().toString();
                // Recibe el teléfono.
                telefono = editTelefono.getText().toString();
                if (conDomicilio){
                    // Recibe el domicilio.
                    domicilio = DenunciaActivity.this.domicilioDenunciante.getText().toString();
                }
                else{ // Sino, se asigna una cadena vacía.
                    domicilio = "";
                }
            }
            else{
                //Se coloca en el nombre del denunciante el valor de anónimo.
                if (tipoDenuncia == 20){
                    // tipoDenuncia is only ever set to 17 or 20 in this class, so exactly one of
                    // these two branches fills denunciantes. With any other value it would stay
                    // null, the loop in enviarDenuncia would throw, and the catch there would turn
                    // that into a failed submission.
                    denunciantes = new String [] {getResources().getString(R.string.denuncia_ciudadana_anonima)};
                }
                if (tipoDenuncia == 17){
                    denunciantes = new String [] {getResources().getString(R.string.denuncia_obra_anonima)};
                }
            }
            fechaHechos = DenunciaActivity.this.fechaHechos.getText().toString();
            descripcion = editDescripcion.getText().toString();
            direccion = editDireccion.getText().toString();

            //Si hay un archivo de evidencia de la denuncia.
            if (
                    archivoBase64 != null &&
                    DenunciaActivity.this.archivo != null
            ) {
                // Both conditions are needed. archivo is null when nothing is attached or after a
                // failed read, and archivoBase64 is null after a read error. Otherwise
                // nombre_archivo and archivo go out as empty strings. The name sent is the one of
                // the encoded file: after a cancelled photo, archivo points at the empty new file.
                nombreArchivo = archivoNombre;
                archivo = archivoBase64;
            }

            // Only a citizen complaint (20) sends the accused person's data and the chosen public
            // body. For a works complaint (17) these stay as empty strings and 0, and that block
            // is hidden in the form anyway.
            if (tipoDenuncia == 20) {
                //Recibe los datos del denunciado.
                nombreDenunciado = DenunciaActivity.this.nombreDenunciado.getText().toString();
                apellidoPaterno = DenunciaActivity.this.apellidoPaterno.getText().toString();
                apellidoMaterno = DenunciaActivity.this.apellidoMaterno.getText().toString();
                // This is 0 when the placeholder is selected. No check requires a public body
                // before sending.
                enteId = DenunciaActivity.this.enteId;
                areaAdscripcion = DenunciaActivity.this.areaAdscripcion.getText().toString();
            }
        }

        /*
         * función para conectarse con el servicio Web y enviar la denuncia.
         * Args:
         * token: token obtenido desde el servicio Web para realizar la conexión y petición de la denuncia.
         * return: el folio de la denuncia si se envió correctamente y null si ocurrió un error.
         * */
        private String enviarDenuncia(String token){
            //Objeto que representa la conexión al servicio Web.
            HttpTransportSE httpTransport = new HttpTransportSE(this.servicio.obtenerUrl(), 300000);
            //Activa el modo de depuración del transporte.
            httpTransport.debug = true;
            // The transport above waits up to 300000 ms, five minutes, because this request
            // carries the whole Base64 attachment. The token requests use the library's default
            // timeout.
            String resultadoString = null;

            try{
                // Se crea un objeto con el namespace del Web service y el nombre del método para enviar la denuncia.
                SoapObject peticionServicio = new SoapObject(this.servicio.obtenerNamespace(), this.servicio.obtenerMetodoDenuncia());

                // Se prepara la información de los denunciantes.
                SoapObject denuncia = new SoapObject(this.servicio.obtenerNamespace(), "denuncia");
                // One nombre_denunciante element is added per name, in the order the names were
                // entered. An anonymous complaint sends exactly one, holding the placeholder name
                // chosen in onPreExecute.
                for (String denunciante : this.denunciantes) {
                    SoapObject nombreDenunciante = new SoapObject(this.servicio.obtenerNamespace(), "nombre_denunciante");
                    nombreDenunciante.addProperty("nombre", denunciante);
                    denuncia.addProperty("nombre_denunciante", nombreDenunciante);
                }
                // The token travels inside the denuncia object, next to the complaint data, as in
                // the catalog request.
                denuncia.addProperty("token_dinamico", token);
                denuncia.addProperty("id_tipo_denuncia", tipoDenuncia);
                denuncia.addProperty("email_denunciante", email);
                denuncia.addProperty("telefono_denunciante", telefono);
                denuncia.addProperty("domicilio_denunciante", domicilio);
                denuncia.addProperty("nombre_denunciado", nombreDenunciado);
                denuncia.addProperty("apepat_denunciado", apellidoPaterno);
                denuncia.addProperty("apemat_denunciado", apellidoMaterno);
                denuncia.addProperty("ente_publico_denunciado", enteId);
                denuncia.addProperty("area_adscripcion_denunciado", areaAdscripcion);
                denuncia.addProperty("fecha_hechos", fechaHechos);
                denuncia.addProperty("descripcion_hechos", descripcion);
                denuncia.addProperty("direccion_hechos", direccion);
                denuncia.addProperty("nombre_archivo", nombreArchivo);
                denuncia.addProperty("archivo", archivo);

                peticionServicio.addProperty("denuncia", denuncia);

                //Crea el envelope, responsable de construir la solicitud SOAP y gestionar su respuesta.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                //Activa los tipos implicitos.
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
                envelope.setOutputSoapObject(peticionServicio);
                //Se invoca el Web service con la acción SOAP para enviar la denuncia.
                httpTransport.call(this.servicio.obtenerAccionDenuncia(), envelope);
                //Obtiene la respuesta.
                SoapObject respuestaSoapObject = (SoapObject) envelope.getResponse();
                String respuesta = respuestaSoapObject.getPropertyAsString("response");

                // La respuesta es válida si contiene un folio "SIDEC".
                Boolean existe = false;
                // Any other reply, including an empty one, is treated the same as a network error.
                // The result stays null and the user sees the generic error dialog.
                if (!respuesta.isEmpty()){
                    if (respuesta.contains("SIDEC")){
                        existe=true;
                    }
                }
                if (existe){
                    resultadoString = respuesta;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            return resultadoString;
        }

        @Override
        protected String doInBackground(String... strings) {
            // A fresh token is requested for every submission. If that call fails, the complaint
            // is not sent at all, and the user gets the same error dialog as for a rejected
            // complaint.
            String token = obtenerToken();
            if (token != null) {
                return enviarDenuncia(token);
            }
            return null;
        }

        @Override
        protected void onPostExecute(String resultadoString) {
            super.onPostExecute(resultadoString);
            //Habilita los botones y oculta el ProgressBar.
            botonArchivo.setEnabled(true);
            botonEnviar.setAlpha(1.0f);
            botonEnviar.setEnabled(true);
            progressBar.setVisibility(View.GONE);

            if (resultadoString != null){
                // The folio is saved before the dialog is built, so it is kept even if the user
                // leaves without pressing accept.
                guardarFolio(resultadoString);
                //Muestra el mensaje de que la denuncia fue enviada.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DenunciaActivity.this,
                        R.style.AlertDialogCustom
                );
                //Configura el dialog.
                alertDialogBuilder
                        .setTitle(
                                getResources().getString(R.string.alert_dialog_titulo_alta_denuncia_movil)
                        )
                        .setPositiveButton(
                                getResources().getString(R.string.alert_dialog_accept),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        finish();
                                    }
                                }
                        );
                CharSequence resultHtml;
                // Verifica si la versión es inferior a Nougat.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                    resultHtml = Html.fromHtml(
                                    getResources().getString(R.string.alert_dialog_folio_alta_denuncia_movil) +
                                    "<br><br><b>" + resultadoString + "</b>"
                    );
                }
                else {
                    // Para Nougat y versiones superiores.
                    resultHtml = Html.fromHtml(
                            getResources().getString(R.string.alert_dialog_folio_alta_denuncia_movil) +
                                    "<br><br><b>" + resultadoString + "</b>",
                            Html.FROM_HTML_MODE_LEGACY
                    );
                }
                alertDialogBuilder
                        .setMessage(resultHtml);
                //Muestra el dialog.
                alertDialogBuilder
                        .show();
            }
            else{
                //Muestra que ocurrió un error en el servicio Web.
                //Crea un dialog.
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                        DenunciaActivity.this,
                        R.style.AlertDialogCustom
                );
                //Configura el dialog.
                alertDialogBuilder
                        .setTitle(
                                getResources().getString(R.string.alert_dialog_error_alta_denuncia_movil)
                        )
                        .setPositiveButton(
                                getResources().getString(R.string.alert_dialog_accept),
                                null
                        )
                        .setMessage(
                                getResources().getString(R.string.alert_dialog_mensaje_error_alta_denuncia_movil)
                        )
                        .create();
                //Muestra el dialog.
                alertDialogBuilder
                        .show();
            }
        }

        /*
         * función para conectarse con el servicio Web y obtener un token dinamico para enviar una solicitud de denuncia
         * Args:
         * return: el token dinamico si se obtuvo correctamente y null si ocurrió un error.
         * */
        private String obtenerToken() {
            //Objeto que representa la conexión al servicio Web.
            HttpTransportSE httpTransport = new HttpTransportSE(this.servicio.obtenerUrl());

            try {
                // Se crea un objeto con el namespace del Web service y el nombre del método para obtener el token.
                SoapObject peticionWS = new SoapObject(this.servicio.obtenerNamespace(), this.servicio.obtenerMetodoToken());

                //Se crea el objeto que representa la clave y se manda como argumento al servicio.
                SoapObject claveSoap = new SoapObject(this.servicio.obtenerNamespace(), "clave");
                claveSoap.addProperty("clave", this.servicio.obtenerClave());
                peticionWS.addProperty("clave", claveSoap);

                // Crea el envelope, responsable de construir la solicitud SOAP y gestionar su respuesta.
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);

                // Activa los tipos implicitos.
                envelope.implicitTypes = true;

                envelope.setAddAdornments(false);
                envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
                envelope.setOutputSoapObject(peticionWS);

                // Se invoca el Web service con la acción SOAP para obtener el token.
                httpTransport.debug = true;
                httpTransport.call(this.servicio.obtenerAccionToken(), envelope);

                //Obtiene el resultado como un objeto SOAP.
                SoapObject resultado = (SoapObject) envelope.getResponse();

                //Obtiene el token.
                return resultado.getPropertyAsString("token_dinamico");
            }
            catch (Exception e) {
                e.printStackTrace();
            }

            //Ocurrió un error al obtener el token.
            return null;
        }

        /*
         * Guarda el folio de una denuncia enviada de forma exitosa en el dispositivo.
         * Args:
         * folio: de la denuncia enviada.
         * return.
         * */
        private void guardarFolio(String folio){
            // Obtiene la referencia SharedPreferences.
            // Any code that lists saved folios must use this file name and the folios_size and
            // folio_N keys.
            SharedPreferences preferences =
                    getSharedPreferences(
                            "PreferenciasDenunciaCiudadana",
                            MODE_PRIVATE
                    );
            // Asigna el folio en SP.
            SharedPreferences.Editor editor = preferences.edit();
            String clave;
            // Comprueba si ya hay algún folio almacenado en SP
            if (preferences.contains("folios_size")) {
                // Keys run folio_0, folio_1 and so on, and folios_size is one past the last index.
                // With folios_size 2, the new folio goes to folio_2 and the count becomes 3.
                int contador = preferences.getInt(
                        "folios_size",
                        0
                );
                // Actualiza la cantidad de folios en SP.
                editor.putInt(
                        "folios_size",
                        contador + 1
                );
                // Crea la clave para el nuevo folio.
                clave = "folio_" + contador;
            }
            else {
                // First folio: the count starts at 1 and the key at folio_0, which matches the
                // rule in the other branch.
                editor.putInt("folios_size", 1);

                // Crea la primera clave para los folios.
                clave = "folio_0";
            }
            // Asigna el folio.
            editor.putString(clave, folio);
            // Aplica los cambios.
            editor.apply();
        }
    }
}
