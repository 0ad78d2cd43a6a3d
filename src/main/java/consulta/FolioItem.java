/*
 * Immutable record of one lookup result; its fields are package-private with no getters, so only
 * code in the consulta package, such as the adapter, can read them.
 */
package consulta;

/**
 * One result of a folio lookup, as ConsultaActivity builds it from the service's answer.
 */
public class FolioItem {
    final String folio;
    final String comentarios;
    final String nombreContraloria;
    final String estatus;

    public FolioItem(String folio, String comentarios, String nombreContraloria, String estatus) {
        this.folio = folio;
        this.comentarios = comentarios;
        this.nombreContraloria = nombreContraloria;
        this.estatus = estatus;
    }
}
