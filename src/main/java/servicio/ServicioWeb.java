/*
 * Holds the service's connection constants and derives each SOAP action as namespace plus '#' plus
 * method name, for the token, catalogue and complaint calls. Only the URL can change at run time:
 * obtenerUrl reads the system property on every call and falls back to the default when it is
 * unset.
 */
package servicio;

/**
 * Datos de conexión al servicio Web de denuncias: URL, namespace, métodos, acciones SOAP y clave.
 * La URL se toma de la propiedad del sistema PROPIEDAD_URL; sin ella apunta a esta máquina.
 */
public class ServicioWeb {
    /** Propiedad del sistema que cambia la URL del servicio sin editar el código. */
    public static final String PROPIEDAD_URL = "meltatec.servicio.url";
    private static final String URL_PREDETERMINADA = "http://localhost:8080/denuncias";
    private static final String NAMESPACE = "urn:denuncias";
    private static final String CLAVE = "meltatec-local";

    public String obtenerUrl() {
        // Read on each call rather than cached, so tests can set or clear the property between
        // runs.
        return System.getProperty(PROPIEDAD_URL, URL_PREDETERMINADA);
    }

    public String obtenerNamespace() {
        return NAMESPACE;
    }

    public String obtenerClave() {
        return CLAVE;
    }

    public String obtenerMetodoToken() {
        return "ObtenerToken";
    }

    public String obtenerAccionToken() {
        return NAMESPACE + "#" + obtenerMetodoToken();
    }

    public String obtenerMetodoEntes() {
        return "CatalogoEntesPublicos";
    }

    public String obtenerAccionEntes() {
        return NAMESPACE + "#" + obtenerMetodoEntes();
    }

    public String obtenerMetodoDenuncia() {
        return "AltaDenunciaMovil";
    }

    public String obtenerAccionDenuncia() {
        return NAMESPACE + "#" + obtenerMetodoDenuncia();
    }
}
