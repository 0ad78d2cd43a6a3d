package com.meltatec;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

/**
 * Home screen with two entries, one for filing a complaint and one for consulting folios. The
 * options menu opens the privacy notice and the licenses.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    LinearLayout denunciaButton;
    LinearLayout consultaButton;
    ProgressBar progressBar;

    /**
     * Shows a bundled HTML page in a dialog. The dialog_licenses layout root must be a WebView,
     * otherwise the cast throws.
     */
    private void showPrivacyNotice() {
        // Crea una vista de alerta y cambia los valores guiado a nuestro contenido
        @SuppressLint("InflateParams") WebView aviso = (WebView) LayoutInflater.from(this).inflate(R.layout.dialog_licenses, null);
        // Carga el archivo dentro de esta App y lo muestra en la vista
        aviso.loadUrl("file:///android_asset/aviso_de_privacidad.html");
        //Build the dialog
        AlertDialog.Builder privacyNoticeDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        privacyNoticeDialog.setTitle(R.string.dialog_alert_aviso_privacidad)
                // Decide mostrar el archivo cargado en el cuerpo del cuadro de diálogo.
                .setView(aviso)
                // Configura el boton
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * Same as showPrivacyNotice, but loads the licenses page. Both dialogs share the
     * dialog_licenses layout.
     */
    private void showLicenses(){
        // Crea una vista de alerta y cambia los valores guiado a nuestro contenido
        @SuppressLint("InflateParams") WebView licencias = (WebView) LayoutInflater.from(this).inflate(R.layout.dialog_licenses, null);
        // Carga el archivo dentro de esta App y lo muestra en la vista
        licencias.loadUrl("file:///android_asset/licencias_codigo_abierto.html");
        //Build the dialog
        AlertDialog.Builder licensesDialog = new AlertDialog.Builder(this, R.style.AlertDialogCustom);
        licensesDialog.setTitle(R.string.dialog_alert_licencias_open_source)
                // Decide mostrar el archivo cargado en el cuerpo del cuadro de diálogo.
                .setView(licencias)
                // Configura el boton
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Componentes del layout
        progressBar = findViewById(R.id.progressBar);
        denunciaButton = findViewById(R.id.linear_layout_denuncia);
        denunciaButton.setOnClickListener(this);
        consultaButton = findViewById(R.id.linear_layout_consulta);
        consultaButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v){
        // The default case returns early, so intent is never null by the time startActivity runs.
        Intent intent = null;
        switch(v.getId()){
            case R.id.linear_layout_denuncia:
                progressBar.setVisibility(View.VISIBLE);
                intent = new Intent(getApplicationContext(), DenunciaActivity.class);
                // The extra is stored as an int, so it has to be read back as an int under this
                // same key.
                intent.putExtra("tipoDenuncia", 20);
                break;
            case R.id.linear_layout_consulta:
                progressBar.setVisibility(View.VISIBLE);
                intent = new Intent(getApplicationContext(), ConsultaActivity.class);
                break;
            default:
                return;
        }
        startActivity(intent);
        // startActivity does not wait for the new screen to appear. The bar is hidden again before
        // this method returns.
        progressBar.setVisibility(View.GONE);
    }

    //Barra de menu de opciones
    //Inicia el método que inicializa el menu de ajustes
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //En el método inicializamos el menu que definimos en la carpeta menu con el nombre option_menu.xml
        getMenuInflater().inflate(R.menu.option_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    //El siguiente método verifica si se seleccionó un elemento del menu de opciones.
    //Si se selecciona alguno de los elementos del menu, el switch verifica cual elemento fue para asignar la acción correspondiente.
    //Si no se seleccionó alguno de los elementos, simplemente se responde de la manera estándar.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.ayuda:
                showPrivacyNotice();
                return true;
            case R.id.licencias:
                showLicenses();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
