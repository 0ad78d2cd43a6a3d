/*
 * Builds the lookup request's connection data from a ServicioWeb on every call, so a URL property
 * set later still takes effect; the SOAP action is the namespace, '#', then the method name.
 */
package consulta;

import servicio.ServicioWeb;

/**
 * Connection data for the folio lookup. The URL and the namespace are those of ServicioWeb, so
 * one setting points every request at the service.
 */
public class SoapServiceConfig {
    private final ServicioWeb servicio = new ServicioWeb();

    public String getUrl() {
        return servicio.obtenerUrl();
    }

    public String getNamespace() {
        return servicio.obtenerNamespace();
    }

    public String getMethodName() {
        return "ConsultaFolio";
    }

    public String getSoapAction() {
        return getNamespace() + "#" + getMethodName();
    }
}
