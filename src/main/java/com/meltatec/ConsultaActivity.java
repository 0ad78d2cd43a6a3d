package com.meltatec;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

import consulta.FolioItem;
import consulta.FolioResultsAdapter;
import consulta.SoapServiceConfig;

/**
 * Screen that looks up complaint folios through a SOAP service. The folio comes from the text
 * field or from the spinner of folios stored on the device.
 */
public class ConsultaActivity extends AppCompatActivity implements View.OnClickListener{
    EditText folioEditText;
    Button consultButton;
    Spinner folioSpinner;
    /**
     * Spinner index. Position 0 is always the placeholder or the "no folios" entry, so a search
     * needs either text or a position above 0.
     */
    int selectedPosition = 0;
    ProgressBar progressBar;
    RecyclerView resultsRecycler;
    FolioResultsAdapter resultsAdapter;

    /**
     * Returns true only when an active network reports connected. Otherwise it shows an alert and
     * returns false, and no request is started.
     */
    private boolean checkConnection(){
        ConnectivityManager connectivityManager = (ConnectivityManager) getApplicationContext().getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        if(networkInfo != null && networkInfo.isConnected()){
            return true;
        }
        // Si no hay conexion a internet, avisa al usuario
        else{
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
            alertDialogBuilder.setTitle(getResources().getString(R.string.sin_internet))
                    .setPositiveButton(getResources().getString(R.string.alert_dialog_accept), null)
                    .create();
            alertDialogBuilder.show();
            return false;
        }
    }

    @Override
    public void onClick(View v){
        switch(v.getId()){
            case R.id.button_consultar:
                if(checkConnection()){
                    searchFolio();
                }

        }
    }

    /**
     * If both inputs hold a value, the typed folio wins and the spinner is reset to the
     * placeholder. The keyboard is hidden in every branch, including the empty-input toast.
     */
    private void searchFolio(){
        // Checa cual parametro fue mandado
        if(folioEditText.getText().toString().trim().isEmpty() && selectedPosition == 0){
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_selecciona_opcion), Toast.LENGTH_LONG).show();
        }
        else if(!folioEditText.getText().toString().trim().isEmpty()){
            // En caso de que se mande un folio en el campo de texto, obten el valor y cambia la seleccion del spinner a la primera opcion
            folioSpinner.setSelection(0);
            FolioSearchTask searchTask = new FolioSearchTask();
            searchTask.execute(folioEditText.getText().toString().trim());
        }
        else if(selectedPosition != 0){
            // En caso de que se escoja un folio desde el spinner, obten el valor del spinner y vacia el campo de texto para no provocar problemas al momento de enviar la consulta
            FolioSearchTask searchTask = new FolioSearchTask();
            searchTask.execute(folioSpinner.getItemAtPosition(selectedPosition).toString());
            folioEditText.setText("");
        }
        // Esconde el teclado al hacer click en el boton
        View view = this.getCurrentFocus();
        if(view != null){
            InputMethodManager imm = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Runs one SOAP lookup off the main thread. results is filled in doInBackground and read only
     * in onPostExecute, after the background work has finished.
     */
    private class FolioSearchTask extends AsyncTask<String, Void, Boolean>{
        private SoapServiceConfig soapConfig = new SoapServiceConfig();
        List<FolioItem> results;

        @Override
        protected Boolean doInBackground(String... strings) {
            boolean hasData = false;
            // Only the first argument is used. searchFolio always passes exactly one trimmed folio
            // string.
            String searchParam = strings[0];
            HttpTransportSE androidHttpTransport = new HttpTransportSE(soapConfig.getUrl());
            androidHttpTransport.debug = true;
            // Prepara y envia la solicitud sobre el metodo enviado
            try {
                SoapObject request = new SoapObject(soapConfig.getNamespace(), soapConfig.getMethodName());
                // Crea el objeto denuncia que se envia en la solicitud
                SoapObject denunciaObject = new SoapObject(soapConfig.getNamespace(), "denuncia");
                // Propiedades necesarias para solicitar servicio web
                denunciaObject.addProperty("folio", searchParam);
                // Request shape: method element, then "denuncia", then "folio". The property names
                // have to match what the service expects.
                request.addProperty("denuncia", denunciaObject);
                SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
                envelope.implicitTypes = true;
                envelope.setAddAdornments(false);
                envelope.env = "http://schemas.xmlsoap.org/soap/envelope/";
                envelope.setOutputSoapObject(request);
                androidHttpTransport.call(soapConfig.getSoapAction(), envelope);
                Object response = envelope.getResponse();
                // Vector regresado es casteado a SoapObject y despues se obtiene el valor necesario desde SoapObject
                Vector<?> records = response instanceof Vector ? (Vector<?>) response : new Vector<>(Collections.singletonList(response));
                // Several records come as a Vector of SoapObject, a single record as the SoapObject
                // itself. Any other shape throws, and the search ends as "no results".
                int size = records.size();
                SoapObject folioResult;
                results = new ArrayList<>();
                // Separa el vector de varios SoapObject para encontrar las propiedades necesarias
                for(int i = 0; i < size; i++){
                    folioResult = (SoapObject) records.get(i);
                    // Obtiene folio de denuncia
                    String folio = folioResult.getProperty("folio").toString();
                    // Checa las propiedades para evitar datos vacios
                    String comentarios;
                    String nombreContraloria;
                    // Double quotes are stripped before the empty check, so a value made only of
                    // quotes counts as empty. comentarios falls back to "", and nombreContraloria
                    // falls back to a placeholder string.
                    if(!folioResult.getProperty("comentarios").toString().replace("\"", "").isEmpty())
                        comentarios = folioResult.getProperty("comentarios").toString().replace("\"", "");
                    else
                        comentarios = "";
                    if(!folioResult.getProperty("nombre_contraloria_int").toString().replace("\"", "").isEmpty())
                        nombreContraloria = folioResult.getProperty("nombre_contraloria_int").toString().replace("\"", "");
                    else
                        nombreContraloria = getResources().getString(R.string.card_no_contraloria_interna);
                    // Comprueba estado del estatus de las denuncias
                    String estatus;
                    // Status is checked and used without stripping quotes, unlike the two fields
                    // above.
                    if(!folioResult.getProperty("status_proceso").toString().isEmpty())
                        estatus = folioResult.getProperty("status_proceso").toString();
                    else
                        estatus = getResources().getString(R.string.card_no_estatus);
                    // The prefix is added before the replacements, so they run over the whole
                    // label.
                    estatus = "Estado: " + estatus;
                    // Corrige texto de salida de SOAP a lo necesitado usando caracteres Unicode
                    estatus = estatus.replace("\u00c3\u00a1", "\u00e1");
                    estatus = estatus.replace("\u00c3\u00a9", "\u00e9");
                    estatus = estatus.replace("\u00c3\u00ad", "\u00ed");
                    estatus = estatus.replace("\u00c3\u00b3", "\u00f3");
                    estatus = estatus.replace("\u00c3\u00ba", "\u00fa");
                    FolioItem folioItem = new FolioItem(folio, comentarios, nombreContraloria, estatus);
                    // Elementos al TextView de la CardView de resultados
                    results.add(folioItem);
                }
                // This is reached only after every element has parsed. Any exception in the loop
                // leaves hasData false, and partial results are not shown.
                hasData = true;
            } catch (Exception e) {
                // Network errors, SOAP faults, bad casts and property lookups all end here and are
                // reported to the user as "no results".
                e.printStackTrace();
            }
            return hasData;
        }

        @Override
        protected void onPostExecute(Boolean hasData) {
            super.onPostExecute(hasData);
            // Si el servicio web resultado tiene datos, prepara el recyclerView para mandar el array de datos
            // Si el servicio web no encontro el folio, avise al usuario
            if(hasData){
                // Each search builds a new adapter, replacing earlier results.
                resultsAdapter = new FolioResultsAdapter(getApplication(), results);
                resultsRecycler.setAdapter(resultsAdapter);
                resultsAdapter.notifyDataSetChanged();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_sin_resultados), Toast.LENGTH_LONG).show();
            }
            // Both branches restore the bar and the button, undoing onPreExecute.
            progressBar.setVisibility(View.GONE);
            consultButton.setEnabled(true);
            consultButton.setAlpha(1f);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The button stays disabled while a request is running, so this screen starts one
            // search at a time.
            progressBar.setVisibility(View.VISIBLE);
            consultButton.setEnabled(false);
            consultButton.setAlpha(.5f);
        }
    }

    /**
     * Builds the spinner entries. Index 0 is the placeholder, followed by folio_0 to folio_{n-1}.
     * With folios_size = 3 the array has 4 entries. Without the key, the only entry is "empty", so
     * no search can come from the spinner. A missing folio_i key leaves a null entry.
     */
    private String [] loadFolioOptions(){
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("PreferenciasDenunciaCiudadana", MODE_PRIVATE);
        String [] folioOptions;
        // Si existe preferencia 'folios_size' entonces obtiene todos los folios guardados en SharedPreferences en el dispositivo
        if(sharedPreferences.contains("folios_size")){
            int size = sharedPreferences.getInt("folios_size", 0);
            folioOptions = new String[size + 1];
            folioOptions[0] = getResources().getString(R.string.spinner_primera_opcion);
            for(int i = 0; i < size; i++){
                folioOptions[i + 1] = sharedPreferences.getString("folio_" + i, null);
            }
        } else {
            // En caso de no existir, indica que no hay folios
            folioOptions = new String[] {getResources().getString(R.string.spinner_vacio)};
        }
        return folioOptions;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_consulta);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(getResources().getString(R.string.activity_name_consulta));
        // Identifica variables del layout
        progressBar = findViewById(R.id.progressBar);
        consultButton = findViewById(R.id.button_consultar);
        consultButton.setOnClickListener(this);
        folioEditText = findViewById(R.id.edit_text_folio_SIDEC);
        // RecyclerView
        resultsRecycler = findViewById(R.id.recycler_view_folios_detalle);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        llm.setOrientation(RecyclerView.VERTICAL);
        resultsRecycler.setLayoutManager(llm);
        // Cargar spinner con datos
        String [] folioOptions = loadFolioOptions();
        folioSpinner = findViewById(R.id.spinner_folios);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.support_simple_spinner_dropdown_item, folioOptions);
        folioSpinner.setAdapter(adapter);
        // Listener para el spinner que indica el folio seleccionado
        folioSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Picking a stored folio clears the text field, because searchFolio would
                // otherwise prefer the typed folio.
                selectedPosition = position;
                // Si el spinner es seleccionado y es una segunda opción o mayor, borra el valor del EditText
                if(position != 0)
                    folioEditText.setText("");
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        // The action bar home button closes this screen. Other items go to the default handling.
        switch(item.getItemId()){
            default:
                return super.onOptionsItemSelected(item);
            case android.R.id.home:
                finish();
        }
        return true;
    }
}
